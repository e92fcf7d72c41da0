package com.zentatix.sdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import com.evtelin.core.ConnectivityReceiver;
import com.evtelin.sdk.core.HttpRequest;

/**
 * An HTTP Request receiver that simply takes the target host url and loads a request into the
 * HttpRequestQueue.
 */
public class HttpRequestReceiver extends BroadcastReceiver {
  @SuppressLint("StaticFieldLeak")
  private static volatile HttpRequestReceiver instance;

  /** Listens for Internet connectivity events. */
  private ConnectivityReceiver networkMonitor;

  /** Application context. */
  private volatile Context context;

  /** Holds HTTP requests in the specified order. */
  public final HttpRequestQueue requestQueue = new HttpRequestQueue();

  private HttpRequestReceiver() {}

  /**
   * Returns the singleton HttpRequestReceiver.
   *
   * @return singleton instance
   */
  public static HttpRequestReceiver getInstance() {
    // Double-checked locking. The volatile field makes the constructed instance visible to other
    // threads.
    if (instance == null) {
      synchronized (HttpRequestReceiver.class) {
        if (instance == null) {
          instance = new HttpRequestReceiver();
        }
      }
    }

    return instance;
  }

  public static Boolean isValidUrl(String url) {
    return URLUtil.isValidUrl(url);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.content.BroadcastReceiver#onReceive(android.content.Context,
   * android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action != null) {

      // Only HTTP Request broadcasts are handled. The HTTP Response broadcast registered in init
      // passes through with no effect.
      if (action.equals("TCNotification: HTTP Request")) {
        String targetUrl = intent.getStringExtra("url");

        // Requests with an invalid url are dropped without notice.
        if (!isValidUrl(targetUrl)) {
          return;
        }

        String postData = intent.getStringExtra("POSTData");

        // Built with the stored application context rather than the broadcast's context.
        HttpRequest httpRequest =
            new HttpRequest(intent.getStringExtra("url"), this.context, postData);
        requestQueue.enqueue(httpRequest);
      }

    }
  }

  /**
   * Initializes the requestQueue.
   *
   * @param context The application context
   */
  public void init(Context context) {
    // Runs once: the stored context marks initialization, so later calls never register the
    // receivers a second time.
    if (this.context == null) {
      this.context = context.getApplicationContext();
      this.networkMonitor = new ConnectivityReceiver(context);
      this.networkMonitor.register();
      requestQueue.init(context);
      LocalBroadcastManager.getInstance(context)
          .registerReceiver(this, new IntentFilter("TCNotification: HTTP Request"));
      LocalBroadcastManager.getInstance(context)
          .registerReceiver(this, new IntentFilter("TCNotification: HTTP Response"));
    }
  }

  /**
   * Returns the network monitor.
   *
   * @return the network monitor
   */
  public ConnectivityReceiver getMonitor() {
    return networkMonitor;
  }
}
