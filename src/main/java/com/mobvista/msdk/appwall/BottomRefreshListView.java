package com.mobvista.msdk.appwall;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for more when a scroll comes to rest on its last row, showing its bottom view
 * until finishLoading.
 */
public class BottomRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** Hears that the list reached its bottom. */
	public interface ScrollBottomListener {
		void onScroolBottom();
	}

	private ScrollBottomListener listener;

	private View bottomView;

	private boolean loading;

	public BottomRefreshListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public void setBottomView(View bottomView) {
		this.bottomView = bottomView;
	}

	public void setOnScroolBottomListener(ScrollBottomListener listener) {
		this.listener = listener;
	}

	/**
	 * This must be called after each load, or no further bottom request fires.
	 */
	public void finishLoading() {
		loading = false;
		if (bottomView != null) {
			removeFooterView(bottomView);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The check fires only at rest on the last row, never on an empty list, and at most once
		// until finishLoading.
		if (scrollState == SCROLL_STATE_IDLE && !loading && getCount() > 0 && getLastVisiblePosition() >= getCount() - 1 && listener != null) {
			loading = true;
			// The bottom view is not added when the list already has a footer of any kind.
			if (bottomView != null && getFooterViewsCount() == 0) {
				addFooterView(bottomView);
			}
			listener.onScroolBottom();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
