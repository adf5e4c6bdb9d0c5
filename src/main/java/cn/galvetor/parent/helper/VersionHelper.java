/*
 * Compares the installed versionCode with the version data in the stored LoginInfo. When the
 * stored version is newer, it shows an optional or a forced update dialog and then downloads or
 * installs the APK. A version log that contains 重要更新 goes only to the forced dialog; every other
 * log goes only to the optional one. checkUpdateFromServer runs CheckUpdate, which shows a loading
 * dialog, fetches fresh version data, writes it into loginInfo and then runs both checks. Both
 * dialogs share one NiftyDialogBuilder, and their update buttons lead to checkApkFileString.
 */
package cn.galvetor.parent.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import cn.galvetor.parent.R;
import cn.galvetor.parent.anim.control.Effectstype;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.VersionBean;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.service.DownloadService;
import cn.galvetor.parent.utils.AppManager;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.MD5Utils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.SDcardUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;
import cn.galvetor.parent.view.niftydialog.NiftyDialogBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查APP更新
 *
 */
public class VersionHelper {
    private static final String TAG = "<VersionUtils>";
    private Activity activity;
    /**
     * Set in the constructor and replaced in CheckUpdate.doInBackground; both checks do nothing
     * while it is null.
     */
    private LoginInfo loginInfo;
    // 提示更新对话框
    private NiftyDialogBuilder niftyDialogBuilder;

    public VersionHelper(Activity activity) {
        this.activity = activity;
        // 本地保存的用户信息
        loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
    }

    /**
     * 对比当前APP版本决定是否需要用户选择更新
     */
    public void checkOptionUpdate(boolean needTips) {

        // needTips controls only the already-latest toast, so with false an up-to-date app shows
        // nothing.
        if (loginInfo != null) {

            // 获得当前客户端版本
            int apiVersionCode = 0;
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                apiVersionCode = info.versionCode;
                // An update is offered only when the stored code is strictly greater, for example
                // 12 against an installed 11. Equal codes take the else branch.
                if (loginInfo.getVersionCode() > apiVersionCode) {
                    // 弹框提示更新(不提示重要更新的内容)
                    if (StringUtils.isEmpty(loginInfo.getVersionslog())
                            || !loginInfo.getVersionslog().contains("重要更新")) {
                        // An empty log also counts as optional, so checkForceUpdate never handles
                        // that case.
                        showOptionUpdateDialog(loginInfo.getVersionslog(),
                                loginInfo.getUpdatePath());
                    }
                } else {
                    if (needTips) {
                        ToastUtils.showShortToast(R.string.dialog_word_latest_version);
                    }
                }
            } catch (Exception e) {
                // Failures, such as a NameNotFoundException from getPackageInfo, are printed and
                // otherwise ignored.
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查需要被强制更新的版本
     */
    public void checkForceUpdate() {

        if (loginInfo != null) {

            // 获得当前客户端版本
            int apiVersionCode = 0;
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                apiVersionCode = info.versionCode;
                // This is the complement of checkOptionUpdate: a newer code shows the dialog here
                // only when the log contains 重要更新.
                if (loginInfo.getVersionCode() > apiVersionCode) {
                    // 重要更新的强制更新
                    if (!StringUtils.isEmpty(loginInfo.getVersionslog())
                            && loginInfo.getVersionslog().contains("重要更新")) {
                        showForceUpdateDialog(loginInfo.getVersionslog(),
                                loginInfo.getUpdatePath());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 弹框强制更新
     */
    private void showForceUpdateDialog(final String updateLog,
                                       final String apkNetUrl) {

        // The builder is created once and reconfigured on every call, so the dialog that was set
        // up last decides the title, buttons and handlers.
        if (niftyDialogBuilder == null) {
            niftyDialogBuilder = new NiftyDialogBuilder(activity,
                    R.style.dialog_untran);
        }
        // The dialog can't be cancelled by the back key or an outside touch and has one button, so
        // it can only be left through the update action.
        niftyDialogBuilder
                .withTitle(R.string.dialog_title_version)
                .withMessage(updateLog).isCancelable(false)
                .isCancelableOnTouchOutside(false)
                .withEffect(Effectstype.SlideBottom).withDuration(300)
                .withButton1Text(R.string.dialog_word_update_now)
                .setCustomView(R.layout.custom_view, activity)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 关闭对话框
                        if (!activity.isFinishing()) {
                            // The dialog is dismissed before the network check, so with no network
                            // only a toast remains, and checkForceUpdate must run again to bring
                            // the dialog back.
                            try {
                                niftyDialogBuilder.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!NetUtils.checkNetwork(activity.getApplicationContext())) {
                            ToastUtils.showShortToast(R.string.network_error);
                            return;
                        }
                        if (!StringUtils.isEmpty(apkNetUrl)) {
                            // 立即更新
                            checkApkFileString(apkNetUrl);
                        } else {
                            ToastUtils.showLongToast(R.string.file_url_null);
                        }
                    }
                });
        // 显示对话框
        if (!activity.isFinishing()) {
            try {
                niftyDialogBuilder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 弹框可选更新
     */
    private void showOptionUpdateDialog(final String updateLog,
                                        final String apkNetUrl) {
        if (niftyDialogBuilder == null) {
            niftyDialogBuilder = new NiftyDialogBuilder(activity,
                    R.style.dialog_untran);
        }
        // Unlike the forced dialog, this one doesn't call isCancelable, and it adds a second
        // button that only dismisses the dialog.
        niftyDialogBuilder
                .withTitle(R.string.dialog_title_version)
                .withMessage(updateLog).isCancelableOnTouchOutside(false)
                .withEffect(Effectstype.SlideBottom).withDuration(300)
                .withButton1Text(R.string.dialog_word_update)
                .withButton2Text(R.string.dialog_word_cancle)
                .setCustomView(R.layout.custom_view, activity)
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 关闭对话框
                        if (!activity.isFinishing()) {
                            try {
                                niftyDialogBuilder.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The check and the URL handling match the forced dialog, so both paths
                        // end in checkApkFileString.
                        if (!NetUtils.checkNetwork(activity)) {
                            ToastUtils.showShortToast(R.string.network_error);
                            return;
                        }
                        if (!StringUtils.isEmpty(apkNetUrl)) {
                            // 开始下载
                            checkApkFileString(apkNetUrl);
                        } else {
                            ToastUtils.showLongToast(R.string.file_url_null);
                        }
                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                if (!activity.isFinishing()) {
                    try {
                        niftyDialogBuilder.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 显示对话框
        if (!activity.isFinishing()) {
            try {
                niftyDialogBuilder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动下载APK服务
     *
     * @param apkNetUrl
     */
    public void startApkDownloadService(String apkNetUrl) {
        // The url extra names the APK to fetch, and canCancel is passed to DownloadService as
        // true.
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra("canCancel", true);
        intent.putExtra("url", apkNetUrl);
        activity.startService(intent);
    }

    /**
     * 检查文件是否存在
     *
     * @param apkNetUrl
     */
    public void checkApkFileString(String apkNetUrl) {
        // The cache file is named after the MD5 of the URL plus .apk, so the same URL always maps
        // to the same local file.
        if (!StringUtils.isEmpty(apkNetUrl)) {
            // 文件保存本地APK路径
            File apkFile = new File(SDcardUtils.getApkCachePath(activity),
                    MD5Utils.md5(apkNetUrl) + ".apk");
            // An existing file doesn't by itself mean the download finished; the status recorded
            // in the database for this URL decides what happens.
            if (apkFile.exists()) {
                // 文件存在本地
                int status = FLParametersProxyFactory.getProxy().getDatabaseManager().queryFileData(apkNetUrl);
                // Status 0 starts the download again, 1 only shows a toast, and 2 installs the
                // file; any other value does nothing.
                switch (status) {
                    // 未下载
                    case 0:
                        LogUtils.d(TAG, "文件不存在下载=====>");
                        // 启动下载服务
                        startApkDownloadService(apkNetUrl);
                        break;
                    // 正在下载
                    case 1:
                        LogUtils.d(TAG, "文件当前正在下载=====>");
                        ToastUtils.showShortToast(R.string.file_downloading);
                        break;
                    // 下载完成
                    case 2:
                        LogUtils.d(TAG, "文件已经存在本地=====>");
                        // 安装APK
                        IntentUtils.installApk(activity, apkFile);
                        break;
                    default:
                        break;
                }
            } else {
                // 文件不存在
                LogUtils.d(TAG, "文件不存在下载=====>");
                // 启动下载服务
                startApkDownloadService(apkNetUrl);
            }
        }

    }

    /**
     * 从服务器检查新版本信息
     *
     * @param loadDialogManager
     */
    public void checkUpdateFromServer(LoadDialogManager loadDialogManager) {
        // Each call starts a new task. The loading dialog opens in onPreExecute and closes in
        // onPostExecute.
        new CheckUpdate(loadDialogManager).start();
    }

    /**
     * 检查应用更新
     */
    private class CheckUpdate extends BaseTask<Void, Void, VersionBean> {
        private LoadDialogManager loadDialogManager;

        public CheckUpdate(LoadDialogManager loadDialogManager) {
            this.loadDialogManager = loadDialogManager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog is closed again in onPostExecute whatever the result is.
            loadDialogManager.showLoadDialog();
        }

        @Override
        protected VersionBean doInBackground(Void... params) {

            // 获取最新的用户数据
            loginInfo = FLParametersProxyFactory
                    .getProxy().getAccountManager().getLoginInfo();
            // Without a stored login, a toast goes to the current activity, and the null result
            // skips the version updates in onPostExecute.
            if (loginInfo == null) {
                Activity activity = AppManager.getAppManager().currentActivity();
                if (activity != null) {
                    ToastUtils.showShortToastOnUI(activity, R.string.prompt_login_null);
                }
                return null;
            }
            Map<String, String> netParams = new HashMap<String, String>();
            // The token is the only request parameter.
            netParams.put("token", loginInfo.getToken());
            String[] jsons = NetUtils.postRequest(FLParametersProxyFactory
                    .getProxy().getContext(), R.string.url_checkupdate,
                    netParams);
            VersionBean versionBean = null;
            // jsons[1] is parsed as a VersionBean only when jsons[0] equals 1001. Any other code
            // shows jsons[1] as a toast and returns null.
            if ("1001".equals(jsons[0])) {
                versionBean = JsonUtils.parseDataToObject(jsons[1],
                        VersionBean.class);
            } else {
                Activity activity = AppManager.getAppManager().currentActivity();
                if (activity != null) {
                    ToastUtils.showShortToastOnUI(activity, jsons[1]);
                }
            }
            return versionBean;
        }

        @Override
        protected void onPostExecute(VersionBean result) {
            super.onPostExecute(result);
            // The loading dialog closes before anything else, including when the result is null.
            loadDialogManager.closeLoadDialog();
            if (result != null) {
                if (loginInfo != null) {
                    // 版本改变
                    loginInfo.setVersionCode(result.getVersionCode());
                    loginInfo.setVersionslog(result.getVersionslog());
                    loginInfo.setUpdatePath(result.getUpdatePath());
                    // 检查提示可选更新
                    checkOptionUpdate(true);
                    // 重要更新不走可选提示，检查强制更新
                    checkForceUpdate();
                }
            }
        }

    }

}
