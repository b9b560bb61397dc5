/*
 * Builds each row of a post feed: the author's name and avatar, the post text, a photo, the
 * creation time, a line of people who liked the post, and up to three of its comments. getView
 * fills a recycled row through a cached ViewHolder and wires its buttons to the OnClickListener
 * the caller passes in, and each callback gets the row position. The like line is worked out
 * locally from the post's comma-separated liker names, its like status and the current user's name
 * from byName(). An inline EditText is shown for the row at selectPosition when
 * HappeningActivity.isEditShow is true, and a background thread and mHandler release its focus
 * after half a second.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvadex.hitcc.MyApplication;
import com.valvadex.hitcc.discover.HappeningActivity;
import com.valvadex.hitcc.model.ObjComment;
import com.valvadex.hitcc.model.ObjHappening;
import com.valvadex.hitcc.util.BitmapUtilsHelp;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.IsNullUtils;
import com.hitcc.tcchr.R;
import com.lidroid.xutils.BitmapUtils;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HappeningAdapter extends BaseAdapter {

    private Context mcontext;
    public static BitmapUtils bitmapUtils;
    private List<ObjHappening> list;
    private OnClickListener onClickListener;
    private LayoutInflater inflator;
	/**
	 * Reassigned on every getView call to the holder of the row being filled, so it only means
	 * something during that call.
	 */
	private ViewHolder viewHolder;
	/**
	 * Parses post creation times in the yyyy-MM-dd'T'HH:mm:ss form, and output reformats them for
	 * display; SimpleDateFormat is not thread-safe and every row shares these two instances.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	
	Date date = null;
	/**
	 * Display options shared by the photo load and the avatar load in getView.
	 */
	DisplayImageOptions options = MyApplication.getDisplayOption();
    public HappeningAdapter(Context context, List<ObjHappening> list, OnClickListener onClickListener) {
        this.mcontext = context;
        this.list = list;
        this.onClickListener = onClickListener;
        inflator	 = LayoutInflater.from(context);
        bitmapUtils = BitmapUtilsHelp.getBitmapUtils(mcontext.getApplicationContext());

    }
	/**
	 * Index of the row whose inline EditText should be shown and focused, where -1 means no row.
	 * The caller sets it before a refresh, and mHandler resets it to -1 once focus has been
	 * released.
	 */
	private int selectPosition = -1;
	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs the
	 * adapter, which is the thread allowed to change the row views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 is the only message sent, by the delayed thread in getView. It acts on the EditText
			// carried in msg.obj, which is the editor of the selected row.
			if (msg.what == 0) {
				selectPosition = -1;
				EditText selectedEdit = (EditText) msg.obj;
				selectedEdit.setFocusable(false);
				selectedEdit.setFocusableInTouchMode(false);
				selectedEdit.clearFocus();
			} 
		}
	};
	
	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

	@Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
		
    
		// A row is inflated only when no recycled view is available, and its child views are
		// cached in a ViewHolder kept as the tag. A recycled row keeps whatever state its previous
		// item left, so each view below is set again on every call.
		if (view == null) {
			view = inflator.inflate(R.layout.happening_item_two, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.comment_obj=(LinearLayout)view.findViewById(R.id.comment_obj);
            viewHolder.zan_obj=(TextView)view.findViewById(R.id.zan_obj);
    		viewHolder.user_img = (RoundedImageView) view.findViewById(R.id.user_img);
    		viewHolder.comment_img = (ImageView) view.findViewById(R.id.comment_img);
    		viewHolder.user_name = (TextView) view.findViewById(R.id.user_name);
    		viewHolder.comment = (TextView) view.findViewById(R.id.comment);
    		viewHolder.comment_time = (TextView) view
    				.findViewById(R.id.comment_time);
    		viewHolder.zan=(RelativeLayout)view.findViewById(R.id.zan);
    		viewHolder.detail_comment = (ImageView) view
    				.findViewById(R.id.detail_like_img);
    		viewHolder.view_x2 = (EditText) view
    				.findViewById(R.id.view_x2);
    		viewHolder.detail_like = (RelativeLayout) view
    				.findViewById(R.id.detail_like);
    		viewHolder.detail_like_img = (ImageView) view
    				.findViewById(R.id.detail_like_all);
    		viewHolder.user_delete = (TextView) view
    				.findViewById(R.id.user_delete);
    		viewHolder.grey = view
    				.findViewById(R.id.grey);
    		viewHolder.morecomment =(TextView) view
    				.findViewById(R.id.more_comment);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
		final ObjHappening oh = list.get(position);
        // First pass at the liker line using only the server's names; the like_status block below
        // may overwrite it.
        if (!IsNullUtils.isNull(oh.getPost_like_nick_name())){
        	viewHolder.zan.setVisibility(View.VISIBLE);
           	viewHolder.zan_obj.setText(oh.getPost_like_nick_name());
        }else{
        	viewHolder.zan.setVisibility(View.GONE);
        }
        
        //点赞方块处理
        if(oh.getLike_status()!=null){
	        // Status "like" means the current user has liked the post, so the line must include
	        // byName(). The server list is shown as it is when hasName finds the user in it;
	        // otherwise the user is appended, or shown alone when the list is empty. For example,
	        // "Ann" with user "Bob" shows "Ann,Bob".
	        if (oh.getLike_status().equalsIgnoreCase("like")) {
	        	viewHolder.detail_like_img
					.setBackgroundResource(R.drawable.happening_like_on);
	        	if (!IsNullUtils.isNull(oh.getPost_like_nick_name())&&hasName(oh.getPost_like_nick_name(), byName())) {
	        		viewHolder.zan.setVisibility(View.VISIBLE);
		        	viewHolder.zan_obj.setText(oh.getPost_like_nick_name());
				} else {
					if(!IsNullUtils.isNull(oh.getPost_like_nick_name())){
						viewHolder.zan.setVisibility(View.VISIBLE);
						viewHolder.zan_obj.setText(oh.getPost_like_nick_name()+","+ byName());
					}else{
						viewHolder.zan.setVisibility(View.VISIBLE);
						viewHolder.zan_obj.setText(byName());
					}
				}
			} else{
				// Any status other than "like" shows the off icon and removes the current user
				// from the liker names if they appear there.
				viewHolder.detail_like_img
					.setBackgroundResource(R.drawable.happening_like_off);
				if(!IsNullUtils.isNull(oh.getPost_like_nick_name())){
					//被点赞的名字
					String [] mlike_names = oh.getPost_like_nick_name().toString().trim().split(",");
					// Statuses other than "like-cancel" come here; if byName() is not among the
					// names, the line stays as it was set before this block.
					if(!oh.getLike_status().equalsIgnoreCase("like-cancel")){
						//全部
						String [] all_names=(oh.getPost_like_nick_name()+","+byName()).split(",");
						// The match ignores case but does not trim, unlike hasName. Later names
						// shift left over the match, and every slot except the last is joined, so
						// "Ann,Bob" minus "Bob" joins only "Ann".
						for(int i=0;i<mlike_names.length;i++){
							if(mlike_names[i].equalsIgnoreCase(byName())){
								if (i < mlike_names.length-1) {
								    for (int j = i; j < mlike_names.length-1; j++) {
								    	mlike_names[j] = mlike_names[j+1];
								}
								}
								StringBuffer likenames=new StringBuffer();
								for(int z=0;z<(mlike_names.length-1);z++){
									likenames.append(","+mlike_names[z]);
								}
								// When the user was the only liker, nothing is joined, names is
								// empty and the line is hidden.
								String names=likenames.length()>0?likenames.deleteCharAt(0).toString():"";
								if(!IsNullUtils.isNull(names)){
									viewHolder.zan.setVisibility(View.VISIBLE);
									viewHolder.zan_obj.setText(names);
								}else{
									viewHolder.zan.setVisibility(View.GONE);
								}
								break;
							}
						}
					}else{
						// For "like-cancel", remove byName() by shifting the later names left
						// and joining all but the last slot. For example, "Ann,Bob,Cy" minus "Bob"
						// becomes [Ann,Cy,Cy], which joins to "Ann,Cy".
						if(mlike_names.length!=1){
							for(int i=0;i<mlike_names.length;i++){
								if(mlike_names[i].equalsIgnoreCase(byName())){
									if (i < mlike_names.length-1) {
									    for (int j = i; j < mlike_names.length-1; j++) {
									    	mlike_names[j] = mlike_names[j+1];
									}
									}
									StringBuffer likenames=new StringBuffer();
									for(int z=0;z<(mlike_names.length-1);z++){
										likenames.append(","+mlike_names[z]);
									}
									String names=likenames.deleteCharAt(0).toString();
									if(!IsNullUtils.isNull(names)){
										viewHolder.zan.setVisibility(View.VISIBLE);
										viewHolder.zan_obj.setText(names);
									}else{
										viewHolder.zan.setVisibility(View.GONE);
									}
									break;
								}
							}
						}else{
							// With a single liker, the line is hidden only when that liker is the
							// current user; otherwise it keeps its earlier state.
							if(mlike_names[0].equalsIgnoreCase(byName())){
								viewHolder.zan.setVisibility(View.GONE);
							}
						}
						
					}

				}else{
					viewHolder.zan.setVisibility(View.GONE);
				}
			}

        }
        // The comment area is rebuilt from scratch on every call, because a recycled row still
        // holds the TextViews added for its previous item.
        if (list.get(position).getCommnets().size()>0){
        	viewHolder.comment_obj.removeAllViews();
        	// Three or fewer comments are all shown at text size 14 with the more-comments link
        	// hidden. With more than three, only the last three are shown, at size 16, and the
        	// link appears.
        	if(list.get(position).getCommnets().size()<=3){
        		for (int i = 0; i <list.get(position).getCommnets().size(); i++){

        			TextView commet_textView = new TextView(mcontext);
        		 	String comment;
        		 	// Each commenter is labelled by nick name, falling back to display name.
        		 	if(!IsNullUtils.isNull(((ObjComment)list.get(position).getCommnets().get(i)).getComment_user_nick_name())){
        		 		comment=((ObjComment)list.get(position).getCommnets().get(i)).getComment_user_nick_name();
        		 	}else{
        		 		comment=(((ObjComment)oh.getCommnets().get(i)).getComment_user_display_name());
        		 	}
        		 	String commentsome=": "+((ObjComment)list.get(position).getCommnets().get(i)).getComment_text();
        		 	String comment_and_comment=comment+commentsome;
					SpannableStringBuilder style= new SpannableStringBuilder(comment_and_comment);
					// The name is coloured from 0 to its length, and the rest (": " plus the text)
					// gets the text colour; for "Ann: hi" the spans are 0–3 and 3–7.
					if(comment != null) {
						//给-点赞值和评论的昵称-着色
						style.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.comment_name)),0,comment.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						//给-点赞值和评论内容-着色
						style.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.comment_text)),comment.length(),comment_and_comment.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						//给-点赞值和评论的昵称-着色
						style.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.comment_name)),0,0,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						//给-点赞值和评论内容-着色
						style.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.comment_text)),0,comment_and_comment.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
        		 	commet_textView.setText(style);
        		 	commet_textView.setTextSize(14);
				 viewHolder.comment_obj.addView(commet_textView);
        		 viewHolder.comment_obj.setVisibility(View.VISIBLE);
            	}
        		 viewHolder.morecomment.setVisibility(View.GONE);
        		
        	}else{
        		
        		int num=list.get(position).getCommnets().size();
        		// Starting at num-3 adds only the last three comments; with five comments that is
        		// indexes 2, 3 and 4.
        		for (int i = num-3; i < num; i++){
        			TextView commet_textView = new TextView(mcontext);
        		 	String comment;
        		 	if(!IsNullUtils.isNull(((ObjComment)list.get(position).getCommnets().get(i)).getComment_user_nick_name())){
        		 		comment=((ObjComment)list.get(position).getCommnets().get(i)).getComment_user_nick_name();
        		 	}else{
        		 		comment=(((ObjComment)oh.getCommnets().get(i)).getComment_user_display_name());
        		 	}
        		 	String commentsome=": "+((ObjComment)list.get(position).getCommnets().get(i)).getComment_text();

        		 	String comment_and_comment=comment+commentsome;
					SpannableStringBuilder style= new SpannableStringBuilder(comment_and_comment);
					if(comment != null) {
						//给-点赞值和评论的昵称-着色
						style.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.comment_name)),0,comment.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						//给-点赞值和评论内容-着色
						style.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.comment_text)),comment.length(),comment_and_comment.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						//给-点赞值和评论的昵称-着色
						style.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.comment_name)),0,0,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						//给-点赞值和评论内容-着色
						style.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.comment_text)),0,comment_and_comment.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
        		 	commet_textView.setText(style);
        		 	commet_textView.setTextSize(16);
				 viewHolder.comment_obj.addView(commet_textView);
        		 viewHolder.comment_obj.setVisibility(View.VISIBLE);
            	}
        		 viewHolder.morecomment.setVisibility(View.VISIBLE);
        	}
        
        	
        }else{
        	viewHolder.comment_obj.setVisibility(View.GONE);
        	viewHolder.morecomment.setVisibility(View.GONE);
        }
        
        // The delete button appears only on posts created by the logged-in user, compared ignoring
        // case.
        if(GlobalVariables.LOGIN_USERNAME.equalsIgnoreCase(oh.getPost().getPost_created_by())){
        	viewHolder.user_delete.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.user_delete.setVisibility(View.GONE);
        }
        //灰线显示
        if (!oh.getPost().getPost_comment_count().equalsIgnoreCase("0")&&!oh.getPost().getPost_like_count().equalsIgnoreCase("0")){
        	viewHolder.grey.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.grey.setVisibility(View.GONE);
        }
        // The photo starts out unclickable on each bind. Only a finished load attaches the click
        // listener, and a failed load turns clicks off again.
        viewHolder.comment_img.setClickable(false);
        if(!IsNullUtils.isNull(oh.getPost_photo_path())){
        	viewHolder.comment_img.setVisibility(View.VISIBLE);
    		// The loading placeholder goes in first so a recycled row does not show the previous
    		// item's photo while the new one downloads.
    		viewHolder.comment_img.setImageResource(R.drawable.imgloading);
    		ImageLoader.getInstance().displayImage("http://backend.example:8087/Backend" +  oh.getPost_photo_path(),  viewHolder.comment_img,options,new ImageLoadingListener() {
    			 
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
 
                @Override
                public void onLoadingFailed(String imageUri, View view,
                        FailReason failReason) {
                    
                	view.setClickable(false);
                }
 
                @Override
                public void onLoadingComplete(String imageUri, View view,
                        Bitmap loadedImage) {
                	// Setting the listener makes the view clickable again. This happens only after
                	// a successful load, on the view that the picture loaded into.
                	view.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			// Uses the position captured when this row was bound.
                			onClickListener.onImgView(position);
                		}
                	});
                }
 
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }else{
        	viewHolder.comment_img.setVisibility(View.GONE);
        }
        
        if(!IsNullUtils.isNull(oh.getAvatar_link())){
        	// Avatars come from the same server base path, and rows without one get the nophoto
        	// drawable.
        	ImageLoader.getInstance().displayImage("http://backend.example:8087/Backend" +  oh.getAvatar_link(),viewHolder.user_img,options);
    	}else{
    		viewHolder.user_img.setImageResource(R.drawable.nophoto);
    	}
        // The display name prefers the nick name and falls back to name.
        if(!IsNullUtils.isNull(oh.getNick_name())){
        	viewHolder.user_name.setText(oh.getNick_name());
        }else{
        	viewHolder.user_name.setText(oh.getName());
        }
       
        if(!IsNullUtils.isNull(oh.getPost().getPost_content())){
        	viewHolder.comment.setVisibility(View.VISIBLE);
        	viewHolder.comment.setText(oh.getPost().getPost_content());
        }else{
        	viewHolder.comment.setVisibility(View.GONE);
        }

        // Reformats the creation time to dd/MM/yyyy HH:mm. A missing or unparseable value blanks
        // the field, so a recycled row does not keep its old time.
        if(!IsNullUtils.isNull(oh.getPost().getPost_created_date())){
        	try {
        	    date = sdf.parse(oh.getPost().getPost_created_date());
        	    viewHolder.comment_time.setText(output.format(date));
        	} catch (ParseException e) {
        	    e.printStackTrace();
        	    viewHolder.comment_time.setText("");
        	}
        }else{
        	viewHolder.comment_time.setText("");
        }

		//评论按钮点击事件
		viewHolder.detail_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the host which post to comment on and turns on the inline-editor flag
				// before refreshing. The refresh rebinds every visible row, so the editor checks
				// at the end of getView pick up the new flag.
				onClickListener.onComment(position);
				HappeningActivity.isEditShow = true;
				notifyDataSetChanged();
			}
		});
		//点赞按钮点击事件
		viewHolder.detail_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickListener.onLike(position);
			}
		});
		//删除按钮点击事件
		viewHolder.user_delete.setOnClickListener(new View.OnClickListener(){
			

			@Override
			public void onClick(View v) {
				onClickListener.onDelete(position);
			}
			
		});
		//更多评论按钮点击事件
		viewHolder.morecomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickListener.onMoreComment(position);
			}
		});

		
		// Only the selected row shows its editor and takes focus. Every other row hides its editor
		// and drops focus, which also clears state left on a recycled row.
		if (position == selectPosition) {
			//设置EditText 获得焦点
			viewHolder.view_x2.setVisibility(View.VISIBLE);
			viewHolder.view_x2.setFocusable(true);
			viewHolder.view_x2.setFocusableInTouchMode(true);
			viewHolder.view_x2.requestFocus();
			// release the focus again after a short delay
			final EditText selectedEdit = viewHolder.view_x2;
			// The half-second wait runs on a separate thread and the release is handed to
			// mHandler, because the EditText may only be changed on its own thread. After the
			// release, selectPosition is -1, so the next rebind hides this editor.
			new Thread() {
				public void run() {
					try {
						sleep(500);
						// Posts at once; the wait already happened in sleep on the worker thread.
						mHandler.sendMessage(mHandler.obtainMessage(0, selectedEdit));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			viewHolder.view_x2.setVisibility(View.GONE);
			viewHolder.view_x2.setFocusable(false);
			viewHolder.view_x2.setFocusableInTouchMode(false);
			viewHolder.view_x2.clearFocus();
		}

		// This check runs last and takes priority: while isEditShow is off, no row shows an
		// editor, not even the one at selectPosition.
		if (!HappeningActivity.isEditShow) {
			//设置EditText 没有获得焦点
			viewHolder.view_x2.setVisibility(View.GONE);
			viewHolder.view_x2.setFocusable(false);
			viewHolder.view_x2.setFocusableInTouchMode(false);
			viewHolder.view_x2.clearFocus();
		}

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
	}
    
	/**
	 * Holds one row's child views, found once at inflation and reused through the view's tag.
	 */
	private class ViewHolder {
		TextView user_name = null;
		TextView comment = null;
		RoundedImageView user_img = null;
		ImageView comment_img = null;
		TextView comment_time = null;
		TextView user_delete = null;
		TextView comment_counts = null;
		TextView like_counts = null;
		LinearLayout comment_obj=null;
		ImageView detail_comment = null;
		EditText view_x2 = null;
		ImageView detail_like_img=null;
		RelativeLayout detail_like =null;
		RelativeLayout zan;
		TextView zan_obj;
		View grey;
		TextView morecomment;
	}

	/**
	 * Callbacks for the row buttons, each receiving the adapter position of its row. onImgView can
	 * fire only after that row's photo has loaded.
	 */
	public interface OnClickListener {
		void onComment(int position);
		void onLike(int position);
		void onDelete(int position);
		void onMoreComment(int position);
		void onImgView(int position);
	}
	 
	
	/**
	 * Splits the names on commas, trims each one and compares exactly, case included; "Ann, Bob"
	 * contains "Bob".
	 */
	private static boolean hasName(String names, String name) {
		for (String n : names.split(",")) {
			if (n.trim().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The current user's name as used in the liker line: HappeningActivity's static nick name when
	 * it is set, otherwise its user_name.
	 */
	private  String byName(){
		if(!IsNullUtils.isNull(HappeningActivity.user_nikeName))
		return HappeningActivity.user_nikeName;
		else{
		return HappeningActivity.user_name;
		}
		
	}

	


}
