package webengine;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView engine, which Robolectric lacks (its WebView loads nothing). loadUrl
 * fetches the page over HTTP and calls the clients on the main looper: page started, progress
 * 100, then page finished, or an error first when the page can't be fetched. Nothing is drawn.
 */
@Implements(WebView.class)
public class WebViewEngine extends ShadowWebView {
    @RealObject
    private WebView realView;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (getWebViewClient() != null) {
                getWebViewClient().onPageStarted(realView, url, null);
            }
        });
        new Thread(() -> {
            boolean loaded = fetch(url);
            main.post(() -> {
                if (getWebChromeClient() != null) {
                    getWebChromeClient().onProgressChanged(realView, 100);
                }
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    if (!loaded) {
                        client.onReceivedError(realView, WebViewClient.ERROR_CONNECT,
                                "can't load " + url, url);
                    }
                    // Real WebViews report progress in steps and send HTTP error statuses to
                    // onReceivedHttpError; this stub sends only progress 100 and turns any failed
                    // fetch into onReceivedError.
                    client.onPageFinished(realView, url);
                }
            });
        }).start();
    }

    private static boolean fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                in.readAllBytes();
            }
            return connection.getResponseCode() == 200;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
