package cn.com.allalia.netlib.function.observer;

import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.exception.SessionException;

import io.reactivex.observers.DisposableObserver;

/**
 * Routes a reply to loadSucceeded, and an error to loadSessionException (session ended),
 * loadFailed (the server refused) or loadError (anything else, such as the network).
 */
public abstract class HttpObserver<T> extends DisposableObserver<T> {

    public abstract void loadSucceeded(T t);

    public void loadFailed(ServerException error) {
    }

    public void loadSessionException(String msg) {
    }

    public void loadError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
        loadSucceeded(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof SessionException) {
            loadSessionException(e.getMessage());
        } else if (e instanceof ServerException) {
            loadFailed((ServerException) e);
        } else {
            loadError(e);
        }
    }

    @Override
    public void onComplete() {
    }
}
