/*
 * Keeps the running Application in a static field set in onCreate, so any code can reach its one
 * shared SysConfResp through getInstance; getInstance returns null until onCreate has run.
 */
package com;

import android.app.Application;

import com.http.apibean.SysConfResp;

public class BaseApp extends Application {

  private static BaseApp instance;
  // Filled by the app's config loader; the dialogs read it.
  private final SysConfResp sysConf = new SysConfResp();

  public static BaseApp getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  public SysConfResp getSysConf() {
    return sysConf;
  }

}
