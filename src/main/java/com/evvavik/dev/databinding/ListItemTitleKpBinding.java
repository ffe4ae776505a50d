/*
 * Binds the list_item_title_kp layout, whose root is a TableLayout holding two table rows, two
 * image views and five text views. Both inflate overloads funnel into bind, which fetches each
 * child by id in a fixed order. It throws a NullPointerException naming the first id it cannot
 * find, so the private constructor only ever receives non-null views. The root is exposed twice,
 * through getRoot and through the itemList field.
 */
package com.evvavik.dev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvavik.dev.R;

public final class ListItemTitleKpBinding implements ViewBinding {
  /**
   * The field is typed as TableLayout because bind casts the inflated root to that class, and
   * getRoot returns it with that type.
   */
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final ImageView imageViewIPD;

  @NonNull
  public final ImageView imageViewWho;

  @NonNull
  public final TableLayout itemList;

  @NonNull
  public final TableRow tableRow1;

  @NonNull
  public final TableRow tableRow2;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewDia;

  @NonNull
  public final TextView textViewPulse;

  @NonNull
  public final TextView textViewScale;

  @NonNull
  public final TextView textViewSys;

  private ListItemTitleKpBinding(@NonNull TableLayout rootView, @NonNull ImageView imageViewIPD,
      @NonNull ImageView imageViewWho, @NonNull TableLayout itemList,
      @NonNull TableRow tableRow1, @NonNull TableRow tableRow2, @NonNull TextView textViewDate,
      @NonNull TextView textViewDia, @NonNull TextView textViewPulse,
      @NonNull TextView textViewScale, @NonNull TextView textViewSys) {
    this.rootView = rootView;
    this.imageViewIPD = imageViewIPD;
    this.imageViewWho = imageViewWho;
    this.itemList = itemList;
    this.tableRow1 = tableRow1;
    this.tableRow2 = tableRow2;
    this.textViewDate = textViewDate;
    this.textViewDia = textViewDia;
    this.textViewPulse = textViewPulse;
    this.textViewScale = textViewScale;
    this.textViewSys = textViewSys;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTitleKpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTitleKpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false, so the call returns the TableLayout root rather than parent.
    // When a parent is given, the inflater still uses it to generate the root's layout params.
    View root = inflater.inflate(R.layout.list_item_title_kp, parent, false);
    if (attachToParent) {
      // The view is attached only after inflating, and a null parent here makes addView throw a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTitleKpBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves the missing view's id behind for the
    // message below. For example, if tableRow1 is absent, the two image lookups succeed, id
    // becomes R.id.tableRow1, and the block is left with that id.
    missingId: {
      id = R.id.imageViewIPD;
      ImageView imageViewIPD = ViewBindings.findChildViewById(rootView, id);
      if (imageViewIPD == null) {
        break missingId;
      }

      id = R.id.imageViewWho;
      ImageView imageViewWho = ViewBindings.findChildViewById(rootView, id);
      if (imageViewWho == null) {
        break missingId;
      }

      // Taken from the root itself, so this step has no null check and cannot break; a root of
      // another class throws a ClassCastException instead.
      TableLayout itemList = (TableLayout) rootView;

      id = R.id.tableRow1;
      // TableRow is inferred as the generic result type, so a view of another class with this id
      // throws a ClassCastException at this assignment.
      TableRow tableRow1 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow1 == null) {
        break missingId;
      }

      id = R.id.tableRow2;
      TableRow tableRow2 = ViewBindings.findChildViewById(rootView, id);
      if (tableRow2 == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewDia;
      TextView textViewDia = ViewBindings.findChildViewById(rootView, id);
      if (textViewDia == null) {
        break missingId;
      }

      id = R.id.textViewPulse;
      TextView textViewPulse = ViewBindings.findChildViewById(rootView, id);
      if (textViewPulse == null) {
        break missingId;
      }

      id = R.id.textViewScale;
      TextView textViewScale = ViewBindings.findChildViewById(rootView, id);
      if (textViewScale == null) {
        break missingId;
      }

      id = R.id.textViewSys;
      TextView textViewSys = ViewBindings.findChildViewById(rootView, id);
      if (textViewSys == null) {
        break missingId;
      }

      return new ListItemTitleKpBinding((TableLayout) rootView, imageViewIPD, imageViewWho,
          itemList, tableRow1, tableRow2, textViewDate, textViewDia, textViewPulse, textViewScale,
          textViewSys);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is unchecked, so callers need no catch and the failure surfaces where
    // binding was attempted.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
