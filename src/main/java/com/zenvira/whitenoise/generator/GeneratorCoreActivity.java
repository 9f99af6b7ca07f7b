/*
 * Base activity that hosts one generator fragment plus a shared play button, volume control, tip
 * label and waveform view. It manages one hidden preview file in the data directory. That file is
 * generated when a fragment is installed, on start if it is missing, and after a reset; the play
 * button plays it from disk when present; and it is deleted on stop. When generation ends, the
 * views are refreshed from the fragment's current preview settings.
 */
package com.zenvira.whitenoise.generator;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zenvira.library.Log;
import com.zenvira.library.Utils;
import com.zenvira.library.views.AutoResizeTextView;
import com.zenvira.whitenoise.library.AppResources;
import com.zenvira.whitenoise.library.AudioView;
import com.zenvira.whitenoise.library.CoreActivity;
import com.zenvira.whitenoise.library.WhiteNoiseEngine;

import java.io.File;

public class GeneratorCoreActivity extends CoreActivity implements SoundGenerator.GenerationListener{
	/**
	 * Null until setCoreFragment; without it no preview config can be built and no preview is
	 * generated.
	 */
	protected GeneratorBaseFragment coreFragment;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button btn = (Button)findViewById(AppResources.IdRes.playButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundGenerator generator = SoundGenerator.getInstance(getApplicationContext());
                // Toggle: stop if playing; otherwise replay the existing preview without
                // regenerating, or generate one with auto-play when the file is missing.
                if(generator.isPlaying()){
                    generator.stopPlaying(true);
                }else{
                    if(GeneratorCoreActivity.this.hasPreviewFile()){
                        GeneratorConfig config = GeneratorCoreActivity.this.buildPreviewSettings(false);
                        generator.play(config);
                    }else {
                        GeneratorCoreActivity.this.generatePreview(true);
                    }
                }
                GeneratorCoreActivity.this.refreshViews();
            }
        });

        GeneratorControlView volView = (GeneratorControlView)findViewById(AppResources.IdRes.volumeView);
        // Shows 0..100 as a percentage with no increment buttons; "%d %%" renders 50 as "50 %".
        volView.setShowIncrementButtons(false);
        volView.setLabelText(getString(AppResources.StringRes.volume));
        volView.setValueTextFormat("%d %%");
        volView.setScaleRange(0, 100);
    }

    @Override
    public void onStart(){
        super.onStart();
        // A preview is produced before the views try to read its file.
        generateInitialSoundIfNeeded();
        refreshViews();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Removing the preview on stop makes the next onStart regenerate it from the current
        // settings.
        Utils.fileRemove(getPreviewFilePath());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if(id==AppResources.IdRes.Menu_Reset){
            SoundGenerator generator = SoundGenerator.getInstance(this);
            // Playback stops before the fragment restores its defaults, and the new preview is
            // then generated without auto-play.
            if(generator.isPlaying()){
                generator.stopPlaying(true);
            }
            if(coreFragment!=null) {
                coreFragment.onGeneratorReset(generator);
            }
            generatePreview(false);
            refreshViews();
        }
        return super.onOptionsItemSelected(item);
    }

    // Core activity implementation.
    @Override
    public void refreshViews() {
        WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(this);

        // Update play button state.
        Button btn = (Button)findViewById(AppResources.IdRes.playButton);
        // The label reflects WhiteNoiseEngine.isPlaying.
        btn.setText(getString(engine.isPlaying() ? AppResources.StringRes.stop : AppResources.StringRes.play));

        // Update the tip label.
        AutoResizeTextView tipLabel = (AutoResizeTextView)findViewById(AppResources.IdRes.tipLabel);
        if(tipLabel!=null){
            if(coreFragment!=null) {
                tipLabel.setText(coreFragment.getTipText());
            }
        }

        // Update the preview audio view.
        GeneratorConfig previewConfig = buildPreviewSettings(false);
        // The preview config only supplies the tint and file location; nothing is generated here.
        updateAudioView(previewConfig);
	}

	// Updates the audio view from the given config.
	private void updateAudioView(GeneratorConfig config) {
        AudioView audioView = (AudioView)findViewById(AppResources.IdRes.audioView);
        // Only a visible audio view is updated, and a missing file leaves its previous path
        // unchanged.
        if(audioView!=null && audioView.getVisibility()==View.VISIBLE){
            audioView.setTintColor(config.getTintColor());
            String dir = config.getDirectory();
            // Appending ".wnd" gives the same ".generator_preview.wnd" path that hasPreviewFile
            // checks.
            String file = config.getFileName() + ".wnd";
            File audioFile = new File(dir, file);
            if(audioFile.exists()){
                audioView.setAudioFilePath(audioFile.getAbsolutePath());
            }
        }
	}

    protected void setCoreFragment(GeneratorBaseFragment fragment){
        // A null fragment is ignored. The audio view and tip label must both exist in the layout,
        // since they are used below without null checks.
        if(fragment!=null){
            this.coreFragment = fragment;
            boolean showAudioView = coreFragment.shouldShowAudioView();
            boolean showTipsView = coreFragment.shouldShowTipsView();

            FragmentManager fragmentMgr = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentMgr.beginTransaction();
            // Replaces any fragment already in the container, under a fixed tag.
            transaction.replace(AppResources.IdRes.fragmentContainer, coreFragment, "GeneratorCoreFragment");
            transaction.commit();

            AudioView audioView = (AudioView)findViewById(AppResources.IdRes.audioView);
            AutoResizeTextView tipView = (AutoResizeTextView)findViewById(AppResources.IdRes.tipLabel);
            audioView.setVisibility(showAudioView ? View.VISIBLE : View.GONE);
            tipView.setVisibility(showTipsView ? View.VISIBLE : View.GONE);

            // Set the default UI look. If needs changing do it here globally.
            audioView.setBackgroundColor(Color.rgb(27, 27, 27));
            tipView.setMinTextSize(Utils.getPixelFontSizeForDensitySize(this, 12.0f));

            // Generate initial sound asset.
            generatePreview(false);
        }
    }

    // Generator delegate implementation
    @Override
    public void onGenerationStart(SoundGenerator generator, GeneratorConfig config) {
        // Do anything you want here.
        Log.d("GeneratorCoreActivity", "Generator started.");
    }

    @Override
    public void onGenerationEnd(SoundGenerator generator, GeneratorConfig config) {
        // Do anything you want here.
        Log.d("GeneratorCoreActivity", "Generator completed.");
        refreshViews();
    }

    private void generateInitialSoundIfNeeded(){
        if(hasPreviewFile()==false){
            Log.d("GeneratorCoreActivity", "Generating initial sound.");
            generatePreview(false);
        }
    }

    private String getPreviewFilePath(){
        return Utils.getDataDirWithFile(this, ".generator_preview.wnd");
    }

    private boolean hasPreviewFile(){
        return Utils.fileExists(getPreviewFilePath());
    }

    private GeneratorConfig buildPreviewSettings(boolean autoPlay) {
        GeneratorConfig preview = null;
        if(coreFragment!=null) {
            preview = coreFragment.createPreviewSettings(true, false, autoPlay);
            // Directory and file name are set again so the config matches getPreviewFilePath,
            // whatever the fragment's buildSettings returned.
            preview.setDirectory(Utils.getDataDir(this));
            preview.setFileName(".generator_preview");
        }
        return preview;
    }

    private void generatePreview(boolean autoPlay){
        GeneratorConfig preview = buildPreviewSettings(autoPlay);
        // Without a fragment there is no config, so nothing is generated.
        if(preview!=null) {
            SoundGenerator.getInstance(this).generate(preview);
        }
    }
}
