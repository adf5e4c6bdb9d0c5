/*
 * Shows the user agreement screen, with a top bar whose back button closes it and whose agree
 * button reports acceptance to the caller. initView builds the bar and registers the activity as
 * the click listener for both buttons, and onClick tells them apart by view id. Only the agree
 * path sets a result: RESULT_OK with the INTENT_EXTRA_KEY_AGREE_USER_AGREEMENT extra set to true.
 * A back tap finishes without setting a result.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.ui.impl.FLActivity;

public class UserAgreementActivity extends FLActivity implements View.OnClickListener {

    @Override
    public void setListener() {

    }

    @Override
    public void fillData() {

    }

    @Override
    public ANIMATION_TYPE initView() {
        setContentView(R.layout.activity_user_agreement);

        // 顶部标题栏初始化相关
        TextView tv_title = (TextView) findViewById(R.id.common_view_top_tv_title);
        tv_title.setText(R.string.user_agreement_title);

        TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first. A freshly loaded drawable has bounds of 0, 0, 0, 0, so without this
        // the back icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_left.setCompoundDrawables(drawable, null, null, null);
        tv_left.setOnClickListener(this);

        TextView tv_right = (TextView) findViewById(R.id.common_view_top_tv_right);
        tv_right.setText(R.string.title_agree);
        tv_right.setOnClickListener(this);

        return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_view_top_tv_left: {
                finish();
                break;
            }
            case R.id.common_view_top_tv_right: {
                Intent intent = new Intent();
                intent.putExtra("INTENT_EXTRA_KEY_AGREE_USER_AGREEMENT", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }
}
