/*
 * Syncs the user's group chat rooms in the background. run sends a get_groups request carrying the
 * last refresh timestamp, and the reply is merged into the local chat-room table on a new worker
 * thread. Groups marked added, updated or normal are inserted if unknown locally and updated
 * otherwise, and deleted ones are removed. The merged rooms also go into
 * ChatDataManager.GROUP_CHAT_ROOMS, and a local broadcast then tells the chat list to refresh. A
 * get_group_info request stores one group's members and their user records; every reply comes back
 * through getCallBack, routed by request code.
 */
package com.valvadex.hitcc.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.model.ObjMember;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeGetGroupsThread extends Thread implements GetCallBack {

    /**
     * Local group rooms loaded from the database at the start of each merge, used to decide
     * between insert and update.
     */
    private ArrayList<ObjChatRoom> chatRoomBygroup = new ArrayList<ObjChatRoom>();

    /**
     * Both lists are cleared before each merge loop, then written to the database and to the
     * shared list afterwards.
     */
    private ArrayList<ObjChatRoom> insertChatRooms = new ArrayList<ObjChatRoom>();
    private ArrayList<ObjChatRoom> updateChatRooms = new ArrayList<ObjChatRoom>();
    SimpleDateFormat sdfInput = new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ss");
    /**
     * Sent as the timestamp parameter and replaced by the server's value after each successful
     * groups reply, so the next request asks only for later changes.
     */
    private String timestamp = "0";
    private Context mContext;
    private DBAdapter db;
    private LocalBroadcastManager lbm;
    /**
     * Request codes passed to HttpUtils.doGet and echoed back to getCallBack; only CODE_GROUPS and
     * CODE_GROUP_INFO have a branch there.
     */
    private int CODE_GROUPS = 1, CODE_GROUP_INFO = 2, CODE_UNREAD_PUSH_MESSAGE = 3, CODE_REMOVE_SUCCESSFUL_MESSAGE = 4;

    GlobalSharedPreferences mPref;

    public HomeGetGroupsThread(Context context) {
        super();
        // The adapter is created here but opened inside each worker before use.
        db = new DBAdapter(context);
        lbm = LocalBroadcastManager.getInstance(context);
        mContext = context;
        mPref = new GlobalSharedPreferences(context, "identity");
    }

    @Override
    public void run() {
        getGroups();
    }

    @SuppressWarnings("deprecation")
    private void getGroups() {
        try {

            // Reads the shared refresh timestamp, so a new instance continues from where the last
            // successful sync stopped.
            timestamp = GlobalVariables.REFRESH_TIMESTAMP;
            String path = "http://api.example:8087/AppBackend/ChatManagement/get_groups.aspx?"
                    + "login_id="
                    + GlobalVariables.LOGIN_USERNAME
                    + "&access_token="
                    + GlobalVariables.LOGIN_TOKEN
                    + "&timestamp="
                    + timestamp
                    + "&user_id=" + GlobalVariables.USER_ID;

            HttpUtils.doGet(mContext, path, CODE_GROUPS, this, "");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("deprecation")
    private void getGroupInfos(String groupId) {

        String path = "http://api.example:8087/AppBackend/ChatManagement/get_group_info.aspx?"
                + "login_id="
                + GlobalVariables.LOGIN_USERNAME
                + "&access_token="
                + GlobalVariables.LOGIN_TOKEN
                + "&group_id="
                + groupId
                + "&user_id=" + GlobalVariables.USER_ID;
        HttpUtils.doGet(mContext, path, CODE_GROUP_INFO, this, "");
    }

    @Override
    public void getCallBack(int id, String str) {
        System.out.println(str);
        if (id == CODE_GROUPS) {
            // The reply goes through StringUtil.blankNulls and is handled on a new thread, so the
            // database work does not run on the thread that delivered the callback.
            final String json = StringUtil.blankNulls(str);
            new Thread(new Runnable() {

                @SuppressWarnings("static-access")
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(json);
                        if (object.getString("status").equalsIgnoreCase("OK")) {
                            // The timestamp is saved before the empty check, so even a reply with
                            // no groups moves the next request's starting point forward.
                            timestamp = object.getString("timestamp");
                            GlobalVariables.REFRESH_TIMESTAMP = timestamp;

                            JSONArray mysqlArray = object.getJSONArray("groups");

                            // With no changed groups, nothing is written, the shared list keeps
                            // its contents and no refresh broadcast is sent.
                            if (mysqlArray.length() < 1) {
                                return;
                            }

                            db.open();
                            insertChatRooms.clear();
                            updateChatRooms.clear();
                            // The shared list is cleared and then refilled only with rooms
                            // inserted or updated in this pass. Rooms unchanged since the last
                            // timestamp, and deleted ones, are not in it afterwards.
                            ChatDataManager.GROUP_CHAT_ROOMS.clear();
                            chatRoomBygroup = db.chatRoomGetByGroup(GlobalVariables.USER_ID,
                                    "1");
                            // When a server group matches a local room, "added" is updated with
                            // notify true, "updated" or "normal" is updated with notify false, and
                            // "deleted" is removed from the database. Any other type changes
                            // nothing.
                            for (int i = 0; i < mysqlArray.length(); i++) {
                                JSONObject json = mysqlArray.getJSONObject(i);
                                String groupId = json.getString("group_id");
                                String groupType = json.getString("group_type");
                                boolean exist = false;
                                for (int j = 0; j < chatRoomBygroup.size(); j++) {
                                    if (groupId.equals(chatRoomBygroup.get(j)
                                            .getChatRoomId())) {
                                        if (groupType.equals("added")) {
                                            updateChatRooms.add(getChatRoomObject(json, true));
                                        } else if (groupType.equals("updated") || groupType.equals("normal")) {
                                            updateChatRooms.add(getChatRoomObject(json, false));
                                        } else if (groupType.equals("deleted")) {
                                            Log.e("s", "" + db.chatRoomDelete(groupId,
                                                    GlobalVariables.USER_ID));
                                        }

                                        exist = true;
                                    }
                                }
                                // A group missing locally is inserted with notify true for any of
                                // the three non-deleted types. For example, an "updated" group not
                                // stored locally lands in insertChatRooms; a "deleted" group not
                                // stored locally is ignored.
                                if (!exist && (groupType.equals("added") || groupType.equals("updated") || groupType.equals("normal"))) {
                                    insertChatRooms.add(getChatRoomObject(json, true));
                                }
                            }

                            // Inserts run before updates, and each list is also appended to the
                            // shared list so the chat screen sees it after the broadcast.
                            if (insertChatRooms.size() > 0) {
                                db.chatRoomsInsert(insertChatRooms);
                                ChatDataManager.GROUP_CHAT_ROOMS.addAll(insertChatRooms);
                            }

                            if (updateChatRooms.size() > 0) {
                                db.chatGroupRoomsUpdate(updateChatRooms);
                                ChatDataManager.GROUP_CHAT_ROOMS.addAll(updateChatRooms);
                            }

                            sendBroadcastToRefreshChat();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else if (id == CODE_GROUP_INFO) {
            final String json = StringUtil.blankNulls(str);
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // This branch clears nothing. Each member's user record is inserted if its
                        // login id is new and updated otherwise, and a group member row is added
                        // for every member in the reply.
                        JSONObject object = new JSONObject(json);
                        String status = object.getString("status");
                        db.open();
                        if (status.equalsIgnoreCase("OK")) {
                            JSONObject group_info = object.getJSONObject("group_info");
                            String groupId = group_info.getString("group_id");
                            JSONArray memeberJsons = object.getJSONArray("members");
                            for (int i = 0; i < memeberJsons.length(); i++) {
                                JSONObject json = memeberJsons.getJSONObject(i);
                                ObjMember member = new ObjMember();
                                ObjUser user = new ObjUser();
                                member.setChatRoomId(groupId);
                                member.setMemberId(json.getString("login_id"));

                                user.setLoginId(json.getString("login_id"));
                                user.setName(json.getString("display_name"));
                                user.setNickName(json.getString("nick_name"));
                                user.setImgUrl(json.getString("avatar_link"));
                                user.setUser_id(json.getString("user_id"));

                                if (db.userGet(user.getLoginId()) == null) {
                                    db.userInsert(user);
                                } else {
                                    db.userUpdate(user);
                                }
                                db.groupMemberInsert(member);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    /**
     * Turns an empty string or the text "null" in any case into an empty string and returns any
     * other value as is; a null argument throws.
     */
    public String replaceNull(String s) {
        if (s.isEmpty() || s.equalsIgnoreCase("null")) {
            s = "";
        }
        return s;
    }

    /**
     * Builds an ObjChatRoom for the logged-in user from one server group object. A missing field
     * stops the filling at that point, but the partly filled room is still returned because the
     * exception is only printed.
     */
    private ObjChatRoom getChatRoomObject(JSONObject json, boolean notify) {
        ObjChatRoom chatRoom = new ObjChatRoom();
        try {
            chatRoom.setChatRoomId(json.getString("group_id"));
            chatRoom.setReceiverId(GlobalVariables.USER_ID);
            chatRoom.setChatRoomName(json.getString("group_name"));
            chatRoom.setChatRoomAvator(json.getString("group_photo"));
            try {
                // The last three characters of updated_at are cut off before parsing with the
                // yyyy-MM-dd'T'HH:mm:ss pattern. A parse failure leaves the update time unset, and
                // the rest of the room is still filled.
                String time = json.getString("updated_at");
                String tt = time.substring(0, time.length() - 3);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                chatRoom.setUpdateTime(formatter.parse(tt).getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            chatRoom.setGroup(true);
            chatRoom.setGroupMemers(json.getInt("num_of_participants"));
            // notify true marks the room read and displayed; with false, those fields keep
            // ObjChatRoom's defaults.
            if (notify) {
                chatRoom.setRead(true);
                chatRoom.setDisplay(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chatRoom;
    }

    /**
     * Sends one get_group_info request per room; each reply is stored by the CODE_GROUP_INFO
     * branch.
     */
    private void saveMembersToGroup(ArrayList<ObjChatRoom> chatRooms) {
        for (ObjChatRoom chatRoom : chatRooms) {
            getGroupInfos(chatRoom.getChatRoomId());
        }
    }

    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers registered with that
     * manager in this process get it. ListDataReceiver maps this action to updateChatRoomList.
     */
    public void sendBroadcastToRefreshChat() {
        Intent intentReceived = new Intent();
        intentReceived
                .setAction(GlobalVariables.REFRESH_CHAT_LIST_ACTION);
        intentReceived.setPackage(mContext.getPackageName());
        lbm.sendBroadcast(intentReceived);
    }

    @SuppressWarnings("deprecation")
    public void removeSuccessfulMessage(String messageId) {
        String address = "http://api.example:8087/AppBackend/" +
                "SettingManagement/remove_push_message_cache.aspx?login_id="
                + GlobalVariables.LOGIN_ID + "&access_token=" + GlobalVariables.LOGIN_TOKEN + "&message_id=" + messageId;
        HttpUtils.doGet(mContext, address, CODE_REMOVE_SUCCESSFUL_MESSAGE, this, "");
    }
}
