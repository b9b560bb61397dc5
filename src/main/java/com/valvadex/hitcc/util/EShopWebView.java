/*
 * Forwards each scroll change of the WebView to one optional listener, after the WebView's own
 * handling has run.
 */
package com.valvadex.hitcc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** Written from its callers: a WebView that reports its scroll changes to a listener. */
public class EShopWebView extends WebView {

	public interface ScrollInterface {
		void onSChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollInterface scrollInterface;

	/**
	 * Only the constructor used for XML inflation exists, so the view cannot be built in code from
	 * a Context alone.
	 */
	public EShopWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// l and t are the new horizontal and vertical scroll offsets, oldl and oldt the previous
		// ones; with no listener set the change is ignored.
		if (scrollInterface != null) scrollInterface.onSChanged(l, t, oldl, oldt);
	}
}
