/*
 * Gives typed access to the saliva_text layout, a LinearLayout root with three text views. The
 * inflate overloads create the view tree and delegate to bind. bind fetches Infertility, Ovulation
 * and Transition in that order and throws a NullPointerException with the first missing id's
 * resource name.
 */
package com.evvavik.dev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvavik.dev.R;

public final class SalivaTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView Infertility;

  @NonNull
  public final TextView Ovulation;

  @NonNull
  public final TextView Transition;

  /**
   * Only bind calls this constructor, after all three lookups succeed.
   */
  private SalivaTextBinding(@NonNull LinearLayout rootView, @NonNull TextView Infertility,
      @NonNull TextView Ovulation, @NonNull TextView Transition) {
    this.rootView = rootView;
    this.Infertility = Infertility;
    this.Ovulation = Ovulation;
    this.Transition = Transition;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SalivaTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SalivaTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as this layout's root rather than parent.
    View root = inflater.inflate(R.layout.saliva_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SalivaTextBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each lookup, so the exception below names exactly the view that broke
    // out.
    missingId: {
      id = R.id.Infertility;
      TextView Infertility = ViewBindings.findChildViewById(rootView, id);
      if (Infertility == null) {
        break missingId;
      }

      id = R.id.Ovulation;
      TextView Ovulation = ViewBindings.findChildViewById(rootView, id);
      if (Ovulation == null) {
        break missingId;
      }

      id = R.id.Transition;
      TextView Transition = ViewBindings.findChildViewById(rootView, id);
      if (Transition == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with a ClassCastException.
      return new SalivaTextBinding((LinearLayout) rootView, Infertility, Ovulation, Transition);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
