/*
 * Shows one notification handed in through a static field and lets the user delete it after a
 * confirm dialog. setObj must be called before the activity starts, because onCreate fills the
 * views from that object and builds the dialog. The right title-bar button opens the dialog. Its
 * confirm handler removes the row from the local JobDBAdapter store and calls updateStatus, which
 * writes the status locally again and posts it to the server. postCallback clears pending rows and
 * leaves the screen once the server reports success.
 */
package com.valvadex.hitcc.job.home;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjNotif;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.hitcc.tcchr.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNotifDetails extends BaseActivity implements InterfaceJSONPost {
	GlobalFunctions functions = new GlobalFunctions();
	GlobalVariables vars = new GlobalVariables();
	JobDBAdapter db;
	ProgressDialog preDialog;
	/**
	 * Static so a caller can set it through setObj before launching; every instance of this
	 * activity reads the same object.
	 */
	static ObjNotif obj;
	private AlertDialog.Builder dialog;

	public static void setObj(ObjNotif val) {
		obj = val;
	}

	/**
	 * Builds the request from the saved identity, with company defaulting to 2 when none is
	 * stored, then applies the same status to the local store and posts. Status "d" deletes the
	 * local row and any other status updates it. The reply arrives in postCallback.
	 */
	public void updateStatus(final ObjNotif obj) {
        GlobalVariables vars = new GlobalVariables();
		GlobalSharedPreferences pref = new GlobalSharedPreferences(ActivityNotifDetails.this, "identity");
		String id = pref.getString("username","");
		int company = pref.getInt("company",2);
		String token = pref.getString("token","");
		String notifID = obj.getID();
		String status = obj.getStatus();
        String URL = "http://api.example:8087/HiTCC_Backend/SettingManagement/notification_update.aspx" +
                "?login_id=" + Uri.encode(id) +
                "&company=" + company +
                "&notification_id="  + notifID  +
                "&status="  +  status  +
                "&access_token=" + Uri.encode(token) +
                "&user_id=" + vars.USER_ID;

        JobDBAdapter db = new JobDBAdapter(this);
        db.open();
        if(obj.getStatus().equalsIgnoreCase("d")) {
            db.deleteNotif(obj);
        } else {
            db.updateNotifStatus(obj);
        }
        db.close();

		// The body is null, so every parameter travels in the URL query; login_id and access_token
		// are percent-encoded by Uri.encode.
		HttpUtils.doPostJson(this, null, URL, null, 0, this);
	}


	final int DEFAULT_COMPANY = 2;
	final String DEFAULT_ID = "S0000000A";
	final boolean isTesting = false;

	/**
	 * Indexed by notification type minus one: type 1 uses job_notification_1 and type 9 uses the
	 * last entry.
	 */
	int img[] = { R.drawable.job_notification_1, R.drawable.job_notification_2, R.drawable.job_notification_3, R.drawable.job_notification_4, R.drawable.job_notification_5, R.drawable.job_notification_6, R.drawable.job_notification_7, R.drawable.job_notification_8, R.drawable.job_notification_0 };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        com.valvadex.hitcc.MyApplication.getInstance().addActivity(this);
		this.setTitle(R.string.titleJobNotifDetails);
		setRightVisible();
		setRightResource(R.string.delete,"");

		setContentView(R.layout.com_notif_details);

		// Kept for postCallback, which opens and closes it around deleteAllPending.
		db = new JobDBAdapter(this);

		// Without an object the views stay empty and dialog stays null, which makes onRightClick
		// return early.
		if (obj != null) {
			setContent();
		}
	}

	public void setContent() {
		// Formats the millisecond timestamp as day, short month and 24-hour time, for example "05
		// Mar, 14:30".
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");

		ImageView notifIcon = (ImageView) findViewById(R.id.notifDetailsImg);
		TextView time = (TextView) findViewById(R.id.notifDetailsTime);
		TextView quickMsg = (TextView) findViewById(R.id.notifDetailsContent);
		// Type 0 keeps the layout's default background, since it has no slot in img.
		if (obj.getType() != 0)
			notifIcon.setBackgroundResource(img[obj.getType() - 1]);

		time.setText(sdf.format(new Date(obj.getTime())));
		quickMsg.setText(obj.getContent());

		// set onclick
		Button b = (Button) findViewById(R.id.notifDetailsMap);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// enter job list
				ActivityJobList.JobList(0);

				Intent i = new Intent(ActivityNotifDetails.this, ActivityJobList.class);
				startActivity(i);
			}
		});

        // Built once here and reused on every right-button press; confirm runs DeleteConfirm and
        // cancel only dismisses.
        dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.titleAlert));
        dialog.setMessage(getString(R.string.AlerMessage));
        dialog.setPositiveButton(getString(R.string.confirm), new DeleteConfirm());
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

		if (obj.getType() == 1) {
			b.setVisibility(View.VISIBLE);
		} else
			b.setVisibility(View.GONE);
	}

    /**
     * Acts only when the delete flag is set, which onRightClick does just before showing the
     * dialog. Any exception, including a JSON put failure, is logged and shown as an invalid-data
     * toast.
     */
    private class DeleteConfirm implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                JSONArray arr = new JSONArray();
                JobDBAdapter db = new JobDBAdapter(ActivityNotifDetails.this);
                db.open();

                ArrayList<ObjNotif> rList2;
                rList2 = new ArrayList<>();

                if(obj.getDelete()) {
                    JSONObject jObj = new JSONObject();
                    jObj.put("notification_id", obj.getID());
                    jObj.put("status", "d");
                    arr.put(jObj);

                    ObjNotif obj2 = new ObjNotif();
                    obj2.setStatus("d");
                    obj2.setID(obj.getID());
                    rList2.add(obj2);

                    // The status must be "d" before updateStatus runs, so the URL carries status=d
                    // and updateStatus takes its delete branch.
                    obj.setStatus("d");
                    db.deleteNotif(obj);
                }

                db.close();

                updateStatus(obj);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ActivityNotifDetails.this, R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRightClick(View v) {
        if (obj == null || dialog == null) return;
        obj.setDelete(true);
        dialog.show();
    }

    @Override
	public void postCallback(int request, String ret) {
		// A null or empty reply counts as a connection failure, and the screen stays open.
		if (ret == null || ret.equals("")) {
			// connection error...
			Toast.makeText(this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
		} else {
            // A plain-text reply containing "Updated" is treated as success before any JSON
            // parsing, so it never reaches the invalid-data toast.
            if (ret.contains("Updated")) {
                db.open();
                db.deleteAllPending();
                db.close();
                onBackPressed();
                return;
            }
			try {
				JSONObject obj = new JSONObject(ret);
				// A JSON reply with status OK takes the same success path. A "Token is wrong!"
				// message goes to tokenWrong, and any other message is ignored without feedback.
				if (obj.getString("status").equalsIgnoreCase("OK")) {
						db.open();
							db.deleteAllPending();
						db.close();
					// update complete, back to previous page
					onBackPressed();
				} else if (obj.getString("message").equalsIgnoreCase("Token is wrong!")) {
					tokenWrong(obj.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
