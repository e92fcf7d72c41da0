package com.zentatix.sdk;

import android.content.Context;

import java.util.LinkedList;

import com.evtelin.sdk.core.HttpRequest;

/**
 * Holds HTTP requests in order and sends them one at a time, off the main thread, while the
 * network is up and the app is in the foreground or allowed to send in background.
 */
public class HttpRequestQueue {
  /** Requests not yet answered by the server, oldest first. */
  private final LinkedList<HttpRequest> requests = new LinkedList<>();

  /** What the queue is doing now. */
  private ExecutionState state = ExecutionState.WAITING;

  /**
   * Nothing to keep: each request carries its own context.
   *
   * @param context The application context
   */
  public void init(Context context) {}

  /**
   * Adds a request at the end of the queue and sends what the queue holds.
   *
   * @param request The request to send
   */
  public void enqueue(HttpRequest request) {
    synchronized (this) {
      this.requests.add(request);
    }
    flush();
  }

  /**
   * Starts sending the held requests, unless they are being sent already.
   */
  public void flush() {
    synchronized (this) {
      if (this.state == ExecutionState.EXECUTING) {
        return;
      }
      this.state = ExecutionState.EXECUTING;
    }
    new Thread() {
      @Override
      public void run() {
        sendAll();
      }
    }.start();
  }

  /**
   * Sends the requests in order until the queue is empty, sending is not allowed, or a request
   * could not reach the server; that request stays first for the next try.
   */
  private void sendAll() {
    while (true) {
      HttpRequest request;
      synchronized (this) {
        request = this.requests.peek();
        if (request == null) {
          this.state = ExecutionState.WAITING;
          return;
        }
        if (!HttpRequestReceiver.getInstance().getMonitor().isConnected()) {
          this.state = ExecutionState.OFFLINE;
          return;
        }
        if (ForegroundTracker.state != AppState.FOREGROUND
            && !SdkState.getInstance().backgroundEnabled) {
          this.state = ExecutionState.WAITING;
          return;
        }
      }
      if (!request.execute()) {
        synchronized (this) {
          this.state = ExecutionState.WAITING;
        }
        return;
      }
      synchronized (this) {
        this.requests.remove();
      }
    }
  }
}
