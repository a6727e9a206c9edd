/*
 * Binds the fragment_camera_face layout to a holder for its ConstraintLayout root and nine views:
 * four ImageButtons, the container, a FrameLayout, a FaceOverlayView, a Material Slider and a
 * CameraX PreviewView. Both inflate overloads inflate the layout unattached and hand it to bind,
 * which can also be called on an existing view. bind searches for eight children one by one and
 * throws a NullPointerException naming the first one missing. The ninth, cameraContainer, is taken
 * from the root without any lookup.
 */
package com.mitenor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.mitenor.R;
import com.mitenor.face_detection.FaceOverlayView;

public final class FragmentCameraFaceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnExposure;

  @NonNull
  public final ImageButton btnHdr;

  @NonNull
  public final ImageButton btnSwitchCamera;

  @NonNull
  public final ImageButton btnTakePicture;

  /**
   * Refers to the root view itself, not to a separate child.
   */
  @NonNull
  public final ConstraintLayout cameraContainer;

  @NonNull
  public final FrameLayout flExposure;

  @NonNull
  public final FaceOverlayView overlayView;

  @NonNull
  public final Slider sliderExposure;

  @NonNull
  public final PreviewView viewFinder;

  private FragmentCameraFaceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnExposure, @NonNull ImageButton btnHdr,
      @NonNull ImageButton btnSwitchCamera, @NonNull ImageButton btnTakePicture,
      @NonNull ConstraintLayout cameraContainer, @NonNull FrameLayout flExposure,
      @NonNull FaceOverlayView overlayView, @NonNull Slider sliderExposure,
      @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.btnExposure = btnExposure;
    this.btnHdr = btnHdr;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnTakePicture = btnTakePicture;
    this.cameraContainer = cameraContainer;
    this.flExposure = flExposure;
    this.overlayView = overlayView;
    this.sliderExposure = sliderExposure;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraFaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraFaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater; attaching happens below through
    // addView, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_camera_face, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraFaceBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error below can name the missing view.
    int id;
    missingId: {
      // Lookups run in the order the fields are declared, so if btnHdr and sliderExposure are both
      // absent, the message names btnHdr in package:id/btnHdr form and the later views are never
      // searched.
      id = R.id.btnExposure;
      ImageButton btnExposure = ViewBindings.findChildViewById(rootView, id);
      if (btnExposure == null) {
        break missingId;
      }

      id = R.id.btnHdr;
      ImageButton btnHdr = ViewBindings.findChildViewById(rootView, id);
      if (btnHdr == null) {
        break missingId;
      }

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

      // The root is cast instead of searched for, so cameraContainer and getRoot() are the same
      // object. A root of another type fails here with ClassCastException, before flExposure and
      // the views after it are checked.
      ConstraintLayout cameraContainer = (ConstraintLayout) rootView;

      id = R.id.flExposure;
      FrameLayout flExposure = ViewBindings.findChildViewById(rootView, id);
      if (flExposure == null) {
        break missingId;
      }

      id = R.id.overlay_view;
      FaceOverlayView overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.sliderExposure;
      // The found view is assigned as a Material Slider; a view with this id but of another class
      // would fail with ClassCastException rather than a missing-view error.
      Slider sliderExposure = ViewBindings.findChildViewById(rootView, id);
      if (sliderExposure == null) {
        break missingId;
      }

      id = R.id.view_finder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      return new FragmentCameraFaceBinding((ConstraintLayout) rootView, btnExposure, btnHdr,
          btnSwitchCamera, btnTakePicture, cameraContainer, flExposure, overlayView, sliderExposure,
          viewFinder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
