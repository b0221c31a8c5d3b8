/*
 * An activity that hosts web content through a WebController and forwards every lifecycle
 * callback, activity result and back press to it. The page URL comes from the launching intent's
 * url extra. When that extra is absent, it falls back to the value saved under _mInitUrl on
 * recreation. onSaveInstanceState writes both the controller state and the URL so that this
 * fallback has something to read.
 */
package com.obvovik.news.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obvovik.news.activity.abstracts.BaseActionBarActivity;

public class WebActivity extends BaseActionBarActivity {
    private String url;
    /**
     * Created during field initialization with this activity, before onCreate runs. Its create
     * call comes only in onCreate.
     */
    WebController mController = new WebController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        } else if (savedInstanceState != null && savedInstanceState.containsKey("_mInitUrl")) {
            // Used only when the intent carries no url extra, so a fresh intent always takes
            // precedence over the restored value.
            url = savedInstanceState.getString("_mInitUrl", null);
        }
        // The url field is already resolved at this point, so getUrl returns it if it is called
        // during creation.
        mController.create(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mController.saveState(outState);
        if (outState != null) {
            outState.putString("_mInitUrl", url);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mController.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mController.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mController.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mController.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go to the controller first. Only when it reports them unhandled does the
        // activity's default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && mController.handleBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getUrl() {
        // Re-reads the intent extra on each call, so the extra overrides any restored or earlier
        // value.
        if (getIntent() != null && getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }
        return url;
    }
}
