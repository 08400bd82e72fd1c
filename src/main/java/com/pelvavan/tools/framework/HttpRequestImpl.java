/*
 * Performs blocking HTTP GET and POST calls with HttpURLConnection and returns the response body
 * as a String, or null on an IOException. The short overloads fill in null params or headers and
 * UTF-8. The four-argument forms encode params with toParams, open the connection, set headers,
 * then send and read. The connection in progress is kept in mConn, so cancel, called from another
 * thread, can disconnect it.
 */
package com.pelvavan.tools.framework;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestImpl implements HttpRequest {
	public static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * Set for the duration of one request and cleared in each finally, so cancel only acts on a
	 * call in progress.
	 */
	private HttpURLConnection mConn = null;

	@Override
	public String get(String urlStr, Map<String, String> params, Map<String, String> headers, String charSet) {
		String s = null;
		// A null url returns null without opening anything.
		if (urlStr == null) {
			return s;
		}
		// 生成请求url，Get参数直接是在url的后面，post的参数要写到请求流中
		String p = toParams(params, charSet);
		try {
			// The question mark is added even with no parameters; a url that already has a query
			// gets "&" instead.
			mConn = getConnection(urlStr.concat(urlStr.contains("?") ? "&" : "?").concat(p));
			mConn.setDoOutput(false);
			putHeaders(mConn, headers);
			// getInputStream sends the request; HttpURLConnection throws an IOException for an
			// error status such as 404, so that case also returns null.
			InputStream is = mConn.getInputStream();
			s = toString(is);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mConn != null)
				mConn.disconnect();
			mConn = null;
		}
		return s;
	}

	@Override
	public String post(String urlStr, Map<String, String> params, Map<String, String> headers, String charSet) {
		try {
			// Headers must be set before getOutputStream connects, because request properties
			// cannot change once connected.
			mConn = getConnection(urlStr);
			// 设置请求头部部信息
			putHeaders(mConn, headers);
			// With null params this is empty and a zero-length body is sent; the body bytes use
			// charSet, while the response is read with the platform default charset.
			String p = toParams(params, charSet);
			// 将post请求参数写入请求流中
			mConn.getOutputStream().write(p.getBytes(charSet));
			InputStream is = mConn.getInputStream();
			return toString(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mConn != null)
				mConn.disconnect();
			mConn = null;
		}
		return null;
	}

	@Override
	public String post(String url, Map<String, String> params) {
		return post(url, params, null, DEFAULT_CHARSET);
	}

	@Override
	public String post(String url, Map<String, String> params, Map<String, String> headers) {
		return post(url, params, headers, DEFAULT_CHARSET);
	}

	private String toParams(Map<String, String> map, String charSet) {
		String params = "";
		if (map == null) {
			return params;
		}
		Object[] keys = map.keySet().toArray();
		for (Object key : keys) {
			try {
				// Keys are appended raw and only values are encoded; for example, {k=a b} in UTF-8
				// gives k=a+b, and each further pair adds an &, in the map's key-set order.
				if (!params.equals("")) {
					params += "&";
				}
				params += key + "=" + URLEncoder.encode(map.get(key), charSet);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	private HttpURLConnection getConnection(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		// setDoOutput makes the connection send a POST; get turns it off again.
		conn.setDoOutput(true);
		return conn;
	}

	private void putHeaders(HttpURLConnection conn, Map<String, String> headers) {
		if (headers != null) {
			Object[] keys = headers.keySet().toArray();
			for (Object key : keys) {
				conn.setRequestProperty(key.toString(), headers.get(key));
			}
		}
	}

	@Override
	public String get(String url) {
		return get(url, null);
	}

	@Override
	public String get(String url, Map<String, String> params) {
		return get(url, params, null);
	}

	@Override
	public String get(String url, Map<String, String> params, Map<String, String> headers) {
		return get(url, params, headers, DEFAULT_CHARSET);
	}

	@Override
	public String post(String url) {
		return post(url, null);
	}

	private String toString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder buffer = new StringBuilder();
		String line = "";
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, gains \n, so a body a\r\nb comes back as a\nb\n.
				buffer.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer.toString();
	}

	public static void main(String[] args) throws UnsupportedEncodingException {
		HttpRequestImpl request = new HttpRequestImpl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ct", "中文");
		params.put("k", "123456");
		String res = request.get("http://api.example/api/feedback", params);
		System.out.println(res);
	}

	@Override
	public void cancel() {
		// Copied to a local so a request finishing on another thread, which nulls the field,
		// cannot cause a null dereference between the check and the call.
		HttpURLConnection conn = mConn;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
