/*
 * Base fragment for a generator screen, tied to the shared SoundGenerator while started. Dragging
 * a control stops playback, and releasing it hands the new state to the subclass through
 * onRestartRequested and applyState, with the earlier playing state passed along. A full
 * (non-preview) generation shows a progress dialog after a short delay. When generation ends, the
 * fragment either adds the scene to WhiteNoiseEngine and plays it, plays the preview through the
 * generator, or shows an error dialog. The hidden preview file is deleted on stop and on reset.
 */
package com.zenvira.whitenoise.generator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenvira.library.Log;
import com.zenvira.library.Utils;
import com.zenvira.whitenoise.common.SoundScene;
import com.zenvira.whitenoise.library.AppResources;
import com.zenvira.whitenoise.library.WhiteNoiseEngine;

import java.util.Timer;
import java.util.TimerTask;

public class GeneratorBaseFragment extends Fragment implements GeneratorControlView.ValueChangeListener, SoundGenerator.GenerationListener{
	/**
	 * Pending timer for the delayed progress dialog, or null when none is pending; the posted UI
	 * task checks it before showing anything.
	 */
	private Timer delayTimer;
	private ProgressDialog progressDialog;
    /**
     * Set only when a drag stopped playback, read on release and then cleared, so each drag is
     * judged on its own.
     */
    private boolean restartOnRelease = false;
	/**
	 * Fallback values for the host's audio view and tip label, taken from the fragment arguments
	 * in onCreate.
	 */
	protected boolean showAudioView = false;
	protected boolean showTipsView = false;
	
	
	@Override
	public void onValueChanged(GeneratorControlView view, int value, boolean byUser) {
        // Main class should handle the value change.
    }
		
	@Override
	public void onValueChangeStart(GeneratorControlView view){
		SoundGenerator generator = SoundGenerator.getInstance(getActivity());
		// Playback is stopped only if it was running, and that fact is remembered for the release.
		if(generator.isPlaying()){
			restartOnRelease = true;
			generator.stopPlaying(true);
		}
	}
	
	@Override
	public void onValueChangeStop(GeneratorControlView view){
		SoundGenerator generator = SoundGenerator.getInstance(getActivity());
		// Always a preview request; isPlaying is true only if this drag stopped playback, so a
		// drag started while silent does not start sound.
		onRestartRequested(generator, true, restartOnRelease);
		restartOnRelease = false;
	}

	// Generator delegate implementation
	@Override
	public void onGenerationStart(SoundGenerator generator, GeneratorConfig config) {
		// Content is hidden for the whole generation and shown again at the start of
		// onGenerationEnd.
		onVisibilityChanged(false);

		// Previews show no dialog; otherwise the message is chosen by type (2 tone, 1 beat,
		// anything else the generic text) and appears only if generation lasts over 0.50 s.
		if(!config.isPreview()){
			String message = getString(AppResources.StringRes.android_generating_progress);
			if (config.getType()==2) {
				message = getString(AppResources.StringRes.android_generator_progress_tone);
			}else if (config.getType()==1) {
				message = getString(AppResources.StringRes.android_generator_progress_beat);
			}
			showProgressDelayed(message, 0.50f);
		}
	}

	@Override
	public void onGenerationEnd(SoundGenerator generator, GeneratorConfig config) {
		hideProgress();
		onVisibilityChanged(true);

		// Zero means success; any other code skips playback and shows the error dialog.
		if (config.getErrorCode()==0) {
			SoundScene scene = config.getScene();
			// Nothing plays without a scene or when auto-play is off.
			if(scene!=null && config.isAutoPlay()) {
				WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(getActivity());
				// A full generation becomes entry 0 of the "sounds" category and is selected and
				// played by the engine; a preview is played by the generator and the views are
				// told to refresh by broadcast.
				if (!config.isPreview()) {
					engine.addScene(scene, 0, "sounds");
					engine.setCategory("sounds");
					engine.setActiveIndex(0);
					engine.play();
				} else {
					generator.play(config);
					engine.sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
				}
			}
		}else{
			AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
			dlg.setTitle(AppResources.StringRes.error);
			dlg.setMessage(getActivity().getString(AppResources.StringRes.error_generator_failed));
			dlg.setPositiveButton(AppResources.StringRes.ok, null);
			dlg.create().show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args!=null){
			this.showAudioView = args.getBoolean("show_audio_view", false);
			this.showTipsView = args.getBoolean("show_tips_view", false);
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		// Registered in onStart and removed in onStop, so callbacks arrive only while the fragment
		// is started.
		SoundGenerator.getInstance(getActivity()).addListener(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		hideProgress();
    	SoundGenerator.getInstance(getActivity()).removeListener(this);
    	// Removes the preview so the next start begins without a stale file.
    	deletePreviewFile();
	}

    public boolean shouldShowAudioView(){
		Bundle args = getArguments();
		if(args!=null){
			// An argument present in the bundle wins over the field; the field is only the
			// fallback for a missing key.
			return args.getBoolean("show_audio_view", this.showAudioView);
		}
		return this.showAudioView;
	}
	
	public boolean shouldShowTipsView(){
		Bundle args = getArguments();
		if(args!=null){
			return args.getBoolean("show_tips_view", this.showTipsView);
		}
		return this.showTipsView;
	}

    public void onGeneratorReset(SoundGenerator generator){
        deletePreviewFile();
        resetSettings(generator);
    }

    private void deletePreviewFile(){
        // Same path the host activity checks: the preview file name plus the .wnd extension in the
        // data directory.
        String filePath = Utils.getDataDirWithFile(getActivity(), ".generator_preview.wnd");
        if(Utils.fileExists(filePath)){
            Log.d("GeneratorCoreFragment", "Removing preview file: " + filePath + " Result: " + Utils.fileRemove(filePath));
        }
    }
	
	// Helper to build a preview config.
	public GeneratorConfig createPreviewSettings(boolean showAudioView, boolean showTips, boolean autoPlay){
		// Always a preview and never a preset change; only autoPlay is passed through.
		return buildSettings(true, false, autoPlay);
	}

	// Subclasses enable or disable their own controls.
	protected void setControlsEnabled(boolean enabled){
	}

	// Subclasses hand the generator the settings for the new state here.
	public void applyState(SoundGenerator generator, boolean preview, boolean isPlaying){
	}

	// Subclasses put their controls and saved values back to the defaults here.
	public void resetSettings(SoundGenerator generator){
	}

	// Settings from the current controls, as a preview if asked, with auto-play as asked.
	public GeneratorConfig buildSettings(boolean preview, boolean changePreset, boolean isPlaying){
		// The base builds a type 0 config, which getTypeName reports as noise.
		GeneratorConfig config = createSettings(0, preview);
		config.setAutoPlay(isPlaying);
		return config;
	}

    protected GeneratorConfig createSettings(int type, boolean preview){
        GeneratorConfig config = new GeneratorConfig(type);
        config.setPreview(preview);
        config.setDirectory(Utils.getDataDir(getActivity()));
        // Only previews get the fixed hidden name, matching the path used by deletePreviewFile and
        // the activity's checks.
        if(preview){
            config.setFileName(".generator_preview");
        }
        return config;
    }

    public void onRestartRequested(SoundGenerator generator, boolean preview, boolean isPlaying){
        // Regenerates the preview after a value change, playing it again if it was playing.
        applyState(generator, preview, isPlaying);
    }

    public String getTipText(){
        return "";
    }

    private void showProgressDelayed(final String message, float delay){
        // Dropping an earlier timer first means only the latest message can appear.
        cancelDelayedProgress();
        delayTimer = new Timer();
        // The delay is given in seconds and converted to milliseconds below: 0.50 becomes 500 ms.
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread, so the rest is posted to the UI thread, where
                // hideProgress also runs: a generation that ended meanwhile dropped the timer.
                runOnActivity(new Runnable() {
                    @Override
                    public void run() {
                        if(delayTimer!=null) {
                            cancelDelayedProgress();
                            showProgress(message);
                        }
                    }
                });
            }
        }, (int)(delay * 1000.0f));
    }

    private void cancelDelayedProgress(){
        if(delayTimer!=null){
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    private void runOnActivity(Runnable runnable){
        // Work is silently dropped when there is no runnable or the fragment has no activity.
        if(runnable==null){
            return;
        }
        Activity activity = this.getActivity();
        if(activity==null){
            return;
        }
        activity.runOnUiThread(runnable);
    }

    protected void showProgress(final String title){
        runOnActivity(new Runnable() {
            @Override
            public void run() {
                // A dialog that is already showing only gets its title changed; otherwise a new
                // indeterminate, non-cancelable dialog is created.
                if(progressDialog==null || !progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle(title);
                    progressDialog.show();
                }else{
                    progressDialog.setTitle(title);
                }
            }
        });
    }

    protected void onVisibilityChanged(boolean visible){
        // Implement this to know when fragment content is visible or not.
    }

    protected void hideProgress(){
        runOnActivity(new Runnable() {
            @Override
            public void run() {
                try{
                    // Cancelling the timer here also stops a dialog that has not appeared yet; any
                    // exception while closing is swallowed.
                    cancelDelayedProgress();

                    if(progressDialog!=null){
                        progressDialog.cancel();
                        progressDialog = null;
                    }
                }catch(Exception e){
                }
            }
        });
    }

}
