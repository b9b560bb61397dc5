/*
 * Shows a read-only list of comments passed in the "comments" extra. A ListView uses an inner
 * adapter that reads the activity's comment list directly. Each row joins the commenter's name and
 * text, coloring the name and the text differently.
 */
package com.valvadex.hitcc.discover;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.model.ObjComment;
import com.valvadex.hitcc.util.IsNullUtils;
import com.hitcc.tcchr.R;

import java.util.ArrayList;

/**
 * 更多评论的Activity
 * */
public class MoreCommentActivity extends BaseActivity {
	private ListView listView;
	private ArrayList<ObjComment> comments = new ArrayList<ObjComment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_comment);
		setTitle(getResources().getString(R.string.comment));

		listView = (ListView) findViewById(R.id.comments);

		// The extra must be a serialized ArrayList<ObjComment>; it replaces the initial empty
		// list, and the adapter calls size() on it.
		comments = (ArrayList<ObjComment>) getIntent().getSerializableExtra("comments");
		listView.setAdapter(new CommentAdapter());
	}
	
	public class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.item_more_comment,
					null);

			TextView tvNameAndTxt = (TextView) view
					.findViewById(R.id.item_comment);

			String name, txt, nameAndTxt;
			// Nickname is preferred; the display name is used when the nickname is null or empty.
			if (!IsNullUtils.isNull(comments.get(position).getComment_user_nick_name())) {
				name = comments.get(position).getComment_user_nick_name();
			} else {
				name = comments.get(position).getComment_user_display_name();
			}

			// E.g. name "Ann" and text "hi" give "Ann: hi".
			txt = ": " + comments.get(position).getComment_text();
			nameAndTxt = name + txt;

			SpannableStringBuilder style = new SpannableStringBuilder(
					nameAndTxt);

			// A null name concatenates as "null", so the name span has zero length and the whole
			// string takes the text color.
			if (name == null) {
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.comment_name)), 0, 0,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.comment_text)), 0, nameAndTxt.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// For "Ann: hi", the name color covers [0,3) and the text color covers [3,7),
				// including the ": " separator.
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.comment_name)), 0, name.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.comment_text)), name.length(), nameAndTxt.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			
			tvNameAndTxt.setText(style);
			// setTextSize(float) treats 16 as scaled pixels (sp).
			tvNameAndTxt.setTextSize(16);

			return view;
		}
	}
}
