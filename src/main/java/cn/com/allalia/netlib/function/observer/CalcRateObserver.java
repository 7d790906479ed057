package cn.com.allalia.netlib.function.observer;

import cn.com.allalia.netlib.exception.ServerException;

/**
 * Observer of the open-hands calculation: a server refusal goes to loadFailed, every other error
 * (a session that ended included) to loadError.
 */
public abstract class CalcRateObserver<T> extends HttpObserver<T> {

    @Override
    public void onError(Throwable e) {
        if (e instanceof ServerException) {
            loadFailed((ServerException) e);
        } else {
            loadError(e);
        }
    }
}
