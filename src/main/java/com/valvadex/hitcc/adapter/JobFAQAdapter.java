/*
 * Browses a server-side tree of FAQ folders and images as a flat list, where each row is a "B"
 * back entry, an "F" folder or an image. Tapping a folder or the back row fetches that folder over
 * HTTP, postCallback turns the JSON into rows, and setData swaps them in, updates the folder stack
 * idList and sends the folder name to the owner's Handler. The click handlers set folderId,
 * folderName and isBack before the request, so the callback knows which folder it is showing and
 * whether to push or pop the stack.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.MyApplication;
import com.valvadex.hitcc.discover.ImageDisplayActivity;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.model.ObjJobFAQ;
import com.valvadex.hitcc.model.ObjJobFAQFolder;
import com.valvadex.hitcc.model.ObjJobFAQImage;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobFAQAdapter extends BaseAdapter implements InterfaceJSONPost {
	private Context mcontext;
	private Handler handler;
	private List<ObjJobFAQFolder> ObjFolderList =  new ArrayList<ObjJobFAQFolder>();
	private List<ObjJobFAQImage> ObjImageList =  new ArrayList<ObjJobFAQImage>();
	private List<ObjJobFAQ> jobfaqList = new ArrayList<ObjJobFAQ>();
	private ObjJobFAQ tmpjobFAQ = null;
	private String folderId;
	private String folderName;
	/**
	 * Stack of visited folders as ObjJobFAQ entries holding an id and a name, starting with an
	 * empty-id root entry; the back row reads its second-to-last entry as the parent.
	 */
	private List idList = new ArrayList();
	/**
	 * True while the reply being handled came from the back row, which tells setData to pop idList
	 * instead of pushing.
	 */
	private boolean isBack = false;
	DisplayImageOptions options;
	private Message message;
	/**
	 * Rows currently shown; it stays null until setData runs, and getCount treats null as zero
	 * rows.
	 */
	private List<ObjJobFAQ> faqlist;
	
	public JobFAQAdapter(Context context,Handler handler) {
		mcontext = context;
		this.handler = handler;
		options  = MyApplication.getDisplayOption();
	}
	
	@Override
	public int getCount() {
		return faqlist == null ? 0 : faqlist.size();
	}

	@Override
	public Object getItem(int position) {
		return faqlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mcontext, R.layout.item_job_faq, null);
				holder.rl_job_faq = (LinearLayout) convertView.findViewById(R.id.rl_job_faq);
				holder.iv_faq_folder = (ImageView) convertView.findViewById(R.id.iv_faq_folder);
				holder.iv_faq_image = (ImageView) convertView.findViewById(R.id.iv_faq_image);
				holder.iv_back = (ImageView) convertView.findViewById(R.id.iv_back);
				holder.tv_faq_name = (TextView) convertView.findViewById(R.id.tv_faq_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (faqlist != null && !faqlist.isEmpty()) {
				final ObjJobFAQ item = faqlist.get(position);
				// Clears the row's click listener from a recycled view, so only folder rows stay
				// tappable as a whole.
				holder.rl_job_faq.setOnClickListener(null);
				if ("B".equalsIgnoreCase(item.getIndicate())) {
					holder.iv_back.setVisibility(View.VISIBLE);
					holder.iv_faq_folder.setVisibility(View.GONE);
					holder.iv_faq_image.setVisibility(View.GONE);
					holder.tv_faq_name.setText(mcontext.getResources().getString(R.string.jobFAQ_back));
					holder.iv_back.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Going back needs at least the current folder and its parent on the
							// stack; with [root, A, B] it reloads A, and setData then pops B,
							// leaving [root, A].
							if (idList != null && idList.size()>=2) {
								ObjJobFAQ obj = (ObjJobFAQ) idList.get(idList.size()-2);
								folderId = obj.getFileId();
								folderName = obj.getFileContent();
								isBack = true;
								getJobFAQList(folderId);
							}
							
						}
					});
				}else if ("F".equalsIgnoreCase(item.getIndicate())) {
					holder.iv_back.setVisibility(View.GONE);
					holder.iv_faq_folder.setVisibility(View.VISIBLE);
					holder.iv_faq_image.setVisibility(View.GONE);
					holder.tv_faq_name.setText(item.getFileContent());
					holder.rl_job_faq.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isBack = false;
							folderId = item.getFileId();
							folderName = item.getFileContent();
							getJobFAQList(item.getFileId());
						}
					});
				}else {
					holder.iv_back.setVisibility(View.GONE);
					holder.iv_faq_folder.setVisibility(View.GONE);
					holder.iv_faq_image.setVisibility(View.VISIBLE);
					holder.tv_faq_name.setText(item.getImageName());
					// Without a path the loading drawable is shown instead, which also replaces an
					// image left in a recycled row.
					if (!IsNullUtils.isNull(item.getImagePath())) {
						String imagePath = "http://hr-server.example:8087/api"+item.getImagePath();
						ImageLoader.getInstance().displayImage(imagePath, holder.iv_faq_image, options);
					}else {
						holder.iv_faq_image.setImageResource(R.drawable.imgloading);
					}
					holder.iv_faq_image.setOnClickListener(new View.OnClickListener() {
						//显示大图片的界面
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mcontext, ImageDisplayActivity.class);
							// The full-size viewer gets the same absolute URL, built from the
							// relative image path.
							intent.putExtra("imageUrl", "http://hr-server.example:8087/api"+item.getImagePath());
							mcontext.startActivity(intent);
							
						}
					});
				}
			}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the rows with list and updates idList. Forward navigation pushes fileId unless it
	 * equals the top entry, an empty stack gets a root entry with an empty id and name, and back
	 * navigation pops the top entry. It then posts fileName to the handler with what = 1 and
	 * refreshes the view.
	 */
	public void setData(List<ObjJobFAQ> list,String fileId,String fileName){
		faqlist = list;
		if (!isBack) {
			ObjJobFAQ obi=new ObjJobFAQ();
			// Comparing with the top entry stops a repeated load of the same folder from pushing a
			// duplicate.
			if(idList.size()>0){
				tmpjobFAQ = (ObjJobFAQ) idList.get(idList.size()-1);
				if (!fileId.equals(tmpjobFAQ.getFileId())) {
					obi.setFileId(fileId);
					obi.setFileContent(fileName);
					idList.add(obi);
				}
			}else if((idList.size()==0)||("".equals(fileId))){
				obi.setFileId("");
				obi.setFileContent("");
				idList.add(obi);
			}
		}else {
			idList.remove(idList.size()-1);
		}
		// A new Message is built on each call because a sent Message belongs to the handler's
		// queue.
		message = new Message();
		message.obj = fileName;
		message.what = 1;
		handler.sendMessage(message);
		notifyDataSetChanged();
	}

	/**
	 * Requests the contents of folder fileId. The login id and token come from the "identity"
	 * preferences, and the company code defaults to 2 when unset. The reply arrives at
	 * postCallback with callback code 0.
	 */
	private void getJobFAQList(String fileId) {
		GlobalVariables gv = new GlobalVariables();
		GlobalSharedPreferences sp = new GlobalSharedPreferences(mcontext, "identity");
		String uriAPI = "http://hr-server.example:8087/api" + "/MaintainCategory/get_category.aspx?login_id=" + sp.getString("username", "") + "&access_token=" + sp.getString("token", "")
				+ "&company_code=" + sp.getInt("company", 2) + "&file_id=" + fileId + "&user_id=" + gv.USER_ID;
		HttpUtils.doPostJson(mcontext, mcontext.getString(R.string.pull_to_refresh_footer_refreshing_label), uriAPI, null, 0, this);
	}

	@Override
	public void postCallback(int callbackCode, String rspJson) {
		// An empty reply is reported as a connection failure; a status other than OK is ignored
		// and the list is left unchanged.
		if (!rspJson.equals("")) {
			try {
				JSONObject jsonObj = new JSONObject(rspJson);
				String status = jsonObj.getString("status");
				if (status.equalsIgnoreCase("OK")) {
					JSONObject obj = new JSONObject(rspJson);
					JSONArray fileNameArray = obj.getJSONArray("file_name");
					JSONArray fileImageArray = obj.getJSONArray("file_image");
					ObjFolderList = new Gson().fromJson(fileNameArray.toString(), new TypeToken<List<ObjJobFAQFolder>>() {}.getType());
					ObjImageList = new Gson().fromJson(fileImageArray.toString(), new TypeToken<List<ObjJobFAQImage>>() {}.getType());
					ObjJobFAQ jobfaq = null;
					// A back row leads the list only when IsNullUtils.isNull does not flag
					// folderId.
					if (!IsNullUtils.isNull(folderId)) {
						jobfaq = new ObjJobFAQ();
						jobfaq.setIndicate("B");
					}
					// After the first reply, faqlist is this same list object, so clearing and
					// refilling it changes the displayed rows in place before setData refreshes
					// them.
					jobfaqList.clear();
					if(jobfaq != null){
						jobfaqList.add(jobfaq);
					}
					// Folders are added before images, which gives the row order back, folders,
					// images.
					if (ObjFolderList != null) {
						for(int i=0;i<ObjFolderList.size();i++){
							jobfaq = new ObjJobFAQ();
							jobfaq.setIndicate("F");
							jobfaq.setFileId(ObjFolderList.get(i).getFile_id());
							jobfaq.setFileContent(ObjFolderList.get(i).getFile_content());
							jobfaqList.add(jobfaq);
						}
					}
					if (ObjImageList != null) {
						for(int i=0;i<ObjImageList.size();i++){
							jobfaq = new ObjJobFAQ();
							jobfaq.setIndicate("I");
							jobfaq.setImageName(ObjImageList.get(i).getImage_name());
							jobfaq.setImagePath(ObjImageList.get(i).getImage_path());
							jobfaqList.add(jobfaq);
						}
					}
					// folderId and folderName here are the values the click handler set before the
					// request.
					setData(jobfaqList, folderId, folderName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mcontext, R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mcontext, mcontext.getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
		}
		
	}

	private class ViewHolder {
		LinearLayout rl_job_faq;
		ImageView iv_faq_folder;
		ImageView iv_faq_image;
		ImageView iv_back;
		TextView tv_faq_name;
	}

}
