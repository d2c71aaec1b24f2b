/*
 * Lays out its children inside a square whose side is chosen from the parent's measure specs.
 */
package com.cyvirel.lumani;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wm = MeasureSpec.getMode(widthMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int hm = MeasureSpec.getMode(heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int dim;
		// Prefer an exact width, then an exact height, otherwise the smaller side
		if (wm == MeasureSpec.EXACTLY && w > 0) {
			dim = w;
		} else if (hm == MeasureSpec.EXACTLY && h > 0 || w >= h) {
			dim = h;
		} else {
			dim = MeasureSpec.getSize(widthMeasureSpec);
		}
				
		// The same exact spec is passed for both dimensions, so children are measured against a
		// square of side dim.
		int d2 = MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY);
		super.onMeasure(d2, d2);
	}

}
