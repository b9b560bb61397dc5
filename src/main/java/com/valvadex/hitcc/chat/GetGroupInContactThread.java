/*
 * Fetches the groups the user belongs to and, when there is at least one, replaces the stored
 * groups table with them. run issues a GET request, and getCallBack parses each entry into an
 * ObjGroup in objGroups. While parsing, it turns join_time into epoch milliseconds with sdfInput
 * and then hands the database work to a new thread. The flag argument is not checked, so any reply
 * routed here is parsed as a group list.
 */
package com.valvadex.hitcc.chat;

import android.content.Context;

import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.model.ObjGroup;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupInContactThread extends Thread implements GetCallBack {
    private DBAdapter db;
    private Context mContext;
    public ArrayList<ObjGroup> objGroups = new ArrayList<>();

    public GetGroupInContactThread(Context context) {
        db = new DBAdapter(context);
        mContext = context;
    }

    @Override
    public void run() {
        getGroups();
    }

    private void getGroups() {

        String url = "http://api.chatservice.example:8087/Chat_Backend/ChatManagement/get_group_in_contact.aspx?" + "login_id="
                + GlobalVariables.LOGIN_ID + "&access_token=" + GlobalVariables.LOGIN_TOKEN
                + "&user_id=" + GlobalVariables.USER_ID;
        HttpUtils.doGet(mContext, url, 0, this, "");
    }

    /**
     * The pattern has no time zone, so join_time is read in the device's default zone; a
     * 19-character value fills it exactly.
     */
    SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public void getCallBack(int flag, String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String status = jsonObject.getString("status");
            if ("OK".equalsIgnoreCase(status)) {
                JSONArray groups = jsonObject.getJSONArray("groups");
                objGroups.clear();
                for(int i = 0;i < groups.length();i ++){
                    JSONObject jsonObject1 = groups.optJSONObject(i);
                    ObjGroup objGroup = new ObjGroup();
                    objGroup.setGroup_id(jsonObject1.getString("group_id"));
                    objGroup.setGroup_name(jsonObject1.getString("group_name"));
                    objGroup.setGroup_photo(jsonObject1.getString("group_photo"));
                    // A join_time that fails to parse throws out of the loop, and the database
                    // step is skipped for the whole reply.
                    objGroup.setJoin_time(sdfInput.parse(jsonObject1.getString("join_time")).getTime());

                    objGroups.add(objGroup);

                }

                // An empty list leaves the previously stored groups in place rather than clearing
                // them.
                if (groups.length() > 0){
                    // The delete and the insert run back to back on one thread, so the table is
                    // only replaced after every entry has parsed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            db.open();
                            db.groupsDeleteAll();
                            db.groupsInsert(objGroups);
                        }
                    }).start();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
