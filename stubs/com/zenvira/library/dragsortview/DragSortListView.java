// Stand-in for the drag-sort list view library's DragSortListView (not served here): a plain
// ListView; ListRearrangeController only reads the ListView's own rows and divider.
package com.zenvira.library.dragsortview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
