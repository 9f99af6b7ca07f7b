// Stand-in for the drag-sort list view library's DragSortController (not served here): the
// floating row is left where the list puts it.
package com.zenvira.library.dragsortview;

import android.graphics.Point;
import android.view.View;

public class DragSortController {

    public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
    }

    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
    }
}
