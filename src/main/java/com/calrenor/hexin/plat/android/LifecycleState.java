/*
 * Mutable per-instance record of an activity's lifecycle code, its initialization status and
 * whether a result is pending; state starts at 0, which matches none of the named codes.
 */
package com.calrenor.hexin.plat.android;

public class LifecycleState {

    public static final int ON_START = 3;
    public static final int ON_STOP = 4;

    public static final int ON_RESUME = 6;
    public static final int ON_DESTROY = 7;
    public static final int ON_RESTART = 2;

    /**
     * 当前初始化状态
     * */
    public boolean initialized = false;

    public int state = 0;

    /** 等待 onActivityResult 返回 */
    public boolean waitingForResult = false;

    public boolean isInactive(){
        return state == ON_STOP || state == 5 || state == LifecycleState.ON_DESTROY;
    }
}
