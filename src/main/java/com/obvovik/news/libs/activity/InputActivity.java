/*
 * Collects a comment for the news item whose ID arrives in the "nid" extra and returns the text to
 * the caller. The result starts as RESULT_CANCELED, so leaving through the exit view or back gives
 * no text. Pressing Enter checks the length: for 6 to 400 characters it hides the keyboard and
 * finishes with RESULT_OK and the text in the "input" extra. Without an ID the activity logs an
 * error and finishes at once.
 */
package com.obvovik.news.libs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivonia.app.util.ToastUtil;
import com.brivonia.util.KeyboardUtil;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.base.BaseActivity;

public class InputActivity extends BaseActivity implements View.OnKeyListener {
    private EditText inputView = null;
    private String newsId = null;

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_input, true);
        // Set before anything else, so every early exit reports cancel to the caller.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("nid")) {
            newsId = intent.getStringExtra("nid");
        }

        if (TextUtils.isEmpty(newsId)) {
            Log.e("InputActivity", "input id params can't be null!!!");
            finish();
        } else {
            inputView = (EditText) findViewById(R.id.input);
            inputView.setSingleLine(false);
            inputView.setOnKeyListener(this);
            inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false leaves editor actions to the default handling.
                    return false;
                }
            });
            findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only Enter's down event is handled. Returning true consumes it, including when the
        // length check fails.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            int length = inputView.getText().length();
            // Example: 5 characters shows the minimum toast, 401 shows the maximum toast, and
            // anything from 6 to 400 is submitted.
            if (length > 5) {
                if (length > 400) {
                    ToastUtil.showCenter("评论或回复内容最多400字哦");
                } else {
                    KeyboardUtil.hideSoftInput(this, inputView);
                    String comment = inputView.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("input", comment);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                ToastUtil.showCenter("评论或回复内容至少6个字哦");
            }
            return true;
        }
        return false;
    }
}
