/*
 * Activity setup contract: initView returns the transition animation type, plus listener and data
 * steps.
 */
package cn.galvetor.parent.ui;

import cn.galvetor.parent.application.ANIMATION_TYPE;

public interface IFLActivity {

	ANIMATION_TYPE initView();
	
	void setListener();
	
	void fillData();

}
