/*
 * Keeps the app's shared runtime state in one object: the current activity, several stock events,
 * the current and selected stock, trading-session login data, display toggles, a web upload helper
 * and per-account position lists. Almost every member is a plain getter or setter with no checks,
 * so callers are responsible for keeping what they store consistent. The static helpers reach the
 * shared instance through MiddlewareProxy. When that instance is absent they do nothing or return
 * null. updateFlags is the only method that writes to persistent storage. The cached version and
 * tag fall back lazily to protected defaults that a subclass can override.
 */
package com.calrenor.hexin.app;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calrenor.hexin.android.stat.StatisticsParam;
import com.calrenor.hexin.android.component.WebViewUploadFileCompact;
import com.calrenor.hexin.android.component.holding.model.StockPositionModel;
import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginController.LoginInfo;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.app.event.struct.StockEvent;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.PreferenceStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuntimeDataManager {
   /**
    * Assigned once by the static initializer at the end of the class, which runs when the class
    * loads. Every caller reads the same array through this public static field.
    */
   public static int[] requestIds;
   /**
    * Bit set changed only by updateFlags. It starts at 0 on each instance, and this class writes
    * it to preferences but never loads it from them.
    */
   private int updateFlags;
   private WebViewUploadFileCompact uploadFileCompact;
   private StockEvent mainEvent;
   private StockEvent subEvent;
   private StockEvent tradeEvent;
   private StockEvent quoteEvent;
   private StatisticsParam leftHandler;
   private StatisticsParam rightHandler;
   private StatisticsParam centerHandler;
   private HashMap<String, String> extraParams;
   private PositionListModel weituoSession;
   private int loginStep;
   private int zhiYingZhiSunFrom;
   private String sessionId;
   private Activity activity;
   private LoginInfo accountInfo;
   private String tradeToken;
   private boolean isUpdated;
   /**
    * Read and written only by the static getCurrentStock and setCurrentStock, which work on the
    * MiddlewareProxy instance rather than on this.
    */
   private EQBasicStockInfo currentStock;
   private String cachedTag;
   private EQBasicStockInfo selectedStock;
   private String lastKey = null;
   /**
    * The value -1 means "not yet resolved". getCachedVersion replaces any value of 0 or below with
    * getDefaultCachedVersion().
    */
   private int cachedVersion = -1;
   private int timeoutSeconds = 300;
   private boolean landscapeTip = false;
   private boolean selfcodePor = false;
   private boolean curvePor = false;
   private String lastRequest = null;
   private String pendingTag = "";
   private int lastIndex = -1;
   private boolean hasPendingUpdate = false;
   private boolean dataReady = false;
   private boolean pushEnabled = false;
   private String uploadPath = "";
   private String uploadName = "";
   private boolean syncRequested = false;
   private boolean syncFinished = false;
   private boolean needReload = false;
   private boolean needRefresh = false;
   private boolean pageVisible = false;
   private boolean initialized = false;
   private boolean restored = false;
   private boolean dirty = false;
   private HashMap<String, String[]> cachedArrays = null;
   private String cachedLabel = null;
   private boolean cachedFlag = false;
   private boolean cacheEnabled = false;
   private boolean cacheDirty = false;
   private String[] tokens = null;
   private String stockCode = null;
   private boolean stockChanged = false;
   private String prefix = "";
   private String suffix = "";
   private boolean barVisible = false;
   private boolean minimizeBar = false;
   private boolean maximizeBar = false;
   private boolean fullscreen = false;
   private boolean keepScreenOn = false;
   private boolean updateScheduled = false;
   private Map<String, String> cacheMap = new HashMap();
   private String title = "";
   private String label = "";
   private String cookieName = null;
   private boolean locked = false;
   private int retryCount = 0;
   private boolean active = false;
   private String url = null;
   private String referer = null;
   /**
    * Position lists keyed by branch id concatenated with account number. setStockPositions fills
    * it and clearPendingLists empties it.
    */
   private Map<String, List<StockPositionModel>> pendingLists = new HashMap();
   private boolean refreshing = false;
   private boolean paused = false;

   public Activity getActivity() {
      return this.activity;
   }

   public void setActivity(Activity activity) {
      this.activity = activity;
   }

   public boolean isLocked() {
      return this.locked;
   }

   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   public WebViewUploadFileCompact getUploadFileCompact() {
      return this.uploadFileCompact;
   }

   public void setUploadFileCompact(WebViewUploadFileCompact compact) {
      // Clearing the compact first releases a pending upload callback with an empty result
      if (compact == null && this.uploadFileCompact != null && this.uploadFileCompact.getUploadMessage() != null) {
         this.uploadFileCompact.onReceiveValue(this.uploadFileCompact, null);
      }

      // Only a null argument triggers that release. Passing another compact just replaces the
      // reference without calling the old one.
      this.uploadFileCompact = compact;
   }

   public HashMap<String, String> getExtraParams() {
      return this.extraParams;
   }

   public void setExtraParams(HashMap<String, String> extraParams) {
      this.extraParams = extraParams;
   }

   public StatisticsParam getCenterHandler() {
      return this.centerHandler;
   }

   public void setCenterHandler(StatisticsParam handler) {
      this.centerHandler = handler;
   }

   public StatisticsParam getLeftHandler() {
      return this.leftHandler;
   }

   public void setLeftHandler(StatisticsParam handler) {
      this.leftHandler = handler;
   }

   public StatisticsParam getRightHandler() {
      return this.rightHandler;
   }

   public void setRightHandler(StatisticsParam handler) {
      this.rightHandler = handler;
   }

   // mode 1 sets the given bits, mode 2 clears them, mode 3 replaces all flags; the result is persisted
   public void updateFlags(int flags, Context context, int mode) {
      // Logged before any change, so the line shows both the incoming flags and the state prior to
      // the update.
      Logger.debug("RuntimeDataManager", "RuntimeDataManagersetFlagForUpdatePassport:isUpdatePassport=" + flags + ",this.isUpdatePassport=" + this.updateFlags);
      if(mode == 1) {
         // Example: flags 0b0110 with stored 0b1001 gives 0b1111.
         this.updateFlags = flags | this.updateFlags;
      } else if(mode == 2) {
         // Clears the given bits and also bit 31, since Integer.MAX_VALUE has the sign bit off.
         // Example: flags 0b0110 with stored 0b1111 gives 0b1001.
         this.updateFlags = ~flags & Integer.MAX_VALUE & this.updateFlags;
      } else if(mode == 3) {
         this.updateFlags = flags;
      }

      // Runs for every mode. An unrecognized mode leaves the flags unchanged and writes the same
      // value again.
      PreferenceStore.putInt(context, "sp_sync_byflag", "sp_key_sync_byflag", this.updateFlags);
   }

   /**
    * 止盈止损的来源页面：1 下单页，2 我的资金页
    */
   public void setEntryType(int entryType) {
      this.zhiYingZhiSunFrom = entryType;
   }

   public int getZhiYingZhiSunFrom() {
      return zhiYingZhiSunFrom;
   }

   public boolean isPageVisible() {
      return this.pageVisible;
   }

   public void setPageVisible(boolean pageVisible) {
      this.pageVisible = pageVisible;
   }

   public int getCachedVersion() {
      // With the default of 0 the field never rises above 0, so this fallback runs on every call
      // unless a subclass returns a positive default.
      if(this.cachedVersion <= 0) {
         this.cachedVersion = this.getDefaultCachedVersion();
      }

      return this.cachedVersion;
   }

   public String getCachedTag() {
      // Nothing in this class assigns cachedTag except this line, so its value always comes from
      // getDefaultCachedTag(). An empty default is fetched again on each call.
      if(TextUtils.isEmpty(this.cachedTag)) {
         this.cachedTag = this.getDefaultCachedTag();
      }

      return this.cachedTag;
   }

   public boolean isCachedFlag() {
      return this.cachedFlag;
   }

   public void setCachedFlag(boolean cachedFlag) {
      this.cachedFlag = cachedFlag;
   }

   public StockEvent getSubEvent() {
      return this.subEvent;
   }

   public void setSubEvent(StockEvent event) {
      this.subEvent = event;
   }

   public void setMainEvent(StockEvent event) {
      this.mainEvent = event;
   }

   public StockEvent getMainEvent() {
      return this.mainEvent;
   }

   public void setTradeEvent(StockEvent event) {
      this.tradeEvent = event;
   }

   public StockEvent getTradeEvent() {
      return this.tradeEvent;
   }

   public StockEvent getQuoteEvent() {
      return this.quoteEvent;
   }

   public void setQuoteEvent(StockEvent event) {
      this.quoteEvent = event;
   }

   public void setSelectedStock(EQBasicStockInfo stock) {
      this.selectedStock = stock;
   }

   public EQBasicStockInfo getSelectedStock() {
      return this.selectedStock;
   }

   public boolean isLandscapeTip() {
      return this.landscapeTip;
   }

   public void setLandscapeTip(boolean landscapeTip) {
      this.landscapeTip = landscapeTip;
   }

   /**
    * Unknown keys report true, while setOptionEnabled ignores them. A null key throws
    * NullPointerException because equals is called on it.
    */
   public boolean isOptionEnabled(String key) {
      return key.equals("landscape_tip")?this.isLandscapeTip():(key.equals("selfcode_por")?this.isSelfcodePor():(key.equals("curve_por")?this.isCurvePor():true));
   }

   public void setOptionEnabled(String key, boolean enabled) {
      // Recognizes the same three keys as isOptionEnabled. Any other key changes nothing, and a
      // null key throws NullPointerException.
      if(key.equals("landscape_tip")) {
         this.setLandscapeTip(enabled);
      } else if(key.equals("selfcode_por")) {
         this.setSelfcodePor(enabled);
      } else if(key.equals("curve_por")) {
         this.setCurvePor(enabled);
      }

   }

   public boolean isSelfcodePor() {
      return this.selfcodePor;
   }

   public boolean isCurvePor() {
      return this.curvePor;
   }

   public void setSelfcodePor(boolean selfcodePor) {
      this.selfcodePor = selfcodePor;
   }

   public void setCurvePor(boolean curvePor) {
      this.curvePor = curvePor;
   }

   public boolean isDataReady() {
      return this.dataReady;
   }

   public void setDataReady(boolean dataReady) {
      this.dataReady = dataReady;
   }

   public boolean isPushEnabled() {
      return this.pushEnabled;
   }

   // Lists are cached per account, keyed by branch id plus account
   public void setStockPositions(List<StockPositionModel> list) {
      // Without a latest account, or with an empty account number, the list is dropped. A second
      // call for the same account replaces the earlier list.
      WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
      if(account != null && !TextUtils.isEmpty(account.getAccount())) {
         // String concatenation, e.g. branch id "12" and account "345" give the key "12345".
         String key = account.getBranchId() + account.getAccount();
         this.pendingLists.put(key, list);
      }

   }

   /**
    * Drops the lists of every account at once, not only the latest account's.
    */
   public void clearPendingLists() {
      if(this.pendingLists != null) {
         this.pendingLists.clear();
      }

   }

   public boolean isRefreshing() {
      return this.refreshing;
   }

   public void setRefreshing(boolean refreshing) {
      this.refreshing = refreshing;
   }

   public boolean isPaused() {
      return this.paused;
   }

   public void setPaused(boolean paused) {
      this.paused = paused;
   }

   public void setUpdated(boolean updated) {
      this.isUpdated = updated;
   }

   /**
    * Sets both flags on the MiddlewareProxy instance in one call. With no instance the call does
    * nothing.
    */
   public static void setPausedAndUpdated(boolean paused, boolean updated) {
      RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();
      if(dataManager != null) {
         dataManager.setPaused(paused);
         dataManager.setUpdated(updated);
      }
   }

   /**
    * Static so callers need no reference to the manager. The stock is stored on the shared
    * instance and lost if none exists.
    */
   public static void setCurrentStock(EQBasicStockInfo stock) {
      RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();
      if(dataManager != null) {
         dataManager.currentStock = stock;
      }
   }

   /**
    * Returns null both when no instance exists and when no stock has been set.
    */
   public static EQBasicStockInfo getCurrentStock() {
      RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();
      if(dataManager == null) {
         return null;
      } else {
         return dataManager.currentStock;
      }
   }

   public boolean isMinimizeBar() {
      return this.minimizeBar;
   }

   public void setMinimizeBar(boolean minimizeBar) {
      this.minimizeBar = minimizeBar;
   }

   public boolean isMaximizeBar() {
      return this.maximizeBar;
   }

   public void setMaximizeBar(boolean maximizeBar) {
      this.maximizeBar = maximizeBar;
   }

   public boolean isFullscreen() {
      return this.fullscreen;
   }

   public void setFullscreen(boolean fullscreen) {
      this.fullscreen = fullscreen;
   }

   public PositionListModel getWeituoSession() {
      return this.weituoSession;
   }

   public void setWeituoSession(PositionListModel session) {
      this.weituoSession = session;
   }

   public int getLoginStep() {
      return this.loginStep;
   }

   public void setLoginStep(int loginStep) {
      this.loginStep = loginStep;
   }

   public String getSessionId() {
      return this.sessionId;
   }

   public void setSessionId(String sessionId) {
      this.sessionId = sessionId;
   }

   public LoginInfo getLoginInfo() {
      return this.accountInfo;
   }

   public void setLoginInfo(LoginInfo accountInfo) {
      this.accountInfo = accountInfo;
   }

   // 退出委托时清除会话数据
   public void clearSessionData() {
      // Resets the session id, session model, login step and login info. The trade token, retry
      // count and cached position lists are left as they are.
      this.sessionId = null;
      this.weituoSession = null;
      this.loginStep = 0;
      this.accountInfo = null;
   }

   // 营业部列表的下载不记录进行中状态 (AccountListSyncClient 按需请求), 故总为 false
   public boolean isYybDownloading() {
      return false;
   }

   public int getRetryCount() {
      return this.retryCount;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   public String getTradeToken() {
      return this.tradeToken;
   }

   public void setTradeToken(String tradeToken) {
      this.tradeToken = tradeToken;
   }

   /**
    * Subclasses can override these two defaults. getCachedVersion and getCachedTag call them
    * whenever the cached value is unset.
    */
   protected int getDefaultCachedVersion() {
      return 0;
   }

   protected String getDefaultCachedTag() {
      return "";
   }

   static {
      // Twenty-four request ids, fixed in this order and shared by every user of requestIds.
      int[] ids = new int[]{2205, 2215, 2216, 2217, 2210, 2224, 2225, 2226, 2351, 2354, 2352, 2355, 2360, 2362, 2361, 2363, 2338, 2340, 2339, 2341, 2364, 2365, 2366, 2367};
      requestIds = ids;
   }
}
