/*
 * Lets the user rename a chat group. The caller passes the current group_name and groupId as
 * extras. The name fills the edit box and is sent, trimmed, to the backend when the right title
 * button is pressed. An OK reply returns isNoti "yes" with the new name, writes the server's group
 * name into the local chat room and group tables, and finishes. Leaving through the left button or
 * the back key returns isNoti "no".
 */
package com.valvadex.hitcc.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.model.ObjGroup;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * *******************************************************************
 *
 *
 * @ClassName: ChageGroupNameActivity
 * @Description: 修改群名字
 * ********************************************************************
 */

public class ChageGroupNameActivity extends BaseActivity implements View.OnClickListener, HttpUtils.HttpCallBack {

    private ImageView clearimg_name;
    private EditText chagename;
    private String group_name;
    private String groupId;
    /**
     * Set in onCreate and cleared in onDestroy; code that reads it must allow for null once the
     * screen has closed.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chage_groupname);
        setTitle(R.string.chagegroupname);
        setRightVisible();
        setRightResource(R.string.confirm, "");
        context = this;
        Bundle bundle = getIntent().getExtras();
        // The extras are read without checks: getExtras must be non-null, and group_name must be
        // non-null for initData.
        group_name = bundle.getString("group_name");
        groupId = bundle.getString("groupId");
        initView();
        initData();
    }

    private void initView() {
        clearimg_name = (ImageView) findViewById(R.id.clearimg_name);
        chagename = (EditText) findViewById(R.id.chagename);
        clearimg_name.setOnClickListener(this);
        chagename.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // The clear icon shows only while the box holds text; INVISIBLE keeps its space in
                // the layout.
                if (s.length() > 0) {
                    clearimg_name.setVisibility(View.VISIBLE);
                } else {
                    clearimg_name.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    private void initData() {
        chagename.setText(group_name);
        // Places the cursor at the end of the name but at most at 50; e.g. a 60-character name
        // gets the cursor at 50, a 12-character one at 12.
        if (group_name.length() > 50) {
            chagename.setSelection(50);
        } else {
            chagename.setSelection(group_name.length());
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clearimg_name) {
            chagename.setText("");
        }
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        // Reuses the launching intent to carry the result; "no" tells the caller nothing changed.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("isNoti", "no");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        this.finish();
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // IsNullUtils decides what counts as empty after trimming; an empty name shows a toast and
        // nothing is sent.
        if (!IsNullUtils.isNull(chagename.getText().toString().trim())) {
            chageName();
        } else {
            MyToast.showToast(this, getResources().getString(R.string.groupname_notnull));
        }

    }

    private void chageName() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_description", "");
            jsonObject.put("group_name", chagename.getText().toString().trim());
            jsonObject.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // The group JSON travels as one string form field next to the credentials; request code 0
        // is the only code used, so onSuccess does not check it.
        params.put("group", jsonObject.toString());
        params.put("access_token", GlobalVariables.LOGIN_TOKEN);
        params.put("login_id", GlobalVariables.LOGIN_USERNAME);
        params.put("user_id", GlobalVariables.USER_ID);

        HttpUtils.doPost(this, getResources().getString(R.string.loading),
                "http://backend.example:8087/HiTCC_Backend/ChatManagement/update_chat_group.aspx",
                params, 0, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the left button. Every key, back included, returns false without
        // reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putString("isNoti", "no");
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);

            this.finish();
        }
        return false;
    }

    @Override
    public void onSuccess(int requestCode, String response) {
        try {
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            // The result is set before the local updates. If reading group_info then throws, the
            // catch leaves the screen open, and a later back press overwrites the result with
            // "no".
            if (status.equalsIgnoreCase("OK")) { // 成功
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("isNoti", "yes");
                bundle.putString("group_name", chagename.getText().toString().trim());
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);
                GlobalFunctions.hideSoftKeyboard(this);
                JSONObject groupDetail = json.getJSONObject("group_info");

                // groupId becomes the id the server returns, and the local tables get the server's
                // group name rather than the typed text.
                groupId = groupDetail.getString("group_id");
                DBAdapter dbAdapter = new DBAdapter(this);
                dbAdapter.open();
                ObjChatRoom uChatRoom = new ObjChatRoom();
                ObjGroup uGroup = new ObjGroup();

                uChatRoom.setChatRoomId(groupId);
                uChatRoom.setReceiverId(GlobalVariables.USER_ID);
                uChatRoom.setChatRoomName(groupDetail.getString("group_name"));

                uGroup.setGroup_id(groupId);
                uGroup.setGroup_name(groupDetail.getString("group_name"));

                dbAdapter.chatRoomUpdateGroupName(uChatRoom);
                dbAdapter.updateGroupName(uGroup);
                finish();
            } else if (status.equalsIgnoreCase("FAIL")) {
                // Only a wrong-token description is acted on; other FAIL replies show nothing.
                String error = json.getString("description");
                if (error.equalsIgnoreCase("Your token is wrong!")) {
                    tokenWrong(error);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, String errorMessage) {
        // Transport-level failures show the message from HttpUtils and keep the screen open for
        // another try.
        MyToast.showToast(this, errorMessage);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if a newer instance has not already replaced it.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

}
