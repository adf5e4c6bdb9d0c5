package cn.galvetor.parent.adapter;

import android.widget.BaseAdapter;

import cn.galvetor.parent.core.ILifeCycleListener;

import java.util.List;

/**
 * Base of the list adapters: rows come from list; subclasses build the views.
 */
public abstract class FLBaseAdapter<T> extends BaseAdapter implements ILifeCycleListener {

	protected List<T> list;

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract void onDestory();
}
