package com.cyvirel.lumani;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The layer that holds the draggable views: it hands its touch and key events to the
 * DragController, is the source of the drags started on its children, and is the drop target
 * that moves a dropped child to where it was let go.
 */
public class DragLayer extends MyAbsoluteLayout implements DragSource, DragController.DropTarget {

    DragController mDragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController.onTouchEvent(ev);
    }

    // DragSource

    @Override
    public boolean allowDrag() {
        return true;
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
        // Nothing to do: onDrop has already moved the view
    }

    // DropTarget

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        return true;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Place the view where its copy was released
        View v = (View) dragInfo;
        MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) v.getLayoutParams();
        lp.x = x - xOffset - getPaddingLeft();
        lp.y = y - yOffset - getPaddingTop();
        v.setLayoutParams(lp);
    }
}
