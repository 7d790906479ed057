/*
 * Base plugin activity that, when translucency is on, pads its content below the status bar and
 * recolours the status bar on each resume. All three setContentView overloads pass the view
 * through applyStatusBarPadding before setting it. Lifecycle callbacks record an int code in
 * lifecycleState, which onCreate creates after super.onCreate, so that callback must run first.
 * Results for request code 3001 and all permission results are forwarded to SecurityGuard.
 */
package com.calrenor.hexin.plat.android;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.calrenor.hexin.android.permission.SecurityGuard;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.ActivityConfigurator;
import com.calrenor.hexin.util.DeviceUtil;
import com.calrenor.hexin.util.HexinUtils;
import com.ryg.dynamicload.DLBasePluginActivity;

/**
 * 支持透明状态栏的Activity基类
 */
public class TranStatusParentActivity extends DLBasePluginActivity {
    /**
     * activity的生命周期状态
     */
    protected LifecycleState lifecycleState;
    /**
     * 是否使用透明状态栏
     */
    public boolean translucentEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtil.isSpecialDevice()) {
            ActivityConfigurator.configure(that, false);
        }
        lifecycleState = new LifecycleState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a change to the VIP flag or to translucentEnabled shows up the
        // next time the activity resumes.
        if(isTranslucentEnabled()) {
            MiddlewareProxy.statusTranslucent(that);
            boolean isVip = HexinUtils.isUserVIP();//根据是否vip切换状态栏背景
            MiddlewareProxy.changeStatusBackgroud(that, isVip);
        }
        // The codes written are 2 in onRestart, 3 in onStart, 6 in onResume, 4 in onStop and 7 in
        // onDestroy. Nothing is written in onCreate or onPause.
        lifecycleState.state = 6;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout is inflated here without a parent so it can be padded before being set.
        View decorView = getLayoutInflater().inflate(layoutResID, null);
        applyStatusBarPadding(decorView);
        super.setContentView(decorView);
    }

    @Override
    public void setContentView(View view) {
        applyStatusBarPadding(view);
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        applyStatusBarPadding(view);
        super.setContentView(view, params);
    }

    // 透明状态栏时为内容留出状态栏高度的顶部间距
    protected void applyStatusBarPadding(View view) {
        // setPadding replaces all four sides. With a 72px status bar the padding becomes (0, 72,
        // 0, 0), so any existing side or bottom padding is lost.
        if (!isTranslucentEnabled()) return;
        if (null == view) return;

        Context mContext = view.getContext();

        // 检查该平台是否支持透明菜单栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setPadding(0, HexinUtils.getStatusBarHeight(mContext), 0, 0);
        }
    }

    public boolean isTranslucentEnabled() {
        return translucentEnabled;
    }

    /**
     * Only later padding and resume calls see the new value, and padding already applied is not
     * removed.
     */
    public void setTranslucentEnabled(boolean translucentEnabled) {
        this.translucentEnabled = translucentEnabled;
    }

    /**
     * 设置顶部状态栏是否可见
     */
    public void setStatusBarVisible(boolean isVisiable) {
        // Does nothing if the current layout has no view with this id.
        TextView tvLogo = (TextView) findViewById(R.id.hexin_status_bar);
        if (null == tvLogo) return;

        if(isVisiable) {
            tvLogo.setVisibility(View.VISIBLE);
            tvLogo.getLayoutParams().height = HexinUtils.getStatusBarHeight(this);
            tvLogo.setBackgroundResource(R.drawable.lj_titlebar_bg_normal_black);
        }else {
            tvLogo.setVisibility(View.GONE);
        }
    }
    /**
     * 请求码为3001时通知权限管理处理返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code still reaches super after the 3001 check.
        if(requestCode == 3001){
            SecurityGuard.getInstance().onSettingResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is not called, so SecurityGuard alone receives all permission results.
        SecurityGuard.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleState.state = 3;
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleState.state = 4;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleState.state = 7;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        lifecycleState.state = 2;
    }

}
