/*
 * Collects one piece of text from the user and returns it to the calling activity as the "input"
 * extra with RESULT_OK. The screen needs a non-empty "nid" extra; without one it finishes at once.
 * Pressing Enter while the box holds text hides the keyboard and returns the text. The exit view
 * or Back leaves the preset RESULT_CANCELED in place.
 */
package com.obvovik.news.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.brivonia.util.KeyboardUtil;
import com.brivonia.app.util.ToastUtil;

public class InputActivity extends BaseActionBarActivity implements View.OnKeyListener {

	private static final String TAG = "InputActivity";
	
	@Override
	protected boolean overStatusBar() {
		return false;
	}
	
	private EditText mInput = null;
	
	private String mId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_input, true);
		// Set first so that every way out other than a submitted Enter press reports cancellation
		// to the caller.
		setResult(Activity.RESULT_CANCELED);
		
		Intent intent = getIntent();
		if(null != intent && intent.hasExtra("nid")){
			mId = intent.getStringExtra("nid");
		}
		
		if(TextUtils.isEmpty(mId)){
			Log.e(TAG, "input id params can't be null!!!");
			finish();
		}else{
			mInput = (EditText) findViewById(R.id.input);
			// Multi-line editing stays on; submission goes through the Enter key handled in onKey
			// instead of an editor action.
			mInput.setSingleLine(false);
			mInput.setOnKeyListener(this);
			mInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					return false;
				}
			});
			
			findViewById(R.id.exit).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only ENTER's down event counts. Returning true for it consumes the key, while every
		// other key, and ENTER's up event, passes through to the field.
		final boolean handled = event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
		
		if(handled){
			// An empty box shows a bottom toast and keeps the screen open, so nothing empty is
			// ever returned.
			if(mInput.getText().length() > 0){
				KeyboardUtil.hideSoftInput(InputActivity.this, mInput);
				String input = mInput.getText().toString();
				Intent data = new Intent();
				data.putExtra("input", input);
				setResult(Activity.RESULT_OK, data);
				finish();
			}else{
				ToastUtil.showBottom("请输入内容");
			}
		}
		
		return handled;
	}

}
