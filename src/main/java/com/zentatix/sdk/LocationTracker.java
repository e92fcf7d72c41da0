package com.zentatix.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.evtelin.core.Logger;
import com.evtelin.core.PermissionChecker;

/**
 * Tracks the changes to the user's location for the location service and passes them on to the
 * event receiver.
 */
public class LocationTracker
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

  @SuppressLint("StaticFieldLeak")
  private static volatile LocationTracker instance;

  private GoogleApiClient apiClient;
  private Context context;
  /** The location request for polling location updates from the target device. */
  private LocationRequest locationRequest;
  public static int count;

  /**
   * Returns the singleton LocationTracker; the first call connects it to the location service.
   *
   * @param context The application context.
   * @return LocationTracker
   */
  public static LocationTracker getInstance(Context context) {
    if (instance == null) {
      synchronized (LocationTracker.class) {
        if (instance == null) {
          LocationTracker tracker = new LocationTracker();
          tracker.context = context.getApplicationContext();
          tracker.locationRequest = LocationRequest.create();
          tracker.apiClient = new GoogleApiClient.Builder(tracker.context, tracker, tracker)
              .addApi(LocationServices.API).build();
          tracker.apiClient.connect();
          instance = tracker;
        }
      }
    }

    return instance;
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks#onConnected(android.os.
   * Bundle)
   */
  @Override
  public void onConnected(Bundle connectionHint) {
    // Without fine location permission nothing is requested and no location is reported.
    if (PermissionChecker.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
      // Create the request to be called on location updates,
      // or the last known location if available.
      LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest,
          this);
      // The last known location may be null, e.g. before any fix. In that case only the update
      // subscription is left in place.
      Location location = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
      if (location != null) {
        // setLocation takes longitude first, then latitude.
        EventReceiver.getInstance().setLocation(location.getLongitude(), location.getLatitude());
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks#onConnectionSuspended(
   * int)
   */
  @Override
  public void onConnectionSuspended(int cause) {
    // Reconnects at once and reports location as unavailable until onConnected runs again.
    this.apiClient.connect();
    EventReceiver.getInstance().notifyLocationUnavailable();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener#
   * onConnectionFailed(com.google.android.gms.common.ConnectionResult)
   */
  @Override
  public void onConnectionFailed(ConnectionResult result) {
    Logger.getInstance().log("Location error: " + result.getErrorCode(), Log.ERROR);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.google.android.gms.location.LocationListener#onLocationChanged(android.location.
   * Location)
   */
  @Override
  public void onLocationChanged(Location location) {
    EventReceiver.getInstance().setLocation(location.getLongitude(), location.getLatitude());
  }

  /**
   * Removes all location updates from this tracker.
   */
  public void stop() {
    removeLocationUpdates();
  }

  /**
   * Removes the subscription to location updates.
   */
  public void removeLocationUpdates() {
    // Updates are removed only on a connected client. Otherwise nothing happens, including no
    // unavailable broadcast.
    if (this.apiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this);
      EventReceiver.getInstance().notifyLocationUnavailable();
    }
  }

  /** Requests a new set of location updates. */
  public void requestLocationUpdates() {
    if (this.apiClient.isConnected()
        && PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
      LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }
  }
}
