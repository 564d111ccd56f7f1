package com.zenvario.util;

/**
 * Listener that is notified of system events. It is registered with
 * System.addSystemListener.
 */
public interface SystemEventListener {

  /**
   * This method is called on the listener when a system property is changed.
   * 
   */
  public void systemEvent(String property, String value);

}
