// Stand-in for BaseRecyclerViewAdapterHelper's BaseMultiItemQuickAdapter: binds a list whose items pick their layout by item type.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends RecyclerView.Adapter<K> {

    protected List<T> mData;
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        mData = data;
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    protected abstract void convert(K helper, T item);

    /** No header views are ever added, so there is no header layout. */
    public LinearLayout getHeaderLayout() {
        return null;
    }

    @Override
    public int getItemCount() {
        // Counts data items only; the library also counts header, footer, empty and load-more
        // views, which this stub lacks.
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    /** The holder is made of the class given as K by the subclass. */
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        Class<?> type = getClass();
        while (type.getSuperclass() != BaseMultiItemQuickAdapter.class) {
            type = type.getSuperclass();
        }
        Class<?> holderClass = (Class<?>) ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[1];
        try {
            Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            @SuppressWarnings("unchecked")
            K holder = (K) constructor.newInstance(view);
            return holder;
        } catch (Exception e) {
            // Where the library falls back to a plain BaseViewHolder when it cannot make K, this
            // stub throws.
            throw new IllegalStateException("cannot create " + holderClass, e);
        }
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position));
    }
}
