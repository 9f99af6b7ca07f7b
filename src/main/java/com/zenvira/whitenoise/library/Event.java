/*
 * Holds one alarm or countdown event as plist dictionary values (uuid, name, hour, minute,
 * countdown, tag, alerts, repeat mask, extras) and derives its next firing Date from them. Every
 * constructor ends in updateDate, which computes date from the dictionary and the current clock.
 * The time-left, pre-alert and formatting methods all measure against that stored date, so it goes
 * stale until updateDate runs again. pending and active live only in fields outside the dictionary
 * and travel through a Parcel beside the XML plist. Events sort by date and are equal when their
 * uuid strings match.
 */
package com.zenvira.whitenoise.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zenvira.library.Log;
import com.zenvira.library.Utils;
import com.zenvira.whitenoise.common.PlistBacked;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Event extends PlistBacked implements Parcelable, Comparable {

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
    /**
     * Recomputed only by updateDate; every time-left and formatting method reads this value.
     */
    private Date date;
    private boolean active = false;
    private boolean pending = false;
    /**
     * Shared by all events; the first argument is the name and the second the formatted time.
     */
    private static String dateFormat = "%1$s at %2$s";

    @Override
    public int compareTo(Object o) {
        return this.compareByDate((Event)o);
    }

    /**
     * Builds a clock-time event: countdown is stored as 0, which makes updateDate use hour and
     * minute, and ringtoneType is stored under tag.
     */
    public Event(int hour, int minute, String name, int ringtoneType, int preAlert, int postAlert) {
        NSDictionary d = getDict();
        d.put("uuid", Utils.genUUID());
        d.put("countdown", 0);
        d.put("hour", hour);
        d.put("minute", minute);
        d.put("name", name);
        d.put("tag", ringtoneType);
        d.put("preAlert", preAlert);
        d.put("postAlert", postAlert);
        d.put("eventExtras", new NSDictionary());
        updateDate();
    }

    /**
     * Builds a countdown event: hour and minute are stored as 0, and a nonzero countdown makes
     * updateDate fire that many seconds after now.
     */
    public Event(int countdown, String name, int ringtoneType, int preAlert, int postAlert) {
        NSDictionary d = getDict();
        d.put("uuid", Utils.genUUID());
        d.put("countdown", countdown);
        d.put("hour", 0);
        d.put("minute", 0);
        d.put("name", name);
        d.put("tag", ringtoneType);
        d.put("preAlert", preAlert);
        d.put("postAlert", postAlert);
        d.put("eventExtras", new NSDictionary());
        updateDate();
    }

    public Event(Parcel source) {
        try {
            // Reads the XML plist string written first by writeToParcel, so the two must keep the
            // same order.
            NSDictionary d = (NSDictionary) com.dd.plist.PropertyListParser.parse(source.readString().getBytes());
            getDict().putAll(d);

            boolean[] flags = new boolean[2];
            source.readBooleanArray(flags);
            pending = flags[0];
            active = flags[1];
        } catch (Exception e) {
            Log.e("WhiteNoise.Event", "Failed to create event from parcel: " + e.getMessage());
        }
        updateDate();
    }

    public Event(NSDictionary current) {
        super(current);
        updateDate();
    }

    public static void setDateFormat(String format) {
        if (format != null && format.length() > 0) {
            dateFormat = format;
        }
    }

    /**
     * Sets date to the next firing time, measured from the current clock.
     */
    public void updateDate() {
        int countdown = getInt("countdown", 0);
        if (countdown == 0) {
            int hour = getInt("hour", 0);
            int minute = getInt("minute", 1);
            // Bit d of the mask stands for the weekday Calendar.SUNDAY + d, so bit 0 is Sunday and
            // bit 6 is Saturday.
            int repeatSchedule = getInt("repeatSchedule", 0);

            Calendar calendar = Calendar.getInstance();
            int currHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currMinute = calendar.get(Calendar.MINUTE);
            int currDay = calendar.get(Calendar.DAY_OF_WEEK);

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            boolean success = false;

            // start searching the repeat schedule today, or tomorrow if the time has already passed
            int dayIndex = currDay -1;
            int dayField = 0;
            // If the time has already come today (9:00 at 10:00), the search starts one day later.
            if (currHour > hour || (currHour == hour && currMinute >= minute)) {
                ++dayField;
                ++dayIndex;
            }

            // Checks up to eight day offsets, so a mask whose only day is today is still found a
            // week out. Example: Wednesday 10:00, event 9:00, mask 2 (Monday); the search starts
            // at i=1 (Thursday) and matches at i=5, which is Monday 9:00.
            for (int i = dayField; i <= 7; ++i) {
                if (dayIndex > 6) {
                    dayIndex = 0;
                }

                if (((1 << dayIndex) & repeatSchedule) != 0) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.add(Calendar.DATE, i);

                    date = calendar.getTime();
                    success = true;
                    break;
                }
                ++dayIndex;
            }

            // With no bits set, the event fires once, today or tomorrow.
            if (!success) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                //  if it's 8pm, and you set an event for 7pm, this calculates 7pm tomorrow
                //  else sets it for 7pm today
                if ((currHour > hour || (currHour == hour && currMinute >= minute))) {
                    calendar.add(Calendar.DATE, 1);
                }

                date = calendar.getTime();
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            // A countdown fires that many seconds from now, whatever the hour and minute values.
            calendar.add(Calendar.SECOND, countdown);
            date = calendar.getTime();
        }
    }

    public String describe() {
        String name = getName();
        int tag = getTag();
        int countdown = getCountdown();
        int hour = getHour();
        int minute = getMinute();
        int repeat = getRepeatSchedule();
        int pre = getPreAlert();
        int post = getPostAlert();

        if (countdown > 0) {
            return "Event " + name +" ("+tag+") date: " +date + " countdown: " + countdown + " repeat: " + repeat + " preAlert: " + pre + " postAlert: " + post + " timeLeft: " + getTimeLeft();
        }
        return "Event " + name +" ("+tag+") date:" + date + " hour: " + hour + " minute: " + minute + " repeat: " + repeat + " preAlert: " + pre + " postAlert: " + post + " timeLeft: " + getTimeLeft();
    }

    public String getDescription(boolean is24Hour) {

        String override = getDescriptionOverride();
        if (override != null && override.length() > 0) {
            return override;
        }

        String name = getName();

        if (dateFormat != null && dateFormat.length() > 0) {
            // With the default format, the name Alarm and 7:00 PM give "Alarm at 7:00 PM"; a
            // non-empty descriptionOverride returns before this point.
            return String.format(dateFormat, name, formatTime(is24Hour));
        }

        return name + " at " + formatTime(is24Hour);
    }

    public String formatTime(boolean is24Hour) {
        String format = is24Hour ? "HH:mm" : "h:mm a";
        // Once 86400 or more seconds remain, the weekday is appended (for example "7:00 PM Tue")
        // so that dates past a day are not confused with today.
        int days = getSecondsRemaining() / 60 / 60 / 24;
        if (days >= 1) {
            format += " E";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        Date d = new Date(date.getTime());
        return sdf.format(d);
    }

    public int getTimeLeft() {
        int postAlert = getPostAlert();
        int secondsRemaining = getSecondsRemaining();
        // Adds postAlert seconds to the time before firing.
        return secondsRemaining + postAlert;
    }

    public int getSecondsRemaining() {
        Calendar calendar = Calendar.getInstance();
        int countdown = getCountdown();
        // Whole seconds until date; this goes negative once the date has passed.
        int timeLeft = (int)((date.getTime() - calendar.getTimeInMillis()) / 1000L);

        // For countdown events the result is capped at the countdown length.
        if (countdown > 0 && timeLeft > countdown) {
            timeLeft = countdown;
        }
        return timeLeft;
    }

    public int getSecondsUntilPreAlert() {
        int preAlert = getInt("preAlert", 0);
        int timeLeft = getSecondsRemaining();
        return timeLeft - preAlert;
    }

    public long getPreAlertTimeMillis() {
        int preAlert = getInt("preAlert", 0);
        long timeMillis = getTimeMillis();
        // Example: a preAlert of 60 moves the time 60000 ms earlier than getTimeMillis.
        return timeMillis - preAlert * 1000;
    }

    public long getTimeMillis() {
        return date.getTime();
    }

    public void setPending(boolean value) {
        pending = value;
    }

    public boolean isPending() {
        return pending;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public boolean isActive() {
        return active;
    }

    public void setSnoozed(boolean value) {
        NSDictionary d = getDict();
        d.put("snooze", value);
    }

    public boolean isSnoozed() {
        return getBoolean("snooze", false);
    }

    public void setAddToScheduler(boolean value) {
        NSDictionary d = getDict();
        d.put("addToScheduler", value);
    }

    public boolean isAddToScheduler() {
        return getBoolean("addToScheduler", false);
    }

    public String getUuid() {
        return getString("uuid", "");
    }

    public void setUuid(String uuid) {
        NSDictionary d = getDict();
        d.put("uuid", uuid);
    }

    public int getCountdown() {
        return getInt("countdown", 0);
    }

    public int getHour() {
        return getInt("hour", 0);
    }

    public int getMinute() {
        return getInt("minute", 0);
    }

    public int getTag() {
        return getInt("tag", 0);
    }

    public int getPostAlert() {
        return getInt("postAlert", 0);
    }

    public int getPreAlert() {
        return getInt("preAlert", 0);
    }

    public String getName() {
        return getString("name", "");
    }

    public void setDescriptionOverride(String override) {
        NSDictionary d = getDict();
        d.put("descriptionOverride", override);
    }

    public String getDescriptionOverride() {
        return getString("descriptionOverride", "");
    }

    public int getRepeatSchedule() {
        return getInt("repeatSchedule", 0);
    }

    public void setRepeatSchedule(int repeatSchedule) {
        NSDictionary d = getDict();
        d.put("repeatSchedule", repeatSchedule);
    }

    /**
     * Stores an empty dictionary when the value is missing or is not a dictionary, so callers
     * always get a map that is kept in this event's plist.
     */
    public NSDictionary getEventExtras() {
        NSDictionary dict = getDict();
        NSObject extras = dict.get((Object) "eventExtras");
        if (extras == null || !(extras instanceof NSDictionary)) {
            NSDictionary newExtras = new NSDictionary();
            dict.put("eventExtras", newExtras);
            return newExtras;
        }
        return (NSDictionary)extras;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the dictionary as an XML plist, then [pending, active], which is the order the Parcel
     * constructor reads them in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dict.toXMLPropertyList());
        dest.writeBooleanArray(new boolean[]{pending, active});
    }

    /**
     * Compares the date values as they stand, so events sort by when they fire rather than by
     * identity.
     */
    public int compareByDate(Event anotherEvent) {
        return this.date.compareTo(anotherEvent.getDate());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Event) {
            Event other = (Event)o;
            return getUuid().equals(other.getUuid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getUuid().hashCode();
    }
}
