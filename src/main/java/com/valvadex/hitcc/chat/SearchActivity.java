/*
 * Searches the contacts in ContactFragment.alFriends by nick name and opens a chat with the chosen
 * friend. A search runs only on the keyboard's search, done, go or enter action. getResult refills
 * resultList for the adapter and toggles between the list and the no-result panel. Back sets
 * RESULT_OK with flag true, and choosing a friend sets it with flag false; the cancel button only
 * finishes.
 */
package com.valvadex.hitcc.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvadex.hitcc.adapter.SearchAdapter;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView cancel;
	private ListView searchListView;
	/**
	 * Taken from ContactFragment.alFriends when the activity is created; this class only reads it.
	 */
	private List<ObjFriend> friends = ContactFragment.alFriends;
	/**
	 * The only list the adapter shows; getResult clears and refills it in place.
	 */
	private List<ObjFriend> resultList = new ArrayList<ObjFriend>();
	private SearchAdapter adapter;
	private EditText searchEditText;
	private ImageView clear;
	private RelativeLayout result_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
	}

	private void initViews() {
		searchListView = (ListView) findViewById(R.id.serach_list);
		adapter = new SearchAdapter(this, R.layout.item_search_list, resultList);
		searchListView.setAdapter(adapter);
		searchListView.setOnItemClickListener(this);
		result_layout = (RelativeLayout) findViewById(R.id.noresult_layout);
		searchEditText = (EditText) findViewById(R.id.search_editText);
		// Typing alone does not search; this watcher only logs after each change.
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("-----");
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL covers the enter key, so pressing enter also starts a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_GO) {
					if (null != searchEditText.getText().toString()
							&& !"".equals(searchEditText.getText().toString())) {
						// The key is lowercased here, so getResult compares two lowercase strings.
						getResult(searchEditText.getText().toString()
								.toLowerCase(Locale.getDefault()));
					} else {
						MyToast.showToast(SearchActivity.this,
								getResources().getString(R.string.noKeyWord));
					}
					GlobalFunctions.hideSoftKeyboard(SearchActivity.this);
				}
				// Returning false leaves the event to the editor's default handling.
				return false;
			}
		});
		cancel = (TextView) findViewById(R.id.cancel_textView);
		cancel.setOnClickListener(this);
		clear = (ImageView) findViewById(R.id.clear_imageView);
		clear.setOnClickListener(this);
	}

	/**
	 * nick_name匹配操作
	 * 
	 * @param key
	 */
	protected void getResult(String key) {
		resultList.clear();
		// An empty key leaves resultList empty and hides the clear button. It does not change
		// which of the list or the no-result panel is visible.
		if (!"".equals(key)) {
			clear.setVisibility(View.VISIBLE);
			for (int i = 0; i < friends.size(); i++) {
				ObjFriend friend = friends.get(i);
				String nickName = friend.getNickName().toLowerCase(
						Locale.getDefault());
				// Case-insensitive substring match: key "li" finds nick name "Lily" because both
				// sides are lowercased with the default locale.
				if (nickName.contains(key)) {
					resultList.add(friend);
				}
			}
			if (resultList.size() == 0) {
				result_layout.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.GONE);
			} else {
				result_layout.setVisibility(View.GONE);
				searchListView.setVisibility(View.VISIBLE);
			}
		} else {
			clear.setVisibility(View.GONE);
		}
		// The keyboard is hidden on every call, including the clear button's empty search.
		GlobalFunctions.hideSoftKeyboard(SearchActivity.this);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel_textView) {
			finish();
		} else if (id == R.id.clear_imageView) {
			// Empties the field and the results together, so the list and the text stay in step.
			searchEditText.setText("");
			getResult("");
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes resultList, which is the list the adapter displays.
		ObjFriend friend = resultList.get(position);
		Intent intent = new Intent(this, ChatRoomActivity.class);
		intent.putExtra("flag", "friend");
		intent.putExtra("forward", "no");
		intent.putExtra("object", friend);
		startActivity(intent);
		// Records flag false, which tells this exit apart from back, where flag is true.
		returnToContact(false);
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before finish and before super handles the key, so the caller
			// receives flag true.
			returnToContact(true);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void returnToContact(boolean toContact) {
		// Reuses the launching intent as the result data, so its original extras travel back along
		// with flag.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();

		bundle.putBoolean("flag", toContact);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);

	}
}
