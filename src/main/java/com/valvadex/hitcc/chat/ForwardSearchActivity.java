/*
 * Lets the user find a friend by nickname among the friends ForwardActivity loaded, then forward
 * the pending message to that friend. A search runs only when the keyboard's editor action fires.
 * getResult then collects every friend whose lower-cased nickname contains the lower-cased query
 * into resultList, which SearchAdapter displays, and shows a no-result layout when nothing
 * matches. Choosing a result opens the same confirmation dialog ForwardActivity uses; on send it
 * opens ChatRoomActivity for that friend.
 */
package com.valvadex.hitcc.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvadex.hitcc.ActivityManager;
import com.valvadex.hitcc.adapter.SearchAdapter;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.util.FaceTextUtils;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ForwardSearchActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Same list object as ForwardActivity.alFriends, so searches cover whatever that screen last
     * loaded, and nothing if no load has completed yet.
     */
    private List<ObjFriend> friends = ForwardActivity.alFriends;
    /**
     * SearchAdapter's backing list; it is cleared and refilled in place so the adapter keeps
     * pointing at the same object.
     */
    private List<ObjFriend> resultList = new ArrayList<ObjFriend>();

    private EditText searchEditText;        //搜索编辑框
    private ListView searchListView;        //搜索列表
    private TextView cancel;                //取消
    private ImageView clear;                //清空
    private RelativeLayout result_layout;
    private SearchAdapter adapter;
    private GlobalSharedPreferences mPref;
    /**
     * 对话框
     */
    private TextView tvName, tvMessage;
    private Button dialogCancel, dialogsend;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mPref = new GlobalSharedPreferences(this, "identity");
        initViews();
    }

    private void initViews() {
        /**listView **/
        searchListView = (ListView) findViewById(R.id.serach_list);
        adapter = new SearchAdapter(this, R.layout.item_search_list, resultList);
        searchListView.setAdapter(adapter);
        searchListView.setOnItemClickListener(this);
        result_layout = (RelativeLayout) findViewById(R.id.noresult_layout);
        /**EditText**/
        searchEditText = (EditText) findViewById(R.id.search_editText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Several action ids are accepted so that whichever action the keyboard's key
                // reports starts the search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {

                    String result = searchEditText.getText().toString();
                    // An empty query shows a toast instead of searching, so the previous results
                    // stay on screen.
                    if (result != null && !"".equals(result)) {
                        getResult(searchEditText.getText().toString().toLowerCase(Locale.getDefault()));
                    } else {
                        MyToast.showToast(ForwardSearchActivity.this, getResources().getString(R.string.noKeyWord));
                    }
                    GlobalFunctions.hideSoftKeyboard(ForwardSearchActivity.this);
                }
                // Returning false does not consume the event, so the editor's default action
                // handling still runs.
                return false;
            }
        });

        cancel = (TextView) findViewById(R.id.cancel_textView);
        cancel.setOnClickListener(this);
        clear = (ImageView) findViewById(R.id.clear_imageView);
        clear.setOnClickListener(this);

    }

    /**
     * Case-insensitive substring match on nicknames: the query "li" matches both "Lily" and "Ali".
     * Callers pass the query already lower-cased.
     */
    protected void getResult(String searchText) {
        resultList.clear();
        // For an empty query the results stay cleared and only the clear button is hidden.
        if (!"".equals(searchText)) {
            clear.setVisibility(View.VISIBLE);
            for (int i = 0; i < friends.size(); i++) {
                ObjFriend so = friends.get(i);
                if (so.getNickName().toLowerCase(Locale.getDefault()).contains(searchText)) {
                    resultList.add(so);
                }
            }

            /**无结果时处理*/
            if (resultList.size() == 0) {
                result_layout.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
            } else {
                result_layout.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
            }
        } else {
            clear.setVisibility(View.GONE);
        }
        GlobalFunctions.hideSoftKeyboard(this);
        // Called after the list is rebuilt in place, so the adapter redraws from the new contents.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_textView:
                finish();
                break;
            case R.id.clear_imageView:
                // Empties the text box only; resultList keeps its contents until the next search.
                searchEditText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This list has no header row, so the click position indexes resultList directly.
        final ObjFriend o = (ObjFriend) resultList.get(position);
        /**弹出再次转发对话框*/
        final Dialog dialog = new Dialog(this, R.style.ForwardDialogTheme);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        View dv = getLayoutInflater().inflate(R.layout.forword_dialog, null);
        dialog.setContentView(dv);
        /**初始化*/
        dialogCancel = (Button) dv.findViewById(R.id.dialogBtnCancel);
        dialogsend = (Button) dv.findViewById(R.id.dialogBtnSend);
        tvName = (TextView) dv.findViewById(R.id.username);
        tvMessage = (TextView) dv.findViewById(R.id.dialogContent);
        tvName.setText(o.getNickName());

        /**转发拼接*/
        String temp = mPref.getString("forward", "");
        // Unlike ForwardActivity, the stored text is shown in full, including any leading type
        // prefix.
        SpannableString spanMsg = FaceTextUtils.toSpannableString(ForwardSearchActivity.this, temp);
        tvMessage.setText(spanMsg);

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finishBefore is called before the chat room opens, and this screen then finishes
                // itself.
                ActivityManager.finishBefore();
                Intent intent = new Intent(ForwardSearchActivity.this, ChatRoomActivity.class);
                intent.putExtra("flag", "friend");
                intent.putExtra("forward", "yes");
                intent.putExtra("object", o);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();

    }
}
