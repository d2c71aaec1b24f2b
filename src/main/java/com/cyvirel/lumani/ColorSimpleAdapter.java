/*
 * Adapts a list of maps to row views exactly as SimpleAdapter does.
 */
package com.cyvirel.lumani;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class ColorSimpleAdapter extends SimpleAdapter {
	private int[] colors = new int[] { 0x30ff0000, 0x300000ff };

	public ColorSimpleAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	/**
	 * Returns the row that SimpleAdapter builds and binds, unchanged.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		return view;
	}
}
