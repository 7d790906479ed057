/*
 * Hosts the app's tabbed main screen. On creation it either relaunches itself, when the restored
 * state says the system killed it, or builds the app frame, the TabUIManager and a main-thread
 * MessageHandler. The handler turns numbered messages into UI work: tab building, toasts, progress
 * and tip dialogs, orientation, page requests, exit, finish and brightness. It drops every message
 * once the exit flag is set. Lifecycle callbacks record a numeric state in activityState and
 * report it to MiddlewareProxy and WeituoLoginManager; the dialog queue reads that state so queued
 * dialogs appear only when the activity is not paused or stopped. Page switches return through
 * onSwitchResult, which places the new controller's view with a 3D flip, a slide-out snapshot or a
 * plain replace.
 */
package com.calrenor.hexin.plat.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.calrenor.hexin.android.component.UserPage;
import com.calrenor.hexin.android.component.WebViewUploadFileCompact;
import com.calrenor.hexin.android.component.checkcode.RsaKeyManager;
import com.calrenor.hexin.android.component.settings.VersionControlManager;
import com.calrenor.hexin.android.image.ImagePathResolver;
import com.calrenor.hexin.android.permission.SecurityGuard;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageDialog;
import com.calrenor.hexin.android.ui.StockPage;
import com.calrenor.hexin.android.ui.page.BaseController;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.android.ui.page.PageStackListener;
import com.calrenor.hexin.android.ui.page.TabUIManager;
import com.calrenor.hexin.android.view.Rotate3dAnimation;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.account.WeituoLoginManager;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.android.weituo.component.CustomDialog;
import com.calrenor.hexin.app.AndroidAppFrame;
import com.calrenor.hexin.app.AppFrameBase;
import com.calrenor.hexin.app.AppSession;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.app.event.EventDispatcher;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.app.event.struct.StockSelectionStruct;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.bridge.ServiceLocator;
import com.calrenor.hexin.model.tab.TabInfo;
import com.calrenor.hexin.util.AsyncExecutor;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.common.DensityConfig;
import com.calrenor.hexin.util.storage.DrawableResolver;
import com.calrenor.hexin.util.storage.PreferenceStore;
import com.calrenor.hexin.util.jump.PageJumper;
import com.evtanix.bull.plugininterface.BullTHSUserInterface;
import com.evtanix.bull.plugininterface.BullTcpClientInterface;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Hexin extends TabActivity implements TabUIManager.LoginCallback, PageStackListener
{
    /**
     * Loaded lazily by swapContentView and reused for every slide; each swap installs a new
     * listener on it, replacing the previous one.
     */
    private TranslateAnimation outAnimation;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    /**
     * Bit set built from the STATE_* constants; addStateFlag only ORs bits in, and the only bit
     * ever cleared is STATE_FINISH, in onResume.
     */
    private int stateFlags = 0;
    /**
     * Each flag is a distinct power of two so hasStateFlag can test them independently, e.g.
     * LOGIN|EXIT gives 3, and 3 & STATE_FINISH(4) is 0.
     */
    private static final int STATE_LOGIN = 1;
    private static final int STATE_EXIT = 2;
    private static final int STATE_FINISH = 4;
    private static final int STATE_SYSTEM_KILLED = 8;
    private int currentTab = 0;
    /**
     * Static and reassigned by every initData call, so it points at the controller of the most
     * recently created instance; most users null-check it.
     */
    public static TabUIManager activityController;
    private Typeface typeface;
    private boolean fullScreen = false;
    /**
     * Created in initData; its state field holds the last lifecycle code written here: 2 restart,
     * 3 start, 4 stop, 5 pause, 6 resume.
     */
    private LifecycleState activityState;
    /**
     * Consumed by doAboutScreenChange2, and dropped in onPause when it no longer matches the
     * visible page and in onNewIntent.
     */
    private StockSelectionStruct pendingStockInfo;
    private AppFrameBase appManager;
    private DisplayMetrics displayMetrics;

    private int pendingCount = 0;

    /**
     * FIFO queue of dialogs waiting to show: created lazily by showControllerDialog, drained one
     * head entry at a time by showNextDialog, discarded by initViews.
     */
    private Vector<PendingDialog> pendingDialogs = null;
    /**
     * At most one tip dialog at a time; message 10 cancels a showing one before replacing it, and
     * canShowDialog blocks the queue while it is up.
     */
    private Dialog tipDialog;
    /**
     * Holds the last controller dialog taken from the queue; while it shows, showControllerDialog
     * ignores new dialogs and canShowDialog returns false.
     */
    private Dialog waitDialog;

    /**
     * The MessageHandler from initData; releaseResources strips all its pending messages and
     * runnables.
     */
    private Handler handler;

    private UserPage userPage = null;
    private PageNode pageInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Activity callbacks are registered and InstanceRegistry is emptied before super.onCreate,
        // so the base class starts with no leftover registered instances.
        Logger.d("Hexin", "onCreate(), savedInstanceState=" + savedInstanceState);
        // 添加Activity监听
        this.activityLifecycleCallbacks = new ActivityLifecycleListener();
        // The same listener object must be kept in the field because onDestroy unregisters it by
        // reference.
        that.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        InstanceRegistry.removeAllInstances();
        super.onCreate(savedInstanceState);

        // 获取屏幕分辨率参数
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
        // Scale is dpi over 100 rather than the platform's 160, e.g. 480 dpi gives scale 4.8 while
        // displayMetrics.density is 3.0.
        DensityConfig.scale = displayMetrics.densityDpi / 100.0f;
        // 当前屏幕的像素密度
        DensityConfig.density = displayMetrics.density;

        // onSaveInstanceState always writes killed=true, so any restored bundle from this class
        // takes this branch: a fresh Hexin is started and this one finishes, and initData never
        // runs for it.
        if(isKilled(savedInstanceState))
        {
            Logger.info("AM_LOGIN", "hexinActivity is killed");// 系统回收
            addStateFlag(STATE_SYSTEM_KILLED);
            relaunchHome();
        }
        else
        {
            // 初始化View
            this.initViews2();
            // 初始化界面内容
            this.initContent();
            // 初始化数据
            this.initData();
            // Extras are read only at creation; onNewIntent re-runs only handleProtocolIntent, so
            // a later intent's mStockCode is not applied.
            this.handleIntentExtras();
            // 版本信息
            VersionControlManager.getInstance().refresh();
        }
    }

    /**
     * Copies the "mStockCode" extra into RuntimeDataManager.setTradeToken, passing null when the
     * key is absent; does nothing without extras or without a runtime data manager.
     */
    private void handleIntentExtras()
    {
        final Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if(runtimeDataManager != null)
            {
                runtimeDataManager.setTradeToken(bundle.getString("mStockCode", null));
            }
        }
    }

    /**
     * 初始化界面内容
     */
    @Override
    protected void initContent()
    {
        // Theme index comes from the "_sp_system_theme" preferences, defaulting to 0 when nothing
        // was stored.
        ThemeManager.setCurrentTheme(PreferenceStore.getInt(that, "_sp_system_theme","system_theme", 0));
    }

    @Override
    protected void initData()
    {
        // Order matters: the handler and activityState must exist before TabUIManager receives the
        // handler, and the frame gets its UI manager before startFrame and initFrame run.
        this.handler = new MessageHandler();
        this.activityState = new LifecycleState();
        this.activityController = new TabUIManager(that, this, this.handler);

        this.appManager = AppSession.getAppFrame();

        ((AndroidAppFrame) this.appManager).setUiManager(activityController);
        this.appManager.startFrame();
        this.appManager.initFrame();

        // The tab is synced and tab data requested only after the frame is initialized; the tab
        // list comes back later as message 4, handled by initTabs.
        this.activityController.syncCurrentTab();
        this.activityController.setTabData(this);

        InitializerRegistry.getInstance().runInitializers();

        // TextUtils.isEmpty covers both null and empty, so a key request is issued only when no
        // RSA public key is held yet.
        if(TextUtils.isEmpty(HexinUtils.getRSAPublicKey()))
        {
            RsaKeyManager.getInstance().requestKey();
        }
    }

    /**
     * 重新加载首页
     */
    private void relaunchHome()
    {
        // The replacement instance is started first, then this one finishes.
        launchMainActivity();
        finish();
    }

    /** {@inheritDoc} */
    @Override
    protected void onUserLeaveHint()
    {
        Logger.trace("Hexin", "LandscapeActivity -> onUserLeaveHint==================");
        super.onUserLeaveHint();
    }

    /**
     * 判断是否被系统回收
     */
    private boolean isKilled(Bundle savedInstanceState)
    {
        // False when there is no saved bundle or the "killed" key was never written.
        return null != savedInstanceState ? savedInstanceState.getBoolean("killed", false) : false;
    }

    /**
     * 启动Main Activity
     */
    private void launchMainActivity()
    {
        // Explicit intent for Hexin in this package with no flags; the activity's declared launch
        // mode decides whether an existing instance gets onNewIntent or a new one is created.
        Intent intent = new Intent();
        // The target is this activity's own class.
        intent.setComponent(new ComponentName(that.getPackageName(), Hexin.class.getName()));
        that.startActivity(intent);
    }

    /**
     * 切换屏幕方向
     *
     * @param msg
     *
     */
    private void doChangeScreenOrientation2(Message msg)
    {
        // A missing "screenOrientation" key yields 0, which is
        // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; onResume forces portrait again on the next
        // resume.
        int screenOrientation = msg.getData().getInt("screenOrientation");
        Logger.d("Hexin", "doChangeScreenOrientation(), screenOrientation=" + screenOrientation);
        setRequestedOrientation(screenOrientation);
    }

    /**
     * Dismisses the wait and tip dialogs and drops every queued dialog; releaseResources calls it
     * so no dialog stays attached after destroy.
     */
    public void initViews()
    {
        if(waitDialog != null && waitDialog.isShowing())
        {
            waitDialog.dismiss();
        }
        if(tipDialog != null && tipDialog.isShowing())
        {
            tipDialog.dismiss();
        }
        if(pendingDialogs != null)
        {
            pendingDialogs.removeAllElements();
            pendingDialogs = null;
        }
    }

    /**
     * 消息处理类
     *
     */
    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler
    {
        /**
         * Public so releaseResources can reach and dismiss it through the handler reference.
         */
        public CustomDialog progressDialog = null;

        public void handleMessage(Message msg)
        {
            // Once message 7 sets STATE_EXIT, every later message is dropped, including finish
            // (29) and tab messages.
            if(hasStateFlag(STATE_EXIT))
            {
                return;
            }
            switch(msg.what)
            {
                case 4:
                {
                    // The raw List is handed to initTabs, which reads each element as a TabInfo.
                    List tabList = (List) msg.obj;
                    initTabs(tabList);
                }
                break;

                case 9:
                {
                    Bundle bundle = (Bundle) msg.obj;
                    String content = bundle.getString("toastBody");
                    if(content != null && !content.equals(""))
                    {
                        // toastLengthShort true gives 2000 ms; false or a missing key gives 4000
                        // ms.
                        int duration = bundle.getBoolean("toastLengthShort", false) ? 2000 : 4000;
                        try
                        {
                            // A NullPointerException from the toast is caught and printed, so one
                            // bad toast does not escape handleMessage.
                            ToastUtils.showToast(that, content, duration, 0);
                        }
                        catch(NullPointerException npex)
                        {
                            npex.printStackTrace();
                        }
                    }
                }
                break;

                case 14:
                {
                    // Message 14 dismisses, which skips the OnCancelListener; message 15 cancels,
                    // which fires the listener attached in message 13.
                    if(progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    break;
                }
                case 15:
                {
                    if(progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.cancel();
                    }
                    break;
                }
                case 13:
                {
                    DialogInterface.OnCancelListener cancelListener = null;
                    // A new progress dialog is built only when none is showing; otherwise
                    // cancelListener stays null and the showing dialog keeps its listener and
                    // text.
                    if(!(progressDialog != null && progressDialog.isShowing()))
                    {
                        cancelListener = (DialogInterface.OnCancelListener) msg.obj;
                        Bundle progressDialogBundle = msg.getData();
                        progressDialogBundle = msg.getData();
                        // The body text is read under the key "progressDialigBody", spelled
                        // exactly as senders must write it.
                        String dialogBody = progressDialogBundle.getString("progressDialigBody");

                        progressDialog = DialogFactory.createProgressDialog(that, dialogBody);
                        progressDialog.show();
                    }
                    // The cancel listener from msg.obj is attached only to a dialog created by
                    // this message.
                    if(cancelListener != null)
                    {
                        progressDialog.setOnCancelListener(cancelListener);
                    }
                }
                break;

                case 2:
                {
                    Bundle bundle = (Bundle) msg.obj;
                    String content = bundle.getString("toastBody");
                    if(content != null && !content.equals(""))
                    {
                        // Unlike message 9, this toast has no short option and always lasts 4000
                        // ms.
                        ToastUtils.showToast(that, content, 4000, 0);
                    }
                }
                break;

                case 10:
                {
                    // Message 10 is skipped while finishing; a null or whitespace-only body aborts
                    // with only a trace log, and a null title falls back to lj_notice.
                    if(that.isFinishing())
                    {
                        break;
                    }
                    Bundle bundle = (Bundle) msg.obj;
                    String dialogTitle = bundle.getString("tipDialogTitle");
                    String content = bundle.getString("tipDialogBody");
                    if(content == null || "".equals(content.trim()))
                    {
                        Logger.traceMessage("Hexin -> handleMessage -> null content for dialog "
                                + " dialogTitle = " + dialogTitle);
                        return;
                    }
                    if(dialogTitle == null)
                    {
                        dialogTitle = getResources().getString(R.string.lj_notice);
                    }

                    if(tipDialog != null && tipDialog.isShowing())
                    {
                        tipDialog.cancel();
                    }
                    tipDialog = DialogFactory.createPromptDialog(that,
                            dialogTitle,
                            content,
                            getApplicationContext().getResources().getString(R.string.lj_button_ok));
                    // The OK button cancels the tip and then calls showNextDialog; canShowDialog
                    // refuses while the tip is showing, so queued dialogs resume only after this.
                    tipDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View paramView)
                        {
                            tipDialog.cancel();
                            showNextDialog();
                        }
                    });
                    tipDialog.show();
                    break;
                }
                case 11:
                {
                    // Orientation changes arrive as message 11 with the target value in the
                    // message data.
                    doChangeScreenOrientation2(msg);
                }
                break;

                case 8:
                {
                    PageRequest pageRequest = (PageRequest) msg.obj;
                    // Message 8 carries a PageRequest that is forwarded unchanged to TabUIManager.
                    activityController.handleMessage(pageRequest);
                }
                break;

                case 3:
                {
                    handleTabMessage(msg);
                }
                break;
                case 17:
                {
                    Bundle bundle = msg.getData();
                    // A missing "resetTabIndex" key yields 0, so the first tab is treated as
                    // clicked.
                    int resetTabIndex = bundle.getInt("resetTabIndex");
                    activityController.onTabClicked(resetTabIndex);
                }
                break;

                case 7:
                {
                    // The exit flag is set first so any messages still queued behind this one are
                    // ignored while the frame, session, registry and TCP login are torn down and
                    // Hexin is launched again.
                    addStateFlag(STATE_EXIT);
                    if(appManager != null)
                    {
                        appManager.exitApp();
                    }
                    AppSession.clear();
                    InstanceRegistry.removeAllInstances();
                    if(ServiceLocator.getTcpClientInterface() != null)
                    {
                        ServiceLocator.getTcpClientInterface().logout();
                    }
                    launchMainActivity();
                }
                break;

                case 29:
                {
                    // onResume removes pending 29 messages and clears STATE_FINISH, so a finish
                    // still queued when the activity resumes never runs.
                    addStateFlag(STATE_FINISH);
                    finish();
                }
                break;

                case 23:
                {
                    // Brightness is stored as 0–255, -1 meaning unset, which leaves the window
                    // default; e.g. 128 becomes 128/255 ≈ 0.50.
                    int brightness = PreferenceStore.getInt("electric_setting.dat", "brighten", -1);
                    if(brightness != -1)
                    {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.screenBrightness = brightness / 255f;
                        getWindow().setAttributes(params);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Missing keys give tab 0 and isGoBack false; the tab strip is selected first, then
     * TabUIManager switches pages with the go-back flag as its animation flag.
     */
    private void handleTabMessage(Message msg)
    {
        Bundle bundle = msg.getData();
        int tabIndex = bundle.getInt("toTabIndex");
        boolean isGoback = bundle.getBoolean("isGoBack");
        selectTab(tabIndex);
        switchTab(tabIndex, isGoback);
    }

    /**
     * Adds one subtab per TabInfo, using lj_default_image when an icon name resolves to nothing.
     * It then selects tab 0, registers this as login listener, refreshes the tab and sets
     * STATE_LOGIN. Finally it handles any protocol jump in the launching intent.
     */
    private void initTabs(List<TabInfo> list)
    {
        for(int i = 0, size = list.size(); i < size; i++)
        {
            TabInfo info = list.get(i);
            int iconResId = DrawableResolver.getDrawableId(info.getIconName(), R.drawable.lj_default_image);
            addSubtab2(info.getTitle(), iconResId);
        }
        selectTab(0);
        this.activityController.setLoginListener(this);
        this.activityController.refreshCurrentTab();
        addStateFlag(STATE_LOGIN);
        this.handleProtocolIntent();
    }

    /**
     * 事件回调函数
     *
     * @param keyCode
     * @param event
     *
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On devices where isSdkUserForIceCream is true, the menu key is swallowed when a titleBar
        // exists and the current page has no nodes, or when the current presenter reports
        // handlesBack.
        if(HexinUtils.isSdkUserForIceCream())
        {
            if(keyCode == KeyEvent.KEYCODE_MENU && titleBar != null && !hasPendingItems())
            {
                return true;
            }
            if(keyCode == KeyEvent.KEYCODE_MENU && HexinUtils.isSdkUserForIceCream())
            {
                BaseMenuPage uiPage = MiddlewareProxy.getUiManager();
                if(uiPage != null)
                {
                    BaseController presenter = uiPage.getPresenter();
                    if(presenter != null && presenter.handlesBack())
                    {
                        return true;
                    }
                }
            }
        }
        if(keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            // The search key always opens PageRequest(1, 2299) and is consumed.
            EventDispatcher.dispatch(new PageRequest(1, 2299));
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(activityController != null)
            {
                activityController.handleTabAction(keyCode);
            }
            // Back is consumed even when activityController is null, so the system never finishes
            // the activity from this key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // Routes the back press to TabUIManager like the key path, and never calls super, so the
        // default finish does not happen here.
        if(activityController != null)
        {
            activityController.handleTabAction(KeyEvent.KEYCODE_BACK);
        }
    }

    /**
     * Menu的创建
     *
     * @param menu
     * @return hasMenu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is recorded here only without a titleBar; on API 14 and above an item with id
        // 6035 in group 1 is added, kept in the overflow, and true is returned.
        if(titleBar == null)
        {
            populateMenu(menu);
        }
        if(Build.VERSION.SDK_INT >= 14)
        {
            menu.add(1, 6035, 0, getResources().getString(R.string.lj_menu_suggession)).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_NEVER);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True only when the current page's node iterator has at least one element; a null controller
     * or iterator gives false.
     */
    private boolean hasPendingItems()
    {
        if(activityController == null)
        {
            return false;
        }
        Iterator<com.calrenor.hexin.ui.page.column.PageComponent> nodeIterator = activityController.getCurrentPage().getNodeIterator();
        if(nodeIterator == null || !nodeIterator.hasNext())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Records the menu on every prepare; below API 14 it returns true so the menu is always
        // shown.
        populateMenu(menu);
        if(Build.VERSION.SDK_INT < 14)
        {
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Menu项点击事件
     *
     * @param item
     * @return isItemSeleted
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every non-null item is passed to handleOptionsItem with currentTab, and true is returned
        // even for null, so the item always counts as handled.
        if(item != null)
        {
            if(android.R.id.home == item.getItemId())
                activityController.handleOptionsItem(currentTab, item);
            else
                activityController.handleOptionsItem(currentTab, item);
        }
        return true;
    }

    /**
     * 菜单关闭时
     */
    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        super.onOptionsMenuClosed(menu);
    }

    /**
     * The screen orientation of the device changed
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Logger.d("Hexin", "onConfigurationChanged(), newConfig.orientation=" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);

        // Any exception from the state checks below is caught and discarded.
        try
        {
            int orientation = newConfig.orientation;
            if(activityState.waitingForResult || activityState.isInactive())
            {
                return;
            }
            if(hasStateFlag(STATE_EXIT))
            {
                return;
            }
            if(activityState.waitingForResult || activityState.isInactive())
            {
                return;
            }
            switch(orientation)
            {
                case Configuration.ORIENTATION_LANDSCAPE:
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    break;
                default:
                    break;
            }
        }
        catch(Exception ignored)
        {// 防止意外的Exception
        }

    }

    /**
     * When your activity exits, some state information should be saved
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // 标记Activity被系统回收
        outState.putBoolean("killed", true);
    }

    /**
     * On Activity Result
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 3 goes to ImagePathResolver, which is cancelled on a non-OK result or null data.
        // Requests 1002–1004 go to the web upload helper. Requests 3002 and 3003 go to
        // SecurityGuard. super always runs last.
        Logger.d("Hexin", "onActivityResult(), requestCode=" + requestCode + " ,resultCode=" + resultCode);
        if(requestCode == 3)
        {
            if(resultCode == Activity.RESULT_OK && data != null)
            {
                ImagePathResolver.getInstance().resolveAndNotify(data, this);
            }
            else
            {
                ImagePathResolver.getInstance().cancel();
            }
        }
        
        else if(requestCode == 1002 || requestCode == 1003 || requestCode == 1004)
        {
            RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();
            if(dataManager != null)
            {
                WebViewUploadFileCompact uploadFileCompact = dataManager.getUploadFileCompact();
                if(uploadFileCompact != null)
                {
                    Log.i("Hexin", "onActivityResult->code:" + requestCode);
                    uploadFileCompact.afterSelectPictureOnActivityResult(data, requestCode, this, resultCode);
                }
                // The upload helper is cleared after any of these results, even when it was
                // absent, so each helper receives at most one result.
                dataManager.setUploadFileCompact(null);
            }
        }
        else if(requestCode == 3002)
        {
            SecurityGuard.getInstance().onFirstRequestResult();
        }
        else if(requestCode == 3003)
        {
            SecurityGuard.getInstance().onSecondRequestResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause()
    {
        // Pause code 5 is reported to middleware and the login manager before super; activityState
        // follows after super, which makes canShowDialog refuse queued dialogs.
        Logger.d("Hexin", "onPause()");
        MiddlewareProxy.setLifeCycle(this, 5);
        WeituoLoginManager.getInstance().setLoginState(5);
        super.onPause();
        activityState.state = 5;
        // 向框架声明应用程序中断/恢复了
        if(this.appManager != null)
        {
            this.appManager.onAppPause();
        }
        // The pending stock struct survives a pause only if its page id equals the current page's
        // id, or if no current page is known.
        if(pendingStockInfo != null && MiddlewareProxy.getUiManager() != null)
        {
            StockPage stockPage = MiddlewareProxy.getUiManager().getCurrentPage();
            if(stockPage != null && pendingStockInfo.getPageId() != stockPage.getPageId())
            {
                pendingStockInfo = null;
            }
        }
        // 注销实时数据推送
        MiddlewareProxy.requestStopRealTimeData();
    }

    private void releaseResources()
    {
        // removeCallbacksAndMessages(null) removes every pending message and runnable, including
        // queued showNextDialog runnables, before the progress dialog and the other dialogs are
        // closed.
        if(handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            CustomDialog progressDialog = handler instanceof MessageHandler ? ((MessageHandler) handler).progressDialog : null;
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        AsyncExecutor.release();
        initViews();
    }

    @Override
    public void onDestroy()
    {
        Logger.d("Hexin", "onDestroy()");
        // super runs before cleanup here; the lifecycle callbacks registered in onCreate are
        // unregistered last.
        super.onDestroy();
        releaseResources();
        that.getApplication().unregisterActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
    }

    /** {@inheritDoc} */
    @Override
    public void onRestart()
    {
        Logger.d("Hexin", "onRestart()");
        super.onRestart();
        // Restart code 2 is reported; when an app frame exists, the runtime data is marked not
        // ready and the login manager gets state 2.
        MiddlewareProxy.setLifeCycle(this, 2);
        if(AppSession.getAppFrame() != null)
        {
            RuntimeDataManager runtimeManager = MiddlewareProxy.getmRuntimeDataManager();
            if(runtimeManager != null)
            {
                runtimeManager.isDataReady();
                runtimeManager.isPushEnabled();
                runtimeManager.setDataReady(false);
                WeituoLoginManager.getInstance().setLoginState(2);
            }
        }
        // The controller is attached to the frame again on restart and on resume.
        activityState.state = 2;
        ((AndroidAppFrame) this.appManager).setUiManager(activityController);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onResume()
    {
        Logger.d("Hexin", "onResume()");
        // Portrait is requested before super.onResume, so every resume returns the activity to
        // portrait.
        if(that.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        MiddlewareProxy.setLifeCycle(this, 6);
        ((AndroidAppFrame) this.appManager).setUiManager(activityController);
        // STATE_FINISH is cleared and pending finish messages removed, so a finish queued while in
        // the background does not close a resumed activity.
        stateFlags &= ~STATE_FINISH;
        handler.removeMessages(29);
        // State 6 must be written before showNextDialog, because canShowDialog rejects states 4
        // and 5.
        activityState.state = 6;
        showNextDialog();
        doAboutScreenChange2();
        WeituoLoginManager.getInstance().setLoginState(6);
    }

    /**
     * Runs only after tabs are built and when no result is awaited. It dispatches and clears the
     * pending stock struct when no current stock exists, marks data not ready, and in portrait
     * clears the current stock. If a result is awaited, it only resets that flag.
     */
    private void doAboutScreenChange2()
    {
        Logger.d("Hexin", "doAboutScreenChange(), mActivityState.isWaitingForResult=" + activityState.waitingForResult);
        if(hasStateFlag(STATE_LOGIN) && !activityState.waitingForResult)
        {
            RuntimeDataManager runtimeManager = MiddlewareProxy.getmRuntimeDataManager();
            if(runtimeManager != null)
            {
                if (null == RuntimeDataManager.getCurrentStock())
                {
                    // The pending struct is cleared right after dispatch, so a second resume does
                    // not send it again.
                    this.appManager.dispatchStructEvent(pendingStockInfo);
                    pendingStockInfo = null;
                }
                runtimeManager.setDataReady(false);
            }
            Configuration config = getResources().getConfiguration();
            Logger.d("Hexin", "config.orientation=" + config.orientation);
            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
            }
            else if(config.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                RuntimeDataManager.setCurrentStock((EQBasicStockInfo) null);
            }
        }
        else if(activityState.waitingForResult)
        {
            activityState.waitingForResult = false;
        }
    }

    /**
     * True only when the last recorded lifecycle code is 6, i.e. the activity is resumed.
     */
    public boolean setTranslucentFlags()
    {
        if(activityState.state == 6)
        {
            return true;
        }
        return false;
    }

    @Override
    public void onStart()
    {
        Logger.d("Hexin", "onStart()");
        MiddlewareProxy.setLifeCycle(this, 3);
        super.onStart();
        if(this.handler != null)
        {
            // Message 23 reapplies the saved screen brightness on every start.
            handler.sendEmptyMessage(23);
        }
        WeituoLoginManager.getInstance().setLoginState(3);
        activityState.state = 3;
    }

    /** {@inheritDoc} */
    @Override
    public void onStop()
    {
        Logger.d("Hexin", "onStop()");
        MiddlewareProxy.setLifeCycle(this, 4);
        RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();
        // On API 14 and above, a visible page is paused and marked invisible before super.onStop.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && dataManager != null
                && dataManager.isPageVisible() && getFragmentManager() != null)
        {
            activityController.pauseCurrentTab();
            dataManager.setPageVisible(false);
        }
        super.onStop();
        if(this.activityState != null)
            this.activityState.state = 4;
    }

    /**
     * Checks canShowDialog at once, then posts a runnable that pops the queue head: dialog entries
     * are shown if not finishing, message entries are sent back through the handler. True means a
     * runnable was posted, not that anything was shown.
     */
    public boolean showNextDialog()
    {
        if(!canShowDialog())
        {
            return false;
        }
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {

                // The queue is checked again because it may have been emptied by initViews before
                // the runnable runs.
                if(pendingDialogs != null && pendingDialogs.size() > 0)
                {
                    PendingDialog pd = pendingDialogs.get(0);
                    pendingDialogs.remove(0);
                    if(pd != null)
                    {
                        // Controller dialogs are queued with TYPE_GAO_JI_PAN and carry a Dialog;
                        // other types carry a Message to replay.
                        if(pd.type == PendingDialog.TYPE_GAO_JI_PAN)
                        {
                            waitDialog = pd.dialog;
                            if(!that.isFinishing() && waitDialog != null && !waitDialog.isShowing())
                            {
                                // Touches outside do not close the controller dialog.
                                waitDialog.setCanceledOnTouchOutside(false);
                                waitDialog.show();
                            }
                        }
                        else if(pd.message != null)
                        {
                            handler.sendMessage(pd.message);
                        }
                    }
                }
            }
        });
        return true;
    }

    /**
     * 将页面对话框加入待显示队列
     *
     * @param controller
     */
    @Override
    public void showControllerDialog(BaseController controller)
    {
        // While waitDialog is showing, the new controller dialog is dropped, not queued; the
        // controller must be a PageDialog or the cast throws.
        if(waitDialog == null || !waitDialog.isShowing())
        {
            Dialog dialog = ((PageDialog) controller).getDialog();
            if(pendingDialogs == null)
            {
                pendingDialogs = new Vector<PendingDialog>();
            }
            PendingDialog pendingDialogs2 = new PendingDialog(dialog, null, PendingDialog.TYPE_GAO_JI_PAN);
            pendingDialogs.add(pendingDialogs2);
            showNextDialog();
        }
    }

    /**
     * False while the tip or wait dialog shows. Otherwise true only with a non-empty queue and a
     * state other than 5 (paused) or 4 (stopped). E.g. one queued entry with state 3 gives true;
     * with state 5 it gives false.
     */
    public boolean canShowDialog()
    {
        boolean result = true;

        if(tipDialog != null && tipDialog.isShowing())
        {
            result = false;
        }
        else if(waitDialog != null && waitDialog.isShowing())
        {
            result = false;
        }
        else if(pendingDialogs != null && pendingDialogs.size() > 0 && activityState.state != 5
                && activityState.state != 4)
        {
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * 
     * 用于切换swap之后，再添加新的view
     */
    @Override
    public void onSwitchResult(BaseController controller, int direction)
    {
        // A null controller is ignored; otherwise the new view is placed by direction.
        if(controller != null)
        {
            animateControllerIn(controller, direction);
        }
    }

    /**
     * Direction 1 rotates content 0→90 and 2 rotates 360→270, with FlipAnimationListener finishing
     * each flip; 3 slides via swapContentView; -1 replaces the content directly; any other value
     * does nothing.
     */
    private void animateControllerIn(BaseController controller, int direction)
    {
        switch(direction)
        {
            case 1:
                rotateContent(0, 90, controller, direction);
                break;
            case 2:
                rotateContent(360, 270, controller, direction);
                break;
            case -1:
            case 3:
            {
                View view = controller.getView();
                if(view != null)
                {
                    // The view is first detached from any ViewGroup parent, so the later
                    // getParent() null check normally passes.
                    if(view.getParent() instanceof ViewGroup)
                    {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }

                    try
                    {
                        if(pageContent != null)
                        {
                            if(direction == 3)
                            {
                                swapContentView(view, controller);
                            }
                            else if(view.getParent() == null)
                            {
                                pageContent.removeAllViews();
                                pageContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                            else
                            {
                                StringBuilder exceptionBuilder = new StringBuilder();
                                exceptionBuilder.append("Hexin_setControllerContent():cbasid=")
                                        .append(controller.getCbasId()).append("_id=").append(controller.getPageId());
                            }
                        }
                    }
                    catch(Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 以滑出动画切换内容视图
     * 
     * @param view
     * @param controller
     */
    private void swapContentView(final View view, final BaseController controller)
    {
        // Puts a bitmap of the old content in an ImageView and the new view's bitmap as
        // background. The old image then slides out over the new picture, and the real view is
        // attached when the animation ends. On any exception the view is attached directly.
        ImageView oldImage = new ImageView(this);
        try
        {
            pageContent.buildDrawingCache();
            Bitmap oldBitmap = pageContent.getDrawingCache();
            if(oldBitmap != null && !oldBitmap.isRecycled())
            {
                oldImage.setImageBitmap(oldBitmap);
            }
            view.buildDrawingCache();
            Bitmap newBitmap = view.getDrawingCache();
            if(newBitmap != null && !newBitmap.isRecycled())
            {
                pageContent.setBackgroundDrawable(new BitmapDrawable(getResources(), newBitmap));
            }
            pageContent.removeAllViews();
            pageContent.addView(oldImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if(outAnimation == null)
            {
                // setAnimationListener below replaces the listener of any earlier swap that used
                // this shared animation.
                outAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.lj_out_to_right);
            }
            outAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    int pageId = controller.getPageId();
                    // If another page became current during the slide, only the bitmaps are
                    // released; this view is not attached.
                    if(!isCurrentController(pageId))
                    {
                        recycleViews(oldImage, pageContent);
                        return;
                    }
                    recycleViews(oldImage, pageContent);
                    pageContent.removeAllViews();
                    pageContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });
            oldImage.startAnimation(outAnimation);
        }
        catch(Exception e)
        {
            recycleViews(oldImage, pageContent);
            pageContent.removeAllViews();
            pageContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * ImageViews lose their bitmap and other views their background drawable; both drop the
     * drawing cache, and null entries are skipped.
     */
    private void recycleViews(View... views) {
        for (View view : views) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);// 置空Bitmap资源
                view.destroyDrawingCache();// 清理图片缓存
            } else if (view != null) {
                view.setBackgroundDrawable(null);// 清理Background Drawable资源
                view.destroyDrawingCache();// 清理缓存
            }
        }
    }

    /**
     * 判断逻辑页面是否处于激活状态
     *
     * @param pageId 界面Id
     * @return 是否处于激活状态
     */
    private boolean isCurrentController(int pageId)
    {
        // False only when a presenter exists with a different page id; a missing controller or
        // presenter counts as current.
        if(activityController != null)
        {
            BaseController cController = activityController.getPresenter();
            if(cController != null && cController.getPageId() != pageId)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Rotates around the content's centre for 500 ms with acceleration; fillAfter holds the end
     * angle until FlipAnimationListener swaps the view and starts the return half.
     */
    private void rotateContent(float start, float end, BaseController controller, int direction)
    {
        // Find the center of the container
        final float centerX = pageContent.getWidth() / 2.0f;
        final float centerY = pageContent.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 0.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        if(pageContent != null)
        {
            rotation.setAnimationListener(new FlipAnimationListener(controller, direction));
            pageContent.startAnimation(rotation);
        }

    }

    /**
     * 当逻辑切换页面时执行此方法
     *
     * @param oldTab 原标签
     * @param newTab 目的标签
     */
    @Override
    public boolean handleTabEvent(int oldTab, int newTab)
    {
        // A different tab reports statistics, records the new index and switches without flip,
        // first notifying page 6629 when the target is tab 0; the same tab counts as a re-click.
        // Always returns true.
        if(oldTab != newTab)
        {// 切换其他Tab
            if(newTab == 0)
            {// 切换到主页
                activityController.onPageChanged(6629);
            }
            PageStatistics.reportCurrent();
            MiddlewareProxy.setSelectTabIndex(newTab);
            switchTab(newTab, false);
        }
        else
        {
            activityController.onTabClicked(oldTab);
        }
        return true;
    }

    private void switchTab(int newTab, boolean isFlipAnim)
    {
        // TabUIManager does the switch; the flag chooses the animated form.
        activityController.setCurrentTab(newTab, isFlipAnim);
    }

    /**
     * 旋转动画监听器
     *
     */
    public final class FlipAnimationListener implements Animation.AnimationListener
    {
        /**
         * Direction from animateControllerIn, 1 or 2, choosing the second half of the flip.
         */
        private final int rotation;
        private final BaseController controller;

        /**
         * 初始化旋转动画监听器
         *
         * @param mController
         * @param rotation mTab的旋转方向
         */
        public FlipAnimationListener(BaseController mController,  int rotation)
        {
            this.controller = mController;
            this.rotation = rotation;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // The swap is posted to pageContent so it runs after the first half ends. Direction 1
            // goes 0→90 then 270→360, direction 2 goes 360→270 then 90→0, and the view changes
            // while edge-on.
            pageContent.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Find the center of the container
                    float centerX = pageContent.getWidth() / 2.0f;
                    float centerY = pageContent.getHeight() / 2.0f;
                    View view = controller.getView();
                    int pageId = controller.getPageId();
                    // A switch overtaken by another page stops here, before touching the view
                    // hierarchy.
                    if(!isCurrentController(pageId))
                    {
                        return;
                    }
                    ViewGroup listViews = (ViewGroup) view.getParent();
                    if(listViews != null)
                    {
                        listViews.removeView(view);
                    }

                    // The view is fetched again after detaching, and pageContent is replaced only
                    // when it is non-null.
                    view = controller.getView();
                    if(view != null)
                    {
                        if(pageContent != null)
                        {
                            pageContent.removeAllViews();
                            pageContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    }

                    Rotate3dAnimation rotation = null;
                    if(FlipAnimationListener.this.rotation == 1)
                    {
                        rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 0.0f, false);
                    }
                    else if(FlipAnimationListener.this.rotation == 2)
                    {
                        rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 0.0f, false);
                    }
                    if(rotation != null)
                    {
                        rotation.setDuration(500);
                        rotation.setFillAfter(true);
                        rotation.setInterpolator(new DecelerateInterpolator());
                        pageContent.startAnimation(rotation);
                    }

                }
            });

        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationStart(Animation animation)
        {

        }
    }

    @Override
    public void onNewIntent(Intent newIntent)
    {
        // Drops the pending stock struct and stores the new intent so handleProtocolIntent reads
        // the new extras.
        super.onNewIntent(newIntent);
        pendingStockInfo = null;
        setIntent(newIntent);
        handleProtocolIntent();
    }

    /**
     * Jumps only when the "protocol" extra equals the literal "protocol" and "jumpurl" is
     * non-empty; both keys are removed from the fetched bundle before PageJumper opens the URL.
     */
    private void handleProtocolIntent()
    {
        Intent runIntent = this.getIntent();
        if(runIntent != null)
        {
            Bundle bundle = runIntent.getExtras();
            if(bundle != null && !bundle.isEmpty())
            {
                String protocol = bundle.getString("protocol");
                if(!"protocol".equals(protocol))
                {
                    return;
                }
                String jumpurl = bundle.getString("jumpurl");
                if(TextUtils.isEmpty(jumpurl))
                {
                    return;
                }
                bundle.remove("protocol");
                bundle.remove("jumpurl");
                PageJumper.jumpToPage(jumpurl, null, null);
            }
        }
    }

    public int getActivityState()
    {
        // Returns the last lifecycle code written by the callbacks above.
        return activityState.state;
    }

    @Override
    public void onLoginChanged(boolean hasLogin)
    {
        // A login moves the whole task to the background; a logout does nothing.
        if(hasLogin)
        {
            moveToBack();
        }
    }

    /**
     * Moves the task containing this Activity to the back of the activity history.
     */
    private void moveToBack()
    {
        // Passing true lets this work even when this activity is not the task's root.
        this.moveTaskToBack(true);
    }

    /**
     * Queue entry for pendingDialogs: type decides whether the dialog or the message is used when
     * it reaches the head.
     */
    class PendingDialog
    {
        public static final int TYPE_GAO_JI_PAN = 3;

        public Dialog dialog;
        public Message message;
        public int type;

        public PendingDialog(Dialog dialog, Message message, int type)
        {
            this.dialog = dialog;
            this.message = message;
            this.type = type;
        }
    }

    /**
     * 检测状态
     * @param flag
     * @return
     */
    public  boolean hasStateFlag(int flag) {
        // True only when every bit of flag is set, e.g. flags 5 (LOGIN|FINISH): testing 4 gives
        // 5&4=4, true; testing 2 gives 0, false.
        return (stateFlags & flag) == flag;
    }

    private void addStateFlag(int flag) {
        stateFlags = stateFlags | flag;
    }

    public Typeface getTypeface()
    {
        return typeface;
    }

    public void setTypeface(Typeface typeface)
    {
        this.typeface = typeface;
    }

    private void initViews2(){
    }

    /**
     * 记录当前选项菜单, 选中菜单项后由 BaseMenuPage 关闭
     */
    private void populateMenu(Menu menu)
    {
        setMenu(menu);
    }

    /**
     * True once the tabs are initialized (STATE_LOGIN).
     */
    public boolean isLoggedIn()
    {
        // STATE_LOGIN is never cleared, so this stays true for the rest of the instance's life
        // once tabs are built.
        return hasStateFlag(STATE_LOGIN);
    }

    public boolean isFullScreen()
    {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen)
    {
        this.fullScreen = fullScreen;
    }

    /**
     * 隐藏顶部状态栏占位
     */
    public void clearStatusLayout()
    {
        setStatusBarVisible(false);
    }

    public UserPage getUserPage()
    {
        return userPage;
    }

    public void setUserPage(UserPage userPage)
    {
        this.userPage = userPage;
    }

    public PageNode getPageInfo()
    {
        return pageInfo;
    }

    public void setPageInfo(PageNode pageInfo)
    {
        this.pageInfo = pageInfo;
    }

    /**
     * 判断是否已绑定手机号码
     * 
     * @param callback
     */
    public void checkBindPhone(BullTHSUserInterface.THSIsBindPhone callback)
    {

        // Defaults to login status 1 when no TCP client exists. Status 2 answers callBack(2) at
        // once; otherwise the user interface answers when present, else callBack(1) is sent.
        int loginState = 1;
        BullTcpClientInterface btci = ServiceLocator.getTcpClientInterface();
        if(btci != null)
        {
            loginState = btci.getLoginStatus();
        }
        if(loginState == 2)
        {
            callback.callBack(2);
        }
        else if(ServiceLocator.getThsUserInterface() != null)
        {
            BullTHSUserInterface THSUserInterface = ServiceLocator.getThsUserInterface();
            if(THSUserInterface != null)
            {
                THSUserInterface.isBindPhoneCallback(callback);
            }
        }
        else
        {
            callback.callBack(1);
        }
    }

    /**
     * 获取整个版本的包信息packageInfo
     * 
     * @return
     */
    public PackageInfo getPackageInfo()
    {
        PackageInfo packageInfo = null;
        // With mFrom 0 the info comes from PackageManager under the middleware package name,
        // returning null after printing any lookup error; otherwise it comes from mPluginPackage.
        if(this.mFrom == 0)
        {
            PackageManager pm = getPackageManager();
            try
            {
                packageInfo = pm.getPackageInfo(MiddlewareProxy.getPackageName(), 0);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            packageInfo = mPluginPackage.packageInfo;
        }
        return packageInfo;
    }
}
