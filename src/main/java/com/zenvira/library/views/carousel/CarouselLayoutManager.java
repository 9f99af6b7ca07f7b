/*
 * Lays out a RecyclerView as a carousel on top of LinearLayoutManager and tracks one selected
 * item, stored as the adapter position reduced modulo the CarouselAdapter's real count so a
 * looping adapter's repeated rows map to one index. Once onAttachedToWindow runs, it installs the
 * adapter, a LinearSnapHelper, a scroll listener and itself as the touch listener. Taps flow
 * through a GestureDetector into handleClickedItem, and a scroll that settles selects whatever
 * child sits at the center. Programmatic selection goes through setSelectedPosition, which can
 * leave a pending target that the scroll listener finishes once that child is laid out. Layout
 * passes, scroll steps and idle states rerun the registered transformations on the children with
 * the current selection. The adapter must be set before the view is attached, because attaching
 * and the position math dereference it.
 */
package com.zenvira.library.views.carousel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenvira.library.Log;

import java.util.ArrayList;

public class CarouselLayoutManager extends LinearLayoutManager implements RecyclerView.OnItemTouchListener {

    /**
     * Callback used by the layout manager to notify listeners someone clicked a carousel item.
     * <p>
     * If the listener manually handles their own item selection, they should return true from
     * this callback so that the layout manager does not attempt to perform default item
     * selection.
     */
    public interface OnCarouselItemClickedListener {
        boolean onCarouselItemClicked(CarouselLayoutManager layoutManager, int position);
    }

    /**
     * Callback used by the layout manager to notify listeneres the selected carousel item has changed.
     */
    public interface OnCarouselItemSelectionChangedListener {
        void onCarouselItemSelectionChanged(CarouselLayoutManager layoutManager, int position);
    }

    /**
     * Callback used by the layout manager to notify listenrs the carousel has been scrolled
     * and may need an update.
     */
    public interface OnCarouselScrollListener {
        void onCarouselScrolled(CarouselLayoutManager layoutManager, int horizontalScrollAmount, int verticalScrollAmount);
    }

    /**
     * Notified from onLayoutChildren the first time a layout pass finds a center child or has no
     * children; this instance does not fire it again afterwards.
     */
    public interface OnCarouselLoadedListener {
        void onCarouselLoaded(CarouselLayoutManager layoutManager);
    }

    public static final String TAG = "CarouselLayoutManager";

    public CarouselLayoutManager(Context context) {
        super(context);
        initCommon(context);
    }

    public CarouselLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initCommon(context);
    }

    public CarouselLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCommon(context);
    }

    private RecyclerView.OnScrollListener mScrollListener;
    private GestureDetector mGestureDetector;
    private RecyclerView mAttachedView;
    private boolean mTapSelectionEnabled = true;
    private boolean mScrollSelectionEnabled = true;
    private SnapHelper mSnapHelper;
    /**
     * Selected item as a real index in 0..realCount-1, or -1 until something is selected;
     * updateSelectedAndNotifyIfNeeded is the only writer.
     */
    private int mSelectedPosition = -1;

    /**
     * Raw adapter position still to be centered after setSelectedPosition scrolled toward it; -1
     * means nothing is pending. onScrolled consumes it when findViewByPosition first returns its
     * view, and mTargetAnimated says whether that final centering animates.
     */
    private int mTargetPosition = -1;
    private boolean mTargetAnimated = false;

    private boolean mEnabled = true;

    private CarouselAdapter mAdapter;

    private ArrayList<CarouselItemTransformation> mItemTransformations;

    private OnCarouselItemSelectionChangedListener mCarouselSelectionListener;
    private OnCarouselItemClickedListener mCarouselClickedListener;
    private OnCarouselScrollListener mCarouselScrollListener;
    private OnCarouselLoadedListener mCarouselLoadedListener;

    /**
     * Stays false while onLayoutChildren keeps trying to center an initial child; it is set to
     * true once, just before the loaded listener fires.
     */
    private boolean mInitialLoadComplete = false;

    // 0 is the idle scroll state
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * Shared by the three constructors, so every instance has its snap helper, scroll listener,
     * transformation list and tap detector before it can be attached. The detector reports a
     * single tap as handled only while tap selection is on, which is what lets
     * onInterceptTouchEvent claim the tap; flings are never claimed, so RecyclerView keeps its own
     * fling handling.
     */
    private void initCommon(Context ctx) {
        mInitialLoadComplete = false;
        mSnapHelper = new LinearSnapHelper();
        mScrollListener = createScrollListener();
        mItemTransformations = new ArrayList<>();
        mGestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (isTapSelectionEnabled()) {
                    handleClickedItem(e);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * If already attached, the RecyclerView switches adapters immediately; otherwise
     * onAttachedToWindow installs it. The current selection index is left unchanged.
     */
    public void setCarouselAdapter(CarouselAdapter adapter) {
        mAdapter = adapter;
        if (mAttachedView != null) {
            mAttachedView.setAdapter(mAdapter);
        }
    }

    public void setOnCarouselItemSelectionChangedListener(OnCarouselItemSelectionChangedListener listener) {
        mCarouselSelectionListener = listener;
    }

    public void setOnCarouselItemClickedListener(OnCarouselItemClickedListener listener) {
        mCarouselClickedListener = listener;
    }

    public void setOnCarouselScrollListener(OnCarouselScrollListener listener) {
        mCarouselScrollListener = listener;
    }

    public void setOnCarouselLoadedListener(OnCarouselLoadedListener listener) {
        mCarouselLoadedListener = listener;
    }

    public void setTapSelectionEnabled(boolean en) {
        mTapSelectionEnabled = en;
    }

    public boolean isTapSelectionEnabled() {
        return mTapSelectionEnabled;
    }

    public void setScrollSelectionEnabled(boolean en) {
        mScrollSelectionEnabled = en;
    }

    public boolean isScrollSelectionEnabled() {
        return mScrollSelectionEnabled;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Ignores indexes outside 0..realCount-1 and repeats of the current selection, so the listener
     * hears only real changes. Example: realCount 5 and selected 2, so index 2 or 7 changes
     * nothing, while index 4 stores 4 and notifies if asked.
     */
    private void updateSelectedAndNotifyIfNeeded(int index, boolean notify) {
        if (index >= 0 && index < mAdapter.getRealCount()) {
            if (index != getSelectedPosition()) {
                mSelectedPosition = index;
                if (notify) { notifySelectionChanged(); }
            }
        }
    }

    /**
     * Posted to the view's queue so it runs after the current layout or touch handling, and it
     * rechecks the attachment because onDetachedFromWindow may have cleared it in the meantime.
     * With scroll selection on, it scrolls by the snap helper's remaining distance so the child
     * lands exactly in the center; otherwise it scrolls to the adapter position. Any exception is
     * logged rather than thrown.
     */
    private void setSelectedChildView(View child, boolean animate, boolean notify) {
        if (mAttachedView == null || child == null) { return; }
        mAttachedView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RecyclerView rv = mAttachedView;
                    if (rv == null) { return; }
                    int position = rv.getChildAdapterPosition(child);
                    int scrollDistance = getChildDistanceFromCenter(child);
                    // The distance lies along the orientation's axis.
                    boolean vertical = getOrientation() == VERTICAL;
                    if (animate) {
                        if (isScrollSelectionEnabled()) {
                            rv.smoothScrollBy(vertical ? 0 : scrollDistance, vertical ? scrollDistance : 0);
                        } else {
                            RecyclerView.State smoother = new RecyclerView.State();
                            smoothScrollToPosition(rv, smoother, position);
                        }
                    } else {
                        if (isScrollSelectionEnabled()) {
                            rv.scrollBy(vertical ? 0 : scrollDistance, vertical ? scrollDistance : 0);
                        } else {
                            scrollToPosition(position);
                        }
                    }

                    // Reduced only after scrolling, because the scroll calls need the raw
                    // position; for example, raw 53 with realCount 10 becomes selection 3, and
                    // requestLayout then reruns the transformations.
                    position = getAdjustedAdapterPosition(position);

                    updateSelectedAndNotifyIfNeeded(position, notify);

                    requestLayout();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to set selected child view: " + e.getMessage());
                }
            }
        });
    }

    public void setSelectedPosition(int position, boolean smoothScroll) {
        setSelectedPosition(position, smoothScroll, true);
    }

    /**
     * With scroll selection on, position is a real index, and it is turned into the raw position
     * nearest the current center. Example: center raw 53, realCount 10, request 8 gives adjusted 3
     * and offset -5 (a tie picks the wrap-around step), so the target is raw 48, which is also
     * left for onScrolled to center. Nothing happens while detached or disabled, or when no center
     * child can be found.
     */
    public void setSelectedPosition(int position, boolean smoothScroll, boolean notify) {
        if (mAttachedView == null) { return; }
        if (!isEnabled()) { return; }

        if (isScrollSelectionEnabled()) {
            int pos = getRawCenterPosition();
            if (pos == Integer.MIN_VALUE) { return; }
            int adjustedPosition = getAdjustedAdapterPosition(pos);
            int shortestOffset = getShortestOffset(adjustedPosition, position);
            position = pos + shortestOffset;
            mTargetPosition = position;
            mTargetAnimated = smoothScroll;
        }

        // A target child that is already laid out is centered directly. Otherwise the list scrolls
        // toward it and the selection is set now, and with scroll selection on, onScrolled does
        // the centering once the child appears.
        View found = findViewByPosition(position);
        if (found == null) {
            if (smoothScroll) {
                RecyclerView.State smoother = new RecyclerView.State();
                smoothScrollToPosition(mAttachedView, smoother, position);
            } else {
                scrollToPosition(position);
            }
            updateSelectedAndNotifyIfNeeded(getAdjustedAdapterPosition(position), notify);
        } else {
            setSelectedChildView(found, smoothScroll, notify);
        }
    }

    /**
     * Returns the signed step from current to selection, either directly or across the wrap point.
     * Example with realCount 10, current 1, selection 8: within is 7, outside is (8 - 10) - 1 =
     * -3, so it returns -3. With current 8, selection 1: within is -7, outside is (1 + 10) - 8 = 3.
     */
    private int getShortestOffset(int current, int selection) {

        int shortestWithin = selection - current;
        int shortestOutside = (selection > current ? selection - mAdapter.getRealCount() : selection + mAdapter.getRealCount()) - current;

        return Math.abs(shortestWithin) < Math.abs(shortestOutside) ? shortestWithin : shortestOutside;
    }

    /**
     * Transformations run in insertion order on each child; requestLayout makes the change visible
     * without waiting for a scroll.
     */
    public void addCarouselItemTransformation(CarouselItemTransformation transformation) {
        mItemTransformations.add(transformation);
        requestLayout();
    }

    public void removeCarouselItemTransformation(CarouselItemTransformation transformation) {
        mItemTransformations.remove(transformation);
        requestLayout();
    }

    public void clearCarouselItemTransformations() {
        mItemTransformations.clear();
        requestLayout();
    }

    /**
     * Disabling blocks taps and setSelectedPosition, and through canScrollHorizontally and
     * canScrollVertically it also blocks touch scrolling.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Reads the last state stored by the scroll listener, so it reports idle until the first state
     * change after attaching.
     */
    public boolean isScrolling() {
        return mScrollState != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Prefers the snap helper's choice of child to center. If it finds none, it falls back to the
     * child under the point given by the RecyclerView's x and y plus half its measured size, and
     * it returns null when detached.
     */
    private View getCenterChildView() {
        if (mSnapHelper != null) {
            View center = mSnapHelper.findSnapView(this);
            if (center != null) { return center; }
        }

        if (mAttachedView != null) {

            float left = mAttachedView.getX();
            float top = mAttachedView.getY();
            float width = mAttachedView.getMeasuredWidth();
            float height = mAttachedView.getMeasuredHeight();

            return mAttachedView.findChildViewUnder(left + (width / 2), top + (height / 2));
        }
        return null;
    }

    /**
     * Returns the raw adapter position of the center child, not reduced by the real count, so
     * callers can do offset arithmetic in raw positions; Integer.MIN_VALUE means there is no
     * center child or the manager is not attached.
     */
    private int getRawCenterPosition() {

        View centerView = getCenterChildView();
        if (centerView != null && mAttachedView != null) {
            int position = mAttachedView.getChildAdapterPosition(centerView);
            getAdjustedAdapterPosition(position);

            return position;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The distance along the orientation's axis. Integer.MIN_VALUE means the offset could not be
     * determined.
     */
    private int getChildDistanceFromCenter(View child) {
        if (child != null) {
            // The snap helper returns the x and y distances still needed to snap this child; only
            // the one on the scrolling axis is returned.
            int offsets[] = mSnapHelper.calculateDistanceToFinalSnap(this, child);
            if (offsets != null && offsets.length > 1) {
                return offsets[getOrientation() == VERTICAL ? 1 : 0];
            }
        }
        return Integer.MIN_VALUE;
    }

    private void notifySelectionChanged() {
        if (mCarouselSelectionListener != null) {
            mCarouselSelectionListener.onCarouselItemSelectionChanged(this, mSelectedPosition);
        }
    }

    /**
     * Built once in initCommon, added on attach and removed on detach, so it sees state changes
     * only while attached.
     */
    private RecyclerView.OnScrollListener createScrollListener() {
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stored so that isScrolling can reject taps during drags and flings.
                mScrollState = newState;

                // Selection from scrolling is decided only when motion stops, so a fling passing
                // over items does not fire the selection listener for each of them.
                if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isScrollSelectionEnabled()) {
                        int pos = getRawCenterPosition();
                        // Java's % keeps the sign of the dividend, so a missing position such as
                        // -1 with realCount 10 stays -1 and is logged instead of selected.
                        pos = getAdjustedAdapterPosition(pos);
                        if (pos > -1) {
                            updateSelectedAndNotifyIfNeeded(pos, true);
                            updateViews();
                        } else {
                            Log.e(TAG, "Scroll handler failed to locate the correct adapter position: " + pos);
                        }
                    } else {
                        updateViews();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mCarouselScrollListener != null) {
                    mCarouselScrollListener.onCarouselScrolled(CarouselLayoutManager.this, dx, dy);
                }

                // Finishes a setSelectedPosition whose target was not laid out yet. On the first
                // scroll step where the target view exists, the target is cleared before centering
                // so that later steps don't trigger it again.
                if (mTargetPosition != -1) {
                    View child = findViewByPosition(mTargetPosition);
                    if (child != null) {
                        mTargetPosition = -1;
                        setSelectedChildView(child, mTargetAnimated, true);
                        mTargetAnimated = false;
                    }
                }
            }
        };
        return listener;
    }

    /**
     * Maps a raw adapter position onto the real items, e.g. 53 with realCount 10 gives 3, while
     * positions already below realCount are unchanged. A real count of 0 returns the input, which
     * avoids dividing by zero.
     */
    private int getAdjustedAdapterPosition(int position) {
        if (mAdapter.getRealCount() == 0) { return position; }
        position = position % mAdapter.getRealCount();
        return position;
    }

    /**
     * Event coordinates are relative to the RecyclerView, so findChildViewUnder takes them
     * directly. Taps are ignored while detached, disabled or scrolling, and a click listener that
     * returns true skips the default animated centering and selection.
     */
    private void handleClickedItem(MotionEvent ev) {
        if (mAttachedView == null) { return; }
        if (!isEnabled()) { return; }
        if (isScrolling()) { return; }
        float left = ev.getX();
        float top = ev.getY();

        View found = mAttachedView.findChildViewUnder(left, top);
        if (found != null) {

            boolean manuallyHandled = false;
            if (mCarouselClickedListener != null) {
                int position = getAdjustedAdapterPosition(mAttachedView.getChildAdapterPosition(found));
                manuallyHandled = mCarouselClickedListener.onCarouselItemClicked(this, position);
            }

            if (!manuallyHandled) {
                setSelectedChildView(found, true, true);
            }

        }
    }

    /**
     * Each transformation gets the real-index selection, so it has to reduce child adapter
     * positions the same way before comparing.
     */
    private void applyTransformations(View child) {
        if (mAttachedView == null) { return; }
        for (int i = 0; i < mItemTransformations.size(); i++) {
            CarouselItemTransformation t = mItemTransformations.get(i);
            t.onTransform(mAttachedView, child, mSelectedPosition);
        }
    }

    private void updateViews() {
        RecyclerView parent = mAttachedView;
        if (parent == null) { return; }
        for (int i = 0; i < getChildCount(); i++) {
            View cur = getChildAt(i);
            applyTransformations(cur);
        }
    }

    /**
     * A looping adapter starts at the middle raw position (for example, 1000 items scrolls to
     * 500), so the user can scroll either way before reaching an end. The snap helper is attached
     * only if scroll selection is on at this moment; toggling it later does not attach or detach
     * the helper.
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mAttachedView = view;
        if (mAttachedView != null) {
            mAttachedView.setAdapter(mAdapter);

            if (mAdapter.isLooping()) {
                mAttachedView.scrollToPosition(mAdapter.getItemCount() / 2);
            }

            if (isScrollSelectionEnabled()) {
                mSnapHelper.attachToRecyclerView(mAttachedView);
            }
            mAttachedView.addOnScrollListener(mScrollListener);
            mAttachedView.addOnItemTouchListener(this);
        }
    }

    /**
     * Undoes each registration made in onAttachedToWindow and drops the adapter and the view
     * reference; runnables already posted by setSelectedChildView see the null and exit.
     */
    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (mAttachedView != null) {
            mAttachedView.removeOnScrollListener(mScrollListener);
            mAttachedView.removeOnItemTouchListener(this);
            mAttachedView.setAdapter(null);
            mAttachedView = null;
        }
    }

    /**
     * Runs after the superclass has placed the children, so transformations see their final
     * positions. Until loading completes, a pass with children but no center child centers the
     * middle child without notifying, and the resulting scroll and requestLayout bring another
     * pass that retries.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

        if (mAttachedView == null) { return; }

        updateViews();

        if (!mInitialLoadComplete) {
            if (needsInitialCentering()) {
                int firstIndex = mAttachedView.getChildCount() / 2;
                View first = mAttachedView.getChildAt(firstIndex);
                setSelectedChildView(first, false, false);
            } else {
                mInitialLoadComplete = true;
                if (mCarouselLoadedListener != null) {
                    mCarouselLoadedListener.onCarouselLoaded(CarouselLayoutManager.this);
                }
            }
        }
    }

    private boolean needsInitialCentering() {
        View centerView = getCenterChildView();
        return (centerView == null && mAttachedView != null && mAttachedView.getChildCount() > 0);
    }

    /**
     * Returning false while disabled stops RecyclerView from scrolling along this axis in response
     * to touch.
     */
    @Override
    public boolean canScrollHorizontally() {
        if (!isEnabled()) { return false; }
        return super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        if (!isEnabled()) { return false; }
        return super.canScrollVertically();
    }

    /**
     * Transformations are applied before super moves the children, so each step uses positions
     * from before that step; the idle handler reapplies them once scrolling stops.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        updateViews();
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        updateViews();
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    /**
     * Feeds every event to the gesture detector and intercepts only when the detector reports the
     * event handled, such as a single tap while tap selection is on; onTouchEvent then does
     * nothing with intercepted events.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(e);
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
