package com.zenvira.library.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ActionsBaseAdapter
 * Allows a BaseAdapter to add in items and actions that will inserted in the list after and/or before any adapter items
 */
@SuppressWarnings("unused")
public class ActionsBaseAdapter<T> extends BaseAdapter {

    protected int mActionColor;

    /**
     * With GRAVITY_TOP the actions take positions 0 to actions-1 and the items follow; any other
     * gravity puts the items first and the actions after them.
     */
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;

    protected Context mContext;
    private ArrayList<String> mActions;
    private ArrayList<T> mAdapterItems;
    private int mActionGravity;
    private boolean mShowActionsWhileEmpty;

    public static final int VIEW_TYPE_ACTION = 0;
    public static final int VIEW_TYPE_NORMAL = 1;

    public ActionsBaseAdapter(Context context) {
        mContext = context;
        mActions = new ArrayList<String>();
        mAdapterItems = new ArrayList<T>();
        // By default actions are placed after the items and still shown when there are no items.
        mActionGravity = GRAVITY_BOTTOM;
        mShowActionsWhileEmpty = true;
    }

    /**
     * Sets the gravity to control which way the actions should lie
     * @param gravity the new gravity for the actions
     */
    public void setActionGravity(int gravity) {
        // Only GRAVITY_TOP is tested for, so every other value behaves as GRAVITY_BOTTOM.
        mActionGravity = gravity;
        notifyDataSetChanged();
    }

    /**
     * Sets the color used for actions
     * @param color the new color of the actions
     */
    @SuppressWarnings("unused")
    public void setActionColor(int color) {
        mActionColor = color;
        notifyDataSetChanged();
    }

    /**
     * Sets whether the actions should still be displayed while the adapter has no items
     * @param value whether the actions should show while there are no items
     */
    public void setShowActionsWhileEmpty(boolean value) {
        mShowActionsWhileEmpty = value;
        notifyDataSetChanged();
    }

    /**
     * Adds an action to the adapter
     * @param action the string representing the action
     */
    public void addAction(String action) {
        // Duplicates are kept, and each copy becomes its own row.
        mActions.add(action);
        notifyDataSetChanged();
    }

    /**
     * Removes the specific action from the adapter
     * @param action the action to remove
     */
    public void removeAction(String action) {
        // Only the first equal entry is removed, so a duplicated action keeps its other rows.
        mActions.remove(action);
        notifyDataSetChanged();
    }

    /**
     * Clears all actions that have been added to the adapter
     */
    public void clearActions() {
        mActions.clear();
        notifyDataSetChanged();
    }

    /**
     * Gets the number of actions added
     * @return the number of actions added
     */
    public int getActionCount() {
        return mActions.size();
    }

    /**
     * Gets the action at the specific index
     * @param index index of the action to get
     * @return string representation of the action or empty string ""
     */
    public String getAction(int index) {
        if(index >= 0 && index < mActions.size()) {
            return mActions.get(index);
        }
        return "";
    }

    /**
     * Checks to see if the action is in the adapter
     * @param action the action to check for
     * @return true if it is currently added, false otherwise
     */
    public boolean containsAction(String action) {
        return mActions.contains(action);
    }

    /**
     * Adds an item to the adapter
     * @param item the item to add to the adapter
     */
    public void addItem(T item) {
        mAdapterItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * Updates all items from the list
     * @param items the new items
     */
    public void updateItems(List<T> items) {
        // The elements are copied in, so later changes to the caller's list are not seen until
        // updateItems is called again.
        mAdapterItems.clear();
        mAdapterItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Checks to see if the item is in the adapter
     * @param item the item to check for
     * @return true if it is already added, false otherwise
     */
    @SuppressWarnings("unused")
    public boolean containsItem(T item) {
        return mAdapterItems.contains(item);
    }

    /**
     * Gets the item casted to the correct object type of the adapter
     * @param position the position of where in the list to adjust
     * @return The object at that index or null
     */
    public T getTypedItem(int position) {
        if(position >= 0 && position < mAdapterItems.size()) {
            return mAdapterItems.get(position);
        }
        return null;
    }

    /**
     * Turns a list position into an index within its own list. Example with 3 items and 2 actions
     * at the bottom: positions 3 and 4 give action indices 0 and 1. With the actions at the top,
     * positions 2 to 4 give item indices 0 to 2.
     */
    private int adjustPositionForGravity(int position) {
        if(mActionGravity == GRAVITY_TOP) {
            if(position >= mActions.size()) {
                return position - mActions.size();
            }
        } else {
            if(position >= mAdapterItems.size()) {
                return position - mAdapterItems.size();
            }
        }
        return position;
    }


    /**
     * Gets the total number of elements in the list, which means the total number of adapter items plus the total number of actions
     *
     * @return the total number of elements that will be in the list
     */
    @Override
    public int getCount() {

        // With no items and actions hidden while empty, the list shows nothing; otherwise every
        // action and every item gets a row.
        if(!mShowActionsWhileEmpty && mAdapterItems.isEmpty()) {
            return 0;
        } else {
            return mActions.size() + mAdapterItems.size();
        }
    }

    /**
     * Gets the object representation of the item at the specified index, either of an adapter item or an action that is the string representation
     *
     * @param i the index to retrieve the data for
     * @return the object at that index.
     */
    @Override
    public Object getItem(int i) {
        // The view type decides which list the adjusted index is read from, so both must split
        // positions by the same gravity rule.
        int viewType = getItemViewType(i);
        int adjustedIndex = adjustPositionForGravity(i);

        if(viewType == VIEW_TYPE_ACTION) {
            return getAction(adjustedIndex);
        } else {
            return getTypedItem(adjustedIndex);
        }
    }

    /**
     * Gets the id of the item, this is always going to be the same as the index, since the index is used to differentiate actions and adapter items
     * @param i the index/id of the item wanted
     * @return the id or index of the item
     */
    @Override
    public long getItemId(int i) {
        // Ids equal positions, so an id changes whenever rows are added, removed or the gravity
        // changes.
        return i;
    }

    /**
     * Base implementation provides no view; subclasses create and fill the views for actions and adapter items
     * @param i which index in the adapter that the view is being requested for
     * @param view the base view that may already exist
     * @return the view for the index, null here
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        return null;
    }

    /**
     * Returns the number of view types that can be used by the adapter, there should always be two.  One for actions and one for adapter items
     * @return the number of different views supported by this adapter
     */
    @Override
    public int getViewTypeCount() {
        // This must stay in step with VIEW_TYPE_ACTION and VIEW_TYPE_NORMAL, because Android
        // requires every type from getItemViewType to lie between 0 and this count minus one.
        return 2;
    }
    /**
     * Returns the type of view to be used for the index specified
     * @param i the index to check what kind of view is needed
     * @return an integer for the type needed
     */
    @Override
    public int getItemViewType(int i) {
        if(mActionGravity == GRAVITY_TOP) {
            if(i < mActions.size()) {
                return VIEW_TYPE_ACTION;
            } else {
                return VIEW_TYPE_NORMAL;
            }

        } else {
            if (i >= mAdapterItems.size()) {
                return VIEW_TYPE_ACTION;
            } else {
                return VIEW_TYPE_NORMAL;
            }
        }
    }



}
