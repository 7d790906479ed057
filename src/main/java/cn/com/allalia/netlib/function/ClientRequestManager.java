/*
 * Single entry point for client-side requests. Each public method builds a request entity and
 * passes it, with a RequestType, to the inherited mDealReqMethod.buildParams. It hands the result
 * and a URL to the matching endpoint on mService, then returns the Disposable from
 * mDealReqMethod.execute so the caller can cancel. Most calls go to AppConfig.getServerUrl(); init
 * and collection use fixed ApiPath URLs. Results reach the caller through the observer it passes
 * in.
 */
package cn.com.allalia.netlib.function;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.api.ApiService;
import cn.com.allalia.netlib.app.AppConfig;
import cn.com.allalia.netlib.app.RequestType;
import cn.com.allalia.netlib.bean.BaseClientReqBean;
import cn.com.allalia.netlib.bean.BaseReqBean;
import cn.com.allalia.netlib.bean.BaseRspBean;
import cn.com.allalia.netlib.bean.ResultBean;
import cn.com.allalia.netlib.http.ApiPath;
import cn.com.allalia.netlib.net.HttpClient;
import cn.com.allalia.netlib.entity.client.req.AllBanksReqEntity;
import cn.com.allalia.netlib.entity.client.req.AvailableBanksReqEntity;
import cn.com.allalia.netlib.entity.client.req.CollectionReqEntity;
import cn.com.allalia.netlib.entity.client.req.InitReqEntity;
import cn.com.allalia.netlib.entity.client.req.LoginReqEntity;
import cn.com.allalia.netlib.entity.client.req.ModifyLoginPasswordEntity;
import cn.com.allalia.netlib.entity.client.req.SubAccountReqEntity;
import cn.com.allalia.netlib.entity.client.rsp.AvailableBankListEntity;
import cn.com.allalia.netlib.entity.client.rsp.CheckOpenTimeEntity;
import cn.com.allalia.netlib.entity.client.rsp.InitEntity;
import cn.com.allalia.netlib.entity.client.rsp.LoginEntity;
import cn.com.allalia.netlib.entity.client.rsp.PreOpen2realOpenEntity;
import cn.com.allalia.netlib.entity.client.rsp.SubAccountEntity;
import cn.com.allalia.netlib.function.observer.HttpObserver;
import cn.com.allalia.netlib.function.observer.PreOpenObserver;
import cn.com.allalia.netlib.function.observer.SubAccountObserver;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * 客户端相关接口请求
 * 
 *
 */
@Keep
public class ClientRequestManager extends BaseManager<ApiService> {

    /**
     * The service proxy is created once, when the holder class below initializes the single
     * instance.
     */
    private ClientRequestManager() {
        mService = HttpClient.create(ApiService.class);
    }

    public static ClientRequestManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes InstanceHolder on the first getInstance call, so the
     * instance is built lazily and exactly once without explicit locking.
     */
    private static class InstanceHolder {
        private static final ClientRequestManager instance = new ClientRequestManager();
    }

	  /**
     * 请求Init信息
     * 
     * @param observer
     * @return Disposable
     */
    public Disposable reqInit(HttpObserver<InitEntity> observer) {
		// The entity reads the app id and check code from SessionManager when it is built, so
		// their current values are what gets sent. This request goes to ApiPath.INIT_URL rather
		// than the configured server URL.
		InitReqEntity reqEntity = new InitReqEntity();
		Observable<ResultBean<InitEntity>> observable =
				mService.init(ApiPath.INIT_URL,
						mDealReqMethod.buildParams(RequestType.INIT,
								reqEntity));
		return mDealReqMethod.execute(observer, observable);
	}
    
    
    /**
     * 请求登录信息
     * 
     * @param userName
     * @param pwd
     * @param observer
     * @return Disposable
     */
    public Disposable reqLogin(String userName, String pwd, LoginObserver<LoginEntity> observer) {
    	// The location here comes from DeviceUtils inside the entity; the overload below lets the
    	// caller supply it instead.
    	LoginReqEntity loginReqEntity = new LoginReqEntity(userName, pwd);
		return getLoginDisposable(loginReqEntity,observer);
    }


	/**
	 * 请求登录信息(传坐标)
	 *
	 * @param userName
	 * @param pwd
	 * @param gps_location
	 * @param observer
	 * @return Disposable
	 */
	public Disposable reqLogin(String userName, String pwd, String gps_location, LoginObserver<LoginEntity> observer) {
		LoginReqEntity loginReqEntity = new LoginReqEntity(userName, pwd,gps_location);
		return getLoginDisposable(loginReqEntity,observer);
	}

	/**
	 * Both login overloads share this method, so the endpoint, RequestType.LOGIN and the execute
	 * variant with extra argument 0 stay the same whichever way the entity was built.
	 */
	private Disposable getLoginDisposable(LoginReqEntity loginReqEntity, LoginObserver<LoginEntity> observer) {
		Observable<ResultBean<LoginEntity>> observable = mService.login(AppConfig.getServerUrl(),
				mDealReqMethod.buildParams(RequestType.LOGIN, loginReqEntity));
		return mDealReqMethod.execute(observer, observable,0);
	}

	/**
     * 请求修改登录密码
     * 
     * @param originPwd
     * @param newPwd
     * @param observer
     * @return Disposable
     */
    public Disposable reqModifyLoginPassword(String originPwd, String newPwd, HttpObserver<BaseRspBean> observer) {
    	// The entity receives both passwords as given. This call uses the three-argument execute
    	// with 3, unlike the plain query requests below.
    	ModifyLoginPasswordEntity modifyLoginPasswordEntity=new ModifyLoginPasswordEntity(originPwd,newPwd);
        
        Observable<ResultBean<BaseRspBean>> observable =
                mService.submitBase(AppConfig.getServerUrl(), mDealReqMethod.buildParams(RequestType.MODIFY_LOGIN_PASSWORD,
                        modifyLoginPasswordEntity));
        return mDealReqMethod.execute(observer, observable,3);
    }
    

    /**
     * 查询可用银行列表
     *
     * @param queryAll
     * @param observer
     * @return Disposable
     */
    public Disposable reqAvailableBanks(boolean queryAll, HttpObserver<AvailableBankListEntity> observer) {
        // When queryAll is true the request uses AllBanksReqEntity; when false it uses
        // AvailableBanksReqEntity("1"). Both go out under RequestType.AVAILABLE_BANKS to the same
        // endpoint with the same result type.
        BaseReqBean reqBean = queryAll ? new AllBanksReqEntity() : new AvailableBanksReqEntity("1");
        Observable<ResultBean<AvailableBankListEntity>> observable =
                mService.getAvailableBanks(AppConfig.getServerUrl(), mDealReqMethod.buildParams(RequestType.AVAILABLE_BANKS, reqBean));
        return mDealReqMethod.execute(observer, observable);
    }
    
    
    /**
     * 查询子账户信息
     * 
     * @param observer
     * @return Disposable
     */
    public Disposable reqSubAccountInfo(SubAccountObserver<SubAccountEntity> observer) {
        // Sends a SubAccountReqEntity built with no arguments. The observer here is a
        // SubAccountObserver, a different type from the plain HttpObserver used elsewhere.
        Observable<ResultBean<SubAccountEntity>> observable = mService.getSubAccounts(AppConfig.getServerUrl(),
                mDealReqMethod.buildParams(RequestType.BANK_SUB_ACCOUNT, new SubAccountReqEntity()));
        return mDealReqMethod.execute(observer, observable);
    }
    
    /**
     * 上传数据采集(交易，登录...)
     * 
     * @param actionType 联网采集类型
     * @param resultMsg 结果信息
     * @param observer
     * @return Disposable
     */
    public Disposable reqUpCollection(int actionType, String resultMsg, HttpObserver<BaseRspBean> observer) {
    	// The entity fills in the device, location and time itself. This request uses
    	// submitBaseAlt and ApiPath.COLLECTION_URL instead of submitBase and the server URL used
    	// for password changes.
    	CollectionReqEntity collectionReqEntity=new CollectionReqEntity(actionType,resultMsg);
        Observable<ResultBean<BaseRspBean>> observable = mService.submitBaseAlt(ApiPath.COLLECTION_URL, mDealReqMethod.buildParams(RequestType.UP_COLLECTION, collectionReqEntity));
        return mDealReqMethod.execute(observer, observable);
    }
    
    /**
     * 查询开市时间
     * 
     * @param observer
     * @return Disposable
     */
    public Disposable reqCheckOpenTime(HttpObserver<CheckOpenTimeEntity> observer) {
    	// No request-specific fields are needed, so a bare BaseClientReqBean is sent under
    	// CHECK_OPEN_TIME.
    	BaseClientReqBean clientReqBean=new BaseClientReqBean();
    	Observable<ResultBean<CheckOpenTimeEntity>> observable=mService.checkOpenTime(AppConfig.getServerUrl(), mDealReqMethod.buildParams(RequestType.CHECK_OPEN_TIME, clientReqBean));
        return mDealReqMethod.execute(observer, observable);
    }
    
    
    /**
     * 预开户转实名开户
     * 
     * @param observer
     * @return Disposable
     */
    public Disposable reqPreOpen2realOpen(PreOpenObserver<PreOpen2realOpenEntity> observer) {
    	// Sends the same bare BaseClientReqBean as the open-time check; only the RequestType, the
    	// endpoint and the PreOpenObserver differ.
    	BaseClientReqBean clientReqBean=new BaseClientReqBean();
		Observable<ResultBean<PreOpen2realOpenEntity>> observable =
				mService.preOpenToRealOpen(AppConfig.getServerUrl(),
						mDealReqMethod.buildParams(RequestType.PRE_OPEN_2_REAL_OPEN,
								clientReqBean));
		return mDealReqMethod.execute(observer, observable);
	}
    
}
