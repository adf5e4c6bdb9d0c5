package cn.galvetor.parent.ui.activity;

import android.view.View;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.ui.impl.FLFragmentActivity;

/**
 * The main screen: the shared top bar, the tab content and the tab bar with its badges.
 */
public class MainActivity extends FLFragmentActivity implements View.OnClickListener {

	private static final int[] TAB_IDS = { R.id.main_tab1, R.id.main_tab2, R.id.main_tab3,
			R.id.main_tab4, R.id.main_tab5 };
	private int currentTab = -1;

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.activity_main);
		return ANIMATION_TYPE.TYPE_NONE;
	}

	@Override
	public void setListener() {
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void fillData() {
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/** Selects the tab and shows its page. */
	private void showTab(int index) {
		currentTab = index;
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
	}

	/** Shows the personal page tab. */
	public void toPersion() {
		showTab(4);
	}
}
