/*
 * Lists people found for adding and sends friend invitations to them. Each row shows a nickname,
 * an avatar and either an invite button or a label, chosen from the friend's status. A click
 * stores the button in v and sends an invite_friend request for the row whose position is kept in
 * the button's tag. getCallBack then updates that row in place and marks the item invited. When
 * the XMPP connection is up, it also adds the person to the roster and sends a chat notice. A
 * rejected token logs the user out through tokenWrong.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.valvadex.hitcc.util.XmppUtil;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

public class addFriendAdapter extends ArrayAdapter<ObjFriend> implements
        View.OnClickListener, GetCallBack {
    /**
     * Fetched once from the shared manager when the adapter is built; getCallBack checks
     * isConnected before using it.
     */
    XMPPConnection connection;
    private Context context;
    private int resource;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set by addFriend to the item being invited and read later by messageJsonConvert when the
     * reply arrives.
     */
    private ObjFriend friend;
    private static final int ADDFRIEND = 0;
    /**
     * Invite button of the most recent click; the reply handler reads its tag, parent and
     * visibility, so it acts on the last clicked row.
     */
    private View v;

    //set parameters
    public addFriendAdapter(Context context, int resource,
                            List<ObjFriend> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        connection = XmppConnectionManager.getInstance().getConnection();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        //get a friends object
        ObjFriend friend = getItem(position);
        ViewHolder viewHolder;
        //if convertView == null, inflate a new view and create its ViewHolder
        //otherwise, reuse the view and its ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.avater = (ImageView) view.findViewById(R.id.avater);
            viewHolder.addedTextView = (TextView) view
                    .findViewById(R.id.added_textView);
            viewHolder.addLayout = (LinearLayout) view
                    .findViewById(R.id.add_layout);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.name.setText(friend.getNickName());

        //load the avatar into the image view
        imageLoader.displayImage("http://api.example:8087/Backend"
                + friend.getImgUrl(), viewHolder.avater,
                GlobalFunctions.options1);
        //invite friend button:
        //status ending with "null": show the invite button
        //"friend": show "added", otherwise show "invited"
        String status = friend.getStatus();
        // A status ending in "null" shows the invite button. Exactly "friend" shows the added
        // label. Any other value, such as the "invited" set after a successful invite, shows the
        // invited label. The position is stored in the button's tag so addFriend can find the
        // item.
        if (status.endsWith("null")) {
            viewHolder.addLayout.setVisibility(View.VISIBLE);
            viewHolder.addedTextView.setVisibility(View.GONE);
            viewHolder.addLayout.setTag(position);
            viewHolder.addLayout.setOnClickListener(this);
        } else if (status.equals("friend")) {
            viewHolder.addLayout.setVisibility(View.GONE);
            viewHolder.addedTextView.setVisibility(View.VISIBLE);
            viewHolder.addedTextView.setText(getContext().getResources().getString(R.string.added));
        } else {
            viewHolder.addLayout.setVisibility(View.GONE);
            viewHolder.addedTextView.setVisibility(View.VISIBLE);

            viewHolder.addedTextView.setText(getContext().getResources().getString(R.string.invited));
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        this.v = view;
        addFriend();
    }

    //send a friend invitation for the clicked row
    private void addFriend() {
        friend = getItem((Integer) v.getTag());
        // Parameters go in the query string; only the email is URI-encoded, and the ids and token
        // are inserted as they are.
        String requestApi = "http://api.example:8087/Backend/ContactManagement/invite_friend.aspx?"
                + "login_id=" + GlobalVariables.LOGIN_ID
                + "&access_token="
                + GlobalVariables.LOGIN_TOKEN + "&sender_id="
                + GlobalVariables.LOGIN_ID + "&receiver_id="
                + friend.getFriend_id() + "&receiver_email="
                + Uri.encode(friend.getEmail()) + "&user_id="
                + GlobalVariables.USER_ID;
        // ADDFRIEND comes back as flags in getCallBack, which ignores any other code.
        HttpUtils.doGet(context, requestApi, ADDFRIEND, this, context.getResources().getString(R.string.loading));
    }

    @Override
    public void getCallBack(int flags, String json) {
        if (flags == ADDFRIEND)
            try {
                JSONObject job = new JSONObject(json);
                String status = job.getString("status");
                if (status.equalsIgnoreCase("ok")) {
                    // The label is found as the fourth child of the button's RelativeLayout
                    // parent, so the row layout must keep that child order.
                    RelativeLayout parent = (RelativeLayout) v.getParent();
                    TextView textView = (TextView) parent.getChildAt(3);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(context.getResources().getString(R.string.invited));
                    v.setVisibility(View.GONE);
                    ObjFriend tag = getItem((Integer) v.getTag());
                    // The new status makes later rebinds of this row take the invited branch of
                    // getView instead of offering the button again.
                    tag.setStatus("invited");
                    MyToast.showToast(context, context.getResources().getString(R.string.invitationSended));
                    if (connection.isConnected()) {
                        // The XMPP address is formed from the target's user id and a fixed host.
                        XmppUtil.addUsers(connection.getRoster(), tag.getUser_id() + "@203.0.113.11", tag.getFriend_id(), "my friend");
                        String msg = messageJsonConvert();
                        try {
                            // A failed chat send is only printed; by this point the invitation has
                            // already succeeded on the server.
                            XmppUtil.sendMessage(connection, msg, tag.getUser_id());
                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (status.equalsIgnoreCase("FAIL")) {
                    String description = job.getString("description");
                    // The description is compared case-insensitively with the server's wrong-token
                    // text. That case logs the user out, and any other failure text is shown as a
                    // toast.
                    if (description.equalsIgnoreCase("Your token is wrong!")) {
                        String token_error = context.getResources().getString(R.string.token_error);
                        tokenWrong(token_error);
                    } else {
                        MyToast.showToast(context, description);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Builds the chat payload announcing the invite. The room id, avatar and nickname come from
     * the friend field, the user id is the current user's, and a random UUID gives each message a
     * distinct chat id. A JSONException is only printed and keeps the fields already put.
     */
    private String messageJsonConvert() {
        JSONObject json = new JSONObject();
        try {
            json.put("chatRoomId", friend.getFriend_id());
            json.put("chatRoomName", "add friend ");
            json.put("userid", GlobalVariables.USER_ID);
            json.put("chatId", UUID.randomUUID().toString());
            json.put("userAvatar", friend.getImgUrl());
            json.put("message", "add");
            json.put("messageType", "");
            json.put("nickName", friend.getNickName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static class ViewHolder {
        public TextView sortKey;
        public TextView name;
        public ImageView avater;
        private TextView addedTextView;
        private LinearLayout addLayout;
    }

    /**
     * Clears the token, type and company password in the identity preferences and stops the
     * running flag. It then disconnects XMPP and deletes the local user and friend rows. Finally
     * it opens the login screen and finishes every activity tracked by ActivityManager.
     */
    protected void tokenWrong(String _msg) {
        MyToast.showToast(context, _msg);

        context.getSharedPreferences("identity", Context.MODE_PRIVATE).edit()
                .putString("token", "").putString("type", "")
                .putString("company_user_pwd", "").commit();
        GlobalVariables.IS_RUNNING = false;
        GlobalVariables.LOGIN_USER_PWD = null;
        XmppConnectionManager.getInstance().disconnect();
        GlobalVariables.LOGIN_USER_PWD = "";
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        dbAdapter.deleteUser();
        dbAdapter.friendsDeleteAllByLoginId();
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        ActivityManager.finishAll();
    }

}
