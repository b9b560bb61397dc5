/*
 * Fragment pager that serves the fragments of the given list by position.
 */
package com.valvadex.hitcc.adapter.jms;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The tabs of the process-staff screen, one fragment a page. */
public class ProcessFragmentPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragments;

	public ProcessFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position is attached yet.
		// Afterwards it finds that fragment again by its tag.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
