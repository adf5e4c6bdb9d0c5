/*
 * Contract declaring a single no-argument method, changeAccount, with no result.
 */
package cn.galvetor.parent.ui;

public interface IFLHomeFragment {

	void changeAccount();

}
