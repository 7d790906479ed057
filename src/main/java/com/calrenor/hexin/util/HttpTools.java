/*
 * Fetches a URL with an HttpURLConnection request, either as an open stream (getStream) or read
 * fully into bytes (getBytes, which calls getStream and then drains and releases it). getStream
 * merges the caller's headers with an optional gzip Accept-Encoding and a default User-Agent. It
 * records the status code, whether the final URL's path differs from the requested one, and the
 * charset that matchCharset pulls from Content-Type. Failures are never thrown; they are reported
 * as result code -1 or -3, chosen by NetworkState.isConnected().
 */
package com.calrenor.hexin.util;

import android.text.TextUtils;

import com.calrenor.hexin.android.NetworkState;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import android.net.http.HttpResponseCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class HttpTools {
	/**
	 * Result of getBytes: content stays null when nothing was read, charset is "" when
	 * Content-Type has none, and resultCode holds the HTTP status or -1/-3 on failure.
	 */
	public static class BytesMessage {
		public byte[] content;
		public String charset;
		public int resultCode;
		public boolean urlChanged;
	}

	/**
	 * Result of getStream; the caller owns stream and connection and must close the one and
	 * disconnect the other, as getBytes does. stream is non-null only for status 200.
	 */
	public static class StreamMessage {
		public HttpURLConnection connection;
		public String charset;
		public InputStream stream;
		public int responseCode;
		public boolean urlChanged;
	}

	/**
	 * Runs after each 200 response. If no cache is installed, getInstalled() returns null, and the
	 * resulting NullPointerException is caught and logged.
	 */
	private static void flushCache() {
		try {
			HttpResponseCache.getInstalled().flush();
		} catch (Exception e) {
			Logger.error("HttpResponseCache", "HttpTools_flush:Failed to flush " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Uses 10000 ms for both the connect and read timeouts.
	 */
	public static BytesMessage getBytes(String url, HashMap<String, String> requestProperty,
			boolean gzip) {
		return getBytes(url, requestProperty, gzip, 10000, 10000);
	}

	/**
	 * Returns null only for a null or empty url; any network or read failure still yields a
	 * message with a negative resultCode.
	 */
	public static BytesMessage getBytes(String url, HashMap<String, String> requestProperty, boolean gzip, int timeConnect, int timeRead) {
		if (url == null || url.length() == 0) {
			return null;
		}

		StreamMessage streamMessage = getStream(url, requestProperty, gzip, timeConnect, timeRead);
		if (streamMessage == null) {
			return null;
		}

		BytesMessage msg = new BytesMessage();
		msg.resultCode = streamMessage.responseCode;
		HttpURLConnection conn = streamMessage.connection;
		InputStream in = streamMessage.stream;
		msg.urlChanged = streamMessage.urlChanged;
		ByteArrayOutputStream bout = null;

		// A non-200 status leaves in null, so content stays null and only the connection is
		// released.
		if (in != null) {
			try {
				byte[] tmp = new byte[1024];
				int n = 0;
				int totalLength = 0;

				bout = new ByteArrayOutputStream();

				// Reads in 1024-byte chunks until end of stream; totalLength is used only in the
				// debug log.
				while ((n = in.read(tmp)) != -1) {
					totalLength += n;
					bout.write(tmp, 0, n);
				}
				bout.flush();
				msg.content = bout.toByteArray();
				Pattern urlPattern = Pattern.compile("charset.*=.*>?", Pattern.CASE_INSENSITIVE);
				String contentType = conn.getContentType();
				msg.charset = matchCharset(urlPattern, contentType);
				Logger.debug(
					"HttpResponseCache",
					(new StringBuilder()).append("HttpTools_getBytesMessage:mUrl=").append(url)
						.append(" ,totalLength=").append(totalLength).append(", contentLength=")
						.append(conn != null ? conn.getContentLength() : -1).append(",in=")
						.append(in).append(",msg.contentBytes=")
						.append(msg.content != null ? new String(msg.content) : null).toString());
			} catch (IOException e) {
				// A failure partway through the read keeps content null and overwrites the HTTP
				// status with -1 when NetworkState.isConnected() is true, else -3.
				msg.resultCode = NetworkState.isConnected() ? -1 : -3;
				Logger.error("HttpResponseCache",
						"HttpTools_getBytesMessage:IOException=" + e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				msg.resultCode = NetworkState.isConnected() ? -1 : -3;
				Logger.error("HttpResponseCache", "HttpTools_getBytesMessage:Exception=" + e.getMessage());
				e.printStackTrace();
			} finally {
				// Releases buffer, stream and connection whether or not the read succeeded.
				if (bout != null) {
					try {
						bout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		} else if (conn != null) {
			conn.disconnect();
		}
		return msg;
	}

	public static StreamMessage getStream(String urlFrom, HashMap<String, String> requestProperty,
			boolean gzip) {
		return getStream(urlFrom, requestProperty, gzip, 10000, 10000);
	}

	public static StreamMessage getStream(String url, HashMap<String, String> requestProperty, boolean gzip, int timeConnect, int timeRead) {
		Logger.debug("HttpResponseCache","HttpTools_getStreamMessage:mUrl=" + url);

		if (url == null || url.length() == 0 ) {
			return null;
		}

		url = HexinUtils.getRunTimeModeUrl(url);

		InputStream in = null;
		HttpURLConnection conn = null;
		int resultCode = 0;
		String urlReallyHandle = "";
		boolean urlChanged = false;
		URL mURL = null;

		try {
			mURL = new URL(url.trim());
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setDoInput(true);
			boolean useZip = false;
			boolean hasAgent = false;
			if (requestProperty != null) {
				String v = null;
				String k = null;
				Iterator<String> iterator = requestProperty.keySet().iterator();

				while (iterator.hasNext()) {
					k = iterator.next();
					if (k == null || k.length() == 0) {
						continue;
					}

					v = requestProperty.get(k);
					if (v == null || v.length() == 0) {
						continue;
					}

					// Example: with gzip true, {"Accept-Encoding": "deflate"} is sent as
					// "deflate,gzip", and a value already containing "gzip" is sent unchanged.
					// This key is matched ignoring case, while "User-Agent" must match exactly to
					// suppress the default below.
					if (gzip && k.equalsIgnoreCase("Accept-Encoding")) {
						useZip = true;
						if (v.indexOf("gzip") < 0) {
							v = (new StringBuilder()).append(v).append(",").append("gzip").toString();
						}
					} else if (k.equals("User-Agent")) {
						hasAgent = true;
					}
					conn.addRequestProperty(k, v);
				}
			}

			// Adds the gzip header only when the caller supplied no non-empty Accept-Encoding of
			// its own.
			if (gzip && !useZip) {
				conn.addRequestProperty("Accept-Encoding", "gzip");
			}

			if (!hasAgent) {
				conn.addRequestProperty(
					"User-Agent",
					HexinUtils.getHexinUA(MiddlewareProxy.getCurrentActivity()));
			}

			conn.setConnectTimeout(timeConnect);
			conn.setReadTimeout(timeRead);
			conn.connect();
			resultCode = conn.getResponseCode();
			// HttpURLConnection follows same-protocol redirects by default, so getURL() can differ
			// from the request after connect. Only the path plus query is compared, so a change of
			// host alone leaves urlChanged false.
			urlChanged = !TextUtils.equals(conn.getURL().getFile(), mURL.getFile());

			if (resultCode == HttpURLConnection.HTTP_OK && (in = conn.getInputStream()) != null) {
				String encoding = conn.getContentEncoding();
				Pattern urlPattern = Pattern.compile("charset.*=.*>?", Pattern.CASE_INSENSITIVE);
				urlReallyHandle = matchCharset(urlPattern,conn.getContentType());

				Logger.info("HttpResponseCache","HttpTools_getStreamMessage:responseAcceptEncoding=" + encoding);

				// Wraps the stream only when Content-Encoding is exactly "gzip"; any other value
				// returns the raw stream.
				if ("gzip".equals(encoding)) {
					in = new GZIPInputStream(in);
				}
				flushCache();
			}
		} catch (UnknownHostException e) {
			// conn may already be open here, so it is still returned in the message with a null
			// stream, and getBytes then disconnects it.
			resultCode = NetworkState.isConnected() ? -1 : -3;
			Logger.error("HttpResponseCache","HttpTools_getStreamMessage:UnknownHostException=" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			resultCode = NetworkState.isConnected() ? -1 : -3;
			Logger.error("HttpResponseCache","HttpTools_getStreamMessage:IOException=" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			resultCode = NetworkState.isConnected() ? -1 : -3;
			Logger.error("HttpResponseCache","HttpTools_getStreamMessage:Exception=" + e.getMessage());
			e.printStackTrace();
		}

		StreamMessage sm = new StreamMessage();
		sm.charset = urlReallyHandle;
		sm.responseCode = resultCode;
		sm.stream = in;
		sm.connection = conn;
		sm.urlChanged = urlChanged;
		Logger.debug("HttpResponseCache", "HttpTools_getStreamMessage:responseCode=" + resultCode);
		return sm;
	}

	/**
	 * Example: for "text/html; charset=utf-8" the find matches "charset=utf-8", the text after "="
	 * is "utf-8", and the replaceAll leaves it unchanged, so "utf-8" is returned. When nothing
	 * matches, the result is "".
	 */
	public static String matchCharset(Pattern pattern, String contentType) {
		String result = "";
		try {
			Matcher m = pattern.matcher(contentType);
			if (m != null && m.find()) {
				String tmp = m.group();
				result = tmp.substring(tmp.indexOf("=") + 1).replaceAll("[\"|/|/|/s].*[/>|>]", "");
			}
		} catch (Exception e) {
			// missing or unparsable content type: no charset
		}
		return result;
	}
}
