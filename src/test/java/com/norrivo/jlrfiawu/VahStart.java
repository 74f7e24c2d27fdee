/*
 * Builds the launch intent from the url and tpl_name system properties, then prints the title, the
 * loaded page and the camera action with its output Uri.
 */
package com.norrivo.jlrfiawu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app and VahActivity in Robolectric with -Durl=... -Dtpl_name=..., and prints what it shows.
// Run by name only (see README); it asserts nothing.
@RunWith(RobolectricTestRunner.class)
public class VahStart {

  @Test
  public void start() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VahActivity.class)
        .putExtra("url", System.getProperty("url"))
        .putExtra("tpl_name", System.getProperty("tpl_name"));
    VahActivity activity = Robolectric.buildActivity(VahActivity.class, intent).setup().get();
    // The run relies on the activity having started the camera request during setup(); if it has
    // not, the call returns null and this line throws.
    Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
    System.out.println("title:  " + activity.textView.getText());
    System.out.println("page:   " + shadowOf(activity.webView).getLastLoadedUrl());
    System.out.println("camera: " + camera.getAction() + " -> " + camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
  }

}
