/*
 * Fragment that shows a picture from the "pic" argument and dismisses itself from a close button.
 * Tapping the picture opens the "link" argument as a web page. Both arguments are read in
 * onViewCreated and are optional. A missing one leaves its field null, and that null is passed on
 * to ImageLoadHelper or Navigator as is. The fragment is its own click listener and tells the two
 * views apart by id.
 */
package com.obvovik.news.libs.insertscreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivonia.util.ImageLoadHelper;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.home.PersonalBaseFragment;
import com.obvovik.news.libs.utils.Navigator;

public class InsertScreenFragment extends PersonalBaseFragment implements View.OnClickListener{
    private ImageView imageView;
    private ImageView closeView;

    private String picUrl;
    private String link;

    public InsertScreenFragment() {
        super();
        getStatusBar().setColor(R.color.transparent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_insert_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up after super.onViewCreated, from the layout inflated in
        // onCreateView.
        closeView = (ImageView) findView(R.id.close);
        imageView = (ImageView) findView(R.id.image);
        closeView.setOnClickListener(this);
        Bundle b = getArguments();
        if(b != null && b.containsKey("pic")){
            picUrl = b.getString("pic");
            Log.e("InsertScreenFragment",picUrl);
        }

        if(b != null && b.containsKey("link")){
            link = b.getString("link");
        }
        ImageLoadHelper.loadErrorImage(getContext(),imageView,picUrl);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.close){
            dismiss();
        }else if(v.getId() == R.id.image){
            Navigator.openWebPage(getActivity(),link);
        }
    }
}
