/*
 * Shows reward history, one row per RewardModel, with the reason, date and points earned. The list
 * given to the constructor is held by reference and read on every getView. Rows are inflated from
 * a fixed layout, and their child views are cached in a ViewHolder kept as the row's tag.
 */
package com.valvadex.hitcc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvadex.hitcc.model.RewardModel;
import com.hitcc.tcchr.R;

import java.util.List;

public class SourceDetailsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<RewardModel> objects;

    public SourceDetailsAdapter(Context context, List<RewardModel> objects) {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return objects == null ? 0 : objects.size();
    }

    /**
     * Appends to the held list without notifying observers, so the caller must call
     * notifyDataSetChanged afterwards for the new rows to appear.
     */
    public void addObjects(List<RewardModel> obj) {
        objects.addAll(obj);
    }

    @Override
    public RewardModel getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_source_detail_list, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews(position, (ViewHolder) convertView.getTag());

        return convertView;

    }

    private void initializeViews(int position, ViewHolder holder) {

        RewardModel rewardModel = getItem(position);
        holder.tvSourceName.setText(rewardModel.getReward_reason());
        holder.tvRewardDate.setText(rewardModel.getReward_date());
        // Points are shown with a leading plus sign, so a reward of 20 is displayed as +20.
        holder.tvPoint.setText("+" + rewardModel.getReward());

    }

    protected class ViewHolder {
        private TextView tvSourceName, tvRewardDate, tvPoint;

        public ViewHolder(View view) {

            tvSourceName = (TextView) view.findViewById(R.id.tv_source_name);
            tvRewardDate = (TextView) view.findViewById(R.id.tv_reward_date);
            tvPoint = (TextView) view.findViewById(R.id.tv_point);
        }
    }
}
