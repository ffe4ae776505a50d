/*
 * Holds typed references to the views of the list_item_saliva layout: a LinearLayout root with a
 * check box, six image views and three text views. Callers either inflate the layout through one
 * of the two inflate overloads or hand an already inflated root to bind. Both paths end in bind,
 * which looks up every child by id and is the only place the private constructor is called. A
 * missing child stops binding with a NullPointerException naming that id, so a returned binding
 * always has all eleven public fields set. The root also serves as itemList.
 */
package com.evvavik.dev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvavik.dev.R;

public final class ListItemSalivaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxAll;

  @NonNull
  public final ImageView imageViewCircle;

  @NonNull
  public final ImageView imageViewEmail;

  @NonNull
  public final ImageView imageViewMenses;

  @NonNull
  public final ImageView imageViewPicture;

  @NonNull
  public final ImageView imageViewSMS;

  @NonNull
  public final ImageView imageViewSex;

  /**
   * This is the same object as rootView, because bind takes it from the root itself instead of
   * searching the children for it.
   */
  @NonNull
  public final LinearLayout itemList;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewSys;

  @NonNull
  public final TextView textViewTime;

  /**
   * The constructor is private, so bind is its only caller and every argument has already passed
   * its null check.
   */
  private ListItemSalivaBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBoxAll,
      @NonNull ImageView imageViewCircle, @NonNull ImageView imageViewEmail,
      @NonNull ImageView imageViewMenses, @NonNull ImageView imageViewPicture,
      @NonNull ImageView imageViewSMS, @NonNull ImageView imageViewSex,
      @NonNull LinearLayout itemList, @NonNull TextView textViewDate, @NonNull TextView textViewSys,
      @NonNull TextView textViewTime) {
    this.rootView = rootView;
    this.checkBoxAll = checkBoxAll;
    this.imageViewCircle = imageViewCircle;
    this.imageViewEmail = imageViewEmail;
    this.imageViewMenses = imageViewMenses;
    this.imageViewPicture = imageViewPicture;
    this.imageViewSMS = imageViewSMS;
    this.imageViewSex = imageViewSex;
    this.itemList = itemList;
    this.textViewDate = textViewDate;
    this.textViewSys = textViewSys;
    this.textViewTime = textViewTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSalivaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSalivaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always passed false, so it returns the layout's own root rather than parent,
    // and that root is what bind must cast to LinearLayout. Passing parent still lets the inflater
    // build layout params suited to it.
    View root = inflater.inflate(R.layout.list_item_saliva, parent, false);
    // Attaching is done by hand afterwards. If attachToParent is true and parent is null, addView
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSalivaBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup leave through one break. Because id is set before
    // each lookup, after a break it still holds the id that was not found, and the first missing
    // view in this order is the one reported.
    missingId: {
      id = R.id.checkBoxAll;
      // The generic return type of findChildViewById is inferred from the declared local type, so
      // a view of another class under this id fails with a ClassCastException at this assignment.
      CheckBox checkBoxAll = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxAll == null) {
        break missingId;
      }

      id = R.id.imageViewCircle;
      ImageView imageViewCircle = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCircle == null) {
        break missingId;
      }

      id = R.id.imageViewEmail;
      ImageView imageViewEmail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewEmail == null) {
        break missingId;
      }

      id = R.id.imageViewMenses;
      ImageView imageViewMenses = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMenses == null) {
        break missingId;
      }

      id = R.id.imageViewPicture;
      ImageView imageViewPicture = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPicture == null) {
        break missingId;
      }

      id = R.id.imageViewSMS;
      ImageView imageViewSMS = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSMS == null) {
        break missingId;
      }

      id = R.id.imageViewSex;
      ImageView imageViewSex = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSex == null) {
        break missingId;
      }

      // itemList is the root view itself, cast rather than looked up, so it cannot be missing. A
      // root that is not a LinearLayout throws a ClassCastException here.
      LinearLayout itemList = (LinearLayout) rootView;

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewSys;
      TextView textViewSys = ViewBindings.findChildViewById(rootView, id);
      if (textViewSys == null) {
        break missingId;
      }

      id = R.id.textViewTime;
      TextView textViewTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewTime == null) {
        break missingId;
      }

      // This line is reached only when all ten lookups succeeded. The root is cast again for the
      // rootView field, giving the same object as itemList.
      return new ListItemSalivaBinding((LinearLayout) rootView, checkBoxAll, imageViewCircle,
          imageViewEmail, imageViewMenses, imageViewPicture, imageViewSMS, imageViewSex, itemList,
          textViewDate, textViewSys, textViewTime);
    }
    // Reached only through a break. The message carries the readable resource name of the missing
    // id, e.g. "com.evvavik.dev:id/textViewSys".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
