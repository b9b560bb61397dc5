/*
 * Shows a staff member's payment details for a completed job and lets them agree with all of them,
 * or disagree with selected attendance rows and give a reason. onCreate builds the views, then
 * getdata posts a request tagged 0. The reply arrives in postCallback, which switches on that tag
 * to fill the list and a footer with CPF and total amounts. The agree and disagree buttons post
 * requests tagged 1; a 200 reply closes the screen, and a 401 reply in either case goes through
 * tokenWrong, which clears the stored login and opens the login screen. The list rows and the
 * disagree handler share the data list, whose Wallet isChecked flags record which rows are marked.
 */
package com.valvadex.hitcc.job.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.valvadex.hitcc.job.model.Wallet;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.XmppConnectionManager;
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
 * 注释：Job完成C界面
 */
@SuppressWarnings({"unused", "deprecation", "CanBeFinal", "FieldMayBeFinal"})
public class JobC extends AppCompatActivity implements InterfaceJSONPost, View.OnClickListener {

    // List of payment rows; the footer holding the CPF and total amounts is attached in initview.
    private ListView lv;
    // Payment rows parsed in postCallback case 0, and reassigned by the Adpter constructor to the
    // same list; it stays null until a successful load, and the disagree handler reads each row's
    // isChecked flag from it.
    private List<Wallet> data;
    private ListView lv_adjust;
    private List<Wallet> data1;
    // Footer text for the CPF deduction, written as "$" plus the server string.
    private TextView tv_money;
    // Footer text for the total amount, set only when the server sends a non-empty value.
    private TextView tv_money2;
    private RelativeLayout rl_back;
    private TextView tv_cpfname;
    // Reason box for the disagree dialog, created anew on each disagree click and read when the
    // dialog is confirmed.
    private EditText inputServer;
    private View view_x2;
    private View view_x3;
    private Gson gson;
    // Disagree dialog builder, rebuilt on every disagree click.
    private AlertDialog.Builder dialog1;
    // Agree dialog builder, created once in initview; its buttons are attached again on each agree
    // click.
    private AlertDialog.Builder dialog;
    // Footer layout whose CPF row, total row and divider views postCallback shows or hides.
    private ViewGroup footView;
    private LinearLayout noData;
    private TextView tv_nodata;
    // Checked attendance rows keyed by their break-time string; only its emptiness is tested, as
    // the guard before the disagree dialog opens.
    Map<String, Wallet> checkedMap = new HashMap<>();
    private HttpConnectService service;
    private GlobalVariables vars;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.job_completec);

        vars = new GlobalVariables();
        initview();

        service = new HttpConnectService();
        getdata();
    }

    // Looks up the views, attaches the footer and prepares the agree dialog; the footer is added
    // here, before postCallback sets any adapter on the list.
    private void initview() {

        lv = findViewById(R.id.lv_wallet);
        footView = (ViewGroup) View.inflate(this, R.layout.job_completec_01_foot, null);
        lv.addFooterView(footView);
        tv_money = footView.findViewById(R.id.tv_money);

        tv_money2 = footView.findViewById(R.id.tv_money2);
        // The back control uses an id from a library's resources, and onClick compares against
        // that same id.
        rl_back = findViewById(com.makeramen.R.id.left);
        rl_back.setOnClickListener(this);
        tv_cpfname = footView.findViewById(R.id.tv_cpf);
        findViewById(R.id.rl_disagree).setOnClickListener(this);
        findViewById(R.id.rl_agree).setOnClickListener(this);
        view_x2 = findViewById(R.id.view_x2);
        view_x3 = footView.findViewById(R.id.view_x3);

        dialog = new AlertDialog.Builder(this);

        noData = findViewById(R.id.lv_nodata);
        tv_nodata = this.findViewById(R.id.tv_nodata);

        // The agree dialog's message is set once here; its buttons are set in onClick.
        dialog.setMessage(getString(R.string.messsage_operation));
    }

    // Posts the user id and token. Tag 0 routes the reply to the first case of postCallback; if a
    // put throws, the stack trace is printed and the object is posted with whatever it already
    // holds.
    private void getdata() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", GlobalVariables.LOGIN_USER_ID);
            obj.put("access_token", GlobalVariables.LOGIN_TOKEN);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.doPostJson(this, getString(R.string.pull_to_refresh_footer_refreshing_label),
                "http://jobs.example:8087/WebApi/api/ShowStaffChooseStatus", obj.toString(), 0, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.makeramen.R.id.left) {
            finish();
        } else if (id == R.id.rl_disagree) {

            // Disagreeing needs at least one marked row; checkedMap is filled by the adapter's
            // check listener.
            if (checkedMap.isEmpty()) {
                Toast.makeText(this, getString(R.string.choose_disagreement), Toast.LENGTH_SHORT).show();
            } else {
                // A fresh EditText is created each time, so text typed into an earlier dialog does
                // not carry over.
                inputServer = new EditText(this);
                dialog1 = new AlertDialog.Builder(this);
                dialog1.setTitle(getString(R.string.disagreereason));
                dialog1.setView(inputServer);
                dialog1.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Rejects an empty reason or one longer than 100 characters with a toast,
                        // and nothing is sent; the dialog still closes, since an AlertDialog
                        // button dismisses it after the click.
                        if (inputServer.getText().toString().equals("") || inputServer.getText() == null) {
                            //肯定不能为空
                            Toast.makeText(JobC.this, getString(R.string.noreason), Toast.LENGTH_SHORT).show();
                        } else if (inputServer.getText().toString().length() > 100) {

                            Toast.makeText(JobC.this, getString(R.string.over50), Toast.LENGTH_SHORT).show();
                        } else {
                            // The body carries status Disagree, the reason, and disagree_list,
                            // which holds one entry per marked row with its payment id, payment
                            // type and the same reason text.
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("user_id", GlobalVariables.LOGIN_USER_ID);
                                obj.put("access_token", GlobalVariables.LOGIN_TOKEN);
                                obj.put("chooseStatus", "Disagree");
                                obj.put("reason_description", inputServer.getText().toString());
                                JSONArray disagreeList = new JSONArray();
                                // Marked rows are taken from data's isChecked flags, not from
                                // checkedMap, so every marked row is sent even when several share
                                // a break time.
                                for (Wallet w : data) {
                                    if (w.isChecked) {
                                        disagreeList.put(new JSONObject().put("payment_Id", w.payment_Id)
                                                .put("payment_type", w.payment_type).put("reason", inputServer.getText().toString()));
                                    }
                                }
                                obj.put("disagree_list", disagreeList);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Tag 1 sends the reply to the second case of postCallback, which
                            // closes the screen on success.
                            HttpUtils.doPostJson(JobC.this, getString(R.string.pull_to_refresh_footer_refreshing_label),
                                    "http://jobs.example:8087/WebApi/api/StaffChooseApproveStatus", obj.toString(), 1, JobC.this);

                        }

                    }
                });
                dialog1.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog1.show();
            }

        } else if (id == R.id.rl_agree) {
            // Agreeing sends only the credentials and status Agree, with no per-row list.
            dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("user_id", GlobalVariables.LOGIN_USER_ID);
                        obj.put("access_token", GlobalVariables.LOGIN_TOKEN);
                        obj.put("chooseStatus", "Agree");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpUtils.doPostJson(JobC.this, getString(R.string.pull_to_refresh_footer_refreshing_label),
                            "http://jobs.example:8087/WebApi/api/StaffChooseApproveStatus", obj.toString(), 1, JobC.this);
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Each show call makes a new dialog from the reused builder, using the buttons
            // attached just above.
            dialog.show();
        }

    }

    @Override
    public void postCallback(int number, String json) {
        Log.i("wstag", json);
        JSONObject obj;
        switch (number) {
            case 0:
                try {
                    gson = new Gson();
                    obj = new JSONObject(json);
                    if (HttpResponseStatus.isSuccess(obj) == 200) {
                        String ShowstaffPaymentDetailsReturnData = obj.getString("ShowstaffPaymentDetailsReturnData");
                        String is_approved = obj.getString("is_approved");
                        // org.json returns the text "null" when a field is JSON null, so the CPF
                        // rows are hidden for an empty string or "null".
                        if (obj.getString("cpf_deduction").equals("") || obj.getString("cpf_deduction") == null || obj.getString("cpf_deduction").equals("null")) {
                            footView.findViewById(R.id.rl_CPF).setVisibility(View.GONE);
                            footView.findViewById(R.id.view_x3).setVisibility(View.GONE);
                            footView.findViewById(R.id.view_x6).setVisibility(View.GONE);

                        } else {
                            footView.findViewById(R.id.view_x6).setVisibility(View.VISIBLE);
                            footView.findViewById(R.id.rl_CPF).setVisibility(View.VISIBLE);
                            footView.findViewById(R.id.view_x3).setVisibility(View.VISIBLE);
                        }


                        // Nationality overrides the check above. For example, with
                        // nationality_type "false" and cpf_deduction "12.50", the rows are first
                        // shown and then hidden here; they are re-shown only when nationality_type
                        // is "true" and the deduction is non-empty.
                        if (!obj.getString("nationality_type").equals("true")) {
                            //cpf为空，说明外国人不需要CPF，相同样式
                            footView.findViewById(R.id.rl_CPF).setVisibility(View.GONE);
                            footView.findViewById(R.id.view_x3).setVisibility(View.GONE);
                            footView.findViewById(R.id.view_x6).setVisibility(View.GONE);
                        } else if (!(obj.getString("cpf_deduction").equals("") || obj.getString("cpf_deduction").equals("null"))) {
                            footView.findViewById(R.id.rl_CPF).setVisibility(View.VISIBLE);
                            footView.findViewById(R.id.view_x3).setVisibility(View.VISIBLE);
                            footView.findViewById(R.id.view_x6).setVisibility(View.VISIBLE);
                        }
                        //CPF金额、
                        tv_money.setText("$" + obj.getString("cpf_deduction"));
                        //判断客户是否审核 如果没有审核 员工不能点击同意按钮  这里会有一些未审核的整体逻辑 客户没有审核所有的都会提示客户没有审核排班
                        if (!is_approved.equals("True")) {
                            findViewById(R.id.rl_agree).setClickable(false);
                        }
                        //总金额  可能不存在
                        if (obj.getString("totalAmount").equals("") || obj.getString("totalAmount") == null || obj.getString("totalAmount").equals("null")) {

                            footView.findViewById(R.id.rl_all).setVisibility(View.GONE);
                            footView.findViewById(R.id.view_x4).setVisibility(View.GONE);
                            footView.findViewById(R.id.view_x7).setVisibility(View.GONE);
                        } else {
                            tv_money2.setText("$" + obj.getString("totalAmount"));

                            footView.findViewById(R.id.rl_all).setVisibility(View.VISIBLE);
                            footView.findViewById(R.id.view_x4).setVisibility(View.VISIBLE);
                            footView.findViewById(R.id.view_x7).setVisibility(View.VISIBLE);
                        }

                        // Gson turns the nested JSON string into a List of Wallet; when the string
                        // is empty, no adapter is set.
                        if (ShowstaffPaymentDetailsReturnData != null && !ShowstaffPaymentDetailsReturnData.equals("")) {

                            data = gson.fromJson(ShowstaffPaymentDetailsReturnData,
                                    new TypeToken<List<Wallet>>() {
                                    }.getType());

                            // With no rows, the dividers are hidden. If there is also no CPF
                            // amount, agree is disabled and greyed and the no-data message is
                            // shown.
                            if (data.size() <= 0) {

                                view_x2.setVisibility(View.GONE);
                                footView.findViewById(R.id.view_x5).setVisibility(View.GONE);

                                //没有CPF is_approve=true 说明没有此任务
                                if (obj.getString("cpf_deduction").equals("") || obj.getString("cpf_deduction") == null
                                        || obj.getString("cpf_deduction").equals("null")) {
                                    findViewById(R.id.rl_agree).setClickable(false);

                                    findViewById(R.id.rl_agree).setBackgroundColor(getResources().getColor(R.color.darkgrey));
                                    noData.setVisibility(View.VISIBLE);
                                    tv_nodata.setText(R.string.jobC);
                                }

                            } else {
                                view_x2.setVisibility(View.VISIBLE);
                                footView.findViewById(R.id.view_x5).setVisibility(View.VISIBLE);
                            }
                            // The adapter is also created for an empty list, so getCount returns 0
                            // rather than touching a null list.
                            Adpter adpter = new Adpter(data);
                            // Checking a row adds it under its break time. Unchecking removes that
                            // key, then puts back any still-marked row with the same break time.
                            // For example, if rows A and B share "12:00-13:00" and both are
                            // marked, unchecking A removes the key and the loop re-adds B.
                            adpter.setCheckChangeListener(new OnCheckChangeListener() {
                                @Override
                                public void onCheckChange(Wallet bean) {
                                    if (bean.isChecked) {
                                        checkedMap.put(bean.getBreak_time(), bean);
                                    } else {
                                        checkedMap.remove(bean.getBreak_time());
                                        for (Wallet w : data) {
                                            if (w.isChecked && (w.getBreak_time() == null ? bean.getBreak_time() == null
                                                    : w.getBreak_time().equals(bean.getBreak_time()))) {
                                                checkedMap.put(w.getBreak_time(), w);
                                            }
                                        }
                                    }

                                }
                            });
                            lv.setAdapter(adpter);
                        }
                    } else if (HttpResponseStatus.isSuccess(obj) == 401) {
                        // An expired or invalid token logs the user out, whichever request it came
                        // from.
                        tokenWrong("");
                    } else {
                        // Any other status shows the server's message in the no-data area and
                        // disables agree.
                        String msg = obj.getString("message");
                        Toast.makeText(this, getString(R.string.failture), Toast.LENGTH_SHORT).show();
                        view_x2.setVisibility(View.GONE);
                        footView.findViewById(R.id.view_x5).setVisibility(View.GONE);
                        view_x2.setVisibility(View.GONE);
                        findViewById(R.id.rl_agree).setClickable(false);
                        noData.setVisibility(View.VISIBLE);
                        tv_nodata.setText(msg);
                    }

                } catch (JSONException e) {
                    // A parse failure only hides the dividers; the footer and buttons stay as they
                    // were.
                    e.printStackTrace();
                    view_x2.setVisibility(View.GONE);
                    footView.findViewById(R.id.view_x5).setVisibility(View.GONE);
                }
                break;
            case 1:
                try {
                    gson = new Gson();
                    obj = new JSONObject(json);
                    // A successful submission closes this screen; any other status except 401
                    // shows the server's message as a toast, and the user stays on the screen.
                    if (HttpResponseStatus.isSuccess(obj) == 200) {
                        Toast.makeText(this, getString(R.string.ok), Toast.LENGTH_SHORT).show();
                        finish();

                    } else if (HttpResponseStatus.isSuccess(obj) == 401) {
                        tokenWrong("");
                    } else {
                        String msg = obj.getString("message");
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }


    }

    // Logs the user out locally. It clears token, type and company password in the "identity"
    // preferences (commit writes at once), resets the password globals, disconnects XMPP, deletes
    // the stored user and friends, starts the login screen, then finishes every activity
    // ActivityManager tracks.
    protected void tokenWrong(String msg) {
        MyToast.showToast(JobC.this, getResources().getString(R.string.token_error));

        SharedPreferences preferences = getSharedPreferences("identity", MODE_PRIVATE);
        preferences.edit().putString("token", "").putString("type", "").putString("company_user_pwd", "").commit();
        GlobalVariables.IS_RUNNING = false;
        GlobalVariables.LOGIN_USER_PWD = null;
        XmppConnectionManager.getInstance().disconnect();
        GlobalVariables.LOGIN_USER_PWD = "";
        DBAdapter db = new DBAdapter(this);
        db.open();
        db.deleteUser();
        db.friendsDeleteAllByLoginId();
        startActivity(new Intent(this, LoginActivity.class));
        ActivityManager.finishAll();
    }

    // Binds each Wallet row according to its payment type: Attendance, CPF or MISC.
    class Adpter extends BaseAdapter {
        private LayoutInflater inflater;
        OnCheckChangeListener checkChangeListener;

        public Adpter(List<Wallet> data) {
            // Points the activity's data field at this list, so the rows shown and the rows the
            // disagree handler scans are one list.
            JobC.this.data = data;
            inflater = LayoutInflater.from(JobC.this);
        }

        public void setCheckChangeListener(OnCheckChangeListener checkChangeListener) {
            this.checkChangeListener = checkChangeListener;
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
            // Row ids are positions, which is enough because the list is fixed once set.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_item_complete, null);
                holder = new ViewHolder();
                holder.tvWorkingRate = convertView.findViewById(R.id.tv_working_rate_list);
                holder.tvBreakTime = convertView.findViewById(R.id.tv_break_time);
                holder.total = convertView.findViewById(R.id.total);
                holder.tv_rws = convertView.findViewById(R.id.tv_rws);
                holder.site = convertView.findViewById(R.id.tv_site);
                holder.reason = convertView.findViewById(R.id.tv_reason);
                holder.tiaozheng = convertView.findViewById(R.id.tv_tiaozheng);
                holder.rl_adjust = convertView.findViewById(R.id.rl_adjust);
                holder.rl_site = convertView.findViewById(R.id.rl_site);
                holder.rl_total = convertView.findViewById(R.id.rl_total);
                holder.rl_work = convertView.findViewById(R.id.rl_work);
                holder.rl_working_rate_list = convertView.findViewById(R.id.rl_working_rate_list);
                holder.ivShowWorkingRate = convertView.findViewById(R.id.iv_show_text);
                holder.ivShowBraekTimeText = convertView.findViewById(R.id.iv_show_break_time_text);
                holder.rl_break_time = convertView.findViewById(R.id.rl_break_time);
                holder.rl_cpf = convertView.findViewById(R.id.rl_CPF);
                // The per-row CPF section is hidden once at inflation and never shown by this
                // adapter.
                holder.rl_cpf.setVisibility(View.GONE);
                holder.cbDisAgree = convertView.findViewById(R.id.cb_disagree);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Wallet item = data.get(position);

            //工作
            if (item.getPayment_type().equals("Attendance")) {


                holder.rl_site.setVisibility(View.VISIBLE);
                holder.rl_work.setVisibility(View.VISIBLE);
                holder.rl_working_rate_list.setVisibility(View.VISIBLE);
                holder.tvWorkingRate.setVisibility(View.GONE);
                holder.tvBreakTime.setVisibility(View.GONE);
                holder.rl_break_time.setVisibility(View.VISIBLE);
                holder.rl_total.setVisibility(View.VISIBLE);
                holder.rl_adjust.setVisibility(View.GONE);

                holder.site.setText(item.getCustomer_name());


                holder.total.setText("$" + item.getStaff_amount());
                holder.tv_rws.setText(item.getWorking_date());

                //设置休息时间
                if (item.getBreak_time() != null && !item.getBreak_time().equals("")) {
                    // The comma-separated break times are shown one per line:
                    // "12:00-12:30,18:00-18:15" becomes two lines. The same raw string is the key
                    // used in checkedMap.
                    String[] break_times = item.getBreak_time().split(",");
                    StringBuffer buf = new StringBuffer();
                    if (break_times.length > 1) {
                        int len = break_times.length;
                        buf.append(break_times[0]);
                        for (int i = 1; i < len; i++) {
                            buf.append("\n" + break_times[i]);
                        }
                    } else {
                        buf.append(item.getBreak_time());
                    }

                    holder.tvBreakTime.setText(buf.toString());
                } else {
                    holder.rl_break_time.setVisibility(View.GONE);
                }

                //设置工资率
                if (item.getWorking_rate_list().length > 0) {
                    int len = item.getWorking_rate_list().length;
                    StringBuffer buf = new StringBuffer();
                    buf.append(item.getWorking_rate_list()[0]);
                    if (item.getWorking_rate_list().length > 1) {
                        for (int i = 1; i < len; i++) {
                            buf.append("\n" + item.getWorking_rate_list()[i]);
                        }
                    }

                    holder.tvWorkingRate.setText(buf.toString());
                } else {
                    holder.rl_working_rate_list.setVisibility(View.GONE);
                }

                // Restores the box from the model, because a recycled row keeps the previous row's
                // checked state.
                holder.cbDisAgree.setChecked(item.isChecked);
                // Tapping the header toggles the rate text, swapping the arrow icon and the header
                // background to match.
                holder.rl_working_rate_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.tvWorkingRate.getVisibility() == View.VISIBLE) {

                            holder.tvWorkingRate.setVisibility(View.GONE);
                            holder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow_s);
                            holder.rl_working_rate_list.setBackgroundResource(R.color.white);

                        } else {
                            holder.tvWorkingRate.setVisibility(View.VISIBLE);
                            holder.ivShowWorkingRate.setImageResource(R.drawable.icon_arrow);
                            holder.rl_working_rate_list.setBackgroundResource(R.color.contact_bg);
                        }
                    }

                });

                // Tapping the header toggles the break-time text, with the same icon and
                // background swap.
                holder.rl_break_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.tvBreakTime.getVisibility() == View.VISIBLE) {
                            holder.tvBreakTime.setVisibility(View.GONE);
                            holder.ivShowBraekTimeText.setImageResource(R.drawable.icon_arrow_s);
                            holder.rl_break_time.setBackgroundResource(R.color.white);
                        } else {
                            holder.tvBreakTime.setVisibility(View.VISIBLE);
                            holder.ivShowBraekTimeText.setImageResource(R.drawable.icon_arrow);
                            holder.rl_break_time.setBackgroundResource(R.color.contact_bg);
                        }
                    }
                });


                // A click listener is used instead of a checked-change listener, so the setChecked
                // call above does not fire it during binding; a tap flips the model flag and
                // reports the row.
                holder.cbDisAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.isChecked = !item.isChecked;
                        if (checkChangeListener != null)
                            checkChangeListener.onCheckChange(item);
                    }
                });

            }

            //公积金

            else if (item.getPayment_type().equals("CPF")) {


                // CPF rows hide all detail sections and bind no text.
                holder.rl_site.setVisibility(View.GONE);
                holder.rl_work.setVisibility(View.GONE);
                holder.rl_working_rate_list.setVisibility(View.GONE);
                holder.rl_break_time.setVisibility(View.GONE);
                holder.rl_total.setVisibility(View.GONE);
                holder.rl_adjust.setVisibility(View.GONE);


            }
            //调整
            else if (item.getPayment_type().equals("MISC")) {
                // MISC rows show only the adjustment section, with its name and "$" plus the
                // amount.
                holder.rl_site.setVisibility(View.GONE);
                holder.rl_work.setVisibility(View.GONE);
                holder.rl_working_rate_list.setVisibility(View.GONE);
                holder.rl_break_time.setVisibility(View.GONE);
                holder.rl_total.setVisibility(View.GONE);
                holder.rl_adjust.setVisibility(View.VISIBLE);

                holder.reason.setText(item.getMisc_name());

                holder.tiaozheng.setText("$" + item.getMisc_amount());
            }


            return convertView;
        }


        /**
         * Caches a row's child views so getView avoids repeated lookups on recycled rows.
         */
        class ViewHolder {

            TextView tvWorkingRate;
            TextView tvBreakTime;
            TextView site;//地址
            TextView reason;//理由
            TextView tiaozheng;//调整
            TextView tv_rws;
            TextView total;

            RelativeLayout rl_site;//地址
            RelativeLayout rl_work;
            RelativeLayout rl_working_rate_list;//工资率
            RelativeLayout rl_adjust;//调整
            RelativeLayout rl_total;
            RelativeLayout rl_cpf;
            ImageView ivShowWorkingRate;//工作率左边小图标
            ImageView ivShowBraekTimeText;//休息时间左边小图标
            RelativeLayout rl_break_time;
            CheckBox cbDisAgree;
        }

    }

    // Parses two "HH:mm" times, subtracts the second from the first, removes whole days, then
    // splits the rest into hours and minutes. For "10:30" and "08:00" the difference is 9,000,000
    // ms, giving 2 hours and 30 minutes and a result of 2 + 30/60 = 2 with long division. A parse
    // failure returns 0.
    public Long math(String a1, String a2) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        long hur = 0;
        long min = 0;
        try {
            Date d1 = df.parse(a1);
            Date d2 = df.parse(a2);
            long diff = d1.getTime() - d2.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            hur = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            min = (diff - days * (1000 * 60 * 60 * 24) - hur * (1000 * 60 * 60)) / (1000 * 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hur + min / 60;

    }

    // Called by the adapter after a tap flips a row's isChecked flag, with that row as the
    // argument.
    public interface OnCheckChangeListener {
        void onCheckChange(Wallet bean);
    }
}
