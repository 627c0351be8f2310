/*
 * Shows three guide pages in a swipeable pager. onStart looks up the pager and fills the fragment
 * list, then onResume builds a fresh adapter over that list and returns to the first page. The
 * adapter relies on the list being filled before it is built, so that callback order is required.
 */
package com.ixvovex.android.pcam.main.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.main.fragment.PageOneFragment;
import com.ixvovex.android.pcam.main.fragment.PageThrFragment;
import com.ixvovex.android.pcam.main.fragment.PageTwoFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity
{
	ViewPager view_pager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Translucent status and navigation bars are requested only from API 19, where these
		// window flags exist.
		if (Build.VERSION.SDK_INT >= 19)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.guide_activity);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		view_pager = (ViewPager)findViewById(R.id.view_pager);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A new adapter is built on every resume, so coming back to the activity always starts
		// again at page 0.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount()
			{
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position)
			{
				return mFragments.get(position);
			}
		};
		view_pager.setAdapter(mAdapter);
		// With three pages, a limit of 2 keeps both other pages attached from any position; for
		// example, from page 0, pages 1 and 2 both stay alive.
		view_pager.setOffscreenPageLimit(2);
		view_pager.setCurrentItem(0);
	}


	private void initView()
	{
		// onStart runs again after returning to the activity; add the pages only once
		if (!mFragments.isEmpty())
		{
			return;
		}
		PageOneFragment pageOneFragment = new PageOneFragment();
		PageTwoFragment pageTwoFragment = new PageTwoFragment();
		PageThrFragment pageThrFragment = new PageThrFragment();
		mFragments.add(pageOneFragment);
		mFragments.add(pageTwoFragment);
		mFragments.add(pageThrFragment);
	}
}
