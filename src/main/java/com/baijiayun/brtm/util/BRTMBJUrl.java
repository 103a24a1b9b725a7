package com.baijiayun.brtm.util;

import okhttp3.HttpUrl;

/**
 * A parsed URL; text that is not an http(s) URL has no host.
 */
public class BRTMBJUrl {
    private final HttpUrl url;

    private BRTMBJUrl(HttpUrl url) {
        this.url = url;
    }

    public static BRTMBJUrl parse(String url) {
        // HttpUrl.parse gives null for text that is not a well-formed http or https URL, so
        // getHost then returns null.
        return new BRTMBJUrl(url == null ? null : HttpUrl.parse(url));
    }

    public String getHost() {
        return url == null ? null : url.host();
    }
}
