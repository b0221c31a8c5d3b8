/*
 * Runs the search entry screen: a grid of hot words and a list of past searches, both read from
 * cached JSON arrays stored under hot_search_keys and history_search_keys. Pressing Enter in the
 * input, or tapping a hot or history word, opens ResultActivity with that word, puts the word into
 * the input and records it through SearchHistory. ResultActivity is started with request code
 * 1003, so returning from it reloads the history list and newly saved words appear. Deleting a
 * history row or pressing clear rewrites the stored history and reloads the list the same way.
 */
package com.obvovik.news.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentenix.absadapter.AbsAdapter;
import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.util.SystemUtils;
import com.obvovik.news.libs.activity.account.SimpleTextWatcher;
import com.obvovik.news.libs.cache.Cache;
import com.obvovik.news.libs.cache.CacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@Deprecated
public class SearchActivity extends BaseActionBarActivity implements View.OnClickListener , View.OnKeyListener{
	private GridView mCategorys;
	private TextView mClearHistory;
	private ListView mHistorys;
	private EditText actionbar_input;
	private View actionbar_input_clear;

	// 搜索热词
	private List<String> mHotWords = new ArrayList<String>();
	/**
	 * These lists back the grid and list adapters; the load methods clear and refill them in place
	 * and then notify the adapter.
	 */
	private List<String> mHistoryWords = new ArrayList<String>();

	/**
	 * Holds the last keyword submitted with the Enter key.
	 */
	private String mInputKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search, true);
		// initView must run first because loadHot and loadHistory read the adapters it installs.
		initView();
		loadHot();
		loadHistory();
	}

	private void initView() {
		mCategorys = (GridView) findViewById(R.id.categorys);

		mHistorys = (ListView) findViewById(R.id.historys);

		actionbar_input = (EditText) findViewById(R.id.actionbar_input);
		mClearHistory = (TextView) findViewById(R.id.clear);
		mClearHistory.setOnClickListener(this);
		findViewById(R.id.actionbar_cancel).setOnClickListener(this);
		//输入监听
		actionbar_input.setOnKeyListener(this);
		actionbar_input.addTextChangedListener(new SimpleTextWatcher(actionbar_input) {
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		actionbar_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves editor actions to default handling; searching is driven
				// by onKey instead.
				return false;
			}
		});

		// 绑定适配器
		mCategorys.setHorizontalSpacing(SystemUtils.dpToPx(this, 10.0F));
		// Both spacings are given as 10dp and converted to pixels for the current screen density.
		mCategorys.setVerticalSpacing(SystemUtils.dpToPx(this, 10.0F));
		mCategorys.setAdapter(new AbsAdapter(this, mHotWords, R.layout.layout_search_hot) {
			@Override
			protected boolean onItemAdapter(ViewHolder holder, Object word, int position) {
				return bindHotWord(holder, (String) word, position);
			}

			protected boolean bindHotWord(ViewHolder holder, String word, int position) {
				holder.setTextById(R.id.key, word);
				return false;
			}
		});
		// 绑定适配器
		mHistorys.setAdapter(new AbsAdapter(this, mHistoryWords, R.layout.layout_search_history) {
			@Override
			protected boolean onItemAdapter(ViewHolder holder, Object word, int position) {
				return bindHistoryWord(holder, (String) word, position);
			}

			protected boolean bindHistoryWord(ViewHolder holder, String word, int position) {
				holder.setTextById(R.id.history, word);
				View deleteView = holder.findView(R.id.delete);
				// The word is stored on the delete view so the click handler can tell which entry
				// to remove; the list is then reloaded from storage.
				deleteView.setTag(word);
				deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String word = (String) v.getTag();
						SearchHistory.removeSearchWord(v.getContext(), word);
						loadHistory();
					}
				});
				return false;
			}
		});

		mCategorys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped word is read from the row's tag under absadapter_id. The search
				// starts before the word is saved, and the history list refreshes once
				// ResultActivity returns.
				String word = (String) view.getTag(R.id.absadapter_id);
				actionSearch(word);
				SearchHistory.saveSearchWord(SearchActivity.this, word);
			}
		});
		mHistorys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Follows the same flow as the hot-word grid, so a past word is searched and saved
				// again.
				String word = (String) view.getTag(R.id.absadapter_id);
				actionSearch(word);
				SearchHistory.saveSearchWord(SearchActivity.this, word);
			}
		});
	}

	private void loadHot() {
		// Without cached hot words the grid stays empty.
		Cache cache = CacheHelper.loadCache(this, "hot_search_keys", 0);
		if (cache == null || TextUtils.isEmpty(cache.getCache()) || mCategorys == null)
			return;
		// Existing words are replaced, not merged; for example, a cached ["a","b"] leaves
		// mHotWords holding exactly a and b.
		mHotWords.clear();
		try {
			JSONArray array = new JSONArray(cache.getCache());
			for (int i = 0; i < array.length(); i++)
				mHotWords.add(array.optString(i, null));
			((AbsAdapter) mCategorys.getAdapter()).notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadHistory() {
		Cache cache = CacheHelper.loadCache(SearchActivity.this, "history_search_keys", 0);
		// With no cached history, the list is emptied and the label shows that history is empty.
		if (cache == null || TextUtils.isEmpty(cache.getCache()) || mHistorys == null) {
			mClearHistory.setText(R.string.history_is_empty);
			mHistoryWords.clear();
			((AbsAdapter) mHistorys.getAdapter()).notifyDataSetChanged();
			return;
		}
		mHistoryWords.clear();
		try {
			JSONArray array = new JSONArray(cache.getCache());
			for (int i = 0; i < array.length(); i++)
				mHistoryWords.add(array.optString(i, null));
			((AbsAdapter) mHistorys.getAdapter()).notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The label follows the parsed result, so the [] stored by the clear button also shows
		// history_is_empty.
		mClearHistory.setText(mHistoryWords.isEmpty() ? R.string.history_is_empty : R.string.history_clear);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter is handled, so one press searches once. True is returned for
		// Enter even when the input is empty, so the key is always consumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {// 按回车键
			if (actionbar_input.getText().length() > 0) {
				// The keyboard is hidden before the results screen opens.
				com.brivonia.util.KeyboardUtil.hideSoftInput(this, actionbar_input);
				//搜索关键字
				mInputKey = actionbar_input.getText().toString();
				actionSearch(mInputKey);
				SearchHistory.saveSearchWord(this, mInputKey);
			} else 
				ToastUtil.showBottom("输入过短");
			return true;
		}else {
			return false;
		}
	}
	
	public void actionSearch(String word){
		Intent intent=new Intent(this, ResultActivity.class);
        intent.putExtra("word", word);
        // Request code 1003 is the value onActivityResult checks in order to reload history on
        // return.
        startActivityForResult(intent, 1003);
        setKeyword(word);
	}
	
	protected void setKeyword(String querry) {
		actionbar_input.setText(querry);
        if (actionbar_input.getText() != null
                && actionbar_input.getText().length() > 0) {
        	// Moves the cursor to the end of the new text; this is skipped when the text is empty.
        	actionbar_input.setSelection(actionbar_input.getText().length());
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1003) {
			// History is reloaded because searches made from this screen were saved to the history
			// store.
			loadHistory();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clear) {
			// An empty stored list makes loadHistory show the empty label.
			CacheHelper.saveToPreferences(this, "history_search_keys", "[]");
			loadHistory();
		} else if (v.getId() == R.id.actionbar_cancel) {
			finish();
		}
	}
}
