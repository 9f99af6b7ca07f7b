/*
 * Describes one sound within a mix. Its mix settings (volume, pitch, speed, radius, x/y/z
 * position, tint) live in the inherited dictionary, while name, index and display-text overrides
 * live in plain fields. Setters clamp each setting into its range before storing it, and getters
 * fall back to defaults when a key is missing. Instances sort by label and are equal by uid plus
 * name. They pass through a parcel that carries the dictionary as XML, followed by the fields.
 */
package com.zenvira.whitenoise.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zenvira.library.Log;

public class SoundInfo extends PlistBacked implements Parcelable, Comparable {

    ////////////////////////////////////////////////////////////////
    // Creators

    public static final Creator<SoundInfo> CREATOR = new Creator<SoundInfo>() {
        @Override
        public SoundInfo createFromParcel(Parcel parcel) {
            return new SoundInfo(parcel);
        }

        @Override
        public SoundInfo[] newArray(int size) {
            return new SoundInfo[size];
        }
    };

    ////////////////////////////////////////////////////////////////////
    // Comparable

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException if handed anything other than a SoundInfo.
        return compareLabel((SoundInfo) other);
    }


    ////////////////////////////////////////////////////////////////////
    // Fields

    private String name = "";
    /**
     * -1 means no index has been assigned; only setIndex, the copy constructor and the parcel
     * constructor change it.
     */
    private int index = -1;
    private String title;
    private String label;
    private String description;


    ////////////////////////////////////////////////////////////////////
    // Constructor

    // Default constructor
    public SoundInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: dictionary XML, name, title, label,
     * description, index. If any step throws, the error is logged and every field not yet read
     * keeps its initial value.
     */
    private SoundInfo(Parcel parcel) {
        try {
            final String data = parcel.readString();
            dict = (NSDictionary) PropertyListParser.parse(data.getBytes());
            name = parcel.readString();
            title = parcel.readString();
            label = parcel.readString();
            description = parcel.readString();
            index = parcel.readInt();
        } catch (Exception e) {
            Log.e("SoundInfo", "Failed to create dictionary from parcel: " + e.getMessage());
        }
    }

    public SoundInfo(NSDictionary dict) {
        super(dict);
    }

    /**
     * The implicit super call has already created an empty dictionary, so the other's entries are
     * put into it. The name is copied too, and SoundScene.addSound then overwrites it to tell the
     * copy apart.
     */
    public SoundInfo(SoundInfo other) {
        dict.putAll(other.getDict());
        this.name = other.getName();
        this.index = other.getIndex();
        this.title = other.getTitle();
        this.label = other.getLabel();
        this.description = other.getDescription();
    }

    /////////////////////////////////////////////
    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(dict.toXMLPropertyList());
        parcel.writeString(name);
        parcel.writeString(title);
        parcel.writeString(label);
        parcel.writeString(description);
        parcel.writeInt(index);
    }

    /////////////////////////////////////////////////////////////////////

    public int compareLabel(SoundInfo other) {
        // getLabel never returns null and falls back to an empty string, so a missing label cannot
        // make this fail. Ordering is case-sensitive, so "Zebra" sorts before "apple".
        return this.getLabel().compareTo(other.getLabel());
    }


    @Override
    public boolean equals(Object o) {

        if (o instanceof SoundInfo) {
            SoundInfo other = (SoundInfo) o;
            // Both parts compare ignoring case, so uid "ABC" with name "" equals uid "abc" with
            // name "".
            return getUid().equalsIgnoreCase(other.getUid()) && getName().equalsIgnoreCase(other.getName());
        }
        return false;

    }

    /**
     * Hashes uid and name folded the way equalsIgnoreCase compares them, so equal infos hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        // For uid "A" and an empty name the folded text is "a/", giving 31 * 97 + 47 = 3054.
        for (char c : (getUid() + "/" + getName()).toCharArray()) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
        }
        return hash;
    }


    /**
     * @param name Tells apart copies of the same sound; null is stored as an empty string.
     */
    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getName() {
        return name;
    }

    /**
     * @param index The index of this sound
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return The index of this sound or -1 if not set
     */
    public int getIndex() {
        return index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String d) {
        description = d;
    }


    /**
     * Falls back in order: title field, label field, the dictionary's title, then getLabel. Only
     * non-empty strings count, so an empty title field is skipped rather than returned.
     */
    public String getTitle() {

        if (title != null && title.length() > 0) {
            return title;
        }
        if (label != null && label.length() > 0) {
            return label;
        }
        String str = getString("title", "");
        if (str == null || str.length() == 0) {
            str = getLabel();
        }
        return str;
    }

    public String getLabel() {

        if (label != null && label.length() > 0) {
            return label;
        }
        return getString("label", "");
    }


    public String getDescription() {
        if (description != null && description.length() > 0) {
            return description;
        }
        return getString("description", "");
    }

    /**
     * With no filename entry, a sound whose uid is "abc" gets ".abc"; an empty uid gives just ".".
     */
    public String getFilename() {
        String str = getString("filename", "");
        if (str == null || str.length() == 0) {
            str = "." + getUid();
        }
        return str;
    }

    public float getFocusX() {
        return getFloat("focusX", 0.5f);
    }

    public float getFocusY() {
        return getFloat("focusY", 0.5f);
    }

    public int getPackSoundIndex() {
        return getInt("packSoundIndex");
    }

    /**
     * Negative indices are stored as 0; a missing entry reads back as 0 too.
     */
    public void setPackSoundIndex(int index) {
        if (index < 0) {
            index = 0;
        }
        dict.put("packSoundIndex", index);
    }

    public String getUid() {
        return getString("uid", "");
    }

    public float getVolume() {
        return getFloat("volume", 1f);
    }

    /**
     * Keeps volume within 0..1, so 1.4 is stored as 1.0 and -0.2 as 0.
     */
    public void setVolume(float value) {

        if (value > 1) {
            value = 1.0f;
        } else if (value < 0) {
            value = 0;
        }
        dict.put("volume", value);
    }

    public float getPitch() {
        return getFloat("pitch", 0f);
    }

    /**
     * Pitch, like x, y and z, is held within -1..1, while speed and radius are held within 0..1.
     */
    public void setPitch(float value) {
        if (value < -1.0f) {
            value = -1.0f;
        } else if (value > 1.0) {
            value = 1.0f;
        }
        dict.put("pitch", value);
    }

    public float getSpeed() {
        return getFloat("speed", 0f);
    }

    public void setSpeed(float speed) {
        if (speed < 0) {
            speed = 0;
        } else if (speed > 1.0f) {
            speed = 1.0f;
        }
        dict.put("speed", speed);
    }


    public float getRadius() {
        return getFloat("radius", 0f);
    }

    public void setRadius(float value) {
        if (value < 0.0f) {
            value = 0.0f;
        } else if (value > 1.0f) {
            value = 1.0f;
        }
        dict.put("radius", value);
    }


    public void setX(float value) {
        if (value < -1.0f) {
            value = -1.0f;
        } else if (value > 1.0f) {
            value = 1.0f;
        }
        dict.put("x", value);
    }

    public float getX() {
        return getFloat("x", 0f);
    }


    public void setY(float value) {
        if (value < -1.0f) {
            value = -1.0f;
        } else if (value > 1.0f) {
            value = 1.0f;
        }

        dict.put("y", value);
    }

    public float getY() {
        return getFloat("y", 0f);
    }

    public void setZ(float value) {
        if (value < -1.0f) {
            value = -1.0f;
        } else if (value > 1.0f) {
            value = 1.0f;
        }
        dict.put("z", value);
    }

    public float getZ() {
        return getFloat("z", 0f);
    }


    ///////////////////////////

    // Colorize this
    public void setTint(int color) {
        // Keeps only the low 24 bits and drops alpha, so 0xFF336699 is stored as 0x336699.
        dict.put("tint", color & 0xffffff);
    }

    public int getTint() {
        // Masked again on read, so a value stored with alpha bits still comes back as plain RGB;
        // an absent or non-integer tint reads as 0.
        return getInt("tint") & 0xffffff;
    }


    /**
     * Resets the sound to a centred mix at full volume, with half radius and half speed.
     */
    public void applyDefaults() {
        setVolume(1.0f);
        setRadius(0.5f);
        setPitch(0.0f);
        setSpeed(0.5f);
        setX(0.0f);
        setY(0.0f);
        setZ(0.0f);
    }

    /**
     * Same as applyDefaults except that radius and speed are set to 0.
     */
    public void applyMuted() {
        setVolume(1.0f);
        setRadius(0.0f);
        setPitch(0.0f);
        setSpeed(0.0f);
        setX(0.0f);
        setY(0.0f);
        setZ(0.0f);
    }


}
