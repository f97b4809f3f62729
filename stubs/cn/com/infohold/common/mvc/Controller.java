/*
 * Stand-in for the maker's common library (cn.com.infohold.common), which no registry serves:
 * a small working replacement with only the members this app calls.
 */
package cn.com.infohold.common.mvc;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import java.util.Map;

/**
 * Holds what the screens share: the current context, the HTTP client that sends the requests,
 * the view that shows errors and the busy indicator, and the model map.
 */
public class Controller<V extends InfoholdView> {
	protected Context context;
	protected AsyncHttpClient httpClient = new AsyncHttpClient();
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
