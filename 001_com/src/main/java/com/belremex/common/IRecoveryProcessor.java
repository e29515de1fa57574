/*
 * Declares a generic contract whose single method, recover, returns a list of T values.
 */
package com.belremex.common;

import java.util.List;

public interface IRecoveryProcessor<T> {
  public List<T> recover();
}
