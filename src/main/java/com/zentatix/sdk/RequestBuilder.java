package com.zentatix.sdk;

import android.util.Log;

import java.net.URLEncoder;

import com.evtelin.core.Logger;
import com.evtelin.core.VariableStore;

/**
 * Builds HTTP requests by storing parameters and formatting them into a request string.
 */
public class RequestBuilder {
  /** Variables to be transformed into the HTTP request. */
  private VariableStore vars;

  /**
   * Constructor.
   */
  public RequestBuilder() {
    vars = new VariableStore();
  }

  /**
   * Adds the variables of a store.
   *
   * @param vars The variable store that will be copied to internal storage.
   */
  public void addVars(VariableStore vars) {
    this.vars.addAll(vars);
  }

  /**
   * Return a string containing the POST request data.
   * @return The set of post data as a query string
   */
  public String buildQuery() {
    StringBuilder result = new StringBuilder();
    Boolean first = true;
    try {
      // Pairs follow store key order and are joined with "&". For example, key
      // "#TC_BATTERY_LEVEL#" with value "25" becomes "TC_BATTERY_LEVEL=25".
      for (String key : vars.keys) {
        if (first) {
          first = false;
        } else {
          result.append("&");
        }
        result.append(URLEncoder.encode(key.replace("#", ""), "UTF-8"));

        result.append("=");
        // Values use the one-argument encode, which uses the platform default charset.
        result.append(URLEncoder.encode(vars.get(key)));
      }
    } catch (Exception ex) {
      // After an encoding failure, the pairs built so far are still returned.
      Logger.getInstance().log("Error encoding parameters: " + vars.toString(), Log.ERROR);
      Logger.getInstance().log("Error encoding parameters: " + ex.getMessage(), Log.ERROR);
    }

    return result.toString();
  }
}
