/*
 * Binds the views of the showsaliva_layout resource. inflate loads the layout detached, adds it to
 * the given parent only when asked, and then hands the root to bind. bind looks up three ImageView
 * children by id and wraps them, together with the root cast to LinearLayout, in one holder whose
 * fields never change. Callers read the public fields and getRoot instead of searching the view
 * tree themselves. If any of the three ids is absent, bind throws rather than returning a partial
 * binding.
 */
package com.evvavik.dev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvavik.dev.R;

public final class ShowsalivaLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView CameraType1;

  @NonNull
  public final ImageView CameraType2;

  @NonNull
  public final ImageView CameraType3;

  private ShowsalivaLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView CameraType1,
      @NonNull ImageView CameraType2, @NonNull ImageView CameraType3) {
    this.rootView = rootView;
    this.CameraType1 = CameraType1;
    this.CameraType2 = CameraType2;
    this.CameraType3 = CameraType3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowsalivaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShowsalivaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false, so the returned View is the layout root itself rather than the
    // parent, and attaching is done by hand below. When attachToParent is true, parent must be
    // non-null, or addView fails with a NullPointerException.
    View root = inflater.inflate(R.layout.showsaliva_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowsalivaLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing leaves its id in "id"
    // and breaks out to the error below.
    int id;
    missingId: {
      id = R.id.CameraType1;
      ImageView CameraType1 = ViewBindings.findChildViewById(rootView, id);
      if (CameraType1 == null) {
        break missingId;
      }

      id = R.id.CameraType2;
      ImageView CameraType2 = ViewBindings.findChildViewById(rootView, id);
      if (CameraType2 == null) {
        break missingId;
      }

      id = R.id.CameraType3;
      ImageView CameraType3 = ViewBindings.findChildViewById(rootView, id);
      if (CameraType3 == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ShowsalivaLayoutBinding((LinearLayout) rootView, CameraType1, CameraType2,
          CameraType3);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry for
    // the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
