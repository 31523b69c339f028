/*
 * Portrait, title-less activity that shows one ad page in a WebView. onCreate builds a hidden
 * layout holding the web view with a progress bar inside it, a top-right close button and a
 * bottom-right logo. It loads the adURL extra when an adID extra is present, and the layout slides
 * in while the page loads. Static accessors let the helper listener classes reach its private
 * state. A null progressBar means loading ended or the user closed early, and userClosed records
 * the latter; together they decide which counts reach the controller.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class MultiAD extends Activity {
	private AdController adController;
	private WebView webView;
	private RelativeLayout contentLayout;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private String adId = null;
	private ProgressBar progressBar;
	private boolean userClosed = false;
	protected ImageButton closeButton;
	private ImageView logoView;

	/**
	 * Back key and close button land here. Nulling a still-set progressBar marks a close before
	 * the page finished, so hideProgress will not count a show and onDestroy will not count it as
	 * finished. Code 12 is sent, then the layout goes to hideView; if anything throws, the
	 * activity finishes at once.
	 */
	private void closeAd() {
		try {
			this.webView.stopLoading();
			if (this.progressBar != null) {
				this.progressBar = null;
				userClosed = true;
			}
			this.closeButton.setClickable(false);
			this.closeButton.setVisibility(View.GONE);
			notifyListener(12);
			hideView(this.contentLayout);
		} catch (Exception ex) {
			if (this.progressBar != null) {
				this.progressBar = null;
				userClosed = true;
			}
			finish();
		}
	}

	/**
	 * Goes to the listener handler of the ad the config currently holds; dropped when no ad is
	 * held.
	 */
	private void notifyListener(int what) {
		Message msg = new Message();
		msg.what = what;
		AirAD ad = AdConfig.getInstance().peekAd();
		if (ad != null)
			ad.listenerHandler.sendMessage(msg);
	}

	/**
	 * Only a visible view is animated, sliding down by its own height over 400 ms with
	 * AnimationFinishListener attached; a view that is already hidden finishes the activity at
	 * once.
	 */
	private void hideView(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			this.slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 1.0F);

			this.slideOutAnimation.setDuration(400L);
			this.slideOutAnimation.setAnimationListener(new AnimationFinishListener(this));
			view.startAnimation(this.slideOutAnimation);
		} else {
			finish();
		}
	}

	static void closeAd(MultiAD ad) {
		ad.closeAd();
	}

	static void sendNotification(MultiAD ad, int what) {
		ad.notifyListener(what);
	}

	/**
	 * Returns the stored value so callers can use it inline.
	 */
	static boolean setUserClosed(MultiAD ad, boolean closed) {
		ad.userClosed = closed;
		return closed;
	}

	private void requestNoTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Does anything at most once, because it nulls progressBar, and does nothing if closeAd nulled
	 * it first. The first call fades the bar out over 800 ms and, unless the user closed, counts a
	 * show for adId and sends code 11.
	 */
	private void hideProgress() {
		if (this.progressBar != null) {
			this.progressBar.setVisibility(View.GONE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
			alphaAnimation.setDuration(800L);
			this.progressBar.startAnimation(alphaAnimation);
			this.progressBar = null;
			if ((!this.userClosed) && (this.adController != null)) {
				this.adController.adShowCount(this.adId);
				notifyListener(11);
			}
		}
	}

	/**
	 * Slides a gone view up from one height below into place over 400 ms, with
	 * SlideAnimationListener attached; a view that is already visible is left alone.
	 */
	private void showView(View view) {
		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
			this.slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F,
					Animation.RELATIVE_TO_SELF, 0.0F);

			this.slideInAnimation.setDuration(400L);
			this.slideInAnimation.setAnimationListener(new SlideAnimationListener(this));
			view.startAnimation(this.slideInAnimation);
		}
	}

	static void hideProgress(MultiAD ad) {
		ad.hideProgress();
	}

	static ProgressBar getProgressBar(MultiAD ad) {
		return ad.progressBar;
	}

	private void showProgress() {
		if (this.progressBar != null) {
			this.progressBar.setVisibility(View.VISIBLE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
			alphaAnimation.setDuration(800L);
			this.progressBar.startAnimation(alphaAnimation);
		}
	}

	/**
	 * Shown only once a close icon bitmap exists in AdConfig; until then the button stays
	 * invisible but keeps its 40x40 slot.
	 */
	private void showCloseButton() {
		if ((this.closeButton.getVisibility() != View.VISIBLE)
				&& (AdConfig.closeIcon != null)) {
			this.closeButton.setImageBitmap(AdConfig.closeIcon);
			this.closeButton.setVisibility(View.VISIBLE);
		}
	}

	static void showProgress(MultiAD ad) {
		ad.showProgress();
	}

	static WebView getWebView(MultiAD ad) {
		return ad.webView;
	}

	static void showCloseButton(MultiAD ad) {
		ad.showCloseButton();
	}

	private void createCloseButton() {
		this.closeButton = new ImageButton(this);
		this.closeButton.setBackgroundColor(Color.TRANSPARENT);
		this.closeButton
				.setOnClickListener(new CloseClickListener(this));
	}

	/**
	 * Must run before buildLayout, which adds webView to the content. The progress layout is
	 * attached inside the web view, so progressBar is assigned here. The view starts disabled with
	 * JavaScript on.
	 */
	private void createWebView() {
		this.webView = new WebView(this);
		this.webView.addView(createProgressLayout(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.webView.setEnabled(false);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.setWebViewClient(new AdWebViewClient(this));
		this.webView.setWebChromeClient(new AdChromeClient(this));
		this.webView.setDownloadListener(new AdDownloadListener(this));
	}

	private RelativeLayout createLogoLayout() {
		RelativeLayout logoLayout = new RelativeLayout(this);

		this.logoView = new ImageView(this);
		this.logoView.setImageBitmap(AdConfig.logoBitmap);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		logoLayout.addView(this.logoView, logoParams);
		return logoLayout;
	}

	/**
	 * Tries the field mIndeterminateOnly and falls back to mOnlyIndeterminate if that set fails,
	 * clearing the flag so setIndeterminate(false) can take effect.
	 */
	private RelativeLayout createProgressLayout() {
		Display display = getWindowManager().getDefaultDisplay();
		RelativeLayout layout = new RelativeLayout(this);
		this.progressBar = new ProgressBar(this);
		if (!ProgressBarReflector
				.setField(this.progressBar, "mIndeterminateOnly",
						Boolean.FALSE)) {
			ProgressBarReflector.setField(this.progressBar,
					"mOnlyIndeterminate", Boolean.FALSE);
		}

		this.progressBar.setIndeterminate(false);
		this.progressBar.setProgressDrawable(getResources().getDrawable(
				android.R.drawable.progress_horizontal));
		this.progressBar.setIndeterminateDrawable(getResources().getDrawable(
				android.R.drawable.progress_indeterminate_horizontal));
		this.progressBar.setMinimumHeight(20);
		this.progressBar.setMax(100);
		this.progressBar.setVisibility(View.GONE);
		// Two thirds of the display width and 10 px high, centred by one-sixth margins and raised
		// a third of the height; on 480x800 that is 320 px wide, 80 px margins, 266 px from the
		// bottom.
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				display.getWidth() * 2 / 3, 10);
		progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressParams.setMargins(display.getWidth() / 6, 0, display.getWidth() / 6,
				display.getHeight() / 3);
		layout.addView(this.progressBar, progressParams);
		return layout;
	}

	/**
	 * Needs createWebView and createCloseButton first. Children stack as web view, close button,
	 * then the full-size logo layer on top. The layout starts GONE so showView can slide it in.
	 */
	private void buildLayout() {
		this.contentLayout = new RelativeLayout(this);
		this.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.contentLayout.addView(this.webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(40,
				40);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeParams.topMargin = 10;
		closeParams.rightMargin = 10;
		this.closeButton.setVisibility(View.INVISIBLE);
		this.contentLayout.addView(this.closeButton, closeParams);
		this.contentLayout.addView(createLogoLayout(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(this.contentLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.contentLayout.setVisibility(View.GONE);
	}

	/**
	 * A null URL finishes the activity; otherwise code 9 is sent before loading and the content
	 * slides in while the page loads.
	 */
	protected void loadAd(String url) {
		if (url != null) {
			notifyListener(9);
			this.webView.loadUrl(url);
			showView(this.contentLayout);
			this.webView.setFocusableInTouchMode(true);
			this.webView.requestFocus();
		} else {
			finish();
		}
	}

	/**
	 * requestNoTitle must run before setContentView inside buildLayout. Without an adID extra
	 * nothing is loaded and the hidden layout stays.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.adController = AdController.peekInstance();
		requestNoTitle();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		createWebView();
		createCloseButton();
		buildLayout();
		Intent intent = getIntent();
		this.adId = intent.getStringExtra("adID");
		if (this.adId != null)
			loadAd(intent.getStringExtra("adURL"));
	}

	/**
	 * A null progressBar with userClosed false means the page finished showing without an early
	 * close, so the finished show is counted; the controller is rescheduled with 0 either way.
	 */
	protected void onDestroy() {
		if ((this.progressBar == null) && (!this.userClosed)
				&& (this.adController != null)) {
			this.adController.adShowFinishedCount(this.adId);
		}
		if (this.webView != null) {
			this.webView.clearHistory();
			this.webView.clearCache(true);
			this.webView.destroy();
		}
		super.onDestroy();
		if (this.adController != null)
			this.adController.reschedule(0);
	}

	/**
	 * Back closes the ad and Menu is swallowed; other keys go to the superclass, yet false is
	 * returned regardless of its result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDownHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAd();
			keyDownHandled = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			keyDownHandled = true;
		} else {
			super.onKeyDown(keyCode, event);
		}
		return keyDownHandled;
	}
}
