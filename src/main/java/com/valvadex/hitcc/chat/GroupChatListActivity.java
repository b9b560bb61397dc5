/*
 * Lists the locally stored chat groups and opens a group's chat room when a row is tapped. It
 * reloads the list from the database on each resume. Every exit reports RESULT_OK with a boolean
 * "flag" extra: false when a group was opened, true when the user backed out.
 */
package com.valvadex.hitcc.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.adapter.GroupAdapter;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.model.ObjGroup;
import com.hitcc.tcchr.R;

import java.util.ArrayList;

public class GroupChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	private GroupAdapter adapter;
	private DBAdapter db;
	private ArrayList<ObjGroup> groups = new ArrayList<ObjGroup>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_list);
		
		setTitle(getResources().getString(R.string.groupChat));
		
		db = new DBAdapter(this);
		listView = (ListView)findViewById(R.id.groupList);
		listView.setOnItemClickListener(this);
	}
	@Override
	protected void onResume() {
		// Reloading on every resume keeps the list current after returning from other screens;
		// groups is replaced, so onItemClick indexes the newest list.
		db.open();
		groups = db.groupsGet();
		
		adapter = new GroupAdapter(this, groups);
		listView.setAdapter(adapter);
		super.onResume();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        ObjGroup group = groups.get(position);
		// Builds a minimal group room from the stored id, name and photo; "forward" set to "no"
		// goes along with it.
		ObjChatRoom groupChatRoom = new ObjChatRoom();
		groupChatRoom.setChatRoomId(group.getGroup_id());
		groupChatRoom.setChatRoomName(group.getGroup_name());
		groupChatRoom.setChatRoomAvator(group.getGroup_photo());
		groupChatRoom.setGroup(true);
		Intent intent = new Intent(this, ChatRoomActivity.class);
		intent.putExtra("flag", "group");
		intent.putExtra("forward", "no");
		intent.putExtra("object",
				groupChatRoom);
		startActivity(intent);

		returnToContact(false);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToContact(true);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onLeftClick(View v) {
		returnToContact(true);
		finish();
		super.onLeftClick(v);
	}
	/**
	 * Writes the flag into the launching intent's extras and sets it as the result; callers set
	 * the result before finish so it is delivered.
	 */
	private void returnToContact(boolean flag){
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
    	bundle.putBoolean("flag", flag);
    	intent.putExtras(bundle);
    	setResult(RESULT_OK, intent);
	}
}
