/*
 * Shows a drop-down list of venues in a popup, headed by a "select all" checkbox row. Venue rows
 * come from ReviewSpinnerPopAdapter, which receives both this window's private handler and the
 * caller's handler2. Item-level check changes are meant to arrive on the private handler, which
 * recalculates the header checkbox. Toggling the header by hand makes the adapter check or uncheck
 * every venue and reports 3 or 4 to handler2. The flag field keeps programmatic header updates
 * from being mistaken for user toggles.
 */
package com.valvadex.hitcc.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.valvadex.hitcc.adapter.jms.ReviewSpinnerPopAdapter;
import com.valvadex.hitcc.model.VenueModel;
import com.hitcc.tcchr.R;

import java.util.List;

public class ReviewSpinerPopWindow extends PopupWindow {
    private Context mContext;
    private ListView mListView;

    /**
     * Caller-supplied handler; it is given to the adapter and receives what 3 or 4 from the header
     * listener.
     */
    Handler handler2;
    List<VenueModel> mVenueModelList;

    public static final int checkDataCodeAdd = 1;//单个选中添加
    public static final int checkDataCodeSub = 2;//单个取消

    private View headView;
    private ReviewSpinnerPopAdapter mAdapter;
    private RelativeLayout linMain;
    private Space spinnerSpce;
    private TextView tvReviewName;
    private CheckBox checkboxReview;

    /**
     * When this is 1, the next header change is treated as programmatic; the listener resets it to
     * 0 instead of checking all venues.
     */
    private int flag;//标志是否设置了storechecked状态造成的选中

    /**
     * Handed to the adapter at 93. On what 1 or 2 it syncs the header checkbox, raising flag first
     * so the change does not check or uncheck every venue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case checkDataCodeAdd:
                    flag = 1;
                    checkboxReview.setChecked(true);
                    for (VenueModel venueModel : mVenueModelList) {
                        // A null isCheck counts as unchecked, just like "0". For venues with
                        // isCheck "1", "0", "1", the header ends up unchecked.
                        if (venueModel.getIsCheck() == null || "0".equals(venueModel.getIsCheck())) {
                            flag = 1;
                            checkboxReview.setChecked(false);
                            break;
                        }
                    }
                    // Reset in every case, since setChecked(true) on an already checked box fires
                    // no listener to clear flag.
                    flag = 0;
                    break;
                case checkDataCodeSub:
                    // Only acts if the header is checked, so the listener never sees a flag of 1
                    // that it would not clear.
                    if (checkboxReview.isChecked()) {
                        flag = 1;
                        checkboxReview.setChecked(false);
                        flag = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public ReviewSpinerPopWindow(Context context, List<VenueModel> list, Handler handler) {
        super(context);
        mContext = context;
        mVenueModelList = list;
        this.handler2 = handler;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_listview, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.review_drop_bg));
        setBackgroundDrawable(dw);
        mListView = (ListView) view.findViewById(R.id.listview);

        headView = View.inflate(mContext, R.layout.item_review_spinner_pop, null);
        mAdapter = new ReviewSpinnerPopAdapter(mContext, mVenueModelList, handler, handler2);

        spinnerSpce = (Space) headView.findViewById(R.id.spinner_spce);
        tvReviewName = (TextView) headView.findViewById(R.id.tv_review_name);
        checkboxReview = (CheckBox) headView.findViewById(R.id.checkbox_review);
        linMain = (RelativeLayout) headView.findViewById(R.id.lin_review_spinner_main);

        // Added before setAdapter at the end of init, the order older ListView versions require
        // for header views.
        mListView.addHeaderView(headView);

        // Runs before the listener is attached, so the initial state sends no message.
        checkboxReview.setChecked(true);
        for (VenueModel venueModel : mVenueModelList) {
            if (venueModel.getIsCheck() == null || "0".equals(venueModel.getIsCheck())) {
                checkboxReview.setChecked(false);
                break;
            }
        }

        linMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets a tap anywhere on the header row toggle the checkbox and trigger its
                // listener.
                checkboxReview.performClick();
            }
        });

        flag = 0;
        checkboxReview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (flag == 0) {
                    mAdapter.setCheckAll(isChecked);
                    // 3: all selected, 4: all deselected
                    if (isChecked) {
                        handler2.sendEmptyMessage(3);
                    } else {
                        handler2.sendEmptyMessage(4);
                    }
                } else {
                    flag = 0;
                }
            }
        });

        linMain.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        tvReviewName.setTextColor(mContext.getResources().getColor(R.color.review_drop_text_color));
        tvReviewName.setText(mContext.getResources().getString(R.string.check_all));
        spinnerSpce.setVisibility(View.VISIBLE);

        mListView.setAdapter(mAdapter);
    }

}
