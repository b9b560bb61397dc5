/*
 * Shows a tappable search bar under the add-friend title; tapping it opens AddMoreFriendActivity,
 * where the actual search and the results list live.
 */
package com.valvadex.hitcc.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valvadex.hitcc.BaseActivity;
import com.hitcc.tcchr.R;

public class AddMoreFriendSearchActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout searchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_search);
        setTitle(R.string.addMoreFriend);
        initViews();
    }

    private void initViews() {
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id check limits the screen switch to the search layout, the only view this listener
        // is registered on.
        if (v.getId() == R.id.search_layout) {
            startActivity(new Intent(AddMoreFriendSearchActivity.this, AddMoreFriendActivity.class));
        }
    }
}
