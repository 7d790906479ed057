/*
 * Saves behavior statistics through the interface obtained from ServiceLocator, dropping them when
 * that interface is null, and supplies a seconds-based timestamp.
 */
package com.calrenor.hexin.android.stat;

import com.calrenor.hexin.middleware.bridge.ServiceLocator;
import com.evtanix.bull.plugininterface.BullHexinNewCBASInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 行为统计的保存入口
 */
public class StatLogger {


    /**
     * Parses a fixed reference instant in the default time zone and returns the whole seconds
     * elapsed since then, truncated by integer division; a parse failure returns 0. Each call
     * builds its own SimpleDateFormat.
     */
    public static long secondsSince2011() {
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        try {
            long startTime = df.parse("01/01/2011 00:00:00").getTime();
            long secondsGap = (System.currentTimeMillis() - startTime) / 1000;
            return secondsGap;

        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

    }

    public static void saveBehaviorStr(String tag, int value, long timeStamp){
        BullHexinNewCBASInterface cbasInterface = ServiceLocator.getCbasInterface();
        if(cbasInterface!=null){
            cbasInterface.saveBehaviorStr(tag,value);
        }
    }

    public static void saveBehaviorStandard(int key, long secondsToNow, String message){
        BullHexinNewCBASInterface cbasInterface = ServiceLocator.getCbasInterface();
        if(cbasInterface!=null){
            cbasInterface.saveBehaviorStandard(message,key);
        }
    }
}
