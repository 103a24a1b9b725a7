// Stand-in for the WebRTC library's holder of the application context.
package org.dalsano.webrtc;

import android.content.Context;

public class ContextUtils {
  private static Context applicationContext;

  public static void initialize(Context context) {
    applicationContext = context.getApplicationContext();
  }

  public static Context getApplicationContext() {
    return applicationContext;
  }
}
