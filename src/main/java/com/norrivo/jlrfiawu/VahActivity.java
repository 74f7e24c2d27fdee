/*
 * Builds a vertical layout in code: a title text view, a progress bar and a WebView filling the
 * rest. The WebView loads the URL from the "url" extra with JavaScript on and caching off. The
 * title starts as the "tpl_name" extra and is replaced by the page title after each page finishes.
 * Tapping the title, or pressing back, steps back through WebView history before finishing the
 * activity. Keyboard height changes are forwarded to the page's setKeyBoardHeight function, and
 * creation also starts a camera capture aimed at a timestamped JPEG file.
 */
package com.norrivo.jlrfiawu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VahActivity extends Activity {
  public static final String APP_NAME = "dby";
  public WebView webView;
  public TextView textView;
  public String tplName;
  public ProgressBar progressBar;

  /**
   * Needs textView to exist already, which onCreate ensures by creating it first; webView and
   * progressBar are built here so onCreate can add them to the layout.
   */
  public void setupViews() {
    tplName = getIntent().getStringExtra("tpl_name");
    webView = new WebView(this);
    textView.setText(tplName);
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (webView.canGoBack()) {
          webView.goBack();
        } else {
          finish();
        }
      }
    });
    progressBar = new ProgressBar(this);
    setupWebView();
  }

  public final void prepareImageFile() {
    // 准备图片目录和文件路径
    final String PICTURE_DIR = "PICTURE_DIR";
    File cameraPath = new File(PICTURE_DIR);
    if (!cameraPath.exists()) {
      cameraPath.mkdirs();
    }
    File imageFile = null;
    String imageName = "imageName";
    if (!TextUtils.isEmpty(imageName)) {
      imageFile = new File(PICTURE_DIR, imageName + ".jpeg");
    }
    if (imageFile != null) {
      String imageFilePath = imageFile.getAbsolutePath();
    }
  }

  public final void checkNetworkType() {
    // 检查当前网络类型
    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isConnected()) {
      if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
        networkInfo.getType();
      }
    }
  }

  /**
   * Places name plus ".jpeg" in the Pictures directory that getExternalFilesDir returns for this
   * app.
   */
  public String createImagePath(String name) {
    return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".jpeg").getAbsolutePath();
  }

  public final void launchCamera() {
    // The file name is APP_NAME followed by the current time in the form
    // year_monthday_hourminutesecond.
    String date = new SimpleDateFormat("yyyy_MMdd_hhmmss").format(new Date());
    // 拍摄照片存储的路径
    if (!TextUtils.isEmpty(createImagePath(APP_NAME + date))) {
      File file = new File(createImagePath(APP_NAME + date));
      // Creates the Pictures directory if it is missing, so the camera app has somewhere to write.
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "FILE_CONTENT_FILEPROVIDER", file));
      } else {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
      }
      try {
        // ActivityNotFoundException means no app handles the capture intent, and a toast reports
        // that the camera is not ready.
        startActivityForResult(intent, 123);
      } catch (ActivityNotFoundException e) {
        ToastUtils.showShort("摄像头尚未准备好");
      }
    }
  }

  public void setupWebView() {
    String url = getIntent().getStringExtra("url");
    webView.loadUrl(url);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);

    KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
      @Override
      public void onSoftInputChanged(int height) {
        // Sends the new keyboard height into the page as a number; the result callback ignores the
        // return value.
        webView.evaluateJavascript("javascript:setKeyBoardHeight(" + height + ")", s -> {});
      }

    });

    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // At 100 the bar hides; any lower value shows it again if hidden and updates it, so every
        // new load brings the bar back.
        if (newProgress == 100) {
          progressBar.setVisibility(View.GONE);
        } else {
          if (progressBar.getVisibility() == View.GONE) progressBar.setVisibility(View.VISIBLE);
          progressBar.setProgress(newProgress);
        }
      }
    });
    webView.setWebViewClient(new WebViewClient() {
      private void updateTitle(WebView webView) {
        if (!TextUtils.isEmpty(webView.getTitle())) textView.setText(webView.getTitle());
      }

      @Override
      public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // 延迟500ms更新标题
        textView.postDelayed(() -> updateTitle(webView), 500);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL is loaded in this WebView and true is returned, so links never open a separate
        // browser. URLs ending in ".apk" are also handed to an ACTION_VIEW intent, and a failure
        // to start it is ignored.
        view.loadUrl(url);
        if (url.endsWith(".apk")) {
          try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
          } catch (Exception ignore) {}
        }
        return true;
      }
    });
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    textView = new TextView(this);
    setupViews();
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(textView);
    layout.addView(progressBar);
    // Height 0 with weight 1 gives the WebView all the vertical space left after the title and
    // progress bar.
    layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    setContentView(layout);
    // Runs right after setContentView, so the camera intent fires on every creation, including
    // recreation.
    launchCamera();
    prepareImageFile();
    checkNetworkType();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes the keyboard listener registered in setupWebView and releases the WebView when the
    // activity ends.
    KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
    webView.destroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back steps through WebView history first and falls through to the default handling only when
    // there is no page left to go back to.
    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

}
