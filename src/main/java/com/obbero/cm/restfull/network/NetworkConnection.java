/*
 * Sends one HTTP request per call and closes the connection before returning. The params are
 * URL-encoded once and used either as the query string or as the form body. A 2xx reply is read
 * whole into a string. Any other status, and any I/O failure, becomes a RestClientException.
 */
package com.obbero.cm.restfull.network;

import com.obbero.cm.restfull.exception.RestClientException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one request to the server and returns its reply as text (UTF-8 both ways).
 * method 0 = GET, the params appended to the url (which already carries ?r=); 1 = POST form.
 */
public class NetworkConnection {

	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	/**
	 * In milliseconds: 15 s to connect, 30 s to wait for data.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static class NetworkConnectionResult {
		public String wsResponse;
	}

	/**
	 * A server that can't be reached throws RestClientException with status -1, a status outside
	 * 2xx throws RestClientException with that status.
	 */
	public static NetworkConnectionResult retrieveResponseFromService(String url, int method,
			Map<String, String> params) throws RestClientException {
		// Built before the method is checked, because GET appends it to the url and POST sends it
		// as the body.
		String query = buildQuery(params);
		HttpURLConnection connection = null;
		try {
			if (method == METHOD_GET && query.length() > 0) {
				url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(false);
			if (method == METHOD_POST) {
				byte[] body = query.getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// A fixed length sends the body unbuffered with a Content-Length header, so the
				// byte count must come from the encoded bytes, not from the string's length.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			// RestClientException isn't an IOException, so the catch below lets this one through
			// with its status intact.
			if (status < 200 || status > 299) {
				throw new RestClientException("HTTP " + status + " for " + url, status);
			}
			NetworkConnectionResult result = new NetworkConnectionResult();
			result.wsResponse = readAll(connection.getInputStream());
			return result;
		} catch (IOException e) {
			// Timeouts, unknown hosts, malformed urls and failed reads all end here with status
			// -1.
			throw new RestClientException("No connection to " + url, e);
		} finally {
			if (connection != null) {
				// Runs on every path, success or failure, so the connection is always released.
				connection.disconnect();
			}
		}
	}

	private static String buildQuery(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null value drops the whole pair, key included. An empty or all-null map gives
				// "", and so no query is added.
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every Java platform, so this branch isn't expected to
			// run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decodes only after all bytes are in, so a multi-byte character split across two
			// reads stays whole.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Closes the stream even when a read fails midway.
			in.close();
		}
	}
}
