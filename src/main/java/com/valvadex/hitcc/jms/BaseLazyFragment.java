package com.valvadex.hitcc.jms;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A pager tab that is told when the user sees it or leaves it, the first time apart from the
 * later times; nothing is told before its view exists.
 */
public abstract class BaseLazyFragment extends Fragment {
	private boolean prepared, firstVisible = true, firstInvisible = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		prepared = true;
		if (getUserVisibleHint()) changed(true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (prepared) changed(isVisibleToUser);
	}

	private void changed(boolean visible) {
		if (visible && firstVisible) {
			firstVisible = false;
			onFirstUserVisible();
		} else if (visible) {
			onUserVisible();
		} else if (firstInvisible) {
			firstInvisible = false;
			onFirstUserInvisible();
		} else {
			onUserInvisible();
		}
	}

	public abstract void onFirstUserVisible();

	public abstract void onUserVisible();

	public abstract void onFirstUserInvisible();

	public abstract void onUserInvisible();
}
