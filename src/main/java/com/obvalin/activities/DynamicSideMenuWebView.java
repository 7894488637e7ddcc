/*
 * Shows a titled web page whose name and URL come from a DynamicMenuOptions parcelable passed
 * under the "dynamic_options" extra. On the first load a repeating shimmer placeholder covers the
 * page; when the WebViewClient reports the page finished, the placeholder is hidden and the page
 * container is shown. Pull-to-refresh reloads the same URL without the placeholder, and the same
 * finish callback stops the refresh spinner. Back and the close control both finish the activity
 * with RESULT_OK.
 */
package com.obvalin.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obvalin.R;
import com.obvalin.model.DynamicMenuOptions;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class DynamicSideMenuWebView extends BaseActivity implements View.OnClickListener {

	private final int iCloseMenu = R.id.rlCloseMenu;
	private WebView webView;
	private SwipeRefreshLayout swipeContainer;
	private DynamicMenuOptions dynamicMenuOptions;
	private ShimmerFrameLayout shimmerFrameLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_web_view);

		webView = (WebView) findViewById(R.id.webViewInvoice);
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
		// The shimmer starts only when reloadWebView asks for it, then loops without pause in
		// one-second sweeps, restarting each time, over a base alpha of 0.1.
		shimmerFrameLayout.setAutoStart(false);
		shimmerFrameLayout.setDuration(1000);
		shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
		shimmerFrameLayout.setRepeatDelay(0);
		shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
		shimmerFrameLayout.setBaseAlpha(0.1f);
		TextView tvLabel = (TextView) findViewById(R.id.tvLabel);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		dynamicMenuOptions = getIntent().getExtras().getParcelable("dynamic_options");
		// The client is set before the first loadUrl in reloadWebView, so the finish callback is
		// already in place for that load.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				shimmerFrameLayout.setVisibility(View.GONE);
				swipeContainer.setVisibility(View.VISIBLE);
				swipeContainer.setRefreshing(false);
			}
		});
		tvLabel.setText(dynamicMenuOptions.getName());
		reloadWebView();
		Utils.setOnClickListener(this, findViewById(R.id.rlCloseMenu));
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.loadUrl(dynamicMenuOptions.getUrl());
			}
		});
	}

	/**
	 * Called when a view has been clicked.
	 *
	 * @param view The view that was clicked.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case iCloseMenu:
				performBackAction();
				break;
		}
	}

	private void performBackAction() {
		setResult(RESULT_OK);
		Transition.exit(this);
	}

	/**
	 * Hides the container and starts the placeholder before loading, so no partly loaded page is
	 * visible until onPageFinished swaps them back.
	 */
	private void reloadWebView() {
		swipeContainer.setVisibility(View.GONE);
		shimmerFrameLayout.setVisibility(View.VISIBLE);
		shimmerFrameLayout.startShimmerAnimation();
		webView.loadUrl(dynamicMenuOptions.getUrl());
	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}
}
