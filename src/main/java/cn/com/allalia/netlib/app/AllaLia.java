/*
 * Keeps SDK-wide settings in one lazily built singleton. init stores the Application, the debug
 * flag and the environment code, gives the app credentials to SessionManager and starts the init
 * request. The other methods forward to SessionManager or read back the stored values. Call init
 * first: until it runs, getApplication returns null and getEnv resolves the default code 1.
 */
package cn.com.allalia.netlib.app;

import android.app.Application;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import cn.com.allalia.netlib.bean.GoldAccountBean;
import cn.com.allalia.netlib.function.SessionManager;
import cn.com.allalia.netlib.function.observer.InitCallback;

@Keep
public class AllaLia {
    private static AllaLia instance;
    private Application mContext;
    /**
     * 日志Log打印控制器
     */
    private boolean mIsDebugMode;
    /**
     * 环境类型:
     * 测试--0，
     * 生产--1
     * 模拟--2
     */
    private int mEnvType = 1;

    /**
     * Synchronized so that two threads making the first call at the same time cannot build two
     * instances.
     */
    public synchronized static AllaLia getInstance() {
        if (instance == null) {
            instance = new AllaLia();
        }
        return instance;
    }

    /**
     * SessionManager.create runs before setAppInfo and retryInit, and retryInit then reaches the
     * manager through SessionManager.getInstance().
     */
    public void init(@NonNull Application context, @NonNull String appId, @NonNull String appKey, boolean isDebugMode, int envType, InitCallback callback) {
        this.mContext = context;
        this.mIsDebugMode = isDebugMode;
        this.mEnvType = envType;
        SessionManager.create(context);
        SessionManager.setAppInfo(appId,appKey);
        retryInit(callback);
    }

    /**
     * 获得sdk初始化状态
     */
    public boolean getIsInitSucceed(){
        return SessionManager.getInstance().isInitialized();
    }

    /**
     * 重试sdk初始化
     */
    public void retryInit(InitCallback callback){
        SessionManager.getInstance().requestInit(callback);
    }

    /**
     * 获取sdk管理的全局Application参数
     */
    public Application getApplication(){
        return this.mContext;
    }

    /**
     * 外部登出
     */
    public void logout(){
        SessionManager.logout();
    }

    /**
     * 设置账号数据
     * @param accountBean 账号数据
     */
    public void syncLogin(GoldAccountBean accountBean){
        SessionManager.setAccount(accountBean);
    }

    /**
     * 得到当前环境设置
     * @return {@link Env}
     */
    public Env getEnv() {
        // Resolves the stored code through Env.fromCode, so an unknown code such as 5 yields
        // PRODUCTION_ENV rather than null.
        return Env.fromCode(mEnvType);
    }

    /**
     * 得到当前环境code
     */
    public int getEnvType() {
        return mEnvType;
    }

    /**
     * 得到当前Debug模式开关
     */
    public boolean getDebugMode(){
        return mIsDebugMode;
    }

}
