/*
 * About screen: shows a titled header with a back button and the installed version name, and opens
 * a rating page or a web page from three rows. initView returns a right-in, right-out animation,
 * and setListener points the rows at the same onClick that the back button uses.
 */
package cn.galvetor.parent.ui.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.IntentUtils;

public class AboutUsActivity extends FLActivity implements View.OnClickListener {

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.activity_about_us);
		TextView tv_title=(TextView)findViewById(R.id.common_view_top_tv_title);
		tv_title.setText(R.string.title_about_us);
		TextView tv_left=(TextView)findViewById(R.id.common_view_top_tv_left);
        Drawable drawable= getResources().getDrawable(R.drawable.btn_back);
        // setCompoundDrawables only draws a drawable whose bounds are set, so the bounds are given
        // the drawable's minimum width and height here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		tv_left.setOnClickListener(this);
		
		
		TextView tv_version=(TextView)findViewById(R.id.about_us_tv_version);
		// If the package lookup fails, the stack trace is printed and the version text keeps
		// whatever the layout defines.
		try {
			// For example, a versionName of "2.1" is shown as "V 2.1".
			tv_version.setText("V "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
	}

	@Override
	public void setListener() {
		findViewById(R.id.about_us_view_2).setOnClickListener(this);
		findViewById(R.id.about_us_view_3).setOnClickListener(this);
		findViewById(R.id.about_us_view_4).setOnClickListener(this);
	}

	@Override
	public void fillData() {

	}
	
	@Override
	public void onClick(View v) {
		// Ids not listed here fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.common_view_top_tv_left:
			finish();
			break;
		case R.id.about_us_view_2:
			IntentUtils.toSoftwareRating(this);
			break;
		case R.id.about_us_view_3:
			IntentUtils.netIntent("http://social.example/u/1000000000", this);
			break;
		case R.id.about_us_view_4:
			IntentUtils.netIntent("http://www.parent-app.example", this);
			break;
		default:
			break;
		}
	}

}
