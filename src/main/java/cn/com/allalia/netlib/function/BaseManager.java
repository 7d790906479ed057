package cn.com.allalia.netlib.function;

/**
 * Base of the request managers: the Retrofit service and the helper that builds and sends the
 * requests.
 */
public abstract class BaseManager<S> {
    protected S mService;
    protected RequestBuilder mDealReqMethod = new RequestBuilder();
}
