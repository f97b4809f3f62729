/*
 * Stand-in for the maker's common library (cn.com.infohold.common), which no registry serves:
 * a small working replacement with only the members this app calls.
 */
package cn.com.infohold.common.mvc;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows the controller's messages to the user on the current screen: errors as a toast, and a
 * busy indicator while a request runs.
 */
public class InfoholdView {
	private Context context;
	private ProgressDialog busy;

	void setContext(Context context) {
		this.context = context;
	}

	public void showError(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public void showBusy() {
		hideBusy();
		busy = ProgressDialog.show(context, null, "加载中...", true, true);
	}

	public void hideBusy() {
		if (busy != null) {
			busy.dismiss();
			busy = null;
		}
	}
}
