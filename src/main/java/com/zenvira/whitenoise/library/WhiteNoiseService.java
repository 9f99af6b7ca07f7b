/*
 * Runs a sticky Android background service that keeps the shared playback engine alive. It shows a
 * media-style notification while audio plays and reacts to system broadcasts, in-process
 * broadcasts and notification buttons. onCreate fetches and initializes the engine singleton,
 * registers a system receiver and a local receiver, then builds the notification, refreshes
 * widgets and may restart audio that was left playing. Bound clients use the binder stub to add or
 * remove widget and app clients. Those counts, together with clientsBound, keepNotification and
 * wasInterrupted, decide when updateNotification puts the service in the foreground or removes the
 * notification, and when stopIfIdle or the delayed shutdown check stops the service. onDestroy
 * unregisters every receiver and releases the engine.
 */
package com.zenvira.whitenoise.library;

import com.zenvira.whitenoise.generator.noisf.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvira.library.Log;
import com.zenvira.library.Utils;
import com.zenvira.library.helpers.NotificationHelper;
import com.zenvira.whitenoise.common.SoundScene;

import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/*
This is the service component of the app. This will manage all the background operations
 */
public class WhiteNoiseService extends Service{

    /**
     * Set from the engine singleton in onCreate and nulled in onDestroy; updateNotification and
     * resumeAfterInterruption check for null, while the other methods assume it is set.
     */
    private WhiteNoiseEngine engine;

    private LocalEventReceiver localReceiver;
    private NotificationManager notificationManager;
    private SystemEventReceiver systemReceiver;
    /**
     * Registered lazily by updateNotification only while a notification is shown, and unregistered
     * when the notification is removed or in onDestroy; null means not registered, which keeps
     * register and unregister from running twice.
     */
    private NotificationControlReceiver notificationReceiver;

    /**
     * One-shot timer created by scheduleShutdownCheck; null when no check is pending.
     */
    private Timer shutdownTimer;

    /**
     * Number of addClient calls minus removeClient calls for each client type, clamped at zero;
     * onUnbind does not reset these counts.
     */
    private int widgetClientCount = 0;
    private int appClientCount = 0;

    /**
     * True from onBind or onRebind until onUnbind, so client counts left over after an unbind are
     * ignored by hasAppClients and hasWidgetClients.
     */
    private boolean clientsBound = false;
    /**
     * When true, updateNotification keeps posting the notification outside the foreground even
     * though nothing plays; only pausing from the notification sets it, and most other paths clear
     * it.
     */
    private boolean keepNotification = false;
    /**
     * Recorded from the END_AUDIO_INTERRUPTION extra when background audio is disabled, and
     * consumed once by resumeAfterInterruption on the next client connection.
     */
    private boolean wasInterrupted = false;
    /**
     * Time zone ID stored at creation and replaced on a real change; it is compared
     * case-insensitively to filter out repeated broadcasts for the same zone.
     */
    private String timeZone = "";
    /**
     * Package name plus a dot; for package "a.b" the play button action becomes
     * "a.b.ACTION_PLAY_PAUSE". The PendingIntents, the receiver filter and
     * handleNotificationAction all build actions from this prefix, so they must stay in step.
     */
    private String actionPrefix = "";

    /**
     * Most recent startId; stopSelfResult stops the service only if this id still matches the
     * latest start request, and it stays 0 if the service was only bound.
     */
    private int lastStartId = 0;

    /**
     * Each add or remove of a client is followed by a notification refresh, so the notification
     * reflects client changes at once.
     */
    private WNSInterface.WNSInterfaceStub binder = new WNSInterface.WNSInterfaceStub() {

        @Override
        public void refreshNotification() throws RemoteException {
            updateNotification();
        }

        @Override
        public void shutdown() {
            exitApp();
        }

        @Override
        public void addClient(String type) {
            registerClient(type);
            updateNotification();
        }

        @Override
        public void removeClient(String type) {
            unregisterClient(type);
            updateNotification();
        }
    };

    /**
     * The order matters: state is saved and audio focus released in shutdownActions before the
     * engine stops and shuts down, because System.exit then ends the whole process.
     */
    public void exitApp(){

        shutdownActions();
        engine.stop();
        engine.killAllTimers();
        engine.shutdown();
        stopSelfResult(lastStartId);
        System.exit(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder instance.
        onClientConnected();
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Delivered only because onUnbind returns true; it repeats the bind-time setup.
        onClientConnected();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing this means a paused notification disappears on unbind unless audio is still
        // playing.
        keepNotification = false;
        updateNotification();

        // The counts are checked before clientsBound is cleared below, so they still count here;
        // the service stops only when nothing is bound, playing, timed or waiting to resume.
        if(!hasActiveClients() && !engine.isPlaying() && !engine.hasActiveTimers() && !engine.shouldResumeAfterInterruption()){
            stopIfIdle();
        }

        Log.d("WhiteNoiseService","Client onUnbind. Total number of clients: "+totalClientCount());
        clientsBound = false;
        return true;
    }


    /**
     * Cancelling the pending shutdown check lets a client that returns within its one-second delay
     * keep the service running; startup actions run only when the engine is not already playing.
     */
    private void onClientConnected(){
        clientsBound = true;
        cancelShutdownTimer();
        keepNotification = false;
        updateNotification();

        if(!engine.isPlaying()) {
            startupActions();
        }

        Log.d("WhiteNoiseService","Client onBind. Total number of clients: "+totalClientCount());

        // resume audio, if necessary
        resumeAfterInterruption();
    }

    private void registerClient(String client){
        // Any type other than "WidgetClient", including null, is counted as an app client.
        if(client != null && client.equals("WidgetClient")){
            widgetClientCount++;
            Log.d("WhiteNoiseService","Registered widget client. Number of widget clients: "+getWidgetClientCount());
        }else {
            appClientCount++;
            Log.d("WhiteNoiseService","Registered app client. Number of app clients: "+getAppClientCount());
        }
    }

    private void unregisterClient(String client){
        if(client != null && client.equals("WidgetClient")){
            widgetClientCount--;
            // Clamping keeps an unmatched removeClient from driving the count below zero.
            if(widgetClientCount < 0){
                widgetClientCount = 0;
            }
            Log.d("WhiteNoiseService","Unregistered widget client. Number of widget clients: "+getWidgetClientCount());
        }else{
            appClientCount--;
            if(appClientCount < 0){
                appClientCount = 0;
            }
            Log.d("WhiteNoiseService","Unregistered app client. Number of app clients: "+getAppClientCount());
        }
    }

    private boolean hasActiveClients(){
        return hasAppClients() || hasWidgetClients();
    }

    private boolean hasAppClients(){
        return clientsBound && getAppClientCount() > 0;
    }

    private boolean hasWidgetClients(){
        return clientsBound && getWidgetClientCount() > 0;
    }

    /**
     * Ignores clientsBound and is used only for logging.
     */
    private int totalClientCount(){
        return getWidgetClientCount() + getAppClientCount();
    }


    private int getWidgetClientCount(){
        return widgetClientCount;
    }

    private int getAppClientCount(){
        return appClientCount;
    }

    /**
     * Override this to keep the service from automatically shutting down
     *
     * @return True if this service should be kept active
     */
    public boolean keepServiceAlive(){
        // The base version returns false, so stopIfIdle stops the service unless the engine has
        // active timers.
        return false;
    }

    /**
     * The focus result is only logged, so autoplay below does not depend on it; autoplay starts
     * only when the preference is set and neither normal nor alarm audio is playing.
     */
    private void startupActions(){
        Log.d("WhiteNoiseService","Performing start up actions.");

        // make sure we have audio focus
        boolean hasFocus = engine.requestAudioFocus();

        // register remote controls
        engine.registerRemoteControls();

        Log.d("WhiteNoiseService","Audio focus granted: "+hasFocus);

        EnginePreferences prefs = EnginePreferences.getInstance(this);

        boolean autoPlay = prefs.getBoolean("autoplay_audio",false);

        Log.d("WhiteNoiseService","autoPlay = "+autoPlay+" isPlaying = "+engine.isPlaying()+" isAlarmPlaying = "+engine.isAlarmPlaying());

        // start playback if the app requested it
        if(autoPlay && !engine.isPlaying() && !engine.isAlarmPlaying()) {
            Log.d("WhiteNoiseService","Starting audio from auto play setting.");
            engine.play();
        }
    }

    /**
     * Does not stop playback itself; callers stop the engine before or after this, depending on
     * whether the service should keep running.
     */
    private void shutdownActions(){
        Log.d("WhiteNoiseService","Performing shut down actions.");

        engine.saveState();
        engine.abandonAudioFocus();
        engine.unregisterRemoteControls();
    }

    /*
    Restarts audio if the engine was left in a playing state but is not actually playing
     */
    private void autoRestartAudio(){
        // Covers a sticky restart: if the stored "engine_playing" flag is true, background audio
        // is enabled and neither normal nor alarm audio plays, playback restarts; with the flag
        // false nothing happens.
        EnginePreferences prefs = EnginePreferences.getInstance(this);
        boolean engineIsPlaying = prefs.getBoolean("engine_playing",false);
        boolean serviceIsPlaying = engine.isPlaying();
        boolean alarmServiceIsPlaying = engine.isAlarmPlaying();

        // This will determine if the audio should be restarted in the background.
        if(engineIsPlaying && engine.isBackgroundAudioEnabled() && !serviceIsPlaying && !alarmServiceIsPlaying){
            Log.d("WhiteNoiseService","Attempting to automatically restart audio. Engine was left in an abnormal state.");
            engine.play();
        }
    }

    private void resumeAfterInterruption(){
        // If audio was interrupted, resume it
        if(wasInterrupted){
            // The flag is cleared before the null check so a stale interruption cannot trigger a
            // resume later.
            wasInterrupted = false;
            if(engine == null){
                return;
            }

            if(!engine.isPlaying()){
                Log.d("WhiteNoiseService","Resuming audio after interruption");
                engine.play();
            }
        }
    }

    /**
     * With no timers and no keep-alive request the service is stopped outright; otherwise playback
     * stops and state is saved, but the service keeps running so scheduled timers can still fire.
     */
    private void stopIfIdle(){
        boolean isNeeded = keepServiceAlive();
        boolean hasActiveTimers = engine.hasActiveTimers();

        if(!hasActiveTimers && !isNeeded) {
            Log.d("WhiteNoiseService","Shutting down service, engine has no events.");
            engine.stop();
            stopSelfResult(lastStartId);
        }else{
            Log.d("WhiteNoiseService","Simulating shutdown, engine has events or it was requested to keep service alive. (events="+hasActiveTimers+" isNeeded="+isNeeded+")");
            engine.stop();
            shutdownActions();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);

        Log.d("WhiteNoiseService", "onStartCommand " + "flags: " + flags + " startId: " + startId);


        // Kept so later stopSelfResult calls refer to this start request.
        lastStartId = startId;

        // START_STICKY asks the system to recreate the service after it is killed;
        // autoRestartAudio in onCreate then decides whether playback resumes.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.init(getApplicationContext(), true);
        Log.d("WhiteNoiseService", "Init Service for " + Utils.buildInitString(this));

        // get the engine instance
        engine = WhiteNoiseEngine.getInstance(getApplicationContext());

        // initialize engine if needed
        if(!engine.isInitialized()){
            // The engine is a shared singleton, so it is initialized only on its first use.
            engine.init();
        }

        // naming
        actionPrefix = getPackageName()+".";

        // Starting value for the change check in the time zone branch of SystemEventReceiver.
        timeZone = TimeZone.getDefault().getID();

        Log.d("WhiteNoiseService", "Storing current time zone as: " + timeZone);

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // register system event receiver
        systemReceiver = new SystemEventReceiver();

        // Registered with Context.registerReceiver, so it gets system broadcasts and the app's
        // service actions from outside this process.
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction("com.zenvira.whitenoise.service.shutdown");
        systemFilter.addAction(Intent.ACTION_TIME_CHANGED);
        systemFilter.addAction("com.zenvira.whitenoise.service.ALARM_SHUTDOWN");
        systemFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        systemFilter.addAction("com.zenvira.whitenoise.service.BACKUP_EVENT");
        systemFilter.addAction(Intent.ACTION_DOCK_EVENT);
        systemFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(systemReceiver,systemFilter);

        // register local event receiver
        localReceiver = new LocalEventReceiver();

        // Registered with LocalBroadcastManager, so these actions are received only from inside
        // this process.
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.zenvira.whitenoise.base.REFRESH_VIEWS");
        localFilter.addAction("com.zenvira.whitenoise.base.EVENT_SCHEDULER_UPDATE");
        localFilter.addAction("com.zenvira.whitenoise.base.EXIT_APP");
        localFilter.addAction("com.zenvira.whitenoise.base.ALARM_START");
        localFilter.addAction("com.zenvira.whitenoise.base.BEGIN_AUDIO_INTERRUPTION");
        localFilter.addAction("com.zenvira.whitenoise.base.END_AUDIO_INTERRUPTION");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localReceiver, localFilter);


        // create the notification
        updateNotification();

        // update widgets at startup
        updateWidgets();

        // detect if the service was restarted
        autoRestartAudio();

        Log.d("WhiteNoiseService","Service created.");
    }

    @Override
    public void onDestroy() {

        // The timer is cancelled first so a pending check cannot call stopSelfResult during
        // teardown; state is saved before the engine is shut down and nulled, after which
        // updateNotification returns early.
        cancelShutdownTimer();

        // shutdown the engine
        shutdownActions();

        // unregister system receiver
        unregisterReceiver(systemReceiver);
        systemReceiver = null;

        // unregister notification receiver
        if(notificationReceiver != null){
            unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }

        // unregister local receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localReceiver);
        localReceiver = null;

        // release engine
        if(engine != null) {
            engine.killAllTimers();
            engine.shutdown();
            engine = null;
        }

        keepNotification = false;

        // stopForeground(true) removes a foreground notification, and cancel(1) also removes one
        // posted with notify while the service was not in the foreground.
        stopForeground(true);
        stopSelfResult(lastStartId);
        notificationManager.cancel(1);

        Log.d("WhiteNoiseService","Service destroyed");
        super.onDestroy();
    }

    /*
        This will build a notification for the engine state if needed
     */
    private Notification buildNotification(){
        // Title choice: alarm plus music uses the music alarm string; alarm with a scene uses its
        // titles; alarm without a scene uses the alarm string; otherwise a scene of scene type
        // uses the custom mix string, another scene uses its titles, and no scene leaves the title
        // empty.
        boolean alarmPlaying = engine.isAlarmPlaying();

        String title = "";
        String appTitle = getString(R.string.app_name);
        String submenu = "";

        if(alarmPlaying){
            if(engine.isMusicPlaying()){
                title = getString(R.string.event_music_alarm);
            }else{
                SoundScene alarmScene = engine.getCrossFadeScene();
                if(alarmScene != null) {
                    title = alarmScene.getTitles();
                }else{
                    title = getString(R.string.alarm_activated);
                }
            }
        }else {
            SoundScene currentScene = engine.getCrossFadeScene();
            if (currentScene != null) {
                if(currentScene.isTypeScene()){
                    title = getString(R.string.custom_mix);
                }else{
                    title = currentScene.getTitles();
                }
            }
        }

        EventScheduler scheduler = engine.getScheduler();
        // The subtext shows the next scheduled event, formatted in 12 or 24 hour time according to
        // the device setting; with no event it stays empty.
        Event nextEvent = scheduler.getNextEvent(true);
        if(nextEvent != null){
            submenu = nextEvent.getDescription(Utils.is24HourTime(this));
        }

        NotificationHelper.BuilderInterface builderInterface;

        EnginePreferences prefs = EnginePreferences.getInstance(this);
        boolean disableRemoteControls = prefs.getBoolean("disable_remote_controls", false);
        // The helper receives the inverse of the disable preference, so remote controls stay on by
        // default.
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext(), !disableRemoteControls);
        builderInterface = notificationHelper.getBuilder();

        builderInterface.setWhen(0);
        builderInterface.setSmallIcon(R.drawable.ic_notification);
        builderInterface.setContentTitle(title);
        builderInterface.setContentText(appTitle);
        builderInterface.setSubText(submenu);
        builderInterface.setVisibility(1);

        // link the notification with the media session
        builderInterface.setSessionToken(engine.getMediaSessionToken());

        // Normally a tap opens the app; during an alarm it opens the package's AlarmActivity,
        // reusing an existing top instance, and FLAG_UPDATE_CURRENT refreshes any matching
        // PendingIntent.
        if(!alarmPlaying) {
            PendingIntent appIntent = Utils.getAppPendingIntent(this);
            builderInterface.setContentIntent(appIntent);
        }else{
            Intent i = new Intent();
            i.setClassName(getPackageName(),getPackageName()+".AlarmActivity");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            builderInterface.setContentIntent(pendingIntent);
        }

        builderInterface.setPriority(1);


        // set ongoing
        boolean ongoing = engine.isPlaying() || engine.isMusicPlaying();
        builderInterface.setOngoing(ongoing);
        builderInterface.setContentInfo("");

        if(disableRemoteControls == false) {

            PendingIntent prev = null;
            PendingIntent next = null;

            // During an alarm prev and next stay null and the play or pause button is skipped
            // below too, so an alarm notification gets no action buttons.
            if (!alarmPlaying) {
                // build filter
                Intent prevIntent = new Intent(actionPrefix + "ACTION_PREVIOUS");
                Intent nextIntent = new Intent(actionPrefix + "ACTION_NEXT");

                // All broadcasts use request code 0 but have different actions, so they are
                // distinct PendingIntents; FLAG_CANCEL_CURRENT replaces any previous one with a
                // fresh instance.
                prev = PendingIntent.getBroadcast(getApplicationContext(), 0, prevIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                next = PendingIntent.getBroadcast(getApplicationContext(), 0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            Intent playPauseIntent = new Intent(actionPrefix + "ACTION_PLAY_PAUSE");
            PendingIntent playPause = PendingIntent.getBroadcast(getApplicationContext(), 0, playPauseIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            if (prev != null) {
                builderInterface.addAction(R.drawable.ic_stat_av_previous, getString(R.string.prev), prev);
            }

            if (!alarmPlaying) {
                int iconResId = ongoing ? R.drawable.ic_stat_av_pause : R.drawable.ic_stat_av_play;
                String label = ongoing ? getString(R.string.pause) : getString(R.string.play);
                // Indices 0, 1 and 2 refer to prev, play or pause and next in the order they are
                // added; all three exist only in this non-alarm branch.
                builderInterface.setShowActionsInCompactView(0, 1, 2);
                builderInterface.addAction(iconResId, label, playPause);
            }

            if (next != null) {
                builderInterface.addAction(R.drawable.ic_stat_av_next, getString(R.string.next), next);
            }
        }

        // Fired when the user dismisses the notification; handled as ACTION_DELETE by
        // handleNotificationAction.
        Intent deleteIntent = new Intent(actionPrefix + "ACTION_DELETE");
        PendingIntent delete = PendingIntent.getBroadcast(getApplicationContext(), 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builderInterface.setDeleteIntent(delete);

        Notification notification = builderInterface.build();

        return notification;
    }

    public void updateWidgets(){
        // getIdentifier returns 0 when the package has no "playback_widget" xml resource, and then
        // no broadcast is sent.
        int layoutId = getResources().getIdentifier("playback_widget","xml",getPackageName());

        if(layoutId != 0) {

            int[] ids = {layoutId};

            String packageName = getPackageName();

            // The explicit component limits the update broadcast to that provider class within
            // this package.
            ComponentName cn = new ComponentName(packageName, "com.zenvira.core.widget.PlaybackWidgetProvider");
            Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            i.setComponent(cn);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(i);
        }
    }

    /*
    This will update the notification and put the service in the foreground if needed.
    Returns true if the service was put in foreground state
     */
    public boolean updateNotification(){
        // might be called due to a time change event, but engine might not be started
        if(engine == null){
            // Reached after onDestroy nulled the engine, such as from a late time change
            // broadcast.
            return false;
        }

        boolean isPlaying = engine.isPlaying() || engine.isMusicPlaying();

        // if we're not playing and we shouldn't keep the notification alive remove it
        if(isPlaying == false && keepNotification == false){

            // Three outcomes: playing goes foreground, paused with keepNotification posts a plain
            // notification, and paused without it removes everything and returns false.
            Log.d("WhiteNoiseService","Removing notification, clients are connected or engine is not playing.");

            // not playing, remove from foreground and hide notification
            stopForeground(true);
            notificationManager.cancel(1);

            // unregister the notification controls receiver if we have one
            if(notificationReceiver != null){
                Log.d("WhiteNoiseService", "Un-registering notification controls receiver.");
                unregisterReceiver(notificationReceiver);
                notificationReceiver = null;
            }
            return false;
        }


        // build notification
        Notification notification = buildNotification();

        // we are playing or we have a keep alive request
        boolean isInForeground = isPlaying;

        // Only active playback holds the foreground; a kept paused notification reuses id 1
        // through notify, so it replaces the foreground one in place.
        if(isInForeground){

            Log.d("WhiteNoiseService","Updating notification and putting service in foreground.");

            // put in foreground
            startForeground(1, notification);

        }else{

            Log.d("WhiteNoiseService","Updating notification and removing service from foreground.");

            stopForeground(true);
            notificationManager.notify(1, notification);
        }


        // register notification intent filter
        if(notificationReceiver == null){

            // Registered once and kept for as long as a notification is shown, so the buttons keep
            // working between updates.
            Log.d("WhiteNoiseService","Registering notification controls receiver.");

            IntentFilter filter = new IntentFilter();
            filter.addAction(actionPrefix + "ACTION_PREVIOUS");
            filter.addAction(actionPrefix + "ACTION_NEXT");
            filter.addAction(actionPrefix + "ACTION_PLAY_PAUSE");
            filter.addAction(actionPrefix + "ACTION_DELETE");
            notificationReceiver = new NotificationControlReceiver();
            registerReceiver(notificationReceiver, filter);
        }

        // return true if foreground, otherwise false
        return isInForeground;
    }

    public void cancelShutdownTimer(){
        // Cancelling an already cancelled Timer has no effect, and nulling the field lets the next
        // schedule start fresh.
        if(shutdownTimer != null){
            shutdownTimer.cancel();
            shutdownTimer = null;
        }
    }

    /**
     * After 1000 ms on the Timer's own thread, the service stops unless an app client is bound by
     * then; widget clients do not keep it alive.
     */
    public void scheduleShutdownCheck(){

        // always cancel existing timer if possible
        cancelShutdownTimer();

        shutdownTimer = new Timer();
        shutdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // client has not reconnected by this point so shut down the service
                if(!hasAppClients()) {
                    Log.e("WhiteNoiseService","Clients has not yet returned, shutting down.");
                    stopSelfResult(lastStartId);
                }
            }
        }, 1000);
    }

    public class SystemEventReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // This local engine comes from the singleton, while the time zone branch reads the
            // service field explicitly.
            WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(getApplicationContext());

            if(intent.getAction().equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)){
                // refresh the notification when the system time is set
                updateNotification();

            } else if(intent.getAction().equalsIgnoreCase("com.zenvira.whitenoise.service.ALARM_SHUTDOWN")){
                // stop the engine when the alarm shuts down
                engine.stop();
            } else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_TIMEZONE_CHANGED)){
                // recalculate clock events when the time zone changes
                String eventTZ = intent.getStringExtra("time-zone");
                // Only a non-empty zone that differs from the stored one triggers recalculation,
                // so a broadcast for the same zone does nothing.
                if(eventTZ != null && eventTZ.length() > 0) {
                    if (timeZone.equalsIgnoreCase(eventTZ) == false) { // timezone changed
                        Log.d("WhiteNoiseServiceReceiver", "Time zone changed from: " + timeZone + " to: " + eventTZ + ", recalculating clock events.");
                        timeZone = eventTZ;

                        EventScheduler scheduler = WhiteNoiseService.this.engine.getScheduler();

                        List<Event> events = scheduler.getEventsByGroup(1);

                        Event e;
                        for(int i = 0; i < events.size(); i++){
                            e = events.get(i);

                            // Events with a positive countdown are skipped; each other group-1
                            // event is unscheduled before its date is recomputed, then scheduled
                            // again, so the old entry is removed first.
                            if(e.getCountdown() > 0){
                                continue;
                            }

                            engine.unscheduleEvent(e);

                            e.updateDate();

                            engine.scheduleEvent(e);
                        }
                    }
                }

            } else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_DOCK_EVENT)){

                Bundle b = intent.getExtras();

                /*
                Handle stopping engine when device is undocked
                 */
                int state = b.getInt(Intent.EXTRA_DOCK_STATE);
                // Dock state 0 is the undock path; any other state is ignored.
                if(state == 0){

                    EnginePreferences prefs = EnginePreferences.getInstance(getApplicationContext());
                    boolean ignoreExternalEvents = prefs.getBoolean("ignore_events", false);
                    if(ignoreExternalEvents){
                        Log.d("WhiteNoiseServiceReceiver", "Ignoring undock event, prevent interruptions is enabled.");

                    }else {
                        Log.d("WhiteNoiseServiceReceiver", "Stopping sound due to undock event (isPlaying=" + engine.isPlaying()+")");
                        engine.stop();
                        engine.sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);

                        // The service is stopped only when no app client is bound; with an app
                        // open it keeps running while stopped.
                        if(!hasAppClients()){
                            WhiteNoiseService.this.stopIfIdle();
                        }
                    }
                }

            }else if(intent.getAction().equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){

                // Unlike undock, this path also clears keepNotification and refreshes the
                // notification and widgets directly.
                EnginePreferences prefs = EnginePreferences.getInstance(getApplicationContext());
                boolean ignoreExternalEvents = prefs.getBoolean("ignore_events", false);
                if(ignoreExternalEvents){
                    Log.d("WhiteNoiseServiceReceiver", "Ignoring audio route change to speaker, prevent interruptions is enabled.");

                }else {
                    Log.d("WhiteNoiseServiceReceiver", "Stopping sound due to audio route change to device speaker (isPlaying=" + engine.isPlaying()+")");
                    engine.stop();

                    keepNotification = false;
                    updateNotification();
                    updateWidgets();
                    engine.sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);

                    if(!hasAppClients()){
                        WhiteNoiseService.this.stopIfIdle();
                    }
                }

            }else if(intent.getAction().equalsIgnoreCase("com.zenvira.whitenoise.service.BACKUP_EVENT")){

                Log.d("WhiteNoiseServiceReceiver","Backup event triggered.");

                // Hands the backup trigger to the scheduler to process its pending events.
                engine.getScheduler().processEvents();

            }

        }
    }

    public class NotificationControlReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is ignored, so handleNotificationAction never receives
            // null.
            if(action == null){
                return;
            }

            handleNotificationAction(action);
        }
    }

    /**
     * Each action sends a REFRESH_VIEWS broadcast at the end, whose action the local receiver also
     * handles by refreshing the notification and widgets.
     */
    public void handleNotificationAction(String action){
        EnginePreferences prefs = EnginePreferences.getInstance(this);
        final boolean crossFadeEnabled = prefs.getBoolean("crossFadeVolume",false);
        WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(getApplicationContext());

        if(action.equalsIgnoreCase(actionPrefix + "ACTION_PREVIOUS")){
            Log.d("WhiteNoiseService","Notification ACTION_PREVIOUS performed.");

            // With cross-fade the engine switches to the previous index in the current category at
            // level 1.0; otherwise cross-fade is disabled and the previous scene plays directly.
            if(crossFadeEnabled){
                engine.switchCategoryAt(engine.getPreviousIndex(),engine.getCategory(),1.0f);
            }else {
                engine.setCrossFadeEnabled(false);
                engine.skipToPreviousScene();
                engine.play();
            }

            keepNotification = false;

        }else if(action.equalsIgnoreCase(actionPrefix + "ACTION_NEXT")){
            Log.d("WhiteNoiseService","Notification ACTION_NEXT performed.");

            if(crossFadeEnabled){
                engine.switchCategoryAt(engine.getNextIndex(), engine.getCategory(),1.0f);
            }else {
                engine.setCrossFadeEnabled(false);
                engine.skipToNextScene();
                engine.play();
            }

            keepNotification = false;

        }else if(action.equalsIgnoreCase(actionPrefix + "ACTION_PLAY_PAUSE")){
            Log.d("WhiteNoiseService","Notification ACTION_PLAY_PAUSE performed.");

            if(engine.isPlaying()){
                // Pausing sets keepNotification so the paused notification stays visible outside
                // the foreground and can be resumed; resuming clears it.
                keepNotification = true;
                engine.stop();
            }else{
                keepNotification = false;

                if(crossFadeEnabled){
                    // With cross-fade, resuming switches back into the active index, not a plain
                    // play.
                    engine.switchCategoryAt(engine.getActiveIndex(),engine.getCategory(),1.0f);
                }else {
                    engine.play();
                }
            }

        }else if(action.equalsIgnoreCase(actionPrefix + "ACTION_DELETE")){
            Log.d("WhiteNoiseService","Notification ACTION_DELETE performed.");
            engine.stop();
            keepNotification = false;

            // Dismissal stops playback and then stops or parks the service, depending on timers
            // and keepServiceAlive.
            stopIfIdle();

        }

        engine.sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);
    }

    private class LocalEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equalsIgnoreCase("com.zenvira.whitenoise.base.EVENT_SCHEDULER_UPDATE")) {
                // The notification is refreshed before the state checks, so it updates even when
                // the early returns below are taken.
                updateNotification();

                {
                    // shut the service down when the current alarm ends if needed.
                    int eventState = intent.getIntExtra("eventState", -1);

                    // A missing eventState extra reads as -1 and ends handling here.
                    if (eventState < 0){
                        return;
                    }

                    // Only state 3 with no app client bound may stop the service, and only for an
                    // active event whose extras hold eventAction 1; a missing Event parcel ends
                    // handling.
                    if (eventState == 3 && !hasAppClients()) {

                        Event e = intent.getParcelableExtra("com.zenvira.whitenoise.library.Event");

                        if(e == null){
                            return;
                        }

                        com.dd.plist.NSDictionary extras = e.getEventExtras();
                        int eventAction = Event.getInt(extras, "eventAction", 0);

                        if(eventAction == 1 && e.isActive()){
                            stopIfIdle();
                        }
                    }
                }

            }else if(action.equalsIgnoreCase("com.zenvira.whitenoise.base.EXIT_APP")) {

                // The process exits only when no bound client is counted; otherwise the request is
                // ignored.
                if(!hasActiveClients()){
                    exitApp();
                }

            }else if(action.equalsIgnoreCase("com.zenvira.whitenoise.base.REFRESH_VIEWS")) {

                // tell our notification to refresh state
                updateNotification();
                updateWidgets();

            }else if(action.equalsIgnoreCase("com.zenvira.whitenoise.base.ALARM_START")) {

                // re-send the alarm start intent as a package-prefixed broadcast
                Intent forwardIntent = new Intent(getPackageName() + ".com.zenvira.whitenoise.base.ALARM_START");
                forwardIntent.putExtra("com.zenvira.whitenoise.library.Event", (Parcelable)intent.getParcelableExtra("com.zenvira.whitenoise.library.Event"));
                sendBroadcast(forwardIntent);

            }else if(action.equalsIgnoreCase("com.zenvira.whitenoise.base.END_AUDIO_INTERRUPTION")) {

                WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(getApplicationContext());

                // If we run in the background then auto play sound
                if(engine.isBackgroundAudioEnabled()){
                    if(!engine.isPlaying()){
                        Log.d("WhiteNoiseService","Resuming audio after interruption");
                        engine.play();
                    }
                }else{
                    // The flag is kept for resumeAfterInterruption, and the extra is removed from
                    // this intent object once it has been read.
                    wasInterrupted = intent.getBooleanExtra("audio_interrupted",false);

                    intent.removeExtra("audio_interrupted");

                    /*
                    We will stop the service after a small wait in order to check if the app is in the background
                     */
                    if(!hasAppClients()){

                        WhiteNoiseService.this.scheduleShutdownCheck();

                    } else if(!engine.isPlaying()){

                        Log.d("WhiteNoiseService","Resuming audio after interruption");

                        engine.play();

                    }
                }

                // Sent on both paths so views and the notification show the resumed or stopped
                // state.
                engine.sendBroadcast("com.zenvira.whitenoise.base.REFRESH_VIEWS", null);

            }
        }
    }
}
