/*
 * Robolectric tests for VahActivity. start() launches it with url and tpl_name extras. The tests
 * then read its textView, webView and progressBar fields directly to check the title, the WebView
 * settings and layout, and the camera request made at launch. Other tests drive the WebView's
 * chrome and view clients by hand to check progress, the delayed title update, back navigation and
 * apk links.
 */
package com.norrivo.jlrfiawu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class VahActivityTest {

  private static final String URL = "https://example.com/page.html";

  private static VahActivity start() throws Exception {
    // FileProvider keeps an authority's folders for the process; Robolectric gives each test new ones.
    Field roots = FileProvider.class.getDeclaredField("sCache");
    // The private static field is found by name through reflection; if FileProvider has no such
    // field, getDeclaredField throws and every test fails in start().
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
    // The activity reads the page to load from "url" and the first title from "tpl_name".
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VahActivity.class)
        .putExtra("url", URL)
        .putExtra("tpl_name", "活动页");
    // The camera request is already started while setup() runs create and resume.
    return Robolectric.buildActivity(VahActivity.class, intent).setup().get();
  }

  @Test
  public void startShowsPageUnderTitleAndAsksCameraForPhoto() throws Exception {
    VahActivity activity = start();
    assertEquals("活动页", activity.textView.getText().toString());
    assertEquals(URL, shadowOf(activity.webView).getLastLoadedUrl());
    WebSettings settings = activity.webView.getSettings();
    assertTrue(settings.getJavaScriptEnabled());
    assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
    // screen is the activity's root layout: the title is child 0 and the WebView child 2; child 1
    // is not checked.
    ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertSame(activity.textView, screen.getChildAt(0));
    assertSame(activity.webView, screen.getChildAt(2));

    ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
    // The camera is started for a result with request code 123 and writes its photo to a
    // FileProvider content Uri ending in .jpeg.
    assertEquals(123, camera.requestCode);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    assertEquals("content", output.getScheme());
    assertEquals("FILE_CONTENT_FILEPROVIDER", output.getAuthority());
    assertTrue(output.getPath().endsWith(".jpeg"));
  }

  @Test
  public void startWithoutCameraAppToasts() throws Exception {
    // With checkActivities on, starting an activity that no installed app resolves throws
    // ActivityNotFoundException; no camera app is registered, so the activity must catch this and
    // toast.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    start();
    // The toast may be posted, so the looper runs before it is read.
    shadowOf(getMainLooper()).idle();
    TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
    assertEquals("摄像头尚未准备好", toast.getText().toString());
  }

  @Test
  public void progressHidesAtFullAndTitleFollowsPageHalfASecondLater() throws Exception {
    VahActivity activity = start();
    ShadowWebView web = shadowOf(activity.webView);
    // Progress 100 hides the bar; any lower value such as 30 shows it again.
    web.getWebChromeClient().onProgressChanged(activity.webView, 100);
    assertEquals(View.GONE, activity.progressBar.getVisibility());
    web.getWebChromeClient().onProgressChanged(activity.webView, 30);
    assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    web.getWebViewClient().onPageFinished(activity.webView, URL);
    // At 499 ms the title is unchanged; 1 ms later it is the page's title, so the update runs
    // exactly 500 ms after onPageFinished.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499));
    assertEquals("活动页", activity.textView.getText().toString());
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
    assertEquals(activity.webView.getTitle(), activity.textView.getText().toString());
  }

  @Test
  public void titleClickAndBackKeyGoBackInPageThenFinish() throws Exception {
    VahActivity activity = start();
    ShadowWebView web = shadowOf(activity.webView);
    // While the page can go back, a title click and a back key each call goBack once, giving 2
    // calls, and the activity stays open.
    web.setCanGoBack(true);
    activity.textView.performClick();
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(2, web.getGoBackInvocations());
    assertFalse(activity.isFinishing());
    // Once the page cannot go back, a title click finishes the activity.
    web.setCanGoBack(false);
    activity.textView.performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void apkLinkLoadsAndIsHandedToSystem() throws Exception {
    VahActivity activity = start();
    // Takes the camera request queued at launch off the record before the link is tested.
    shadowOf(activity).getNextStartedActivityForResult();
    String apk = "https://example.com/app.apk";
    // Returning true means the WebView does not load the link by itself; the client loads the apk
    // URL and also starts an ACTION_VIEW intent with it.
    assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, apk));
    assertEquals(apk, shadowOf(activity.webView).getLastLoadedUrl());
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.parse(apk), view.getData());
  }

}
