/*
 * Registered as WebView's shadow, it records the URL and body of the last postUrl, and
 * getPostedData turns the body into text in the platform's default charset.
 */
package it.melretix.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView keeps no POST: this one keeps the last posted address and body. */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView {
	private String postedUrl;
	private byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
	}

	public String getPostedUrl() {
		return postedUrl;
	}

	public String getPostedData() {
		return new String(postedData);
	}
}
