/*
 * Binds the activity_palm layout to a typed holder that exposes its CoordinatorLayout root and the
 * fragment_container_palm child. Both inflate overloads inflate the layout and then call bind, and
 * bind can also be called directly on a view that was inflated elsewhere. bind searches for the
 * one required child and throws a NullPointerException carrying its resource name if that child is
 * missing.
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

public final class ActivityPalmBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FragmentContainerView fragmentContainerPalm;

  private ActivityPalmBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView fragmentContainerPalm) {
    this.rootView = rootView;
    this.fragmentContainerPalm = fragmentContainerPalm;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPalmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPalmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and uses parent only for layout params; when attachToParent is
    // true, parent must be non-null because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_palm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPalmBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error below can name the missing view.
    int id;
    missingId: {
      id = R.id.fragment_container_palm;
      FragmentContainerView fragmentContainerPalm = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerPalm == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout fails this cast with ClassCastException.
      return new ActivityPalmBinding((CoordinatorLayout) rootView, fragmentContainerPalm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
