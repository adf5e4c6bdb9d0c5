/*
 * Contract for paged list fragments: it supplies the item class, table name, fragment type and a
 * fresh auto-loading adapter, and turns a JSON string into items of type T.
 */
package cn.galvetor.parent.ui;

import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.application.FRAGMENT_TYPE;

import java.util.List;
import java.util.Map;

public interface IFLPullToUpdateListFragment<T> {

	/**
	 * 主要任务负责初始化noNetLayout和emptyLayout
	 */
	void initPromptView();

	/**
	 * 数据类类型
	 *
	 * @return
	 */
	Class<T> getClazz();

	/**
	 * 获取表名
	 *
	 * @return
	 */
	String getTableName();

	/**
	 * Fragment类型
	 *
	 * @return
	 */
	FRAGMENT_TYPE getFragmentType();

	/**
	 * 适配器引用(创建新的适配器)
	 *
	 * @return
	 */
	AutoLoadingListAdapter<T> newAdapter();

	List<T> parseData(String dataJson);

	/**
	 * Adds implementation-specific entries to paramMap for the given start page and returns an int
	 * whose meaning this interface leaves to implementers.
	 */
	int putExtraNetParams(int startPage, Map<String, String> paramMap);

}
