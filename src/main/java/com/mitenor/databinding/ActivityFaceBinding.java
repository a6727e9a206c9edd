/*
 * Binds the activity_face layout to a typed holder that exposes its CoordinatorLayout root and the
 * fragment_container_face child. Callers either inflate the layout through one of the two inflate
 * overloads, both of which end in bind, or pass an already inflated view straight to bind. bind
 * looks up the single required child and throws a NullPointerException naming it when it is
 * absent.
 */
package com.mitenor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mitenor.R;

public final class ActivityFaceBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FragmentContainerView fragmentContainerFace;

  private ActivityFaceBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView fragmentContainerFace) {
    this.rootView = rootView;
    this.fragmentContainerFace = fragmentContainerFace;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it, and attaching is
    // done separately below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_face, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error below can name the missing view.
    int id;
    missingId: {
      id = R.id.fragment_container_face;
      FragmentContainerView fragmentContainerFace = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerFace == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the given root is not a CoordinatorLayout.
      return new ActivityFaceBinding((CoordinatorLayout) rootView, fragmentContainerFace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
