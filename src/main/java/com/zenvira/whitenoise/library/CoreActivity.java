/*
 * Serves as the base activity for the app's screens: it wires broadcast receivers to overridable
 * hooks and imports shared sound or mix files. Engine events arrive through an EngineEventReceiver
 * registered in onCreate and are dispatched by action in onEvent, while app-state and
 * service-connection broadcasts reach empty hook methods that subclasses override. An import
 * starts from a VIEW or EDIT intent in handleImportIntent, which picks a file or content route.
 * startImport then runs WhiteNoiseShare.runImport on a background thread, and the result comes
 * back on the UI thread in onImportComplete or showImportError. The progressDialog field is shared
 * by these steps: showProgress creates it on the UI thread, and it is dismissed when the import
 * finishes or fails.
 */
package com.zenvira.whitenoise.library;

import com.zenvira.whitenoise.generator.noisf.R;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.zenvira.library.AppDefs;
import com.zenvira.library.Log;
import com.zenvira.library.PermissionUtils;
import com.zenvira.library.Utils;
import com.zenvira.library.helpers.GAHelper;
import com.zenvira.library.helpers.ScreenLockHelper;
import com.zenvira.whitenoise.common.SoundScene;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class CoreActivity extends android.support.v7.app.AppCompatActivity implements EngineEventReceiver.EventListener {
	private static final String LOG_TAG = "CoreActivity";
	private EngineEventReceiver engineReceiver;
	private boolean importInProgress = false;
	/**
	 * Single progress dialog reused across import steps; it is null when none is showing, so
	 * showProgress creates a new dialog only then and otherwise just changes the text.
	 */
	private ProgressDialog progressDialog;
    private AppStateReceiver appStateReceiver;
    /**
     * Shared screen-lock helper registered with the system, not the local broadcast manager, for
     * screen on/off and user-present broadcasts, plus the dreaming broadcasts on API 17 and later.
     */
    private ScreenLockHelper screenLock;

    /**
     * Maps local service connect and disconnect broadcasts to onServiceConnected and
     * onServiceDisconnected, comparing actions without regard to case.
     */
    private class ServiceConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.zenvira.whitenoise.full.SERVICE_CONNECTED"))
            {
                onServiceConnected();
            }
            else if(intent.getAction().equalsIgnoreCase("com.zenvira.whitenoise.full.SERVICE_DISCONNECTED"))
            {
                onServiceDisconnected();
            }
        }
    }
    /**
     * Registered in onStart, then unregistered and nulled in onStop, so the service hooks fire
     * only while the activity is started.
     */
    private  ServiceConnectionReceiver serviceReceiver;

    public ServiceController getServiceController() {
        // Looks up the shared controller on each call instead of keeping a field; the EXIT_APP and
        // audio-failure paths use it to shut the service down.
        return ServiceController.getInstance(this);
    }

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
        // Makes the hardware volume keys adjust the music stream while this activity is in front,
        // even when no sound is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The engine receiver uses the default event filter and forwards every matching action to
        // onEvent; it stays registered until onDestroy.
        engineReceiver = EngineEventReceiver.create(this);
        engineReceiver.register(this);
        screenLock = ScreenLockHelper.sharedInstance();
        final IntentFilter lockFilter = new IntentFilter();
        lockFilter.addAction(Intent.ACTION_SCREEN_OFF);
        lockFilter.addAction(Intent.ACTION_SCREEN_ON);
        lockFilter.addAction(Intent.ACTION_USER_PRESENT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            lockFilter.addAction(Intent.ACTION_DREAMING_STARTED);
            lockFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
        }

        // Unlike the other receivers, this one goes through the system registerReceiver, so
        // onDestroy must release it with the activity's own unregisterReceiver.
        registerReceiver(screenLock, lockFilter);

        // App launch, background and foreground broadcasts are local and reach the empty onApp
        // hooks through AppStateReceiver for the whole activity lifetime.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        appStateReceiver = new AppStateReceiver();
        final IntentFilter appFilter = new IntentFilter();
        appFilter.addAction("com.zenvira.whitenoise.APP_LAUNCHED");
        appFilter.addAction("com.zenvira.whitenoise.APP_BACKGROUND");
        appFilter.addAction("com.zenvira.whitenoise.APP_FOREGROUND");
        broadcastManager.registerReceiver(appStateReceiver, appFilter);

        // A .wna sound or mix opened with the app arrives as this activity's intent.
        handleImportIntent(getIntent());
	}

    @Override
    public void onStart() {
        super.onStart();

        GAHelper.onActivityStart(this);
        // When the analytics helper does not track activities on its own, each subclass must
        // supply a view name. The base getAnalyticsViewName returns null, which only logs a
        // warning.
        if( GAHelper.isAutoTrackingActivities() == false) {
            String viewName = getAnalyticsViewName();
            if (viewName != null && viewName.length() != 0) {
                Log.d(LOG_TAG, "Sending analytics view hit for " + viewName);
                GAHelper.sendView(viewName);
            }
            else {
                Log.w(LOG_TAG, "Missing analytics view name for: " + getClass().getSimpleName());
            }
        }

        if(screenLock != null)
        {
            screenLock.onStart(this);
        }

        // A fresh receiver is created on every start because onStop unregisters the previous one
        // and drops it.
        serviceReceiver = new ServiceConnectionReceiver();
        IntentFilter serviceFilter = new IntentFilter();
        serviceFilter.addAction("com.zenvira.whitenoise.full.SERVICE_CONNECTED");
        serviceFilter.addAction("com.zenvira.whitenoise.full.SERVICE_DISCONNECTED");
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceReceiver, serviceFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        GAHelper.onActivityStop(this);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
        serviceReceiver = null;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "Destroyed.");

        // Receivers registered in onCreate are released here, and each field is nulled after it is
        // unregistered.
        if(engineReceiver != null) {
            engineReceiver.unregister(this);
            engineReceiver = null;
        }

        if(screenLock != null)
        {
            // Uses the activity's unregisterReceiver because screenLock was registered with the
            // system rather than through LocalBroadcastManager.
            unregisterReceiver(screenLock);
            screenLock = null;
        }

        if(appStateReceiver != null)
        {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.unregisterReceiver(appStateReceiver);
            appStateReceiver = null;
        }
	}

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();

        if(screenLock != null)
        {
            screenLock.onUserLeaveHint(this);
        }
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // -5 is the result set when the app is exiting.
        if(resultCode == -5)
        {
            // An activity that exits through the EXIT_APP event sets this code before finishing,
            // so the activity that started it for a result finishes as well.
            finish();
        }
	}

    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory (int level)
    {
        super.onTrimMemory(level);

        // Only logs the level and memory use, then asks for garbage collection; no state is
        // released here.
        Log.d(LOG_TAG, "onTrimMemory called with level: " + Utils.getStringForTrimMemoryLevel(level));
        Utils.logMemory(this);

        System.gc();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        Log.d(LOG_TAG, "onLowMemory called. The app may be killed soon.");
        Utils.logMemory(this);

        System.gc();
    }

    /**
     * Hook for subclasses to redraw from engine state. It is called on REFRESH_VIEWS, after the
     * missing-sounds dialog actions and after a successful import, and is empty here.
     */
    public void refreshViews() {

	}

    public void onSchedulerUpdate(Event event, int state)
    {
        // Must override to handle this event.
    }

    /**
     * Dispatches engine broadcasts by case-insensitive action. Actions with no branch here, such
     * as the audio-interruption and alarm actions in the default filter, are ignored.
     */
    @Override
	public void onEvent(Context context, Intent intent) {
		WhiteNoiseEngine engine = null;
		String action = intent.getAction();
		if(action == null)
		{
			return;
		}


		if(action.equalsIgnoreCase("com.zenvira.whitenoise.base.EXIT_APP"))
		{
			Log.d(LOG_TAG, "Exiting app from engine EXIT_APP notification.");
			// Sets the exit result before finishing, so a parent activity waiting on this one also
			// finishes through onActivityResult.
			setResult(-5);
			finish();
			// finish only schedules destruction, so the engine stop and service shutdown that
			// follow it still run.
			engine = WhiteNoiseEngine.getInstance(getApplicationContext());
			engine.stop();

            getServiceController().shutdownService();
		}
		else if(action.equalsIgnoreCase("com.zenvira.whitenoise.base.REFRESH_VIEWS"))
		{
			Log.d(LOG_TAG, "Refreshing views from engine REFRESH_VIEWS notification.");
			refreshViews();
		}
        else if(action.equalsIgnoreCase("com.zenvira.whitenoise.base.CATEGORY_CHANGE"))
        {
            onCategoryChanged();
        }
        else if(action.equalsIgnoreCase("com.zenvira.whitenoise.base.EVENT_SCHEDULER_UPDATE"))
        {
            // A missing eventState extra arrives as 0, and the Event is null when its extra is
            // absent.
            onSchedulerUpdate((Event) intent.getParcelableExtra("com.zenvira.whitenoise.library.Event"),
                    intent.getIntExtra("eventState", 0));
        }
        else if(action.equalsIgnoreCase("com.zenvira.whitenoise.base.ERROR_AUDIO_FAIL"))
        {
            Log.e(LOG_TAG, "Received notification that audio has failed.");

            String appName = getString(R.string.app_name);
            String alertMessage = String.format(getString(R.string.error_audio_message), appName);
            // The dialog cannot be cancelled, so the user must press OK, which stops playback and
            // shuts the service down.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.error_audio_title));
            builder.setMessage(alertMessage);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(getApplicationContext());
                    engine.stop();
                    getServiceController().shutdownService();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else if(action.equalsIgnoreCase("com.zenvira.whitenoise.base.ERROR_MISSING_SOUNDS"))
        {
            Log.e(LOG_TAG, "Received notification that there are missing sounds.");

            // One listener serves all three buttons. Neutral reloads the scenes and negative
            // clears the scenes that failed; positive (continue) matches neither branch and just
            // closes the dialog.
            final OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int option) {
                    WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(CoreActivity.this);
                    if( option == DialogInterface.BUTTON_NEUTRAL ) {
                        engine.reloadScenes();
                        refreshViews();
                    }
                    else if( option == DialogInterface.BUTTON_NEGATIVE )
                    {
                        engine.clearFailedScenes();
                        refreshViews();
                    }
                }
            };

            // Joins the four message parts with a blank line between each pair.
            String alertMessage = String.format("%1$s\n\n%2$s\n\n%3$s\n\n%4$s",
                    getString(R.string.android_error_missing_sounds_message_1),
                    getString(R.string.android_error_missing_sounds_message_2),
                    getString(R.string.android_error_missing_sounds_message_3),
                    getString(R.string.android_error_missing_sounds_message_4));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.error_missing_sounds_title));
            builder.setMessage(alertMessage);
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.remove), listener);
            builder.setNeutralButton(getString(R.string.reload), listener);
            builder.setPositiveButton(getString(R.string.continue_str), listener);

            AlertDialog alert = builder.create();
            alert.show();
        }
        else if( action.equalsIgnoreCase("com.zenvira.library.PURCHASES_UPDATED"))
        {
            Log.d(LOG_TAG, "Purchases updated.");
            onPurchasesUpdated();
        }
	}

	// Handles a file or content import received via an intent.
	protected boolean handleImportIntent(Intent intent)
	{
		// Returns true when an import was started or is waiting on the storage permission. It
		// returns false for anything that is not a VIEW or EDIT intent with a usable uri, when
		// storage is unavailable, or when both import routes fail.
		if(intent == null)
		{
			return false;
		}

		String action = intent.getAction();
		if(action == null)
		{
			return false;
		}

		if(action.equals(Intent.ACTION_VIEW) == false && action.equals(Intent.ACTION_EDIT) == false)
		{
			return false;
		}

		Uri uri = intent.getData();
		if(uri == null)
		{
			return false;
		}

		// The storage check runs before the scheme check, so when external storage is missing the
		// alert appears even for a uri that would later be rejected.
		if( Utils.isExternalStorageAvailable() == false )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.error_import_title));
			builder.setMessage(getString(R.string.android_error_import_storage));
			builder.setPositiveButton(R.string.ok, null);

			AlertDialog alert = builder.create();
			alert.show();

			return false;
		}

		String scheme = uri.getScheme();
		if(scheme == null)
		{
			return false;
		}

		// Accepts content and file schemes, the player's own scheme, and a scheme built from the
		// app name lower-cased with its spaces removed; an app named "Sleep Sounds", for example,
		// yields "sleepsounds". Each test is a substring match.
		String appSearch = Utils.getAppName(this).toLowerCase(Locale.US).replace(" ", "");
		if( scheme.contains("content") == false &&
		scheme.contains("file") == false &&
		scheme.contains("whitenoiseplayer") == false &&
		scheme.contains(appSearch) == false )
		{
			Log.w(LOG_TAG, "WARNING: Don't know how to handle import data: " + uri.toString());
			return false;
		}

        boolean result = false;
        Log.d(LOG_TAG, "Attempting to import file uri...");
        // The file route is tried first. It returns false when the last path segment lacks "wna"
        // or "WNA", which lets the content route take the uri instead.
        result = importFileUri(uri);
        // A .wna import waiting for the storage permission: its data stays for the permission result.
        boolean pending = result && PermissionUtils.hasWritePermissions(this) == false;
        if(result == false)
        {
            Log.d(LOG_TAG, "Attempting to import content uri...");
            result = importContentUri(uri);
        }

        if(result && pending == false)
        {
            // Data is cleared once an import has started, so that handling the same intent again
            // stops at the null-uri check instead of importing twice.
            intent.setData(null);
        }

		return result;
	}

    private boolean importContentUri(Uri uri)
    {
        try {
            // The permission result is only logged and the import goes ahead either way; if the
            // uri cannot be read, the failure shows up later in startImport as an import error.
            int permission = checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.d(LOG_TAG, "Attempting to import " + uri.toString() + " with permission result: " + permission);

            String filename = Utils.getContentFilename(this, uri);
            if (filename == null || filename.length() == 0) {
                // Falls back to a generic label, shown in the progress message, when the provider
                // gives no file name.
                filename = "downloaded file";
            }

            WhiteNoiseShare.ImportData data = new WhiteNoiseShare.ImportData();
            data.setFilename(filename);
            data.setUri(uri);
            // Marks the data as cancelled; onImportComplete switches to and plays the imported
            // scene only while this flag is still set.
            data.setCancelled(true);
            startImport(data);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Don't have permission to read uri: " + uri.toString() + " Exception: " + e.getMessage());

            Toast toast = Toast.makeText(this, getString(R.string.android_error_import_permission), Toast.LENGTH_LONG);
            toast.show();
            return false;
        }

        return true;
    }

    private boolean importFileUri(Uri uri)
    {
        if( uri == null )
        {
            return false;
        }

        List<String> segments = uri.getPathSegments();
        if(segments.size() > 0)
        {
            // Only the last path segment is tested. For example, "/storage/sounds/rain.wna" gives
            // "rain.wna", which contains "wna", while "Rain.Wna" matches neither test.
            String filename = segments.get(segments.size() - 1);
            if(filename.contains("wna") || filename.contains("WNA"))
            {
                boolean permission = PermissionUtils.hasWritePermissions(this);
                Log.d(LOG_TAG, "Attempting to import " + uri.toString() + " with permission result: " + permission);

                if(permission)
                {
                    WhiteNoiseShare.ImportData data = new WhiteNoiseShare.ImportData();
                    data.setFilename(filename);
                    data.setUri(uri);
                    data.setCancelled(true);
                    startImport(data);
                }
                else {
                    Log.d(LOG_TAG, "Requesting write permissions for import.");
                    // Returns true without importing, and the intent keeps its data so that
                    // onRequestPermissionsResult can call handleImportIntent again once the user
                    // answers.
                    PermissionUtils.requestPermissionWithAlert(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 5, getString(R.string.android_permission_import_request));
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            Log.w(LOG_TAG, "WARNING: import data is in incorrect format: " + uri.toString());
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any permission result reruns the import from the launching intent if write access is now
        // held. Otherwise the intent's data is cleared, so the file is not retried.
        if( PermissionUtils.hasWritePermissions(this))
        {
            handleImportIntent(getIntent());
        }
        else
        {
            getIntent().setData(null);
        }
    }

    /**
     * Always dismisses progress and shows a dialog with the exception message. For an
     * ImportException, the title follows isRecoverable and the buttons depend on the data's error
     * code; several of them resume the same data through nextStep followed by startImport.
     */
    protected void showImportError(final Exception e)
	{
        Log.e(LOG_TAG, "Import exception: " + e.getMessage());

		dismissProgress();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(e.getMessage());
		builder.setPositiveButton(R.string.ok, null);

		if( e instanceof WhiteNoiseShare.ImportException )
		{
    		final Context appContext = getApplicationContext();
			WhiteNoiseShare.ImportException ie = (WhiteNoiseShare.ImportException)e;
    		final WhiteNoiseShare.ImportData data = ie.getImportData();
    		int code = data.getErrorCode();
			boolean recoverable = ie.isRecoverable();

			if( recoverable == true )
			{
				builder.setTitle(R.string.error_import_warning_title);
			}
			else
			{
				builder.setTitle(R.string.error_import_failed_title);
			}

    		// A later setPositiveButton replaces the OK button set above, and codes with no branch
    		// keep OK alone. Codes 3 and 4 both offer the pro download, while 4 adds a
    		// full-version download and moves continue to the neutral button.
    		if(code == 3 || code == 4)
    		{
				if(code == 3)
				{
					builder.setNegativeButton(R.string.continue_str, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							data.nextStep();
							startImport(data);
						}
					});

					builder.setPositiveButton(R.string.download_pro_version, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String appURL = Utils.getWhiteNoiseProAppUrl();
							Utils.openURL(CoreActivity.this, appURL);
						}
					});
				}
				else
				{
					builder.setPositiveButton(R.string.download_pro_version, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String appURL = Utils.getWhiteNoiseProAppUrl();
							Utils.openURL(CoreActivity.this, appURL);
						}
					});

					builder.setNegativeButton(getString(R.string.download_full_version), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String appURL = Utils.getWhiteNoiseFullAppUrl();
							Utils.openURL(CoreActivity.this, appURL);
						}
					});

					builder.setNeutralButton(R.string.continue_str, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							data.nextStep();
							startImport(data);
						}
					});
				}
    		}
    		else if( code == 1 )
    		{
    			builder.setPositiveButton(R.string.continue_str, new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						data.nextStep();
						startImport(data);
					}
    			});

    			builder.setNegativeButton(R.string.cancel, new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel hands the partial import to cleanupImport, using the application
						// context captured above.
						WhiteNoiseShare.cleanupImport(appContext, data);
					}
    			});
    		}
    		else if( code == 2 )
    		{
    			builder.setPositiveButton(R.string.continue_str, new OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retries the same data in preview-only mode instead of advancing it with
						// nextStep.
						data.setPreviewOnly(true);
                        startImport(data);
					}
    			});
				
				builder.setNegativeButton(R.string.cancel, null);
    		}
			else if( code == 6 )
			{
				// Recommend upgrading the app.
				builder.setPositiveButton(R.string.upgrade_app, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String marketURL = AppDefs.UPGRADE_URL;
						Utils.openURL(CoreActivity.this, marketURL);
					}
				});

				builder.setNegativeButton(R.string.cancel, null);
			}
			else if( code == 5 )
			{
				// Recommend updating the app.
				builder.setPositiveButton(R.string.update, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String marketURL = AppDefs.MARKET_URL;
						Utils.openURL(CoreActivity.this, marketURL);
					}
				});

				builder.setNegativeButton(R.string.cancel, null);
			}
		}

		AlertDialog alert = builder.create();
		alert.show();
		Log.d(LOG_TAG, "Error importing: " + e.getMessage());
	}

	/**
	 * Only an error code of 0 changes engine state; any other code just dismisses the progress
	 * dialog.
	 */
	protected void onImportComplete(WhiteNoiseShare.ImportData data)
	{
		dismissProgress();

		int errorCode = data.getErrorCode();
		if( errorCode == 0 )
		{
			SoundScene scene = data.getScene();
			WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(getApplicationContext());

			if( scene != null && data.isCancelled() == true)
			{
                // Content type 0 selects the sounds category and 1 selects mixes, and the category
                // switches either way. The scene plays only if indexOfScene finds it inside that
                // list, so an index of -1 leaves playback as it was; any other type is played
                // directly through playScene.
                if(scene.getContentType() == 0) {
                    engine.setCategory("sounds");
                    int index = engine.indexOfScene(scene, "sounds");
                    if (index >= 0 && index < engine.getSceneList("sounds").size()) {
                        engine.setActiveIndex(index);
                        engine.play();
                    }
                }
                else if(scene.getContentType() == 1)
                {
                    engine.setCategory("mixes");
                    int index = engine.indexOfScene(scene, "mixes");
                    if( index >= 0 && index < engine.getSceneList("mixes").size())
                    {
                        engine.setActiveIndex(index);
                        engine.play();
                    }
                }
				else
                {
                    engine.playScene(scene, false);
                }
			}

			// The engine is marked dirty and the views refresh even when no scene came back or the
			// cancelled flag was cleared.
			engine.markDirty();
			refreshViews();
		}
	}

	/**
	 * Each call starts its own thread that runs a single import from opening the stream to
	 * reporting the result.
	 */
	protected void startImport(final WhiteNoiseShare.ImportData data)
	{
		final Activity activity = this;
		Runnable backgroundImport = new Runnable() {
			@Override
			public void run() {
		    	try
		    	{
			    	// Display import progress
					String progressMessage = String.format(getString(R.string.import_message_progress), data.getFilename()); 
					// showProgress posts its work to the UI thread, which lets this background
					// thread call it.
					showProgress(progressMessage);

                    InputStream is = null;
                    // Content uris are read through the content resolver; any other scheme is
                    // treated as a filesystem path.
                    if( data.getUri().getScheme().contains("content"))
                    {
                        is = getContentResolver().openInputStream(data.getUri());
                    }
                    else
                    {
                        is = Utils.fileOpen(data.getUri().getPath());
                    }

			    	if(is == null)
			    	{
			    		String message = "Failed to read " + data.getUri();
			    		throw new WhiteNoiseShare.ImportException(data, message);
			    	}

			    	data.setStream(is);
					// The stream is closed after runImport returns. On any exception, the catch
					// closes it through the data instead, if it was attached.
					final WhiteNoiseShare.ImportData result = WhiteNoiseShare.runImport(activity, data);
					is.close();

					// Both completion and errors are posted back with runOnUiThread because they
					// touch dialogs and the engine.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onImportComplete(result);							
						}
					});
		    	}
		    	catch(final Exception e)
		    	{
		    		if (data.getStream() != null)
		    			data.closeStream();
		    		runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showImportError(e);
						}
					});		    		
		    	}				
			}			
		};
		
		Thread backgroundThread = new Thread(backgroundImport);
		backgroundThread.start();		
	}

	/**
	 * Reuses an existing dialog by replacing its text, so repeated calls during one import show a
	 * single dialog.
	 */
	public void showProgress(final String message)
    {
		final Activity target = this;
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(progressDialog != null)
				{
					progressDialog.setMessage(message);
				}
				else
				{
					progressDialog = new ProgressDialog(target);
					progressDialog.setMessage(message);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}
		});    		    			
    }
	
	/**
	 * Does nothing when no dialog is showing, and any exception from dismiss is ignored.
	 */
	public void dismissProgress()
	{
		try
		{
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}	
		}
		catch(Exception e)
		{}
	}	

    /**
     * The app-state, service and event hooks from here on are empty defaults called from the
     * receivers; subclasses override the ones they need.
     */
    public void onAppLaunched()
    {

    }

    public void onAppForeground()
    {

    }

    public void onAppBackground()
    {

    }

    /**
     * Returns null here; subclasses return their screen name for the manual analytics hit sent in
     * onStart.
     */
    public String getAnalyticsViewName()
    {
        return null;
    }

    public void onServiceConnected()
    {

    }

    public void onServiceDisconnected()
    {

    }

    public void onCategoryChanged()
    {

    }

    public void onPurchasesUpdated()
    {

    }

    /**
     * Registered from onCreate until onDestroy, unlike the service receiver, which lives only
     * between onStart and onStop.
     */
    private class AppStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if( action == null )
            {
                return;
            }

            if(action.equalsIgnoreCase("com.zenvira.whitenoise.APP_LAUNCHED") )
            {
                onAppLaunched();
            }
            else if( action.equalsIgnoreCase("com.zenvira.whitenoise.APP_BACKGROUND"))
            {
                onAppBackground();
            }
            else if( action.equalsIgnoreCase("com.zenvira.whitenoise.APP_FOREGROUND"))
            {
                onAppForeground();
            }
        }
    }
}
