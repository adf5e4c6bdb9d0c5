/*
 * Hosts MehomeworkFragment under a titled top bar whose left back control closes the screen.
 * initView sets the layout, title and back icon, and attaches the click listener. fillData then
 * commits the fragment into the view_fragment_fl container, so it needs initView's layout to be
 * set first.
 */
package cn.galvetor.parent.ui.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.ui.fragment.MehomeworkFragment;
import cn.galvetor.parent.ui.impl.FLFragmentActivity;

public class MehomeworkActivity extends FLFragmentActivity implements
		View.OnClickListener {

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.common_view_fragment);
		((TextView) findViewById(R.id.common_view_top_tv_title)).setText("周报反馈");
		TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.common_view_top_tv_left_layout);
		
		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set first or
		// the back icon has zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		// The listener sits on the enclosing layout rather than the text view, which is why
		// onClick matches the layout id.
		rl_left.setOnClickListener(this);
		return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_view_top_tv_left_layout:
			finish();
			break;	
		}
	}

	@Override
	public void fillData() {
		MehomeworkFragment mf = new MehomeworkFragment();
		commitFragment(R.id.view_fragment_fl, mf);
	}

}
