/*
 * Fetches the body of a URL as a string with Apache HttpClient and builds the clients it uses.
 * readUrl makes a new client for each call, sends a GET, reads the body only on status 200, and
 * always shuts down that client's connection manager. The client builders set a timeout for
 * connecting, for reading and for getting a pooled connection, with 10 seconds as the default.
 * They also set a user agent built from the app's package and version, and register plain http on
 * port 80 and https on port 443.
 */
package com.galvavel.util;

import android.content.Context;

import com.galvavel.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AndroidUrlUtil {

	private static final Logger logger = Logger.getLogger(AndroidUrlUtil.class);

	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * Returns null on any status other than 200 and on any exception; failures are logged, never
	 * thrown.
	 */
	public static String readUrl(Context context, String url) {
		String content = null;
		HttpClient client = prepareHttpClient(context);
		try {
			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			// The entity stream is read here; shutting the connection manager down below releases it.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				content = StringUtil.readString(inputStream);
			}
		} catch (IOException ex) {
			logger.error("Cannot read URL " + url, ex);
		} catch (Exception ex) {
			logger.error("Cannot read URL " + url, ex);
		} finally {
			// Each call owns its client, so shutting it down affects no other request.
			client.getConnectionManager().shutdown();
		}
		return content;
	}

	/**
	 * Static synchronized, so calls from different threads to these public builders run one at a
	 * time on the class lock.
	 */
	public synchronized static HttpClient prepareHttpClient(Context context) {
		String browserVersion = getBrowserVersion(context);
		return prepareHttpClient(browserVersion);
	}

	public synchronized static HttpClient prepareHttpClient(Context context, int timeoutMillis) {
		String browserVersion = getBrowserVersion(context);
		return prepareHttpClient(browserVersion, timeoutMillis);
	}

	/**
	 * User agent of the form "<package>/<name>/<version>", for example "com.x/App/1.2". A null
	 * context, or a current version that cannot be read, gives "UnknownAndroid".
	 */
	public static String getBrowserVersion(Context context) {

		String browserVersion;

		if (context == null) {
			browserVersion = "UnknownAndroid";
		} else {
			AppVersion currentVersion = VersionChecker.getCurrentVersion(context);
			browserVersion = currentVersion == null ? "UnknownAndroid"
					: context.getPackageName() + "/" + currentVersion.getName() + "/" + currentVersion.getVersion();
		}
		return browserVersion;
	}

	/**
	 * Uses the default TIMEOUT_MILLIS of 10000 ms.
	 */
	private static synchronized HttpClient prepareHttpClient(String browserVersion) {
		return prepareHttpClient(browserVersion, TIMEOUT_MILLIS);

	}

	private static HttpClient prepareHttpClient(String browserVersion, int timeoutMillis) {
		final HttpParams httpParams = new BasicHttpParams();
		// Stale-connection checks before reuse are turned off.
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		// The same timeoutMillis is used to open the socket, to wait for data, and to wait for a
		// pooled connection.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		HttpProtocolParams.setUserAgent(httpParams, browserVersion);

		ConnManagerParams.setTimeout(httpParams, timeoutMillis);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// A thread-safe manager lets several threads use the returned client at once.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);

		return new DefaultHttpClient(ccm, httpParams);
	}

}
