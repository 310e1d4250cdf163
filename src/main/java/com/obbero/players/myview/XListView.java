/*
 * Turns drags at the list's ends into a pull-to-refresh header and a load-more footer around a
 * ListView. onTouchEvent follows the finger's raw Y from move to move. At the top it grows the
 * header's height; at the last row it adds the upward pull into mPullUp. On release it starts a
 * refresh or a load, which calls the IXListViewListener once and sets a flag. That flag blocks
 * another call until stopRefresh or stopLoadMore clears it. Header and footer states change only
 * the arrow, the progress bars and the hint texts.
 */
package com.obbero.players.myview;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbero.players.view.R;

/**
 * A list with a pull-to-refresh header and a load-more footer. The header is always row 0, so
 * item positions are one more than the index of the data; the footer (added with the first
 * adapter) follows the last row. Neither is an item that can be clicked: a tap on the footer, or
 * pulling the list up past its end, loads more; pulling it down past the header's height refreshes.
 */
public class XListView extends ListView {

	/** Drags move the header or footer by only part of the finger's way. */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Upward pull, in dp, past which a release loads more; the constructor turns it into pixels
	 * with the screen density.
	 */
	private static final int PULL_LOAD_MORE_DP = 50;

	/**
	 * States shared by header and footer: normal, ready (releasing now would act) and loading.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;
	/**
	 * Raw Y of the last touch event; -1 means no gesture is being followed, so the next move
	 * starts from its own position.
	 */
	private float mLastY = -1;

	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The header content's layout height, the fully open height: pulling past it arms a refresh,
	 * and a refresh holds the header at it.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private int mPullLoadHeight;
	/**
	 * Total upward pull in pixels, after OFFSET_RADIO damping, while the last row is on screen;
	 * reset on each down and on release.
	 */
	private float mPullUp;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mFooterAdded;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		// The header row starts 0 pixels tall, so it is hidden until pulled; setHeaderHeight
		// changes this height.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Taken from the layout params, so the content layout must give a fixed height there.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mPullLoadHeight = (int) (PULL_LOAD_MORE_DP * context.getResources().getDisplayMetrics().density);
		// Load-more starts off; the footer content stays gone until the caller enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, with the first adapter, so it stays after the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling also clears any load in progress and puts the footer back to normal.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** Ends a refresh: the header closes and shows the time of this refresh. */
	public void stopRefresh() {
		// Only a refresh in progress stamps the time; the header is closed in either case.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time)
					+ new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
		}
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	/** Ends a load-more: the footer offers to load more again. */
	public void stopLoadMore() {
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can arrive with no down before it, after a reset to -1; it then starts from
			// its own position and gives a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// deltaY is positive when the finger has moved down since the last event.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header case: at the top, with the header already open or the finger moving down.
			// Example: height 0, finger down 90 px gives 90 / 1.8 = 50 px of header; past
			// mHeaderHeight the state turns ready.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getLayoutParams().height > 0 || deltaY > 0)) {
				setHeaderHeight((int) (mHeaderView.getLayoutParams().height + deltaY / OFFSET_RADIO));
				setHeaderState(mHeaderView.getLayoutParams().height > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Keeps row 0 at the top while the header grows, so the rows do not scroll away
				// from it.
				setSelection(0);
			} else if (canLoadMore() && getLastVisiblePosition() == getCount() - 1) {
				// Moving the finger up (deltaY negative) adds to mPullUp; moving it down takes
				// some back, never below 0. Example: 90 px up adds 50.
				mPullUp = Math.max(0, mPullUp - deltaY / OFFSET_RADIO);
				setFooterState(mPullUp > mPullLoadHeight ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			// Up, cancel and any other action end the gesture.
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getLayoutParams().height > 0) {
				// Released past full height, the list refreshes; otherwise the partly pulled
				// header closes.
				if (mHeaderView.getLayoutParams().height > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// A pull past mPullLoadHeight loads more; a shorter pull is dropped.
			if (canLoadMore() && mPullUp > mPullLoadHeight) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// The list still gets every event, so it scrolls and clicks as usual.
		return super.onTouchEvent(ev);
	}

	private boolean canLoadMore() {
		// mFooterAdded stops loads before any adapter is set; mPullLoading keeps to one load at a
		// time.
		return mEnablePullLoad && mFooterAdded && !mPullLoading;
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// The header stays open at full height while loading.
		setHeaderHeight(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!canLoadMore()) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights, from pushing back up past 0, are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns 180 degrees when a release would refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading
						: R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/** Told when the list is pulled down to refresh, or asks for more. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
