/*
 * Shows collected articles and videos in two pager tabs and lets the user select items in edit
 * mode and delete them on the server. The Taber is bound to the pager through initViewPager and
 * also receives its page changes. Selected ids collect in mNids through the SelectionListener
 * callbacks. Every change of edit mode empties that list, and the delete button sends a copy of
 * it. After a successful delete, edit mode is turned off and the visible fragment receives the ids
 * that were removed.
 */
package com.obvovik.news.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zentenix.absadapter.AbsAdapter;
import com.zentenix.taber.Taber;
import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.brivonia.app.listener.SelectionListener;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.pager.PageProvider;
import com.brivonia.pager.RoundRectIndicator;
import com.brivonia.pager.TabPagerAdapter;
import com.obvovik.news.fragment.ArticleCollectFragment;
import com.obvovik.news.fragment.VideoCollectFragment;
import com.obvovik.news.fragment.collect.EditableFragment;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.ResponseCallback;
import com.brivonia.app.util.ToastUtil;
import com.obvovik.news.view.MyViewPager;
import com.obvovik.news.view.SelectTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Deprecated collections screen with an article tab (position 0) and a video tab (position 1). In
 * edit mode the fragments report selected ids through the SelectionListener methods into mNids, and
 * the delete button sends those ids to the server.
 */
@Deprecated
public class CollectActivity extends BaseActionBarActivity implements View.OnClickListener, SelectionListener<String> {
    private Taber mTaber = null;
    private MyViewPager mViewPager = null;
    private List<String> mItems = new ArrayList<>();
    private List<String> mNids = new ArrayList<>();
    private SelectTextView editor;
    private TabPagerAdapter mfragmentAdapter;
    private View mDelete = null;
    /**
     * True from the moment a delete request is sent until its onFinish callback runs; while it is
     * set, further delete clicks do nothing.
     */
    private boolean mDeleting = false;
    /**
     * Kept in a field so onFinish can dismiss it; it is set back to null there so a second dismiss
     * is skipped.
     */
    private ProgressDialog mDeleteDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect, true);
        setTitle("我的收藏");
        mDelete = findViewById(R.id.delete);
        editor = (SelectTextView) findViewById(R.id.editor);
        mTaber = (Taber) findViewById(R.id.taber);
        mViewPager = (MyViewPager) findViewById(R.id.viewPager);

        editor.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);

        editor.setSelectText(new String[]{"编辑", "完成"});

        mTaber.setIndicator(new RoundRectIndicator());
        mTaber.initViewPager(mViewPager);
        mItems.add("文章");
        mItems.add("视频");
        mTaber.setItems(new AbsAdapter(this, mItems, R.layout.layout_tab) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, Object item, int position) {
                return bindTab(holder, (String) item, position);
            }

            protected boolean bindTab(ViewHolder holder, String text, int position) {
                holder.setTextById(R.id.text, text);
                return false;
            }
        });
        // Position 1 yields the video fragment and every other position the article fragment; the
        // page count follows mItems, so a new tab label adds a page that falls into the article
        // branch.
        mfragmentAdapter = new TabPagerAdapter(getSupportFragmentManager(), new PageProvider() {
            @Override
            public Fragment getItem(int position) {
                if (position == 1) {
                    return new VideoCollectFragment();
                }
                return new ArticleCollectFragment();
            }

            @Override
            public int getCount() {
                return mItems.size();
            }
        });
        // The Taber listens to page changes so the tab strip follows swipes.
        mViewPager.setOnPageChangeListener(mTaber);
        mViewPager.setAdapter(mfragmentAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.finish) {
            finish();
        } else if (view.getId() == R.id.editor) {
            // The editor's selected state holds the current mode, so each click flips it.
            setEditMode(!view.isSelected());
        } else if (view.getId() == R.id.delete) {
            // A copy is passed because onSuccess calls setEditMode(false), which clears mNids
            // before onDeleted runs; passing mNids itself would hand the fragment an empty list.
            delete(new ArrayList<>(mNids));
        }
    }

    /**
     * Editing turns off pager swiping, which keeps the user on one tab, shows the delete button
     * and drops any earlier selection. Only the fragment on screen is switched into the new mode.
     */
    public void setEditMode(boolean edit) {
        editor.setSelected(edit);
        mViewPager.setScrollMode(!edit);
        mDelete.setVisibility(edit ? View.VISIBLE : View.GONE);
        mNids.clear();
        EditableFragment current = getCurrent();
        if (current != null) {
            current.setEditMode(edit);
        }
    }

    /**
     * An empty selection only shows a toast, and a call made while a request is in flight does
     * nothing. Ids are joined with commas, so ["a","b"] becomes "a,b,", and the trailing comma is
     * then removed. That removal depends on nids being non-empty, which the first branch ensures.
     */
    private void delete(final List<String> nids) {
        if (nids.isEmpty()) {
            ToastUtil.showBottom("请选择您要删除的内容");
        } else if (!mDeleting) {
            mDeleteDialog = ProgressDialog.show(this, "", "删除中...", false, false);
            mDeleting = true;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < nids.size(); i++) {
                builder.append(nids.get(i));
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            RequestParams params = new RequestParams();
            params.put("nids", builder.toString());
            // onFinish resets the guard and closes the dialog. On success, if the activity is
            // still alive, edit mode ends and the current fragment is told which ids were deleted;
            // on any other outcome the selection and edit mode stay as they were.
            HttpClient.request("news/deleteFavorite", params, new ResponseCallback() {
                @Override
                public void onFinish() {
                    mDeleting = false;
                    if (mDeleteDialog != null) {
                        mDeleteDialog.dismiss();
                        mDeleteDialog = null;
                    }
                }

                @Override
                public void onSuccess(JSONArray response) {
                    // Skipped once the activity is destroyed, because setEditMode touches its
                    // views.
                    if (!StatusBarUtil.isActivityDestroyed(CollectActivity.this)) {
                        setEditMode(false);
                        EditableFragment current = getCurrent();
                        if (current != null) {
                            current.onDeleted(nids);
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes the fragment manager's entry at the pager's index (the pager adds its tabs in order).
     * Returns null when that list is null or has no entry at that index. The cast assumes that
     * entry is an EditableFragment.
     */
    private EditableFragment getCurrent() {
        int index = mViewPager.getCurrentItem();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        EditableFragment current = null;
        if (fragments != null && fragments.size() > index) {
            current = (EditableFragment) fragments.get(index);
        }
        return current;
    }

    @Override
    public void onItemDeselected(String object) {
        // Removing an id that is not in the list leaves the list unchanged.
        mNids.remove(object);
    }

    @Override
    public void onItemSelected(String object) {
        // Duplicates are not checked; onItemDeselected removes only the first matching id.
        mNids.add(object);
    }

    @Override
    public boolean isItemSelected(String object) {
        // Linear scan over the selected ids.
        return mNids.contains(object);
    }

}
