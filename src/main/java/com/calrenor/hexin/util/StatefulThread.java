/*
 * Thread subclass carrying two caller-managed flags, running and done. Nothing here updates them
 * as the thread starts or finishes; they change only through their setters. Every constructor
 * leaves both flags false, because boolean fields default to false even where a constructor
 * doesn't assign them.
 */
package com.calrenor.hexin.util;

/**
 * 
 * 增加业务状态的线程，如：是否开始、是否结束
 *
 */
public class StatefulThread extends Thread {
	private boolean isDone;
	private boolean isRunning;
	
	public StatefulThread() {
		this.isDone = false;
		this.isRunning = false;
	}

	public StatefulThread(Runnable runnable, String threadName) {
		super(runnable, threadName);
	}

	public StatefulThread(Runnable runnable) {
		super(runnable);
	}

	public StatefulThread(String threadName) {
		super(threadName);
	}

	public StatefulThread(ThreadGroup group, Runnable runnable, String threadName, long stackSize) {
		super(group, runnable, threadName, stackSize);
	}

	public StatefulThread(ThreadGroup group, Runnable runnable, String threadName) {
		super(group, runnable, threadName);
	}

	public StatefulThread(ThreadGroup group, Runnable runnable) {
		super(group, runnable);
	}

	public StatefulThread(ThreadGroup group, String threadName) {
		super(group, threadName);
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public boolean isDone() {
		return isDone;
	}

	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}
	
}
