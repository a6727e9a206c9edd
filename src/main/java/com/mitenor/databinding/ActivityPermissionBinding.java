/*
 * Binds the activity_permission layout to a holder that exposes its RelativeLayout root, the
 * permission-request Button and the TextView next to it. Both inflate overloads inflate the layout
 * and hand it to bind, and bind can also take a view inflated elsewhere. bind checks the two
 * children in a fixed order and throws a NullPointerException for the first one that is missing.
 */
package com.mitenor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mitenor.R;

public final class ActivityPermissionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnRequestPermission;

  @NonNull
  public final TextView tvCameraPermission;

  private ActivityPermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnRequestPermission, @NonNull TextView tvCameraPermission) {
    this.rootView = rootView;
    this.btnRequestPermission = btnRequestPermission;
    this.tvCameraPermission = tvCameraPermission;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; when attachToParent is true, it must be
    // non-null because addView is called on it below.
    View root = inflater.inflate(R.layout.activity_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error below can name the missing view.
    int id;
    missingId: {
      // Lookup order decides the error: if both views are missing, the message names
      // btnRequestPermission, as a resource name in package:id/btnRequestPermission form, and
      // tvCameraPermission is never searched.
      id = R.id.btnRequestPermission;
      Button btnRequestPermission = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestPermission == null) {
        break missingId;
      }

      id = R.id.tvCameraPermission;
      TextView tvCameraPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraPermission == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a RelativeLayout.
      return new ActivityPermissionBinding((RelativeLayout) rootView, btnRequestPermission,
          tvCameraPermission);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
