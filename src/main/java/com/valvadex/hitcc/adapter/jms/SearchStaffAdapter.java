/*
 * Binds a list of StaffModel entries to list rows, reusing each inflated row through a ViewHolder
 * kept in the row's tag. Rows whose book_from is "1" get a highlight colour and a white arrow.
 * Other rows get back the background and icon the layout had when first inflated, so a recycled
 * row loses any earlier highlight. When showCb is on, each row shows a checkbox that writes "1" or
 * "0" into the model's isCheck. In that mode, tapping the arrow or the confirm area opens
 * SelectStaffDetailActivity with the model. showCb is read only while rows are bound, so callers
 * set it and then refresh the adapter.
 */
package com.valvadex.hitcc.adapter.jms;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvadex.hitcc.jms.SelectStaffDetailActivity;
import com.valvadex.hitcc.model.StaffModel;
import com.hitcc.tcchr.R;

import java.util.List;

public class SearchStaffAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Read in initializeViews on every bind; the setter does not call notifyDataSetChanged, so
     * rows already on screen keep their old checkbox visibility until the next refresh.
     */
    private boolean showCb = false;

    private List<StaffModel> objects;

    public boolean isShowCb() {
        return showCb;
    }

    public void setShowCb(boolean showCb) {
        this.showCb = showCb;
    }

    public SearchStaffAdapter(Context context, List<StaffModel> objects) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    /**
     * Appends to the held list in place, so the list given to the constructor or setObjects must
     * be non-null and modifiable; a fixed-size list such as one from Arrays.asList would throw on
     * addAll.
     */
    public void addObjects(List<StaffModel> objects) {
        this.objects.addAll(objects);
        this.notifyDataSetChanged();
    }

    public List<StaffModel> getObjects() {
        return objects;
    }

    /**
     * Replaces the reference rather than copying into it; a null list is tolerated because
     * getCount then reports zero rows.
     */
    public void setObjects(List<StaffModel> objects) {
        this.objects = objects;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public StaffModel getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable across setObjects.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The holder is created once per inflated row and reused on every later bind of that
            // row.
            view = layoutInflater.inflate(R.layout.item_search_staff_list, null);
            view.setTag(new ViewHolder(view));
        }
        initializeViews(i, (ViewHolder) view.getTag());
        return view;
    }

    private void initializeViews(final int i, ViewHolder holder) {

        final StaffModel model = this.getItem(i);

        // book_from must be non-null because equals is called on it; any value other than "1"
        // takes the default branch.
        if(model.getBook_from().equals("1")){
            holder.mSearchStaffLayout.setBackgroundColor(this.context.getResources().getColor(R.color.search_staff_item_bg));
            holder.ivDetail.setImageResource(R.drawable.icon_arrow_white);
        } else {
            // Restores the drawables captured at inflation, undoing a highlight left by a row this
            // view showed earlier.
            holder.mSearchStaffLayout.setBackgroundDrawable(holder.defaultBg);
            holder.ivDetail.setImageDrawable(holder.defaultIcon);
        }

        holder.tvStaffName.setText(model.getDisplay_name());
        holder.tvJobNricFin.setText(model.getUen_no());
        holder.tvMobileNo.setText(model.getMobile_no());

        // The listener is replaced before setChecked at the end, so when a recycled checkbox
        // changes state it writes to this row's model and not to the model the row showed before.
        holder.cbChose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    model.setIsCheck("1");
                } else {
                    model.setIsCheck("0");
                }
            }
        });

        if (showCb){
            holder.cbChose.setVisibility(View.VISIBLE);

            // The arrow and the confirm area both open the same detail screen, passing the model
            // under the key StaffModel; as an extra it must be Serializable or Parcelable.
            holder.ivDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, SelectStaffDetailActivity.class)
                            .putExtra("StaffModel", model));
                }
            });

            holder.linConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, SelectStaffDetailActivity.class)
                            .putExtra("StaffModel", model));
                }
            });
        }else {
            holder.cbChose.setVisibility(View.GONE);
        }

        // The literal comes first, so a null isCheck compares false and leaves the box unchecked.
        holder.cbChose.setChecked(("1").equals(model.getIsCheck()));
    }

    protected class ViewHolder {
        private TextView tvStaffName, tvJobNricFin, tvMobileNo;
        private CheckBox cbChose;
        private ImageView ivDetail;
        private LinearLayout linConfirm, mSearchStaffLayout;
        private Drawable defaultBg, defaultIcon;

        public ViewHolder(View itemView) {
            cbChose = (CheckBox) itemView.findViewById(R.id.cb_chose);
            linConfirm = (LinearLayout) itemView.findViewById(R.id.lin_confirm);
            tvStaffName = (TextView) itemView.findViewById(R.id.tv_staff_name);
            tvJobNricFin = (TextView) itemView.findViewById(R.id.tv_job_nric_fin);
            tvMobileNo = (TextView) itemView.findViewById(R.id.tv_mobile_no);
            ivDetail = (ImageView) itemView.findViewById(R.id.iv_detail);
            mSearchStaffLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_search_staff);
            // Snapshots of the layout's original background and arrow, taken before any bind
            // changes them, used to undo the highlight.
            defaultBg = mSearchStaffLayout.getBackground();
            defaultIcon = ivDetail.getDrawable();
        }
    }

}
