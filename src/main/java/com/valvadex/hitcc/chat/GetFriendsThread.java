/*
 * Downloads the signed-in user's friend list, rebuilds the local friends table from it and then
 * notifies listeners. run sends one GET request tagged GETFRIENDS with this object as the
 * callback. getCallBack parses the reply into alFriends and wipes the stored friends on the thread
 * that delivered the reply. A second thread then inserts the list and sends a local "friends"
 * broadcast scoped to this app's package. alFriends is reused across replies, and a reply whose
 * status is not OK leaves the table untouched.
 */
package com.valvadex.hitcc.chat;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.StringUtil;
import com.valvadex.hitcc.util.ToHanyuPinyin;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendsThread extends Thread implements GetCallBack{
    private Context context;
    public DBAdapter db;
    public ArrayList<ObjFriend> alFriends;
    public GetFriendsThread(Context context){

        alFriends = new ArrayList<>();
        this.context = context;
        db = new DBAdapter(context);
    }
    public void run(){

        getFriends();

    }
    /**
     * Request tag; getCallBack only processes replies that carry this value.
     */
    private int GETFRIENDS = 0x01;

    public void getFriends(){
        String url = "http://api.chatservice.example:8087/Chat_Backend/ContactManagement/get_friends.aspx?"
                + "login_id=" + GlobalVariables.LOGIN_USERNAME + "&access_token=" + GlobalVariables.LOGIN_TOKEN + "&type=friend&user_id=" + GlobalVariables.USER_ID;
        HttpUtils.doGet(context,url,GETFRIENDS,this,"");
    }

    @Override
    public void getCallBack(int flag, String str) {
        System.out.println(str);
        if (flag == GETFRIENDS){
            // JSON nulls become empty strings so getString never yields "null"
            str = StringUtil.blankNulls(str);
            try{
                JSONObject jsonObject = new JSONObject(str);
                if(jsonObject.getString("status").equalsIgnoreCase("OK")){
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("friends"));
                    // Cleared so that a repeated reply rebuilds the list instead of appending to
                    // it.
                    alFriends.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ObjFriend objFriend = new ObjFriend();
                        JSONObject object = jsonArray.optJSONObject(i);
                        // Both the friend id and the login id come from the same friend_login_id
                        // field.
                        objFriend.setFriend_id(object.getString("friend_login_id"));
                        objFriend.setLoginId(object.getString("friend_login_id"));
                        String nickname = object.getString("name");
                        objFriend.setName(nickname);
                        String possible_nickname =  object.getString("nick_name");
                        String userId = object.getString("user_id");

                        // Prefer the nick name when one is set
                        if(!"".endsWith(possible_nickname))
                            nickname = possible_nickname;
                        objFriend.setNickName(nickname);
                        // The stored pinyin is the upper-cased spelling of whichever name won
                        // above, so it follows the nick name whenever one is set.
                        objFriend.setFriend_pinyin(ToHanyuPinyin.converterToSpell(nickname).toUpperCase(Locale.getDefault()));
                        objFriend.setImgUrl(object.getString("avatar_link"));
                        objFriend.setUser_id(userId);

                        alFriends.add(objFriend);
                    }
                    // The delete runs here, before the insert thread starts. An OK reply with an
                    // empty friends array still empties the table and still triggers the
                    // broadcast.
                    db.open();
                    db.friendsDeleteAll();


                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The database is opened again on this thread before inserting, and
                            // the broadcast only goes out after friendsInsert returns.
                            db.open();
                            db.friendsInsert(alFriends);
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                            Intent intent = new Intent();
                            intent.setAction("friends");
                            intent.setPackage(context.getPackageName());
                            localBroadcastManager.sendBroadcast(intent);
                        }
                    });
                    thread.start();
                }

            }catch (JSONException e){
                // A malformed reply or a missing key in any entry throws before the delete is
                // reached, so nothing is deleted or inserted when parsing fails part way.
                e.printStackTrace();
            }
        }
    }
}
