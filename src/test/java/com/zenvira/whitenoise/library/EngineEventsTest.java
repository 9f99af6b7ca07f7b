/*
 * Checks Event timing against the real clock and the TimerStorage formats. It covers seconds left
 * for countdown and clock-time events, the default timers a fresh engine seeds, the timers.plist
 * round trip, events carried in Intents, and legacy XML timers. Where the clock can tick between
 * creating an event and querying it, the assertions allow one second of slack.
 */
package com.zenvira.whitenoise.library;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Event timing rules and the timers.plist round trip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineEventsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void countdownAndClockEventsFireAtTheirTime() {
        Event countdown = new Event(90, "Stop", 1, 30, 0);
        int left = countdown.getSecondsRemaining();  // whole seconds, truncated
        // The time spent since construction can take a second off, so 89 is accepted too.
        assertTrue(left == 90 || left == 89);
        int untilPreAlert = countdown.getSecondsUntilPreAlert();
        // 60 matches 90 less the 30 passed to the constructor, again with one second of slack.
        assertTrue(untilPreAlert == 60 || untilPreAlert == 59);

        // A clock time that has already passed today fires tomorrow.
        Calendar past = Calendar.getInstance();
        // The time is two minutes back, so it has passed today and the next occurrence lies more
        // than 23 and at most 24 hours ahead.
        past.add(Calendar.MINUTE, -2);
        Event clock = new Event(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), "Alarm", 1, 0, 60);
        int untilTomorrow = clock.getSecondsRemaining();
        assertTrue(untilTomorrow > 23 * 3600 && untilTomorrow <= 24 * 3600);
        // getTimeLeft is the seconds remaining plus the 60 given as the last constructor argument.
        assertEquals(untilTomorrow + 60, clock.getTimeLeft());
    }

    @Test
    public void aNewInstallSeedsTheDefaultTimersOnce() throws Exception {
        try {
            List<Event> timers = WhiteNoiseEngine.getInstance(context).getEvents();
            assertEquals(3, timers.size());  // a 45 minute alarm, an 8 hour stop, an 8:00 alarm
            // The seeded list is written to timers.plist straight away, so reading the file gives
            // the same events.
            assertEquals(timers, TimerStorage.loadTimers(context, "timers.plist"));
            // A new engine must load the saved timers instead of seeding again, so the lists stay
            // equal.
            EngineTestFiles.reset();
            assertEquals(timers, WhiteNoiseEngine.getInstance(context).getEvents());
        } finally {
            EngineTestFiles.reset();
        }
    }

    @Test
    public void timersRoundTripThroughTimersPlist() {
        Event alarm = new Event(7, 30, "Wake", 1, 0, 3600);
        alarm.getEventExtras().put("eventAction", 3);
        // Bits 2 and 4 combine to 6, the value read back below.
        alarm.setRepeatSchedule(2 | 4);
        Event stop = new Event(600, "Stop", 1, 30, 0);
        List<Event> saved = new ArrayList<>();
        saved.add(alarm);
        saved.add(stop);
        // Given the base name "timers", the file is written as timers.plist.
        TimerStorage.saveTimers(context, "timers", saved);

        assertTrue(context.getFileStreamPath("timers.plist").exists());
        List<Event> loaded = TimerStorage.loadTimers(context, "timers.plist");
        assertEquals(saved, loaded);  // equal by uuid, in order
        Event back = loaded.get(0);
        assertEquals(7, back.getHour());
        assertEquals(30, back.getMinute());
        assertEquals(6, back.getRepeatSchedule());
        assertEquals(3, Event.getInt(back.getEventExtras(), "eventAction", 0));
        assertEquals(600, loaded.get(1).getCountdown());
        // A file that does not exist loads as an empty list rather than throwing.
        assertEquals(0, TimerStorage.loadTimers(context, "missing").size());
    }

    @Test
    public void anEventInAnIntentCarriesNoFileDescriptors() {
        Event event;
        do {
            event = new Event(60, "Stop", 1, 0, 0);
        } while ((event.hashCode() & 1) == 0);  // an odd hash, as half of all events have
        Intent intent = new Intent("alarm").putExtra("com.zenvira.whitenoise.library.Event", event);
        assertFalse(intent.hasFileDescriptors());
    }

    @Test
    public void legacyXmlTimersKeepTheirOwnExtras() throws Exception {
        String xml = "<timers><event><uuid>a</uuid><countdown>60</countdown></event>"
                + "<event><uuid>b</uuid><countdown>90</countdown><extras><eventAction>3</eventAction></extras></event>"
                + "<event><uuid>c</uuid><hour>7</hour></event></timers>";
        FileOutputStream out = context.openFileOutput("timers.xml", Context.MODE_PRIVATE);
        out.write(xml.getBytes("UTF-8"));
        out.close();
        List<Event> events = TimerStorage.loadTimersLegacy(context, "timers.xml");
        assertEquals(3, events.size());
        // Only the second event has extras, and the third must come back with none rather than a
        // copy of the second's.
        assertEquals(3, Event.getInt(events.get(1).getEventExtras(), "eventAction", 0));
        assertEquals(0, events.get(2).getEventExtras().count());
    }
}
