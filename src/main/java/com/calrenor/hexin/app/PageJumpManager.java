/*
 * Keeps a duplicate-free list of page-jump listeners in the order they were added, passes the page
 * id to each of them on every jump, and then logs the jump.
 */
package com.calrenor.hexin.app;

import com.calrenor.hexin.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PageJumpManager {
    List<PageJumpListener> listeners;

    public void addListener(PageJumpListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PageJumpListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners run in the order they were added. A listener that adds or removes a listener
     * during onPageJump makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public void notifyPageJump(int value) {
        if (listeners != null) {
            for (PageJumpListener pageJumpListener : listeners) {
                pageJumpListener.onPageJump(value);
            }
        }

        Logger.log("PageJumpManager", "------------------->pageJump " + value);
    }

    public interface PageJumpListener {
        void onPageJump(int pageId);
    }
}
