package com.zentatix.sdk;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Locale;

import com.evtelin.core.Logger;
import com.evtelin.core.VariableStore;

/**
 * ServerSideTracker initializes and is used to send variables to the server with the execute
 * function.
 */
public class ServerSideTracker {
  /** If SDK is enabled. */
  private Boolean enabled;

  /** The execution context, currently provided by the application context. */
  private final Context context;

  /** The site url with siteID and containerID. */
  private String baseUrl;

  /** List of variables for the next execute call. */
  final VariableStore pendingVars;
  /** Global variables that stay on every execute call between resets. */
  final VariableStore globalVars;

  /** Number of times the SDK has been executed. */
  int executionCount;

  /**
   * Constructor. Initializes siteID and containerID application context, starts the SDK components.
   *
   * @param siteID The site ID for the target application.
   * @param containerID The container ID for the target application.
   * @param appContext The application or view context.
   */
  public ServerSideTracker(int siteID, int containerID, Context appContext) {
    this.enabled = true;

    this.context = appContext.getApplicationContext();

    // Starts the SDK singletons before anything else in this tracker uses them.
    new SdkInitializer(this.context);

    this.baseUrl = String.format(Locale.ENGLISH,
        "https://serverside%d.analytics.example/%d/", siteID, containerID);
    this.pendingVars = new VariableStore();
    this.globalVars = new VariableStore();
    this.executionCount = 0;

    Logger.getInstance().log("Analytics SDK init with version: 4.1.8", Log.INFO);
    // The ids are logged only when both are nonzero.
    if (siteID != 0 && containerID != 0) {
      String message = "SDK init with siteID " + siteID + " and containerID " + containerID;
      Logger.getInstance().log(message, Log.INFO);
    }
  }

  /**
   * Builds post data string.
   * @param data AppVars set of variables to send
   * @return The post data as a string
   */
  public String buildPostData(AppVars data) {
    // Refreshes the SDK variables before they are copied in.
    SdkState.getInstance().updateVariables();

    RequestBuilder rb = new RequestBuilder();
    // Stores are added in this order: SDK, pending, global, then the passed app vars.
    rb.addVars(SdkState.getInstance().variables);
    rb.addVars(pendingVars);
    rb.addVars(this.globalVars);

    if (data != null) {
      rb.addVars(data.store);
    }

    return rb.buildQuery();
  }

  /**
   * Sends the Variables and internal vars to the tag manager server via http request.
   *
   * @param data Application related AppVars.
   */
  public void execute(AppVars data) {
    // When disabled, nothing is sent and the pending vars are kept.
    if (!enabled) {
      return;
    }

    if (data != null) {
      Logger.getInstance().log("Analytics Executing with appVars: \n" + data.toString(), Log.INFO);
    } else {
      Logger.getInstance().log("Analytics Executing with: \n" + this.pendingVars.toString(), Log.INFO);
    }

    String postData = buildPostData(data);

    Intent execute = new Intent("TCNotification: HTTP Request");
    execute.putExtra("url", this.baseUrl);
    execute.putExtra("POSTData", postData);

    LocalBroadcastManager.getInstance(this.context).sendBroadcast(execute);

    SdkState.getInstance().onExecuted();
    // Pending vars are cleared only after the request is broadcast, so each set is sent once.
    // Global vars stay for later calls.
    reset();
  }

  /**
   * Clears the next host call's variables and resets executionCount.
   */
  void reset() {
    pendingVars.clear();
    executionCount = 0;
  }

  /**
   * Default execution. Used without appVars if none are passed.
   */
  public void executeDefault() {
    execute(null);
  }

  /**
   * Allows the SDK to run in background.
   */
  public void enableBackground() {
    SdkState.getInstance().backgroundEnabled = true;
    Logger.getInstance().log("SDK is enabled to run in background", Log.DEBUG);
  }

  /**
   * Add custom var with both key and value to the pending collection.
   *
   * @param key Corresponding variable reference. (ie. #MY_CUSTOM_VAR#)
   * @param value The value of the variable.
   */
  public void addVar(String key, String value) {
    pendingVars.put(key, value);
  }
}
