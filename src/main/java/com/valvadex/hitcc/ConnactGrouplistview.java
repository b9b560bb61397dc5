/*
 * Lists the members of one contact group. The group arrives serialized in the "data" extra, and
 * its UserInfo list is shown through GroupAdpter. Tapping a row opens GroupFriendInfoActivity for
 * that member, and the add_layout view works as a back button by finishing the screen.
 */
package com.valvadex.hitcc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.valvadex.hitcc.adapter.ContactAdapter;
import com.valvadex.hitcc.adapter.GroupAdpter;
import com.valvadex.hitcc.chat.GroupFriendInfoActivity;
import com.valvadex.hitcc.model.ConnactGroup;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.model.UserInfo;
import com.hitcc.tcchr.R;

import java.util.List;

/**
 * 显示分组中的联系人列表
 */

public class ConnactGrouplistview extends AppCompatActivity {

    private RelativeLayout relativeLayout;
    private ContactAdapter ConAdapter;
    private ListView listView;
    private List<UserInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_connactgrouplist);
        relativeLayout = (RelativeLayout) findViewById(R.id.add_layout);
        listView = findViewById(R.id.lv_connact);
        // The extras must be present and hold a ConnactGroup under "data"; otherwise the cast or
        // the getList call fails.
        Bundle bundle = this.getIntent().getExtras();
        ConnactGroup cgp = (ConnactGroup) bundle.getSerializable("data");
        Gson gson = new Gson();
        list = cgp.getList();
        findViewById(R.id.add_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });
        GroupAdpter groupAdpter = new GroupAdpter(this, list);
        listView.setAdapter(groupAdpter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same list backs the adapter, so position maps directly to the tapped member.
                UserInfo userInfo = list.get(position);
                // Copies the account, display name, nickname and avatar link into an ObjUser,
                // which is passed on in the "object" extra.
                ObjUser tempObjUser = new ObjUser();
                tempObjUser.setLoginId(userInfo.getUser_account());
                tempObjUser.setName(userInfo.getDisplay_name());
                tempObjUser.setNickName(userInfo.getNick_name());
                tempObjUser.setImgUrl(userInfo.getAvatar_link());
                Intent i = new Intent(ConnactGrouplistview.this, GroupFriendInfoActivity.class);
                i.putExtra("object", tempObjUser);
                startActivity(i);
            }
        });
    }
}
