/*
 * Pairs two values of any types, t and r, in one object.
 */
package cn.com.allalia.netlib.bean;

import android.support.annotation.Keep;

@Keep
public class CombineBean<T, R> {

    public T t;
    public R r;

    public CombineBean(T t, R r) {
        this.t = t;
        this.r = r;
    }
}
