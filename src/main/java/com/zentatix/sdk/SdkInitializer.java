package com.zentatix.sdk;

import android.content.Context;

import com.evtelin.core.Logger;

/**
 * Initializes important SDK components such as the Logger and the singleton objects.
 */
public class SdkInitializer {

  /**
   * Registers the Logger and the SDK singletons. Starts listening for SDK events.
   *
   * @param context The android application context.
   */
  public SdkInitializer(Context context) {
    // The Logger is registered first so the components started below can log. Each init call runs
    // on a process-wide singleton.
    Logger.getInstance().register(context);
    HttpRequestReceiver.getInstance().init(context);
    EventReceiver.getInstance().init(context);
    SdkState.getInstance().init(context);
  }
}
