/*
 * Looks up the latest app version from a URL and, when it is newer than the version given, offers
 * to open the store listing. The constructor shows a cancelable progress dialog. doInBackground
 * posts to the URL passed to execute, takes the last softwareVersion value in the response and
 * compares it with the given version. onPostExecute closes the dialog and shows the update prompt
 * only for true. Failures return false and post to the handler for a toast.
 */
package com.valvadex.hitcc.model;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CheckVersionAsyncTask extends AsyncTask<String, Void, Boolean> {

    String currentVersion;
    String oldVersion;
    Context context;
    Dialog pDialog;

    public CheckVersionAsyncTask(Context context, String oldVersion) {
        this.context = context;
        this.oldVersion = oldVersion;
        // The dialog appears at construction, before execute runs. Cancelling it hides only the
        // dialog; the request keeps running and onPostExecute still follows.
        pDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading));
        pDialog.setCancelable(true);
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        String strURL = arg0[0];

        BufferedReader reader = null;
        Integer nTimeOut =5000 ;
        HttpPost request = new HttpPost(strURL);
        boolean find = false;
        // 設置請求參數項
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, nTimeOut);
        HttpConnectionParams.setSoTimeout(params, nTimeOut);

        try {
            HttpResponse response = client.execute(request);
            System.out.println(response.getStatusLine());
            // 打開Stream讀取返回訊息
            reader = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent()));

            String line;
            String buffer  = "";

            // Matches the quoted key, then any run of non-word characters, then captures digits
            // and dots. A line holding "softwareVersion": "4.6.0" yields 4.6.0.
            Pattern p = Pattern.compile("\"softwareVersion\"\\W*([\\d\\.]+)");


            while ((line = reader.readLine()) != null) {

                Matcher m = p.matcher(line);

                if (m.find())
                {
                    Log.v("ids", "ver.: " + m.group(1));

                    // Each matching line overwrites the earlier value, so the last match in the
                    // response is the one compared.
                    currentVersion = m.group(1);
                }


                buffer += line;
                find = true;
            }
            // Only a strictly newer remote version keeps find true; an equal or older one clears
            // it. If no line matched, currentVersion is still null and split throws. The catch
            // below then turns that into false plus the load-failed toast.
            if (compareVersions(currentVersion, oldVersion) <= 0) {
                find = false;
            }
            Log.v("ids", buffer);

        } catch (Exception e) {
            find = false;
            e.printStackTrace();
            handler.sendEmptyMessage(0);

        } finally {
            Log.v("ids", "close reader");

            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return find;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        pDialog.dismiss();
        super.onPostExecute(result);
        if (result) {   // find
            shwoDialog();
        }
    }


    /**
     * Compares dot-separated versions part by part as numbers, and a missing part counts as 0.
     * "1.10" against "1.9" gives 10 > 9, so 1, and "2.0" against "2" gives 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? versionPart(pa[i]) : 0;
            long vb = i < pb.length ? versionPart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Takes at most 18 leading digits of the trimmed part, so the value always fits in a long.
     * "3b" gives 3, and a part with no leading digit gives 0.
     */
    private static long versionPart(String s) {
        Matcher m = Pattern.compile("^\\d{1,18}").matcher(s.trim());
        return m.find() ? Long.parseLong(m.group()) : 0;
    }

    private void shwoDialog() {
        String title = context.getResources().getString(R.string.update);
        String message = context.getResources().getString(R.string.updateContent);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Uri uri = Uri.parse("market://details?id="
                                    + context.getPackageName());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(it);
                        } catch (Exception e) {
                            MyToast.showToast(context, context
                                    .getResources().getString(R.string.unlaunchmarket));
                        }

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }


    /**
     * The handler is created along with the task, so it uses the creating thread's looper. Any
     * message it receives shows the load-failed toast there, not on the background thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyToast.showToast(context, context.getResources().getString(R.string.load_failed));
        }
    };

}
