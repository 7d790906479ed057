/*
 * Process-wide singleton that reports the current time in milliseconds. It adds a stored offset to
 * the elapsed-since-boot clock and uses wall-clock time when the stored offset is not positive.
 */
package com.calrenor.hexin.android.component.firstpage;

import android.content.Context;
import android.os.SystemClock;

import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.PreferenceStore;

import java.util.ArrayList;

public class ServerTimeManager {

    private static ServerTimeManager instance;
    private boolean initialized = false;
    private ArrayList<Object> observers = new ArrayList<>();

    private ServerTimeManager(Context context) {
        this.context = context;
    }

    public Context context;

    /**
     * Synchronized so that concurrent first calls create only one instance; after that the context
     * argument is ignored.
     */
    public synchronized static ServerTimeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServerTimeManager(context);
        }
        return instance;
    }

    /**
     * 获取当前时间戳；没有保存的起始时间时使用本机时间。
     *
     * @return 当前时间戳。
     */
    public long getServerTime() {
        // The stored value is read again on each call and acts as an offset added to the elapsed
        // clock.
        long startMachineTime = PreferenceStore.getLong("sp_name_save_daojishi", "sp_key_daojishi");
        // This first sum is only logged; the branch below sets the value that is returned.
        long currentTimeStamp = SystemClock.elapsedRealtime() + startMachineTime;
        Logger.d("ServerTimeManager","startMachineTime: "+startMachineTime+",getCurrentTimeStamp:"+currentTimeStamp);
        // A stored value of zero or less falls back to System.currentTimeMillis.
        if (startMachineTime > 0) {
            currentTimeStamp = startMachineTime + SystemClock.elapsedRealtime();
        } else {
            currentTimeStamp = System.currentTimeMillis();
        }
        return currentTimeStamp;
    }
}
