/*
 * Wraps the phone_setting_item_alarm layout, a LinearLayout root with two text views and two image
 * views. Either inflate overload builds the view tree and passes its root to bind. bind checks the
 * four children in the order dayText1, dayText2, image1, image2 and throws a NullPointerException
 * naming the first missing id. The constructor is private, so bind is the only way to get an
 * instance.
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

public final class PhoneSettingItemAlarmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dayText1;

  @NonNull
  public final TextView dayText2;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  private PhoneSettingItemAlarmBinding(@NonNull LinearLayout rootView, @NonNull TextView dayText1,
      @NonNull TextView dayText2, @NonNull ImageView image1, @NonNull ImageView image2) {
    this.rootView = rootView;
    this.dayText1 = dayText1;
    this.dayText2 = dayText2;
    this.image1 = image1;
    this.image2 = image2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneSettingItemAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneSettingItemAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is fixed here so the returned view is this layout's root; attaching follows manually
    // when requested.
    View root = inflater.inflate(R.layout.phone_setting_item_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneSettingItemAlarmBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives the four lookups one shared exit, and id holds the id of the lookup
    // that broke out.
    missingId: {
      id = R.id.dayText1;
      TextView dayText1 = ViewBindings.findChildViewById(rootView, id);
      if (dayText1 == null) {
        break missingId;
      }

      id = R.id.dayText2;
      TextView dayText2 = ViewBindings.findChildViewById(rootView, id);
      if (dayText2 == null) {
        break missingId;
      }

      id = R.id.image1;
      ImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      ImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      // This line is reached only when all four lookups returned views.
      return new PhoneSettingItemAlarmBinding((LinearLayout) rootView, dayText1, dayText2, image1,
          image2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
