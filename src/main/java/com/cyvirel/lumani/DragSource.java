package com.cyvirel.lumani;

import android.view.View;

/**
 * An object that can be the source of a drag operation.
 * 能执行拖拽操作的接口
 */
public interface DragSource {
	
	/**
	 * Gives the source the controller that drives its drags. The controller asks allowDrag before
	 * any drag begins.
	 */
	void setDragController(DragController dragController);
	
	/**
	 * What happened to the dropped item? It like like it was
	 * accepted by the drop target: {@code success} set true.
	 * @param success Was it accepted by a drop target? 
	 */
	void onDropCompleted(View target, boolean success);
	
	/**
	 * Whether or not we allow an item to be dragged. This is asked 
	 * by the drag controller before any dragging happens.
	 */
	boolean allowDrag();

}
