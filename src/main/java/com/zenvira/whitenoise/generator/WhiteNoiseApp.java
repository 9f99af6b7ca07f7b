/*
 * Configures app-wide services at process start, in onCreate and after the base class's own setup:
 * logging and utilities, a crash handler, the MoPub banner unit, analytics, the share and store
 * addresses kept in AppDefs, description phrases, preferences, the audio engine and the rating
 * prompt. The steps run in a fixed sequence within the one method. onTerminate and onLowMemory
 * only log after calling the base class.
 */
package com.zenvira.whitenoise.generator;

import com.zenvira.ads.MoPubHelper;
import com.zenvira.library.AppDefs;
import com.zenvira.library.AppRater;
import com.zenvira.library.CustomExceptionHandler;
import com.zenvira.library.Log;
import com.zenvira.library.Utils;
import com.zenvira.library.helpers.GAHelper;
import com.zenvira.whitenoise.common.SoundScene;
import com.zenvira.whitenoise.generator.noisf.R;
import com.zenvira.whitenoise.library.Event;
import com.zenvira.whitenoise.library.WhiteNoiseEngine;

public class WhiteNoiseApp extends com.zenvira.whitenoise.library.WhiteNoiseApp
{
    private static final String LOG_TAG = "WhiteNoiseApp";

	@Override
	public void onCreate() 
	{
        super.onCreate();

        Log.init(this, true);

        Utils.init(this, getString(R.string.store_flavor));

        Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // The type check keeps an already installed CustomExceptionHandler rather than replacing
        // it with a new one.
        if (!(defaultExceptionHandler instanceof CustomExceptionHandler))
        {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        }

        // The 720 width check picks the leaderboard unit for large screens and the banner unit
        // otherwise; only that unit id is passed to MoPubHelper.
        final boolean isLargeScreen = Utils.isScreenWidthAtLeast(this, 720.0f);
        String bannerUnitId = (isLargeScreen ? getString(R.string.leaderboard_ad_id) : getString(R.string.banner_ad_id));
        MoPubHelper.init(this, bannerUnitId);

        GAHelper.init(this, R.xml.analytics);
        GAHelper.setAutoTrackActivities(false);

        String appName = getString(R.string.app_name);
		String shareUrlFormat = getString(R.string.app_sharing_url_format);
        // The app name has its spaces removed and is lowercased for use in URLs, e.g. "My App"
        // becomes "myapp".
        String formattedAppName = appName.replace(" ", "").toLowerCase();
		String marketUrlFormat = getString(R.string.app_store_url_format);
        // The store format takes the formatted app name first and the lowercased store name
        // second.
        String marketUrl = String.format(marketUrlFormat, formattedAppName, AppDefs.STORE_NAME.toLowerCase());

		AppDefs.SHARE_URL = String.format(shareUrlFormat, formattedAppName);
		AppDefs.MARKET_URL = marketUrl;
		AppDefs.WEB_INFO_URL = StoreLinks.getStoreUrl();
        AppDefs.FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
        AppDefs.APP_ICON_URL = "http://www.app.example/images/white-noise-icon.png";
        AppDefs.UPGRADE_URL = Utils.getWhiteNoiseFreeAppUrl();

        initDescriptions();

        AppPrefs prefs = AppPrefs.getInstance(this);
        // Written on every start, so any stored value for this key is overwritten.
        prefs.setBoolean("disable_remote_controls", true);

        WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(this);
        // getInstance can return an engine that is already set up, so init runs only when it is
        // not.
        if (!engine.isInitialized())
        {
            engine.init();
        }

        engine.setBackgroundAudio(true);
        // The engine setting and the stored preference are both set to true so the two agree.
        prefs.setBoolean("background_audio", true);

        // setup app rater
        AppRater rater = AppRater.sharedInstance(this);
        rater.setDaysRequired(10);
        rater.setEventsRequired(10);
        rater.setUseRatingActivity(true);
	}

    @Override
	public void onTerminate() 
	{
		super.onTerminate();
		Log.d(LOG_TAG, "WhiteNoiseApp will be terminated.");
	}

    @Override
	public void onLowMemory() 
	{
		super.onLowMemory();
		Log.d(LOG_TAG, "WhiteNoiseApp is low on memory.");
	}

    private void initDescriptions()
    {
        // Uses the shared library's strings: the event description becomes Event's date format,
        // and the two mix formats go to SoundScene as its phrases.
        final String eventDescription = getString(com.zenvira.library.R.string.event_description);
        final String mixDescription = getString(com.zenvira.library.R.string.mix_description_format);
        final String lastItemDescription = getString(com.zenvira.library.R.string.mix_description_last_item_format);

        Event.setDateFormat(eventDescription);
        SoundScene.setPhrases(mixDescription, lastItemDescription);
    }
}
