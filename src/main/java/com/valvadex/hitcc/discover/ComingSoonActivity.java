/*
 * Shows a placeholder screen titled game, shake or scan according to the "flag" extra, and leaves
 * the title unchanged for any other value; without extras or that key, the lookup throws.
 */
package com.valvadex.hitcc.discover;

import android.os.Bundle;

import com.valvadex.hitcc.BaseActivity;
import com.hitcc.tcchr.R;

public class ComingSoonActivity extends BaseActivity{

    private String mflag;

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comingsoon);

        mflag = getIntent().getExtras().getString("flag");

        if(mflag.equals("discover_game")){
            setTitle(getResources().getString(R.string.game));
        }
        else if(mflag.equals("discover_shake")){
            setTitle(getResources().getString(R.string.shake));
        }
        else if(mflag.equals("discover_scan")){
            setTitle(getResources().getString(R.string.scan));
        }
	}

}
