/*
 * Holds process-wide session data: the Application given to create, the app id and check code from
 * setAppInfo, an init flag, and the account, which is cached in memory and persisted through
 * StorageUtils. requestInit asks ClientRequestManager for init data and, on success, writes the
 * app URL and term type into AppConfig before notifying the callback. create must run before any
 * instance method or account call, because getInstance returns null until then.
 */
package cn.com.allalia.netlib.function;

import android.annotation.SuppressLint;
import android.app.Application;

import cn.com.allalia.netlib.app.AppConfig;
import cn.com.allalia.netlib.bean.GoldAccountBean;
import cn.com.allalia.netlib.utils.StorageUtils;
import cn.com.allalia.netlib.entity.client.rsp.InitEntity;
import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.function.observer.HttpObserver;
import cn.com.allalia.netlib.function.observer.InitCallback;

public class SessionManager {
    /**
     * Null until create is called; each call to create replaces it, discarding the cached account.
     */
    @SuppressLint("StaticFieldLeak")
    private static SessionManager instance;
    private Application application;

    public static void create(Application application) {
        instance = new SessionManager(application);
    }

    public static SessionManager getInstance() {
        return instance;
    }

    private SessionManager(Application application) {
        this.application = application;
    }

    /**
     * Static and separate from the instance, so setAppInfo may run before create; RequestBuilder
     * reads both values.
     */
    private static String appId;
    private static String checkCode;

    public static void setAppInfo(String appId, String checkCode) {
        SessionManager.appId = appId;
        SessionManager.checkCode = checkCode;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Becomes true only on a successful init response; failures and errors leave it as it was.
     */
    private boolean initialized;

    /**
     * 请求init
     *
     * @param initCallback 回调
     */
    public void requestInit(final InitCallback initCallback) {
        ClientRequestManager.getInstance().reqInit(new HttpObserver<InitEntity>() {
            @Override
            public void loadSucceeded(InitEntity initEntity) {
                handleInitEntity(initEntity);
            }

            public void handleInitEntity(InitEntity initEntity) {
                initialized = true;
                // AppConfig is updated before initSucceeded fires, so requests made from the
                // callback already use the new app URL and term type.
                AppConfig.setAppUrl(initEntity.app_url);
                AppConfig.setTermType(initEntity.term_type);
                if (initCallback != null) {
                    initCallback.initSucceeded();
                }
            }

            @Override
            public void loadFailed(ServerException error) {
                if (initCallback != null) {
                    initCallback.initFailed(error);
                }
            }

            @Override
            public void loadError(Throwable e) {
                if (initCallback != null) {
                    initCallback.initError(e);
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getCheckCode() {
        return checkCode;
    }

    private GoldAccountBean accountBean;

    public GoldAccountBean getAccount() {
        // Loads the stored account on first use and falls back to an empty GoldAccountBean, so
        // callers such as buildHead never receive null.
        if (instance.accountBean == null) {
            instance.accountBean = StorageUtils.load(instance.application, GoldAccountBean.class);
        }
        if (instance.accountBean == null) {
            instance.accountBean = new GoldAccountBean();
        }
        return instance.accountBean;
    }

    public static void saveAccount(GoldAccountBean accountBean) {
        instance.accountBean = accountBean;
        StorageUtils.save(instance.application, accountBean);
    }

    /**
     * Same effect as saveAccount: replaces the cached bean and writes it to storage.
     */
    public static void storeAccount(GoldAccountBean accountBean) {
        instance.accountBean = accountBean;
        StorageUtils.save(instance.application, accountBean);
    }

    /**
     * Clearing the cache as well as storage makes the next getAccount go back to storage instead
     * of returning the old bean.
     */
    private static void removeAccount() {
        instance.accountBean = null;
        StorageUtils.remove(instance.application, GoldAccountBean.class);
    }

    public static void setAccount(GoldAccountBean bean) {
        saveAccount(bean);
    }

    public static void logout() {
        removeAccount();
    }

    public String getUid() {
        String uid = getAccount().uid;
        // Null becomes an empty string, as in buildHead.
        if (uid == null) {
            uid = "";
        }
        return uid;
    }

    public String getTdAcctNo() {
        String td_acct_no = getAccount().td_acct_no;
        if (td_acct_no == null) {
            td_acct_no = "";
        }
        return td_acct_no;
    }

}
