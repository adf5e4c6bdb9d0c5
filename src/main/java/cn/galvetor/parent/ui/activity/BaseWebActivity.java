/*
 * Shows a web page whose address and title arrive as "url" and "title" intent extras, inside a
 * screen with a back title bar. initView finds the views and fillData configures the WebView and
 * loads the page, so fillData depends on the fields initView sets. The WebViewClient sends .apk
 * and tel: links to IntentUtils and switches between the progress bar, the page and an error
 * prompt. The WebChromeClient moves page-requested custom views into a black fullscreen holder,
 * hiding the title bar and status bar; the Back key and onPause both leave that mode. The
 * lifecycle methods pause, resume and tear down the WebView.
 */
package cn.galvetor.parent.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 功能：webview加载
 */
public class BaseWebActivity extends FLActivity implements View.OnClickListener {

    /**
     * Context for the fullscreen holder built in showCustomView.
     */
    private Activity activity = this;
    private ProgressBar pb;
    private TextView tv_prompt;
    private WebView webView;
    private ViewGroup viewGroup;
    private String webUrl;
    private View view_topTitle;
    private static final String TAG = "<BaseWebActivity>";
    /**
     * One shared match-parent params object, used both for the custom view inside the holder and
     * for the holder inside viewGroup.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private WebChromeClient webChromeClient;
    /**
     * Fullscreen state: showCustomView sets all three together, and hideCustomView clears the
     * holder and view but not the callback.
     */
    private FullscreenHolder mFullscreenContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;

    @Override
    public ANIMATION_TYPE initView() {
        setContentView(R.layout.web_view);
        // =========================对顶部标题进行初始化========================
        TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // from its minimum size first.
        Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_left.setCompoundDrawables(drawable, null, null, null);
        tv_left.setOnClickListener(this);
        // =========================对顶部标题进行初始化========================
        viewGroup = (ViewGroup) findViewById(R.id.web_view_fl);
        webView = (WebView) findViewById(R.id.web_view_wb);//初始化webview
        pb = (ProgressBar) findViewById(R.id.web_view_pb);//初始化进度条
        tv_prompt = (TextView) findViewById(R.id.common_view_tv_prompt);
        return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back id finishes the screen; any other id is ignored.
        switch (v.getId()) {
            case R.id.common_view_top_tv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void setListener() {
    }


    /**
     * 作用：定制后的WebViewClient
     */
    private class WeiboWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means this method handled the URL and the WebView does not load it;
            // false lets the WebView load the URL itself.
            boolean result = false;
            if (null != url) {
                // The suffix check is case-sensitive, so only a lowercase ".apk" ending is handed
                // off.
                if (url.endsWith(".apk")) {
                    IntentUtils.netIntent(url, BaseWebActivity.this);
                    result = true;
                } else if (url.startsWith("tel:")) {
                    // Keeps everything after the first colon, so "tel:12345" dials "12345".
                    String phoneCode = url.substring(url.indexOf(":") + 1);
                    IntentUtils.phoneIntent(phoneCode, BaseWebActivity.this);
                    result = true;
                }
            }
            return result;
        }

        // 加载开始
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.d(TAG, "url=====>" + url);
            // The empty document loaded after an error keeps the error prompt.
            if ("about:blank".equals(url)) {
                return;
            }
            // Each real page start undoes an earlier error state: the prompt is hidden and the
            // WebView shown again.
            pb.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        // 接收的错误
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.d(failingUrl, "description=====>" + description);
            // Replaces the WebView's own error page with empty content before the prompt is shown
            // over it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // The WebView's description text is shown with a trailing "~".
            tv_prompt.setText(description + "~");
            tv_prompt.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        // 加载结束
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pb.setVisibility(View.GONE);
            // Before KitKat, fillData turns image loading off, so text renders first and images
            // are fetched only once the first page has finished.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
        }
    }

    @Override
    public void fillData() {
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("url");
        view_topTitle = findViewById(R.id.common_view_top_root);
        String title = intent.getStringExtra("title");
        TextView tv_title = (TextView) findViewById(R.id.common_view_top_tv_title);
        tv_title.setText(title);

        WebSettings settings = webView.getSettings();// 获得设置属性
        // KitKat and later load images right away; older versions defer them until onPageFinished
        // turns loading back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        // 设置支持javascript脚本
        settings.setJavaScriptEnabled(true);
        // 是否使能访问文件（File URL）
        settings.setAllowFileAccess(true);
        // 设置支持缩放
        settings.setSupportZoom(true);
        // A scale of 0 leaves the initial zoom to the WebView's default.
        webView.setInitialScale(0);
        // 设置内置的缩放控件。,若为false,则该WebView不可缩放
        settings.setBuiltInZoomControls(true);
        // The plugin state is set only on ECLAIR_MR1 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            // 设置pluginstate
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        // Lets page scripts open windows without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 隐藏原生的缩放控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Pinch zoom stays on through setBuiltInZoomControls, while the on-screen zoom buttons
            // are hidden: through the settings API from Honeycomb on, or through reflection on
            // older versions.
            setDisplayZoomControls(settings, false);
        } else {
            setControllsDisEnable();
        }
        // Kept in a field because onKeyDown, onPause and onDestroy call it directly, not just the
        // WebView.
        webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The WebView reports progress from 0 to 100, which is passed straight to the bar.
                pb.setProgress(newProgress);
            }

            @Override
            public void onShowCustomView(View view,
                                         WebChromeClient.CustomViewCallback callback) {
                LogUtils.d(TAG, "onShowCustomView=====>");
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                LogUtils.d(TAG, "onHideCustomView=====>");
                hideCustomView();
            }

        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WeiboWebViewClient());
        webView.loadUrl(webUrl);
    }

    /**
     * Only called from the Honeycomb branch of fillData, where setDisplayZoomControls exists.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setDisplayZoomControls(WebSettings settings, boolean value) {
        settings.setDisplayZoomControls(value);
    }

    /**
     * * 全屏容器界面
     */
    static class FullscreenHolder extends FrameLayout {

        /**
         * Black background so the area around a smaller custom view reads as fullscreen.
         */
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(
                    android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch that reaches the holder so it never falls through to the
            // WebView underneath.
            return true;
        }

    }

    private void showCustomView(View view,
                                WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Lets fullscreen content rotate with the device; hideCustomView forces portrait again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        view_topTitle.setVisibility(View.GONE);
        // A new holder is built for each fullscreen session and dropped in hideCustomView.
        mFullscreenContainer = new FullscreenHolder(activity);
        mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        // Add the custom view to its container.
        viewGroup.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
        // Setting this marks fullscreen as active; both the early return above and the guard in
        // hideCustomView test it.
        mCustomView = view;
        setStatusBarVisibility(false);
        mCustomViewCallback = callback;
    }

    private void hideCustomView() {
        // Runs even when no custom view is shown, so every call, including the one from each
        // onPause, pins the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The guard makes repeated hides harmless, since Back, onPause and the WebView itself can
        // all trigger one.
        if (mCustomView != null) {
            view_topTitle.setVisibility(View.VISIBLE);
            setStatusBarVisibility(true);
            viewGroup.removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            // The WebView is told last, after the holder is already gone from the layout.
            mCustomViewCallback.onCustomViewHidden();
        }

    }

    /**
     * 设置是否全屏显示
     */
    private void setStatusBarVisibility(boolean visible) {
        // setFlags only changes the bits in the mask: visible=true clears FLAG_FULLSCREEN,
        // visible=false sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Pre-Honeycomb path: replaces the WebView's private zoom controller field with one whose
     * controls are hidden. Any reflection failure is printed and ignored, leaving the default
     * buttons.
     */
    private void setControllsDisEnable() {
        try {
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            field.set(webView, mZoomButtonsController);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hidden title means fullscreen, so Back leaves fullscreen; with a visible title and
        // history it goes back. Otherwise Back falls to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (webView.canGoBack() || view_topTitle.getVisibility() != View.VISIBLE)) {
            if (view_topTitle.getVisibility() == View.VISIBLE) {
                webView.goBack();
                LogUtils.d(TAG, "返回=====>");
            } else {
                // Goes through the chrome client, which calls hideCustomView.
                webChromeClient.onHideCustomView();
                LogUtils.d(TAG, "不能返回退出全屏=====>");
            }
            return true;
        } else {
            LogUtils.d(TAG, "不能返回=====>");
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * getMethod finds only public no-argument methods with this name; if the lookup or call fails,
     * the error is printed and the activity carries on.
     */
    private void callHiddenWebViewMethod(String name) {
        if (webView != null) {
            try {
                Class webViewClass = Class.forName("android.webkit.WebView");
                Method method = webViewClass.getMethod(name, new Class[]{});
                method.invoke(webView, new Object[]{});
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        try {
            // The activity's own pause runs before the WebView is paused.
            super.onPause();
            //调用WebView隐藏的onPause()
            callHiddenWebViewMethod("onPause");
            // pauseTimers is process-wide and affects every WebView, not just this one.
            webView.pauseTimers();// 暂停所有Webview计时
            // Leaving the screen also exits fullscreen and resets the orientation to portrait.
            webChromeClient.onHideCustomView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            //调用WebView隐藏的onResume()
            callHiddenWebViewMethod("onResume");
            // Pairs with pauseTimers in onPause; without it, scripts and layout timers would stay
            // stopped after returning.
            webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // Teardown order: stop the current page, then close the window and detach the WebView
            // from its parent before destroy.
            webView.loadUrl("about:blank");
            webChromeClient.onCloseWindow(webView);
            viewGroup.removeView(webView);
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();//释放资源
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
