/*
 * Shows a supplied native ad view in a bottom dialog 250dp tall that cannot be cancelled, with a
 * close button and a line saying how many more minutes will be gained. The ad view comes in
 * through the one-argument constructor, is placed in the fl_ad container in onViewCreated, and
 * both references are dropped in onDestroy. Unlike the countdown dialog, it keeps no timer or
 * grant state, and closing it only dismisses.
 */
package com.dialog.nativeview;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.BaseApp;

import soni.dby.R;

public class NativeViewDialog extends DialogFragment {

  public View adView;
  public FrameLayout adContainer;
  public TextView contentText;

  public NativeViewDialog() {
  }

  public NativeViewDialog(View adView) {
    this.adView = adView;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    return new Dialog(requireActivity()) {
      @Override
      public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
      }

      // Full width and dp2px(250) pixels high: at density 2.75 that is 687.5 plus 0.5, truncated
      // to 688. Gravity is bottom with a half dim, and neither back nor outside taps cancel it.
      public final void setupWindow() {
        Window window = getWindow();
        if (null != window) {
          window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(250));
          window.setGravity(Gravity.BOTTOM);
          window.setDimAmount(0.5f);
          window.setWindowAnimations(R.style.AnimCenter);
          setCanceledOnTouchOutside(false);
          setCancelable(false);
        }
      }

    };
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return LayoutInflater.from(getContext()).inflate(R.layout.dialog_native_view, null);
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Construction without arguments, including recreation by the framework, leaves adView null,
    // so the dialog closes instead of showing an empty frame.
    if (null == adView) {
      dismiss();
      return;
    }
    adContainer = view.findViewById(R.id.fl_ad);
    view.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
    adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    adContainer.addView(adView);
    contentText = view.findViewById(R.id.tv_content);
    // Integer division turns the configured value into whole minutes, so 600 gives 10 and 90 gives
    // 1; the text says that many more minutes will be gained.
    int time = BaseApp.getInstance().getSysConf().getVideo_selected_switch() / 60;
    contentText.setText("再获得" + time + "分钟时长");
  }

  private void onCloseClick(View v) {
    dismiss();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    adView = null;
    adContainer = null;
  }

  /**
   * Rounds to the nearest pixel by adding 0.5 before truncating, using the system display density.
   */
  public final int dp2px(float dp) {
    float density = Resources.getSystem().getDisplayMetrics().density;
    return (int) (dp * density + 0.5f);
  }

}
