/*
 * Declares a two-step lifecycle in which init may throw but uninit cannot report failure.
 */
package com.belremex.common;

public interface IPlugin {
  public void init() throws Exception;

  public void uninit();
}
