/*
 * Reports how initialisation ended: success, a server refusal, or any other error.
 */
package cn.com.allalia.netlib.function.observer;

import cn.com.allalia.netlib.exception.ServerException;

public interface InitCallback {
    void initSucceeded();

    void initFailed(ServerException e);

    void initError(Throwable e);
}
