/*
 * Copies an asset into a file path by streaming it in 1024-byte chunks until read returns no more
 * data. The destination is created or overwritten, and any IOException propagates to the caller.
 */
package org.dalsano.webrtc.sdk.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {

  public static void copyAssetData(String destinationFilename, String assetFilename,
      Context context) throws IOException {
    OutputStream out = new FileOutputStream(destinationFilename);
    InputStream in = context.getAssets().open(assetFilename);
    final byte[] buffer = new byte[1024];
    int read = in.read(buffer);
    while (read > 0) {
      out.write(buffer, 0, read);
      read = in.read(buffer);
    }
    out.flush();
    in.close();
    out.close();
  }
}
