/*
 * Lists the babys stored in the current login info, and returns the sid of the tapped entry to the
 * caller as the result. The list is filled in fillData from the account manager. A tap on a
 * UserBean sets RESULT_OK with the sid under "INTENT_EXTRA_KEY_DATA" and closes the screen.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.control.ChangeAccountAdapter;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserBean;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.LogUtils;

/**
 * 功能说明: 切换账号界面
 */
public class ChangeAccountActivity extends FLActivity implements View.OnClickListener {

    private static final String TAG = "<BabySelectActivity>";
    private ListView mListView;

    @Override
    public ANIMATION_TYPE initView() {
        setContentView(R.layout.activity_baby_select);
        // ====================init other views============================
        mListView = (ListView) findViewById(R.id.baby_select_lv);
        return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
    }

    @Override
    public void setListener() {
        // Only items that are UserBean instances end the screen; a tap on anything else is logged
        // and ignored.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                LogUtils.d(TAG, "position=====>" + position);
                Object object = mListView.getItemAtPosition(position);
                if (object instanceof UserBean) {
                    UserBean userBean = (UserBean) object;
                    LogUtils.d("yhp", "loginInfo=====>" + userBean.getSid());
                    Intent intent = new Intent();
                    // The caller reads the chosen sid from this extra in its result handling.
                    intent.putExtra("INTENT_EXTRA_KEY_DATA", userBean.getSid());
                    ChangeAccountActivity.this.setResult(RESULT_OK, intent);
                    ChangeAccountActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void fillData() {
        LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
        // An adapter is attached only for a non-empty list; with no login info or no babys the
        // list stays empty and no result is set.
        if (loginInfo != null && loginInfo.getBabys() != null && loginInfo.getBabys().size() != 0) {
            mListView.setAdapter(new ChangeAccountAdapter(loginInfo.getBabys()));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back id is handled; it finishes without setting a result.
        switch (v.getId()) {
            case R.id.common_view_top_tv_left:
                finish();
                break;
        }

    }

}
