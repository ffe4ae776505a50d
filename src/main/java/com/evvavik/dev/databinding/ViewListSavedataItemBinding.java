/*
 * Binds the views of the view_list_savedata_item layout. inflate loads the layout detached, adds
 * it to a parent only when asked, and passes the root to bind. bind resolves six required children
 * by id: two TextViews, a CheckBox, an EditText and two ImageViews. It stores them with the root,
 * cast to RelativeLayout, in a holder whose fields never change. The root fills two slots,
 * rootView and itemList, so a single view is reachable under both names.
 */
package com.evvavik.dev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvavik.dev.R;

public final class ViewListSavedataItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView TextViewAlarmTime;

  @NonNull
  public final CheckBox checkBoxSelect;

  @NonNull
  public final EditText editTextInput;

  @NonNull
  public final ImageView imageViewMode;

  @NonNull
  public final ImageView imageViewTitle;

  /**
   * This is the same object as rootView. bind takes it from the root cast rather than from a child
   * lookup, so no id is checked for it.
   */
  @NonNull
  public final RelativeLayout itemList;

  @NonNull
  public final TextView textViewData;

  private ViewListSavedataItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView TextViewAlarmTime, @NonNull CheckBox checkBoxSelect,
      @NonNull EditText editTextInput, @NonNull ImageView imageViewMode,
      @NonNull ImageView imageViewTitle, @NonNull RelativeLayout itemList,
      @NonNull TextView textViewData) {
    this.rootView = rootView;
    this.TextViewAlarmTime = TextViewAlarmTime;
    this.checkBoxSelect = checkBoxSelect;
    this.editTextInput = editTextInput;
    this.imageViewMode = imageViewMode;
    this.imageViewTitle = imageViewTitle;
    this.itemList = itemList;
    this.textViewData = textViewData;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewListSavedataItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewListSavedataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false, so root is the item layout itself and attaching happens below.
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.view_list_savedata_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewListSavedataItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing leaves its id in "id"
    // and breaks out to the error below.
    int id;
    missingId: {
      id = R.id.TextViewAlarmTime;
      TextView TextViewAlarmTime = ViewBindings.findChildViewById(rootView, id);
      if (TextViewAlarmTime == null) {
        break missingId;
      }

      id = R.id.checkBoxSelect;
      CheckBox checkBoxSelect = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSelect == null) {
        break missingId;
      }

      id = R.id.editTextInput;
      EditText editTextInput = ViewBindings.findChildViewById(rootView, id);
      if (editTextInput == null) {
        break missingId;
      }

      id = R.id.imageViewMode;
      ImageView imageViewMode = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMode == null) {
        break missingId;
      }

      id = R.id.imageViewTitle;
      ImageView imageViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTitle == null) {
        break missingId;
      }

      // There is no lookup here, because itemList is the root itself; it cannot be missing and it
      // leaves id unchanged. A root that is not a RelativeLayout throws ClassCastException at this
      // cast.
      RelativeLayout itemList = (RelativeLayout) rootView;

      id = R.id.textViewData;
      TextView textViewData = ViewBindings.findChildViewById(rootView, id);
      if (textViewData == null) {
        break missingId;
      }

      // The first argument and itemList are the same RelativeLayout reference.
      return new ViewListSavedataItemBinding((RelativeLayout) rootView, TextViewAlarmTime,
          checkBoxSelect, editTextInput, imageViewMode, imageViewTitle, itemList, textViewData);
    }
    // Suppose editTextInput is absent: id still holds R.id.editTextInput, the message names that
    // id, and the later children are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
