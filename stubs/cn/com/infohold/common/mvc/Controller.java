/*
 * Stand-in for the maker's common library (cn.com.infohold.common), which no registry serves:
 * a small working replacement with only the members this app calls.
 */
package cn.com.infohold.common.mvc;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Holds what the screens share: the current context, the HTTP client that sends the requests,
 * the view that shows errors and the busy indicator, and the model map.
 */
public class Controller<V extends InfoholdView> {
	protected Context context;
	protected AsyncHttpClient httpClient = new AsyncHttpClient() {
		// httpclient 4.2 keeps a request's connection in its HTTP context, so requests that run
		// together each get a context of their own over the client's shared one.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	private V view;
	private Map<String, Object> model;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
		if (view != null) {
			view.setContext(context);
		}
	}

	public V getView() {
		return view;
	}

	public void setView(V view) {
		this.view = view;
		view.setContext(context);
	}

	public Map<String, Object> getModel() {
		return model;
	}

	public void setModel(Map<String, Object> model) {
		this.model = model;
	}
}
