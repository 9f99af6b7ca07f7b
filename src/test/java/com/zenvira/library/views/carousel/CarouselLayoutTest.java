/*
 * Robolectric tests for the carousel. A CarouselAdapter wraps a five-item BaseRecyclerAdapter, and
 * a CarouselLayoutManager on a RecyclerView inside a real activity lays out the items, tracks the
 * selected position and applies the registered item transformations. Selection is driven by
 * setSelectedPosition, taps and smooth scrolls, and the main looper is idled after each so layout
 * and settling can run. Adapter positions are compared modulo 5 because the looping adapter
 * reports Integer.MAX_VALUE items.
 */
package com.zenvira.library.views.carousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvira.library.adapters.BaseRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CarouselLayoutTest {

    /**
     * Five items loop endlessly; taps and setSelectedPosition select, the selection is scaled and
     * tinted, and items shrink with their distance from the centre.
     */
    @Test
    public void carouselSelectsAndTransformsItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseRecyclerAdapter source = fiveItems(activity);
        // true turns on looping, as the item count of Integer.MAX_VALUE below confirms.
        CarouselAdapter adapter = new CarouselAdapter(activity, source, true);
        CarouselLayoutManager manager = new CarouselLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        manager.setCarouselAdapter(adapter);
        // Both transformations act only on the selected item, as the checks on the old and new
        // selections show.
        manager.addCarouselItemTransformation(new ScaleSelectedItemTransformation(1.5f));
        manager.addCarouselItemTransformation(new ColorSelectedItemTransformation(0xFFFF0000));
        final List<String> events = new ArrayList<>();
        manager.setOnCarouselItemSelectionChangedListener(new CarouselLayoutManager.OnCarouselItemSelectionChangedListener() {
            @Override
            public void onCarouselItemSelectionChanged(CarouselLayoutManager layoutManager, int position) {
                events.add("selected " + position);
            }
        });
        manager.setOnCarouselItemClickedListener(new CarouselLayoutManager.OnCarouselItemClickedListener() {
            @Override
            public boolean onCarouselItemClicked(CarouselLayoutManager layoutManager, int position) {
                events.add("clicked " + position);
                // Returning false lets the tap go on to select the item, shown by "selected 4"
                // following "clicked 4".
                return false;
            }
        });

        RecyclerView carousel = show(activity, manager, 500, 100);

        assertEquals(Integer.MAX_VALUE, adapter.getItemCount());

        // getSelectedPosition reports 3 in the source's range, while the centred child's adapter
        // position is a large index that reduces to 3 modulo 5.
        manager.setSelectedPosition(3, false);
        ShadowLooper.idleMainLooper();
        assertEquals(3, manager.getSelectedPosition());
        View selected = centerChild(carousel);
        assertEquals(3, carousel.getChildAdapterPosition(selected) % 5);
        assertEquals(1.5f, selected.getScaleX(), 0f);
        assertTrue(((ImageView) selected).getColorFilter() != null);

        // A tap on the item right of the centre selects it.
        View right = carousel.findChildViewUnder(selected.getX() + 150, 50);
        long now = SystemClock.uptimeMillis();
        // x is 150 px right of the selected item's left edge, which lands inside the next 100 px
        // item.
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, selected.getX() + 150, 50, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, selected.getX() + 150, 50, 0));
        ShadowLooper.idleMainLooper();
        // Selection moves from 3 to 4 and the transformations follow it: the new item is scaled to
        // 1.5, and the old one returns to 1.0 with its filter cleared.
        assertEquals(4, manager.getSelectedPosition());
        assertEquals(1.5f, right.getScaleX(), 0f);
        assertEquals(1.0f, selected.getScaleX(), 0f);
        assertEquals(null, ((ImageView) selected).getColorFilter());
        // Only the last three events are checked, and the click is reported before the new
        // selection.
        assertEquals("[selected 3, clicked 4, selected 4]", events.subList(events.size() - 3, events.size()).toString());

        // A swipe that settles on the next item selects it and scales it at once.
        carousel.smoothScrollBy(100, 0);
        // Advancing a full second of looper time lets the smooth scroll and any settling finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, manager.getSelectedPosition());
        assertEquals(1.5f, centerChild(carousel).getScaleX(), 0f);

        // Scaling by distance: the centred item keeps the full size, its neighbour 100 px off
        // shrinks to 1 - 0.5 * 100 / (250 + 100).
        manager.clearCarouselItemTransformations();
        manager.addCarouselItemTransformation(new ScaleCenterItemTransformation(0.5f, 1.0f));
        ShadowLooper.idleMainLooper();
        View center = centerChild(carousel);
        assertEquals(1.0f, center.getScaleX(), 0.001f);
        View next = carousel.findChildViewUnder(center.getX() + 150, 50);
        // 1 − 0.5 × 100 / 350 ≈ 0.857. It is checked on Y while the centre was checked on X,
        // showing that both axes scale.
        assertEquals(1f - 0.5f * 100f / 350f, next.getScaleY(), 0.001f);
    }

    /** A vertical carousel centres the item it selects. */
    @Test
    public void verticalCarouselCentresTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseRecyclerAdapter source = fiveItems(activity);
        CarouselLayoutManager manager = new CarouselLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        manager.setCarouselAdapter(new CarouselAdapter(activity, source, true));
        RecyclerView carousel = show(activity, manager, 100, 500);

        manager.setSelectedPosition(3, false);
        ShadowLooper.idleMainLooper();
        assertEquals(3, manager.getSelectedPosition());
        // Modulo 5 maps the looping adapter's position back to the source item.
        assertEquals(3, carousel.getChildAdapterPosition(centerChild(carousel)) % 5);
    }

    /** Five 100 x 100 px image items. */
    private static BaseRecyclerAdapter fiveItems(Activity activity) {
        return new BaseRecyclerAdapter(activity) {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView item = new ImageView(mContext);
                // Fixed 100 × 100 px items give predictable offsets, with each neighbour 100 px
                // from its centred item.
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new ViewHolder(item);
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        };
    }

    /**
     * FrameLayout params fix the carousel at width × height. Idling runs the first layout, so
     * children exist once the method returns.
     */
    private static RecyclerView show(Activity activity, CarouselLayoutManager manager, int width, int height) {
        RecyclerView carousel = new RecyclerView(activity);
        carousel.setLayoutManager(manager);
        FrameLayout root = new FrameLayout(activity);
        root.addView(carousel, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        return carousel;
    }

    private static View centerChild(RecyclerView carousel) {
        // The child under the carousel's midpoint is taken as the centred item. It is null if no
        // child covers that point.
        return carousel.findChildViewUnder(carousel.getWidth() / 2f, carousel.getHeight() / 2f);
    }
}
