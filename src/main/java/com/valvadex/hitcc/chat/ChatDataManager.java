package com.valvadex.hitcc.chat;

import com.valvadex.hitcc.model.ObjChatRoom;

import java.util.ArrayList;

/**
 * The chat rooms in memory: every room of the chat list, and the group rooms the chat service joins.
 */
public class ChatDataManager {

    public static final ArrayList<ObjChatRoom> ALL_CHAT_ROOMS = new ArrayList<ObjChatRoom>();
    public static final ArrayList<ObjChatRoom> GROUP_CHAT_ROOMS = new ArrayList<ObjChatRoom>();
}
