package com.cyvirel.lumani;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Drives a drag: startDrag shows a floating copy of the view that follows the finger (the view
 * itself is hidden while it moves), the events come from the DragLayer that holds the view, and
 * on release the view is dropped on the drop target under the finger. At the end of each drag
 * the EndDragCallBack gets the last event, its raw screen position and the screen size.
 */
public class DragController {

    /** The dragged view is hidden while its copy moves (it is moved, not copied). */
    public static final int DRAG_ACTION_MOVE = 0;

    /** Told on the UI thread when a drag ends (ACTION_UP, or ACTION_CANCEL). */
    public interface EndDragCallBack {
        void EndDragInfoCallBack(MotionEvent event, int inx, int iny, int s_width, int s_height);
    }

    /**
     * A view that takes drops. x,y are the drop point in the target's own coordinates, xOffset,
     * yOffset where the finger was inside the dragged view.
     */
    public interface DropTarget {
        boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

        void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    }

    private Context mContext;
    private WindowManager mWindowManager;
    private EndDragCallBack mEndDragCallBack;
    private ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();

    private boolean mDragging = false;
    private float mMotionDownX, mMotionDownY;   // raw position of the last ACTION_DOWN
    private int mTouchOffsetX, mTouchOffsetY;   // finger position inside the dragged view
    private View mOriginator;
    private DragSource mDragSource;
    private Object mDragInfo;
    private int mDragAction;

    private ImageView mDragView;                // the floating copy
    private WindowManager.LayoutParams mDragViewParams;

    public DragController(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setEndDragCallBack(EndDragCallBack callBack) {
        mEndDragCallBack = callBack;
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    /**
     * Starts dragging v, which the finger is holding down. source is asked allowDrag first and
     * told onDropCompleted at the drop; dragInfo is handed to the drop target.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        if (!source.allowDrag())
            return;

        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        mTouchOffsetX = (int) mMotionDownX - loc[0];
        mTouchOffsetY = (int) mMotionDownY - loc[1];

        mOriginator = v;
        mDragSource = source;
        mDragInfo = dragInfo;
        mDragAction = dragAction;

        // A picture of the view, shown in a window of its own over the activity
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        mDragView = new ImageView(mContext);
        mDragView.setImageBitmap(bitmap);

        mDragViewParams = new WindowManager.LayoutParams(v.getWidth(), v.getHeight(), loc[0], loc[1],
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mDragViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        mDragViewParams.token = v.getWindowToken();
        mWindowManager.addView(mDragView, mDragViewParams);

        if (dragAction == DRAG_ACTION_MOVE)
            v.setVisibility(View.INVISIBLE);

        mDragging = true;
    }

    /** Keys are swallowed while dragging. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mDragging;
    }

    /** Fed by the DragLayer; takes the events over while a drag runs. */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The intercepted event itself does not reach onTouchEvent, so handle it here
        return onTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mMotionDownX = ev.getRawX();
            mMotionDownY = ev.getRawY();
        }
        if (!mDragging)
            return false;
        handleDragEvent(ev);
        return true;
    }

    private void handleDragEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveDragView(x, y);
                break;
            case MotionEvent.ACTION_UP:
                moveDragView(x, y);
                drop(x, y);
                endDrag();
                sendEndDrag(ev, x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                sendEndDrag(ev, x, y);
                break;
        }
    }

    private void moveDragView(int x, int y) {
        mDragViewParams.x = x - mTouchOffsetX;
        mDragViewParams.y = y - mTouchOffsetY;
        mWindowManager.updateViewLayout(mDragView, mDragViewParams);
    }

    /** Drops on the topmost shown target under x,y (raw screen position). */
    private void drop(int x, int y) {
        int[] loc = new int[2];

        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            View targetView = (View) target;
            if (!targetView.isShown())
                continue;
            targetView.getLocationOnScreen(loc);
            if (x >= loc[0] && x < loc[0] + targetView.getWidth() && y >= loc[1] && y < loc[1] + targetView.getHeight()) {
                int tx = x - loc[0];
                int ty = y - loc[1];
                boolean success = false;
                if (target.acceptDrop(mDragSource, tx, ty, mTouchOffsetX, mTouchOffsetY, mDragInfo)) {
                    target.onDrop(mDragSource, tx, ty, mTouchOffsetX, mTouchOffsetY, mDragInfo);
                    success = true;
                }
                mDragSource.onDropCompleted(targetView, success);
                return;
            }
        }
        mDragSource.onDropCompleted(null, false);
    }

    private void endDrag() {
        mDragging = false;
        mWindowManager.removeView(mDragView);
        mDragView = null;
        if (mDragAction == DRAG_ACTION_MOVE)
            mOriginator.setVisibility(View.VISIBLE);
        mOriginator = null;
        mDragSource = null;
        mDragInfo = null;
    }

    // Last step of a drag: the callback may remove the dragged view
    private void sendEndDrag(MotionEvent ev, int x, int y) {
        if (mEndDragCallBack == null)
            return;
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mEndDragCallBack.EndDragInfoCallBack(ev, x, y, dm.widthPixels, dm.heightPixels);
    }
}
