/*
 * Robolectric tests for NativeViewDialog and NativeViewCountdownDialog. Each test builds a resumed
 * FragmentActivity and shows a dialog through show(), which runs the main looper and checks that
 * the ad view sits in R.id.fl_ad. The tests then check the texts, the window layout, closing by
 * button, the countdown reward and the activity lifecycle. setUp sets 600 seconds of ad-free time
 * and replaces the SDK's shared ta1.e with a recorder, so assertGranted can check what the dialog
 * reported. Time moves only when the tests call idle or idleFor on the main looper.
 */
package com.dialog.nativeview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.BaseApp;
import com.fn.sdk.library.ta1;
import com.http.apibean.AdResp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soni.dby.R;

@RunWith(RobolectricTestRunner.class)
public class NativeViewDialogsTest {

  private final List<Object> reported = new ArrayList<>();
  private final AdResp.AdBean adBean = new AdResp.AdBean();
  private ActivityController<FragmentActivity> controller;
  private View adView;

  @Before
  public void setUp() {
    // The reward texts below expect 10, which is 600 / 60: the dialogs show these seconds as
    // minutes.
    BaseApp.getInstance().getSysConf().setVideo_selected_switch(600);
    // Each call to b appends the bean and then the type, so one report leaves exactly the
    // two-element list [bean, type] that assertGranted compares.
    ta1.e = new ta1() {
      @Override
      public void b(AdResp.AdBean bean, int type) {
        reported.addAll(Arrays.asList(bean, type));
      }
    };
    // setup() takes the activity through create, start and resume, so fragments can be committed
    // at once.
    controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    // A view can have only one parent, so each dialog needs its own ad view.
    adView = new View(controller.get());
  }

  private View show(DialogFragment dialog) {
    dialog.show(controller.get().getSupportFragmentManager(), "ad");
    // DialogFragment.show only schedules the fragment transaction; idling the looper runs it, so
    // the dialog and its view exist before the asserts.
    shadowOf(getMainLooper()).idle();
    assertTrue(dialog.requireDialog().isShowing());
    // The dialog must have attached the given ad view directly into its fl_ad container.
    assertSame(dialog.requireView().findViewById(R.id.fl_ad), adView.getParent());
    return dialog.requireView();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /**
   * A close-button click must remove the fragment once the queued transaction has run on the main
   * looper.
   */
  private static void assertClosedBy(DialogFragment dialog, View root) {
    root.findViewById(R.id.iv_close).performClick();
    shadowOf(getMainLooper()).idle();
    assertFalse(dialog.isAdded());
  }

  @Test
  public void nativeViewDialogShowsAdAndTimeAtBottomAndCloses() {
    NativeViewDialog dialog = new NativeViewDialog(adView);
    View root = show(dialog);
    assertEquals("再获得10分钟时长", text(root, R.id.tv_content));
    Dialog window = dialog.requireDialog();
    WindowManager.LayoutParams attrs = window.getWindow().getAttributes();
    // The window is 250 dp tall, converted by the dialog's own dp2px, and anchored to the bottom
    // of the screen.
    assertEquals(dialog.dp2px(250), attrs.height);
    assertEquals(Gravity.BOTTOM, attrs.gravity);
    assertEquals(R.style.AnimCenter, attrs.windowAnimations);
    // The back key must leave the dialog open, so only the close button dismisses it.
    window.onBackPressed();
    assertTrue(window.isShowing());
    assertClosedBy(dialog, root);
  }

  @Test
  public void countdownDialogShowsAdAndRewardAndCloses() {
    NativeViewCountdownDialog dialog = new NativeViewCountdownDialog(adView, adBean);
    View root = show(dialog);
    assertEquals("10分钟", text(root, R.id.tv_reward_tip));
    // The countdown text stays hidden until startCountdown is called.
    assertEquals(View.GONE, root.findViewById(R.id.tv_countdown).getVisibility());
    assertEquals(dialog.dp2px(320), dialog.requireDialog().getWindow().getAttributes().height);
    assertClosedBy(dialog, root);
    // Closing by the button must not report a reward to the SDK.
    assertTrue(reported.isEmpty());
  }

  @Test
  public void countdownGrantsAdFreeAndDismissesAfterFiveSeconds() {
    NativeViewCountdownDialog dialog = new NativeViewCountdownDialog(adView, adBean);
    View root = show(dialog);
    // The count starts at 5 and drops by one each second: 1 s shows 4, and 4 more seconds (5 in
    // all) grant the reward and dismiss the dialog.
    dialog.startCountdown();
    shadowOf(getMainLooper()).idle();
    assertEquals(View.VISIBLE, root.findViewById(R.id.tv_countdown).getVisibility());
    assertEquals("5", text(root, R.id.tv_countdown));
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("4", text(root, R.id.tv_countdown));
    assertTrue(reported.isEmpty());
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertGranted(dialog);
  }

  @Test
  public void countdownEndingWhilePausedGrantsOnResume() {
    NativeViewCountdownDialog dialog = new NativeViewCountdownDialog(adView, adBean);
    show(dialog);
    dialog.startCountdown();
    // While the activity is paused, the count may reach zero (6 s > 5 s), but the reward and the
    // dismissal are held back until resume.
    controller.pause();
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertTrue(reported.isEmpty());
    assertTrue(dialog.isAdded());
    controller.resume();
    shadowOf(getMainLooper()).idle();
    assertGranted(dialog);
  }

  @Test
  public void dialogsShownWhenActivityIsRecreatedClose() {
    // Both dialog types are open at once when the activity is recreated.
    show(new NativeViewDialog(adView));
    // The first adView now sits in the first dialog's fl_ad, so the second dialog gets a fresh
    // view.
    adView = new View(controller.get());
    show(new NativeViewCountdownDialog(adView, adBean));
    controller.recreate();
    shadowOf(getMainLooper()).idle();
    // After recreation the new activity restores no dialog fragments, and the last dialog shown is
    // closed.
    assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  private void assertGranted(DialogFragment dialog) {
    // The grant reports the bean with type 2, shows the toast and removes the fragment.
    assertEquals(Arrays.asList(adBean, 2), reported);
    TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
    assertEquals("已获取免广告特权", toast.getText().toString());
    assertFalse(dialog.isAdded());
  }

}
