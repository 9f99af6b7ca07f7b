/*
 * Models a mix of sounds. Scene metadata (uid, content type, favourite flag, play duration,
 * version, tint, dates) sits in the inherited dictionary. The SoundInfo entries sit in a separate
 * list and are folded in as "soundArray" only when toPlist or a parcel writes the scene out.
 * Derived text (joined labels, titles, filenames and a spoken description) is cached in fields.
 * updateSummaries rebuilds it after each change made through addSound, removeSound or
 * replaceSound, and at the end of each constructor, but edits made straight to the list from
 * getSounds do not refresh it.
 */
package com.zenvira.whitenoise.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zenvira.library.Log;
import com.zenvira.library.Utils;

import java.util.ArrayList;
import java.util.List;

public class SoundScene extends PlistBacked implements Parcelable, Comparable {

    public static final Creator<SoundScene> CREATOR = new Creator<SoundScene>() {
        @Override
        public SoundScene createFromParcel(Parcel parcel) {
            return new SoundScene(parcel);
        }

        @Override
        public SoundScene[] newArray(int size) {
            return new SoundScene[size];
        }
    };

    ////////////////////////////////////////////////////////////////
    // Comparable

    @Override
    public int compareTo(Object other) {
        // Casts, so comparing against a non-scene throws ClassCastException; scenes order by their
        // joined label text.
        return compareLabels((SoundScene) other);
    }


    ////////////////////////////////////////////////////////////////////
    // Fields

    private String labels = "";
    private String titles = "";
    private String spokenText = "";
    private String filenames = "";
    /**
     * Entries compare by uid plus name, and addSound keeps that pair distinct within the list.
     */
    private ArrayList<SoundInfo> sounds;

    /**
     * Phrase put before the sound titles in the spoken text of a scene
     */
    private static String introPhrase = "";

    /**
     * Conjunction put before the last sound title in the spoken text of a scene
     */
    private static String conjunction = "";


    /**
     * Called to set the intro phrase and conjunction for the current locale
     */
    public static void setPhrases(String phrase, String conj) {
        // Static, so the phrases apply to every scene, but only to summaries built after this
        // call; existing scenes keep their cached spoken text until their next rebuild.
        introPhrase = phrase;
        conjunction = conj;
    }

    ////////////////////////////////////////////////////////////////////
    // Constructor

    public SoundScene() {
        super();

        labels = "";
        titles = "";
        spokenText = "";
        sounds = new ArrayList<SoundInfo>();

        // Each new scene gets a fresh uid; the remaining setters give content type 0 (sound), a
        // 600-second duration and a zero missing count.
        setUid(Utils.genUUID());
        setMissingCount(0);
        setVersion(2);
        setContentType(0);
        setPlayDuration(10 * 60);
        setFavorite(false);
        setModifyDate(Utils.getGMTDate());
        updateSummaries();
    }

    /**
     * The implicit empty dictionary is replaced by the parsed XML, or kept if parsing fails. The
     * sound list is read next, in writeToParcel's order, and the summaries are built from both.
     */
    public SoundScene(Parcel parcel) {
        super();
        try {
            final String data = parcel.readString();
            dict = (NSDictionary) PropertyListParser.parse(data.getBytes());
        } catch (Exception e) {
            Log.e("SoundScene", "Failed to create dictionary from parcel: " + e.getMessage());
        }
        sounds = new ArrayList<SoundInfo>();
        parcel.readList(sounds, SoundInfo.class.getClassLoader());
        updateSummaries();
    }

    public SoundScene(NSDictionary dict) {
        super(dict);
        sounds = new ArrayList<SoundInfo>();

        // Now pull out any sounds in the array.
        NSObject arrayValue = dict.objectForKey("soundArray");
        // The stored soundArray stays in the copied dictionary, but toPlist overwrites that key
        // from the live list. Each element is cast to a dictionary, so a non-dictionary entry
        // throws out of the constructor.
        if (arrayValue != null && arrayValue instanceof NSArray) {
            NSArray array = (NSArray) arrayValue;
            for (int i = 0; i < array.count(); i++) {
                NSDictionary d = (NSDictionary) array.objectAtIndex(i);
                // Routing through addSound gives repeated sounds fresh names, which matters
                // because names are kept outside the dictionary and so are not saved with it.
                addSound(new SoundInfo(d));
            }
        }
        updateSummaries();

    }

    /**
     * The implicit super call supplies an empty dictionary. Content type is left unset, so it
     * reads as 0 (a sound). The scene takes the sound's uid, and its tint unmasked.
     */
    public SoundScene(SoundInfo sound) {

        sounds = new ArrayList<SoundInfo>();
        sounds.add(sound);
        setPlayDuration(10 * 60);
        setModifyDate(Utils.getGMTDate());
        setVersion(2);
        setTint(sound.getTint());
        setUid(sound.getUid());
        setMissingCount(0);


        updateSummaries();

    }

    public NSDictionary toPlist() {

        NSDictionary dict = new NSDictionary();

        // Copy the existing keys that are in this collection so we keep all the same data

        String[] keys = this.dict.allKeys();
        // Copies each key into a new dictionary, so the soundArray put below does not touch this
        // scene's own dictionary.
        for (String key : keys) {
            dict.put(key, this.dict.get(key));
        }


        // Now copy the sound dictionaries into an array
        NSArray soundArray = new NSArray(sounds.size());
        // Keeps list order, so a reload rebuilds the sounds in the same positions.
        for (int i = 0; i < sounds.size(); i++) {
            SoundInfo sound = sounds.get(i);
            soundArray.setValue(i, sound.getDict());
        }

        // Push this soundArray on the dict
        dict.put("soundArray", soundArray);

        return dict;
    }

    /////////////////////

    public String getUid() {
        return getString("uid", "");
    }

    public void setUid(String uid) {
        dict.put("uid", uid == null ? "" : uid);
    }

    public String getLabels() {
        return labels;
    }

    public String getTitles() {
        return titles;
    }

    // 0 = sound, 1 = scene
    public int getContentType() {
        return getInt("contentType");
    }

    public void setContentType(int contentType) {
        dict.put("contentType", contentType);
    }

    public boolean isFavorite() {
        return getBoolean("favorite");
    }

    public void setFavorite(boolean value) {
        dict.put("favorite", value);
    }

    public boolean isTypeSound() {
        return getContentType() == 0;
    }

    public boolean isTypeScene() {
        return getContentType() == 1;
    }

    /**
     * Titles and labels are joined with ", " and filenames with ".", so uids a and b without
     * filename entries give ".a..b". Only the first sound for each uid is used.
     */
    private void updateSummaries() {

        StringBuilder labels_sb = new StringBuilder();
        StringBuilder titles_sb = new StringBuilder();
        StringBuilder spoken_sb = new StringBuilder();
        StringBuilder filenames_sb = new StringBuilder();

        List<SoundInfo> sounds = getUniqueSounds();

        for (int i = 0; i < sounds.size(); i++) {
            SoundInfo info = sounds.get(i);

            String t = info.getTitle();
            String l = info.getLabel();
            String f = info.getFilename();
            String d = info.getDescription();

            if (i > 0) {
                titles_sb.append(", ");
                labels_sb.append(", ");
                filenames_sb.append(".");
            }

            titles_sb.append(t);
            labels_sb.append(l);
            filenames_sb.append(f);

            // For a scene with intro "Mix of" and conjunction "and", three titles Rain, Wind,
            // Birds give "Mix of Rain, Wind, and Birds", two give "Mix of Rain and Wind", and an
            // empty conjunction gives plain commas. For a sound, descriptions are concatenated
            // with no separator.
            if (isTypeScene()) {
                if (i == 0) {

                    if (introPhrase != null && !introPhrase.isEmpty()) {
                        spoken_sb.append(introPhrase);
                        spoken_sb.append(" ");
                    }
                    spoken_sb.append(t);
                } else if (i == sounds.size() - 1 && sounds.size() >= 2 && conjunction != null && !conjunction.isEmpty()) {
                    spoken_sb.append(sounds.size() == 2 ? " " : ", ");
                    spoken_sb.append(conjunction);
                    spoken_sb.append(" ");
                    spoken_sb.append(t);
                } else {
                    spoken_sb.append(", ");
                    spoken_sb.append(t);
                }
            } else {
                spoken_sb.append(d);
            }

        }

        this.labels = labels_sb.toString();
        this.titles = titles_sb.toString();
        this.spokenText = spoken_sb.toString();
        this.filenames = filenames_sb.toString();

    }

    public void addSound(SoundInfo info) {

        // A duplicate by uid and name is added as a copy with a random name. The caller's object
        // is not changed, and removeSound can later target either entry alone.
        if (sounds.contains(info)) {
            info = new SoundInfo(info);
            info.setName(Utils.genUUID());
        }

        sounds.add(info);
        updateSummaries();
    }

    public void removeSound(SoundInfo info) {
        // Removes the first entry equal by uid and name, which need not be the same object.
        sounds.remove(info);
        updateSummaries();
    }

    public void replaceSound(SoundInfo oldInfo, SoundInfo newInfo) {

        // Does nothing when oldInfo is absent. The replacement is a copy, so the caller's newInfo
        // is left unchanged; the copy takes the old entry's index, position and mix settings.
        if (sounds.contains(oldInfo)) {
            int index = sounds.indexOf(oldInfo);
            sounds.remove(oldInfo);

            // Copy the new sound info and keep the old sound's position and mix settings
            newInfo = new SoundInfo(newInfo);
            newInfo.setX(oldInfo.getX());
            newInfo.setY(oldInfo.getY());
            newInfo.setZ(oldInfo.getZ());
            newInfo.setVolume(oldInfo.getVolume());
            newInfo.setPitch(oldInfo.getPitch());
            newInfo.setSpeed(oldInfo.getSpeed());
            newInfo.setRadius(oldInfo.getRadius());

            sounds.add(index, newInfo);
            updateSummaries();
        }
    }


    /**
     * Returns the live list, not a copy; changes made through it bypass updateSummaries.
     */
    public List<SoundInfo> getSounds() {
        return sounds;
    }

    private boolean containsUid(List<SoundInfo> info, SoundInfo sound) {
        if (info == null || sound == null) {
            return false;
        }
        for (int i = 0; i < info.size(); i++) {
            // Compares uids ignoring case, unlike equals on scenes.
            if (info.get(i).getUid().equalsIgnoreCase(sound.getUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first entry for each uid, in list order; later copies of the same sound, which
     * differ only by name, are dropped.
     */
    public List<SoundInfo> getUniqueSounds() {
        List<SoundInfo> sources = new ArrayList<SoundInfo>();
        for (int i = 0; i < sounds.size(); i++) {
            SoundInfo info = sounds.get(i);
            if (!containsUid(sources, info)) {
                sources.add(info);
            }
        }
        return sources;
    }

    /**
     * Collects every entry equal to the given sound by uid and name, ignoring case.
     */
    public List<SoundInfo> findMatching(SoundInfo sound) {
        List<SoundInfo> sources = new ArrayList<SoundInfo>();
        for (int i = 0; i < sounds.size(); i++) {
            SoundInfo info = sounds.get(i);
            if (info.equals(sound)) {
                sources.add(info);
            }
        }
        return sources;
    }

    /**
     * Out-of-range indices, including negatives, return null instead of throwing.
     */
    public SoundInfo getSound(int i) {
        if (sounds == null) {
            return null;
        }
        if (i < 0) {
            return null;
        }
        if (i >= sounds.size()) {
            return null;
        }
        return sounds.get(i);
    }

    public int getSoundCount() {
        if (sounds == null) {
            return 0;
        }
        return sounds.size();
    }


    public String getFilename() {
        return "." + getUid();
    }

    public String getFilenames() {
        return filenames;
    }

    /**
     * Should be in seconds
     */
    public int getPlayDuration() {
        int value = getInt("playDuration");
        // The duration must lie in 60..86400 seconds; anything else, including a missing entry
        // read as 0, becomes 600. So 30 reads as 600 while 7200 stays.
        if (value < 60 || value > (24 * 60 * 60)) {
            value = 10 * 60;
        }
        return value;
    }

    /**
     * @param duration should be in seconds
     */
    public void setPlayDuration(int duration) {
        // Same bounds on write, so 100000 is stored as 600 rather than capped at a day.
        if (duration < 60 || duration > (24 * 60 * 60)) {
            duration = 10 * 60;
        }
        dict.put("playDuration", duration);
    }


    public int getMissingCount() {
        return getInt("missingcount");
    }

    public void resetMissingCount() {
        setMissingCount(0);
    }

    public void incrementMissingCount() {
        // A missing count reads as 0, so the first call stores 1.
        int count = getMissingCount() + 1;
        setMissingCount(count);
    }

    public void setMissingCount(int count) {
        if (count < 0) {
            count = 0;
        }
        dict.put("missingcount", count);
    }


    public void setModifyDate(String str) {
        dict.put("modifyDate", str);
    }


    public void setVersion(int version) {
        if (version < 0) {
            version = 0;
        }
        dict.put("version", version);
    }

    public int getVersion() {
        return getInt("version");
    }


    public void setTint(int color) {
        // Unlike SoundInfo.setTint, stores all 32 bits, alpha included.
        dict.put("tint", color);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SoundScene) {
            SoundScene scene = (SoundScene) o;
            // Scenes match on exact, case-sensitive uid; their sounds and labels are not compared.
            return getUid().equals(scene.getUid());
        }
        return false;
    }

    public int compareLabels(SoundScene other) {
        return this.getLabels().compareTo(other.getLabels());
    }

    ///////////////////////////
    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must stay in step with the Parcel constructor: dictionary XML first, then the sound
        // list. The sounds travel only in the list, each written as a Parcelable SoundInfo.
        parcel.writeString(dict.toXMLPropertyList());
        parcel.writeList(sounds);
    }

}
