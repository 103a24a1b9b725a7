package com.baijiayun.brtm.util;

/**
 * Image URLs resized on the image host: the OSS "image/resize" process parameters.
 */
public class AliCloudImageUtil {

    public static String getScaledUrl(String url, String mode, int width, int height) {
        // Null passes through. A URL that already has a process parameter is left as is, so a
        // resize is never added twice.
        if (url == null || url.contains("x-oss-process")) return url;
        // For example, "a.png" with mode m_fill, 100 and 80 gives
        // "a.png?x-oss-process=image/resize,m_fill,w_100,h_80".
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize," + mode + ",w_" + width + ",h_" + height;
    }
}
