package com.valvadex.hitcc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hitcc.tcchr.R;
import com.valvadex.hitcc.receiver.NoticeReceiver;
import com.valvadex.hitcc.util.GlobalVariables;

/**
 * The main screen: the tab fragments above a bottom tab bar. It starts the chat service and shows the
 * red dots of unread chats ("UR") and friend invitations ("FI").
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, NoticeReceiver.NoticeListener {

    private static final int[] TABS = {R.id.home, R.id.tab_contact, R.id.tab_discover, R.id.tab_job, R.id.tab_more};

    public ImageView notifyHomeImageView;
    public ImageView notifyChatImageView;
    private final Fragment[] fragments = new Fragment[TABS.length];
    private final NoticeReceiver noticeReceiver = new NoticeReceiver();
    private final BroadcastReceiver tokenErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tokenWrong(GlobalVariables.ERROR_TOKEN);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setHeaderGone();
        GlobalVariables.IS_RUNNING = true;
        notifyHomeImageView = (ImageView) findViewById(R.id.notify_home);
        notifyChatImageView = (ImageView) findViewById(R.id.notify_chat);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }

        noticeReceiver.setNoticeListener(this);
        IntentFilter noticeFilter = new IntentFilter("UR");
        noticeFilter.addAction("FI");
        LocalBroadcastManager.getInstance(this).registerReceiver(noticeReceiver, noticeFilter);
        registerReceiver(tokenErrorReceiver, new IntentFilter(GlobalVariables.TOKEN_ERROR_ACTION));

        startService();
        setChioceItem(R.id.home);
    }

    @Override
    public void onClick(View v) {
        setChioceItem(v.getId());
    }

    /** shows the tab whose view id is given, creating its fragment the first time */
    public void setChioceItem(int id) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            boolean chosen = TABS[i] == id;
            findViewById(TABS[i]).setSelected(chosen);
            if (chosen && fragments[i] == null) {
                fragments[i] = createFragment(id);
                if (fragments[i] != null) {
                    transaction.add(R.id.main_content, fragments[i]);
                }
            } else if (fragments[i] != null) {
                if (chosen) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            }
        }
        transaction.commitAllowingStateLoss();
    }

    private Fragment createFragment(int id) {
        switch (id) {
            case R.id.home:
                return new HomeFragment();
            case R.id.tab_contact:
                return new com.valvadex.hitcc.chat.ContactFragment();
            case R.id.tab_discover:
                return new com.valvadex.hitcc.discover.NewsFragment();
            case R.id.tab_job:
                return new com.valvadex.hitcc.job.home.JobFragment();
            case R.id.tab_more:
                return new com.valvadex.hitcc.more.MoreFragment();
            default:
                return null;
        }
    }

    @Override
    public void showNotify(int type) {
        if (type == 1) {
            notifyHomeImageView.setVisibility(View.VISIBLE);
        } else {
            notifyChatImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noticeReceiver);
        unregisterReceiver(tokenErrorReceiver);
        super.onDestroy();
    }
}
