/*
 * Holds typed views for photo_list_item: a LinearLayout root with two image views and two text
 * views. Both inflate overloads inflate the layout and call bind, which looks up date1, date2,
 * picture1 and picture2 in that order. bind takes picList from the root itself and throws a
 * NullPointerException naming the first child not found.
 */
package com.evvavik.dev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvavik.dev.R;

public final class PhotoListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date1;

  @NonNull
  public final TextView date2;

  /**
   * This is the same object as the root returned by getRoot, because bind casts the root rather
   * than searching for it.
   */
  @NonNull
  public final LinearLayout picList;

  @NonNull
  public final ImageView picture1;

  @NonNull
  public final ImageView picture2;

  private PhotoListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView date1,
      @NonNull TextView date2, @NonNull LinearLayout picList, @NonNull ImageView picture1,
      @NonNull ImageView picture2) {
    this.rootView = rootView;
    this.date1 = date1;
    this.date2 = date2;
    this.picList = picList;
    this.picture1 = picture1;
    this.picture2 = picture2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the root, which bind then casts; parent only
    // shapes the layout params.
    View root = inflater.inflate(R.layout.photo_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.date1;
      TextView date1 = ViewBindings.findChildViewById(rootView, id);
      if (date1 == null) {
        break missingId;
      }

      id = R.id.date2;
      TextView date2 = ViewBindings.findChildViewById(rootView, id);
      if (date2 == null) {
        break missingId;
      }

      // No null check is needed because rootView is simply cast, so this line cannot trigger the
      // missing-id exit, only a ClassCastException.
      LinearLayout picList = (LinearLayout) rootView;

      id = R.id.picture1;
      ImageView picture1 = ViewBindings.findChildViewById(rootView, id);
      if (picture1 == null) {
        break missingId;
      }

      id = R.id.picture2;
      ImageView picture2 = ViewBindings.findChildViewById(rootView, id);
      if (picture2 == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field, and both casts yield the same
      // reference.
      return new PhotoListItemBinding((LinearLayout) rootView, date1, date2, picList, picture1,
          picture2);
    }
    // After a break, id holds the first of the four ids that was not found, for example
    // R.id.picture1 if only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
