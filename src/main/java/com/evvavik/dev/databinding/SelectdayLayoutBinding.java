/*
 * Gives typed access to selectday_layout, a LinearLayout root with yes and no buttons, a
 * WheelView, an image view and a nested LinearLayout. Both inflate overloads inflate the layout
 * and pass its root to bind. bind checks the five children in declaration order and throws a
 * NullPointerException naming the first id it cannot find; only after every check passes is the
 * private constructor called.
 */
package com.evvavik.dev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvavik.dev.R;

import evvavik.com.wheel.WheelView;

/**
 * Typed references for selectday_layout, including a WheelView from evvavik.com.wheel. All five
 * children are required.
 */
public final class SelectdayLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonNo;

  @NonNull
  public final Button buttonYes;

  /**
   * Typed as WheelView, so the view under this id must be that class or a subclass; anything else
   * throws a ClassCastException in bind.
   */
  @NonNull
  public final WheelView date1;

  @NonNull
  public final ImageView imageViewType;

  @NonNull
  public final LinearLayout linearLayout1;

  private SelectdayLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button buttonNo,
      @NonNull Button buttonYes, @NonNull WheelView date1, @NonNull ImageView imageViewType,
      @NonNull LinearLayout linearLayout1) {
    this.rootView = rootView;
    this.buttonNo = buttonNo;
    this.buttonYes = buttonYes;
    this.date1 = date1;
    this.imageViewType = imageViewType;
    this.linearLayout1 = linearLayout1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectdayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectdayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach off so the root comes back for bind. If attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.selectday_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectdayLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run buttonNo, buttonYes, date1, imageViewType, linearLayout1. If date1 and
    // linearLayout1 are both absent, only date1 is reported because the block is left at its
    // check.
    missingId: {
      id = R.id.buttonNo;
      Button buttonNo = ViewBindings.findChildViewById(rootView, id);
      if (buttonNo == null) {
        break missingId;
      }

      id = R.id.buttonYes;
      Button buttonYes = ViewBindings.findChildViewById(rootView, id);
      if (buttonYes == null) {
        break missingId;
      }

      id = R.id.date1;
      WheelView date1 = ViewBindings.findChildViewById(rootView, id);
      if (date1 == null) {
        break missingId;
      }

      id = R.id.imageViewType;
      ImageView imageViewType = ViewBindings.findChildViewById(rootView, id);
      if (imageViewType == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      // Every field is non-null here. rootView is cast to LinearLayout, so a root of another class
      // throws a ClassCastException.
      return new SelectdayLayoutBinding((LinearLayout) rootView, buttonNo, buttonYes, date1,
          imageViewType, linearLayout1);
    }
    // id still holds the id whose lookup returned null, and getResourceName turns it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
