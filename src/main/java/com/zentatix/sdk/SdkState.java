package com.zentatix.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evtelin.core.IdentifierManager;
import com.evtelin.core.VariableStore;

/**
 * Holds the SDK's own variables and the state that its components share.
 */
public class SdkState {
  /** Instance that remains alive for the life of the application. */
  @SuppressLint("StaticFieldLeak")
  private static volatile SdkState instance;

  /** Application context. */
  private volatile Context context;

  /** The SDK's own variables, copied first into every hit. */
  public final VariableStore variables = new VariableStore();

  /** True once the app allows hits to be sent while it is in background. */
  public volatile boolean backgroundEnabled;

  private SdkState() {}

  /**
   * Returns the singleton SdkState.
   *
   * @return singleton instance
   */
  public static SdkState getInstance() {
    if (instance == null) {
      synchronized (SdkState.class) {
        if (instance == null) {
          instance = new SdkState();
        }
      }
    }

    return instance;
  }

  /**
   * Keeps the application context and starts the identifier lookups; only the first call has an
   * effect.
   *
   * @param context The application context
   */
  public void init(Context context) {
    if (this.context == null) {
      this.context = context.getApplicationContext();
      IdentifierManager.getInstance().init(this.context);
    }
  }

  /**
   * Stores one of the SDK's variables.
   *
   * @param key The variable key
   * @param value The variable value
   */
  public void setVariable(String key, String value) {
    this.variables.put(key, value);
  }

  /**
   * Stores the last known position.
   *
   * @param longitude Longitude pos
   * @param latitude Latitude pos
   */
  public void setLocation(double longitude, double latitude) {
    setVariable("#TC_LONGITUDE#", String.valueOf(longitude));
    setVariable("#TC_LATITUDE#", String.valueOf(latitude));
  }

  /**
   * Stores the type of the current connection.
   */
  public void onInternetChanged() {
    setVariable("#TC_CONNECTION_TYPE#",
        HttpRequestReceiver.getInstance().getMonitor().getConnectionType());
  }

  /**
   * Sends the hits held while the connection was down.
   */
  public void onInternetUp() {
    HttpRequestReceiver.getInstance().requestQueue.flush();
  }

  /**
   * Copies the identifiers known so far into the SDK's variables.
   */
  public void updateVariables() {
    this.variables.addAll(IdentifierManager.getInstance().variables);
  }

  /**
   * Sends the Hit Sent notification.
   */
  public void onExecuted() {
    LocalBroadcastManager.getInstance(this.context)
        .sendBroadcast(new Intent("TCNotification: Hit Sent"));
  }

  /**
   * Returns the current time.
   *
   * @return the time in seconds
   */
  public long getTimestamp() {
    return System.currentTimeMillis() / 1000;
  }
}
