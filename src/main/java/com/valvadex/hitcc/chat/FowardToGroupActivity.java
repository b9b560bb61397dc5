/*
 * Lists the user's group chat rooms from the local database, most recently updated first, so the
 * pending forward message can be sent to a group. A single-thread executor queries the chat room
 * table into alChatRoomsTemp, and the handler then copies that into alChatRooms, the adapter's
 * list, on the main thread. Tapping a room shows the forward confirmation dialog; on send it opens
 * ChatRoomActivity with that room and the flag "group".
 */
package com.valvadex.hitcc.chat;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.AllGroupAdapter;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.database.DBChatRoom;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.util.FaceTextUtils;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.hitcc.tcchr.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FowardToGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private GlobalSharedPreferences mPref;
    private DBAdapter db;
    private DBChatRoom dbChatRoom;
    private Cursor cursor;
    private AllGroupAdapter adapter;
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Adapter's backing list; it is only changed inside the handler on the main thread, while the
     * worker fills alChatRoomsTemp.
     */
    private ArrayList<ObjChatRoom> alChatRooms = new ArrayList<ObjChatRoom>();
    private ArrayList<ObjChatRoom> alChatRoomsTemp = new ArrayList<ObjChatRoom>();
    /**
     * 对话框
     */
    private TextView tvName, tvMessage;
    private Button cancel, send;

    /**
     * Created in a field initialiser on the main thread; the message content is ignored, since any
     * message just publishes the loaded rooms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            alChatRooms.clear();
            alChatRooms.addAll(alChatRoomsTemp);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_list);
        //将当前页面加入自定义栈中的
        ActivityManager.addActivity(this);
        setTitle(getResources().getString(R.string.forwardTitle));

        db = new DBAdapter(FowardToGroupActivity.this);
        adapter = new AllGroupAdapter(FowardToGroupActivity.this, alChatRooms);
        mPref = new GlobalSharedPreferences(this, "identity");
        listView = (ListView) findViewById(R.id.groupList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                //从本地数据库获取群组列表
                db.open();
                dbChatRoom = new DBChatRoom();
                // Passes the receiver-id and is-group columns with USER_ID and "1", ordered by
                // update time descending.
                cursor = db.dbGet(dbChatRoom.getTableChatRoom(), dbChatRoom.getReceiverId(), dbChatRoom.getIsGroup(), GlobalVariables.USER_ID, "1", dbChatRoom.getUpdateTime() + " desc", true);
                alChatRoomsTemp.clear();
                alChatRoomsTemp.addAll(dbChatRoom.getDBChatRoom(cursor));
                // Hands the rows to the main-thread handler instead of touching the adapter's list
                // here.
                handler.sendEmptyMessage(0);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        /**弹出再次转发对话框*/
        final Dialog dialog = new Dialog(this, R.style.ForwardDialogTheme);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        View dv = getLayoutInflater().inflate(R.layout.forword_dialog, null);
        dialog.setContentView(dv);
        /**初始化*/
        cancel = (Button) dv.findViewById(R.id.dialogBtnCancel);
        send = (Button) dv.findViewById(R.id.dialogBtnSend);
        tvName = (TextView) dv.findViewById(R.id.username);
        tvMessage = (TextView) dv.findViewById(R.id.dialogContent);
        // There is no header row, so the position indexes alChatRooms directly.
        tvName.setText(alChatRooms.get(position).getChatRoomName());

        /**转发拼接*/
        String temp = mPref.getString("forward", "");
        SpannableString spanMsg = FaceTextUtils.toSpannableString(FowardToGroupActivity.this, temp);
        tvMessage.setText(spanMsg);
        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //发送
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityManager.removeBeforeActivity(FowardToGroupActivity.this);
                ActivityManager.finishBefore();
                Intent intent = new Intent(FowardToGroupActivity.this, ChatRoomActivity.class);
                intent.putExtra("flag", "group");
                intent.putExtra("forward", "yes");
                // The cast makes the call resolve to the Serializable overload of putExtra.
                intent.putExtra("object", (Serializable) alChatRooms.get(position));
                startActivity(intent);
                finish();

            }
        });
        dialog.show();

    }


    @Override
    protected void onDestroy() {
        ActivityManager.removeBeforeActivity(FowardToGroupActivity.this);
        // Stops the executor from accepting new work once the screen is gone.
        executorService.shutdown();
        super.onDestroy();
    }

}
