/*
 * Vertical LinearLayout that stands in for a list inside a scroll view: setAdapter builds every
 * row at once, with no view recycling, and wires each row's click to the listener. It does not
 * observe the adapter, so data changes need another setAdapter call, which first removes the old
 * rows.
 */
package com.sellatec.paipai.mobile.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 可放在ScrollView中的列表：显示适配器的全部行，点击时回传行的位置
 */
public class MyListView extends LinearLayout {

	public interface MyOnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position, Object item);
	}

	private MyOnItemClickListener onItemClickListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(final ListAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View row = adapter.getView(i, null, this);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set before or after
					// setAdapter.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(MyListView.this, row, position, adapter.getItem(position));
					}
				}
			});
			addView(row);
		}
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		this.onItemClickListener = listener;
	}
}
