package com.zentatix.sdk;

import java.io.Serializable;

import com.evtelin.core.VariableStore;

/**
 * Allows the developer to pass information to the tracker.
 */
public class AppVars implements Serializable {

  /**
   * Read directly by toString and getValue, so it must be set before either is called.
   */
  VariableStore store;

  /**
   * Creates the set of variables to pass.
   * @param store The variables
   */
  public AppVars(VariableStore store) {
    this.store = store;
  }

  /**
   * Returns a string describing the set of variables being held.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("AppVars:\n");

    // One "(key: value)" line per key, in store key order, after the header line.
    for (int i = 0; i < store.keys.size(); i++) {
      String key = store.keys.get(i);
      sb.append("(");
      sb.append(key);
      sb.append(": ");
      sb.append(getValue(key));
      sb.append(")");
      sb.append("\n");
    }

    return sb.toString();
  }

  /**
   * Returns the variable associated with key.
   * @param key The variable key
   * @return The variable value
   */
  public String getValue(String key) {
    return store.get(key);
  }
}
