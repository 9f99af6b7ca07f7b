/*
 * Exercises three list helpers with real layout passes in Robolectric. ActionsBaseAdapter places
 * action rows before or after the data items. BaseRecyclerAdapter, together with
 * SpacingItemDecoration, spaces rows and reports taps by position. ListRearrangeController, on a
 * DragSortListView, limits where a dragged row can float. The layout helper measures and lays out
 * a view at an exact size so its children exist without a window.
 */
package com.zenvira.library.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenvira.library.dragsortview.DragSortListView;
import com.zenvira.library.dragsortview.ListRearrangeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs force the given size, and layout places the view at the origin, so child
     * positions are plain pixel offsets from 0.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Actions follow the items by default, lead them with GRAVITY_TOP, and can hide when empty. */
    @Test
    public void actionsBaseAdapterPlacesActionsByGravity() {
        ActionsBaseAdapter<String> adapter = new ActionsBaseAdapter<>(context);
        adapter.updateItems(Arrays.asList("a", "b", "c"));
        adapter.addAction("Add");
        adapter.addAction("Edit");
        // 3 items plus 2 actions gives 5 rows. With the default gravity, items fill positions 0 to
        // 2 and actions fill 3 and 4.
        assertEquals(5, adapter.getCount());
        assertEquals("c", adapter.getItem(2));
        assertEquals("Add", adapter.getItem(3));
        assertEquals(ActionsBaseAdapter.VIEW_TYPE_ACTION, adapter.getItemViewType(4));

        // With GRAVITY_TOP, Add and Edit take positions 0 and 1, and a, b and c move to 2 to 4.
        adapter.setActionGravity(ActionsBaseAdapter.GRAVITY_TOP);
        assertEquals("Edit", adapter.getItem(1));
        assertEquals("a", adapter.getItem(2));
        assertEquals(ActionsBaseAdapter.VIEW_TYPE_NORMAL, adapter.getItemViewType(2));

        adapter.updateItems(new ArrayList<String>());
        // With no items, the two actions still count as rows.
        assertEquals(2, adapter.getCount());
        adapter.setShowActionsWhileEmpty(false);
        // Once hidden while empty, the adapter reports zero rows.
        assertEquals(0, adapter.getCount());
    }

    /** Rows are spaced on every side and a tap reports the row's position, also after a row is inserted above. */
    @Test
    public void recyclerAdapterReportsTapsAndDecorationSpacesRows() {
        final List<Integer> taps = new ArrayList<>();
        // The count lives in an array so the test can change what the anonymous adapter reports.
        final int[] count = {3};
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(context) {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(mContext);
                // Each row is a fixed 40 px high, which keeps the offsets below easy to compute.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new ViewHolder(row);
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                taps.add(position);
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.addItemDecoration(new SpacingItemDecoration(8));
        list.setAdapter(adapter);
        // 300 px is enough height for all three 40 px rows and their spacing.
        layout(list, 200, 300);

        assertEquals(3, list.getChildCount());
        View second = list.getChildAt(1);
        // The second row's top is 64: the first row's 8 px top gap, its 40 px height, its 8 px
        // bottom gap, then the second row's own 8 px top gap.
        assertEquals(8 + 40 + 8 + 8, second.getTop());
        assertEquals(8, second.getLeft());
        // The adapter's click handling passes the row's position, here 1, to the listener.
        second.performClick();
        assertEquals(Arrays.asList(1), taps);

        // A row inserted at the top moves the tapped row to position 2 without rebinding it.
        count[0] = 4;
        adapter.notifyItemInserted(0);
        layout(list, 200, 300);
        // The same View, never rebound, now reports position 2, so the position is read at tap
        // time rather than kept from binding.
        second.performClick();
        assertEquals(Arrays.asList(1, 2), taps);
    }

    /** A dragged row is held above the first action row; with no action row it moves freely. */
    @Test
    public void rearrangeControllerKeepsDraggedRowAboveActions() {
        DragSortListView list = new DragSortListView(context, null);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("1", "2", "3", "4", "5", "6")));
        // The 2 px divider becomes part of the clamp value checked below.
        list.setDividerHeight(2);
        layout(list, 200, 600);
        ListRearrangeController controller = new ListRearrangeController(list, android.R.id.text1);
        View floatView = new View(context);
        // The floating view is 40 px high; that height and the divider set how far above the
        // action row it is held.
        layout(floatView, 200, 40);

        Point floatPoint = new Point(0, 500);
        controller.onDragFloatView(floatView, floatPoint, new Point(0, 500));
        // With no first action index set, the drag point is left at 500.
        assertEquals(500, floatPoint.y);

        controller.setFirstActionIndex(3);
        View actionRow = list.getChildAt(3);
        controller.onDragFloatView(floatView, floatPoint, new Point(0, 500));
        // Expected y is the action row's top minus the 2 px divider, minus the 40 px float height,
        // plus 10, that is the row's top minus 32.
        assertEquals(actionRow.getTop() - 2 - 40 + 10, floatPoint.y);
    }
}
