/*
 * WebView from the com.tencent.smtt.sdk library; every constructor passes the given context
 * through wrapConfigContext before the superclass sees it.
 */
package com.baijiayun.brtm;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class ContextWebView extends WebView {
    public ContextWebView(Context context) {
        super(wrapConfigContext(context));
    }

    /**
     * Builds a new Context from base with createConfigurationContext and a freshly constructed
     * Configuration, so the view gets that derived context instead of base itself.
     */
    public static Context wrapConfigContext(Context base) {
        Configuration configuration = new Configuration();
        return base.createConfigurationContext(configuration);
    }

    public ContextWebView(Context context, AttributeSet attrs) {
        super(wrapConfigContext(context), attrs);
    }

    public ContextWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapConfigContext(context), attrs, defStyleAttr);
    }

    public ContextWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(wrapConfigContext(context), attrs, defStyleAttr, privateBrowsing);
    }
}
