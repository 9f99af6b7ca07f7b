/*
 * App shell on top of GeneratorCoreActivity. It inflates the layout before the base onCreate looks
 * up views, and ties the on-screen volume control to the system music stream in both directions,
 * including the hardware volume keys. It also hosts a banner ad fragment and handles the menu
 * actions: rate, share the last generated scene, more apps, download and quit. It stays registered
 * as a generator listener from onCreate to onDestroy, so it can remember the latest scene for
 * sharing.
 */
package com.zenvira.whitenoise.generator;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenvira.ads.MoPubHelper;
import com.zenvira.library.AppDefs;
import com.zenvira.library.AppRater;
import com.zenvira.library.Log;
import com.zenvira.library.Utils;
import com.zenvira.whitenoise.common.SoundScene;
import com.zenvira.whitenoise.generator.noisf.R;
import com.zenvira.whitenoise.library.ServiceController;
import com.zenvira.whitenoise.library.WhiteNoiseShare;

public abstract class GeneratorMainActivity extends GeneratorCoreActivity implements AdFragment.OnAdClickListener {
    /**
     * Scene from the latest finished generation; null until one finishes, and passed as-is to the
     * share action.
     */
    private SoundScene currentScene;
    /**
     * Set from the consent helper on launch and on foreground, and cleared when the app goes to
     * the background.
     */
    private boolean isPaid = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Must come before super.onCreate, which looks up the play button and volume view in this
        // layout.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle(R.string.app_name);
        }

        GeneratorControlView volumeView = (GeneratorControlView)findViewById(R.id.volumeView);
        if(volumeView!=null){
            volumeView.setVisibility(View.VISIBLE);
            volumeView.setOnValueChangeListener(new GeneratorControlView.ValueChangeListener() {
                @Override
                public void onValueChanged(GeneratorControlView view, int value, boolean byUser) {
                    // Only user changes touch the system volume. Worked example: slider 50 with a
                    // stream maximum of 15 gives round(7.5) = 8.
                    if(byUser) {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        int newVolume = Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (value/100.0f));
                        int flags = 0;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, flags);
                        // Re-reads the stream so the slider snaps to the step actually set: 8 of
                        // 15 shows 53.
                        syncVolumeView();
                    }
                }

                @Override
                public void onValueChangeStart(GeneratorControlView view) {

                }

                @Override
                public void onValueChangeStop(GeneratorControlView view) {

                }
            });
        }
        syncVolumeView();
        addAdFragment();
        // Paired with removeListener in onDestroy.
        SoundGenerator.getInstance(this).addListener(this);
    }

    @Override
    public void onAppLaunched() {
        super.onAppLaunched();
        updateAdState();
    }

    @Override
    public void onAppForeground() {
        super.onAppForeground();
        updateAdState();
    }

    @Override
    public void onAppBackground() {
        super.onAppBackground();
        isPaid = false;
    }

    private void updateAdState() {
        // Stores the consent helper's result and records a rater event with its negation.
        isPaid = MoPubHelper.showConsentDialog();
        AppRater rater = AppRater.sharedInstance(this);
        rater.recordEvent(this, !isPaid);
    }

    @Override
    public void onGenerationEnd(SoundGenerator generator, GeneratorConfig config) {
        // The base implementation refreshes the views before the scene is stored.
        super.onGenerationEnd(generator, config);
        this.currentScene = config.getScene();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeAdFragment();
        SoundGenerator.getInstance(this).removeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==R.id.Menu_Rate){
            AppRater.sharedInstance(this).rateApp(this);
            return true;
        }else if(id==R.id.Menu_ShareApp){
            // Shares whatever scene was last generated, which may still be null.
            WhiteNoiseShare.shareScene(this, currentScene, false);
            return true;
        }else if(id==R.id.Menu_MoreApps){
            // Opens the more-apps page with the store name and the OS release as query parameters.
            Utils.openURL(this, "http://app.vendor.example/more/?store=" + AppDefs.STORE_NAME + "&osv=" + android.os.Build.VERSION.RELEASE);
            return true;
        }else if(id==R.id.Menu_Download){
            Utils.openURL(this, Utils.getWhiteNoiseFreeAppUrl());
            return true;
        }else if(id==R.id.Menu_Quit){
            // Only shuts down the playback service; the activity itself is not finished here.
            ServiceController.getInstance(this).shutdownService();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the music stream with flags 0, so no system volume panel is
        // requested, and then resync the slider; returning true stops the default key handling.
        if(keyCode== KeyEvent.KEYCODE_VOLUME_UP){
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if(audioManager!=null){
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            }
            syncVolumeView();
            return true;
        }else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if(audioManager!=null){
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            }
            syncVolumeView();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void syncVolumeView(){
        GeneratorControlView volumeView = (GeneratorControlView)findViewById(R.id.volumeView);
        if(volumeView!=null){
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if(audioManager!=null){
                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Converts the current step to a percentage: 5 of 15 gives 33.3, shown as 33.
                float pct = (((float)curVolume)/((float)maxVolume)) * 100.0f;
                volumeView.setCurrentValue(Math.round(pct));
            }
        }
    }

    private void addAdFragment(){
        ViewGroup adContainer = (ViewGroup)findViewById(R.id.adContainer);
        if(adContainer!=null){
            adContainer.setVisibility(View.VISIBLE);
        }

        FragmentManager fragmentMgr = getSupportFragmentManager();
        Fragment frag = fragmentMgr.findFragmentByTag(AdFragment.TAG);
        // The ad is added only when no fragment with its tag exists, so a restored one is kept.
        if(frag==null){
            // Screens at least 720 wide, as Utils measures it, get the leaderboard unit; others
            // get the banner unit.
            AdFragment fragment = AdFragment.newInstance("ad_unit_id", getString(Utils.isScreenWidthAtLeast(this, 720.0f) ? R.string.leaderboard_ad_id : R.string.banner_ad_id));
            fragment.setAdClickListener(this);
            FragmentTransaction transaction = fragmentMgr.beginTransaction();
            transaction.replace(R.id.adContainer, fragment, AdFragment.TAG);
            transaction.commit();
        }
    }

    private void removeAdFragment(){
        FragmentManager fragmentMgr = getSupportFragmentManager();
        Fragment frag = fragmentMgr.findFragmentByTag(AdFragment.TAG);
        // Removes the ad fragment if present, then hides the container.
        if(frag!=null){
            FragmentTransaction transaction = fragmentMgr.beginTransaction();
            transaction.remove(frag);
            transaction.commit();
        }

        ViewGroup adContainer = (ViewGroup)findViewById(R.id.adContainer);
        if(adContainer!=null){
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdClicked(View view){
        Log.d("GeneratorCoreActivity", "Default ad tapped. Opening URL: " + AppDefs.UPGRADE_URL);
        Utils.openURL(this, AppDefs.UPGRADE_URL);
    }

}
