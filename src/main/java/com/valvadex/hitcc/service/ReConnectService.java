/*
 * Watches three system broadcasts while it exists: connectivity changes, screen on and off, and
 * the closing of system dialogs. When a network is available and the XMPP manager reports no
 * connection, it restarts IMChatService on a new thread. When there is no usable network, it shows
 * an error toast and stops IMChatService. Screen-off and presses of the home or recent-apps key
 * set a global background flag.
 */
package com.valvadex.hitcc.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.hitcc.tcchr.R;

public class ReConnectService extends Service {


    private ConnectivityManager connectivityManager;
    private NetworkInfo info;

    @Override
    public void onCreate() {
        // Kept so that the thread in reConnect can stop and start the chat service through it.
        context = this;
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the service context, so these receivers are active only between onCreate
        // and onDestroy.
        registerReceiver(reConnectionBroadcastReceiver, mFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, filter);

        receiver = new HomeKeyEventBroadCastReceiver();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		super.onCreate();
	}

    BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.v("mScreenReceiver", "屏幕亮了");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.v("mScreenReceiver", "锁屏中");
                // Only screen-off sets the background flag; screen-on just logs and never clears
                // it.
                GlobalVariables.IS_RUNNING_BACKEND = true;
            }
        }
    };
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}




	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


    BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                // An active, available network triggers a reconnect only when the manager reports
                // it is disconnected. A null network, as in airplane mode, goes to the else
                // branch.
                if (info != null && info.isAvailable()) {
                    if (!XmppConnectionManager.getInstance().isConnected()) {
                        reConnect();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.network_err), 2000)
                            .show();
                    // Stopping IMChatService runs its onDestroy, which disconnects the shared XMPP
                    // connection.
                    context.stopService(new Intent(context, IMChatService.class));
                }
            }
        }
    };

    private Context context;


    @Override
	public void onDestroy() {
		super.onDestroy();
        // The three unregister calls share one try, so an exception from one skips the ones after
        // it and is only printed.
        try {
            unregisterReceiver(reConnectionBroadcastReceiver);
            unregisterReceiver(mScreenReceiver);
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    public void reConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stopping and then starting sends IMChatService through onDestroy and then a
                    // new onStartCommand, which rebuilds the connection and logs in again.
                    Intent i = new Intent(context, IMChatService.class);
                    context.stopService(i);
                    context.startService(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("ReConnectService", "XMPP初始化失败");
                }
            }
        }).start();
    }

    HomeKeyEventBroadCastReceiver receiver;

    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The reason extra tells which key closed the system dialogs. Any other reason, or a
            // missing extra, leaves the flag unchanged.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        // 表示按了home键,程序到了后台
                        GlobalVariables.IS_RUNNING_BACKEND = true;
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        // 表示长按home键,显示最近使用的程序列表
                        GlobalVariables.IS_RUNNING_BACKEND = true;
                    }
                }
            }
        }
    }

}
