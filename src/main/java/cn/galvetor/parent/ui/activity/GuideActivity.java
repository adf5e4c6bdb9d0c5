/*
 * Shows three guide images followed by a black page in a horizontally paged view, with a page
 * indicator that follows the scroll. When the user scrolls a quarter of a page into the black
 * page, the guide records the app's versionCode under "shown_guide". It then opens LoginActivity
 * if there is no login info, or MainActivity otherwise, with a fade, and closes itself. The
 * isFinished flag makes that exit happen at most once, even though scroll callbacks keep arriving
 * during the transition.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.SP;
import cn.galvetor.parent.view.screenview.CYMultiScreenView;
import cn.galvetor.parent.view.screenview.CYMultiScreenViewScroller;

/**
 * 功能描述: 引导页
 */
public class GuideActivity extends FLActivity {

    private CYMultiScreenView scrollView;
    private CYMultiScreenViewScroller scrollController;
    /**
     * Set on the first exit so later scroll callbacks do not start a second activity.
     */
    private boolean isFinished = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The hardware acceleration flag is placed on the window before super.onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public ANIMATION_TYPE initView() {
        setContentView(R.layout.activity_guide);
        // ================================= 初始化其他类对象 ================================
        scrollView = (CYMultiScreenView) findViewById(R.id.guide_scroll_view);
        scrollController = (CYMultiScreenViewScroller) findViewById(R.id.guide_scroll_controller);
        return ANIMATION_TYPE.TYPE_NONE;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void fillData() {
        // One params object, matching the parent in both directions, is shared by every page
        // image.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // =================================填充图片=============================
        int[] imageResArr = new int[]{
                R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.color.black};
        // Four children in all; the last uses a color resource as its background and serves as the
        // exit page.
        for (int i = 0; i < imageResArr.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(imageResArr[i]);
            scrollView.addView(imageView);
        }

        scrollView.addOnScrollListener(new CYMultiScreenView.OnScrollListener() {
            @Override
            public void onScroll(int scrollX) {
                int w = scrollView.getWidth();
                // Example: w = 1080 with 4 pages gives maxScrollX = 3240 and border = 3510, so the
                // guide exits once scrollX passes 2430, a quarter of the way from the third image
                // into the black page.
                int maxScrollX = w * (scrollView.getChildCount() - 1);
                // 滑过最后一屏的四分之一宽度后进入下一界面
                float border = maxScrollX + w / 4.0F;
                if (scrollX + w > border) {
                    // Once set, the callback returns here before the indicator update below.
                    if (isFinished) {
                        return;
                    }
                    isFinished = true;
                    SP sp = null;
                    try {
                        // If the package lookup fails, no version is stored, but the guide still
                        // navigates away.
                        sp = new SP(GuideActivity.this, "cn.galvetor.parent", Context.MODE_PRIVATE);
                        sp.commit("shown_guide", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    Intent intent;
                    // No login info sends the user to log in; otherwise straight to the main
                    // screen.
                    if (FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo() == null) {
                        intent = new Intent(GuideActivity.this, LoginActivity.class);
                    } else {
                        intent = new Intent(GuideActivity.this, MainActivity.class);
                    }
                    startActivity(intent);
                    // Replaces the activity's own transition animation with a fade.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
                // The indicator is updated on every scroll that does not hit the early return.
                scrollController.scrollCompute(scrollView.getWidth(), scrollX);
            }

            @Override
            public void onViewScrollFinished(int currentScreen) {
                // The indicator also snaps to whichever screen the scroll settles on.
                scrollController.setCurrentPage(currentScreen);
            }
        });
        // Counts only the three image pages (4 children minus 1), so the black exit page gets no
        // indicator dot.
        scrollController.setNumPages(scrollView.getChildCount() - 1);
    }


}
