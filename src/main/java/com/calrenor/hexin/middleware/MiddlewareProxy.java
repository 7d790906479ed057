/*
 * Routes app code to shared managers and to the plugin's TCP client and user services, all through
 * static methods on one class. init stores the managers in static fields, and nearly every method
 * checks the needed field or service for null and returns a default such as null, "", -1 or false
 * when it is absent. Every network request overload first offers the call to
 * AllaLiaCommunicationManager's hook, opens the loading dialog for foreground calls, fills a
 * TcpRequestParamBuilder, and then hands it to requestReal, which picks a thread. The class also
 * keeps listener lists, a cached hardware-info string and status-bar helpers that work on the
 * current activity's decor view.
 */
package com.calrenor.hexin.middleware;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.component.FontSettingLayout;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.StatLogger;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.StockPage;
import com.calrenor.hexin.android.ui.callback.RefreshCallback;
import com.calrenor.hexin.android.ui.page.BaseController;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.android.ui.page.PageDataSource;
import com.calrenor.hexin.android.ui.page.TabUIManager;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.app.AppFeature;
import com.calrenor.hexin.app.AppFrameBase;
import com.calrenor.hexin.app.AppSession;
import com.calrenor.hexin.app.AndroidAppFrame;
import com.calrenor.hexin.app.FunctionManager;
import com.calrenor.hexin.app.PageJumpManager;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.app.event.EventDispatcher;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.request.Request;
import com.calrenor.hexin.app.event.request.StopRequest;
import com.calrenor.hexin.app.event.struct.StockEvent;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.NodeStore;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.middleware.auth.AuthListener;
import com.calrenor.hexin.middleware.config.HangqingConfigManager;
import com.calrenor.hexin.middleware.bridge.ServiceLocator;
import com.calrenor.hexin.middleware.namechange.NameChangeListener;
import com.calrenor.hexin.middleware.cache.CacheSizeCalculator;
import com.calrenor.hexin.middleware.goldvhttp.AllaLiaCommunicationManager;
import com.calrenor.hexin.plat.android.ActivityCallback;
import com.calrenor.hexin.plat.android.Hexin;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.DESCrypt;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.PreferenceStore;
import com.calrenor.hexin.util.jump.AppResources;
import com.evtanix.bull.plugininterface.BullTHSUserInterface;
import com.evtanix.bull.plugininterface.BullTcpClientInterface;
import com.evtanix.bull.plugininterface.TcpRequestParamBuilder;
import com.ryg.dynamicload.proxy.DLActivityProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class MiddlewareProxy {
    private static final String APPNAME = "appname";
    private static final String APP_VERSION = "appver";
    private static final String DEVICE = "device";
    private static final String DEVICE_ID = "deviceid";
    private static final String FOR = "for";
    private static final String INNER_VERSION = "innerver";
    private static final String INTERNALVERSION = "internalVersion";
    private static final String MODEL = "model";
    private static final String NET = "net";
    private static final String OSVERSION = "osversion";
    private static final String PLATFORM = "platform";
    private static final String POSTSCANID = "postscanid";
    private static final String SDKN = "sdkn";
    private static final String SDK_NUM = "sdknum";
    private static final String SERVER_ADDRESS = "serverAddr";
    private static final String SIGN_AND = "&";
    private static final String SIGN_EQAL = "=";
    private static final String SOURCEID = "sourceid";
    private static final String TAG = "MiddlewareProxy";
    private static final String TYPE = "type";
    private static final String USERID = "userid";
    private static final String USERNAME = "username";
    /**
     * Each CLR_ constant is an index into PALETTE, not a color value; for example CLR_A80000 = 7
     * and getPaletteColor(7) returns 0xFFA80000.
     */
    public static final int CLR_00FF00 = 2;
    public static final int CLR_00FFFFF = 3;
    public static final int CLR_A80000 = 7;
    public static final int CLR_FFFFFF = 15;
    /**
     * This has the same bit value as WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.
     */
    public static final int FLAG_STATUS_TRANSLUCENT = 0x04000000;

    public static final String HK_MARKET_ID_C = "178";
    public static final String HK_MARKET_ID_M = "177";
    public static final int NEWS_INVALID = 0;
    public static final int NEWS_READED = 2;
    public static final int NEWS_UNREAD = 1;
    /**
     * init sets these static managers and destroy clears most of them. destroy leaves
     * mUiControllerFactory, mMobileDataCache and mFunctionManager as they were, so their getters
     * still return the old instances afterwards.
     */
    private static HangqingConfigManager mHangqingConfigManager;
    private static CacheSizeCalculator mMobileDataCache;
    private static BaseMenuPage mUiManager;
    private static AppResources mConfigManager;
    private static NodeStore mNodeManager;
    private static PageJumpManager mPageJumpManager;
    private static PageDataSource mUiControllerFactory;
    private static RuntimeDataManager mRuntimeDataManager;
    private static FunctionManager mFunctionManager;
    /**
     * Chooses which RuntimeDataManager event slot getTitleLabelListStruct and
     * saveTitleLabelListStruct read or write. setSelectTabIndex changes it, and the value starts
     * at 0, the main event.
     */
    private static int selectTabIndex = 0;
    private static int serverType = -1;
    private static final String ENCODE_TYPE_GBK = "GBK";

    private static final String INVALID_DATA = "--";
    private static final String THS_PACKAGE_NAME = "com.evtanix.plat.android";
    private static final String LIEJIN_PACKAGE_NAME = "com.evtanix.android.moneyshot";
    /**
     * Stays null until setPluginPackageName is called, and getPackageName returns it unchanged.
     */
    private static String mPluginPackageName;
    /**
     * add, remove and setLifeCycle all synchronize on this list, so registration and dispatch
     * never run at the same time on different threads.
     */
    private static final List<ActivityCallback> mActivityLifeCycleListeners =
            new ArrayList<ActivityCallback>();
    /**
     * The Vector starts with capacity 5 and grows as needed. addAuthProcessListener keeps out null
     * and equal duplicates.
     */
    private static final Vector<AuthListener> mAuthProcessListenerList =
            new Vector<AuthListener>(5);
    /**
     * This one callback instance is passed to every bullTcpClient.request call that requestReal
     * makes.
     */
    private static final BullTcpClientInterface.TcpClientCallBack mTcpClientCallBack =
            new TcpCallback();
    /**
     * Holds name-change listeners. Add, remove and dispatch lock on this Vector itself.
     */
    private static final Vector<NameChangeListener> listenerList =
            new Vector<NameChangeListener>();

    private MiddlewareProxy() {
    }

    /**
     * Opaque ARGB colors, read by position through getPaletteColor. The CLR_ constants and the
     * red, green and white helpers rely on indexes 2, 3, 7 and 15 staying where they are.
     */
    private static final int[] PALETTE = new int[] {
            0xFF000000, //黑色
            0xFF00A8A8,
            0xFF00FF00, //绿色
            0xFF00FFFF, //青色
            0xFF5454FF,
            0xFF54FF54,
            0xFF54FFFF,
            0xFFA80000, //红色
            0xFFA8A8A8,
            0xFFC8C8C8, //灰色
            0xFFFF0000,
            0xFFFF5454,
            0xFFFF54FF,
            0xFFFFFF00, //黄色
            0xFFFFFF54,
            0xFFFFFFFF  //白色
    };

    /**
     * Maps unit codes to display suffixes for getUnitString. Code 0 maps to "", and any code not
     * listed maps to null.
     */
    private static final HashMap<Integer, String> UNIT_MAP = new HashMap<Integer, String>();
    static {
        UNIT_MAP.put(16, "万手");
        UNIT_MAP.put(32, "%");
        UNIT_MAP.put(48, "亿");
        UNIT_MAP.put(64, "万");
        UNIT_MAP.put(0, "");
    }

    /**
     * 初始化所有门户接入管理器
     *
     * @param uiManager      ui管理器
     * @param runtimeManager 运行时数据管理器
     * @param function       功能设置
     */
    public static void init(AppResources configManager, NodeStore nodeManager,
            BaseMenuPage uiManager, AppFeature feature,
            RuntimeDataManager runtimeManager, PageJumpManager pageJumpManager,
            PageDataSource uiControllerFactory, FunctionManager function) {
        // The order of these assignments matters. mUiManager must be set before the
        // getHangqingConfigManager call at the end, because that call reads the activity through
        // it.
        mConfigManager = configManager;
        mNodeManager = nodeManager;
        mUiManager = uiManager;
        mRuntimeDataManager = runtimeManager;
        mPageJumpManager = pageJumpManager;
        mUiControllerFactory = uiControllerFactory;
        // The cache calculator is built from the configManager given here, and destroy does not
        // rebuild or clear it.
        mMobileDataCache = new CacheSizeCalculator(configManager);
        mFunctionManager = function;
        // This creates the HangqingConfigManager only when the new uiManager already has an
        // activity. Otherwise the field stays null, and the manager is created lazily on a later
        // getHangqingConfigManager call.
        getHangqingConfigManager();
    }

    /**
     * Replaces only the UI manager. getCurrentActivity, getHexin, page queries and
     * getHangqingConfigManager's lazy creation all read the new value from then on.
     */
    public static void setUIManager(BaseMenuPage uiManager) {
        mUiManager = uiManager;
    }

    /**
     * After this call, getters that depend on these fields return their defaults until init runs
     * again.
     */
    public static void destroy() {
        mConfigManager = null;
        mNodeManager = null;
        mUiManager = null;
        mRuntimeDataManager = null;
        mPageJumpManager = null;
        mHangqingConfigManager = null;
    }

    /**
     * Creates the manager lazily from the current activity's Application and then reuses it. It
     * returns null while there is no UI manager or no activity.
     */
    public static HangqingConfigManager getHangqingConfigManager() {
        if (mHangqingConfigManager == null && getCurrentActivity() != null) {
            mHangqingConfigManager = new HangqingConfigManager(getCurrentActivity().getApplication());
        }
        return mHangqingConfigManager;
    }

    public static void addRequestToBuffer(int requestType, int firstInstanceId, int instanceid,
            String idList) {
        // Delegates straight to the real-data buffering call with the same arguments.
        justAddRequestToBufferForRealdata(requestType, firstInstanceId, instanceid, idList);
    }

    public static void justAddRequestToBufferForRealdata(int requestType, int firstInstanceId,
            int instanceid, String idList) {
        // Does nothing when ServiceLocator has no TCP client. An exception from addToBuff is
        // printed and swallowed, so the caller cannot tell whether the id list was buffered.
        BullTcpClientInterface bullTcpClient = ServiceLocator.getTcpClientInterface();
        if (bullTcpClient != null) {
            try {
                bullTcpClient.addToBuff(requestType, firstInstanceId, instanceid, idList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the buffer call, exceptions from requestFlush are not caught here and reach the
     * caller.
     */
    public static void requestFlush(boolean isSilence) {
        BullTcpClientInterface bullTcpClient = ServiceLocator.getTcpClientInterface();
        if (bullTcpClient != null) {
            bullTcpClient.requestFlush(isSilence);
        }
    }

    public static void request(final int requestType, final int firstInstanceId, final int instanceid,
            final String requestText, final boolean isSilence, final boolean isCustomRequest) {
        // When the hook returns true, it has taken the request. The method then returns before the
        // loading dialog opens and before the TCP client is used.
        if (AllaLiaCommunicationManager.getInstance().hook(requestType, firstInstanceId, instanceid,
                65536, requestText, isSilence, isCustomRequest)) {
            return;
        }
        // The loading dialog opens before the client lookup, so a foreground request shows it even
        // when no TCP client is available.
        if (!isSilence) {// 如果不是后台请求就打开loading界面
            LoadingDialogManager.getInstance().beginRequest();
        }
        final BullTcpClientInterface bullTcpClient = ServiceLocator.getTcpClientInterface();
        if (bullTcpClient != null) {
            final TcpRequestParamBuilder paramBuilder = new TcpRequestParamBuilder();
            paramBuilder.frameId(requestType)
                    .pageId(firstInstanceId)
                    .requestText(requestText)
                    .background(isSilence)
                    .autoRequest(isCustomRequest)
                    .bullAccount(getTransBullAcount())
                    .requestBuilderType(getRequestBuilderType(requestType));
            requestReal(instanceid, bullTcpClient, paramBuilder);
        }
    }

    /**
     * When called off the main thread, the client call is wrapped in a Runnable and handed to
     * ThreadPoster rather than run on the calling thread. On the main thread it runs at once. On
     * both paths, exceptions from the client are printed and swallowed.
     */
    private static void requestReal(final int instanceid, final BullTcpClientInterface bullTcpClient,
            final TcpRequestParamBuilder paramBuilder) {
        if(Looper.myLooper() != Looper.getMainLooper()){
            ThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        bullTcpClient.request(instanceid, paramBuilder, mTcpClientCallBack);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
        }else{
            try {
                bullTcpClient.request(instanceid, paramBuilder, mTcpClientCallBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null unless the latest account exists and has a positive login time. An account that
     * was stored but never logged in, with a login time of 0 or less, therefore sends no account.
     */
    private static BullTcpClientInterface.BullAccount getTransBullAcount() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        if (account != null && account.getLoginTime() > 0) {
            return new BullTcpClientInterface.BullAccount(account.getAccount(), account.getBranchId());
        } else {
            return null;
        }
    }

    public static void request(int requestType, int firstInstanceId, final int instanceid,
            String requestText, boolean isSilence) {
        // A foreground or background text request that is never marked as a custom request.
        request(requestType, firstInstanceId, instanceid, requestText, isSilence, false);
    }

    /**
     * Same flow as the text overload, but sends a raw byte buffer with an explicit bufferType, and
     * offers the hook a null request text.
     */
    public static void request(final int requestType, int firstInstanceId, final int bufferType,
            final int instanceid, final byte[] b, boolean isSilence, boolean isCustomRequest) {
        if (AllaLiaCommunicationManager.getInstance().hook(requestType, firstInstanceId, instanceid,
                65536, null, isSilence, isCustomRequest)) {
            return;
        }
        if (!isSilence) {
            LoadingDialogManager.getInstance().beginRequest();
        }
        final BullTcpClientInterface bullTcpClient = ServiceLocator.getTcpClientInterface();
        if (bullTcpClient != null) {
            TcpRequestParamBuilder paramBuilder = new TcpRequestParamBuilder();
            paramBuilder.frameId(requestType)
                    .pageId(firstInstanceId)
                    .requestType(bufferType)
                    .buffer(b)
                    .background(isSilence)
                    .autoRequest(isCustomRequest)
                    .bullAccount(getTransBullAcount())
                    .requestBuilderType(getRequestBuilderType(requestType));
            requestReal(instanceid, bullTcpClient, paramBuilder);
        }
    }

    /**
     * 因为使用weituoAccountManager中维护的账号，所以此处可以请求前确保账号处于登录状态
     * 程序运行期间登陆过多个帐号在此处取最新登陆的帐号发起请求
     */
    public static void request(final int requestType, int firstInstanceId, final int instanceid,
            final String requestText) {
        if (AllaLiaCommunicationManager.getInstance().hook(requestType, firstInstanceId, instanceid,
                65536, requestText, false, false)) {
            return;
        }
        // This overload is always treated as a foreground request, so the loading dialog always
        // opens when the hook does not take the call.
        LoadingDialogManager.getInstance().beginRequest();
        final BullTcpClientInterface bullTcpClient = ServiceLocator.getTcpClientInterface();
        if (bullTcpClient != null) {
            final TcpRequestParamBuilder paramBuilder = new TcpRequestParamBuilder();
            paramBuilder.frameId(requestType)
                    .pageId(firstInstanceId)
                    .requestText(requestText)
                    .background(false)
                    .autoRequest(false)
                    .bullAccount(getTransBullAcount())
                    .requestBuilderType(getRequestBuilderType(requestType));

            requestReal(instanceid, bullTcpClient, paramBuilder);
        }
    }

    /**
     * Returns 1 only when the app frame and its data service both exist and the frame id is not in
     * the primary menu. Every other case returns 2, including a missing app frame or data service.
     */
    private static int getRequestBuilderType(int frameId) {
        if (AppSession.getAppFrame() != null
                && AppSession.getAppFrame().getDataService() != null) {
            if(!AppSession.getAppFrame().getDataService().hasCodeInPrimaryMenu(frameId)){
                return 1;
            }
            return 2;
        }
        return 2;
    }

    /**
     * 获取实例id
     *
     * @return 实例id
     */
    public static int getInstanceId() {
        // Returns -1 when no TCP client is registered, so callers must not treat -1 as a real
        // instance id.
        BullTcpClientInterface bullTcpClient = ServiceLocator.getTcpClientInterface();
        if (bullTcpClient != null) {
            return bullTcpClient.getInstanceid();
        }
        return -1;
    }

    public static void requestStopRealTimeData() {
        // Falls back to -1 when there is no UI manager or current page, and still forwards that
        // value to the client.
        int currentFrameId = -1;
        if (getUiManager() != null && getUiManager().getCurrentPage() != null) {
            currentFrameId = getUiManager().getCurrentPage().getPageId();
        }
        requestStopRealTimeData(currentFrameId);
    }

    /**
     * 停止几个主页面实时数据请求 功能描述 页面跳转后如果需要停止之前主页面的实时数据请求发送 对应0-9个栏目页面,但不包括公告,资讯,新股中心 比如
     * A股-->B股 不需要停止实时数据请求 A股-->港股 需要停止实时数据请求
     *
     * @param currentPageNode 跳转后的页面页面
     */
    public static void requestStopRealTimeData(PageNode currentPageNode) {
        // A null last page means there is nothing to stop, so the method returns early.
        final PageNode lastPageNode = MiddlewareProxy.getLastPageNode();
        if(lastPageNode == null){
            return;
        }
        // Page versions are used as the frame ids here. A null target page gives -1, which is
        // checked against the secondary menu like any other id.
        int lastFrameId = lastPageNode.getVersion();
        int currentFrameId = -1;
        if (currentPageNode != null) {
            currentFrameId = currentPageNode.getVersion();
        }

        final NodeStore nodeManager = MiddlewareProxy.getNodeManager();
        // Stops only when leaving a secondary-menu page for a page outside that menu. For example,
        // if last = X is in the secondary menu and current = Y is not, X is stopped. If both are
        // in the menu, or the ids are equal, nothing is sent.
        if (nodeManager!=null 
                && lastFrameId != currentFrameId
                && nodeManager.hasCodeInSecondaryMenu(lastFrameId) //是不是属于主菜单page（如a股,b股...）
                && !nodeManager.hasCodeInSecondaryMenu(currentFrameId)) //跳转到的page不属于主菜单page（如a股,b股...）
        {
            //说明跳转了不同二级菜单
            requestStopRealTimeData(lastFrameId);
        }
    }
    
    public static void requestStopRealTimeData(int tempFrameId) {
        BullTcpClientInterface bullTcpClient = ServiceLocator.getTcpClientInterface();
        if (bullTcpClient != null) {
            // The client stops real-time data for exactly the frame id given. This method does not
            // check the id.
            bullTcpClient.requestStopRealTimeData(tempFrameId);
        }
    }

    public static void clearRequestPageList() {
        BullTcpClientInterface bullTcpClient = ServiceLocator.getTcpClientInterface();
        if (bullTcpClient != null) {
            // Empties the client's request buffer. It does nothing when no client is registered.
            bullTcpClient.clearBuff();
        }
    }

    public static void resetWeituoState() {
        // Logs out through WeituoAccountManager, after which getTransBullAcount sends no account
        // until another login.
        WeituoAccountManager.getInstance().logoutAccount();
    }

    public static BaseController createController(int firstInstanceId, int instanceId) {
        // Returns null before init, or when the factory has no controller for these ids.
        if (mUiControllerFactory != null) {
            return mUiControllerFactory.queryData(firstInstanceId, instanceId);
        }
        return null;

    }

    /**
     * 获取公共颜色接口
     *
     * @param id 获取id
     * @return 颜色值
     */
    public static int getPaletteColor(int id) {
        // Any index outside 0 to 15 returns 0, which is fully transparent black. For example, both
        // -1 and 16 give 0.
        if (id >= 0 && id < PALETTE.length) {
            return PALETTE[id];
        }
        return 0;
    }

    public static int getPaletteColorRed() {
        return getPaletteColor(7);
    }

    public static int getPaletteColorGreen() {
        return getPaletteColor(2);
    }

    public static int getPaletteColorWhite() {
        return getPaletteColor(15);
    }

    public static String getUnitString(int type) {
        // Returns null for codes missing from UNIT_MAP, so callers that append the result should
        // handle null.
        return UNIT_MAP.get(type);
    }

    public static void executorAction(Request action) {
        // Hands the request to EventDispatcher unchanged. back and the goto helpers below build
        // their requests and go through here.
        EventDispatcher.dispatch(action);
    }

    public static String getStringPropertiesValue(String value) {
        // Returns null before init, while getProperty returns "" in the same case even though both
        // read mConfigManager.getString.
        if (mConfigManager != null) {
            return mConfigManager.getString(value);
        }
        return null;

    }

    public static boolean getDebugMode() {
        if (mConfigManager != null) {
            return mConfigManager.isDebugMode();
        }
        return false;
    }

    public static String getSourceId() {
        // Returns null when no config manager can be created yet, for example before any activity
        // exists.
        HangqingConfigManager configManager = getHangqingConfigManager();
        if (configManager == null) {
            return null;
        }
        return configManager.getConfigProperty("sourceid");
    }

    public static BaseNode getNode(int code) {
        // Returns null when init has not run or the store has no node for this code.
        if (mNodeManager != null) {
            return mNodeManager.getNode(code);
        }
        return null;
    }

    public static NodeStore getNodeManager() {
        return mNodeManager;
    }

    public static void setSelectTabIndex(int index) {
        selectTabIndex = index;
    }

    /**
     * Tabs 0, 1 and 2 read the main, sub and trade events. Any other index, including 5, returns
     * null, even though saveTitleLabelListStruct writes tab 5 into the sub slot.
     */
    public static StockEvent getTitleLabelListStruct() {
        StockEvent struct = null;
        if (mRuntimeDataManager != null) {
            switch (selectTabIndex) {
                case 0:
                    struct = mRuntimeDataManager.getMainEvent();
                    break;
                case 1:
                    struct = mRuntimeDataManager.getSubEvent();
                    break;
                case 2:
                    struct = mRuntimeDataManager.getTradeEvent();

                default:
                    break;
            }
        }
        return struct;
    }

    /**
     * Index 5 shares the sub-event slot with index 1. Other unlisted indexes are ignored, so
     * nothing is stored.
     */
    public static void saveTitleLabelListStruct(StockEvent struct) {
        if (mRuntimeDataManager != null) {
            switch (selectTabIndex) {
                case 0:
                    mRuntimeDataManager.setMainEvent(struct);
                    break;
                case 1:
                    mRuntimeDataManager.setSubEvent(struct);
                    break;
                case 2:
                    mRuntimeDataManager.setTradeEvent(struct);
                    break;
                case 5:
                    mRuntimeDataManager.setSubEvent(struct);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the current tab's event, as chosen by selectTabIndex, into the quote slot.
     * getBackupTitleLabelListStruct reads it back and removeBackupTitleLabelListStruct clears it.
     */
    public static void backupTitleLabelListStruct() {
        if (mRuntimeDataManager != null) {
            mRuntimeDataManager.setQuoteEvent(getTitleLabelListStruct());
        }
    }

    public static StockEvent getBackupTitleLabelListStruct() {
        if (mRuntimeDataManager != null) {
            return mRuntimeDataManager.getQuoteEvent();
        }
        return null;
    }

    public static void removeBackupTitleLabelListStruct() {
        if (mRuntimeDataManager != null) {
            mRuntimeDataManager.setQuoteEvent(null);
        }
    }

    /**
     * 获取最近一个页面
     */
    public static PageNode getLastPageNode() {
        // Needs both a UI manager and a plugin activity that is a Hexin. Otherwise it returns
        // null.
        PageNode pageInfo = null;
        if (mUiManager != null) {
            Hexin activity = getHexin();
            if (activity != null) {
                pageInfo = activity.getPageInfo();
            }
        }
        return pageInfo;
    }

    /**
     * 保存最近页面
     */
    public static void setLastPageNode(PageNode pageInfo) {
        // The node is stored on the Hexin activity, not in this class, so it is lost when that
        // activity is replaced and silently dropped when there is none.
        if (mUiManager != null) {
            Hexin activity = getHexin();
            if (activity != null) {
                activity.setPageInfo(pageInfo);
            }
        }
    }

    /**
     * gmtrade支持
     */
    public static boolean isSupportGMTrade() {
        // The option defaults to 0 when the function manager or key is missing. Any nonzero value
        // enables it, for example -1.
        int value = 0;
        if (mFunctionManager != null) {
            value = mFunctionManager.getFunctionValue("is_gmtrade_support", 0);
        }
        return value != 0;
    }

    /**
     * Ignored before init or after destroy, so a listener registered then is never added.
     */
    public static void registerPageJumpListener(PageJumpManager.PageJumpListener listener) {
        if (mPageJumpManager != null) {
            mPageJumpManager.addListener(listener);
        }
    }

    public static void removePageJumpListener(PageJumpManager.PageJumpListener listener) {
        if (mPageJumpManager != null) {
            mPageJumpManager.removeListener(listener);
        }
    }

    public static void notifyPageJump(int pageId) {
        // Forwards the page id to every listener on the PageJumpManager. It does nothing when the
        // manager is not set.
        if (mPageJumpManager != null) {
            mPageJumpManager.notifyPageJump(pageId);
        }
    }

    public static void showPageChanged(int pageCacheId) {
    }

    public static InputStream openPassportFile(String path) {
        // Returns null when the file does not exist, after printing the exception. The caller owns
        // the returned stream and must close it.
        File file = new File(path);
        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return is;
    }

    public static String getUserId() {
        // Starts as "" so that a missing user service or user info yields "". A user object with a
        // null userId still returns null.
        String userId = "";
        if (ServiceLocator.getThsUserInterface() != null) {
            BullTHSUserInterface.THSUser tHSUser = ServiceLocator.getThsUserInterface().getTHSUserInfo();
            if (tHSUser != null) {
                userId = tHSUser.userId;
            }
        }
        return userId;
    }

    public static String getUserName() {
        // Follows the same defaults as getUserId, but reads userName.
        String userName = "";
        if (ServiceLocator.getThsUserInterface() != null) {
            BullTHSUserInterface.THSUser tHSUser = ServiceLocator.getThsUserInterface().getTHSUserInfo();
            if (tHSUser != null) {
                userName = tHSUser.userName;
            }
        }
        return userName;
    }

    public static void isBindMobile(BullTHSUserInterface.THSIsBindPhone callback) {
        // A null callback is ignored. Without a Hexin plugin activity, the callback is answered at
        // once with 1 instead of running the phone check.
        if (callback == null) {
            return;
        }
        if (getUiManager() != null && getUiManager().getPluginActivity() instanceof Hexin) {
            ((Hexin) getUiManager().getPluginActivity()).checkBindPhone(callback);
        } else {
            callback.callBack(1);
        }
    }

    public static void setBindMobileState(boolean state) {
        BullTcpClientInterface bullTcpClient = ServiceLocator.getTcpClientInterface();
        if (bullTcpClient != null) {
            // true maps to login status 2 and false to 1.
            bullTcpClient.setLoginStatus(state ? 2 : 1);
        }
    }

    public static String getDesCryptContent(String ds) {
        // Null or empty input returns null. When encryption throws, the result is "" instead.
        if (TextUtils.isEmpty(ds)) {
            return null;
        }
        String key = "DES_KEY_PLACEHOLDER";

        String result = "";
        DESCrypt dc = new DESCrypt(key);
        try {
            result = dc.encryptString(ds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getDesCryptUrlEncodeContent(String ds) {
        // Empty input gives "" here rather than null, because getDesCryptContent's null result is
        // turned into "". Otherwise the ciphertext is URL-encoded as UTF-8.
        String result = getDesCryptContent(ds);
        String result2 = "";
        if (result == null) {
            return result2;
        }
        try {
            result2 = URLEncoder.encode(result, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result2;
    }

    public static boolean isUserInfoTemp() {
        BullTHSUserInterface userInterface = ServiceLocator.getThsUserInterface();
        // With no user service, the user counts as temporary.
        return userInterface == null || userInterface.isTHSCurrentUserTemp();
    }

    public static String getCookie() {
        BullTHSUserInterface userInterface = ServiceLocator.getThsUserInterface();
        // Returns null when no user service is registered.
        return userInterface == null ? null : userInterface.getTHSCookie();
    }

    public static boolean isPluginLoadInTHS() {
        // True only when a current activity exists and its package differs from
        // LIEJIN_PACKAGE_NAME. With no activity, the result is false.
        if (getCurrentActivity() != null && !LIEJIN_PACKAGE_NAME.equals(getCurrentActivity().getPackageName())) {
            return true;
        }
        return false;
    }

    public static String getProperty(String key) {
        if (mConfigManager != null) {
            // Returns "" rather than null when config is missing, unlike getStringPropertiesValue.
            return mConfigManager.getString(key);
        }
        return "";
    }

    public static String getAppConfig(String key) {
        if (mConfigManager != null && mConfigManager != null) {
            // Returns "" before init or after destroy.
            return mConfigManager.getAppConfig(key);
        }
        return "";
    }

    public static void refreshPassport() {

    }

    public static void refreshPassportAndDeleteCountTime(Context context) {
        refreshPassport();
        // After refreshPassport, this stores -2L under login_show_time in the
        // _sp_login_record_state preferences.
        PreferenceStore.putLong(context, "_sp_login_record_state", "login_show_time", -2L);
    }

    public static CacheSizeCalculator getMobileDataCache() {
        return mMobileDataCache;
    }

    public static BaseMenuPage getUiManager() {
        return mUiManager;
    }

    public static void saveBehaviorStr(String behaviorStr) {
        // Saves with type 1.
        saveBehaviorStr(behaviorStr, 1);
    }

    public static void saveBehaviorStr(String behaviorStr, int type) {
        // The timestamp comes from StatLogger.secondsSince2011 at the moment of the call and is
        // stored with the behavior string.
        long lastFlushTime = StatLogger.secondsSince2011();
        StatLogger.saveBehaviorStr(behaviorStr, type, lastFlushTime);
    }

    public static FunctionManager getFunctionManager() {
        return mFunctionManager;
    }

    /**
     * 读运行时数据管理器
     */
    public static boolean getValueFromRunTimeDataManager(String str) {
        // Unknown keys, or no runtime manager, read as false.
        if (mRuntimeDataManager != null) {
            return mRuntimeDataManager.isOptionEnabled(str);
        }
        return false;
    }

    /**
     * 写运行时数据管理器
     */
    public static void setValueToRunTimeDataManager(String key, boolean value) {
        if (mRuntimeDataManager != null) {
            // The write is dropped when no runtime manager is set.
            mRuntimeDataManager.setOptionEnabled(key, value);
        }
    }

    public static int getProtraitTabIndexSelect() {
        int tabIndex = -1;
        // Only a TabUIManager has tabs, so any other UI manager, or none, gives -1.
        if (mUiManager instanceof TabUIManager) {
            tabIndex = ((TabUIManager) mUiManager).getCurrentTabIndex();
        }
        return tabIndex;
    }

    public static RuntimeDataManager getmRuntimeDataManager(){
        return mRuntimeDataManager;
    }

    /**
     * Caches the built HDInfo string across calls until clearHdInfo sets it back to null.
     */
    private static String hdInfo;

    /**
     * The config flag affects only the first successful build. After that, the cached string is
     * returned whatever the flag, until clearHdInfo is called. Without a UI manager, the cache is
     * returned as is, which may be null.
     */
    public static String getHdInfo(boolean config) {
        if (hdInfo == null || hdInfo.length() == 0) {
            if (mUiManager != null) {
                Activity activity = mUiManager.getActivity();
                String mac = getHangqingConfigManager().getMacAddress(config);
                String deviceId = getHangqingConfigManager().getImei(config);
                String deviceIdIMSI = getHangqingConfigManager().getImsi(config);

                if (mac != null) {
                    // Colons become hyphens, so "aa:bb" becomes "aa-bb". Each value is then cut to
                    // its first 32 characters, and null values become "".
                    mac = mac.replaceAll(":", "-");
                    if (mac.length() > 32) {
                        mac = mac.substring(0, 32);
                    }
                } else {
                    mac = "";
                }
                if (deviceId != null) {
                    if (deviceId.length() > 32) {
                        deviceId = deviceId.substring(0, 32);
                    }
                } else {
                    deviceId = "";
                }
                if (deviceIdIMSI != null) {
                    if (deviceIdIMSI.length() > 32) {
                        deviceIdIMSI = deviceIdIMSI.substring(0, 32);
                    }
                } else {
                    deviceIdIMSI = "";
                }
                // Builds a string such as "HDInfo=MAC:aa-bb,IMEI:123,IMSI:456", with an empty
                // field left when a value was missing.
                hdInfo = new StringBuffer("HDInfo=")
                        .append("MAC:").append(mac).append(",")
                        .append("IMEI:").append(deviceId).append(",")
                        .append("IMSI:").append(deviceIdIMSI).toString();
            }
        }
        return hdInfo;
    }

    public static void clearHdInfo() {
        hdInfo = null;
    }

    /**
     * 弹出字体设置对话框
     */
    public static final void showFontSettingDialog(Context context) {
        // The layout is inflated without a parent, and the dialog factory places it as the
        // dialog's content view.
        FontSettingLayout content = (FontSettingLayout) LayoutInflater.from(context).inflate(R.layout.lj_page_font_setting,
                null);
        Dialog dialog = DialogFactory.createTwoBtnDialogByViewFlagged(context,
                context.getResources().getString(R.string.lj_font_setting_title), content,
                context.getResources().getString(R.string.lj_button_cancel),
                context.getResources().getString(R.string.lj_button_ok), true);
        // The factory's cancel and ok buttons get new listeners here, so the dialog closes only
        // through these handlers.
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Font data is saved before the preference is read back, so oldSize reflects the
                // value just written, with -1 when it is missing.
                content.saveFontData();
                int oldSize = PreferenceStore.getInt(content.getContext(), "_sp_font_size",
                        "news_font_size", -1);

                if (oldSize == 1) {
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void gotoLoginActivity() {
        // Delegates to the user service's login activity, and does nothing when no service is
        // registered.
        MiddlewareProxy.gotoThsLoginPage();
    }

    public static String getUserCenterUrl(int resId){

        // Resolves the URL for the given string resource id through ResourceHelper.
        return ResourceHelper.getUrl(resId);
    }

    public static String getCurrentAccount() {
        // Returns null when no trading account is stored.
        WeituoAccount account =WeituoAccountManager.getInstance().getLatestAccount();
        if(null != account){
            return account.getAccount();
        }
        return null;
    }
    /**
     * 获取最新登录账号的 征券 ID  开户券商ID userId 无论什么客户端都是这个东东。
     */
    public static String getLastLoginAccountQsId() {

        // Returns "" rather than null when no account is stored.
        WeituoAccount account =WeituoAccountManager.getInstance().getLatestAccount();
        if(null != account){
            return account.getBranchId();
        }
        return "";
    }

    public static String getCommonLoginWeiTuoAccount() {
        // Has the same behavior as getCurrentAccount.
        WeituoAccount account =WeituoAccountManager.getInstance().getLatestAccount();
        if(null != account){
            return account.getAccount();
        }
        return null;
    }


    /**
     * 获取当前页面的PageId，也是frameId
     */
    public static int getCurrentPageId() {
        // Returns -1 when there is no UI manager or no current page.
        if (mUiManager != null && mUiManager.getCurrentPage() != null) {
            return mUiManager.getCurrentPage().getPageId();
        }
        return -1;
    }

    /**
     * 获取当前页面的StockPage实例
     */
    public static StockPage getCurrentPage() {
        // Returns null when there is no UI manager or no current page.
        if (mUiManager != null) {
            return mUiManager.getCurrentPage();
        }
        return null;
    }


    /**
     * 注册自定义键盘到当前页面
     */
    public static void registeHexinKeyboardToCurrentPage(SoftKeyboardManager hexinKeyboardManager) {
        // The keyboard manager is attached as a listener to whichever page is current at the time
        // of the call. Later pages do not get it.
        if (getUiManager() == null) {
            return;
        }

        StockPage stockPage = getUiManager().getCurrentPage();
        if (stockPage != null) {
            stockPage.addListener(hexinKeyboardManager);
        }
    }

    /**
     * 通过TabIndex获取index标签的顶层页面PageId
     */
    public static int getTopStackFrameIdByTabIndex(int currPageId) {
        // The argument is passed through as the tab key for getTabPageId. A non-tab UI manager
        // gives -1.
        if (mUiManager instanceof TabUIManager) {
            return ((TabUIManager) mUiManager).getTabPageId(currPageId);
        }
        return -1;
    }

    public static Window getCurrentWindow(Activity activity) {
        // Returns null for a null activity, so callers can chain the checks.
        if (null == activity) {
            return null;
        }
        return activity.getWindow();
    }

    public static ViewGroup getCurrentDecorView(Activity activity) {
        // The decor view is cast to ViewGroup so that the status-bar TextView can be added to it
        // or found in it.
        Window window = getCurrentWindow(activity);
        if (null == window) {
            return null;
        }
        return (ViewGroup) window.getDecorView();
    }

    /**
     * 状态栏透明
     */
    public static void statusTranslucent(Activity activity) {
        // Makes the status bar see-through and keeps a status_textView sized to the bar inside the
        // decor view, so content has a colored strip behind the bar.
        int sdk = Build.VERSION.SDK_INT;

        /**
         * 4.4 以下的 直接不做 透明成 其他颜色
         */
        if (sdk < 19) {
            return;
        }
        Window currentWindow = getCurrentWindow(activity);
        if (null == currentWindow) {
            return;
        }
        ViewGroup currentDecorView = (ViewGroup) currentWindow.getDecorView();
        if (null == currentDecorView) {
            return;
        }
        // On API 19 and 20 only the translucent flag is set. From API 21 on, the flag is cleared
        // and the bar is drawn transparent over a fullscreen-stable layout.
        if (sdk < Build.VERSION_CODES.LOLLIPOP) {
            currentWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else { // 5.0及以上透明
            currentWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            currentWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            currentWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            currentWindow.setStatusBarColor(Color.TRANSPARENT);
        }
        boolean newRecreate = false;
        TextView textview = (TextView) currentDecorView.findViewById(R.id.status_textView);
            if (null != textview) {
                int currentTextViewHeight = textview.getHeight();
                int currentStatusBarheight = HexinUtils.getStatusBarHeight(activity);
                // A height of 0 means the view has not been laid out yet, so it is not treated as
                // a mismatch. For example, a 60 px view with a 72 px bar is recreated at 72 px.
                if (currentTextViewHeight != 0 && currentTextViewHeight != currentStatusBarheight) {
                    //重新调整
                    newRecreate = true;
                }
            }
            if (null == textview || newRecreate) {
                if (newRecreate) {
                    // The old view is removed before a new one with the same id is added, so
                    // findViewById never finds two of them.
                    currentDecorView.removeView(textview);
                }
                textview = new TextView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HexinUtils.getStatusBarHeight(activity));

                // The new view gets the themed default background. changeStatusBackgroud or
                // changeStatusBackgroundColor can recolor it later.
                textview.setBackgroundResource(ThemeManager.getDrawableRes(activity,R.drawable.lj_statusbar_bg_normal_black));
                textview.setId(R.id.status_textView);
                textview.setLayoutParams(lp);
                currentDecorView.addView(textview);
            }
    }


    public static void changeStatusBackgroud(Activity activity,boolean islogined) {
        // Below API 19, or when statusTranslucent has not added status_textView yet, there is
        // nothing to recolor.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 19) {
            return;
        }
        if (null == activity) {
            return;
        }
        ViewGroup currentDecorView = getCurrentDecorView(activity);
        if (null == currentDecorView) {
            return;
        }
        TextView textview = (TextView) currentDecorView.findViewById(R.id.status_textView);
        if (null == textview) {
            return;
        }
        // The color depends only on isPluginLoadInTHS: the titlebar color in one case, the default
        // themed drawable in the other.
        if (isPluginLoadInTHS()) {
            textview.setBackgroundColor(ThemeManager.getColor(activity,R.color.lj_ths_titlebar_normal_bg));
        } else {
            textview.setBackgroundResource(ThemeManager.getDrawableRes(activity,R.drawable.lj_statusbar_bg_normal_black));
        }
    }

    public static Activity getCurrentActivity() {
        // The activity comes from the UI manager, so it is null before init, after destroy, or
        // while the manager has none.
        Activity activity = null;
        BaseMenuPage manager = MiddlewareProxy.getUiManager();
        if (manager != null) {
            activity = manager.getActivity();
        }
        return activity;
    }

    public static Application getApplication(){
        // Returns null whenever getCurrentActivity does.
        Activity activity = getCurrentActivity();
        if(activity != null){
            return activity.getApplication();
        }
        return null;
    }

    public static Hexin getHexin() {
        // Only a plugin activity of type Hexin is returned. Any other type gives null.
        BaseMenuPage manager = MiddlewareProxy.getUiManager();
        if (manager != null && manager.getPluginActivity() instanceof Hexin) {
            return (Hexin) manager.getPluginActivity();
        }
        return null;
    }


    public static String getPackageName() {
        // Returns null until setPluginPackageName has been called.
        return mPluginPackageName;
    }

    public static void setPluginPackageName(@NonNull final String packageName) {
        MiddlewareProxy.mPluginPackageName = packageName;
    }

    public static  void back(){
        // Dispatches StopRequest(1) through executorAction.
        executorAction(new StopRequest(1));
    }

    public static void gotoWeiTuoUnOpenAccountPage(){
        // Dispatches PageRequest(1, 11602) with its default login flags.
        executorAction(new PageRequest(1, 11602));
    }
    
    public static void gotoWeiTuoUnOpenAccountPageAndPushView(){
        // Same page request, with both login flags set to true before it is dispatched.
        PageRequest pageRequest = new PageRequest(1, 11602);
        pageRequest.setLoginFlags(true, true);
        executorAction(pageRequest);
    }

    /**
     * Time recorded by setPeriodForInitRes, used to size the first-page wait. It is 0 until set.
     */
    private static long periodForInitRes = 0;

    public static long getPeriodForInitRes() {
        return periodForInitRes;
    }

    public static void setPeriodForInitRes(long periodForInitRes) {
        MiddlewareProxy.periodForInitRes = periodForInitRes;
        Logger.debug(TAG, "periodForInitRes = " + periodForInitRes);
    }

    /**
     * Scales the period by 2.0 when it is 500 or more and by 1.5 otherwise, clamps the result to
     * 1000 to 2500, then rounds up to a multiple of 500. For example, 300 gives 450, clamped to
     * 1000. 700 gives 1400, rounded up to 1500. 2000 gives 4000, clamped to 2500.
     */
    public static  long getDelayWaitFirstpageNodecreate(){
        long delay = 0;
        if(periodForInitRes >= 500){
            delay = (long) (periodForInitRes * 2.0F);
        }else{
            delay = (long) (periodForInitRes * 1.5F);
        }
        if(delay < 1000){
            delay = 1000;
        }else if(delay > 2500){
            delay = 2500;
        }
        int num = (int) Math.ceil(delay / 500f);
        delay = num * 500;
        Logger.debug(TAG, "getDelayWaitFirstpageNodecreate delay=" + delay);
        return delay;
    }

    public static void resetStatusTranslucentForFirstpage(){
        Activity activity =  MiddlewareProxy.getCurrentActivity();
        // Runs only when the current activity is a DLActivityProxy and a Hexin plugin activity is
        // available.
        if(activity instanceof DLActivityProxy){
            Hexin hexin = getHexin();
            if(hexin != null) {
                //重置 fullscreen hexin
                boolean wasFullScreen = hexin.isFullScreen();
                hexin.setFullScreen(false);
                hexin.setTranslucentEnabled(true);
                hexin.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Clearing the old status layout before statusTranslucent makes it add a fresh
                // status_textView at the current bar height.
                if (wasFullScreen && Build.VERSION.SDK_INT >= 19) {
                    hexin.clearStatusLayout();
                    statusTranslucent(hexin);
                }
            }
        }
    }

    /**
     * The manual-landscape entry flag is stored in RuntimeDataManager's minimize-bar field.
     * Without a manager, it reads false and writes are dropped.
     */
    public static boolean isEnterLandscapeByManual(){
        if(mRuntimeDataManager == null){
            return  false;
        }
        return  mRuntimeDataManager.isMinimizeBar();

    }
    public static void  setEnterLandscapeByManual(boolean enterLandscapeByManual){
        if(mRuntimeDataManager == null){
            return ;
        }
        mRuntimeDataManager.setMinimizeBar(enterLandscapeByManual);
    }

    /**
     * The in-landscape flag uses the maximize-bar field in the same way.
     */
    public static boolean isInLandscapeByManual(){
        if(mRuntimeDataManager == null){
            return  false;
        }
        return  mRuntimeDataManager.isMaximizeBar();

    }
    public static void  setInLandscapeByManual(boolean inLandscapeByManual){
        if(mRuntimeDataManager == null){
            return ;
        }
        mRuntimeDataManager.setMaximizeBar(inLandscapeByManual);
    }

    /**
     * Reads the activity that setGlobalCurrentActivity stored in RuntimeDataManager. This may
     * differ from getCurrentActivity, which asks the UI manager.
     */
    public static Activity getGlobalCurrentActivity(){
        if(mRuntimeDataManager != null){
            return mRuntimeDataManager.getActivity();
        }
        return null;
    }

    public static void  setGlobalCurrentActivity(Activity activity){
        if(mRuntimeDataManager != null){
            mRuntimeDataManager.setActivity(activity);
        }
    }

    public static void changeStatusBackgroundColor(Activity activity,int color) {
        int sdk = Build.VERSION.SDK_INT;
        // Recolors only an existing status_textView. Before API 19, or with no such view, nothing
        // changes.
        if (sdk < Build.VERSION_CODES.KITKAT) {
            return;
        }
        ViewGroup currentDecorView = getCurrentDecorView(activity);
        if (null == currentDecorView) {
            return;
        }
        TextView textview = (TextView) currentDecorView.findViewById(R.id.status_textView);
        if (null == textview) {
            return;
        }
        textview.setBackgroundColor(color);
    }

    public static void addActivityLifeCycleListener(ActivityCallback lifeCycleListener) {
        synchronized (mActivityLifeCycleListeners) {
            // The same listener can be added more than once, and it is then notified once for each
            // add.
            mActivityLifeCycleListeners.add(lifeCycleListener);
        }
    }

    public static void removeActivityLifeCycleListener(ActivityCallback lifeCycleListener) {
        synchronized (mActivityLifeCycleListeners) {
            // Removes one occurrence of an equal listener.
            mActivityLifeCycleListeners.remove(lifeCycleListener);
        }
    }

    /**
     * 当前Activity的生命周期
     * @param activity 当前Activity
     * @param lifeCycle 生命周期
     */
    public static void setLifeCycle(Activity activity, int lifeCycle) {
        // The lock is held while listeners run. Because it is reentrant, a listener that adds or
        // removes listeners inside onActivityEvent changes the list during the for-each loop, and
        // the iterator throws ConcurrentModificationException.
        synchronized (mActivityLifeCycleListeners) {
            // 通知中间件
            for (ActivityCallback lifeCycleListener : mActivityLifeCycleListeners) {
                lifeCycleListener.onActivityEvent(activity, lifeCycle);
            }
        }
    }

    public static void notifyAuthProcessState(boolean success) {
        // Notifies listeners in registration order with the same success flag.
        for (AuthListener listener : mAuthProcessListenerList) {
            listener.onAuthSuccess(success);
        }
    }

    public static void gotoThsLoginPage() {
        // Does nothing when no user service is registered.
        if (ServiceLocator.getThsUserInterface() != null) {
            ServiceLocator.getThsUserInterface().gotoTHSLoginActivity();
        }
    }

    public static void addAuthProcessListener(AuthListener authListener) {
        // Null and already-registered listeners are ignored.
        if (authListener != null && !mAuthProcessListenerList.contains(authListener)) {
            mAuthProcessListenerList.add(authListener);
        }
    }

    public static void removeAuthProcessListener(AuthListener authListener) {
        if (authListener != null) {
            mAuthProcessListenerList.remove(authListener);
        }
    }

    public static void removeAllAuthProcessListener() {
        mAuthProcessListenerList.clear();
    }

    /**
     * 添加程序退出的监听
     */
    public static void addAppExitListener(RefreshCallback listener){
        // The listener is registered only when the app frame is an AndroidAppFrame. Otherwise it
        // is dropped without notice.
        AppFrameBase appFrameBase = AppSession.getAppFrame();
        if(appFrameBase instanceof AndroidAppFrame){
            ((AndroidAppFrame)appFrameBase).addLifecycleListener(listener);
        }
    }

    /**
     *  关闭所所有页面
     */
    public static  void  exitApp(){
        // AppSession.getAppFrame() must be non-null when this runs.
        AppSession.getAppFrame().exitApp();
        
    }
    
    /**
     * 主动登录后注册
     */
    public static void registerAccountToHost(WeituoAccount account){
        // Tells the TCP client about a new login. It is ignored for a null account, and client
        // exceptions are printed and swallowed.
        if(account == null){
            return;
        }
        BullTcpClientInterface bullTcpClient = ServiceLocator.getTcpClientInterface();
        if (bullTcpClient != null) {
            try {
                bullTcpClient.loginSuccess(new BullTcpClientInterface.BullAccount(account.getAccount(), account.getBranchId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 被动退出的反注册
     */
    public static void resetAccountToHost(WeituoAccount account){
        // The counterpart of registerAccountToHost for a logout. It builds the same account and
        // branch pair and calls reset instead.
        if(account == null){
            return;
        }
        BullTcpClientInterface bullTcpClient = ServiceLocator.getTcpClientInterface();
        if (bullTcpClient != null) {
            try {
                bullTcpClient.reset(new BullTcpClientInterface.BullAccount(account.getAccount(), account.getBranchId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void downLoadLiejin(Context context) {
        if (context == null) {
            return;
        }
        // When the package in LIEJIN_PACKAGE_NAME is installed, a VIEW intent with that app's URI
        // scheme opens it. Otherwise the download page is opened in a browser.
        if (HexinUtils.isAppInstalled(context, LIEJIN_PACKAGE_NAME)) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("liejin://?webid=2790"));
            context.startActivity(intent);
        } else {
            downLoadLiejinLClient(context);
        }
    }

    /**
     * 通过浏览器打开猎金客户端下载地址
     */
    private static void downLoadLiejinLClient(Context context){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(ResourceHelper.getUrl(R.string.lj_lastest_version_client_url));
        intent.setData(content_url);
        // resolveActivity confirms that some app can handle the VIEW intent before startActivity,
        // which would otherwise throw when no browser exists. A toast is shown instead.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if(info!=null){
            Intent new_intent = Intent.createChooser(intent, "请选择浏览器");
            context.startActivity(new_intent);
        }else {
            ToastUtils.show("请下载浏览器");
        }
    }

    /**
     *  注册用户切换监听
     */
    public static void addUserChangeListener(NameChangeListener listener){
            // Null and already-registered listeners are ignored. Only the add itself runs inside
            // the lock.
            if (listener != null && !listenerList.contains(listener)) {
                synchronized (listenerList) {
                    listenerList.add(listener);

                }
            }
    }

    public static void removeUserChangeListener(NameChangeListener listener){
            if (listener == null) {
                    return;
            }
            synchronized (listenerList) {
                    listenerList.remove(listener);
            }
    }

    /**
     * Runs each listener in registration order while holding the Vector's lock. A listener that
     * adds or removes listeners inside onNameChanged changes the Vector during iteration, and the
     * iterator throws ConcurrentModificationException.
     */
    static void dispatchUserChangeListener(String before,String current){
            synchronized (listenerList) {
                    for (NameChangeListener listener : listenerList) {
                            listener.onNameChanged(before, current);
                    }
            }
    }


    /**
     * 设置标题背景图
     */
    public static void setTitleBGRes(boolean islogined){
        // Requires a UI manager with a title bar. The status strip and the title bar are then both
        // colored according to isPluginLoadInTHS.
        if(getUiManager() == null || getUiManager().getTitleBar() == null){
            return;
        }
        MiddlewareProxy.changeStatusBackgroud(getCurrentActivity(),islogined);
        getUiManager().getTitleBar().setBackgroundRes(isPluginLoadInTHS() ? R.color.lj_ths_titlebar_normal_bg : R.color.lj_color_titlebar_background);
    }

    public static String getQAInfo() {
        HangqingConfigManager mHangqingConfigManager = MiddlewareProxy.getHangqingConfigManager();
        String gitVersion = "";
        if (mHangqingConfigManager != null) {
            // gitVersion stays "" when no config manager can be created.
            gitVersion = mHangqingConfigManager.getGitVersionProperty("gitVersion");
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n");
        buffer.append("gitVersion=");
        buffer.append(gitVersion);
        buffer.append("\n");
        // The version lines are written only when a runtime manager exists. The fixed
        // AppletVersion line is always appended last, ending in \r\n.
        if(mRuntimeDataManager!=null){
            buffer.append("versionCode=");
            buffer.append(mRuntimeDataManager.getCachedVersion());
            buffer.append("\n");
            buffer.append("versionName=");
            buffer.append(mRuntimeDataManager.getCachedTag());
            buffer.append("\n");
        }
        buffer.append("AppletVersion=GJ037.08.255.10.32\r\n");
        return buffer.toString();
    }

    public static String getDisplayedInvalidData() {
        // The placeholder text shown for invalid values.
        return INVALID_DATA;
    }

    public static String getStockMarket(String code){
        // Returns "" for any code.
        return "";
    }
    public static Cursor queryWithSql(String sql) {
        // Returns null for any SQL, so callers must handle a null cursor.
        return null;
    }
}
