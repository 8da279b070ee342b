/*
 * Guards ProfileActivity.openGallery behind the external-storage read permission. If the
 * permission is already held, the gallery opens at once; otherwise the permission is requested
 * under code 1. When the answer comes back under that code with every permission granted, the
 * gallery opens, and a denial does nothing.
 */
package com.dordavik.gynbus.ui;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ProfileActivityPermissionsDispatcher {
  private static final int REQUEST_OPENGALLERY = 1;

  private static final String[] PERMISSION_OPENGALLERY = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

  private ProfileActivityPermissionsDispatcher() {
  }

  static void openGalleryWithPermissionCheck(ProfileActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENGALLERY)) {
      target.openGallery();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENGALLERY, REQUEST_OPENGALLERY);
    }
  }

  static void onRequestPermissionsResult(ProfileActivity target, int requestCode,
      int[] grantResults) {
    // Results with any other request code are ignored.
    switch (requestCode) {
      case REQUEST_OPENGALLERY:
      {
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openGallery();
        }
        break;
      }
      default:
        break;
    }
  }
}
