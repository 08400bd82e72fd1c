/*
 * Runs an HTTP GET or form POST through a new Apache HttpClient on a worker thread and hands the
 * parsed result back through a Handler to the thread that first started an asynchronous call. The
 * get and post methods that take a callback call async, which starts a thread that calls the
 * blocking get or post. Those build the request; sendRequest executes it and stores the response,
 * and the entity of a 200 response, in fields; the subclass's getResult then turns that entity
 * into T. The result or exception travels as a Message, and handleMessage reads mResponse and
 * mResult from the fields when it runs. Construction fails unless some network reports a connected
 * state.
 */
package com.pelvavan.tools.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public abstract class BaseSimpleHttpRequest<T extends Serializable> implements IHttpRequest<T> {

	private Handler mHandler = null;
	private HttpCallback<T> mCallback;
	private Thread mRequestThread;

	private HttpEntity mEntity;
	private HttpResponse mResponse;
	private static final int METHOD_ONCOMPLETE = 0;
	private static final int METHOD_ONEXCEPTION = 1;
	private static final String METHOD_KEY = "method_key";
	private static final String HTTP_METHOD_GET = "get";
	private static final String HTTP_METHOD_POST = "post";
	private static final String EXCEPTION_KEY = "exception_key";

	/**
	 * Milliseconds, applied by sendRequest to both the connect timeout and the socket read
	 * timeout; setTimeout replaces it for later requests.
	 */
	private int mTimeout = 60000;//60 seconds
	private T mResult;

	/**
	 * 回调接口
	 *
	 * @param <T>
	 */
	public interface HttpCallback<T> {
		public void onComplete(HttpResponse response, T entity);

		public void onException(Exception ex);
	}

	public void setTimeout(int s) {
		mTimeout = s;
	}

	/**
	 * Fails early with a checked exception when isNetworkAvailable finds no connected network, so
	 * no instance is built while offline.
	 */
	public BaseSimpleHttpRequest(Context context) throws NetworkNotAvaliableException {
		if (!isNetworkAvailable(context)) {
			throw new NetworkNotAvaliableException();
		}
	}

	private void createHandler() {
		// The no-argument Handler binds to the Looper of the thread running createHandler, so that
		// thread must have one and receives every callback.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				int method = data.getInt(METHOD_KEY);
				switch (method) {
				case METHOD_ONCOMPLETE:
					// A null result suppresses onComplete entirely, so a getResult that returns
					// null for a non-200 response produces no callback at all.
					if (mCallback != null && mResult != null) {
						mCallback.onComplete(mResponse, mResult);
					}
					break;
				case METHOD_ONEXCEPTION:
					if (mCallback != null) {
						mCallback.onException((Exception) data.getSerializable(EXCEPTION_KEY));
					}
					break;
				default:
					break;
				}
			}
		};
	}

	protected Handler getHandler() {
		return mHandler;
	}

	/**
	 * 获取响应结果，子类必须实现
	 *
	 * @param entity
	 * @return
	 */
	protected abstract T getResult(HttpEntity entity);

	protected void sendRequest(List<Header> headers, HttpRequestBase request) throws ClientProtocolException, IOException {
		// When the request carries no params a fresh set is used; either way the timeouts and an
		// 8192-byte socket buffer go to the new client built below, one client per request.
		HttpParams ps = request.getParams();
		if (ps == null)
			ps = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(ps, mTimeout);
		HttpConnectionParams.setSoTimeout(ps, mTimeout);
		HttpConnectionParams.setSocketBufferSize(ps, 8192);
		HttpClient httpClient = new DefaultHttpClient(ps);
		try {
			// setHeaders replaces any headers already on the request; a null list throws here and
			// the request is sent without headers.
			request.setHeaders(headers.toArray(new Header[0]));
		} catch (Exception ex) {
		}
		// execute blocks and throws on connection failure or timeout, and async routes that
		// exception to onException.
		mResponse = httpClient.execute(request);
		// Only a 200 response sets mEntity; any other status leaves it null for getResult.
		mEntity = null;
		if (mResponse != null && mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				Log.d("BaseSimpleHttpRequest", "start getEntity");
				mEntity = mResponse.getEntity();
				Log.d("BaseSimpleHttpRequest", "getEntity finish");
			} finally {
				// Runs even if getEntity throws, closing pooled connections of this client whose
				// keep-alive has expired.
				httpClient.getConnectionManager().closeExpiredConnections();
			}
		}
	}

	@Override
	public void post(String url, List<NameValuePair> params, List<Header> headers, HttpCallback<T> callback) {
		async(HTTP_METHOD_POST, url, null, params, headers, callback);
	}

	@Override
	public void get(String url, HttpParams params, List<Header> headers, HttpCallback<T> callback) {
		async(HTTP_METHOD_GET, url, params, null, headers, callback);
	}

	@Override
	public void cancel() {
		// TODO 取消正在进行的http请求
	}

	/**
	 * 异步请求，请求结果通过callback.onComplete()返回
	 *
	 * @param methodType
	 * @param url
	 * @param params
	 * @param postParams
	 * @param headers
	 * @param callback
	 */
	private void async(final String methodType, final String url, final HttpParams params,
			final List<NameValuePair> postParams, final List<Header> headers, final HttpCallback<T> callback) {
		if (mHandler == null) {
			createHandler();
		}
		// The callback lives in a field, so a later async call on the same instance replaces it
		// for any message not yet handled.
		mCallback = callback;
		mRequestThread = new Thread() {
			@Override
			public void run() {
				T t = null;
				try {
					// Reference comparison matches here because async is only called with the two
					// constants.
					if (methodType == HTTP_METHOD_GET) {
						t = get(url, params, headers);
					} else if (methodType == HTTP_METHOD_POST) {
						t = post(url, postParams, headers);
					}
					// Sent even when t is null; handleMessage then drops it.
					sendCompleteMessage(t);
				} catch (Exception e) {
					// Without a callback the exception is discarded.
					if (mCallback != null) {
						sendExceptionMessage(e);
					}
				}
			}
		};
		mRequestThread.start();
	}

	/**
	 * 获取实体entity后通知handler到main线程处理
	 *
	 * @param t
	 */
	private void sendCompleteMessage(T t) {
		// The result goes through a field rather than the Bundle, so T needs no Bundle support;
		// handleMessage reads it when the message is handled.
		mResult = t;
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(METHOD_KEY, METHOD_ONCOMPLETE);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	private void sendExceptionMessage(Exception e) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(METHOD_KEY, METHOD_ONEXCEPTION);
		// Exception is Serializable, so the Bundle can carry it to handleMessage.
		data.putSerializable(EXCEPTION_KEY, e);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	@Override
	public T get(String url, HttpParams params, List<Header> headers) throws ClientProtocolException, IOException {
		HttpGet request = new HttpGet(url);
		if (params != null)
			request.setParams(params);
		sendRequest(headers, request);
		// Passes null when the status was not 200, so getResult must accept null.
		return getResult(mEntity);
	}

	@Override
	public T post(String url, List<NameValuePair> params, List<Header> headers) throws ClientProtocolException,
			IOException {
		HttpPost request = new HttpPost(url);
		try {
			// The form pairs are URL-encoded as UTF-8 into the body; an unsupported-encoding
			// failure leaves the request without a body.
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sendRequest(headers, request);
		return getResult(mEntity);
	}

	/**
	 * 判断网络是否可用
	 *
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any network reports CONNECTED; for example Wi-Fi DISCONNECTED
		// and mobile CONNECTED gives true, while a missing service or network list gives false.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
