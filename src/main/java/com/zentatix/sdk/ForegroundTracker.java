package com.zentatix.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a foreground tracking instance, which will broadcast events when the app is brought to
 * the foreground or sent to the background. The transitions are detected by monitoring the
 * sequence of activity lifecycle events.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

  private static String createdEvent = "onActivityCreated";
  private static String startedEvent = "onActivityStarted";
  private static String resumedEvent = "onActivityResumed";
  private static String pausedEvent = "onActivityPaused";
  private static String stoppedEvent = "onActivityStopped";
  private static String saveStateEvent = "onActivitySaveInstanceState";
  private static String destroyedEvent = "onActivityDestroyed";
  /**
   * Static, so every tracker instance shares the last detected state. It starts as background so
   * the first resume can report foreground.
   */
  static AppState state = AppState.BACKGROUND;
  private final Context context;
  /** List of most recent events detected. */
  List<String> events;
  /** Time of the last callback fired. */
  long lastEventTime;

  /**
   * Constructor.
   *
   * @param context The app or activity context. Used for getting instances of the event system.
   */
  public ForegroundTracker(Context context) {
    this.context = context;
    events = new ArrayList<String>();
    lastEventTime = SdkState.getInstance().getTimestamp();
  }

  /**
   * Stores the latest event fired and timestamps it.
   *
   * @param method The method name of the callback.
   */
  private void recordEvent(String method) {
    long eventTime = SdkState.getInstance().getTimestamp();
    // A gap of more than 3 getTimestamp units starts a fresh history. Older callbacks then never
    // combine with new ones into a transition.
    if (eventTime - lastEventTime > 3) {
      events.clear();
    }
    events.add(method);
    lastEventTime = eventTime;
  }

  /**
   * Determines if an onStop should cause the app to broadcast a backgrounded signal.
   *
   * @return A boolean indicating if the app moved from the foreground to the background.
   */
  private Boolean wasBackgrounded() {
    int numEvents = events.size();
    // Background is the tail pause, save-state, stop, so at least three events are needed.
    if (numEvents > 2) {
      if (events.get(numEvents - 3).equals(pausedEvent)) {
        if (events.get(numEvents - 2).equals(saveStateEvent)) {
          if (events.get(numEvents - 1).equals(stoppedEvent)) {
            // Cleared so a later stop cannot match the same tail and broadcast again.
            events.clear();
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Determines if an onResume should cause the app to broadcast a foregrounded signal.
   *
   * @return A boolean indicating if the app moved from the background to the foreground.
   */
  private Boolean wasForegrounded() {
    int numEvents = events.size();
    // Foreground needs started then resumed at the tail.
    if (numEvents > 1) {
      if (events.get(numEvents - 2).equals(startedEvent)) {
        if (events.get(numEvents - 1).equals(resumedEvent)) {
          // With four or more events, a pause four back means another activity of this app is
          // taking over. For example, [paused, created, started, resumed] gives false, while a
          // fresh [created, started, resumed] gives true.
          if (numEvents > 3) {
            return !events.get(numEvents - 4).equals(pausedEvent);
          } else {
            return true;
          }
        }
      }
    }

    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Application.ActivityLifecycleCallbacks#onActivityCreated(android.app.Activity,
   * android.os.Bundle)
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    recordEvent(createdEvent);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.app.Application.ActivityLifecycleCallbacks#onActivityStarted(android.app.Activity)
   */
  @Override
  public void onActivityStarted(Activity activity) {
    recordEvent(startedEvent);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.app.Application.ActivityLifecycleCallbacks#onActivityResumed(android.app.Activity)
   */
  @Override
  public void onActivityResumed(Activity activity) {
    recordEvent(resumedEvent);

    // Broadcasts only on a change from background, so resuming another activity while in
    // foreground sends nothing.
    if (state != AppState.FOREGROUND) {
      if (this.wasForegrounded()) {
        Intent intent = new Intent("TCNotification: On Foreground");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        state = AppState.FOREGROUND;
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.app.Application.ActivityLifecycleCallbacks#onActivityPaused(android.app.Activity)
   */
  @Override
  public void onActivityPaused(Activity activity) {
    recordEvent(pausedEvent);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.app.Application.ActivityLifecycleCallbacks#onActivityStopped(android.app.Activity)
   */
  @Override
  public void onActivityStopped(Activity activity) {
    recordEvent(stoppedEvent);

    // Unlike resume, this does not check state first. A match clears the history, so the same tail
    // fires once.
    if (this.wasBackgrounded()) {
      Intent intent = new Intent("TCNotification: On Background");
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      state = AppState.BACKGROUND;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.app.Application.ActivityLifecycleCallbacks#onActivitySaveInstanceState(android.app.
   * Activity, android.os.Bundle)
   */
  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    recordEvent(saveStateEvent);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * android.app.Application.ActivityLifecycleCallbacks#onActivityDestroyed(android.app.Activity)
   */
  @Override
  public void onActivityDestroyed(Activity activity) {
    recordEvent(destroyedEvent);
  }
}
