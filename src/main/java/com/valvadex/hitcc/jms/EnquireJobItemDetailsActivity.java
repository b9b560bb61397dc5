/*
 * Displays a static enquire-job-order detail layout under its title; it reads no intent extras and
 * binds no views.
 */
package com.valvadex.hitcc.jms;

import android.os.Bundle;

import com.valvadex.hitcc.BaseActivity;
import com.hitcc.tcchr.R;

public class EnquireJobItemDetailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquire_item_detail);
        setTitle(R.string.enquire_job_order);
    }
}
