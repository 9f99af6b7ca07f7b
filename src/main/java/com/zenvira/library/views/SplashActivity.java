/*
 * Shows a themed splash screen for a fixed time, then opens the app's main activity and closes
 * itself. onCreate reads colours, footer text and an image from theme attributes, applies each one
 * that is set, and schedules a one-shot timer. onStop cancels that timer and onStart schedules a
 * new one, so the launch only happens while the splash is showing. The timer fires on a background
 * thread and passes the launch to the UI thread, where the target class name is read from optional
 * string resources with fallbacks.
 */
package com.zenvira.library.views;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvira.library.Log;
import com.zenvira.library.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity
{
    public static final String TAG = "SplashActivity";

    /**
     * How long to leave the splash screen visible
     */
    public static final int TRANSITION_TIME_MILLIS = 1000;

    /**
     * The name of the splash image
     */
    private static final String SPLASH_IMAGE_NAME  = "splash";

    /**
     * Holds the pending launch; null means none is scheduled, which onStart uses to decide whether
     * to schedule one.
     */
    private Timer mTransitionTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        // Load the themes
        int backgroundColor = 0;
        // Zero marks a colour the theme did not set, so a theme colour whose value is exactly 0 is
        // treated as absent and the layout's own colour stays.
        int splashTextColor = 0;
        int splashTintColor = 0;
        CharSequence footerText = "";
        // TYPE_NULL is 0, the same value getIdentifier returns when nothing is found, so one check
        // before setImageResource covers both a missing theme attribute and a missing drawable.
        int splashImageId   = TypedValue.TYPE_NULL;

        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed to the final value; the one TypedValue is
        // reused, so each branch reads it right after its own call.
        if (theme.resolveAttribute(R.attr.tm_splashBackgroundColor, typedValue, true))
        {
            backgroundColor = typedValue.data;
        }
        if (theme.resolveAttribute(R.attr.tm_splashTextColor, typedValue, true))
        {
            splashTextColor = typedValue.data;
        }
        if (theme.resolveAttribute(R.attr.tm_splashTintColor, typedValue, true))
        {
            splashTintColor = typedValue.data;
        }
        if (theme.resolveAttribute(R.attr.tm_splashFooterText, typedValue, true))
        {
            footerText = typedValue.string;
        }
        if (theme.resolveAttribute(R.attr.tm_splashImage, typedValue, true))
        {
            splashImageId = typedValue.resourceId;
        }

        // Set the background color for the root view
        View root = findViewById(R.id.root);
        if (backgroundColor != 0)
            root.setBackgroundColor(backgroundColor);

        // Load the splash drawable
        if (splashImageId == TypedValue.TYPE_NULL)
            splashImageId = getResources().getIdentifier(SPLASH_IMAGE_NAME, "drawable", getPackageName());

        // Load the drawable image
        ImageView splashImage = (ImageView)findViewById(R.id.splashImage);
        if (splashImageId != TypedValue.TYPE_NULL) {
            splashImage.setImageResource(splashImageId);
        }
        if (splashTintColor != 0) {
            splashImage.setColorFilter(splashTintColor, PorterDuff.Mode.SRC_ATOP);
        }

        // Load the footer from XML
        TextView footer = (TextView)findViewById(R.id.splashFooter);
        if (splashTextColor != 0) {
            footer.setTextColor(splashTextColor);
        }
        // The font and the footer text share one try, so if the font asset can't be loaded the
        // exception skips setText and the footer keeps the layout's text; the failure is only
        // logged.
        try {
            Typeface museoSans = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans.otf");
            if (museoSans != null) footer.setTypeface(museoSans);
            if (footerText != null && footerText.length() > 0) {
                footer.setText(footerText);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to load custom font: " + ex.getMessage());
        }

        // onCreate schedules the first launch, and the onStart that follows finds the timer
        // non-null and does not schedule a second one.
        startTransitionTimer(TRANSITION_TIME_MILLIS);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Returning after onStop cancelled the timer starts it again.
        if (mTransitionTimer == null) {
            startTransitionTimer(TRANSITION_TIME_MILLIS);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here means the main activity is not launched while the splash is away;
        // onStart starts the timer again on return.
        stopTransitionTimer();
    }

    private void startTransitionTimer(long transTimeMillis)
    {
        // Cancelling any earlier timer first keeps at most one launch pending.
        stopTransitionTimer();
        mTransitionTimer = new Timer();
        mTransitionTimer.schedule(new TimerTask()
        {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so the launch and its error toast are
                // handed to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launchMainActivity();
                    }
                });
            }
        }, transTimeMillis);
    }

    private void stopTransitionTimer() {
        if (mTransitionTimer != null) {
            mTransitionTimer.cancel();
            mTransitionTimer = null;
        }
    }

    private String getMainPackageName()
    {
        Resources res = getResources();
        String mainPackage = "main_package";
        // An optional string resource named main_package overrides the package used to build the
        // class name; getIdentifier returns 0 when it is absent, and the app's own package is used
        // instead.
        int mainPackageId = res.getIdentifier(mainPackage, "string", getPackageName());
        if (mainPackageId != 0) {
            mainPackage = res.getString(mainPackageId);
        } else {
            mainPackage = getPackageName();
        }
        return mainPackage;
    }

    private String getMainActivityName()
    {
        String mainPackage = getMainPackageName();
        Resources res = getResources();
        String mainActivity = "main_activity";
        int mainActivityId = res.getIdentifier(mainActivity, "string", getPackageName());

        // With main_package "a.b" and main_activity "ui.Home" the class is "a.b.ui.Home"; with
        // neither resource it is the own package plus ".MainActivity".
        if (mainActivityId != 0) {
            mainActivity = res.getString(mainActivityId);
            mainActivity = mainPackage+"."+mainActivity;
        } else {
            mainActivity = mainPackage+".MainActivity";
        }
        return mainActivity;
    }

    private void launchMainActivity()
    {
        try
        {
            // The class is always looked up in this app's package; main_package only changes the
            // prefix of the class name.
            String packageName = getPackageName();
            String mainActivity = getMainActivityName();

            Intent newIntent = new Intent();
            // Extras, action and data are copied from the intent that opened the splash, so they
            // reach the main activity.
            newIntent.putExtras(getIntent());
            newIntent.setAction(getIntent().getAction());
            newIntent.setData(getIntent().getData());
            newIntent.setClassName(packageName, mainActivity);
            // CLEAR_TOP with SINGLE_TOP reuses a running main activity and clears the activities
            // above it, handing it this intent instead of creating another instance.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                               Intent.FLAG_ACTIVITY_CLEAR_TOP |
                               Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(newIntent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // Finishing after the start keeps the splash out of the back stack, so Back from the
            // main activity does not return here.
            finish();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Failed to start main activity: " + ex.getMessage());
            // On failure the splash stays open and shows a toast; no new launch is scheduled here.
            Toast.makeText(this, "Failed to start activity!", Toast.LENGTH_SHORT).show();
        }
    }

}
