/*
 * Shows one payment voucher fetched from the server and lets the user agree or disagree with it.
 * onCreate builds the views and posts a detail request. postCallback sends each reply to a handler
 * chosen by its request code. The detail reply is parsed with Gson into inforData (one record) and
 * listData (the voucher rows); setView then fills the screen and the adapter is refreshed. The
 * agree and disagree buttons each open a dialog held in the shared agreeDialog field, and the
 * dialog buttons come back through the same onClick. The agree or disagree post that follows hides
 * the button bar once the server accepts it.
 */
package com.valvadex.hitcc.job.wallet;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.MyApplication;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.job.model.ObjPayment;
import com.valvadex.hitcc.job.model.ObjVoucher;
import com.valvadex.hitcc.job.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.job.util.MultiListView;
import com.valvadex.hitcc.newHttp.HttpUtils;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.HttpResponseStatus;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.view.PickerView;
import com.hitcc.tcchr.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPayDetail extends BaseActivity implements View.OnClickListener,InterfaceJSONPost{
    GlobalFunctions functions = new GlobalFunctions();

    GlobalVariables vars = new GlobalVariables();

    private MultiListView mylist;

    /**
     * Starts empty and is replaced by a new list on each detail reply; AdapterVoucher re-reads
     * this field in notifyDataSetChanged to pick up the new list.
     */
    private List<ObjVoucher> listData = new ArrayList<>();

    private TextView voucher_no, voucher_date, staffId, staffName, paymentMode, paymentEmploeeAmount,
            paymentMusicAmount, paymentVoucherAmount, paymentNetAmount, cpf_adjustment;
    private TextView bankChargeAmount;
    private RelativeLayout rl_bankChargeAmount;
    private ScrollView sl;

    private RelativeLayout voucherDetails;
    private Button btn_agree;
    private Button btn_disagree;

    private Button btn_save;
    private EditText edt;
    private PickerView pv;
    private PickerView pv2;
    private Button btn_sure;
    private Button btn_cancle;
    private Button btn_disagree_cancle;
    private TextView voucherAmount;

    private AdapterVoucher adapterVoucher;

    /**
     * Shared by the agree and disagree dialogs, so it always refers to whichever was opened last;
     * the dialog buttons in onClick dismiss through it.
     */
    private AlertDialog agreeDialog;
    /**
     * A yyyy-MM-dd style string built by getDisagreeDate from the voucher year and the picked day
     * label; it stays null until a disagree dialog has a non-empty picker.
     */
    private String disagree_date;

    private LinearLayout ll_btn_agree;
    GlobalSharedPreferences mPrefID;

    private RelativeLayout rv_refer_no;

    private TextView tv_refer_no;
    private ImageView ivReason;
    private RelativeLayout rlBank;
    private TextView tv_bank_account;

    /**
     * Static, so a value set through PayDetail is shared across instances; onCreate then assigns
     * it from the "voucherNo" intent extra.
     */
    private static String voucherNo;
    private boolean isHistory;

    /**
     * Static and only changed through setHastOPerateStatus, so one value carries over to every
     * later instance; setView reads it to decide whether the button bar shows.
     */
    private static String hasOperateStatus = "N";

    /**
     * Request codes handed to HttpUtils.doPostJson and passed back to postCallback, which uses
     * them to tell the three replies apart.
     */
    private final static int GETPAYMENTDETAIL_RESULT_CODE = 0;
    private final static int AGREEPAYMENT_RESULT_CODE = 1;
    private final static int DISAGREEPAYMENT_RESULT_CODE = 2;
    ImageView voucherDetails_logo;

    /**
     * Must be called before the detail reply arrives, because setView reads the status only at
     * that moment.
     */
    public static void setHastOPerateStatus(String hasOperateStatus){
        ActivityPayDetail.hasOperateStatus = hasOperateStatus;
    }

    public static void PayDetail(String voucherNo) {
        ActivityPayDetail.voucherNo = voucherNo;
    }

    /**
     * initView has to run before getPaymentDetail, because it creates mPrefID, which supplies the
     * token for the request body.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setTitle(R.string.titlePaymentDetail);
        setContentView(R.layout.com_payment_detail);

        initView();

        // Without the extra, isHistory keeps its default of false, so the agree and disagree
        // buttons can appear.
        if(getIntent().hasExtra("isHistory")){
            isHistory = getIntent().getBooleanExtra("isHistory",false);
        }

        voucherNo = getIntent().getStringExtra("voucherNo");

        getPaymentDetail();
    }

    /**
     * A JSONException while building the body is only printed, so the request is still sent with
     * whatever keys were added. The reply arrives in postCallback under
     * GETPAYMENTDETAIL_RESULT_CODE.
     */
    private void getPaymentDetail() {

        JSONObject json = new JSONObject();
        try {
            json.put("voucherNo", voucherNo);
            json.put("staffId", GlobalVariables.LOGIN_USER_ID);
            json.put("access_token",mPrefID.getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("wstag", "http://hr.example:8087/WebApi/api/GetPaymentDetailsData");
        HttpUtils.doPostJson(this, getString(R.string.pull_to_refresh_footer_refreshing_label), "http://hr.example:8087/WebApi/api/GetPaymentDetailsData", json.toString(), GETPAYMENTDETAIL_RESULT_CODE, this);
    }

    /**
     * Looks up every view once; the voucher list starts hidden and is shown only when the
     * voucherDetails header is tapped. The adapter is bound to the initial empty listData.
     */
    private void initView() {

        mPrefID = new GlobalSharedPreferences(this,"identity");
        voucherAmount = (TextView) findViewById(R.id.voucherAmount);
        mylist = (MultiListView) findViewById(R.id.mylist);
        mylist.setVisibility(View.GONE);
        adapterVoucher = new AdapterVoucher(ActivityPayDetail.this, listData);
        mylist.setAdapter(adapterVoucher);

        voucher_no = (TextView) findViewById(R.id.voucher_no);
        voucher_date = (TextView) findViewById(R.id.voucher_date);
        staffId = (TextView) findViewById(R.id.staffId);
        staffName = (TextView) findViewById(R.id.staffName);
        paymentMode = (TextView) findViewById(R.id.paymentMode);

        cpf_adjustment = (TextView) findViewById(R.id.cpf_adjustment);
        paymentEmploeeAmount = (TextView) findViewById(R.id.paymentEmploeeAmount);
        paymentMusicAmount = (TextView) findViewById(R.id.paymentMusicAmount);

        paymentVoucherAmount = (TextView) findViewById(R.id.paymentVoucherAmount);
        paymentNetAmount = (TextView) findViewById(R.id.paymentNetAmount);
        voucherDetails = (RelativeLayout) findViewById(R.id.voucherDetails);
        voucherDetails_logo = (ImageView)findViewById(R.id.voucherDetails_logo);
        bankChargeAmount = (TextView) findViewById(R.id.bankChargeAmount);
        rl_bankChargeAmount = (RelativeLayout) findViewById(R.id.rl_bankChargeAmount);

        sl = (ScrollView) findViewById(R.id.sl_payment_detail);
        ll_btn_agree = (LinearLayout) findViewById(R.id.ll_btn_agree);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_disagree = (Button) findViewById(R.id.btn_disagree);

        rv_refer_no = (RelativeLayout) findViewById(R.id.rv_refer_no);
        tv_refer_no = (TextView) findViewById(R.id.tv_refer_no);
        ivReason = (ImageView) findViewById(R.id.iv_reason);
        rlBank = (RelativeLayout) findViewById(R.id.rl_bank);
        tv_bank_account = (TextView) findViewById(R.id.tv_bank_account);
        ivReason.setVisibility(View.GONE);
        btn_agree.setOnClickListener(this);
        btn_disagree.setOnClickListener(this);
        voucherDetails.setOnClickListener(this);
    }

    /**
     * Holds the parsed PaymentDetailsData array; every reader in this class uses only element 0.
     */
    private List<ObjPayment> inforData = new ArrayList<ObjPayment>();

    /**
     * Fills the detail fields from the first record, so the server array must hold at least one
     * element or get(0) throws.
     */
    private void setView() {

        voucher_no.setText(inforData.get(0).getVoucherNo());
        voucher_date.setText(inforData.get(0).getVoucherDate());
        staffId.setText(inforData.get(0).getNRICFIN());
        staffName.setText(inforData.get(0).getStaffName());
        paymentMode.setText(inforData.get(0).getPaymentMode());
        paymentEmploeeAmount.setText(inforData.get(0).getEmployeeCpfAmount());
        // When the misc amount is an empty string, the field keeps the text from the layout.
        if (!"".equals(inforData.get(0).getMiscPurchaseAmount()))
            paymentMusicAmount.setText(inforData.get(0).getMiscPurchaseAmount());
        cpf_adjustment.setText(inforData.get(0).getCpf_adjustment());
        paymentVoucherAmount.setText(inforData.get(0).getVoucherAmount());
        voucherAmount.setText(inforData.get(0).getVoucherAmount());
        // Flips the displayed sign of the net amount: "+12.50" shows as "-12.50", "-12.50" shows
        // as "12.50", and a value with no sign shows as sent. The replace call swaps every "+" in
        // the string, not just the first.
        if (!"".equals(inforData.get(0).getNetPaymentAmount())) {
            paymentNetAmount.setText(inforData.get(0).getNetPaymentAmount());
            if (inforData.get(0).getNetPaymentAmount().startsWith("+")) {
                paymentNetAmount.setText(inforData.get(0).getNetPaymentAmount().replace("+", "-"));
            } else if(inforData.get(0).getNetPaymentAmount().startsWith("-")){
                paymentNetAmount.setText(inforData.get(0).getNetPaymentAmount().substring(1));
            }
        }



        // equalsIgnoreCase compares the whole literal, asterisk included, so "GIRO*" matches but
        // "Giro" does not. The giro branch shows the bank rows and puts "0.00" in place of null
        // bank charges; it leaves rv_refer_no's visibility as the layout set it.
        if ("giro*".equalsIgnoreCase(inforData.get(0).getPaymentMode())) {

            rl_bankChargeAmount.setVisibility(View.VISIBLE);
            rlBank.setVisibility(View.VISIBLE);
            tv_bank_account.setText(inforData.get(0).bank_account);
            bankChargeAmount.setText(IsNullUtils.isNull(inforData.get(0).getBank_charges()) ? "0.00" : inforData.get(0).getBank_charges());
            tv_refer_no.setText(inforData.get(0).getBankReferNo());
        } else {
            rl_bankChargeAmount.setVisibility(View.GONE);
            rv_refer_no.setVisibility(View.GONE);
            rlBank.setVisibility(View.GONE);
            // A "Reject*" mode shows the reason icon and makes the reject row open the reject
            // description, and it shows the bank account row again after it was hidden just above.
            if ("Reject*".equalsIgnoreCase(inforData.get(0).getPaymentMode())) {
                ivReason.setVisibility(View.VISIBLE);
                findViewById(R.id.lin_pay_reject).setOnClickListener(this);
                rlBank.setVisibility(View.VISIBLE);
                tv_bank_account.setText(inforData.get(0).bank_account);
            }
        }

        //hasOperateStatus  "N":没同意没拒绝

        if ("N".equals(hasOperateStatus)&&!isHistory) {
            ll_btn_agree.setVisibility(View.VISIBLE);
        } else {
            hideBtnLayout();
        }
    }

    /**
     * Swaps the scroll view's layout params for new MATCH_PARENT ones with zero bottom margin, so
     * it fills the space the hidden bar used; any rules the layout gave it are dropped with the
     * old params.
     */
    private void hideBtnLayout() {
        ll_btn_agree.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = 0;
        sl.setLayoutParams(params);
    }

    /**
     * Day-month labels for the disagree picker, cleared and rebuilt from listData each time that
     * dialog opens.
     */
    private List<String> pickStr = new ArrayList<String>();

    /**
     * The two fixed choices for the agree picker, rebuilt on each open.
     */
    private List<String> pickStrAgree = new ArrayList<String>();

    /**
     * An empty result is treated as a connection failure. "status" is read before the switch, so a
     * reply without it throws JSONException and shows the invalid-data toast, even for the detail
     * request, which itself checks HttpResponseStatus.isSuccess for 200 or 401. The agree and
     * disagree replies instead compare status with "OK" and match the message text to detect a bad
     * token.
     */
    @Override
    public void postCallback(int requestCode, String result) {
        if (!result.equals("")) {
            try {
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");
                switch (requestCode) {
                    case GETPAYMENTDETAIL_RESULT_CODE:
                        if (HttpResponseStatus.isSuccess(obj) == 200) {
                            dowithGetPaymentDetail(obj);
                            Log.e("wstag", result);
                        } else if (HttpResponseStatus.isSuccess(obj) == 401) {
                            tokenWrong("");
                        } else {
                            Toast.makeText(ActivityPayDetail.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case AGREEPAYMENT_RESULT_CODE:
                        if (status.equals("OK")) {
                            dowithAgree();
                        } else if (obj.getString("message").equalsIgnoreCase("Token is wrong!")) {
                            tokenWrong(obj.getString("message"));
                        } else {
                            Toast.makeText(ActivityPayDetail.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case DISAGREEPAYMENT_RESULT_CODE:
                        if (status.equals("OK")) {
                            dowithDisagree();
                        } else if (obj.getString("message").equalsIgnoreCase("Token is wrong!")) {
                            tokenWrong(obj.getString("message"));
                        } else {
                            Toast.makeText(ActivityPayDetail.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        break;

                }//end switch

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ActivityPayDetail.this, R.string.dialogErrorInvalidData, Toast.LENGTH_SHORT)
                        .show();
            }

        } else {
            Toast.makeText(this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Hides the bar so the voucher cannot be answered again from this screen.
     */
    private void dowithDisagree() {
        Toast.makeText(ActivityPayDetail.this, "Success！", Toast.LENGTH_SHORT).show();
        hideBtnLayout();
    }

    private void dowithAgree() {
        Toast.makeText(ActivityPayDetail.this, "You have Agreed！", Toast.LENGTH_SHORT).show();
        hideBtnLayout();
    }

    /**
     * Both arrays must be present or getJSONArray throws into postCallback's handler. setView runs
     * before the voucher rows are parsed; listData then gets a new list object, and the adapter's
     * overridden notifyDataSetChanged rebinds to it.
     */
    private void dowithGetPaymentDetail(JSONObject obj) throws JSONException {
        JSONArray paymentDetailsData;
        paymentDetailsData = obj.getJSONArray("PaymentDetailsData");
        JSONArray voucherDetailsData = obj.getJSONArray("VoucherDetailsData");
        Type type = new TypeToken<List<ObjPayment>>() {
        }.getType();
        Gson gson = new Gson();
        inforData = gson.fromJson(paymentDetailsData.toString(), type);
        setView();
        Type type1 = new TypeToken<List<ObjVoucher>>() {
        }.getType();
        Gson gson1 = new Gson();
        listData = gson1.fromJson(voucherDetailsData.toString(), type1);
        adapterVoucher.notifyDataSetChanged();
    }


    /**
     * Keeps its own reference to the list and overrides getCount, so the row count follows
     * alVoucher rather than the list first handed to the ArrayAdapter constructor.
     */
    public class AdapterVoucher extends ArrayAdapter<ObjVoucher> {
        Context context;
        List<ObjVoucher> alVoucher;

        public AdapterVoucher(Context context, List<ObjVoucher> alVoucher) {
            super(context, 0, 0, alVoucher);
            this.alVoucher = alVoucher;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and does not reuse convertView.
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.com_payinfor_list_item, null);
            TextView day = (TextView) view.findViewById(R.id.day);
            TextView month = (TextView) view.findViewById(R.id.month);
            TextView amount = (TextView) view.findViewById(R.id.amount);


            ObjVoucher obj = alVoucher.get(position);
            if (obj != null) {
                day.setText(obj.getDay());
                month.setText(obj.getMonth());
                amount.setText(obj.getVoucherAmount());
            }

            // Rows alternate backgrounds: positions 0, 2, 4 are white and 1, 3, 5 use the
            // inforitem color.
            if (position % 2 == 0) {
                view.setBackgroundResource(R.color.white);
            } else {
                view.setBackgroundResource(R.color.inforitem);
            }

            return view;
        }

        @Override
        public int getCount() {
            return alVoucher.size();
        }

        /**
         * Re-reads the activity's listData before notifying, because dowithGetPaymentDetail
         * replaces the list object instead of filling the old one.
         */
        @Override
        public void notifyDataSetChanged() {
            alVoucher = ActivityPayDetail.this.listData;
            super.notifyDataSetChanged();
        }

    }

    /**
     * Handles both the screen's buttons and the buttons inside the agree and disagree dialogs,
     * since the dialogs register this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                showAgreeDialog();
                break;

            case R.id.lin_pay_reject:
                ShowRejectDescDialog();
                break;
            case R.id.btn_disagree:
                showDisagreeDialog();
                break;

            // disagree() reads the remark and disagree_date before the dialog is dismissed.
            case R.id.btn_dialog_disagree_save:
                disagree();
                agreeDialog.dismiss();
                break;

            case R.id.btn_dialog_disagree_cancle:
                agreeDialog.dismiss();
                break;

            case R.id.btn_dialog_agree_sure:
                agree();
                agreeDialog.dismiss();
                break;

            case R.id.btn_dialog_agree_cancle:
                agreeDialog.dismiss();
                break;
            // Toggles the voucher rows and swaps the arrow icon to match: the down triangle when
            // the list is hidden, the up triangle when it is shown.
            case R.id.voucherDetails:
                if (mylist.getVisibility() == View.VISIBLE) {
                    mylist.setVisibility(View.GONE);
                    voucherDetails_logo.setBackgroundResource(R.drawable.down_triangle);
                } else{
                    mylist.setVisibility(View.VISIBLE);
                    voucherDetails_logo.setBackgroundResource(R.drawable.up_triangle);
                }
                break;
        }

    }

    /**
     * Only reachable from the reject row, which setView makes clickable for "Reject*" vouchers
     * alone.
     */
    private void ShowRejectDescDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(inforData.get(0).getReject_desc());
        builder.setInverseBackgroundForced(true);

        builder.show();
    }

    /**
     * Builds a new dialog each time. agree() later sends the payment mode from the loaded record,
     * and nothing in this class reads pv2's selection.
     */
    private void showAgreeDialog() {
        agreeDialog = new AlertDialog.Builder(ActivityPayDetail.this).create();
        View dialogView = LayoutInflater.from(ActivityPayDetail.this).inflate(R.layout.dialog_agree, null);
        pv2 = (PickerView) dialogView.findViewById(R.id.pv_dialog_agree);

        pickStrAgree.clear();
        pickStrAgree.add("Giro");
        pickStrAgree.add("Cash Payment");

        pv2.setData(pickStrAgree);

        btn_sure = (Button) dialogView.findViewById(R.id.btn_dialog_agree_sure);
        btn_cancle = (Button) dialogView.findViewById(R.id.btn_dialog_agree_cancle);

        btn_sure.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);

        agreeDialog.setView(dialogView);

        agreeDialog.show();
        agreeDialog.setCancelable(true);
    }


    /**
     * Each picker label is the day and month of one voucher row, such as "5 Mar". disagree_date is
     * set from the first label at once, so saving without touching the picker still sends a date.
     * With no rows it keeps its previous value.
     */
    private void showDisagreeDialog() {
        agreeDialog = new AlertDialog.Builder(ActivityPayDetail.this).create();
        View dialogView = LayoutInflater.from(ActivityPayDetail.this).inflate(R.layout.dialog_disagree, null);
        btn_save = (Button) dialogView.findViewById(R.id.btn_dialog_disagree_save);
        btn_disagree_cancle = (Button) dialogView.findViewById(R.id.btn_dialog_disagree_cancle);
        edt = (EditText) dialogView.findViewById(R.id.edt_dialog_disagree);
        pv = (PickerView) dialogView.findViewById(R.id.pv_dialog_disagree);

        pickStr.clear();
        for (ObjVoucher obj : listData) {
            String days = obj.getDay() + " " + obj.getMonth();
            pickStr.add(days);
        }
        pv.setData(pickStr);

        if (pickStr != null && pickStr.size() > 0) {
            disagree_date = getDisagreeDate(inforData.get(0).getVoucherDate(), pickStr.get(0));
        }

        // Recomputes the date whenever the user scrolls to another label.
        pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {

                if (inforData != null && inforData.size() > 0) {
                    disagree_date = getDisagreeDate(inforData.get(0).getVoucherDate(), text);
                }

            }
        });

        btn_save.setOnClickListener(this);
        btn_disagree_cancle.setOnClickListener(this);

        agreeDialog.setView(dialogView);

        agreeDialog.show();
        agreeDialog.setCancelable(true);
    }

    /**
     * The year is the third dash-separated piece of voucherDate. For label "5 Mar", day becomes
     * "05" and month "03", giving year-03-05. A month name outside the twelve checked passes
     * through unchanged. A label without a space, or a voucherDate with fewer than three pieces,
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getDisagreeDate(String voucherDate, String date) {
        String year = voucherDate.split("-")[2];
        String day = date.split(" ")[0];
        String month = date.split(" ")[1];

        if ("Jan".equals(month)) {
            month = "01";
        }
        if ("Feb".equals(month)) {
            month = "02";
        }
        if ("Mar".equals(month)) {
            month = "03";
        }
        if ("Apr".equals(month)) {
            month = "04";
        }
        if ("May".equals(month)) {
            month = "05";
        }
        if ("Jun".equals(month)) {
            month = "06";
        }
        if ("Jul".equals(month)) {
            month = "07";
        }
        if ("Aug".equals(month)) {
            month = "08";
        }
        if ("Sep".equals(month)) {
            month = "09";
        }
        if ("Oct".equals(month)) {
            month = "10";
        }
        if ("Nov".equals(month)) {
            month = "11";
        }
        if ("Dec".equals(month)) {
            month = "12";
        }


        // Pads one-digit days, so "5" becomes "05" while "15" stays as is.
        if (day.length() < 2) {
            day = "0" + day;
        }
        return year + "-" + month + "-" + day;
    }

    /**
     * Takes user_id from the "id" preference, while the detail request uses
     * GlobalVariables.LOGIN_USER_ID; the reply is handled under AGREEPAYMENT_RESULT_CODE.
     */
    private void agree() {

        JSONObject json = new JSONObject();
        try {

            json.put("user_id", mPrefID.getString("id", ""));
            json.put("access_token", mPrefID.getString("token", ""));
            json.put("voucher_no", voucherNo);
            json.put("payment_mode", inforData.get(0).getPaymentMode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.doPostJson(this, getString(R.string.pull_to_refresh_footer_refreshing_label), "http://hr.example:8087/WebApi/api/AgreePayment", json.toString(),
                AGREEPAYMENT_RESULT_CODE, this);
    }

    /**
     * edt and disagree_date come from the most recent disagree dialog, so this must only run from
     * that dialog's save button, after showDisagreeDialog has set edt.
     */
    private void disagree() {

        JSONObject json = new JSONObject();
        try {

            json.put("user_id", mPrefID.getString("id", ""));
            json.put("access_token", mPrefID.getString("token", ""));
            json.put("voucher_no", voucherNo);

            json.put("disagree_date", disagree_date);
            json.put("remarks", edt.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.doPostJson(this, getString(R.string.pull_to_refresh_footer_refreshing_label), "http://hr.example:8087/WebApi/api/DisagreePayment", json.toString(),
                DISAGREEPAYMENT_RESULT_CODE, this);

    }
}
