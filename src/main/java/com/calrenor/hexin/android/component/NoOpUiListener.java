/*
 * Implements every page lifecycle callback as an empty method. A page can use it where a listener
 * is required but no reaction is wanted, or a subclass can override only the callbacks it cares
 * about.
 */
package com.calrenor.hexin.android.component;

import com.calrenor.hexin.app.event.param.RuntimeParam;

/**
 * Empty implementation of the page lifecycle callbacks.
 */
public class NoOpUiListener implements com.calrenor.hexin.android.ui.PageLifecycle{
  @Override
  public void onForeground() {
  
  }
  
  @Override
  public void onBackground() {
  
  }
  
  @Override
  public void onRemove() {
  
  }
  
  @Override
  public void onActivity() {
  
  }
  
  @Override
  public void lock() {
  
  }
  
  @Override
  public void unlock() {
  
  }
  
  @Override
  public void parseRuntimeParam(RuntimeParam param) {
  
  }
  
  @Override
  public void onPageFinishInflate() {
  
  }
}
