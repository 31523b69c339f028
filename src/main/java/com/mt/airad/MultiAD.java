package com.mt.airad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

	private void closeAd() {
		try {
			this.webView.stopLoading();
			if (this.progressBar != null) {
				this.progressBar = null;
				userClosed = true;
			}
			this.closeButton.setClickable(false);
			this.closeButton.setVisibility(8);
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

	private void notifyListener(int what) {
		Message msg = new Message();
		msg.what = what;
		AirAD ad = AdConfig.getInstance().peekAd();
		if (ad != null)
			ad.listenerHandler.sendMessage(msg);
	}

	private void hideView(View view) {
		if (view.getVisibility() == 0) {
			view.setVisibility(8);
			this.slideOutAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F,
					1, 0.0F, 1, 1.0F);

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

	static boolean setUserClosed(MultiAD ad, boolean closed) {
		ad.userClosed = closed;
		return closed;
	}

	private void requestNoTitle() {
		requestWindowFeature(1);
	}

	private void hideProgress() {
		if (this.progressBar != null) {
			this.progressBar.setVisibility(8);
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

	private void showView(View view) {
		if (view.getVisibility() == 8) {
			view.setVisibility(0);
			this.slideInAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1,
					1.0F, 1, 0.0F);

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
			this.progressBar.setVisibility(0);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
			alphaAnimation.setDuration(800L);
			this.progressBar.startAnimation(alphaAnimation);
		}
	}

	private void showCloseButton() {
		if ((this.closeButton.getVisibility() != 0)
				&& (AdConfig.closeIcon != null)) {
			this.closeButton.setImageBitmap(AdConfig.closeIcon);
			this.closeButton.setVisibility(0);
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
		this.closeButton.setBackgroundColor(Color
				.argb('\000', '\000', '\000', '\000'));
		this.closeButton
				.setOnClickListener(new CloseClickListener(this));
	}

	private void createWebView() {
		this.webView = new WebView(this);
		this.webView.addView(createProgressLayout(),
				new ViewGroup.LayoutParams(-1, -1));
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
		RelativeLayout.LayoutParams lilp = new RelativeLayout.LayoutParams(-2,
				-2);
		lilp.addRule(12);
		lilp.addRule(11);
		logoLayout.addView(this.logoView, lilp);
		return logoLayout;
	}

	private RelativeLayout createProgressLayout() {
		Display display = getWindowManager().getDefaultDisplay();
		RelativeLayout layout = new RelativeLayout(this);
		this.progressBar = new ProgressBar(this);
		if (!ProgressBarReflector
				.setField(this.progressBar, "mIndeterminateOnly",
						new Boolean(false))) {
			ProgressBarReflector.setField(this.progressBar,
					"mOnlyIndeterminate", new Boolean(false));
		}

		this.progressBar.setIndeterminate(false);
		this.progressBar.setProgressDrawable(getResources().getDrawable(
				android.R.drawable.progress_horizontal));
		this.progressBar.setIndeterminateDrawable(getResources().getDrawable(
				android.R.drawable.progress_indeterminate_horizontal));
		this.progressBar.setMinimumHeight(20);
		this.progressBar.setMax(100);
		this.progressBar.setVisibility(8);
		RelativeLayout.LayoutParams lilp = new RelativeLayout.LayoutParams(
				display.getWidth() * 2 / 3, 10);
		lilp.addRule(12);
		lilp.setMargins(display.getWidth() / 6, 0, display.getWidth() / 6,
				display.getHeight() / 3);
		layout.addView(this.progressBar, lilp);
		return layout;
	}

	private void buildLayout() {
		this.contentLayout = new RelativeLayout(this);
		this.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		this.contentLayout.addView(this.webView, new ViewGroup.LayoutParams(-1,
				-1));
		RelativeLayout.LayoutParams clilp = new RelativeLayout.LayoutParams(40,
				40);
		clilp.addRule(10, -1);
		clilp.addRule(11, -1);
		clilp.topMargin = 10;
		clilp.rightMargin = 10;
		this.closeButton.setVisibility(4);
		this.contentLayout.addView(this.closeButton, clilp);
		this.contentLayout.addView(createLogoLayout(),
				new ViewGroup.LayoutParams(-1, -1));
		setContentView(this.contentLayout, new ViewGroup.LayoutParams(-1, -1));
		this.contentLayout.setVisibility(8);
	}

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

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.adController = AdController.peekInstance();
		requestNoTitle();

		setRequestedOrientation(1);
		createWebView();
		createCloseButton();
		buildLayout();
		Intent intent = getIntent();
		this.adId = intent.getStringExtra("adID");
		if (this.adId != null)
			loadAd(intent.getStringExtra("adURL"));
	}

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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDownHandled = false;
		if (keyCode == 4) {
			closeAd();
			keyDownHandled = true;
		} else if (keyCode == 82) {
			keyDownHandled = true;
		} else {
			super.onKeyDown(keyCode, event);
		}
		return keyDownHandled;
	}
}
