/*
 * Loads the contents of one FAQ folder from the server and lists them in a grid. onCreate reads
 * the optional "folderId", attaches a JobFAQAdapter and posts the request through HttpUtils. The
 * response comes back in postCallback, which parses the "file_name" and "file_image" arrays with
 * Gson. It merges them into one list of ObjJobFAQ entries tagged "F" for folders and "I" for
 * images, then hands that list to the adapter. The adapter also gets the Handler, whose messages
 * carry a String that becomes the screen title.
 */
package com.valvadex.hitcc.discover;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.adapter.JobFAQAdapter;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.model.ObjJobFAQ;
import com.valvadex.hitcc.model.ObjJobFAQFolder;
import com.valvadex.hitcc.model.ObjJobFAQImage;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.hitcc.tcchr.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job FAQ List
 */
public class JobFAQActivity extends BaseActivity implements
		InterfaceJSONPost {

	/**
	 * Combined list handed to the adapter; each successful callback appends to it, and nothing
	 * here clears it.
	 */
	List<ObjJobFAQ> faqList = new ArrayList<ObjJobFAQ>();
	private GridView gvfaqList;
	private GridView faqImgList;
	private JobFAQAdapter jobfaqAdapter;
	/**
	 * Replaced with Gson's parse of the "file_name" array on each successful callback.
	 */
	private List<ObjJobFAQFolder> ObjFolderList = new ArrayList<ObjJobFAQFolder>();
	private List<ObjJobFAQImage> ObjImageList = new ArrayList<ObjJobFAQImage>();
	/**
	 * Sent as the file_id query parameter; stays empty when the activity is started without
	 * extras.
	 */
	private String folderId = "";
	/*
	 * 线程处理类
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Senders must put a String (or null) in msg.obj, otherwise this cast throws.
			String msg_value = (String) msg.obj;
			// A null or empty value restores the default FAQ title instead of showing a blank one.
			if (IsNullUtils.isNull(msg_value)) {
				setTitle(getResources().getString(R.string.jobFAQ));
			} else {
				setTitle(msg_value);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jobfaq);
		setTitle(getResources().getString(R.string.jobFAQ));
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			folderId = bundle.getString("folderId");
		}
		gvfaqList = (GridView) findViewById(R.id.faq_list);
		// The adapter receives the handler so it can post title changes back to this activity.
		jobfaqAdapter = new JobFAQAdapter(this,handler);
		gvfaqList.setAdapter(jobfaqAdapter);
		// 连接URL
		getJobFAQList();
	}

	/**
	 * 获取FAQ列表
	 */
	private void getJobFAQList() {
		GlobalVariables gv = new GlobalVariables();
		GlobalSharedPreferences sp = new GlobalSharedPreferences(this,
				"identity");
		String loginID = sp.getString("username", "");
		// Falls back to company code 2 when none is stored.
		int company = sp.getInt("company", 2);
		String token = sp.getString("token", "");
		// Login id, token and company come from the "identity" preferences; the user id comes from
		// GlobalVariables.
		String getJobFAQListUrl = "http://jms.example:8087/Backend/MaintainCategory/get_category.aspx"
				+ "?login_id=" + loginID
				+ "&access_token=" + token + "&company_code="
				+ String.valueOf(company) + "&file_id=" + folderId
				+ "&user_id=" + GlobalVariables.USER_ID;
		// Posts with no body; this activity is the callback, and postCallback ignores the action
		// id 0.
		HttpUtils.doPostJson(this, getString(R.string.pull_to_refresh_footer_refreshing_label), getJobFAQListUrl,
				null, 0, this);
	}

	@Override
	public void postCallback(int actionId, String result) {
		// An empty result is treated as a connection failure and shown as a long toast.
		if (!result.equals("")) {
			try {
				JSONObject json = new JSONObject(result);
				String rs = json.getString("status");
				// Any status other than OK (case-insensitive) is dropped without a message.
				if (rs.equalsIgnoreCase("OK")) {
					json = new JSONObject(result);
					// Both arrays must be present; a missing key throws JSONException and shows
					// the invalid-data toast.
					JSONArray folderJA = json.getJSONArray("file_name");

					JSONArray imageJA = json.getJSONArray("file_image");

					Gson gson = new Gson();
					Type typeFolderList = new TypeToken<List<ObjJobFAQFolder>>() {
					}.getType();
					// Gson maps each array element onto the model by field name.
					ObjFolderList = gson.fromJson(folderJA.toString(),
							typeFolderList);
					Type typeImageList = new TypeToken<List<ObjJobFAQImage>>() {
					}.getType();
					ObjImageList = gson.fromJson(imageJA.toString(),
							typeImageList);

					if (ObjFolderList != null) {
						// Folders are added before images. For example, 2 folders and 3 images
						// give 5 entries: indexes 0–1 tagged "F" and 2–4 tagged "I".
						for (int i = 0; i < ObjFolderList.size(); i++) {
							ObjJobFAQ jobFAQ = new ObjJobFAQ();
							jobFAQ.setIndicate("F");
							jobFAQ.setFileId(ObjFolderList.get(i).getFile_id());
							jobFAQ.setFileContent(ObjFolderList.get(i)
									.getFile_content());
							faqList.add(jobFAQ);
						}
					}
					if (ObjImageList != null) {
						for (int i = 0; i < ObjImageList.size(); i++) {
							ObjJobFAQ jobFAQ = new ObjJobFAQ();
							jobFAQ.setIndicate("I");
							jobFAQ.setImageName(ObjImageList.get(i)
									.getImage_name());
							jobFAQ.setImagePath(ObjImageList.get(i)
									.getImage_path());
							faqList.add(jobFAQ);
						}
					}
					// Passes the whole accumulated list, not just this response's entries.
					jobfaqAdapter.setData(faqList, "", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.dialogErrorInvalidData,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, getString(R.string.connect_fail),
					Toast.LENGTH_LONG).show();
		}

	}
}
