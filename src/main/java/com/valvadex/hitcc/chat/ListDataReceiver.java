/*
 * Routes three broadcast actions to the matching registered listener: "friends" to
 * updateFriendList, the chat-list refresh action to updateChatRoomList, and the chat-message
 * refresh action to joinChat. Any other action does nothing.
 */
package com.valvadex.hitcc.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvadex.hitcc.util.GlobalVariables;

public class ListDataReceiver extends BroadcastReceiver {

    public interface FriendsChangeListener {
        void updateFriendList();
    }

    private FriendsChangeListener listener;

    public void setFriendsChangeListener(FriendsChangeListener listener) {
        this.listener = listener;
    }

    public interface ChatRoomChangeListener {
        void updateChatRoomList();
    }

    private ChatRoomChangeListener listener1;

    public void setChatRoomChangeListener(ChatRoomChangeListener listener1) {
        this.listener1 = listener1;
    }


    public interface JoinChatListener {
        void joinChat();
    }

    private JoinChatListener listener2;

    public void setJoinChatListener(JoinChatListener listener2) {
        this.listener2 = listener2;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A listener must be set for every action this receiver is registered for, because each
        // call is made without a null check.
        if (intent.getAction().equals("friends")) {
            listener.updateFriendList();
        } else if(intent.getAction().equals(GlobalVariables.REFRESH_CHAT_LIST_ACTION)){
            listener1.updateChatRoomList();
        } else if(intent.getAction().equals(GlobalVariables.REFRESH_CHAT_MESSAGE_LIST_ACTION)){
            listener2.joinChat();
        }
    }
}
