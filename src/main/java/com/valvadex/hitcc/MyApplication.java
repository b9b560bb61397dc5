/*
 * When the process starts, onCreate builds the shared HTTP clients and the default image options,
 * initialises the image loader with those options and starts Firebase when needed. Other code
 * reads the results through getInstance, getDisplayOption and the public client fields, so all of
 * them are null until onCreate has run.
 */
package com.valvadex.hitcc;

import android.app.Activity;
import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.hitcc.tcchr.R;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    private static MyApplication instance;
    public static OkHttpClient mOkHttpClient;
    public static AsyncHttpClient client;
    private static DisplayImageOptions displayOption;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // With this OkHttp client, a connection attempt gives up after 15 seconds and a read after
        // 30 seconds.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        client = new AsyncHttpClient();
        // These options are used by every displayImage call that passes none of its own. They show
        // the loading drawable while fetching and the no-photo drawable for empty URIs and
        // failures, and they cache in memory and on disk.
        displayOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imgloading)
                .showImageForEmptyUri(R.drawable.nophoto)
                .showImageOnFail(R.drawable.nophoto)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // The loader has to be initialised before any displayImage call, and onCreate runs before
        // any activity.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayOption)
                .build());
        // The default FirebaseApp is created only when this context has none yet.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
    }

    public static DisplayImageOptions getDisplayOption() {
        return displayOption;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
