/*
 * Shows a dimmed, dialog-style list of apps that can handle a share intent passed in its extras,
 * leaving out any app whose package name is in an optional filter list. Candidates come from
 * asking the package manager about the share intent and, if that intent carries an alternate data
 * URI extra, about a copy of it pointed at that URI. An activity name already in the list is not
 * added again. With no candidates the screen closes, with one it launches that app directly, and
 * otherwise it lists them and launches the one tapped. A launch goes to the chosen component with
 * the primary intent, falling back to the alternate intent when the primary one no longer resolves
 * to that component.
 */
package com.zenvira.library.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvira.library.Log;
import com.zenvira.library.R;
import com.zenvira.library.adapters.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppChooserActivity extends AppCompatActivity implements BaseRecyclerAdapter.OnItemClickListener {

    public static final String TAG = "AppChooserActivity";

    /**
     * Static, so every instance shares it; it is true from onStart to onStop, and
     * showChooserForIntent ignores requests while it is set.
     */
    private static boolean gIsShowing = false;

    public static final String EXTRA_SHARE_INTENT = "share_intent";
    /**
     * Read from the extras of the share intent itself, not from the intent that starts this
     * activity.
     */
    public static final String EXTRA_ALT_DATA     = "alt_data";
    public static final String EXTRA_APP_FILTER   = "app_filter";

    /**
     * Stays null when the launch intent lacks the extra; the list then stays empty and the
     * activity finishes.
     */
    private Intent                mShareIntent;
    /**
     * Only set when the share intent carries alternate data; otherwise handleOpenInfo has no
     * fallback.
     */
    private Intent                mAltIntent;
    private List<String>          mAppFilter;
    /**
     * Holds primary-intent matches first, then alternate-intent matches not already present; the
     * adapter copies it in the same order, so list positions match adapter positions.
     */
    private ArrayList<ResolveInfo> mAppList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window wind = this.getWindow();
        // The window stays fully opaque while whatever is behind it is dimmed to half.
        wind.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = wind.getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        wind.setAttributes(params);

        setContentView(R.layout.app_chooser);
        setTitle("");

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_APP_FILTER)) {
            mAppFilter = intent.getStringArrayListExtra(EXTRA_APP_FILTER);
        }

        if (intent.hasExtra(EXTRA_SHARE_INTENT)) {
            mShareIntent = intent.getParcelableExtra(EXTRA_SHARE_INTENT);
        }

        mAppList = new ArrayList<ResolveInfo>();

        if (mShareIntent != null) {
            // Build the main app list for the primary share intent type
            buildAppListForIntent(mAppList, mShareIntent);

            if (mShareIntent.hasExtra(EXTRA_ALT_DATA)) {
                mAltIntent = new Intent(mShareIntent);
                Uri data = mShareIntent.getParcelableExtra(EXTRA_ALT_DATA);
                // setDataAndType keeps the share intent's MIME type; setData alone would clear the
                // type.
                mAltIntent.setDataAndType(data, mShareIntent.getType());
                buildAppListForIntent(mAppList, mAltIntent);
            }
        }

        if (mAppList.size() == 0) {
            // mShareIntent may be null here, and the log shows that.
            Log.e(TAG, "Failed to locate any activities to resolve intent: " + mShareIntent);
            finish();
        } else if (mAppList.size() == 1) {
            // Automatically perform the open and then close the dialog
            handleOpenInfo(mAppList.get(0));
            // Finishing right after the launch keeps the empty chooser from staying on the back
            // stack.
            finish();
        } else {
            // Show the app chooser
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            AppChooserAdapter adapter = new AppChooserAdapter(this, mAppList);
            adapter.setOnItemClickListener(this);

            recyclerView.setAdapter(adapter);

            // Tapping the root view outside the list dismisses the chooser; the null check lets
            // the layout leave that view out.
            View root = findViewById(R.id.root);
            if (root != null) {
                root.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        gIsShowing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        gIsShowing = false;
    }

    /**
     * Returns without doing anything for a null context or intent, or while a chooser is already
     * showing. The filter holds package names to leave out, and null means no filtering.
     */
    public static void showChooserForIntent(Context context, Intent shareIntent, ArrayList<String> filter) {
        if (context == null || shareIntent == null || gIsShowing) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putParcelable(AppChooserActivity.EXTRA_SHARE_INTENT, shareIntent);
        if (filter != null) {
            extras.putStringArrayList(AppChooserActivity.EXTRA_APP_FILTER, filter);
        }

        Intent dialogIntent = new Intent(context, AppChooserActivity.class);
        dialogIntent.putExtras(extras);
        // Opens the chooser without a transition animation.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(dialogIntent);
    }

    /**
     * Appends to the list and never clears it, skipping filtered packages and any activity class
     * already listed. If the primary pass finds A and B and the alternate pass finds B and C, the
     * list becomes A, B, C.
     */
    private void buildAppListForIntent(ArrayList<ResolveInfo> list, Intent intent) {
        if (intent != null && list != null) {
            List<ResolveInfo> infoList = getPackageManager().queryIntentActivities(intent, 0);

            for (int i = 0; i < infoList.size(); i++) {
                ResolveInfo info = infoList.get(i);
                if (isFiltered(info)) {
                    continue;
                }

                // Check to make sure we do not have a duplicate
                if (!containsInfo(list, info.activityInfo.name)) {
                    list.add(info);
                }
            }
        }
    }

    /**
     * Matches on activity class name alone, ignoring case and package.
     */
    private boolean containsInfo(List<ResolveInfo> list, String activityName) {
        if (list == null || activityName == null) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.name.equalsIgnoreCase(activityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the package name, not the activity name, so every activity of a filtered package is
     * dropped.
     */
    private boolean isFiltered(ResolveInfo info) {
        if (mAppFilter != null && mAppFilter.contains(info.activityInfo.packageName)) {
            return true;
        }
        return false;
    }

    /**
     * With an explicit component the query can return only that component. The result is true when
     * the component still accepts this intent's action, data and type, and false when there is no
     * component.
     */
    private boolean canOpenIntent(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return false;
        }

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        return containsInfo(list, component.getClassName());
    }

    /**
     * An activity found only through the alternate intent fails the primary check, so it is
     * started with the alternate intent. That fallback is started without its own check, and when
     * there is no alternate intent nothing starts.
     */
    private void handleOpenInfo(ResolveInfo info) {
        if (info == null) {
            return;
        }

        ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        Intent appIntent = createAppIntent(mShareIntent, name);
        if (canOpenIntent(appIntent)) {
            startActivity(appIntent);
        } else if (mAltIntent != null) {
            appIntent = createAppIntent(mAltIntent, name);
            startActivity(appIntent);
        }
    }

    private Intent createAppIntent(Intent originalIntent, ComponentName name) {
        // Copies the intent so mShareIntent and mAltIntent are left unchanged for later calls.
        Intent appIntent = new Intent(originalIntent);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Setting the component makes the launch go to that one activity instead of offering a
        // system choice.
        appIntent.setComponent(name);
        return appIntent;
    }

    @Override
    public void onItemClicked(View view, int viewPosition) {
        if (mAppList != null && mShareIntent != null) {
            // viewPosition indexes mAppList, which lines up with the adapter's copy.
            handleOpenInfo(mAppList.get(viewPosition));
            finish();
        }
    }

    private class AppChooserAdapter extends BaseRecyclerAdapter {

        /**
         * A private copy of the list passed in, so later changes to mAppList do not change what is
         * shown.
         */
        private List<ResolveInfo> mItems = new ArrayList<ResolveInfo>();

        AppChooserAdapter(Context context, List<ResolveInfo> items) {
            super(context);
            if (items != null) {
                mItems.addAll(items);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View root = inflater.inflate(R.layout.app_chooser_item, parent, false);
            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            ImageView iconView = (ImageView)holder.mRootView.findViewById(R.id.icon);
            TextView labelView = (TextView)holder.mRootView.findViewById(R.id.label);

            ResolveInfo info = (ResolveInfo)getItem(position);
            PackageManager pm = AppChooserActivity.this.getPackageManager();
            // The icon and label are loaded from the package manager on every bind, and a null
            // result leaves the view as it was.
            Drawable d = info.loadIcon(pm);
            CharSequence label = info.loadLabel(pm);

            if (d != null) {
                iconView.setImageDrawable(d);
            }

            if (label != null) {
                labelView.setText(label);
            }
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the item id, which holds only while the list does not change.
            return position;
        }

    }

}
