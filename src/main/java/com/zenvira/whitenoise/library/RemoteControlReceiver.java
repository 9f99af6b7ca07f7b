/*
 * Turns media-button broadcasts into playback commands on the WhiteNoiseEngine singleton.
 * onReceive initializes logging and forwards to handleMediaButton, which acts only on key-up
 * events and only when neither the static ignoreEvents flag nor the user's disable_remote_controls
 * preference blocks input. Each handled key ends with a REFRESH_VIEWS broadcast from the engine,
 * and the return value reports whether the key was handled.
 */
package com.zenvira.whitenoise.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.zenvira.library.Log;
import com.zenvira.library.Utils;

public class RemoteControlReceiver extends BroadcastReceiver {

    /**
     * Starts true, so every button is ignored until other code clears it. Being static, it is
     * shared by every receiver instance and by direct handleMediaButton calls.
     */
    public static boolean ignoreEvents = true;

    /**
     * Used only to label log lines; unlisted codes log as UNKNOWN.
     */
    private static String keyName(int code) {
        String output = "UNKNOWN";
        switch(code) {
            case KeyEvent.KEYCODE_MEDIA_STOP: {
                output = "STOP";
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                output = "PREVIOUS";
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                output = "NEXT";
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                output = "PLAY_PAUSE";
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                output = "PAUSE";
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                output = "PLAY";
                break;
            }
        }
        return output;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Log.init runs on every broadcast before handling, so the handler's log calls have this
	    // context.
	    Log.init(context, true);
        handleMediaButton(context, intent);
	}

    /**
     * Returns true only when a key-up reached the engine without an exception. A different action,
     * a missing key event, a key-down, either ignore rule or an engine exception all give false.
     * Being static, it needs no receiver instance.
     */
    public static boolean handleMediaButton(Context context, Intent intent) {
        String action = intent.getAction();
        if(action != null && action.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event != null) {
                // A press delivers both key-down and key-up, and acting only on key-up runs each
                // command once.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    int code = event.getKeyCode();
                    String name = keyName(code);

                    // Handle ignoring events if the app doesn't want any input
                    if(ignoreEvents) {
                        Log.d("RemoteControlReceiver", "Ignoring remote media button event with name: " + name + "(" + code + "). Engine does not want events.");
                        return false;
                    }

                    // User can disable remote controls via settings
                    SharedPreferences prefs = context.getSharedPreferences(Utils.getPrefsName(context),Context.MODE_PRIVATE);
                    // The preference is read only after the ignoreEvents check has passed.
                    boolean disableRemoteControls = prefs.getBoolean("disable_remote_controls", false);
                    if (disableRemoteControls) {
                        Log.d("RemoteControlReceiver", "Ignoring remote media button event with name: " + name + "(" + code + "). Remote controls disabled by user.");
                        return false;
                    }

                    Log.d("RemoteControlReceiver", "Received remote media button event with name: " + name);

                    try {
                        WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
                        switch(code) {
                            // default is listed first, but Java matches case labels regardless of
                            // order, so it runs only for codes not listed below.
                            default: {
                                // Other keys only refresh the views.
                                engine.sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                                return true;
                            }
                            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                                engine.play();
                                engine.sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                                return true;
                            }
                            // Stop and pause both call engine.stop(), so either key halts playback
                            // the same way.
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                                engine.stop();
                                engine.sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                                return true;
                            }
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                                engine.togglePlayback();
                                engine.sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                                return true;
                            }
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                                // Previous and next always end with a play call after the scene
                                // skip.
                                engine.skipToPreviousScene();
                                engine.play();
                                engine.sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                                return true;
                            }
                            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                                engine.skipToNextScene();
                                engine.play();
                                engine.sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
                                return true;
                            }
                        }
                    }
                    catch (Exception e) {
                        // Engine errors are logged, and the method then falls through to return
                        // false.
                        Log.e("RemoteControlReceiver", "Exception handling remote media button event: " + e.getMessage());
                    }
                }
            }
        }
        return false;
    }
}
