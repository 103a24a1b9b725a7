/*
 * Hosts the animated slide player page and exchanges JSON commands with it. Outgoing commands are
 * JSON objects with a name field. They pass through callJS, which queues them until
 * onClassRoomConnect and then runs bridge.receive(...) in the page. Incoming messages arrive on
 * send, are posted to the UI thread and handed to the AnimatedPPTPresenter given through
 * setController. The page and step stored by setCurrentPageAndStep decide which step a goto_page
 * command resumes at.
 */
package com.baijiayun.brtm;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimPPTWebView extends ContextWebView implements BRTMAnimatedPPTContract.View {
	private AnimatedPPTPresenter controller;

	/**
	 * Starts false and is only ever set to true, so once connected every call goes straight to the
	 * page.
	 */
	private boolean classRoomConnected;
	// 课堂连接前待发送的 JS 调用
	private List<String> pendingJsCalls = new ArrayList<>();

	private int currentPage;
	private int currentStep;

	public AnimPPTWebView(Context context) {
		this(context, null);
	}

	public AnimPPTWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initWebView() {
		this.getSettings().setJavaScriptEnabled(true);
		this.addJavascriptInterface(this, "bridge");

		setVerticalScrollBarEnabled(false);

		getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB app cache kept in the application's cache
		// directory.
		getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		// A text zoom of 100 keeps the page's text at its own size whatever the system font scale
		// is.
		getSettings().setTextZoom(100);
		String cacheDirPath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
		getSettings().setAppCachePath(cacheDirPath);
		getSettings().setAllowFileAccess(true);
		getSettings().setAppCacheEnabled(true);
		getSettings().setMediaPlaybackRequiresUserGesture(false);

		// A transparent background lets whatever lies behind the view show through empty parts of
		// the page.
		setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// An HTTPS page loads no HTTP content.
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				super.openFileChooser(valueCallback, acceptType, capture);
			}
		});
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

				}
			}

			// Only http and https links stay in the view; any other scheme is handed to the system
			// as a view intent, in a new task as the view's context is no activity, and dropped
			// when no app handles it.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

			// Any certificate error cancels that load instead of proceeding.
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});
	}

	public void setController(AnimatedPPTPresenter controller) {
		this.controller = controller;
	}

	/**
	 * The message must be a JSON object string. For example, {"name":"next_page"} becomes
	 * javascript:bridge.receive({"name":"next_page"}). Text that fails to parse is dropped after
	 * the trace is printed. Before the connect event, calls are only queued, in order.
	 */
	@Override
	public void callJS(String message) {
		if (!classRoomConnected) {
			pendingJsCalls.add(message);
			return;
		}
		try {
			BRTMLogger.e("callJs " + message);
			this.loadUrl("javascript:bridge.receive(" + new JSONObject(message) + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		if (controller != null) {
			controller.destroy();
			controller = null;
		}
	}

	/**
	 * Called by the page on a JavaScript thread; the work is posted to the UI thread before
	 * reaching the controller. Empty messages, and messages with no controller, are dropped.
	 */
	@JavascriptInterface
	public void send(final String message) {
		post(() -> dispatchJsCallBack(message));
	}

	private void dispatchJsCallBack(final String message) {
		if (!TextUtils.isEmpty(message) && controller != null) {
			controller.onJSCallBack(message);
		}
	}

	/**
	 * Both shorter constructors chain here, so initWebView runs exactly once per view.
	 */
	public AnimPPTWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initWebView();
	}


	public void setCurrentPageAndStep(int currentPage, int currentStep) {
		this.currentPage = currentPage;
		this.currentStep = currentStep;
	}

	/**
	 * Resumes at the saved step only when the target is the page recorded by
	 * setCurrentPageAndStep; any other page starts at step 0. With page 3 and step 2 saved, page 3
	 * sends step 2 and page 4 sends step 0.
	 */
	public void gotoPage(String docId, int page) {
		JSONObject object = new JSONObject();
		try {
			object.put("name", "goto_page");
			object.put("doc_id", docId);
			object.put("page", page);
			if (page == currentPage) {
				object.put("step", currentStep);
			} else {
				object.put("step", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callJS(object.toString());
	}

	public void sendNextPage() {
		JSONObject object = new JSONObject();
		try {
			object.put("name", "next_page");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callJS(object.toString());
	}

	public void sendNextStep() {
		JSONObject object = new JSONObject();
		try {
			object.put("name", "next_step");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callJS(object.toString());
	}

	public void sendPrevPage() {
		JSONObject object = new JSONObject();
		try {
			object.put("name", "prev_page");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callJS(object.toString());
	}

	public void sendPrevStep() {
		JSONObject object = new JSONObject();
		try {
			object.put("name", "prev_step");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callJS(object.toString());
	}

	public void sendSizeChange() {
		JSONObject object = new JSONObject();
		try {
			object.put("name", "size_change");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callJS(object.toString());
	}

	@Override
	public void onClassRoomConnect() {
		classRoomConnected = true;
		for (String message : pendingJsCalls) {
			callJS(message);
		}
		pendingJsCalls.clear();
	}

}
