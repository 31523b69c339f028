/*
 * A RelativeLayout placed inside the AirAD container that stacks a background image, the ad
 * WebView and a close image, shows or hides the container as ads arrive, and turns a click into an
 * intent chosen by the ad's action type. showAd stores the ad map and passes the WebView to
 * showBanner, which sets images, swaps the WebView into the middle child slot, shows or hides the
 * BannerController and reports a banner view. Clicks reach dispatchClick through triggerAction,
 * which notifies the listener and manager, then runs performAction from the ad's AU JSON; adInfo
 * is cleared after a handled click or when the banner hides.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.json.JSONObject;

class BannerView extends RelativeLayout
{
	private Activity activity ;
	private RelativeLayout.LayoutParams layoutParams ;
	private HashMap<String, String> adInfo = null;
	private ImageView backgroundImageView  ;
	private ImageView closeImageView ;
	private BannerController bannerController ;
	/**
	 * Sizes start in density-independent units and initViews scales them once; at density 2.0 they
	 * become 640 by 108 pixels.
	 */
	private int width = 320 ;
	private int height = 54 ;
	private AirAD ad ;

	/**
	 * ad must be assigned before initViews, which sizes and fills that container.
	 */
	protected BannerView(Activity activity, AirAD ad)
	{
		super(activity);
		this.activity = activity ;
		this.ad = ad ;
		bannerController = new BannerController(activity);
		initViews() ;
	}

	// tell background server we shown an advertisement
	private void reportAdShown()
	{
		// Reports through adShowCount, separate from the bannerShowCount sent when the banner
		// appears; adInfo must be set.
		if (ad.manager != null) {
			ad.manager.adShowCount(adInfo.get("ID"));
		}
	}

	// show advertisement or hide airad view immediately
	private void showBanner(WebView  webView)
	{
		// A non-null WebView means a new ad: the container is made visible and both images
		// refreshed.
		if (webView != null) {
			if (ad.getVisibility() != View.VISIBLE) {
				ad.setVisibility(View.VISIBLE);
			}
			applyImage(1);
			applyImage(2);
		} else {
			// A null WebView hides the container only when backgroundAutoHidden is set.
			if (ad.backgroundAutoHidden && ad.getVisibility() != View.GONE) {
				ad.setVisibility(View.GONE);
			}
		}

		attachView(webView);
		if (webView == null) {
			// hide banner controller
			bannerController.hide(activity, this);
			adInfo = null;
		} else {
			// An ad whose BT is "1" passes true to the controller's show call.
			boolean bannerFlag = adInfo != null && "1".equals(adInfo.get("BT"));
			bannerController.show(activity, this, bannerFlag);
			// report shown to server
			if (adInfo != null && ad.manager != null) {
				ad.manager.bannerShowCount(adInfo.get("ID"));
			}
		}

	}

	// user action
	static void triggerAction(BannerView v)
	{
		v.dispatchClick();
	}

	// real user action
	private void dispatchClick()
	{
		String address = null ;
		String body = null ;
		String subject = null ;

		if (adInfo == null)
			return ;

		// Reason code 6 goes to the AirAD listener handler before the action runs.
		notifyListener(6);

		Message msg = null;
		if (ad.manager!= null) {
			msg = new Message();
			msg.obj = null ;
			ad.manager.showBannerHandler.sendMessage(msg);
		}

		String actionType = adInfo.get("AA");
		if (actionType == null) {
			return ;
		}

		String adAdr = adInfo.get("AU");

		if (adAdr == null)
			return ;

		try {
			// AU must be JSON with ADDR, SUB and BODY all present; if any is missing the method
			// returns without acting and adInfo stays set.
			JSONObject jsonAdAdr = new JSONObject(adAdr);
			address = jsonAdAdr.getString("ADDR");
			subject = jsonAdAdr.getString("SUB");
			body = jsonAdAdr.getString("BODY");
		} catch (Exception e) {
			return ;
		}

		performAction(actionType, address, subject, body);
		// Cleared only after an action has been dispatched, so a second click on the same ad does
		// nothing.
		adInfo = null ;
	}

	// bind advertisement and view
	private void attachView(WebView webView)
	{
		// Child order is background at index 0, WebView in the middle and close image last; more
		// than three children means an extra WebView, so the one at index 1 is removed.
		if (getChildCount() > 3) {
			removeViewAt(1);
		}
		if (webView != null) {
			// With exactly three children, a hidden WebView at index 1 is removed so the new one
			// replaces it.
			if (getChildCount() == 3 && getChildAt(1).getVisibility() != View.VISIBLE) {
				removeViewAt(1);
			}
			// remove webview from parent
			BannerView parent = (BannerView) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			// Inserting just before the last child keeps the close image drawn above the WebView.
			addView(webView, getChildCount() - 1, layoutParams);
		}
	}

	private void initViews()
	{
		backgroundImageView = new ImageView(activity);
		closeImageView = new ImageView(activity);
		closeImageView.setOnClickListener(new BannerClickListener(this));

		float scale = activity.getResources().getDisplayMetrics().density;
		width = (int) (width * scale);
		height = (int) (height * scale);

		// One LayoutParams instance is shared by every child, so all fill the same scaled
		// rectangle.
		layoutParams = new RelativeLayout.LayoutParams(width, height);
		addView(backgroundImageView, layoutParams);
		addView(closeImageView, layoutParams);

		// The container gets the same size, starts hidden and is emptied so this view becomes its
		// only child.
		ad.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		ad.setVisibility(View.GONE);
		ad.removeAllViews();
		ad.addView(this);
	}

	/**
	 * The reason code travels as msg.what to the AirAD listener handler.
	 */
	protected void notifyListener(int reason){
		Message msg = new Message();
		msg.what = reason;
		ad.listenerHandler.sendMessage(msg);
	}

	// Show the given advertisement view with its data
	protected void showAd(WebView webView, HashMap<String, String> adData)
	{
		this.adInfo = adData;
		showBanner(webView);
	}

	/*0 --- open a URL
	  1 --- Dial a phone number
	  2 --- Send a message
	  3 --- Email someone
	  4 --- launch intent
	  5 --- show in browser */
	protected void performAction(String type, String address, String subject, String body)
	{
		if (type.equals("0")) {
			/*******************************************/
			// Launch the MultiAD activity
			/*******************************************/
			if (address != null) {
				// Type "0" opens MultiAD with the reply-level HN prefix joined to ADDR as its URL,
				// plus the ad id.
				Intent it = new Intent();
				it.setClass(activity, MultiAD.class);
				it.putExtra("adURL", adInfo.get("HN") + address);
				it.putExtra("adID", adInfo.get("ID"));
				activity.startActivity(it);
			}
		} else if (type.equals("1")) {
			/* Dial a phone number */
			if (address != null && AdConfig.simCardAvailable) {
				// Type "1" dials only when a SIM card is available.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + address));
				activity.startActivity(intent);
				// report to network
				reportAdShown();
			} else {
				AdLogger.log(":SIM Card is not available ");
			}
		} else if (type.equals("2")) {
			/* send a message */
			if (AdConfig.simCardAvailable) {
				// With no SIM card nothing happens; the log line runs when address or body is
				// missing.
				if (address != null && body != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + address));
					intent.putExtra("sms_body", body);
					activity.startActivity(intent);
					// report to network
					reportAdShown();
				} else {
					AdLogger.log(":SIM Card is not available");
				}
			}
		} else if (type.equals("3")) {
			/* Email someone */
			if (address != null && body != null && subject != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("mailto:" + address + "?subject=" + subject + "&body=" + body));
				activity.startActivity(intent);
				// report to network
				reportAdShown();
			} else {
				AdLogger.log("");
			}
		} else if (type.equals("4")) {
			/* launch intent */
			if (address != null) {
				// Only type "4" catches exceptions from building or starting the intent.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
					activity.startActivity(intent);
					// report to network
					reportAdShown();
				} catch (Exception e) {
					AdLogger.log("");
				}
			}
		} else if (type.equals("5")) {
			/* show in browser */
			if (address != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
				activity.startActivity(intent);
				// report to network
				reportAdShown();
			} else {
				AdLogger.log("");
			}
		}
	}

	protected void applyImage(int image)
	{
		// 1 sets the background image and 2 the close image; other values change nothing.
		if (image == 1) {
			backgroundImageView.setImageBitmap(AdConfig.backgroundBitmap);
			backgroundImageView.setScaleType(ScaleType.FIT_XY);
		} else if (image == 2) {
			closeImageView.setImageBitmap(AdConfig.closeBitmap);
			closeImageView.setScaleType(ScaleType.FIT_XY);
		}
	}

}
