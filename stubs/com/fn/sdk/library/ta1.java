// Stand-in for the ad SDK's ta1, which is not rebuilt here: it holds only the members that the app
// calls and does nothing with what it is given. The real class comes with the ad SDK.
package com.fn.sdk.library;

import com.http.apibean.AdResp;

public class ta1 {

  public static ta1 e = new ta1();

  public void b(AdResp.AdBean adBean, int type) {
  }

  public void d(Object listener) {
  }

}
