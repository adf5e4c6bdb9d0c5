/*
 * Handles login, logout and the current account on top of the proxy registered in
 * FLParametersProxyFactory, which must be registered first or every call fails on a null proxy.
 * State lives in three places: credentials and the current pid/bid in SP preferences, raw login
 * and baby JSON in database tables, and the parsed LoginInfo/UserInfo in fields. Login is a chain
 * of background tasks. GetLoginInfoTask fetches LoginInfo from the network, or from cached JSON
 * when offline, then starts GetUserInfoTask for a chosen baby, whose result becomes userInfo and
 * is reported to the login listener. Logout asks for confirmation, then LogoutTask clears disk and
 * memory state, stops push and reopens LoginActivity.
 */
package cn.galvetor.parent.core.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.anim.control.Effectstype;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.core.IFLAccountManager;
import cn.galvetor.parent.helper.JPushHelper;
import cn.galvetor.parent.helper.LoadDialogManager;
import cn.galvetor.parent.helper.UmengHelper;
import cn.galvetor.parent.listener.IFLChangeAccountListener;
import cn.galvetor.parent.listener.IFLLoginListener;
import cn.galvetor.parent.ui.activity.LoginActivity;
import cn.galvetor.parent.utils.AppManager;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.SP;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;
import cn.galvetor.parent.view.niftydialog.NiftyDialogBuilder;
import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: FLAccountManager
 * @Description: 帐号管理类
 */
public class FLAccountManager implements IFLAccountManager {

    /**
     * 登陆任务中解析得到的登陆信息
     */
    private LoginInfo bean;

    /**
     * 登陆信息
     */
    private LoginInfo loginInfo;

    /**
     * 帐号信息
     */
    private UserInfo userInfo;

    /**
     * One-shot: every path that reports to it then clears it, so setLoginListener must be called
     * before each login; the single-baby path leaves it set so GetUserInfoTask can report.
     */
    private IFLLoginListener loginListener;

    /**
     * Notified only by changeAccount and never cleared.
     */
    private IFLChangeAccountListener changeAccountListener;

    @Override
    public String[] getUsernameAndPassword() {
        // Either element may be null: index 0 when no username is saved, index 1 when the password
        // is missing or empty. The password was stored Base64-encoded by GetLoginInfoTask and is
        // decoded here with the same flag.
        String[] accountInfo = new String[2];
        SP sp = SP.getInstance(FLParametersProxyFactory.getProxy().getContext());
        accountInfo[0] = sp.getString("username", null);
        String password = sp.getString("password",
                null);
        if (!StringUtils.isEmpty(password)) {
            password = new String(Base64.decode(password.getBytes(),
                    Base64.DEFAULT));
            accountInfo[1] = password;
        }
        return accountInfo;
    }

    @Override
    public void login(LoadDialogManager mLoadDialogManager, String username,
                      String password) {
        // An empty bid makes GetLoginInfoTask pick the baby itself once LoginInfo arrives.
        login(mLoadDialogManager, username, password, "");
    }

    @Override
    public void login(LoadDialogManager mLoadDialogManager, String account,
                      String password, String bid) {
        // The order account, password, bid matters, because doInBackground reads them as
        // params[0], params[1] and params[2].
        new GetLoginInfoTask(mLoadDialogManager)
                .start(account, password, bid);
    }

    /*
     * 直接登陆帐号
     */
    @Override
    public void login(LoadDialogManager mLoadDialogManager, long pid) {
        // Skips LoginInfo entirely: the number becomes params[0] of GetUserInfoTask, so it is sent
        // as "sid" and used as the v1_baby_info key. loginInfo keeps whatever it held.
        new GetUserInfoTask(mLoadDialogManager).start(Long.toString(pid));
    }

    @Override
    public void logout() {
        // Only memory is cleared; the saved credentials and cached JSON remain, so
        // getUsernameAndPassword still returns them afterwards.
        clearMemoryLoginInfo();
    }

    @Override
    public void logout(NiftyDialogBuilder niftyDialogBuilder, Activity activity) {
        // Passes a null LoadDialogManager, so LogoutTask runs without a loading dialog.
        logout(null, niftyDialogBuilder, activity);
    }

    @Override
    public void logout(final LoadDialogManager mLoadDialogManager,
                       final NiftyDialogBuilder niftyDialogBuilder, final Activity activity) {

        // Button 1 confirms and starts LogoutTask; button 2 only dismisses. The activity is passed
        // for the custom view.
        niftyDialogBuilder.withTitle(R.string.dlg_tishi)
                .withMessage(R.string.dialog_word_logout)
                .isCancelableOnTouchOutside(true)
                .withEffect(Effectstype.SlideBottom)
                .withButton1Text(R.string.dialog_word_ok)
                .withButton2Text(R.string.dialog_word_cancle)
                .setCustomView(R.layout.custom_view, activity)
                .withDuration(300)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Dismiss is guarded by isFinishing and a try/catch so a dialog tied
                            // to a finishing activity cannot crash the click; LogoutTask starts
                            // even if dismissing throws.
                            if (!activity.isFinishing()) {
                                niftyDialogBuilder.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new LogoutTask(mLoadDialogManager).start();
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!activity.isFinishing()) {
                        niftyDialogBuilder.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // For a finishing activity the dialog is never shown, so neither button can be pressed and
        // no logout happens.
        if (!activity.isFinishing()) {
            try {
                niftyDialogBuilder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void changeAccount(LoadDialogManager mLoadDialogManager) {
        // Performs no switch itself: the listener is notified only when loginInfo holds at least
        // one baby, otherwise the call does nothing.
        if (loginInfo != null && loginInfo.getBabys() != null
                && loginInfo.getBabys().size() > 0) {
            if (changeAccountListener != null) {
                changeAccountListener.onChangeAccountSuccess();
            }
        }
    }

    @Override
    public void clearMemoryLoginInfo() {
        // Resets only the parsed account state; bean, the listeners and everything on disk are
        // untouched.
        loginInfo = null;
        userInfo = null;
    }

    @Override
    public void clearDiskLoginInfo() {
        // Cached rows are deleted only for ids still held in memory, using uid for v1_login and
        // sid for v1_baby_info. It must therefore run before clearMemoryLoginInfo (LogoutTask
        // keeps that order); with both fields null the tables keep their rows.
        if (loginInfo != null) {
            FLParametersProxyFactory
                    .getProxy()
                    .getDatabaseManager()
                    .deleteJsonDataByPid(
                            "v1_login",
                            Long.toString(loginInfo.getUid()));
        }
        if (userInfo != null) {
            FLParametersProxyFactory
                    .getProxy()
                    .getDatabaseManager()
                    .deleteJsonDataByBid(
                            "v1_baby_info",
                            Long.toString(userInfo.getSid()));
        }
        // Nulls the four keys and commits once; "kinship" and "ACCEPT_MSG" are left as they are.
        SP sp = SP.getInstance(FLParametersProxyFactory.getProxy().getContext());
        sp.put("username", null);
        sp.put("password", null);
        sp.put("PREFS_KEY_PID", null);
        sp.put("PREFS_KEY_BID", null);
        sp.commit();
    }

    @Override
    public void setName(Context context, TextView tv_name) {
        // Falls back to R.string.title_people both when there is no userInfo and when its en_name
        // is empty.
        if (userInfo != null) {
            if (!StringUtils.isEmpty(userInfo.getEn_name())) {
                tv_name.setText(userInfo.getEn_name());
            } else {
                tv_name.setText(R.string.title_people);
            }
        } else {
            tv_name.setText(R.string.title_people);
        }
    }

    @Override
    public void setAvatar(ImageView iv_avatar) {
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getAvator())) {
            FLParametersProxyFactory
                    .getProxy()
                    .getImageManager()
                    .displayImage(
                            StringUtils.makeToUpyunKey_thumb(
                                    userInfo.getAvator(), "!avatar"),
                            iv_avatar,
                            FLParametersProxyFactory.getProxy()
                                    .getImageManager()
                                    .getOptionsIconParent());
        } else {
            FLParametersProxyFactory
                    .getProxy()
                    .getImageManager()
                    .displayImage(
                            "drawable://" + R.drawable.avatar_default_parent,
                            iv_avatar,
                            FLParametersProxyFactory.getProxy()
                                    .getImageManager()
                                    .getOptionsIconParent());
        }
    }

    @Override
    public void setLoginListener(IFLLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void setChangeAccountListener(
            IFLChangeAccountListener changeAccountListener) {
        this.changeAccountListener = changeAccountListener;
    }

    @Override
    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    /**
     * Not part of the interface; offline login uses it to find the cached v1_login row. It returns
     * null before any successful online login and after clearDiskLoginInfo.
     */
    public String getPid() {
        return SP
                .getInstance(FLParametersProxyFactory.getProxy().getContext())
                .getString("PREFS_KEY_PID", null);
    }

    @Override
    public String getBid() {
        // Reads the bid saved by GetUserInfoTask after a successful online fetch; null before that
        // and after clearDiskLoginInfo.
        return SP
                .getInstance(FLParametersProxyFactory.getProxy().getContext())
                .getString("PREFS_KEY_BID", null);
    }

    @Override
    public void setWeeklyList(LearningWeekly learningWeekly) {

    }

    @Override
    public LearningWeekly getLearningWeekly() {
        return null;
    }

    /**
     * Expects params account, password and bid. The outer loginInfo is replaced only by a result
     * that has at least one baby.
     */
    private class GetLoginInfoTask extends BaseTask<String, Void, LoginInfo> {
        /**
         * Set only on the online path, so an offline login always falls through to the one-baby or
         * many-babies choice.
         */
        private String bid;
        private LoadDialogManager dialogManager;

        public GetLoginInfoTask(LoadDialogManager dialogManager) {
            super();
            this.dialogManager = dialogManager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shows before the background work and is closed in onPostExecute, whatever
            // the result.
            if (dialogManager != null) {
                dialogManager.showLoadDialog();
            }
        }

        @Override
        protected LoginInfo doInBackground(String... params) {
            // Writes the outer field rather than a local, and resets it first so a failed attempt
            // never returns the previous attempt's result.
            bean = null;
            // 无网络
            if (!NetUtils.checkNetwork(FLParametersProxyFactory.getProxy()
                    .getContext())) {
                // Offline, no credentials are checked: the cached login JSON for the last saved
                // pid is parsed, giving null when no pid or no row exists.
                String pid = getPid();
                if (!StringUtils.isEmpty(pid)) {
                    String data = FLParametersProxyFactory.getProxy()
                            .getDatabaseManager()
                            .queryJsonDataByPid("v1_login", pid);
                    if (!StringUtils.isEmpty(data)) {
                        bean = JsonUtils.parseDataToObject(data, LoginInfo.class);
                    }
                }
            } else {
                String device = Build.MODEL;
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("username", params[0]);
                postParams.put("password", params[1]);
                postParams.put("device", device);

                bid = params[2];

                // postRequest returns a result code in results[0] and a body in results[1]: JSON
                // on success, a message otherwise.
                String[] results = NetUtils.postRequest(FLParametersProxyFactory
                        .getProxy().getContext(), R.string.url_login,
                        postParams);
                // Only this code leads to parsing and saving; any other code shows results[1] as a
                // toast and returns null.
                if ("1001".equals(results[0])) {
                    bean = JsonUtils.parseDataToObject(results[1],
                            LoginInfo.class);

                    if (bean != null) {
                        // Kinship comes from the first baby, or is null when the list is missing
                        // or empty.
                        String kinship = bean.getBabys() != null && bean.getBabys().size() > 0
                                ? bean.getBabys().get(0).getKinship() : null;
                        SP sp = SP.getInstance(FLParametersProxyFactory
                                .getProxy().getContext());
                        sp.put("username", params[0]);
                        // Saved encoded so getUsernameAndPassword can decode it back to the same
                        // text.
                        sp.put(
                                "password",
                                Base64.encodeToString(
                                        params[1].getBytes(),
                                        Base64.DEFAULT));
                        // The pid is stored under the same key used for the v1_login row inserted
                        // below, which is what lets a later offline login find it.
                        sp.put("PREFS_KEY_PID", Long.toString(bean
                                .getUid()));
                        sp.put("kinship", kinship);
                        sp.commit();

                        FLParametersProxyFactory
                                .getProxy()
                                .getDatabaseManager()
                                .insertJsonDataByPid(
                                        "v1_login",
                                        Long.toString(bean.getUid()),
                                        results[1]);
                    }
                } else {
                    Activity activity = AppManager.getAppManager()
                            .currentActivity();
                    if (activity != null) {
                        ToastUtils.showLongToastOnUI(activity, results[1]);
                    }
                }
            }
            return bean;
        }

        @Override
        protected void onPostExecute(LoginInfo result) {
            super.onPostExecute(result);
            if (dialogManager != null) {
                dialogManager.closeLoadDialog();
            }
            // A result with no babies counts as a failure and goes to onLoginError.
            if (result != null && result.getBabys() != null && result.getBabys().size() > 0) {
                loginInfo = result;
                // Baby choice: an explicit bid wins; with exactly one baby its sid is used; with
                // several, the listener opens the chooser and is cleared, while loginInfo stays
                // set.
                if (!StringUtils.isEmpty(bid)) {
                    // The same dialogManager is passed on, so the next task shows and closes its
                    // own dialog.
                    new GetUserInfoTask(dialogManager).start(bid);
                } else if (loginInfo.getBabys().size() == 1) {
                    new GetUserInfoTask(dialogManager)
                            .start(Long.toString(loginInfo.getBabys().get(0).getSid()));
                } else {
                    // 多个宝贝，展示切换宝贝列表
                    if (loginListener != null) {
                        loginListener.startChangeAccountActivity();
                        loginListener = null;
                    }
                }
            } else {
                if (loginListener != null) {
                    loginListener.onLoginError();
                    loginListener = null;
                }
            }
        }

    }

    /**
     * params[0] is the baby id, sent as "sid" online and used as the v1_baby_info key offline.
     */
    private class GetUserInfoTask extends BaseTask<String, Void, UserInfo> {

        private LoadDialogManager dialogManager;

        public GetUserInfoTask(LoadDialogManager dialogManager) {
            super();
            Log.d("yhp", "FLAccountmanager GetUserInfoTask");
            this.dialogManager = dialogManager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialogManager != null) {
                dialogManager.showLoadDialog();
            }
        }

        @Override
        protected UserInfo doInBackground(String... params) {

            // A local that shadows the outer bean field, so this task never touches it.
            UserInfo bean = null;
            // 无网络
            if (!NetUtils.checkNetwork(FLParametersProxyFactory.getProxy()
                    .getContext())) {
                // Offline reads the JSON saved under the same id by the insertJsonDataByid call
                // below.
                String data = FLParametersProxyFactory.getProxy()
                        .getDatabaseManager()
                        .queryJsonDataByBid(
                                "v1_baby_info",
                                params[0]);
                if (!StringUtils.isEmpty(data)) {
                    bean = JsonUtils.parseDataToObject(data,
                            UserInfo.class);
                }
            } else {
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("sid", params[0]);
                String[] results = NetUtils.postRequest(FLParametersProxyFactory
                        .getProxy().getContext(),
                        R.string.url_getbabyinfo, postParams);
                if ("1001".equals(results[0])) {
                    bean = JsonUtils.parseDataToObject(results[1],
                            UserInfo.class);
                    if (bean != null) {
                        SP sp = SP.getInstance(FLParametersProxyFactory
                                .getProxy().getContext());
                        // Commits the bid immediately so getBid returns it straight away.
                        sp.commit("PREFS_KEY_BID", params[0]);

                        FLParametersProxyFactory
                                .getProxy()
                                .getDatabaseManager()
                                .insertJsonDataByid(
                                        "v1_baby_info",
                                        params[0],
                                        results[1]);
                    }
                } else {
                    Activity activity = AppManager.getAppManager()
                            .currentActivity();
                    if (activity != null) {
                        ToastUtils.showLongToastOnUI(activity, results[1]);
                    }
                }
            }
            return bean;
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            super.onPostExecute(result);
            if (dialogManager != null) {
                dialogManager.closeLoadDialog();
            }
            if (result != null) {
                // userInfo is set before the listener runs so getUserInfo already returns the new
                // value inside onLoginSuccess.
                userInfo = result;
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
                UmengHelper.countLogin(userInfo);

                // 开启推送设置
                boolean isHint = SP
                        .getInstance(
                                FLParametersProxyFactory.getProxy()
                                        .getContext())
                        .getBoolean("ACCEPT_MSG",
                                true);
                JPushHelper.setAliasAndTags(isHint);

            } else {
                if (loginListener != null) {
                    loginListener.onLoginError();
                }

            }

            // Cleared on both branches, which ends this login attempt for the listener.
            loginListener = null;
        }
    }

    /**
     * @ClassName: LogoutTask
     * @Description: 异步清除用户信息
     */
    private class LogoutTask extends BaseTask<Void, Void, Void> {
        private LoadDialogManager mLoadDialogManager;

        public LogoutTask(LoadDialogManager mLoadDialogManager) {
            this.mLoadDialogManager = mLoadDialogManager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mLoadDialogManager != null) {
                mLoadDialogManager.showLoadDialog();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Disk must be cleared before memory, because clearDiskLoginInfo needs loginInfo and
            // userInfo to know which rows to delete.
            clearDiskLoginInfo();
            clearMemoryLoginInfo();

            JPushHelper.logOff();
            // Wrapped so that a failure to stop push does not abort the rest of logout.
            try {
                JPushInterface
                        .stopPush(FLParametersProxyFactory.getProxy()
                                .getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Screens are closed on the UI thread, then the login screen opens.
            Context context = FLParametersProxyFactory.getProxy().getContext();
            AppManager.getAppManager().AppExit(context);
            // FLAG_ACTIVITY_NEW_TASK is needed because the proxy context may not be an Activity,
            // and Android requires the flag when starting an activity from such a context.
            context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (mLoadDialogManager != null) {
                mLoadDialogManager.closeLoadDialog();
            }
            // The success toast is shown only after the login screen has been requested.
            ToastUtils.showLongToast(R.string.login_quit_success);
        }
    }
}
