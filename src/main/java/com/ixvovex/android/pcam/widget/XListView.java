/*
 * The header's visible height is the layout height of its container, which grows with finger moves
 * at the top of the list. The header content's height is both the release threshold and the height
 * held during a refresh. A tap on the footer, or an idle scroll ending on the last row while
 * auto-load is on, starts a load-more. The listener's onRefresh and onLoadMore start the work, and
 * the caller ends each with stopRefresh or stopLoadMore.
 */
package com.ixvovex.android.pcam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovex.android.pcam.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer. A refresh and a load-more never
 * run at the same time; each stays on until stopRefresh/stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger movement is divided by this: 18 px of drag adds 10 px of header.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderProgress;
	private int mHeaderHeight;
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	/**
	 * −1 means no touch is being followed; the next event sets the starting y.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mEnableAutoLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mFooterAdded;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContainer = header.findViewById(R.id.xlistview_header_container);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_text);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// The header is added with isSelectable false, so its row takes no selection or clicks.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_text);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer content starts hidden until load-more is turned on.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Added here, once, so the footer stays below every row of the adapter.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setVisibleHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also drops any load in progress and resets the hint and spinner, so the footer always
		// starts idle.
		mLoading = false;
		mFooterHint.setText(R.string.widgets_load_more);
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.widgets_last_update, time));
	}

	public void setColorFooter(int backgroundColor, int textColor) {
		mFooterContent.setBackgroundColor(backgroundColor);
		mFooterHint.setTextColor(textColor);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			setVisibleHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setText(R.string.widgets_load_more);
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		// No flags are checked here; the touch code checks them before calling.
		setVisibleHeaderHeight(mHeaderHeight);
		mHeaderHint.setText(R.string.widgets_refreshing_label);
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterHint.setText(R.string.widgets_refreshing_label);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getVisibleHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Negative heights clamp to 0. Unless a refresh is running, the hint shows the release
		// text above the threshold and the pull text at or below it.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
		if (!mRefreshing) {
			mHeaderHint.setText(lp.height > mHeaderHeight ? R.string.widgets_release_label : R.string.widgets_pull_label);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header only moves at the top of the list, with the header already showing or the
			// finger moving down, so an upward drag shrinks the header before the list scrolls.
			// setSelection(0) keeps the header row in view.
			if (mEnablePullRefresh && !mRefreshing && !mLoading && getFirstVisiblePosition() == 0
					&& (getVisibleHeaderHeight() > 0 || deltaY > 0)) {
				setVisibleHeaderHeight(getVisibleHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// Release above the threshold starts a refresh; otherwise the header collapses, unless
			// a refresh already holds it open.
			if (mEnablePullRefresh && !mRefreshing && !mLoading && getVisibleHeaderHeight() > mHeaderHeight) {
				startRefresh();
			} else if (!mRefreshing) {
				setVisibleHeaderHeight(0);
			}
			break;
		}
		// Events always pass on, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer row.
		if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
