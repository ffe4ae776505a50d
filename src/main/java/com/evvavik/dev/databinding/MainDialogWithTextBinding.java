/*
 * Gives typed access to the main_dialog_with_text layout: a LinearLayout root with OK and cancel
 * buttons, a message image, a message text and a nested LinearLayout. Inflating through either
 * overload ends in bind, which resolves the five children in turn. It throws a
 * NullPointerException naming the first one absent, so a constructed binding never holds a null
 * view.
 */
package com.evvavik.dev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvavik.dev.R;

public final class MainDialogWithTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOK;

  @NonNull
  public final ImageView imageViewMsg;

  /**
   * Declared as LinearLayout, and bind's lookup casts to this type, so the layout must use the
   * same class under this id.
   */
  @NonNull
  public final LinearLayout relativeLayout2;

  @NonNull
  public final TextView textViewMsg;

  private MainDialogWithTextBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonOK, @NonNull ImageView imageViewMsg,
      @NonNull LinearLayout relativeLayout2, @NonNull TextView textViewMsg) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOK = buttonOK;
    this.imageViewMsg = imageViewMsg;
    this.relativeLayout2 = relativeLayout2;
    this.textViewMsg = textViewMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainDialogWithTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainDialogWithTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the dialog's root as the returned view, which bind casts to
    // LinearLayout; parent only informs its layout params.
    View root = inflater.inflate(R.layout.main_dialog_with_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainDialogWithTextBinding bind(@NonNull View rootView) {
    int id;
    // A break anywhere below skips the constructor call and falls through to the exception, with
    // id holding the last id tried.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOK;
      Button buttonOK = ViewBindings.findChildViewById(rootView, id);
      if (buttonOK == null) {
        break missingId;
      }

      id = R.id.imageViewMsg;
      ImageView imageViewMsg = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMsg == null) {
        break missingId;
      }

      id = R.id.relativeLayout2;
      LinearLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = R.id.textViewMsg;
      TextView textViewMsg = ViewBindings.findChildViewById(rootView, id);
      if (textViewMsg == null) {
        break missingId;
      }

      // The root cast here throws a ClassCastException if the layout's root is not a LinearLayout.
      return new MainDialogWithTextBinding((LinearLayout) rootView, buttonCancel, buttonOK,
          imageViewMsg, relativeLayout2, textViewMsg);
    }
    // The message names the id in readable form, for example ending in id/buttonOK when that
    // button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
