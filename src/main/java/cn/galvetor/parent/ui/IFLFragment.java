/*
 * Fragment setup contract with view, listener and data steps; here initView returns nothing.
 */
package cn.galvetor.parent.ui;

public interface IFLFragment {

	void initView();

	void setListener();

	void fillData();
	
}
