/*
 * Passes two custom broadcast actions to a listener set from outside. Action "FI" becomes type 2
 * and "UR" becomes type 1; any other action, or a listener that is not set, does nothing.
 */
package com.valvadex.hitcc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoticeReceiver extends BroadcastReceiver {
    private static int INDEX_UR = 1;
    private static int INDEX_FI = 2;

    public interface NoticeListener {
        void showNotify(int type);
    }

    /**
     * Null until setNoticeListener is called, so broadcasts that arrive before then are dropped.
     */
    private NoticeListener noticeListener;

    public void setNoticeListener(NoticeListener noticeListener) {
        this.noticeListener = noticeListener;
    }

    public NoticeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("FI".equals(action)) {
            if (noticeListener != null)
                noticeListener.showNotify(INDEX_FI);
        } else if ("UR".equals(action)) {
            if (noticeListener != null)
                noticeListener.showNotify(INDEX_UR);
        }
    }
}
