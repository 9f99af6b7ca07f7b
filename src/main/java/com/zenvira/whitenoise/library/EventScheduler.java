/*
 * Keeps events in a waiting list until their pre-alert time, then in an active list while
 * listeners receive pre-fire (0), triggered (1), post-fire (2) and removed (3) states, plus 4 when
 * an event is added. Two wake-up paths drive processEvents. One is an exact AlarmManager broadcast
 * per event at its pre-alert time, caught by the dynamically registered AlarmReceiver. The other
 * is a one-shot java.util.Timer that scheduleNextUpdate re-arms after each change and that ticks
 * every second while any event is active. The public methods that touch the lists are synchronized
 * because processEvents runs on the timer thread as well as from the receiver. release stops the
 * timer and unregisters the receiver.
 */
package com.zenvira.whitenoise.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zenvira.library.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EventScheduler {

    /**
     * With either flag cleared, addEvent and detachEvent skip that wake-up path's scheduling.
     */
    private static boolean useAlarmManager = true;
    private static boolean useTimer = true;

    /**
     * Callbacks are posted to the main looper, so they run after the scheduler's synchronized call
     * has returned and a handler can call back into the scheduler.
     */
    public interface SchedulerListener {
        void onEventStateChanged(Event e, int state);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public class AlarmReceiver extends BroadcastReceiver {

        /**
         * Any broadcast with the scheduler's action runs a full processEvents pass. The event
         * extra is read only for logging, inside a try because unparceling can fail, so a missing
         * or unreadable extra still processes every event.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || action.length() == 0) {
                return;
            }
            if (action.equalsIgnoreCase(getAlarmAction())) {
                try {
                    Event e = intent.getParcelableExtra("com.zenvira.whitenoise.library.Event");
                    if (e != null) {
                        Log.d("EventScheduler", "AlarmManager event triggered: " + e.describe());
                    } else {
                        Log.d("EventScheduler", "AlarmManager event triggered, but couldn't resolve the event from extras. (Known N issue)");
                    }
                } catch (Exception ee) {
                    Log.e("EventScheduler","Failed to retrieve event from extras: " + ee.getMessage());
                }
                processEvents();
            }
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private ArrayList<Event> waitingEvents;
    /**
     * Holds events past their pre-alert time; they stay here through trigger and post-alert until
     * processEvents or a removal takes them out.
     */
    private ArrayList<Event> activeEvents;

    /**
     * At most one pending one-shot timer exists; scheduleNextUpdate cancels it and creates a new
     * Timer, with its own thread, each time.
     */
    private Timer updateTimer;

    private Context context;
    private ArrayList<SchedulerListener> listeners;

    private AlarmReceiver alarmReceiver;
    private AlarmManager alarmManager;

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public EventScheduler(Context context) {
        // The application context outlives any activity, so the receiver registration made with it
        // stays valid until release.
        this.context = context.getApplicationContext();
        this.waitingEvents = new ArrayList<Event>();
        this.activeEvents = new ArrayList<Event>();
        this.listeners = new ArrayList<SchedulerListener>();
        this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        this.alarmReceiver = new AlarmReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(getAlarmAction());

        // The filter uses the package-specific action that scheduleAlarm also puts in its intents.
        this.context.registerReceiver(alarmReceiver, filter);
    }

    /**
     * A second call skips the unregister because alarmReceiver is already null.
     */
    public synchronized void release() {
        cancelTimer(); //stop any running timer

        if(alarmReceiver != null) {
            context.unregisterReceiver(alarmReceiver);
            alarmReceiver = null;
        }
    }

    public synchronized void addEvent(Event e) {
        // Duplicates are found through Event.equals in either list and ignored, so an event is
        // scheduled at most once.
        if(waitingEvents.contains(e) || activeEvents.contains(e)) {
            Log.w("EventScheduler", "Adding existing event into scheduler is not permitted.");
            return;
        }

        // The date is refreshed before the alarm and the timer read the pre-alert time from the
        // event.
        e.updateDate();

        waitingEvents.add(e);
        e.setPending(true);
        e.setActive(false);

        if(useAlarmManager) {
            scheduleAlarm(e);
        }

        if(useTimer) {
            scheduleNextUpdate();
        }

        notifyListeners(e, 4); // added

        Log.d("EventScheduler", "Added event: " + e.getName());
        logScheduledEvents();
    }

    public synchronized void removeEvent(Event e) {
        detachEvent(e, true);
    }

    /**
     * This is the shared removal path; callers that already took the event out of its list pass
     * false. It cancels the alarm, re-arms the timer and notifies state 3 whether or not the event
     * was in either list.
     */
    private void detachEvent(Event e, boolean updateArrays) {
        e.setPending(false);

        if(updateArrays) {
            if (waitingEvents.contains(e)) {
                waitingEvents.remove(e);
            }
            if (activeEvents.contains(e)) {
                activeEvents.remove(e);
            }
        }

        if(useAlarmManager) {
            cancelAlarm(e);
        }

        if(useTimer) {
            scheduleNextUpdate();
        }

        notifyListeners(e, 3); // removed

        Log.d("EventScheduler", "Removed event: " + e.getName());
        logScheduledEvents();
    }

    public synchronized void clearAllEvents() {
        // Removing by object and then stepping i back keeps the index on the element that slid
        // into slot i. Each detach re-arms the timer for the events still listed.
        for(int i=0; i<waitingEvents.size(); i++) {
            Event e = waitingEvents.get(i);
            e.setPending(false);
            if(waitingEvents.remove(e)) {
                detachEvent(e, false);
                i--;
            }
        }
        waitingEvents.clear();

        for(int i=0; i<activeEvents.size(); i++) {
            Event e = activeEvents.get(i);
            e.setPending(false);
            if(activeEvents.remove(e)) {
                detachEvent(e, false);
                i--;
            }
        }
        activeEvents.clear();

        logScheduledEvents();
    }


    /**
     * Events whose tag equals the group are detached from both lists; events with other tags keep
     * their schedule.
     */
    public synchronized void removeEventsByGroup(int iGroup) {
        for(int i=0; i<waitingEvents.size(); i++) {
            Event e = waitingEvents.get(i);
            if(e.getTag() == iGroup) {
                if(waitingEvents.remove(e)) {
                    detachEvent(e, false);
                    i--;
                }
            }
        }


        for(int i=0; i<activeEvents.size(); i++) {
            Event e = activeEvents.get(i);
            if(e.getTag() == iGroup) {
                if(activeEvents.remove(e)) {
                    detachEvent(e, false);
                    i--;
                }
            }
        }

        //Make sure to do this now, since we might not schedule for any other events.
        scheduleNextUpdate();

        logScheduledEvents();
    }

    /**
     * Waiting events are ranked by seconds to pre-alert and active ones by seconds remaining, and
     * an active event already past its time (negative) is skipped. For example, a waiting event at
     * 30 and an active one at 12 returns the active one when includeActive is true.
     */
    public synchronized Event getNextEvent(boolean includeActive) {
        Event next = null;
        int shortestTime = 0;

        for(int i=0; i<waitingEvents.size(); i++) {
            Event e = waitingEvents.get(i);
            int secondsUntilPre = e.getSecondsUntilPreAlert();
            if(next == null || secondsUntilPre < shortestTime) {
                shortestTime = secondsUntilPre;
                next = e;
            }
        }

        if(includeActive) {
            for (int i = 0; i < activeEvents.size(); i++) {
                Event e = activeEvents.get(i);
                int secondsUntil = e.getSecondsRemaining();
                if (next == null || secondsUntil < shortestTime) {
                    // If this event is still active its effectively 0 seconds away.
                    if(secondsUntil >= 0) {
                        shortestTime = secondsUntil;
                        next = e;
                    }
                }
            }
        }
        return next;
    }

    public synchronized List<Event> getEventsByGroup(int iGroup) {

        List<Event> output = new ArrayList<Event>();

        for(int i=0; i<waitingEvents.size(); i++) {
            Event e = waitingEvents.get(i);
            if(e.getTag() == iGroup) {
                output.add(e);
            }
        }

        for(int i=0; i<activeEvents.size(); i++) {
            Event e = activeEvents.get(i);
            if(e.getTag() == iGroup) {
                output.add(e);
            }
        }

        // The order comes from Event's own compareTo, so waiting and active events are interleaved
        // by that ordering.
        Collections.sort(output);

        return output;
    }

    /**
     * Delay rules: any active event gives a 1-second tick. Otherwise the delay is the smallest
     * seconds-to-pre-alert among waiting events, so events at 30 and 10 give 10. A negative delay,
     * or a zero delay while events exist, becomes 1; with no events at all, no timer is started.
     */
    private void scheduleNextUpdate() {

        cancelTimer(); //stop any running timer

        int shortestTime = 1; //Always 1 second time
        Event soonestEvent = null;
        if (activeEvents.size() <= 0) {
            shortestTime = 0;
            for (int i = 0; i < waitingEvents.size(); i++) {
                Event e = waitingEvents.get(i);
                int secondsUntilPre = e.getSecondsUntilPreAlert();
                if (shortestTime == 0 || secondsUntilPre < shortestTime) {
                    soonestEvent = e;
                    shortestTime = secondsUntilPre;
                }
            }

            for (int i = 0; i < activeEvents.size(); i++) {
                Event e = activeEvents.get(i);
                int secondsUntilPre = e.getSecondsUntilPreAlert();
                if (shortestTime == 0 || secondsUntilPre < shortestTime) {
                    soonestEvent = e;
                    shortestTime = secondsUntilPre;
                }
            }
        }

        //Just in case
        if(shortestTime < 0) {
            shortestTime = 1;
        }

        if(shortestTime == 0) {
            //There is something wrong here. Since there are pending events, the timer always needs to be 1.
            if(!(activeEvents.isEmpty() && waitingEvents.isEmpty())) {
                Log.w("EventScheduler", "Warning: minTime is 0, but we have waiting or active events. Forcing minTime of 1.");
                shortestTime = 1;
            }
        }

        // The delay is in milliseconds, hence the factor of 1000. A failure to create the timer is
        // only logged, so events then move only when an alarm broadcast calls processEvents.
        if(shortestTime > 0) {
            try {

                updateTimer = new Timer();
                updateTimer.schedule(new TimerTask() {
                                         @Override
                                         public void run() {
                                             processEvents();
                                         }
                                     }, shortestTime * 1000
                );

                if (soonestEvent != null) {
                    Log.d("EventScheduler", "Next event update in " + shortestTime + " second(s) for " + soonestEvent.describe());
                }
                else {
                    Log.d("EventScheduler", "Next event update in " + shortestTime + " second(s).");
                }
            }
            catch(Exception e) {
                Log.e("EventScheduler", "Failed to start event update timer: " + e.getMessage());
            }
        }
    }

    /**
     * Cancel and purge drop the pending task; when this is called from the timer's own task, the
     * running task still finishes.
     */
    private void cancelTimer() {
        try {
            if(updateTimer != null) {
                updateTimer.cancel();
                updateTimer.purge();
                updateTimer = null;
            }
        }
        catch(Exception e) {
            Log.e("EventScheduler","Failed to stop event update timer: " + e.getMessage());
        }
    }

    /**
     * Runs one pass: waiting events at or past their pre-alert become active, each active event
     * advances one state, and then the timer is re-armed for the updated lists.
     */
    public synchronized void processEvents() {

        cancelTimer();

        // Move any waiting events that have exceeded their pre-alert time into
        // the active events list.
        for(int i=0; i<waitingEvents.size(); i++) {
            try {
                Event e = waitingEvents.get(i);
                int secondsUntilPre = e.getSecondsUntilPreAlert();
                if(secondsUntilPre <= 0) {
                    Log.d("EventScheduler", "Moving event to active: " + e.getName());
                    // If this is not a repeating event, turn off the addToScheduler flag here.
                    if(e.getRepeatSchedule() <= 0) {
                        e.setAddToScheduler(false);
                    }
                    activeEvents.add(e);
                    // The event is added to the active list before it leaves the waiting list, and
                    // stepping i back keeps the loop on the element that slid into slot i.
                    boolean removed = waitingEvents.remove(e);
                    if(removed) {
                        i--;
                    }
                }
            }
            catch (Exception e) {
                Log.e("EventScheduler", "Failed to update waiting event: " + e.getMessage());
            }
        }

        for(int i=0; i<activeEvents.size(); i++) {
            try {
                Event e = activeEvents.get(i);
                int secondsFromNow = e.getSecondsRemaining();

                // With a pre-alert, each pass before the event time notifies 0 again, once per
                // tick. After that, the first pass triggers once (1). Post-fire (2) then repeats
                // while the magnitude of seconds remaining stays within postAlert, and the next
                // pass removes the event. With postAlert 3, remaining values -1, -2 and -3
                // post-fire and -4 removes.
                if(e.getPreAlert() > 0 && (secondsFromNow > 0)) {
                    Log.d("EventScheduler", "Pre firing event: " + e.getName());
                    notifyListeners(e, 0); // pre fire
                }
                else {
                    if(!e.isActive()) {
                        Log.d("EventScheduler", "Triggering event: " + e.getName());
                        e.setActive(true);
                        notifyListeners(e, 1); // triggered
                    }
                    else {
                        if(e.getPostAlert() > 0 && (e.getPostAlert() >= Math.abs(secondsFromNow))) {
                            Log.d("EventScheduler", "Post firing event: " + e.getName());
                            notifyListeners(e, 2); // post fire
                        }
                        else {
                            Log.d("EventScheduler", "Removing event: " + e.getName());

                            // The event is removed here directly, so detachEvent is told not to
                            // touch the lists again.
                            boolean removed = activeEvents.remove(e);
                            if (removed) {
                                detachEvent(e, false);
                                i--;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.e("EventScheduler", "Failed to update active event: " + e.getMessage());
            }
        }

        scheduleNextUpdate();
    }

    // Android alarm manager alarms
    private String getAlarmAction() {
        // Prefixing the package name gives the action string shared by the receiver filter,
        // scheduleAlarm and cancelAlarm.
        return context.getPackageName() + ".ALARM_MANAGER_EVENT_TRIGGERED";
    }

    private void scheduleAlarm(Event e) {
        if(e == null) {
            return;
        }

        String action = getAlarmAction();
        Intent intent = new Intent(action);
        intent.putExtra("com.zenvira.whitenoise.library.Event", e);

        // The request code from hashCode, together with the action, identifies this event's
        // PendingIntent. FLAG_CANCEL_CURRENT drops any earlier one with that identity before the
        // new one is created.
        int requestCode = e.hashCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,requestCode,intent,PendingIntent.FLAG_CANCEL_CURRENT);

        long atTime = e.getPreAlertTimeMillis();
        // From M onward, setExactAndAllowWhileIdle lets the alarm fire during Doze. KitKat through
        // L use setExact because plain set became inexact from KitKat. Older versions use set,
        // which is exact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("EventScheduler", "Adding event to AlarmManager: " + e.describe() + " with API level: " + "M");
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d("EventScheduler", "Adding event to AlarmManager: " + e.describe() + " with API level: " + "KITKAT");
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, atTime, pendingIntent);
        } else {
            Log.d("EventScheduler", "Adding event to AlarmManager: " + e.describe() + " with API level: " + Build.VERSION.SDK_INT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, atTime, pendingIntent);
        }
    }

    private void cancelAlarm(Event e) {
        if(e == null) {
            return;
        }

        String action = getAlarmAction();
        Intent intent = new Intent(action);
        intent.putExtra("com.zenvira.whitenoise.library.Event", e);

        int requestCode = e.hashCode();

        Log.d("EventScheduler", "Removing event from alarm manager: " + e.describe());

        // PendingIntent matching ignores extras, so rebuilding the intent with the same action and
        // request code addresses the alarm set in scheduleAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,requestCode,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    private void logScheduledEvents() {
            if(waitingEvents.size() == 0 && activeEvents.size() == 0) {
                return;
            }
            Log.d("EventScheduler", "Scheduled events: ");
            for (int i=0; i<waitingEvents.size(); i++) {
                Event e = waitingEvents.get(i);
                Log.d("EventScheduler", "(Waiting) " + e.describe());
            }
            for (int i=0; i<activeEvents.size(); i++) {
                Event e = activeEvents.get(i);
                Log.d("EventScheduler", "(Active) " + e.describe());
            }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized void addListener(SchedulerListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(SchedulerListener listener) {
        listeners.remove(listener);
    }

    /**
     * A Handler is created per listener on each notification, and each runnable captures the event
     * and state as they were at this call.
     */
    private void notifyListeners(final Event e, final int state) {

        for(int i=0; i< listeners.size(); i++) {

            final SchedulerListener listener = listeners.get(i);

            // Always call the methods from the UI thread, just in case
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEventStateChanged(e, state);
                }
            });
        }
    }
}
