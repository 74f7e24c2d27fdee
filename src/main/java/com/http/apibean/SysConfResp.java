/*
 * Holds one int of system config behind a plain getter and setter; it is 0 until someone sets it.
 */
package com.http.apibean;

public class SysConfResp {

  // Seconds of ad-free time that one rewarded ad gives.
  private int video_selected_switch;

  public int getVideo_selected_switch() {
    return video_selected_switch;
  }

  public void setVideo_selected_switch(int video_selected_switch) {
    this.video_selected_switch = video_selected_switch;
  }

}
