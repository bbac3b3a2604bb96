/*
 * A ListView that inflates one row layout twice, as a header and a footer, and turns clicks on
 * either row into refresh requests. performItemClick sends header clicks to refresh(0) and footer
 * clicks to refresh(1). refresh shows the row's spinner and the refreshing text, then calls the
 * listener. The caller must later call onRefreshComplete, which resets the text and spinners on
 * both rows and notifies the wrapped BaseAdapter so the data rows redraw.
 */
package cn.fendelia.mobile.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带刷新头和"加载更多"尾的列表。点击列表头刷新（onRefresh(0)，取更新的数据），
 * 点击列表尾加载更多（onRefresh(1)，取更早的数据）。调用方改好数据后调用
 * onRefreshComplete，列表随即重绘；参数为-1表示没有更多数据。
 * 列表头占第0行，所以数据行的position要减1。
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		/**
		 * @param updown 0为刷新，1为加载更多
		 */
		public void onRefresh(int updown);
	}

	private OnRefreshListener refreshListener;
	// 列表头
	private View headView;
	// 列表尾
	private View footView;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing the list as parent with attachToRoot false gives the rows list layout params
		// without attaching them; addHeaderView and addFooterView attach them below.
		headView = inflater.inflate(R.layout.mylistview, this, false);
		footView = inflater.inflate(R.layout.mylistview, this, false);
		((TextView) footView.findViewById(R.id.pull_to_refresh_text))
				.setText(R.string.pull_to_refresh_bottom_tap_label);
		addHeaderView(headView, null, true);
		addFooterView(footView, null, true);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * 列表头、列表尾的行点击转为刷新，其余行照常交给OnItemClickListener
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// The single header sits at position 0, so any position below the header count is a header
		// click.
		if (position < getHeaderViewsCount()) {
			refresh(0);
			return true;
		}
		// With a header present, getAdapter returns the wrapper, whose count includes header and
		// footer, e.g. 1 header, 5 data rows and 1 footer give a count of 7, so position 6 is the
		// footer.
		if (getAdapter() != null && position >= getAdapter().getCount() - getFooterViewsCount()) {
			refresh(1);
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	private void refresh(int updown) {
		// Only the tapped row switches to the spinner; the other row keeps its label.
		View v = updown == 0 ? headView : footView;
		((TextView) v.findViewById(R.id.pull_to_refresh_text))
				.setText(R.string.pull_to_refresh_refreshing_label);
		v.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
		// Without a listener the row stays in the refreshing state until onRefreshComplete is
		// called.
		if (refreshListener != null) {
			refreshListener.onRefresh(updown);
		}
	}

	/**
	 * 刷新结束：恢复列表头、尾的文字并重绘数据行；-1表示没有更多数据
	 */
	public void onRefreshComplete(int updown) {
		((TextView) headView.findViewById(R.id.pull_to_refresh_text))
				.setText(R.string.pull_to_refresh_tap_label);
		headView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
		((TextView) footView.findViewById(R.id.pull_to_refresh_text))
				.setText(updown == -1 ? R.string.pull_to_refresh_nomore_label
						: R.string.pull_to_refresh_bottom_tap_label);
		footView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);

		ListAdapter adapter = getAdapter();
		// notifyDataSetChanged belongs to the caller's adapter, so the wrapper is unwrapped first;
		// an adapter that is not a BaseAdapter is not notified.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}
}
