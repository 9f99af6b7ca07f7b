/*
 * Wraps Firebase Remote Config in one process-wide object that fetches remote values and serves
 * typed lookups with caller-supplied defaults. Callers get the instance from sharedInstance, call
 * init to apply settings, then call openRemoteConfig to load bundled defaults and to fetch and
 * activate values. Only after a successful fetch does isRemoteConfigAvailable become true, letting
 * the getters return remote values. Before that, or when a key's value comes from the static
 * source, every getter returns the default it was given. getRatingValues builds the rating prompt
 * texts from these lookups, falling back to the app's string resources.
 */
package com.zenvira.library.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zenvira.library.Log;
import com.zenvira.library.R;
import com.zenvira.library.Utils;

public class RemoteConfigHelper
{
    public final static String TAG = "RemoteConfigHelper";

    /**
     * Invoked from the fetch completion only when fetched values have been activated; a failed
     * fetch never calls it.
     */
    public interface ConfigOpenListener {
        void onConfigOpened();
    }

    private static RemoteConfigHelper gConfigHelper = null;
    private FirebaseRemoteConfig _remoteConfig = null;
    private Context _appContext;
    /**
     * Set only in the fetch completion callback and never cleared. Through isRemoteConfigAvailable
     * it gates every getter.
     */
    private boolean _isFetchedValuesActive = false;
    private boolean _isInitialized = false;

    private RemoteConfigHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("RemoteConfigHelper cannot be created with null Context.");
        }
        // Keeping the application context rather than the caller's stops the singleton from
        // holding on to an Activity.
        _appContext = context.getApplicationContext();
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized RemoteConfigHelper sharedInstance(Context context) {

        if (gConfigHelper == null) {
            gConfigHelper = new RemoteConfigHelper(context);
        }
        return gConfigHelper;
    }

    public void init(boolean is_developer_mode) {
        // Once init has succeeded, further calls do nothing, so the first successful
        // developer-mode flag stays in effect. A call that throws leaves _isInitialized false, so
        // init can be retried.
        if (_isInitialized) return;
        try {
            Log.d(TAG, "Initializing RemoteConfig with developer mode: " + is_developer_mode);
            FirebaseRemoteConfigSettings.Builder config_builder = new FirebaseRemoteConfigSettings.Builder();
            config_builder.setDeveloperModeEnabled(is_developer_mode);
            _remoteConfig = FirebaseRemoteConfig.getInstance();
            _remoteConfig.setConfigSettings(config_builder.build());
            _isInitialized = true;
        } catch (Exception ex) {
            Log.e(TAG,"Failed to initialize RemoteConfig: " + ex.getMessage());
        }
    }

    public boolean isInitialized() {
        return _isInitialized;
    }

    public int getDefaultIdentifier() {
        // Looks up res/xml/remote_config_defaults by name at runtime. It returns 0 when the app
        // ships no such resource.
        return _appContext.getResources().getIdentifier("remote_config_defaults","xml",_appContext.getPackageName());

    }

    public void openRemoteConfig(final ConfigOpenListener listener) {

        // When values are already activated the method returns here, so repeated calls neither
        // fetch again nor invoke the listener.
        if (isRemoteConfigAvailable()) {
            Log.d(TAG,"RemoteConfig already open. Skipping open.");
            return;
        }

        if (!isInitialized()) {
            Log.e(TAG,"RemoteConfig has not been initialized!");
            return;
        }

        int defValsID = getDefaultIdentifier();
        if (defValsID == 0) {
            Log.w(TAG,"WARNING: No default container resource id provided.");
        } else {
            _remoteConfig.setDefaults(defValsID);
        }
        // Fetched values are reused for 3600 seconds (one hour). In developer mode, set in init, 0
        // makes every open go to the network.
        long cacheExpiration = 3600;
        if (_remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            // No cache expiration in developer mode
            cacheExpiration = 0;
        }

        _remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        boolean success = task.isSuccessful();
                        Log.d(TAG,"RemoteConfig fetch complete. Successful: "+success);
                        if (success) {
                            // Activation makes the fetched values visible to the getValue lookups
                            // used by containsKey and the typed getters.
                            _remoteConfig.activateFetched();
                            _isFetchedValuesActive = true;
                        } else {
                            Log.e(TAG,"RemoteConfig fetch failed!");
                        }
                        if ((listener != null) && (_isFetchedValuesActive)) {
                            listener.onConfigOpened();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only logs. The completion listener above also runs for the same failed
                        // task, so the caller's listener is simply never notified.
                        Log.e(TAG,"RemoteConfig fetch failed: " + e.getMessage());
                    }
                });


    }

    public boolean isRemoteConfigAvailable() {
        return (_isFetchedValuesActive) && (_isInitialized) && (_remoteConfig != null);
    }

    public boolean boolForKey(String key, boolean def_value) {
        if (containsKey(key)) {
            return _remoteConfig.getBoolean(key);
        }
        return def_value;
    }

    public double doubleForKey(String key, double def_value) {
        if (containsKey(key)) {
            return _remoteConfig.getDouble(key);
        }
        return def_value;
    }

    public long longForKey(String key, long def_value) {
        if (containsKey(key)) {
            return _remoteConfig.getLong(key);
        }
        return def_value;
    }

    public int intForKey(String key, int def_value) {
        if (containsKey(key)) {
            // Delegates to longForKey and narrows with a plain cast, so out-of-range values wrap
            // instead of clamping. For example, a remote value of 4294967297 becomes 1.
            return (int)longForKey(key,def_value);
        }
        return def_value;
    }

    public String stringForKey(String key, String def_value) {
        if (containsKey(key)) {
            String value = _remoteConfig.getString(key);
            // A remote empty string is treated like a missing key and yields def_value.
            if ((value == null) || (value.length() == 0)) {
                return def_value;
            }
            return value;
        }
        return def_value;
    }

    public boolean containsKey(String key) {
        if (isRemoteConfigAvailable()) {
            com.google.firebase.remoteconfig.FirebaseRemoteConfigValue config_value = _remoteConfig.getValue(key);
            boolean hasKey = false;
            if (config_value != null) {
                // A key counts as present only when its value's source is nonzero (not the static default). Otherwise the
                // getters use their defaults.
                if (config_value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                    hasKey = true;
                }
            }
            return hasKey;
        }
        return false;
    }

    public Bundle getRatingValues() {

        Bundle data = new Bundle();

        // Neutral Prompt
        String neutral_title = stringForKey("rating_neutral_title",_appContext.getString(R.string.rating_appname));
        // The placeholder is replaced only in the neutral title. Every other text is returned as
        // fetched, or as its resource default.
        if (neutral_title.contains("[App Name]")) {
            neutral_title = neutral_title.replace("[App Name]", Utils.getAppName(_appContext));
        }
        String neutral_main = stringForKey("rating_neutral_msg", _appContext.getString(R.string.rating_neutral_text));
        String neutral_btn = stringForKey("rating_neutral_button", _appContext.getString(R.string.not_now));

        // Positive Prompt
        String positive_title = stringForKey("rating_positive_title", _appContext.getString(R.string.rating_positive_title));
        String positive_main = stringForKey("rating_positive_msg", _appContext.getString(R.string.rating_positive_text));
        String positive_btn = stringForKey("rating_positive_button", _appContext.getString(R.string.rate_app));

        // Negative Prompt
        String negative_title = stringForKey("rating_negative_title", _appContext.getString(R.string.rating_negative_title));
        String negative_main = stringForKey("rating_negative_msg", _appContext.getString(R.string.rating_negative_text));
        String negative_btn = stringForKey("rating_negative_button", _appContext.getString(R.string.rating_negative_button));

        // Setup bundle to return
        data.putString("neutralTitle", neutral_title);
        data.putString("neutralText", neutral_main);
        data.putString("neutralAction", neutral_btn);

        data.putString("positiveTitle", positive_title);
        data.putString("positiveText", positive_main);
        data.putString("positiveAction", positive_btn);

        data.putString("negativeTitle", negative_title);
        data.putString("negativeText", negative_main);
        data.putString("negativeAction", negative_btn);


        return data;
    }
}
