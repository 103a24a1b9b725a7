/*
 * Makes sure a bundled font asset exists as a file in the app cache directory and returns its
 * path. The file is copied from assets only when it is absent, and a failed copy returns null.
 */
package org.dalsano.webrtc.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 字体工具类
 */
public class FontUtils {

  private static final String DEFAULT_FONT_NAME = "SourceHanSansCN-Regular.otf";

  public static String createDefaultFont(Context context) {
    String filePath = context.getCacheDir().getAbsolutePath() + "/" + DEFAULT_FONT_NAME;
    File file = new File(filePath);
    if (file.exists()) {
      return filePath;
    }

    try {
      AssetUtils.copyAssetData(file.getAbsolutePath(), DEFAULT_FONT_NAME, context);
      return filePath;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

}
