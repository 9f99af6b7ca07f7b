/*
 * A process-wide singleton that starts and binds the playback service and relays client names,
 * notification refreshes and shutdown to it through WNSInterface. bindClient queues the client
 * name and binds. onServiceConnected then stores the interface, announces SERVICE_CONNECTED
 * locally and registers each queued client. unbindClient decides whether the service should
 * outlive the unbind and either restarts or stops it before unbinding. Calls to the service run
 * only while isBound, which needs both the bound flag and a connected interface.
 */
package com.zenvira.whitenoise.library;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.zenvira.library.Log;
import com.zenvira.library.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class ServiceController {

    private static ServiceController instance;

    private Context context;
    /**
     * Set as soon as bindService is requested, before the connection callback, and cleared on
     * unbind. isBound also requires serviceInterface.
     */
    private boolean bound = false;

    private Intent serviceIntent;
    private WNSInterface serviceInterface;
    /**
     * Client names waiting for the connection. onServiceConnected registers and empties them, and
     * unbindClient drops a name so a later connection does not register it.
     */
    private ArrayList<String> pendingClients;

    private String serviceClassName;


    private ServiceController(Context context) {
        this.context = context.getApplicationContext();
        this.pendingClients = new ArrayList<String>();
    }

    /**
     * The first caller's context is kept, as its application context; contexts passed on later
     * calls are ignored.
     */
    public static synchronized ServiceController getInstance(Context context) {
        if(instance == null) {
            instance = new ServiceController(context);
        }

        return instance;
    }

    public void setServiceClassName(String serviceClassName) {
        this.serviceClassName = serviceClassName;
    }

    public void bindAppClient() {
        bindClient("AppClient");
    }

    /**
     * When already connected, the name is registered directly. Otherwise the intent targets the
     * configured class name relative to the package name, so "audio.Player" becomes the package
     * name plus ".audio.Player", or WhiteNoiseService when no name is set.
     */
    public void bindClient(String clientName) {

        if(isBound()) {
            Log.d("ServiceController", "Service already running.");
            registerClient(clientName);
            return;
        }
        String serviceName = "Default Service";
        if(serviceClassName != null && serviceClassName.length() > 0) {
            serviceName = serviceClassName;
            serviceIntent = new Intent();
            serviceIntent.setClassName(context,context.getPackageName() +"." +serviceClassName);
        }
        else {
            serviceIntent = new Intent(context, WhiteNoiseService.class);
        }

        int flags = Context.BIND_AUTO_CREATE;

        // BIND_IMPORTANT, available from API 14, raises the bound service's importance to match
        // the client's.
        if(Utils.getSDKInt() >= 14) {
            flags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
        }

        Log.d("ServiceController", "Binding to " + serviceName + " with flags: " + flags);
        pendingClients.add(clientName);
        // Starting the service as well as binding it keeps it running after the last unbind until
        // stopService is called.
        context.bindService(serviceIntent, connection, flags);
        context.startService(serviceIntent);

        bound = true;
    }

    public void unbindAppClient(boolean userPresent, boolean screenLocked) {
        unbindClient("AppClient", userPresent, screenLocked);
    }

    /**
     * Returns at once when not bound. Any exception during the decision or the unbinding is logged
     * as an unregistered service.
     */
    public void unbindClient(String clientName, boolean userPresent, boolean screenLocked) {
        Log.d("ServiceController", "UNBIND SERVICE = " + serviceInterface);

        if(!bound) {
            return;
        }

        try {
            WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);

            EnginePreferences prefs = EnginePreferences.getInstance(context);
            // The keep-alive decision is checked in order. Ringing while ignore_events is set, or
            // a locked screen, forces keep-alive. Otherwise background audio counts only while
            // playing, resuming or with timers running. For example, background audio on, stopped,
            // no resume, no timers and an unlocked screen gives false, and the service is stopped.
            boolean ignoreEvents = prefs.getBoolean("ignore_events", false);
            boolean keepAlive = engine.isBackgroundAudioEnabled();
            boolean restart = engine.shouldResumeAfterInterruption();
            boolean inCall = isCallActive();
            boolean timersActive = engine.hasActiveTimers();

            // If we are in a call and ignoring events we need to keep alive.
            if(inCall && ignoreEvents) {
                keepAlive = true;
                restart = true;
            }
            else if (screenLocked) {
                keepAlive = true;
                restart = true;
            }
            else if(keepAlive && !(engine.isPlaying() || restart || timersActive)){
                // background audio enabled but nothing is playing, do nothing.
                keepAlive = false;
                restart = false;
            }

            // A pending resume also keeps the service alive.
            keepAlive = keepAlive || restart;

            Log.d("ServiceController", "Unbind from service KeepAlive=" + keepAlive + " UserPresent=" + userPresent + " ScreenLocked=" + screenLocked);

            unregisterClient(clientName);
            pendingClients.remove(clientName);

            // startService again keeps the service in the started state after the unbind.
            // stopService ends the started state, so unbinding lets the system destroy it once no
            // bindings remain.
            if (keepAlive) {
                context.startService(serviceIntent);
                context.unbindService(connection);
                bound = false;
            } else {
                context.stopService(serviceIntent);
                context.unbindService(connection);
                bound = false;
            }
        }
        catch(Exception e) {
            Log.e("ServiceController", "Service is not registered: " + e.getMessage());
        }
    }

    public boolean isBound() {
        return serviceInterface != null && bound;
    }

    public void registerClient(String clientName) {
        if(isBound()) {
            try {
                serviceInterface.addClient(clientName);
            }
            catch (Exception e) {
                Log.e("ServiceController","Error registering service client: " + e.getMessage());
            }
        }
    }

    public void unregisterClient(String clientName) {
        if(isBound()) {
            try {
                serviceInterface.removeClient(clientName);
            }
            catch (Exception e) {
                Log.e("ServiceController","Error removing service client: " + e.getMessage());
            }
        }
    }

    public void shutdownService() {
        if(isBound()) {
            try {
                serviceInterface.shutdown();
            }
            catch (Exception e){
                Log.e("ServiceController","Error on shut down and exit: " + e.getMessage());
            }
        }
    }

    public void updateNotification() {
        if(isBound()) {
            try {
                serviceInterface.refreshNotification();
            }
            catch (Exception e) {
                Log.e("ServiceController","Error updating notification: " + e.getMessage());
            }
        }
    }

    /**
     * Reports true only while ringing, meaning audio mode RINGTONE or call state RINGING. An
     * answered call or any exception, such as a missing system service, gives false.
     */
    private boolean isCallActive() {
        try {
            AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(audiomanager.getMode() == AudioManager.MODE_RINGTONE || tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                return true;
            }
        }
        catch (Exception e) {
            Log.e("ServiceController","Error reading audio state: " + e.getMessage());
        }
        return false;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("ServiceController", "Service connected");
            serviceInterface = WNSInterface.WNSInterfaceStub.asInterface(binder);
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.zenvira.whitenoise.full.SERVICE_CONNECTED"));

            //Register any pending clients
            Iterator<String> i = pendingClients.iterator();
            // Queued clients are registered here because registerClient does nothing before
            // serviceInterface is set. The iterator's remove empties the queue as it goes.
            while(i.hasNext()) {
                String clientName = i.next();
                registerClient(clientName);
                i.remove();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("ServiceController","Service disconnected");
            // Clearing the interface makes isBound false even though bound stays true, so the
            // relay calls do nothing until a reconnect.
            serviceInterface = null;

            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.zenvira.whitenoise.full.SERVICE_DISCONNECTED"));

            // Remove the service notification when disconnected
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(1);
        }
    };
}
