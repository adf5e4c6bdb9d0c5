/*
 * Collects free-text feedback and posts it to the server. Tapping send rejects empty text with a
 * toast; it does nothing if there is no login info, and otherwise starts SubmitOpinion with the
 * text. The task shows a loading dialog and posts the token, baby id and content in the
 * background. On the success code it closes the screen; any other outcome shows a failure toast
 * and keeps the text for another try. fillData opens the soft keyboard on the text field shortly
 * after the screen starts.
 */
package cn.galvetor.parent.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：意见反馈------------------------------------------------------------------------
 */
public class FeedbackActivity extends FLActivity implements View.OnClickListener {

    private EditText et_content;

    @SuppressLint("NewApi")
    @Override
    public ANIMATION_TYPE initView() {
        setContentView(R.layout.activity_feedback);
        TextView titleTV = (TextView) findViewById(R.id.common_view_top_tv_title);
        titleTV.setText(R.string.title_feedback);

        // =========================对顶部标题进行初始化========================
        TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_left.setCompoundDrawables(drawable, null, null, null);
        tv_left.setOnClickListener(this);


        TextView tv_right = (TextView) findViewById(R.id.common_view_top_tv_right);
        tv_right.setText(R.string.title_send);
        tv_right.setOnClickListener(this);


        // ============================对内容文本域进行初始化=========================
        et_content = (EditText) findViewById(R.id.feedback_et_content);

        return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_view_top_tv_left:
                finish();
                break;
            case R.id.common_view_top_tv_right:
                // The text is checked as typed; StringUtils decides what counts as empty.
                if (StringUtils.isEmpty(et_content.getText().toString())) {
                    ToastUtils.showShortToast(R.string.prompt_not_null);
                } else {
                    LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
                    // Without login info the tap silently does nothing; doInBackground checks
                    // login info again along with user info.
                    if (loginInfo != null) {
                        // The text becomes params[0] in doInBackground.
                        new SubmitOpinion().start(et_content.getText().toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setListener() {
    }

    @Override
    public void fillData() {
        // Posting with a 50 ms delay runs the keyboard request after the current layout pass, once
        // the field can receive input; failures are only printed.
        et_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = null;
                try {
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_content, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 50);
    }

    private class SubmitOpinion extends BaseTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The load dialog comes from the base class and stays up until onPostExecute closes
            // it.
            mLoadDialogManager.showLoadDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
            UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
            // If login or user info is missing, the task returns null, which falls into the
            // failure toast in onPostExecute.
            if (loginInfo != null && userInfo != null) {
                Map<String, String> netParams = new HashMap<String, String>();
                netParams.put("token", loginInfo.getToken());
                // The baby id sent is the sid of the current user info.
                netParams.put("baby_id", Long.toString(userInfo.getSid()));
                netParams.put("content", params[0]);
                // Only the first element of postRequest's returned array is used as the result
                // code.
                return NetUtils.postRequest(getApplicationContext(), R.string.url_addFeedBack, netParams)[0];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mLoadDialogManager.closeLoadDialog();
            // Only the exact string "1001" counts as success; any other value, null included,
            // shows the failure toast and leaves the screen open.
            if ("1001".equals(result)) {
                ToastUtils.showShortToast(R.string.prompt_submit_success);
                finish();
            } else {
                ToastUtils.showShortToast(R.string.prompt_submit_fail);
            }
        }
    }


}
