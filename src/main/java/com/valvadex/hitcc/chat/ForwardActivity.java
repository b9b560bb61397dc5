/*
 * Shows the user's friends as an alphabetically sectioned list so the pending forward message,
 * read from the "forward" preference, can be sent to one of them. A single background thread reads
 * friend rows from the local database into alFriendsTemp. MyHandler then copies them on the main
 * thread into the static alFriends list, which the adapter and ForwardSearchActivity share, and
 * builds an AlphabetIndexer over column 4 of the same cursor. That indexer drives both the side
 * letter bar and the floating section header shown while scrolling. Tapping a friend opens a
 * confirmation dialog; on send it opens ChatRoomActivity for that friend and finishes this screen.
 */
package com.valvadex.hitcc.chat;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.adapter.ContactAdapter;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.util.FaceTextUtils;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.view.SideBar;
import com.hitcc.tcchr.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ForwardActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Static so ForwardSearchActivity reads the same list object. It is only refilled inside
     * MyHandler on the main thread, while the worker thread fills alFriendsTemp instead, so the
     * adapter's backing list never changes off the main thread.
     */
    public static ArrayList<ObjFriend> alFriends = new ArrayList<ObjFriend>();
    public static ArrayList<ObjFriend> alFriendsTemp = new ArrayList<ObjFriend>();

    private final static int CODE_SEARCH = 3;
    /**
     * Section labels for the AlphabetIndexer and the floating header; a section index is also the
     * character index here, so 'A' is section 0 and '#' is section 26.
     */
    private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private View headerView;    //listView-header
    private RelativeLayout searchLayout, groupChatLayout;
    public ImageView notify_newFriend_imageView;
    private LinearLayout sortKeyLayout;
    private TextView sortKey;
    private ListView listView;
    private SectionIndexer indexer;
    private SideBar sideBar;
    /**
     * First visible list position seen by the previous onScroll; starting at -1 makes the first
     * scroll always set the header letter.
     */
    private int lastFirstVisibleItem;
    private DBAdapter db;
    private Cursor cursor;
    /**
     * 对话框
     */
    private TextView tvName, tvMessage;
    private Button cancel, send;

    private GlobalSharedPreferences mPref;

    private ContactAdapter ConAdapter; //好友列表适配器

    /**
     * Built in a field initialiser while the activity is constructed on the main thread, so its
     * messages are handled on the main looper.
     */
    private Handler handler = new MyHandler(this);
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Holds the activity weakly so a queued load message does not keep a finished activity alive;
     * if the activity was collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<ForwardActivity> mActivity;

        MyHandler(ForwardActivity activity) {
            mActivity = new WeakReference<ForwardActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForwardActivity theActivity = mActivity.get();
            if (theActivity != null) {
                alFriends.clear();
                alFriends.addAll(alFriendsTemp);
                //设置字母索引
                theActivity.indexer = new AlphabetIndexer(theActivity.cursor, 4, theActivity.alphabet);
                theActivity.ConAdapter.setIndexer(theActivity.indexer);
                theActivity.ConAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Number of updateFriends loads queued but not yet run to the end; only a run that finds
     * itself the sole pending one queries the database.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forward);
        ActivityManager.addBeforeActivity(ForwardActivity.this);

        lastFirstVisibleItem = -1;

        // The adapter must exist before updateFriends, because MyHandler calls setIndexer and
        // notifyDataSetChanged on it.
        if (ConAdapter == null) {
            ConAdapter = new ContactAdapter(this, R.layout.item_contact, alFriends);
        }
        mPref = new GlobalSharedPreferences(this, "identity");
        //初始化本地数据库访问
        db = new DBAdapter(this);
        // The handler message can only be processed after onCreate returns, since both run on the
        // main thread, so initViews has finished by the time the list is filled.
        updateFriends();
        //头部
        headerView = getLayoutInflater().inflate(R.layout.header_forward, listView, false);

        initViews();
    }

    private void initViews() {
        //搜索
        searchLayout = (RelativeLayout) headerView.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);
        /**未读数量*/
        notify_newFriend_imageView = (ImageView) headerView.findViewById(R.id.notify_newFriend_imageView);
        sortKeyLayout = (LinearLayout) findViewById(R.id.sortKeyLayout);
        sortKey = (TextView) findViewById(R.id.sortKey);
        listView = (ListView) findViewById(R.id.contactsList);
        groupChatLayout = (RelativeLayout) headerView.findViewById(R.id.groupChats_layout);
        groupChatLayout.setOnClickListener(this);

        // The header takes list position 0, which puts friend i at list position i + 1; this is
        // the reason for the +1 and -1 offsets in the side bar, scroll and click handlers.
        listView.addHeaderView(headerView);
        listView.setAdapter(ConAdapter);
        listView.setOnItemClickListener(this);
        setUpFriendListView();

        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Touches are ignored until the first load has built the indexer.
                if (indexer == null) {
                    return;
                }
                // 该字母首次出现的位置
                int position = indexer.getPositionForSection(s.charAt(0) - 'A');
                // When the next section starts at the same position, the touched letter has no
                // friends, so the list is left where it is.
                if (position == indexer.getPositionForSection(s.charAt(0) - 'A' + 1)) {
                    return;
                } else {
                    // The +1 skips the header row.
                    listView.setSelection(position + 1);
                }
                if (position == alphabet.length()) {
                    ;
                }
            }
        });
    }

    /**
     * Queues a friend load on the single worker thread; because the executor runs tasks in order,
     * the loads never overlap.
     */
    private void updateFriends() {
        count++;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Example: two calls queued raise count to 2. The first run sees 2, skips, and
                // drops it to 1; the second run sees 1 and performs the query. So only the latest
                // pending request reads the database.
                if (count == 1) {
                    //获取好友数据库
                    db.open();
                    //获取联系人列表(id、姓名、拼音)
                    cursor = db.friendsCursorGet();
                    if (cursor != null) {
                        alFriendsTemp.clear();
                        while (cursor.moveToNext()) {
                            ObjFriend contact = new ObjFriend();
                            // Column 0 supplies both the friend id and the login id.
                            contact.setFriend_id(cursor.getString(0));
                            contact.setLoginId(cursor.getString(0));
                            contact.setName(cursor.getString(1));
                            contact.setNickName(cursor.getString(2));
                            contact.setImgUrl(cursor.getString(3));
                            contact.setFriend_pinyin(cursor.getString(4));
                            // Sort key is the upper-cased first pinyin letter, or "#" for anything
                            // outside A–Z.
                            contact.setSortKey(getFirstCharacter(contact.getFriend_pinyin()));
                            contact.setUser_id(cursor.getString(5));
                            alFriendsTemp.add(contact);
                        }
                    }
                    // Hands off to MyHandler, which publishes alFriendsTemp into alFriends on the
                    // main thread.
                    handler.sendEmptyMessage(0);
                }
                count--;
            }
        });

    }

    /**
     * Keeps a floating section header over the list. Its letter follows the top visible friend,
     * and when the next section's first row reaches the top, the header slides up by the overlap
     * so the new section appears to push it away.
     */
    private void setUpFriendListView() {
        // ListView滚动改变位置
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header view, so no section label is shown while it is on
                // screen.
                if (firstVisibleItem == 0)
                    sortKeyLayout.setVisibility(View.GONE);
                else {
                    sortKeyLayout.setVisibility(View.VISIBLE);
                    // firstVisibleItem - 1 turns the list position into an adapter index.
                    // nextSecPosition is the adapter index where the following section begins.
                    int position = indexer.getSectionForPosition(firstVisibleItem - 1);
                    int nextSecPosition = indexer.getPositionForSection(position + 1);
                    /** 设置索引Layout位置 */
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) sortKeyLayout.getLayoutParams();
                    // The margin and letter are reset only when the top row changes, which avoids
                    // a layout pass on every pixel of scrolling.
                    if (firstVisibleItem != lastFirstVisibleItem) {
                        layoutParams.topMargin = 0;
                        sortKeyLayout.setLayoutParams(layoutParams);
                        /** 设置索引TextView位置 */
                        sortKey.setText(String.valueOf(alphabet.charAt(position)));
                    }
                    // Adapter index equal to the list position means the second visible row starts
                    // the next section. Example: if B starts at adapter index 5 (list position 6),
                    // this holds when firstVisibleItem is 5, with the last A row at the top.
                    if (nextSecPosition == firstVisibleItem) {
                        View firstView = view.getChildAt(0);
                        if (firstView != null) {
                            int bottom = firstView.getBottom();
                            int sortKeyHeight = sortKeyLayout.getHeight();
                            if (bottom < sortKeyHeight) {
                                // Example: a header 60 px high over a top row whose bottom is at
                                // 20 px gives a margin of -40, shifting the header up 40 px.
                                int margin = bottom - sortKeyHeight;
                                layoutParams.topMargin = (int) (0.0f + margin);
                                sortKeyLayout.setLayoutParams(layoutParams);
                            } else {
                                // Once the top row is taller than the header again, the margin
                                // returns to 0, but only if it was moved, which avoids needless
                                // relayouts.
                                if (layoutParams.topMargin != 0) {
                                    layoutParams.topMargin = 0;
                                    sortKeyLayout.setLayoutParams(layoutParams);
                                }
                            }
                        }
                    }
                    lastFirstVisibleItem = firstVisibleItem;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout:
                // ForwardSearchActivity filters this same static alFriends list.
                startActivityForResult(new Intent(this, ForwardSearchActivity.class), CODE_SEARCH);
                break;

            case R.id.groupChats_layout: //群组列表
                startActivity(new Intent(this, FowardToGroupActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        /**为了屏蔽headerView项**/
        if (position < 1) {
            return;
        }
        /**弹出再次转发对话框*/
        final Dialog dialog = new Dialog(this, R.style.ForwardDialogTheme);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        View dv = getLayoutInflater().inflate(R.layout.forword_dialog, null);
        dialog.setContentView(dv);
        /**初始化*/
        cancel = (Button) dv.findViewById(R.id.dialogBtnCancel);
        send = (Button) dv.findViewById(R.id.dialogBtnSend);
        tvName = (TextView) dv.findViewById(R.id.username);
        tvMessage = (TextView) dv.findViewById(R.id.dialogContent);
        // The -1 undoes the header offset to reach the adapter's list.
        tvName.setText(alFriends.get(position - 1).getNickName());
        /**转发拼接*/
        String str = mPref.getString("forward", "");
        SpannableString spanMsg;
        // A message starting with a three-letter type prefix shows without it, e.g. "txtHello"
        // shows "Hello".
        if (str != null && str.toString().startsWith("img") || str.toString().startsWith("aud") || str.toString().startsWith("fil") || str.toString().startsWith("txt")) {
            String msg = str.substring(3);
            spanMsg = FaceTextUtils.toSpannableString(ForwardActivity.this, msg);
        } else {
            spanMsg = FaceTextUtils.toSpannableString(ForwardActivity.this, str);
        }
        tvMessage.setText(spanMsg);
        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //发送
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again at send time with the same header offset.
                ObjFriend o = alFriends.get(position - 1);
                dialog.dismiss();
                // Takes this activity out of ActivityManager's list before finishBefore runs; it
                // then finishes itself after starting the chat room.
                ActivityManager.removeBeforeActivity(ForwardActivity.this);
                ActivityManager.finishBefore();
                Intent intent = new Intent(ForwardActivity.this, ChatRoomActivity.class);
                intent.putExtra("flag", "friend");
                intent.putExtra("forward", "yes");
                // Passes the chosen friend to ChatRoomActivity together with the "friend" flag and
                // the "forward" marker.
                intent.putExtra("object", o);
                startActivity(intent);
                finish();

            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed only here because the AlphabetIndexer keeps reading it for as long
        // as the list is shown.
        ActivityManager. removeBeforeActivity(ForwardActivity.this);
        executorService.shutdown();
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    /**
     * Returns the upper-cased first letter when it is A–Z, otherwise "#". Empty pinyin also gives
     * "#": "zhang" → "Z", "a" → "A".
     */
    private String getFirstCharacter(String pinyin) {
        if (pinyin.length() > 0) {
            String firstCharacter = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
            if (firstCharacter.matches("[A-Z]")) {
                return firstCharacter;
            }
        }
        return "#";
    }


}
