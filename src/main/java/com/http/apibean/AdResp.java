/*
 * Declares the nested AdBean type, which has no fields or methods.
 */
package com.http.apibean;

public class AdResp {

  // The ad that was shown; the dialogs only hand it on to the ad SDK.
  public static class AdBean {
  }

}
