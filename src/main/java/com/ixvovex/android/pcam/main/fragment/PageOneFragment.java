package com.ixvovex.android.pcam.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvovex.android.pcam.R;

/**
 * Intro page 1 of GuideActivity: one image and its text.
 */
public class PageOneFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_page_one, container, false);
	}
}
