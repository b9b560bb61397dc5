/*
 * Splash screen: runs full screen, creates the notification channel on Android O and later, asks
 * Firebase Messaging for the registration token, and opens LoginActivity two seconds later. The
 * token arrives in its own callback, which resets three ad flags in the identity preferences and
 * stores the token. The two paths are not tied together: the switch to login happens after two
 * seconds whether or not the token has arrived.
 */
package com.valvadex.hitcc;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.hitcc.tcchr.R;

import java.util.Objects;

public class StartActivity extends AppCompatActivity {
    private GlobalSharedPreferences mPref;
    String refreshedToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Create channel to show notifications.
        String channelId  = GlobalVariables.Notification_ChannelId;
        String channelName = GlobalVariables.Notification_ChannelName;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel with an id that already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH));
        }
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed token request returns without writing anything, so values saved
                    // earlier stay in place.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new FCM registration token
                    if(task.getResult() != null){
                        // The same token is saved under both userId and channelId, and the three
                        // closeads flags are reset to false at the same time.
                        refreshedToken = Objects.requireNonNull(task.getResult());
                        mPref = new GlobalSharedPreferences(StartActivity.this, "identity");
                        mPref.editOpen();
                        mPref.putBoolean("closeadshome", false);
                        mPref.putBoolean("closeadsnews", false);
                        mPref.putBoolean("closeadsjob", false);
                        mPref.putString("userId", refreshedToken);
                        mPref.putString("channelId", refreshedToken);
                        mPref.editClose();
                        Log.i("wstag", "Refreshed token received");
                    }
                });
        Log.i("wstag", "Refreshed token requested");
        // The Handler binds to the main thread's looper. After 2000 ms it starts LoginActivity and
        // finishes the splash, so back does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }
}
