package com.dordavik.gynbus.ui;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Fetches the location only when ACCESS_FINE_LOCATION is held. Otherwise it explains why first
 * when the system says so, asks for the permission, and reports a denial to onLocationDenied.
 */
final class MapasActivityPermissionsDispatcher {
  private static final int REQUEST_FETCHLOCATION = 0;

  private static final String[] PERMISSION_FETCHLOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

  private MapasActivityPermissionsDispatcher() {
  }

  static void fetchLocationWithPermissionCheck(MapasActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_FETCHLOCATION)) {
      target.fetchLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_FETCHLOCATION)) {
        target.showRationaleForLocation(new MapasActivityFetchLocationPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_FETCHLOCATION, REQUEST_FETCHLOCATION);
      }
    }
  }

  static void onRequestPermissionsResult(MapasActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_FETCHLOCATION:
      {
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.fetchLocation();
        } else {
          target.onLocationDenied();
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Handed to the rationale dialog: proceed asks for the permission, cancel counts as a denial.
   * The weak reference lets the activity go while the dialog is up.
   */
  private static final class MapasActivityFetchLocationPermissionRequest implements PermissionRequest {
    private final WeakReference<MapasActivity> weakTarget;

    private MapasActivityFetchLocationPermissionRequest(MapasActivity target) {
      this.weakTarget = new WeakReference<MapasActivity>(target);
    }

    @Override
    public void proceed() {
      MapasActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_FETCHLOCATION, REQUEST_FETCHLOCATION);
    }

    @Override
    public void cancel() {
      MapasActivity target = weakTarget.get();
      if (target == null) return;
      target.onLocationDenied();
    }
  }
}
