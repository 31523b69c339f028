/*
 * Lazily created singleton that talks to the ad server. postRequest encodes a payload with
 * PayloadCodec and posts it as one form field named data to the airad.server system property plus
 * a request type. It then decodes a 200 response body back into JSON. downloadImages fetches
 * bitmaps by GET for the keys listed in the config's imageKeys. The Apache client is built on the
 * first post and rebuilt on request, shutting down the old connection manager first. Failures end
 * in null or an empty map, not an exception.
 */
package com.mt.airad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class HttpApiClient {
	private static HttpApiClient instance = null;
	private AdConfig adConfig;
	private HttpClient httpClient;

	private HttpApiClient() {
		this.adConfig = AdConfig.getInstance();
	}

	private String encodeValue(String data) {
		return PayloadCodec.encode(data);
	}

	/**
	 * Called before the client is replaced, so the old manager's pooled sockets are closed rather
	 * than abandoned.
	 */
	private void shutdownConnections() {
		if ((this.httpClient != null)
				&& (this.httpClient.getConnectionManager() != null))
			this.httpClient.getConnectionManager().shutdown();
	}

	private String decodeValue(String encoded) {
		return PayloadCodec.decode(encoded);
	}

	/**
	 * HTTP/1.1, ISO-8859-1 default content charset, a fixed user agent and Expect: 100-continue,
	 * over a thread-safe pooled manager that knows plain http on port 80 and https on port 443.
	 */
	private HttpClient createClient() {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUserAgent(params, "airad-1.2.6/java/android");
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		return new DefaultHttpClient(cm, params);
	}

	protected static HttpApiClient getInstance() {
		if (instance == null) {
			instance = new HttpApiClient();
		}
		return instance;
	}

	/**
	 * Walks the config's imageKeys rather than the map, so entries in urls under other keys are
	 * ignored and keys absent from urls are skipped. A non-200 status just leaves that key out. A
	 * malformed URL, an I/O error or a null (for example a null URL string) clears the whole map,
	 * so images already fetched are discarded too and the caller gets an empty map.
	 */
	protected HashMap<String, Bitmap> downloadImages(HashMap<String, String> urls) {
		HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
		try {
			String[] keys = this.adConfig.imageKeys;
			for (int i = 0; i < keys.length; i++) {
				if (!urls.containsKey(keys[i]))
					continue;
				String key = keys[i];
				URL url = new URL(urls.get(keys[i]));
				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();
				httpConnection.setRequestMethod("GET");
				httpConnection.setConnectTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.connect();
				try {
					if (httpConnection.getResponseCode() == 200) {
						InputStream is = httpConnection.getInputStream();

						// decodeStream returns null for data it cannot decode, and that null is
						// still stored under the key.
						Bitmap image = BitmapFactory.decodeStream(is);
						imageMap.put(key, image);
						is.close();
					}
				} finally {
					// also closes the input stream when the read fails
					httpConnection.disconnect();
				}
			}

		} catch (MalformedURLException e) {
			imageMap.clear();
		} catch (IOException ioe) {
			imageMap.clear();
		} catch (NullPointerException npe) {
			imageMap.clear();
		}
		return imageMap;
	}

	/**
	 * Returns the decoded JSON object, or null on any caught failure, a non-200 status, or a null
	 * payload or encoding. reinitialize forces a fresh client; otherwise one is built only when
	 * none exists. timeout in milliseconds sets only the connect timeout, carried per request by
	 * the params set on the post.
	 */
	protected JSONObject postRequest(boolean reinitialize, String requestType,
			int timeout, String url, String payload) {
		try {
			if (reinitialize) {
				shutdownConnections();
				this.httpClient = null;
				this.httpClient = createClient();
			} else if (this.httpClient == null) {
				this.httpClient = createClient();
			}
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, timeout);

			String encoded = encodeValue(payload);
			// encodeValue runs before payload is checked, so PayloadCodec.encode can be handed
			// null; the request is skipped when either value is null.
			if ((payload != null) && (encoded != null)) {
				HttpPost httpPost = new HttpPost(System.getProperty("airad.server") + requestType);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
				pairs.add(new BasicNameValuePair("data", encoded));

				// The already encoded payload is URL-encoded once more as UTF-8 form data.
				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				httpPost.setParams(params);
				HttpResponse httpResponse = this.httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String json = EntityUtils.toString(httpResponse
							.getEntity());
					// The body is decoded with PayloadCodec before parsing, and a parse failure
					// ends in the JSONException handler.
					if (json != null)
						return new JSONObject(decodeValue(json));
				} else {
					// Consuming the body of a non-200 reply frees the pooled connection for reuse.
					EntityUtils.consume(httpResponse.getEntity());
				}
			}
		} catch (ClientProtocolException e) {
			// Each exception type logs a different number of dots, the only record of which
			// failure happened; all of them fall through to return null.
			AdLogger.log(".");
		} catch (IOException e) {
			AdLogger.log("..");
		} catch (JSONException e) {
			AdLogger.log("...");
		} catch (NullPointerException e) {
			AdLogger.log("....");
		} catch (ParseException e) {
			AdLogger.log(".....");
		} catch (IllegalStateException e) {
			AdLogger.log("......");
		}

		return null;
	}
}
