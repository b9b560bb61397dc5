/*
 * Displays a step-count ranking and lets the user praise an entry. Each row shows rank, avatar,
 * nickname, steps and praise count. Tapping the praise area of an unpraised row posts a request,
 * and the adapter itself receives the HTTP callback. On a successful reply the matching RankModel
 * is marked praised, its count is raised by one, and the list is redrawn.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvadex.hitcc.model.RankModel;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WalkRankingAdapter extends BaseAdapter implements HttpUtils.HttpCallBack {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<RankModel> objects;

    /**
     * Request code passed to doPost and checked in onSuccess, so only praise replies update rows.
     */
    public static final int CODE_PRAISE = 0x02;

    public WalkRankingAdapter(Context context) {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);

        this.objects = new ArrayList<RankModel>();
    }

    /**
     * Replaces the held list reference and redraws; because getCount tolerates null, passing null
     * shows an empty list.
     */
    public void setData(List<RankModel> objects) {
        this.objects = objects;

        notifyDataSetChanged();
    }

    /**
     * Appends to the current list and redraws; the current list must be non-null and modifiable.
     */
    public void addData(List<RankModel> objects) {
        this.objects.addAll(objects);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public RankModel getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_walk_ranking_list, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews(position, (ViewHolder) convertView.getTag());

        return convertView;

    }

    private void initializeViews(int position, ViewHolder holder) {

        final RankModel rankModel = objects.get(position);
        // The avatar link is appended to a fixed server base and loaded asynchronously with
        // GlobalFunctions.options5.
        ImageLoader.getInstance().displayImage("http://api.example:8087/Backend" + rankModel.getAvatar_link(),
                holder.ivHeadImg, GlobalFunctions.options5);

        // Concatenating with an empty string turns each value into text before it reaches setText.
        holder.tvWalkNum.setText("" + rankModel.getStep_count());
        holder.tvWalkHaveZan.setText("" + rankModel.getPraise_count());
        holder.tvRankingNum.setText("" + rankModel.getRank_no());
        holder.tvWalkName.setText(rankModel.getNick_name());

        // A value of 1 means the current user has already praised this entry, so the filled icon
        // is shown and the praise area is made non-clickable. Any other value shows the empty icon
        // and attaches a click handler for this row's movement step id.
        if (rankModel.getIs_praised() == 1) {

            holder.ivHaveZan.setImageResource(R.drawable.zan_selt_icon);
            holder.linZan.setClickable(false);
        } else {

            holder.ivHaveZan.setImageResource(R.drawable.zan_icon);
            holder.linZan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    praiseMovementsteps(rankModel.getMovement_step_id());
                }
            });
        }

    }

    /**
     * The step id goes into a JSON object sent as the praisedata field, together with the login
     * id, access token and user id from GlobalVariables. Any exception while building or sending
     * the request is only printed.
     */
    private void praiseMovementsteps(String movement_step_id) {

        try {
            JSONObject praiseData = new JSONObject();
            praiseData.put("movement_step_id", movement_step_id);

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("login_id",
                    GlobalVariables.LOGIN_ID);
            params.put("access_token",
                    GlobalVariables.LOGIN_TOKEN);
            params.put("user_id",
                    GlobalVariables.USER_ID);
            params.put("praisedata", praiseData.toString());

            HttpUtils.doPost(this.context, null,
                    "http://api.example:8087/Backend/MovementManagement/praise_movementsteps.aspx?", params,
                    CODE_PRAISE, WalkRankingAdapter.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every row whose step id equals the one returned by the server. For example, a row with
     * 4 praises becomes praised with 5, and notifyDataSetChanged redraws it with the filled icon.
     */
    private void updataData(String _movement_step_id) {
        for (RankModel rankModel : objects) {
            if (_movement_step_id.equals(rankModel.getMovement_step_id())) {
                rankModel.setIs_praised(1);
                rankModel.setPraise_count(rankModel.getPraise_count() + 1);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onSuccess(int _requestCode, String _result) {
        try {
            JSONObject jo = new JSONObject(_result);

            // A reply without status OK is shown as a toast, using its description when there is
            // one and the raw reply text otherwise, and processing stops there.
            if (jo.has("status") && jo.getString("status").equalsIgnoreCase("OK")) {

            } else {

                if (jo.has("description")) {
                    MyToast.showToast(context, jo.getString("description"));
                } else {
                    MyToast.showToast(context, _result);
                }

                return;
            }

            if (jo.getString("status").equalsIgnoreCase("OK") && _requestCode == CODE_PRAISE) {

                // Rows change only through the step id echoed in the reply, so a reply without
                // movement_step_id leaves the list as it is.
                if (jo.has("movement_step_id")) {
                    updataData(jo.getString("movement_step_id"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int _requestCode, int errorCode, String message) {
        // A network failure shows its message as a toast and changes no row.
        MyToast.showToast(context, message);
    }

    protected class ViewHolder {
        private TextView tvRankingNum, tvWalkNum, tvWalkHaveZan, tvWalkName;
        private ImageView ivHeadImg, ivHaveZan;
        private LinearLayout linZan;

        public ViewHolder(View view) {

            tvRankingNum = (TextView) view.findViewById(R.id.tv_ranking_num);
            ivHeadImg = (ImageView) view.findViewById(R.id.iv_head_img);
            tvWalkNum = (TextView) view.findViewById(R.id.tv_walk_num);
            ivHaveZan = (ImageView) view.findViewById(R.id.iv_have_zan);
            tvWalkHaveZan = (TextView) view.findViewById(R.id.tv_walk_have_zan);
            tvWalkName = (TextView) view.findViewById(R.id.tv_walk_name);
            linZan = (LinearLayout) view.findViewById(R.id.lin_zan);
        }
    }
}
