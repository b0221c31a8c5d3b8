/*
 * Login screen whose form is a LoginFragment placed in R.id.content. It opts out of both the
 * status bar tint and the action bar wrapper, and shows a cached blurred image behind the content.
 * Activity results are forwarded to the fragment, and the back key closes the screen directly.
 */
package com.obvovik.news.activity.account;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.brivonia.util.ImageOptionsHelper;
import com.brivonia.util.SystemUtils;

public class LoginActivity extends BaseActionBarActivity {
    private LoginFragment fragment;
    private ImageView blur;

    @Override
    protected boolean overStatusBar() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // true skips the action bar wrapper, so the inherited bar setters all do nothing on this
        // screen.
        setContentView(R.layout.activity_login, true);

        blur = (ImageView) findViewById(R.id.blur);

        // The image is loaded from the path returned by SystemUtils.getBlurCachePath.
        ImageLoader.getInstance().displayImage(SystemUtils.getBlurCachePath(this), blur, ImageOptionsHelper.createAvatarDisplayOptions(false, false));

        FragmentManager fm = getFragmentManager();
        // A recreated activity gets its earlier fragment back from the framework and keeps it.
        fragment = (LoginFragment) fm.findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = new LoginFragment();
            // commitAllowingStateLoss lets the add go through even when the state has already been
            // saved.
            fm.beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on by hand, and only while the fragment is attached, so a detached
        // fragment gets no callbacks.
        if (fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down: finish() runs at once and returns true, so onBackPressed is
        // never reached.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
