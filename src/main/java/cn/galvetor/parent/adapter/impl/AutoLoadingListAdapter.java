/*
 * Extends the base list adapter so that drawing the last row also updates a footer view, showing a
 * progress indicator or a notice, and asks a listener for more data when the list reaches its end.
 * Four flags pick the footer state. The setters change these flags, and all except setLoadAll call
 * notifyDataSetChanged so that getView runs again. The footer's click handler restarts loading
 * after a network error.
 */
package cn.galvetor.parent.adapter.impl;

import android.view.View;
import android.view.ViewGroup;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.FLBaseAdapter;
import cn.galvetor.parent.view.ListViewFoot;
import cn.galvetor.parent.view.OnShowLast;

public abstract class AutoLoadingListAdapter<T> extends FLBaseAdapter<T> {

	private ListViewFoot footer;
	private boolean autoLoading;
	/**
	 * True while a request started through onShowLast is pending, so drawing the last row again
	 * does not call the listener a second time.
	 */
	private boolean loading;
	private boolean netError;
	private boolean loadAll;

	public boolean getLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		this.notifyDataSetChanged();
	}

	public boolean getAutoLoading() {
		return autoLoading;
	}

	public void setAutoLoading(boolean autoLoading) {
		this.autoLoading = autoLoading;
		// Clears loading so the next draw of the last row calls onShowLast again.
		this.loading=false;
		this.netError=false;
		this.notifyDataSetChanged();
	}

	
	/**
	 * 设置网络错误
	 */
	public void setNetError(boolean netError){
		this.netError = netError;
		// Clearing autoLoading and loading makes getView show the retry notice instead of starting
		// another load.
		this.autoLoading=false;
		this.loading=false;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 全部加载完毕
	 * @param loadAll
	 */
	public void setLoadAll(boolean loadAll){
		// No notifyDataSetChanged here, so the all-loaded notice appears only when the last row is
		// next drawn.
		this.loadAll = loadAll;
	}
	
	private OnShowLast onShowLast;

	public void setOnShowLast(OnShowLast onShowLast) {
		this.onShowLast = onShowLast;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The footer is updated only when the last row is drawn. Precedence is loadAll, then
		// netError, then autoLoading, and otherwise the no-more notice.
		if (position == this.getCount() - 1) {
			if (this.footer != null) {
				if(this.loadAll){
					this.footer.progressView.setVisibility(View.INVISIBLE);
					this.footer.notice.setVisibility(View.VISIBLE);
					this.footer.noticeTextView
							.setText(R.string.loading_all);
				}
				else if(this.netError){
					this.footer.progressView.setVisibility(View.INVISIBLE);
					this.footer.notice.setVisibility(View.VISIBLE);
					this.footer.noticeTextView
							.setText(R.string.loading_more);
				}
				else if(this.autoLoading){
					if(this.loading){
						this.footer.progressView.setVisibility(View.VISIBLE);
						this.footer.notice.setVisibility(View.INVISIBLE);
					}
					else{
						// Set before the listener call so that a redraw caused by the listener
						// fires no second request. onShowLast must be set before autoLoading is
						// turned on.
						this.loading = true;
						this.footer.progressView.setVisibility(View.VISIBLE);
						this.footer.notice.setVisibility(View.INVISIBLE);
						this.onShowLast.onShowLast(0);
					}
				}
				else {
					this.footer.progressView.setVisibility(View.INVISIBLE);
					this.footer.notice.setVisibility(View.VISIBLE);
					this.footer.noticeTextView
							.setText(R.string.loading_no_more);
				}
			}

		}
		// Every row, including the last, is still built by the subclass.
		return getMyView(position, convertView, parent);
	}

	public abstract View getMyView(int position, View convertView, ViewGroup parent);

	public ListViewFoot getFooter() {
		return footer;
	}

	public void setFooter(ListViewFoot footer) {
		this.footer = footer;
		if (footer != null) {
			footer.footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks act only in the network-error or all-loaded states and do nothing
					// otherwise.
					if(AutoLoadingListAdapter.this.netError){
						AutoLoadingListAdapter.this.netError = false;
						AutoLoadingListAdapter.this.autoLoading=true;
						// loading is set here so the redraw from notifyDataSetChanged shows the
						// progress view without calling the listener again.
						AutoLoadingListAdapter.this.loading=true;
						AutoLoadingListAdapter.this.notifyDataSetChanged();
						AutoLoadingListAdapter.this.onShowLast.onShowLast(0);
					}
					else if(AutoLoadingListAdapter.this.loadAll){
						AutoLoadingListAdapter.this.onShowLast.onShowLast(0);
					}
				}
			});
		}
	}
}
