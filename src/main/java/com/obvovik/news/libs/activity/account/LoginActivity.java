/*
 * Hosts one content fragment, chosen by createFragment, in R.id.content over a background image
 * loaded from SystemUtils.getBlurCachePath. Activity results are passed on to that fragment, and
 * the back key simply finishes the screen.
 */
package com.obvovik.news.libs.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivonia.util.ImageOptionsHelper;
import com.brivonia.util.SystemUtils;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.base.BaseActivity;

public class LoginActivity extends BaseActivity {
    private Fragment contentFragment;
    private ImageView blurView;

    @Override
    protected boolean hasStatusBarTint() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFlagged(R.layout.activity_login, true);
        blurView = (ImageView) findViewById(R.id.blur);
        ImageLoader.getInstance().displayImage(SystemUtils.getBlurCachePath(this), blurView, ImageOptionsHelper.createAvatarDisplayOptions(false, false));
        FragmentManager fm = getSupportFragmentManager();
        // A restored screen already holds its fragment again.
        contentFragment = fm.findFragmentById(R.id.content);
        if (contentFragment == null) {
            contentFragment = createFragment();
            // commitAllowingStateLoss does not throw if state was already saved, but the add may
            // then be lost on restore.
            fm.beginTransaction().add(R.id.content, contentFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Subclasses override this to swap the fragment; it runs only when no fragment was restored.
     */
    protected Fragment createFragment() {
        return new LoginFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the content fragment while it is attached, including results of
        // requests the activity itself started.
        if (contentFragment.isAdded()) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down finishes at once without calling super, so the default back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
