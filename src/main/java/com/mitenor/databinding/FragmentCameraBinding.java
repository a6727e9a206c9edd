/*
 * Binds the fragment_camera layout to a holder for a ConstraintLayout root, two ImageButtons, a
 * PalmOverlayView and a CameraX PreviewView. Either inflate overload inflates the layout without
 * attaching it and passes it to bind, which a caller may also use on a view it already has. bind
 * looks up four children in declaration order and throws a NullPointerException naming the first
 * one missing. cameraContainer is never searched for; it is the root itself.
 */
package com.mitenor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mitenor.R;
import com.mitenor.palm_detection.PalmOverlayView;

public final class FragmentCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnSwitchCamera;

  @NonNull
  public final ImageButton btnTakePicture;

  /**
   * Refers to the same object as the root; see bind.
   */
  @NonNull
  public final ConstraintLayout cameraContainer;

  @NonNull
  public final PalmOverlayView overlayView;

  @NonNull
  public final PreviewView viewFinder;

  private FragmentCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnSwitchCamera, @NonNull ImageButton btnTakePicture,
      @NonNull ConstraintLayout cameraContainer, @NonNull PalmOverlayView overlayView,
      @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnTakePicture = btnTakePicture;
    this.cameraContainer = cameraContainer;
    this.overlayView = overlayView;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and uses parent only for layout params; with attachToParent true, parent
    // must be non-null because addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error below can name the missing view.
    int id;
    missingId: {
      // Lookups stop at the first miss: with btnTakePicture and view_finder both absent, the
      // message names package:id/btnTakePicture and the later views are never searched.
      id = R.id.btnSwitchCamera;
      ImageButton btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.btnTakePicture;
      ImageButton btnTakePicture = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePicture == null) {
        break missingId;
      }

      // The container is the root view itself, cast rather than searched for, so cameraContainer
      // and getRoot() return the same object. A root that is not a ConstraintLayout fails here
      // with ClassCastException, before overlay_view and view_finder are checked.
      ConstraintLayout cameraContainer = (ConstraintLayout) rootView;

      id = R.id.overlay_view;
      PalmOverlayView overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.view_finder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      return new FragmentCameraBinding((ConstraintLayout) rootView, btnSwitchCamera, btnTakePicture,
          cameraContainer, overlayView, viewFinder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
