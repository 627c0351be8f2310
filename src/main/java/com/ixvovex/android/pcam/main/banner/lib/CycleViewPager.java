package com.ixvovex.android.pcam.main.banner.lib;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvovex.android.pcam.main.banner.bean.ADInfo;
import com.ixvovex.android.pcam.tool.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager with dot indicator. With cycling on, the views arrive padded as (last, 1..n,
 * first): landing on a padding page jumps silently to the real page it copies, and the
 * indicator and click callbacks use the ad index 0..n-1.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private List<View> indicators = new ArrayList<View>();
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageCycleViewListener mImageCycleViewListener;
	private CycleViewPagerHandler handler;
	private int time = 5000;
	private int currentPosition = 0;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private boolean isScrolling = false;

	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (getActivity() == null || !isWheel || imageViews.size() <= 1) {
				return;
			}
			if (!isScrolling) {
				int next = currentPosition + 1;
				if (isCycle) {
					if (viewPager.getCurrentItem() != currentPosition) {
						viewPager.setCurrentItem(currentPosition, false);
					}
				} else if (next >= imageViews.size()) {
					next = 0;
				}
				viewPager.setCurrentItem(next, true);
			}
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		handler = new CycleViewPagerHandler(context);
		FrameLayout root = new FrameLayout(context);
		viewPager = new ViewPager(context);
		viewPager.addOnPageChangeListener(this);
		root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(context);
		int margin = Utils.pxFromDp(context, 8);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
		lp.setMargins(margin, margin, margin, margin);
		root.addView(indicatorLayout, lp);
		return root;
	}

	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		imageViews.addAll(views);

		Context context = viewPager.getContext();
		int size = Utils.pxFromDp(context, 8);
		int gap = Utils.pxFromDp(context, 4);
		indicatorLayout.removeAllViews();
		indicators.clear();
		for (int i = 0; i < infos.size(); i++) {
			View dot = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(gap, 0, gap, 0);
			indicatorLayout.addView(dot, lp);
			indicators.add(dot);
		}

		for (int i = 0; i < imageViews.size(); i++) {
			final int index = toInfoIndex(i);
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener != null) {
						mImageCycleViewListener.onImageClick(infos.get(index), index, v);
					}
				}
			});
		}

		viewPager.setAdapter(new ViewPagerAdapter());
		currentPosition = isCycle && imageViews.size() > 1 ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(toInfoIndex(currentPosition));
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		handler.removeCallbacks(wheelRunnable);
		if (isWheel) {
			handler.postDelayed(wheelRunnable, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
		setWheel(isWheel);
	}

	public void hideIndicator() {
		indicatorLayout.setVisibility(View.GONE);
	}

	public void setIndicatorCenter() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorLayout.setLayoutParams(lp);
	}

	private int toInfoIndex(int page) {
		if (!isCycle || imageViews.size() <= 1) {
			return page;
		}
		if (page == 0) {
			return infos.size() - 1;
		}
		if (page == imageViews.size() - 1) {
			return 0;
		}
		return page - 1;
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicators.size(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == selected ? Color.WHITE : Color.parseColor("#80FFFFFF"));
			indicators.get(i).setBackground(dot);
		}
	}

	@Override
	public void onPageSelected(int position) {
		int max = imageViews.size() - 1;
		currentPosition = position;
		if (isCycle && max > 1) {
			if (position == 0) {
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
		}
		setIndicator(toInfoIndex(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			isScrolling = false;
			if (viewPager.getCurrentItem() != currentPosition) {
				viewPager.setCurrentItem(currentPosition, false);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (handler != null) {
			handler.removeCallbacks(wheelRunnable);
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = imageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
