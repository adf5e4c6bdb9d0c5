/*
 * Screen that hosts AtMeFragment in the view_fragment_fl container, under a header titled "@" plus
 * the title_me string, with a back arrow.
 */
package cn.galvetor.parent.ui.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.ui.fragment.AtMeFragment;
import cn.galvetor.parent.ui.impl.FLFragmentActivity;

/**
 * @我
 */
public class AtMeActivity extends FLFragmentActivity implements View.OnClickListener {

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.common_view_fragment);
		TextView tv_left=(TextView)findViewById(R.id.common_view_top_tv_left);
		TextView tv_title=(TextView)findViewById(R.id.common_view_top_tv_title);
		// For example, if title_me is "Me", the header reads "@Me".
		tv_title.setText(String.format("@%s", getString(R.string.title_me)));
        RelativeLayout relativeLayout=(RelativeLayout)findViewById(R.id.common_view_top_tv_left_layout);
        Drawable drawable= getResources().getDrawable(R.drawable.btn_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_left.setCompoundDrawables(drawable, null, null, null);
        // The listener is set on the whole left layout rather than on the TextView, so onClick has
        // to match the layout's id.
        relativeLayout.setOnClickListener(this);
        return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
	}

	/**
	 * Left empty because the back click is already registered in initView.
	 */
	@Override
	public void setListener() {
		
	}

	@Override
	public void fillData() {
		// The fragment is only committed here, so the container is filled during the data step
		// rather than in initView.
		commitFragment(R.id.view_fragment_fl, new AtMeFragment());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_view_top_tv_left_layout:
			finish();
			break;

		default:
			break;
		}
	}

}
