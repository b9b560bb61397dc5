/*
 * Shows a staff member's salary detail as a list of payment items and lets the user either agree
 * with it or disagree with chosen items, giving a reason for each. onCreate reads the
 * CompanySalary passed under "bean", builds the views and posts a detail request with event ID 0.
 * postCallback fills the footer amounts and builds an Adpter over the parsed Wallet list. Ticking
 * an item's checkbox flips Wallet.isChecked and opens its reason field, and OnCheckChangeListener
 * keeps checkedMap and the agree button in step. Agree and disagree both post with event ID 1; a
 * 200 reply closes the screen and a 401 reply logs the user out.
 */
package com.valvadex.hitcc.job.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.LoginActivity;
import com.valvadex.hitcc.adapter.DBAdapter;
import com.valvadex.hitcc.http.HttpConnectService;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.CompanySalary;
import com.valvadex.hitcc.job.model.Wallet;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.valvadex.hitcc.util.XmppConnectionManager;
import com.valvadex.hitcc.view.XListView;
import com.hitcc.tcchr.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for back, agree and disagree, and as the InterfaceJSONPost
 * target, so every HttpUtils.doPostJson reply comes back to postCallback keyed by the event ID
 * given in the call.
 */
public class CompanySalaryDetail extends AppCompatActivity implements InterfaceJSONPost, View.OnClickListener {
    private RelativeLayout rl_back;
    private RelativeLayout rl_agree, rl_disagree;
    private ListView lv;
    private ListView lv_adjust;
    /**
     * Set from the intent extra in onCreate. Its user_id goes into every request body, so the
     * extra must be present before getdata runs.
     */
    CompanySalary companySalary;
    private ViewGroup footView;
    private TextView tv_money;
    private TextView tv_money2;
    private Gson gson;
    private TextView tv_cpfname;
    /**
     * Confirmation builder for agree. Its message is set once in initview, and its buttons are
     * attached again on each agree click.
     */
    private AlertDialog.Builder dialog;
    private HttpConnectService service;
    /**
     * Item list shared by the adapter, the reason text watchers, the disagree checks and
     * getDisagreeList. It is assigned only in the Adpter constructor, so it stays null until a
     * detail reply with a list has been handled.
     */
    private List<Wallet> data;
    private List<Wallet> data1;
    private AlertDialog.Builder dialog1;
    private EditText inputServer;
    private View view_x2, view_x3;
    private GlobalVariables vars;
    private LinearLayout noData;
    private TextView tv_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android window features can only be requested
        // before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_company_salary_detail);
        vars = new GlobalVariables();
        // Read before getdata is called, because the request body uses companySalary.user_id.
        companySalary = (CompanySalary) this.getIntent().getSerializableExtra("bean");
        initview();
        service = new HttpConnectService();
        // Called after the views are bound, since the reply handler writes straight into the
        // footer and button views.
        getdata();

    }

    private void initview() {
        lv = (ListView) findViewById(R.id.lv_wallet);
        // The footer holds the CPF deduction and total rows and scrolls after the last payment
        // item. It is attached here, before postCallback calls setAdapter.
        footView = (ViewGroup) View.inflate(this, R.layout.job_completec_01_foot, null);
        lv.addFooterView(footView);
        tv_money = (TextView) footView.findViewById(R.id.tv_money);
        tv_money2 = (TextView) footView.findViewById(R.id.tv_money2);
        // The back control's ID comes from another package's R class, and onClick compares against
        // that same ID.
        rl_back = (RelativeLayout) findViewById(com.makeramen.R.id.left);
        rl_back.setOnClickListener(this);
        tv_cpfname = (TextView) footView.findViewById(R.id.tv_cpf);
        view_x2 = (View) this.findViewById(R.id.view_x2);
        view_x3 = (View) footView.findViewById(R.id.view_x3);
        dialog = new AlertDialog.Builder(this);
        noData = (LinearLayout) findViewById(R.id.lv_nodata);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

        // Only the message is set here; the positive and negative buttons are set in onClick each
        // time agree is pressed.
        dialog.setMessage(getString(R.string.messsage_operation));

        rl_disagree = (RelativeLayout) this.findViewById(R.id.rl_disagree);
        rl_agree = (RelativeLayout) this.findViewById(R.id.rl_agree);
        rl_disagree.setOnClickListener(this);
        rl_agree.setOnClickListener(this);
        // Of the three callbacks, only onXScrolling does anything: it hides the soft keyboard so
        // an open reason field does not keep it up while the list moves.
        lv.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }
        });
    }

    /**
     * Requests the payment items and amounts for companySalary.user_id, and event ID 0 routes the
     * reply to the detail branch of postCallback. A JSONException while building the body is only
     * printed, and the request is still sent.
     */
    private void getdata() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", companySalary.user_id);
            object.put("access_token", vars.LOGIN_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.doPostJson(this, getString(R.string.pull_to_refresh_footer_refreshing_label),
                "http://api.payroll.example:8087/WebApi/api/ShowStaffChooseStatus", object.toString(), 0, this);
    }

    /**
     * Dispatches by view ID. Back finishes the activity, disagree validates and posts at once, and
     * agree posts only after the user confirms in the dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.makeramen.R.id.left) {
            finish();
        } else if (id == R.id.rl_disagree) {
            // checkedMap is empty exactly when no item is ticked, so a disagree with nothing
            // selected is refused with a toast and no request is sent.
            if (checkedMap.isEmpty()){
                Toast.makeText(this,getString(R.string.choose_disagreement),Toast.LENGTH_SHORT).show();
                return;
            }
            // Every ticked item needs a non-empty reason, and one blank reason stops the whole
            // submission. Example: A is ticked with "late" and B is ticked with "", so the loop
            // breaks at B, shows the noreason toast and sends nothing.
            boolean isEmpty=false;
            for (Wallet wallet:data){
                if(wallet.isChecked&&TextUtils.isEmpty(wallet.reason)){
                    isEmpty=true;
                    break;
                }
            }
            if (isEmpty){
                Toast.makeText(this,getString(R.string.noreason),Toast.LENGTH_SHORT).show();
                return;
            }
            // The body carries chooseStatus Disagree plus the ticked items. Event ID 1 sends the
            // reply to the submission branch of postCallback.
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", companySalary.user_id);
                object.put("access_token", vars.LOGIN_TOKEN);
                object.put("chooseStatus", "Disagree");
                // If getDisagreeList returns null, org.json's put treats the null value as a
                // removal, so the body is sent without a disagree_list key.
                object.put("disagree_list", getDisagreeList());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpUtils.doPostJson(this, getString(R.string.pull_to_refresh_footer_refreshing_label),
                    "http://api.payroll.example:8087/WebApi/api/StaffChooseApproveStatus", object.toString(), 1, this);
        } else if (id == R.id.rl_agree) {
            // Both listeners are set again on every click and replace the previous ones on the
            // shared builder, and show builds a new dialog each time. The agree body carries only
            // chooseStatus Agree and no item list.
            dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("user_id", companySalary.user_id);
                        object.put("access_token", vars.LOGIN_TOKEN);
                        object.put("chooseStatus", "Agree");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpUtils.doPostJson(CompanySalaryDetail.this,
                            getString(R.string.pull_to_refresh_footer_refreshing_label),
                            "http://api.payroll.example:8087/WebApi/api/StaffChooseApproveStatus", object.toString(), 1, CompanySalaryDetail.this);
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Ticked items keyed by payment_Id, filled only by the check listener set in postCallback. It
     * decides whether disagree may be sent and whether agree is enabled. Two items with the same
     * payment_Id share one entry.
     */
    Map<String, Wallet> checkedMap = new HashMap<>();

    /**
     * Builds one JSON object per ticked Wallet, holding payment_Id, payment_type and reason. It
     * walks data rather than checkedMap, so entries keep list order. Returns null if any put
     * throws a JSONException.
     */
    private JSONArray getDisagreeList() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Wallet  wallet : data) {
                if (wallet.isChecked) {
                    JSONObject jsonObjectjo = new JSONObject();
                    jsonObjectjo.put("payment_Id", wallet.payment_Id);
                    jsonObjectjo.put("payment_type", wallet.payment_type);
                    jsonObjectjo.put("reason", wallet.reason);
                    jsonArray.put(jsonObjectjo);
                }
            }
            // Logs the built array under the wstag tag.
            Log.e("wstag", "disagree_list=" + jsonArray);
            return jsonArray;
        } catch (JSONException e) {
            Log.e("wstag", "disagree_list 转化失败", e);
        }
        return null;
    }

    /**
     * Handles every reply. Event 0 is the detail load from getdata, event 1 is an agree or
     * disagree submission, and any other ID falls through without effect.
     */
    @Override
    public void postCallback(int eventID, String result) {
        Log.i("wstag", result);
        if (eventID == 0) {
            try {
                gson = new Gson();
                JSONObject object = new JSONObject(result);
                // Branches on the code that HttpResponseStatus.isSuccess reads from the reply. 200
                // fills the screen, 401 logs the user out, and any other code shows the server
                // message in the no-data view.
                if (HttpResponseStatus.isSuccess(object) == 200) {
                    String econdata = object.optString("ShowstaffPaymentDetailsReturnData");
                    String isApproved = object.optString("is_approved");
                    // optString with a "" fallback gives "" for a missing key, and a JSON null
                    // comes back as the text "null", so the checks below treat both as no
                    // deduction.
                    String cpfDeduction=object.optString("cpf_deduction","");
                    if(cpfDeduction.equals("")||cpfDeduction.equals("null")){
                        footView.findViewById(R.id.rl_CPF).setVisibility(View.GONE);
                        footView.findViewById(R.id.view_x3).setVisibility(View.GONE);
                        footView.findViewById(R.id.view_x6).setVisibility(View.GONE);
                    }else{
                        footView.findViewById(R.id.rl_CPF).setVisibility(View.VISIBLE);
                        footView.findViewById(R.id.view_x3).setVisibility(View.VISIBLE);
                        footView.findViewById(R.id.view_x6).setVisibility(View.VISIBLE);
                    }
                  // getString throws if nationality_type is missing, which jumps to the catch
                  // before the list is built. This block overrides the visibility set just above:
                  // the CPF row shows only when nationality_type is exactly "true" and a deduction
                  // exists. Example: "false" with a deduction of "120" leaves it hidden.
                  String  nationalitytype = object.getString("nationality_type");
                    if(!nationalitytype.equals("true")||cpfDeduction.equals("")||cpfDeduction.equals("null")){
                        footView.findViewById(R.id.rl_CPF).setVisibility(View.GONE);
                        footView.findViewById(R.id.view_x3).setVisibility(View.GONE);
                        footView.findViewById(R.id.view_x6).setVisibility(View.GONE);
                    }else{
                        footView.findViewById(R.id.rl_CPF).setVisibility(View.VISIBLE);
                        footView.findViewById(R.id.view_x3).setVisibility(View.VISIBLE);
                        footView.findViewById(R.id.view_x6).setVisibility(View.VISIBLE);

                    }
                    if (!TextUtils.isEmpty(cpfDeduction)) {
                        tv_money.setText("$" + StringUtil.format2point(cpfDeduction));                    }
                    // Agree starts disabled unless is_approved equals "True", ignoring case. The
                    // check listener below uses the same test to turn it back on.
                    if (!isApproved.equalsIgnoreCase("True")) {
                        rl_agree.setClickable(false);
                        rl_agree.setBackgroundColor(getResources().getColor(R.color.darkgrey));
                    }
                    // The total row and its two separators show only when totalAmount is present
                    // and not a JSON null.
                    String totalAmount=object.optString("totalAmount","");
                    if(!totalAmount.equals("")&&!totalAmount.equals("null")){
                        tv_money2.setText("$"+StringUtil.format2point(totalAmount));
                        footView.findViewById(R.id.rl_all).setVisibility(View.VISIBLE);
                        footView.findViewById(R.id.view_x4).setVisibility(View.VISIBLE);
                        footView.findViewById(R.id.view_x7).setVisibility(View.VISIBLE);
                    }else {
                        footView.findViewById(R.id.rl_all).setVisibility(View.GONE);
                        footView.findViewById(R.id.view_x4).setVisibility(View.GONE);
                        footView.findViewById(R.id.view_x7).setVisibility(View.GONE);
                    }
                    if (econdata != null && !econdata.equals("")) {
                        // This local list shadows the data field. The Adpter constructor then
                        // stores it in the field that onClick, getDisagreeList and the watchers
                        // read.
                        List<Wallet> data = gson.fromJson(econdata, new TypeToken<List<Wallet>>() {
                        }.getType());
                        // An empty list hides the separators. If there is also no CPF deduction,
                        // nothing is left to agree to, so agree is greyed out and the no-data text
                        // appears.
                        if (data.size() <= 0) {
                            view_x2.setVisibility(View.GONE);
                            footView.findViewById(R.id.view_x5).setVisibility(View.GONE);
                            if(cpfDeduction.equals("")||cpfDeduction.equals("null")){
                                rl_agree.setClickable(false);
                                rl_agree.setBackgroundColor(getResources().getColor(R.color.darkgrey));
                                noData.setVisibility(View.VISIBLE);
                                tv_nodata.setText(R.string.jobC);
                            }

                        } else {
                            view_x2.setVisibility(View.VISIBLE);
                            footView.findViewById(R.id.view_x5).setVisibility(View.VISIBLE);
                        }
                        // The adapter is set even for an empty list, so the footer with its
                        // amounts still appears in the list.
                        Adpter adpter = new Adpter(data);
                        // Keeps checkedMap in step with each toggle and enables agree only while
                        // nothing is ticked and is_approved is "True". Example: ticking two items
                        // gives a map of size 2 and agree is disabled; unticking both empties the
                        // map and enables agree again if approved.
                        adpter.setCheckChangeListener(new OnCheckChangeListener() {
                            @Override
                            public void onCheckChange(Wallet wallet, EditText editText) {
                                if (wallet.isChecked) {
                                    checkedMap.put(wallet.payment_Id, wallet);
                                } else {
                                    checkedMap.remove(wallet.payment_Id);
                                }
                                if (checkedMap.isEmpty() && isApproved.equalsIgnoreCase("True")) {
                                    rl_agree.setClickable(true);
                                    rl_agree.setBackgroundResource(R.drawable.wallet_bg);
                                } else {
                                    rl_agree.setClickable(false);
                                    rl_agree.setBackgroundColor(getResources().getColor(R.color.darkgrey));
                                }
                            }
                        });
                        lv.setAdapter(adpter);
                    }
                } else if (HttpResponseStatus.isSuccess(object) == 401) {
                    tokenWrong("");
                } else {
                    // getString throws if message is missing, which falls to the catch, so the
                    // no-data text is not set.
                    String msg = object.getString("message");
                    Toast.makeText(this, getString(R.string.failture), Toast.LENGTH_SHORT).show();
                    view_x2.setVisibility(View.GONE);
                    footView.findViewById(R.id.view_x5).setVisibility(View.GONE);
                    view_x2.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    tv_nodata.setText(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure only the separators are hidden; the other views keep the
                // state they already had.
                view_x2.setVisibility(View.GONE);
                footView.findViewById(R.id.view_x5).setVisibility(View.GONE);
            }
        } else if (eventID == 1) {
            // Success toasts and closes the screen. A failure toasts the server message and keeps
            // the user's ticks and reasons so they can submit again.
            gson = new Gson();
            try {
                JSONObject object = new JSONObject(result);
                if (HttpResponseStatus.isSuccess(object) == 200) {
                    Toast.makeText(CompanySalaryDetail.this, getString(R.string.ok), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (HttpResponseStatus.isSuccess(object) == 401) {
                    tokenWrong("");
                } else {
                    Toast.makeText(CompanySalaryDetail.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(CompanySalaryDetail.this, getString(R.string.failture), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Clears the stored token, type and company password, resets the in-memory login state and
     * disconnects XMPP. It then deletes the local user and friend rows, starts LoginActivity, and
     * after that calls ActivityManager.finishAll.
     */
    protected void tokenWrong(String result) {
        MyToast.showToast(this, getResources().getString(R.string.token_error));
        SharedPreferences preferences = getSharedPreferences("identity", MODE_PRIVATE);
        // apply writes the preference changes in the background, so the method goes on without
        // waiting for the disk write.
        preferences.edit().putString("token", "").putString("type", "").putString("company_user_pwd", "").apply();
        vars.IS_RUNNING = false;
        vars.LOGIN_USER_PWD = null;
        XmppConnectionManager.getInstance().disconnect();
        vars.LOGIN_USER_PWD = "";
        DBAdapter dbHelper = new DBAdapter(this);
        dbHelper.open();
        dbHelper.deleteUser();
        dbHelper.friendsDeleteAllByLoginId();
        Intent intent_login = new Intent(this, LoginActivity.class);
        startActivity(intent_login);
        ActivityManager.finishAll();
    }

    /**
     * Parses two HH:mm strings and splits start minus end into days, hours and minutes, returning
     * hour + min / 60 in long division. Example: "18:30" and "09:00" give a difference of 9.5 h,
     * so day is 0, hour is 9 and min is 30, and 9 + 0 returns 9. If parsing fails, every part
     * stays 0.
     */
    public Long math(String start1, String end2) {
        long day = 0;
        long hour = 0;
        long min = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date d1;
        try {
            d1 = sdf.parse(start1);
            Date d2 = sdf.parse(end2);
            long diff = d1.getTime() - d2.getTime();
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (hour + min / 60);
    }

    /**
     * Adapter over the payment items. Each row shows fields chosen by payment_type, plus a
     * disagree checkbox with a reason field. Rows are recycled through ViewHolder, so getView
     * resets each piece of row state it changes.
     */
    class Adpter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * Stores the list in the activity's data field, not in one of its own, so the disagree
         * checks and the text watchers read the same list.
         */
        public Adpter(List<Wallet> list) {
            data = list;
            inflater = LayoutInflater.from(CompanySalaryDetail.this);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The ID is just the position.
            return position;
        }

        /**
         * Set by postCallback before setAdapter. getView checks it for null before calling it.
         */
        OnCheckChangeListener checkChangeListener;

        public void setCheckChangeListener(OnCheckChangeListener checkChangeListener) {
            this.checkChangeListener = checkChangeListener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_item_complete, null);

                holder = new ViewHolder();
                holder.tvWorkingRate = (TextView) convertView.findViewById(R.id.tv_working_rate_list);
                holder.tvBreakTime = (TextView) convertView.findViewById(R.id.tv_break_time);
                holder.total = (TextView) convertView.findViewById(R.id.total);
                holder.tv_rws = (TextView) convertView.findViewById(R.id.tv_rws);
                holder.site = (TextView) convertView.findViewById(R.id.tv_site);
                holder.reason = (TextView) convertView.findViewById(R.id.tv_reason);
                holder.tiaozheng = (TextView) convertView.findViewById(R.id.tv_tiaozheng);
                holder.rl_adjust = (RelativeLayout) convertView.findViewById(R.id.rl_adjust);
                holder.rl_site = (RelativeLayout) convertView.findViewById(R.id.rl_site);
                holder.rl_total = (RelativeLayout) convertView.findViewById(R.id.rl_total);
                holder.rl_work = (RelativeLayout) convertView.findViewById(R.id.rl_work);
                holder.rl_working_rate_list = (RelativeLayout) convertView.findViewById(R.id.rl_working_rate_list);
                holder.ivShowWorkingRate = (ImageView) convertView.findViewById(R.id.iv_show_text);
                holder.ivShowBraekTimeText = (ImageView) convertView.findViewById(R.id.iv_show_break_time_text);
                holder.rl_break_time = (RelativeLayout) convertView.findViewById(R.id.rl_break_time);
                holder.rl_cpf = (RelativeLayout) convertView.findViewById(R.id.rl_CPF);
                // The per-item CPF row is always hidden; the deduction appears in the footer
                // instead.
                holder.rl_cpf.setVisibility(View.GONE);
                holder.cbDisAgree = (CheckBox) convertView.findViewById(R.id.cb_disagree);
                holder.etReason = (EditText) convertView.findViewById(R.id.et_reason);
                // Records the touched row's position from the tag. Returning false lets the
                // EditText handle the touch as usual.
                holder.etReason.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mTouchItemPosition = (Integer) (v.getTag());
                        return false;
                    }
                });
                // Each recycled row gets one watcher, made once. updatePosition points it at the
                // current item before setText below runs, so restoring the text writes into this
                // row's Wallet rather than into the item the row showed before.
                holder.mTextWatcher = new MyTextWatcher();
                holder.etReason.addTextChangedListener(holder.mTextWatcher);
                holder.updatePosition(position);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.updatePosition(position);
            }
            Wallet wa = data.get(position);
            // An empty reason is cleared on purpose, so a recycled row does not keep another
            // item's text.
            if (TextUtils.isEmpty(wa.reason)) {
                holder.etReason.setText("");
            } else {
                holder.etReason.setText(wa.reason);
            }
            // Read by the touch listener to learn which item the field belongs to.
            holder.etReason.setTag(position);
            // Starts each row with the working-rate list collapsed, in case a recycled view was
            // left expanded.
            holder.tvWorkingRate.setVisibility(View.GONE);
            holder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow_s);
            holder.rl_working_rate_list.setBackgroundResource(R.color.white);
            // Attendance shows site, date, working rates, break times and total. CPF hides all the
            // detail rows. MISC shows only the adjustment name and amount.
            if (wa.getPayment_type().equalsIgnoreCase("Attendance")) {
                holder.rl_site.setVisibility(View.VISIBLE);
                holder.rl_work.setVisibility(View.VISIBLE);
                holder.rl_working_rate_list.setVisibility(View.VISIBLE);
                holder.tvWorkingRate.setVisibility(View.GONE);
                holder.tvBreakTime.setVisibility(View.GONE);
                holder.rl_break_time.setVisibility(View.VISIBLE);
                holder.rl_total.setVisibility(View.VISIBLE);
                holder.rl_adjust.setVisibility(View.GONE);
                holder.site.setText(wa.getCustomer_name());
                holder.total.setText("$" + wa.getStaff_amount());
                holder.tv_rws.setText(wa.getWorking_date());

                if (wa.getBreak_time() != null && !wa.getBreak_time().equals("")) {

                    // Comma-separated break times are shown one per line. Example:
                    // "12:00-12:30,15:00-15:15" becomes two lines, and a value with no comma is
                    // shown as it is.
                    String[] temp = wa.getBreak_time().split(",");
                    StringBuffer text = new StringBuffer();
                    if (temp.length > 1) {
                        int length = temp.length;
                        text.append(temp[0]);
                        for (int i = 1; i < length; i++) {
                            text.append("\n" + temp[i]);
                        }
                    } else {
                        text.append(wa.getBreak_time());
                    }
                    holder.tvBreakTime.setText(text.toString());
                } else {
                    holder.rl_break_time.setVisibility(View.GONE);
                }
                // Joins the working rates one per line; an empty array hides the whole rate row.
                if (wa.getWorking_rate_list().length > 0) {
                    int length = wa.getWorking_rate_list().length;
                    StringBuffer text = new StringBuffer();
                    text.append(wa.getWorking_rate_list()[0]);
                    if (wa.getWorking_rate_list().length > 1) {
                        for (int i = 1; i < length; i++) {
                            text.append("\n" + wa.getWorking_rate_list()[i]);
                        }

                    }
                    holder.tvWorkingRate.setText(text.toString());
                } else {
                    holder.rl_working_rate_list.setVisibility(View.GONE);
                }
                // Both toggles below read the captured holder. A visible section collapses to the
                // small arrow and a white background; a hidden one expands with the other arrow
                // and the contact_bg background.
                final ViewHolder finalHolder = holder;
                holder.rl_working_rate_list.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (finalHolder.tvWorkingRate.getVisibility() == View.VISIBLE) {
                            finalHolder.tvWorkingRate.setVisibility(View.GONE);
                            finalHolder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow_s);
                            finalHolder.rl_working_rate_list.setBackgroundResource(R.color.white);
                        } else {
                            finalHolder.tvWorkingRate.setVisibility(View.VISIBLE);
                            finalHolder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow);
                            finalHolder.rl_working_rate_list.setBackgroundResource(R.color.contact_bg);
                        }
                    }
                });

                holder.rl_break_time.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (finalHolder.tvBreakTime.getVisibility() == View.VISIBLE) {
                            finalHolder.tvBreakTime.setVisibility(View.GONE);
                            finalHolder.ivShowBraekTimeText.setImageResource(R.drawable.icon_arrow_s);
                            finalHolder.rl_break_time.setBackgroundResource(R.color.white);
                        } else {
                            finalHolder.tvBreakTime.setVisibility(View.VISIBLE);
                            finalHolder.ivShowBraekTimeText.setImageResource(R.drawable.icon_arrow);
                            finalHolder.rl_break_time.setBackgroundResource(R.color.contact_bg);
                        }
                    }
                });
            } else if (wa.getPayment_type().equalsIgnoreCase("CPF")) {
                holder.rl_site.setVisibility(View.GONE);
                holder.rl_work.setVisibility(View.GONE);
                holder.rl_working_rate_list.setVisibility(View.GONE);
                holder.rl_break_time.setVisibility(View.GONE);
                holder.rl_total.setVisibility(View.GONE);
                holder.rl_adjust.setVisibility(View.GONE);
            } else if (wa.getPayment_type().equalsIgnoreCase("MISC")) {
                holder.rl_site.setVisibility(View.GONE);
                holder.rl_work.setVisibility(View.GONE);
                holder.rl_working_rate_list.setVisibility(View.GONE);
                holder.rl_break_time.setVisibility(View.GONE);
                holder.rl_total.setVisibility(View.GONE);
                holder.rl_adjust.setVisibility(View.VISIBLE);
                holder.reason.setText(wa.getMisc_name());
                holder.tiaozheng.setText("$" + StringUtil.format2point(wa.getMisc_amount()));
            }
            // Restores the tick from the model. Because the toggle is a click listener and not a
            // change listener, this call does not run the toggle logic.
            holder.cbDisAgree.setChecked(wa.isChecked);
            if (holder.cbDisAgree.isChecked()) {
                holder.etReason.setVisibility(View.VISIBLE);
            } else {
                holder.etReason.setVisibility(View.GONE);
            }
            holder.cbDisAgree.setVisibility(View.VISIBLE);
            // A new listener is bound on each getView so that it captures the Wallet wa now shown
            // in this row.
            holder.cbDisAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ViewHolder finalHolder = holder;
                    // Flips the model flag, not the checkbox, and the click flips the checkbox
                    // too. The two stay equal because getView set them equal just above.
                    wa.isChecked = !wa.isChecked;
                    if (wa.isChecked) {
                        finalHolder.etReason.setVisibility(View.VISIBLE);
                        // The 300 ms delay gives the now-visible reason field time to lay out
                        // before it takes focus. The cursor then goes to the end of any text, and
                        // the keyboard opens.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finalHolder.etReason.setFocusable(true);
                                finalHolder.etReason.setFocusableInTouchMode(true);
                                finalHolder.etReason.requestFocus();
                                finalHolder.etReason.setSelection(finalHolder.etReason.getText().length());
                                showKeyboard(finalHolder.etReason);
                            }
                        }, 300);
                    } else {
                        // Unticking clears the field and the reason. setText("") also fires the
                        // watcher, which writes "" to this same Wallet.
                        finalHolder.etReason.clearFocus();
                        finalHolder.etReason.setText("");
                        wa.reason = "";
                        finalHolder.etReason.setVisibility(View.GONE);
                    }
                    // Called after isChecked has been updated, so the listener puts into or
                    // removes from checkedMap based on the new state.
                    if (checkChangeListener != null) checkChangeListener.onCheckChange(wa, finalHolder.etReason);
                }
            });
            return convertView;
        }

        /**
         * Caches a row's views and its single text watcher, so updatePosition can point the
         * watcher at whichever item the row shows.
         */
        class ViewHolder {
            TextView tvWorkingRate, site, reason, tiaozheng, tv_rws, tvBreakTime, total;
            RelativeLayout rl_work, rl_working_rate_list, rl_site, rl_break_time, rl_total, rl_adjust, rl_cpf;
            ImageView ivShowWorkingRate, ivShowBraekTimeText;
            CheckBox cbDisAgree;
            EditText etReason;
            MyTextWatcher mTextWatcher;

            public void updatePosition(int position) {
                mTextWatcher.updatePosition(position);
            }
        }

        /**
         * Copies every edit into the reason of the Wallet at mPosition; of its three callbacks,
         * only afterTextChanged does anything.
         */
        class MyTextWatcher implements TextWatcher {
            private int mPosition;

            public void updatePosition(int position) {
                mPosition = position;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Wallet wallet = data.get(mPosition);
                wallet.reason = s.toString();
            }
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
     */
    public void showKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden no matter which view has
     * focus. Nothing happens if the decor view has not been created yet.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = getWindow().peekDecorView();
        if (currentFocusView != null) {
            imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        }
    }

    /**
     * Called by the adapter on every checkbox click with the toggled Wallet and that row's reason
     * field.
     */
    public interface OnCheckChangeListener {
        void onCheckChange(Wallet wallet, EditText editText);
    }

    /**
     * Set by the reason field's touch listener to the position stored in the field's tag.
     */
    int mTouchItemPosition;
}
