package com.valvadex.hitcc.joborder;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.util.IsNullUtils;
import com.valvadex.hitcc.job.util.MyTimePickerDialog;
import com.hitcc.tcchr.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工单
 * 
 * 自动生成
 */
public class JobOrderAutoGenActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout auto_cancel, auto_confirm, start_date, end_data;
    private TextView start_date_text, end_date_text;
    private EditText quantity_text;
    private ScrollView scroll;
    /**
     * Holds the most recently shown picker; each tap on a time row replaces it with a new one.
     */
    MyTimePickerDialog dialog = null;
    // 得到小时
    int v_hour;
    // 得到分钟
    int v_minute;
    
    String startTime;
    
    String endTime;
    
    int result;
    
    /**
     * Whole hours from start to end. compareHour writes it and the confirm branch reads it; it
     * starts at 0 and keeps its previous value if a parse fails.
     */
    long hour = 0;
    
    /**
     * A fresh Calendar is taken on each time-row tap and is read only when that row is still
     * empty.
     */
    private Calendar c = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_order_autogen);
        setTitle(R.string.JobOrderDetail);
        initView();
    }
    
    private void initView()
    {
        auto_cancel = (RelativeLayout)findViewById(R.id.auto_cancel);
        
        auto_confirm = (RelativeLayout)findViewById(R.id.auto_confirm);
        
        start_date = (RelativeLayout)findViewById(R.id.start_date);
        
        end_data = (RelativeLayout)findViewById(R.id.end_data);
        
        start_date_text = (TextView)findViewById(R.id.start_date_text);
        
        end_date_text = (TextView)findViewById(R.id.end_date_text);
        
        quantity_text = (EditText)findViewById(R.id.quantity_text);
        quantity_text.setTextColor(Color.parseColor("#444444"));
        
        scroll = (ScrollView)findViewById(R.id.scroll);
        
        auto_confirm.setOnClickListener(this);
        auto_cancel.setOnClickListener(this);
        end_data.setOnClickListener(this);
        start_date.setOnClickListener(this);
        
        // A tap on the quantity field waits 300 ms, then scrolls the form to its bottom, so the
        // scroll runs after this touch has been processed.
        quantity_text.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        scroll.scrollTo(0, scroll.getHeight());
                    }
                }, 300);
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and can show the keyboard.
                return false;
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        
        switch (v.getId())
        {
            case R.id.auto_cancel:
            {
                // The launching intent is reused to carry the result, and "listclear" tells the
                // caller that nothing was generated.
                Intent intent = JobOrderAutoGenActivity.this.getIntent();
                Bundle mBundle = new Bundle();
                mBundle.putString("listDetail", "listclear");
                intent.putExtras(mBundle);
                JobOrderAutoGenActivity.this.setResult(RESULT_OK, intent);
                
                finish();
                
                // The keyboard is hidden through the quantity field's window token after finish()
                // has been requested.
                InputMethodManager imm =
                    (InputMethodManager)JobOrderAutoGenActivity.this.getSystemService(JobOrderAutoGenActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(quantity_text.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
                break;
                
            }
            
            case R.id.auto_confirm:
            {
                // canSub runs first, so compareHour only ever parses non-empty times.
                if (canSub())
                {
                    compareHour();
                    // This is true only for a negative hour. Because the division truncates toward
                    // zero, 10:00 to 9:30 gives -0.5 h, which becomes 0, skips this toast and gets
                    // the interval toast instead. 10:00 to 8:30 gives -1 and lands here.
                    if (hour <= 0 && hour != 0)
                    {
                        Toast.makeText(JobOrderAutoGenActivity.this, JobOrderAutoGenActivity.this.getResources()
                            .getString(R.string.timeCompare),
                            Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The bounds are inclusive: 8:00 to 12:00 gives 4 and is accepted, while
                        // 8:00 to 11:59 gives 3 and is rejected.
                        if (4 <= hour && hour <= 24)
                        {
                            
                            Intent intent = JobOrderAutoGenActivity.this.getIntent();
                            Bundle mBundle = new Bundle();
                            // Times go back exactly as displayed, for example "9:05". The quantity
                            // text has already passed the int check in canSub.
                            mBundle.putString("start_date", start_date_text.getText().toString());
                            mBundle.putString("end_date", end_date_text.getText().toString());
                            mBundle.putString("quantity_text", quantity_text.getText().toString());
                            mBundle.putString("listDetail", "list");
                            intent.putExtras(mBundle);
                            JobOrderAutoGenActivity.this.setResult(RESULT_OK, intent);
                            
                            finish();
                            
                            InputMethodManager imm =
                                (InputMethodManager)JobOrderAutoGenActivity.this.getSystemService(JobOrderAutoGenActivity.this.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(quantity_text
                                .getApplicationWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        else
                        {
                            Toast.makeText(JobOrderAutoGenActivity.this, JobOrderAutoGenActivity.this.getResources()
                                .getString(R.string.orderdetailInterval),
                                Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                
            }
            
            case R.id.end_data:
            {
                // The end row seeds the picker from its current text, if any, so reopening it
                // shows the last chosen time.
                c = Calendar.getInstance();
                if (IsNullUtils.isNull(end_date_text.getText().toString()))
                {
                    v_hour = c.get(Calendar.HOUR_OF_DAY);
                    v_minute = c.get(Calendar.MINUTE);
                }
                else
                {
                    // The split expects the "H:mm" text written by onTimeSet: "9:05" gives 9 and
                    // 5.
                    String[] strs = end_date_text.getText().toString().split(":");
                    v_hour = Integer.valueOf(strs[0]).intValue();
                    v_minute = Integer.valueOf(strs[1]).intValue();
                }
                dialog = new MyTimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker v_timePicker, int v_hourOfDay, int v_minute)
                    {
                        // The minute is zero-padded, so 9 h 5 min shows as "9:05" rather than
                        // "9:5". The hour is left unpadded.
                        if (v_minute < 10)
                        {
                            end_date_text.setText("" + v_hourOfDay + ":0" + v_minute);
                        }
                        else
                        {
                            end_date_text.setText("" + v_hourOfDay + ":" + v_minute);
                        }
                        // The same dark grey is applied as the quantity field, replacing whatever
                        // colour the empty row used.
                        end_date_text.setTextColor(Color.parseColor("#444444"));
                    }
                }, v_hour, v_minute, false);
                dialog.show();
                break;
            }
            
            case R.id.start_date:
            {
                // This follows the same flow as the end row, but reads and writes the start text.
                c = Calendar.getInstance();
                if (IsNullUtils.isNull(start_date_text.getText().toString()))
                {
                    v_hour = c.get(Calendar.HOUR_OF_DAY);
                    v_minute = c.get(Calendar.MINUTE);
                }
                else
                {
                    String[] strs = start_date_text.getText().toString().split(":");
                    v_hour = Integer.valueOf(strs[0]).intValue();
                    v_minute = Integer.valueOf(strs[1]).intValue();
                }
                dialog =
                    new MyTimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                        new TimePickerDialog.OnTimeSetListener()
                        {
                            
                            @Override
                            public void onTimeSet(TimePicker v_timePicker, int v_hourOfDay, int v_minute)
                            {
                                if (v_minute < 10)
                                {
                                    start_date_text.setText("" + v_hourOfDay + ":0" + v_minute);
                                }
                                else
                                {
                                    start_date_text.setText("" + v_hourOfDay + ":" + v_minute);
                                }
                                start_date_text.setTextColor(Color.parseColor("#444444"));
                            }
                        },
                        v_hour,
                        v_minute, false);
                dialog.show();
                break;
            }
            
            default:
                break;
        }
    }
    
    /** 比较大小 **/
    private void compareHour()
    {
        String str1 = start_date_text.getText().toString();
        
        String str2 = end_date_text.getText().toString();
        
        long startTime;
        long endTime;
        // Both strings are parsed onto the same base day, so their difference reflects only the
        // time of day.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        try
        {
            Date date = df.parse(str1);
            Date data2 = df.parse(str2);
            startTime = date.getTime();
            endTime = data2.getTime();
            // Integer division drops any partial hour: 8:15 to 12:45 is 16,200,000 ms, which
            // divides down to 4.
            hour = (endTime - startTime) / (1000 * 3600);
        }
        catch (ParseException e)
        {
            // On a parse failure, hour is not reassigned and keeps whatever the previous call
            // left.
            e.printStackTrace();
        }
    }
    
    /**
     * Checks start, then end, then quantity, and toasts only the first one that is empty (or a
     * quantity too big for an int, which the caller could not read).
     */
    private boolean canSub()
    {
        
        // The checks run in a fixed order (start, end, quantity), so only the first empty field is
        // reported.
        if (IsNullUtils.isNull(start_date_text.getText().toString()))
        {
            Toast.makeText(this, JobOrderAutoGenActivity.this.getResources().getString(R.string.starttime_notempty),
                Toast.LENGTH_SHORT).show();
            return false;
        }
        
        else if (IsNullUtils.isNull(end_date_text.getText().toString()))
        {
            Toast.makeText(this, JobOrderAutoGenActivity.this.getResources().getString(R.string.endtime_notempty),
                Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (IsNullUtils.isNull(quantity_text.getText().toString()))
        {
            Toast.makeText(this, JobOrderAutoGenActivity.this.getResources().getString(R.string.quantity_notempty),
                Toast.LENGTH_SHORT).show();
            return false;
        }
        // Integer.valueOf rejects text such as "2.5" or "abc". It accepts a leading sign, so "-3"
        // passes.
        try
        {
            Integer.valueOf(quantity_text.getText().toString());
        }
        catch (NumberFormatException e)
        {
            Toast.makeText(this, JobOrderAutoGenActivity.this.getResources().getString(R.string.request_Qty),
                Toast.LENGTH_SHORT).show();
            return false;
        }
        
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // The back key produces the same "listclear" result as the cancel row.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = JobOrderAutoGenActivity.this.getIntent();
                Bundle mBundle = new Bundle();
                mBundle.putString("listDetail", "listclear");
                intent.putExtras(mBundle);
                JobOrderAutoGenActivity.this.setResult(RESULT_OK, intent);
                finish();
                
                InputMethodManager imm =
                    (InputMethodManager)JobOrderAutoGenActivity.this.getSystemService(JobOrderAutoGenActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(quantity_text.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
        // false is returned for every key, including back after finish(), so no key is reported as
        // consumed here.
        return false;
    }
    
}
