/*
 * Base for the app's screens. It registers each instance with ActivityManager and installs a
 * shared title-bar layout. A subclass's own layout, set through the usual setContentView call, is
 * placed inside the rel_main container. Title-bar clicks go to hooks that subclasses can override,
 * and helper methods show or hide parts of the bar. It also handles a rejected login token by
 * clearing stored credentials and local user data, and it starts and stops the chat and reconnect
 * services. Subclasses must call super.onCreate before their own setContentView, because that is
 * where the base layout and rel_main are set up.
 */
package com.valvadex.hitcc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.service.IMChatService;
import com.valvadex.hitcc.service.ReConnectService;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.PermissionHelper;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.hitcc.tcchr.R;

public class BaseActivity extends ActivitySupport {

    /**
     * Static, so every screen shares one double-click window rather than each activity having its
     * own.
     */
    private static long lastClickTime;
    public RelativeLayout rel_main;
    public RelativeLayout title;

    public RelativeLayout left;
    public TextView title_text;
    public RelativeLayout right;

    public View contentView;

    public TextView right_textview;
    public ImageView right_imageview;

    public Context context;

    /**
     * 请求权限，授权后执行 runnable，被拒绝时执行 onPermissionDeny
     *
     * @param activity         AppCompatActivity
     * @param runnable         Handler for when permission is granted
     * @param onPermissionDeny Handler for when permission is deny
     * @param permissions      Permissions to ask user for permission, remember add permission to AndroidManifest
     */
    public static void runOnPermissionGranted(
            AppCompatActivity activity, Runnable runnable, Runnable onPermissionDeny, String... permissions) {
        PermissionHelper.runOnPermissionGranted(activity, runnable, onPermissionDeny, permissions);
    }

    /**
     * Returns true when fewer than 1000 ms have passed since the last accepted click, and only
     * accepted clicks update lastClickTime. Example: a click accepted at 0 makes a click at 500
     * return true without being recorded, and a click at 1200 is then accepted. A difference of
     * zero or less also counts as accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base);
        // Kept so that startService and stopService can build intents, which means both need
        // onCreate to have run first.
        context = this;

        initViewBase();
        addViewListener();

    }

    protected GlobalVariables vars = new GlobalVariables();

    public void initViewBase() {
        rel_main = (RelativeLayout) findViewById(R.id.rel_main);
        title = (RelativeLayout) findViewById(com.makeramen.R.id.title);

        left = (RelativeLayout) findViewById(com.makeramen.R.id.left);
        right = (RelativeLayout) findViewById(com.makeramen.R.id.right);
        title_text = (TextView) findViewById(R.id.title_text);

        right_textview = (TextView) findViewById(R.id.right_textview);
        right_imageview = (ImageView) findViewById(R.id.right_imageview);

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both hooks run on a left click. The View variant is empty here, while the
                // no-argument one finishes the screen, so a subclass can override either one.
                onLeftClick(left);
                onLeftClick();

            }
        });

        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onRightClick(right);

            }
        });

    }

    public void addViewListener() {

    }

    @Override
    public void setContentView(int layoutResID) {
        // The base layout goes straight to the window. Any other layout is inflated and added to
        // rel_main to fill it, so the title bar stays above it. Inflation errors are logged, and
        // the screen then shows no content.
        if (layoutResID == R.layout.activity_base) {
            super.setContentView(layoutResID);
        } else {
            try {
                contentView = getLayoutInflater().inflate(layoutResID, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rel_main.addView(contentView, lp);
            } catch (Exception e) {
                Log.e("wstag", "load view failed", e);
            }
        }
    }


    public void onLeftClick(View v) {

    }

    public void onLeftClick() {
        finish();
        GlobalFunctions.hideSoftKeyboard(this);
    }

    public void onRightClick(View v) {

    }

    public void setHeaderGone() {
        title.setVisibility(View.GONE);
    }

    public void setHeaderShow() {
        title.setVisibility(View.VISIBLE);
    }

    public void setTitleTextGone() {
        title_text.setVisibility(View.GONE);
    }

    public void setTitleTextShow() {
        title_text.setVisibility(View.VISIBLE);
    }


    public void setTitle(String str) {
        title_text.setText(str);
    }

    public void setTitle(int res) {
        title_text.setText(getResources().getString(res));
    }

    public void setLeftInvisible() {
        left.setVisibility(View.INVISIBLE);
    }

    public void setRightInvisible() {
        right.setVisibility(View.INVISIBLE);
    }

    public void setRightVisible() {
        right.setVisibility(View.VISIBLE);
    }

    public void setRightResource(int res, String str) {
        // Any string other than "image" selects text mode, where res must be a string resource.
        // str must not be null, since equals is called on it.
        if (str.equals("image")) {

            right_textview.setVisibility(View.GONE);
            right_imageview.setVisibility(View.VISIBLE);
            right_imageview.setBackgroundResource(res);

        } else {
            right_textview.setVisibility(View.VISIBLE);
            right_imageview.setVisibility(View.GONE);
            right_textview.setText(getResources().getString(res));
        }
    }

    /**
     * Handles an invalid token in this order: it shows a toast and empties the token, type and
     * password in the "identity" preferences. It then clears the login flags, disconnects XMPP and
     * deletes the local user and friend rows. Finally it opens LoginActivity and finishes all
     * registered activities.
     */
    protected void tokenWrong(String description) {

        MyToast.showToast(this, getResources().getString(R.string.token_error));
        getSharedPreferences("identity", MODE_PRIVATE).edit().
                putString("token", "").
                putString("type", "").
                putString("company_user_pwd", "").commit();
        GlobalVariables.IS_RUNNING = false;
        GlobalVariables.LOGIN_USER_PWD = null;
        // 关闭XMPP的连接
        XmppConnectionManager.getInstance().disconnect();
        GlobalVariables.LOGIN_USER_PWD = "";
        //删除账户表
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();
        dbAdapter.deleteUser();
        dbAdapter.friendsDeleteAllByLoginId();
        startActivity(new Intent(this, LoginActivity.class));
        ActivityManager.finishAll();
    }

    @Override
    protected void onDestroy() {
        // Balances the addActivity call made in onCreate.
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //启动后台的标识
        GlobalVariables.IS_RUNNING_BACKEND = false;
        super.onResume();
    }

    /**
     * 启动聊天服务，5秒后启动重连服务
     */
    public void startService() {
        Intent intentService = new Intent(context, IMChatService.class);
        context.startService(intentService);
        // 重连服务
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent service = new Intent(context, ReConnectService.class);
                // This is the Activity's startService(Intent), not the no-argument method above,
                // so it does not recurse.
                startService(service);
            }
        }, 5000);
    }

    /**
     * 关闭service
     */
    public void stopService() {
        //关闭IMChatService  重连服务
        Intent intentService = new Intent(context, IMChatService.class);
        context.stopService(intentService);
        Intent service = new Intent(context, ReConnectService.class);
        context.stopService(service);
    }

}
