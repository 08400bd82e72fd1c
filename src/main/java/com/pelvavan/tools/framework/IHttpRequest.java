/*
 * Declares the request contract for a parsed Serializable result type: two methods that return the
 * result asynchronously through a callback, two blocking methods that return it directly or throw,
 * and cancel.
 */
package com.pelvavan.tools.framework;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.params.HttpParams;

public interface IHttpRequest<T extends Serializable> {

	public void post(String url, List<NameValuePair> params, List<Header> headers, BaseSimpleHttpRequest.HttpCallback<T> callback);

	public void get(String url, HttpParams params, List<Header> headers, BaseSimpleHttpRequest.HttpCallback<T> callback);

	public void cancel();
	
	public T get(String url, HttpParams params, List<Header> headers) throws ClientProtocolException, IOException;

	public T post(String url, List<NameValuePair> params, List<Header> headers) throws ClientProtocolException,
			IOException;

}
