/*
 * Synchronises the user's group chat rooms with the server and then fills in each group's members.
 * run sends the group list request, and its reply is handled on a background thread. That thread
 * compares every returned group with the stored group rooms and inserts, updates or deletes rows.
 * It then rebuilds the static ChatDataManager.GROUP_CHAT_ROOMS list and broadcasts a chat list
 * refresh. After that it sends one group-info request per kept room, and each reply upserts the
 * members' user rows and adds member rows.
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

public class GetGroupsThread extends Thread implements GetCallBack {
    private DBAdapter db;
    private LocalBroadcastManager lbm;
    private Context mContext;
    SimpleDateFormat sdfInput = new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ss");

    /**
     * Request tags that getCallBack switches on; only CODE_GROUPS and CODE_GROUP_INFO have
     * branches there, so a reply tagged with any other code is dropped.
     */
    private int CODE_GROUPS = 0x01;
    private int CODE_GROUP_INFO = 0x02;
    private int CODE_UNREAD_PUSH_MESSAGE = 0x03;
    private int CODE_REMOVE_SUCCESSFUL_MESSAGE = 0x04;

    /**
     * Snapshot of the stored group rooms for this user, reloaded on each group list reply and used
     * to split groups into updates and inserts.
     */
    private ArrayList<ObjChatRoom> chatRoomBygroup = new ArrayList<>();

    private ArrayList<ObjChatRoom> insertChatRooms = new ArrayList<>();
    private ArrayList<ObjChatRoom> updateChatRooms = new ArrayList<>();
    /**
     * Holds the last timestamp returned by the server, while the request itself always sends
     * timestamp=0.
     */
    private String timestamp = "0";

    GlobalSharedPreferences mPref;

    public GetGroupsThread(Context context) {
        db = new DBAdapter(context);
        lbm = LocalBroadcastManager.getInstance(context);
        mContext = context;

        mPref = new GlobalSharedPreferences(mContext, "identity");
    }

    @Override
    public void run() {
        getGroups();
    }

    private void getGroups() {

        try {
            String url = "http://api.chatservice.example:8087/Chat_Backend/ChatManagement/get_groups.aspx?" + "login_id="
                    + GlobalVariables.LOGIN_USERNAME + "&access_token=" + GlobalVariables.LOGIN_TOKEN
                    + "&timestamp=0" + "&user_id=" + GlobalVariables.USER_ID;
            HttpUtils.doGet(mContext, url, CODE_GROUPS, this, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getGroupInfos(String groupId) {

        String url = "http://api.chatservice.example:8087/Chat_Backend/ChatManagement/get_group_info.aspx?" + "login_id="
                + GlobalVariables.LOGIN_USERNAME + "&access_token=" + GlobalVariables.LOGIN_TOKEN
                + "&group_id=" + groupId + "&user_id=" + GlobalVariables.USER_ID;
        HttpUtils.doGet(mContext, url, CODE_GROUP_INFO, this, "");
    }

    @Override
    public void getCallBack(int flag, String str) {
        // Each reply is handled on its own new thread, so parsing and database work stay off the
        // thread that delivered the callback.
        if (flag == CODE_GROUPS) {
            // JSON nulls become empty strings so getString never yields "null"
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(StringUtil.blankNulls(str));
                        if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {

                            JSONArray groups = jsonObject.getJSONArray("groups");
                            // The timestamp is published before the empty check. An empty list
                            // therefore still updates REFRESH_TIMESTAMP, but it returns without
                            // touching the database or the room cache and without sending a
                            // broadcast.
                            timestamp=jsonObject.getString("timestamp");
                            GlobalVariables.REFRESH_TIMESTAMP = timestamp;
                            if(groups.length() < 1) return;

                            db.open();
                            insertChatRooms.clear();
                            updateChatRooms.clear();
                            // The shared static room list is emptied and refilled below with only
                            // the rooms inserted or updated in this pass, so deleted rooms are
                            // left out of it.
                            ChatDataManager.GROUP_CHAT_ROOMS.clear();
                            chatRoomBygroup = db.chatRoomGetByGroup(GlobalVariables.USER_ID,"1");
                            for(int i = 0;i < groups.length();i ++){
                                JSONObject object = groups.getJSONObject(i);
                                String group_id = object.getString("group_id");
                                String group_type = object.getString("group_type");
                                boolean isExists = false;
                                // Every stored room with this id is handled
                                for(int j = 0;j < chatRoomBygroup.size();j ++){
                                    if(group_id.equals(chatRoomBygroup.get(j).getChatRoomId()) ){
                                        isExists = true;
                                        // For a stored room, "added" becomes an update that also
                                        // marks the room read and displayed. "updated" and
                                        // "normal" update it without those flags, and "deleted"
                                        // removes the row and logs the count returned.
                                        if(group_type.equals("added")){
                                            updateChatRooms.add(getChatRoomObject(object,true));
                                        }else if(group_type.equals("updated") || group_type.equals("normal")){
                                            updateChatRooms.add(getChatRoomObject(object,false));
                                        }else if(group_type.equals("deleted")){
                                            long number = db.chatRoomDelete(group_id,GlobalVariables.USER_ID);
                                            Log.e("s",number+"");
                                        }
                                    }

                                }

                                // A group not yet stored is inserted as read and displayed unless
                                // its type is "deleted" or unrecognised, in which case it is
                                // skipped.
                                if(!isExists){
                                    if(group_type.equals("added") || group_type.equals("updated") || group_type.equals("normal"))
                                        insertChatRooms.add(getChatRoomObject(object,true));
                                }

                            }

                            if(insertChatRooms.size() > 0){
                                db.chatRoomsInsert(insertChatRooms);
                                ChatDataManager.GROUP_CHAT_ROOMS.addAll(insertChatRooms);
                            }

                            if(updateChatRooms.size() > 0){
                                db.chatGroupRoomsUpdate(updateChatRooms);
                                ChatDataManager.GROUP_CHAT_ROOMS.addAll(updateChatRooms);
                            }

                            // The broadcast goes out before member details are requested, so
                            // listeners see the new room list first; member rows arrive later
                            // through CODE_GROUP_INFO replies.
                            sendBroadcastToRefreshChat();
                            saveMembersToGroup(ChatDataManager.GROUP_CHAT_ROOMS);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
        } else if (flag == CODE_GROUP_INFO) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(StringUtil.blankNulls(str));
                        String status = jsonObject.getString("status");
                        // The database is opened before the status check, so this happens even for
                        // a reply that is not OK.
                        db.open();
                        if ("OK".equalsIgnoreCase(status)) {
                            // The group id comes from group_info, while the members array sits at
                            // the top level of the reply; each member becomes a user row plus a
                            // member row tied to that group.
                            JSONObject group_info = jsonObject.getJSONObject("group_info");
                            String groupId = group_info.getString("group_id");
                            JSONArray members = jsonObject.getJSONArray("members");
                            for (int i = 0; i < members.length(); i++) {
                                JSONObject jb = members.getJSONObject(i);
                                ObjMember objMember = new ObjMember();
                                ObjUser objUser = new ObjUser();
                                objMember.setChatRoomId(groupId);
                                objMember.setMemberId(jb.getString("login_id"));
                                objUser.setLoginId(jb.getString("login_id"));
                                objUser.setName(jb.getString("display_name"));
                                objUser.setNickName(jb.getString("nick_name"));
                                objUser.setImgUrl(jb.getString("avatar_link"));
                                objUser.setUser_id(jb.getString("user_id"));
                                // Users are upserted by login id: a user is inserted when no
                                // stored row exists, and otherwise the stored row is overwritten
                                // with the latest names, avatar and user id.
                                if(db.userGet(objUser.getLoginId()) == null){
                                    db.userInsert(objUser);
                                }else{
                                    db.userUpdate(objUser);
                                }
                                db.groupMemberInsert(objMember);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            thread.start();
        }
    }

    /**
     * Builds a room from one group entry, and isFirst additionally marks it read and displayed.
     * Any exception is caught and the object is returned as filled so far, so a missing key stops
     * the remaining setters; for example, the room is then not flagged as a group.
     */
    private ObjChatRoom getChatRoomObject(JSONObject jb,boolean isFirst){
        ObjChatRoom objChatRoom = new ObjChatRoom();
        try {
            objChatRoom.setChatRoomId(jb.getString("group_id"));
            objChatRoom.setReceiverId(GlobalVariables.USER_ID);
            objChatRoom.setChatRoomName(jb.getString("group_name"));
            objChatRoom.setChatRoomAvator(jb.getString("group_photo"));
            String updatedTime = jb.getString("updated_at");

            // The last three characters are cut off before parsing
            if (!updatedTime.isEmpty())
                objChatRoom.setUpdateTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse( updatedTime.substring(0,updatedTime.length()-3) ).getTime() );
            objChatRoom.setGroup(true);
            // The participant count is set only when the field is non-empty; getInt also accepts a
            // numeric string.
            if (!jb.getString("num_of_participants").isEmpty())
                objChatRoom.setGroupMemers(jb.getInt("num_of_participants" ) );

            if(isFirst){
                objChatRoom.setRead(true);
                objChatRoom.setDisplay(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objChatRoom;
    }

    /**
     * Sends one group-info request per room. Each reply is processed on its own thread, so member
     * writes for different rooms can overlap.
     */
    private void saveMembersToGroup(ArrayList<ObjChatRoom> objChatRooms) {
        for (ObjChatRoom objChatRoom : objChatRooms) {
            getGroupInfos(objChatRoom.getChatRoomId());
        }
    }

    /**
     * Notifies local receivers registered for REFRESH_CHAT_LIST_ACTION within this package; the
     * intent carries no extras.
     */
    public void sendBroadcastToRefreshChat() {
        Intent intent = new Intent();
        intent.setAction(GlobalVariables.REFRESH_CHAT_LIST_ACTION);
        intent.setPackage(mContext.getPackageName());
        lbm.sendBroadcast(intent);
    }


    /**
     * Asks the server to drop a cached push message by id. The reply comes back tagged
     * CODE_REMOVE_SUCCESSFUL_MESSAGE, which getCallBack has no branch for, so its content is not
     * used.
     */
    public void removeSuccessfulMessage(String messageId) {
        String url = "http://api.chatservice.example:8087/Chat_Backend/SettingManagement/remove_push_message_cache.aspx?" + "login_id="
                + GlobalVariables.LOGIN_ID + "&access_token=" + GlobalVariables.LOGIN_TOKEN + "&message_id=" + messageId;
        HttpUtils.doGet(mContext, url, CODE_REMOVE_SUCCESSFUL_MESSAGE, this, "");
    }

}
