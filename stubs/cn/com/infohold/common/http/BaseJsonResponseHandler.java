/*
 * Stand-in for the maker's common library (cn.com.infohold.common), which no registry serves:
 * a small working replacement with only the members this app calls.
 */
package cn.com.infohold.common.http;

import cn.com.infohold.common.mvc.Controller;

import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

/**
 * A JSON reply handler bound to a controller: it shows the busy indicator when the request
 * starts (showBusy) and hides it when it ends (hideBusy), and reports a failed request (no
 * connection, an HTTP error, a body that does not parse) through the controller's view.
 */
public abstract class BaseJsonResponseHandler<T> extends BaseJsonHttpResponseHandler<T> {

	public interface Callback<T> {
		void execute(T obj);
	}

	private final Controller<?> controller;
	private final boolean showBusy;
	private final boolean hideBusy;

	public BaseJsonResponseHandler(Controller<?> controller, boolean showBusy, boolean hideBusy) {
		this.controller = controller;
		this.showBusy = showBusy;
		this.hideBusy = hideBusy;
	}

	@Override
	public void onStart() {
		if (showBusy) {
			controller.getView().showBusy();
		}
	}

	@Override
	public void onFinish() {
		if (hideBusy) {
			controller.getView().hideBusy();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
		controller.getView().showError(statusCode == 0 ? "网络连接失败" : "服务器错误(" + statusCode + ")");
	}
}
