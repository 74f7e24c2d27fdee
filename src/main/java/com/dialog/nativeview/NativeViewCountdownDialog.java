/*
 * Shows a supplied native ad view in a dialog anchored to the bottom of the screen that cannot be
 * cancelled, with a close button and an optional five-second countdown. The caller passes the ad
 * view and its AdBean through the two-argument constructor, and onViewCreated places the view in
 * the fl_ad container, or dismisses at once if there is none. When the startCountdown timer ends,
 * grantAdFreeAndDismiss runs and the dialog closes. If the fragment is paused at that moment, the
 * finished flag defers both steps to the next onResume.
 */
package com.dialog.nativeview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.blankj.utilcode.util.ToastUtils;
import com.fn.sdk.library.ta1;
import com.http.apibean.AdResp;

import soni.dby.R;

public class NativeViewCountdownDialog extends DialogFragment {

  public View adView;
  public AdResp.AdBean adBean;
  public FrameLayout adContainer;
  public TextView countdownText;
  /**
   * Set when the countdown ends or the grant runs; onResume reads it to complete a grant that
   * arrived while the fragment was paused.
   */
  public boolean finished = false;
  /**
   * True between onPause and onResume; onFinish checks it so the grant and dismiss never run while
   * the fragment is in the background.
   */
  public boolean paused = false;
  public CountDownTimer timer;

  public NativeViewCountdownDialog() {
  }

  /**
   * The no-argument constructor leaves adView null, so a fragment built that way dismisses itself
   * in onViewCreated.
   */
  public NativeViewCountdownDialog(View adView, AdResp.AdBean bean) {
    this.adView = adView;
    this.adBean = bean;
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

      // Full width and dp2px(320) pixels high, which is 960 at a density of 3.0, pinned to the
      // bottom over a half dim; back presses and outside taps cannot cancel it, so only the close
      // button or code dismisses it.
      public final void setupWindow() {
        Window window = getWindow();
        if (null != window) {
          window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(320));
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
    return LayoutInflater.from(getContext()).inflate(R.layout.native_view_count_down_layout, null);
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Without an ad view there is nothing to show, so the dialog closes before any view lookups.
    if (null == adView) {
      dismiss();
      return;
    }
    adContainer = view.findViewById(R.id.fl_ad);
    view.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
    countdownText = view.findViewById(R.id.tv_countdown);
    // Replaces whatever layout params the ad view had, so it fills the container width and sizes
    // its own height.
    adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    adContainer.addView(adView);
    TextView tv = view.findViewById(R.id.tv_reward_tip);
    // Integer division by 60 shows whole minutes followed by the word for minutes, so 1800 shows
    // 30 and 59 shows 0; the null check lets the layout omit tv_reward_tip.
    if (null != tv) tv.setText(BaseApp.getInstance().getSysConf().getVideo_selected_switch() / 60 + "分钟");
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
    // Completes a grant whose countdown ended while the fragment was paused.
    if (finished) {
      grantAdFreeAndDismiss();
      dismiss();
    }
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  private void onCloseClick(View v) {
    dismiss();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancelling stops onFinish from running against a destroyed fragment.
    if (null != timer) timer.cancel();
    adView = null;
    adContainer = null;
  }

  public final int dp2px(float dp) {
    float density = Resources.getSystem().getDisplayMetrics().density;
    return (int) (dp * density + 0.5f);
  }

  /**
   * Must run after onViewCreated because it uses countdownText; onTick shows whole seconds left by
   * integer division, so 4,999 ms shows 4.
   */
  public void startCountdown() {
    countdownText.setVisibility(View.VISIBLE);
    timer = new CountDownTimer(5000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        countdownText.setText(String.valueOf(millisUntilFinished / 1000));
      }

      @Override
      public void onFinish() {
        // Set before the pause check so that onResume can perform a deferred grant.
        finished = true;
        if (!paused) {
          grantAdFreeAndDismiss();
          dismiss();
        }
      }
    };
    timer.start();
  }

  /**
   * Passes adBean and 2 to ta1.e.b, then null to ta1.e.d, and shows a toast saying the ad-free
   * privilege was obtained; it does not dismiss, so both callers call dismiss right after.
   */
  public void grantAdFreeAndDismiss() {
    ta1.e.b(adBean, 2);
    ta1.e.d(null);
    finished = true;
    ToastUtils.showShort("已获取免广告特权");
  }

}
