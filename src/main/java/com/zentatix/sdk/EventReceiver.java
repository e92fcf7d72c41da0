package com.zentatix.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Random;

import com.evtelin.core.Logger;

/**
 * Listens for targeted SDK events and invokes the appropriate actions.
 */
public class EventReceiver extends BroadcastReceiver {
  /** Instance that remains alive for the life of the application. */
  @SuppressLint("StaticFieldLeak")
  private static volatile EventReceiver instance;
  /** Current context for the application or aggregator. */
  private volatile Context context;
  /** Random number generator, seeded with the current time. */
  private final Random random = new Random(System.currentTimeMillis());
  /** The location tracker. */
  private LocationTracker locationTracker;
  /** Foreground tracker, created from API level 14 on. */
  private ForegroundTracker lifecycleTracker;
  /** True once a location has been received. */
  private Boolean locationAvailable;
  /** The last battery broadcast sent. */
  private String batteryState;

  /** Tracks initialization. */
  Boolean initialized;

  /**
   * Constructor.
   */
  private EventReceiver() {
    setSeed(System.currentTimeMillis());
    locationAvailable = false;
    batteryState = "TCNotification: Battery Available";
    initialized = false;
  }

  /**
   * Starts the event receiver. Must be called before SDK use.
   *
   * @param appContext The application context.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void init(Context appContext) {
    // Only the first call has any effect, because register sets the context that marks
    // initialization.
    if (this.context == null) {
      // Lifecycle callbacks exist from API 14 on; below that, no foreground tracking happens.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        this.lifecycleTracker = new ForegroundTracker(appContext);
      }
      this.locationTracker = LocationTracker.getInstance(appContext);

      register(appContext);
    }
  }

  /**
   * Returns a singleton EventReceiver.
   *
   * @return EventReceiver
   */
  public static EventReceiver getInstance() {
    if (instance == null) {
      synchronized (EventReceiver.class) {
        if (instance == null) {
          instance = new EventReceiver();
        }
      }
    }

    return instance;
  }

  /**
   * Sets the seed of the random number generator.
   */
  public void setSeed(long seed) {
    this.random.setSeed(seed);
  }

  /**
   * Returns a random int.
   *
   * @return int
   */
  public int nextRandom() {
    return Math.abs(this.random.nextInt());
  }

  /** Sends the Location Unavailable broadcast. */
  public void notifyLocationUnavailable() {
    // Broadcasts only on a change from available, so repeated calls send a single broadcast.
    if (locationAvailable) {
      locationAvailable = false;
      Intent unavailableIntent =
          new Intent("TCNotification: LocationUnavailable");
      LocalBroadcastManager.getInstance(context)
          .sendBroadcast(unavailableIntent);
    }
  }

  /**
   * Stores the location and sends the Location Available broadcast.
   * @param longitude Longitude pos
   * @param latitude Latitude pos
   */
  public void setLocation(double longitude, double latitude) {

    // The position is always stored. The broadcast goes out only on the first fix after location
    // was unavailable.
    SdkState.getInstance().setLocation(longitude, latitude);
    if (!locationAvailable) {
      locationAvailable = true;
      Intent availableIntent =
          new Intent("TCNotification: LocationAvailable");
      LocalBroadcastManager.getInstance(context)
          .sendBroadcast(availableIntent);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
   * android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action != null) {
      switch (action) {
        case "TCNotification: Internet Up":
          SdkState.getInstance().onInternetUp();
          break;
        case "TCNotification: Internet Changed":
          SdkState.getInstance().onInternetChanged();
          break;
        case "TCNotification: Internet Down":
          break;
        case "TCNotification: Stopping SDK":
          // Undoes both registrations: local broadcasts here, and the battery receiver on the
          // context below.
          LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this);

          // If the event calls this onReceive, we know the application will
          // stop sending events now.
          this.context.unregisterReceiver(this);

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Context appContext = this.context.getApplicationContext();
            if (appContext instanceof Application && this.lifecycleTracker != null) {
              ((Application) appContext).unregisterActivityLifecycleCallbacks(
                  this.lifecycleTracker);
            }
          }

          if (this.locationTracker != null) {
            this.locationTracker.removeLocationUpdates();
          }

          break;

        // Every other action lands here; the only other registration is the system battery change
        // broadcast.
        default:
          try {
            // Missing extras default to 0. Level 50 with scale 200 gives 25. A zero level with
            // zero scale gives NaN, which the int cast turns into 0.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            float batteryPct = (level / (float) scale);
            int percentage = (int) (batteryPct * 100);
            SdkState.getInstance().setVariable("#TC_BATTERY_LEVEL#", String.valueOf(percentage));

            // Low battery at 15% or less stops location updates, and only 30% or more restores
            // them. Levels 16 to 29 keep the current state, so the broadcasts do not flip back and
            // forth.
            if (percentage <= 15 && this.batteryState.equals("TCNotification: Battery Available") ) {
              Intent lowBatteryIntent =
                      new Intent("TCNotification: Low Battery");
              LocalBroadcastManager.getInstance(this.context)
                      .sendBroadcast(lowBatteryIntent);


              if (this.locationTracker != null) {
                this.locationTracker.stop();
              }
              this.batteryState = "TCNotification: Low Battery";
            } else if (percentage >= 30 && this.batteryState.equals("TCNotification: Low Battery")) {
              Intent availableIntent =
                      new Intent("TCNotification: Battery Available");
              LocalBroadcastManager.getInstance(this.context)
                      .sendBroadcast(availableIntent);


              if (this.locationTracker != null) {
                this.locationTracker.requestLocationUpdates();
              }

              this.batteryState = "TCNotification: Battery Available";
            }
          } catch (Exception ex) {
            Logger.getInstance().log("Battery Info Error: " + ex.getMessage(), Log.ERROR);
          }
          break;
      }
    }
  }

  /**
   * Reads the current battery level and stores it as a variable.
   */
  private void sendBatteryLevel(Context context) {
    // With a null receiver this only returns the sticky battery intent without registering. That
    // gives a level before the first change broadcast arrives.
    Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (batteryIntent != null) {
      // If both extras are missing, the -1 defaults give -1/-1, which is reported as 100.
      int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

      float batteryPct = (level / (float) scale);
      int percentage = (int) (batteryPct * 100);
      SdkState.getInstance().setVariable("#TC_BATTERY_LEVEL#", String.valueOf(percentage));
    }

  }
  /**
   * Registers for the listed net and foreground events.
   *
   * @param appContext The application context.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void register(Context appContext) {
    if (this.context == null) {
      this.context = appContext.getApplicationContext();

      sendBatteryLevel(appContext);
      this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

      // Lifecycle callbacks need an Application. Otherwise only a log line records that foreground
      // tracking is off.
      if (appContext.getApplicationContext() instanceof Application) {
        if (this.lifecycleTracker != null) {
          ((Application) appContext.getApplicationContext())
              .registerActivityLifecycleCallbacks(this.lifecycleTracker);
        }
      } else {
        Logger.getInstance().log("NOT instanceof Application", Log.DEBUG);
      }

      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
      localBroadcastManager.registerReceiver(this, new IntentFilter("TCNotification: Internet Up"));
      localBroadcastManager.registerReceiver(this, new IntentFilter("TCNotification: Internet Down"));
      localBroadcastManager
          .registerReceiver(this, new IntentFilter("TCNotification: Internet Changed"));
      localBroadcastManager
              .registerReceiver(this, new IntentFilter("TCNotification: Stopping SDK"));
    }
  }
}
