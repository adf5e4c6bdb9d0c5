/*
 * Describes a list fragment's data source: the item class and table name, request parameters as
 * string pairs, the fragment type, and a fresh adapter for T.
 */
package cn.galvetor.parent.ui;

import cn.galvetor.parent.adapter.FLBaseAdapter;
import cn.galvetor.parent.application.FRAGMENT_TYPE;

import java.util.Map;

public interface IFLListFragment<T> {

	/**
	 * 数据类类型
	 * @return
	 */
	Class<T> getClazz();
	
	
	/**
	 * 获取表名
	 * @return
	 */
	String getTableName();
	
	
	Map<String, String> getNetParams();

	/**
	 * 适配器引用(创建新的适配器)
	 * @return
	 */
	FLBaseAdapter<T> newAdapter();
	
	
	/**
	 * Fragment类型
	 * @return
	 */
	FRAGMENT_TYPE getFragmentType();


}
