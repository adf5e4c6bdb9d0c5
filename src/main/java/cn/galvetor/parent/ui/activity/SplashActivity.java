/*
 * Shows the splash screen for 1.5 seconds and then sends the user to the guide, login or main
 * screen. Two things run alongside that timer: SplashTask fetches a background image URL, and a
 * silent login starts if stored username, password and bid are all present. The timer and the
 * login callbacks share two flags. waitingLogin clears once there is nothing to wait for, and
 * waitingLaunch marks that the timer fired first. Whichever side finishes last does the
 * navigation, and onKeyDown swallows Back until both are settled.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.application.FLApplicationInitializer;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.core.IFLAccountManager;
import cn.galvetor.parent.helper.JPushHelper;
import cn.galvetor.parent.listener.IFLLoginListener;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.SP;
import cn.galvetor.parent.utils.StringUtils;
import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class SplashActivity extends FLActivity implements IFLLoginListener {
    /**
     * Delay in milliseconds passed to postDelayed; only after it does the timer pick the next
     * screen.
     */
    private final static int SPLASH_DISPLAY_TIME = 1500;// 欢迎界面停留1.5秒
    /**
     * Set only by the timer, when it fires while login is still pending; it tells the login
     * callbacks that they must navigate.
     */
    private boolean waitingLaunch = false;
    /**
     * Starts true and is cleared in fillData when credentials are incomplete, or by either login
     * callback.
     */
    private boolean waitingLogin = true;
    private SP sp;// SharedPreferences控制类
    public static int getPush = 0;
    public static long weekid = 0;

    /**
     * Background view filled by SplashTask once a non-empty image URL arrives.
     */
    private ImageView splash_iv_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //JPush 统计
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //JPush 统计
        JPushInterface.onPause(this);
    }

    @Override
    public ANIMATION_TYPE initView() {
        setContentView(R.layout.activity_splash);
        splash_iv_bg = (ImageView) findViewById(R.id.splash_iv_bg);
        // The image fetch is independent of login and timer; if it is slow or fails, the layout's
        // own background stays.
        new SplashTask().start();
        return ANIMATION_TYPE.TYPE_NONE;
    }

    @Override
    public void fillData() {
        // Waits for the startup thread, or runs startup here, before the proxy is read.
        FLApplicationInitializer.init(getApplication());
        // 获取Push
        String sgetPush = getIntent().getStringExtra("getExtra");
        System.out.println("this is a " + sgetPush);
        sp = SP.getInstance(this);
        // Without a network, cached user info is restored from "v1_baby_info" and MainActivity is
        // opened; a parse failure leaves the account's user info unchanged. Execution still
        // continues to the login below (it restores the cached login info); the timer then opens
        // nothing more.
        if (!NetUtils.checkNetwork(FLParametersProxyFactory.getProxy().getContext())) {
            String strjson = FLParametersProxyFactory.getProxy()
                    .getDatabaseManager().queryJsonData("v1_baby_info");
            Log.d("TTT", "strjson:" + strjson);
            if (strjson != null) {
                try {
                    UserInfo bean = JsonUtils.parseDataToObject(strjson, UserInfo.class);
                    FLParametersProxyFactory.getProxy().getAccountManager().setUserInfo(bean);
                } catch (Exception e) {
                }
            }
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }

        // Silent-login path: the stored credentials and bid decide whether a login request is made
        // at all.
        IFLAccountManager accountManager = FLParametersProxyFactory
                .getProxy().getAccountManager();
        final String[] usernameAndPassword = accountManager.getUsernameAndPassword();
        String bid = accountManager.getBid();
        Log.d("TAG", "bid-------------bid---->" + bid);
        // If any of the three values is empty, no request is sent and the timer decides from
        // whatever login and user info is already held.
        if (StringUtils.isEmpty(usernameAndPassword[0]) ||
                StringUtils.isEmpty(usernameAndPassword[1]) ||
                StringUtils.isEmpty(bid)) {
            waitingLogin = false;
        } else {
            // 在登陆前就判断是否登陆成功
            accountManager.setLoginListener(this);
            // The listener is registered just before this call, so a result delivered while login
            // is running still reaches onLoginSuccess or onLoginError.
            accountManager.login(null, usernameAndPassword[0], usernameAndPassword[1], bid);
        }

        // Three cases when the timer fires. If the guide is needed, the guide opens whatever the
        // login state. If login is settled, LoginActivity opens when login info or user info is
        // null, otherwise MainActivity. If login is still pending, waitingLaunch is set and the
        // callback navigates later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Stops a second navigation when the activity was already finished, for example by
                // the no-network branch.
                if (isFinishing()) {
                    return;
                }
                if (needShowGuide()) {
                    IntentUtils.startActivity(SplashActivity.this, GuideActivity.class, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
                    finish();
                } else if (!waitingLogin) {
                    if (FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo() == null
                            || FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo() == null) {
                        IntentUtils.startActivity(SplashActivity.this, LoginActivity.class, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
                    } else {
                        //main
                        IntentUtils.startActivity(SplashActivity.this, MainActivity.class, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
                    }
                    finish();
                } else {
                    waitingLaunch = true;
                }
            }
        }, SPLASH_DISPLAY_TIME);

        // 开启JPush
        if (sp.getBoolean("ACCEPT_MSG", true) &&
                JPushInterface.isPushStopped(getApplicationContext())) {
            JPushHelper.resumePush();// 恢复Push功能
        }
    }

    /**
     * True when the guide should be shown: the installed versionCode is above the stored
     * "shown_guide" value, which defaults to 0. It returns false if the package
     * lookup fails.
     */
    private boolean needShowGuide() {
        // Example: installed versionCode 5 with stored 4 gives true; with stored 5 or higher it
        // gives false.
        int lastVersion = sp.getInt("shown_guide", 0);
        boolean needShow = false;// 是否需要显示引导
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pi.versionCode > lastVersion) {// 有新版本
                needShow = true;
            } else {
                needShow = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return needShow;
    }

    @Override
    public void setListener() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the timer has fired and login is settled, keys go to the default handling. Before
        // that, only Back is consumed, so it cannot close the splash mid-launch.
        if (waitingLaunch && !waitingLogin) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截后退按钮消息事件
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 异步任务加载图片
     */
    private class SplashTask extends BaseTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String url = null;
            // The request has no parameters; result[1] is parsed as a JSON object whose "data"
            // string is the image URL.
            String[] result = NetUtils.postRequest(getApplicationContext(), R.string.url_loadpic, null);
            try {
                JSONObject obj = new JSONObject(result[1]);
                url = obj.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("yhp", "splshactivity     result:" + result);
            Log.d("yhp", "splshactivity     splash_iv_bg:" + splash_iv_bg);
            // A null or empty URL leaves the current background untouched.
            if (!StringUtils.isEmpty(result)) {
                KJBitmap kjb = new KJBitmap();
                kjb.display(splash_iv_bg, result);
            }
        }

    }

    @Override
    public void onLoginSuccess(UserInfo babyInfo) {
        // If the timer has not fired yet, it will later see waitingLogin false and check login and
        // user info itself.
        waitingLogin = false;
        if (waitingLaunch) {
            IntentUtils.startActivity(SplashActivity.this,
                    MainActivity.class, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
            finish();
        }
    }

    @Override
    public void startChangeAccountActivity() {

    }

    @Override
    public void onLoginError() {
        // On failure after the timer has fired, the user goes to LoginActivity; before that, the
        // timer's own null checks decide.
        waitingLogin = false;
        if (waitingLaunch) {
            IntentUtils.startActivity(SplashActivity.this,
                    LoginActivity.class, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
            finish();
        }
    }
}
