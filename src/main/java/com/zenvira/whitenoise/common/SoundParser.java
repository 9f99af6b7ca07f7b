/*
 * Loads and saves sound mixes as property lists, and reads scene lists from XML through a SAX
 * handler. saveScenes writes a top-level array of scene dictionaries through an atomic file, and
 * readSceneArray and loadScenesPlist read that same layout back. readScenes instead expects a
 * dictionary whose "sceneArray" holds the scenes, and readSounds reads a top-level array of sound
 * dictionaries. Every public method is static and synchronized on the class, so no two run at
 * once, and each catches and logs parse or I/O errors, returning an empty list or null.
 */
package com.zenvira.whitenoise.common;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.AtomicFile;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zenvira.library.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SoundParser {

    /**
     * Dictionary key names; knownKeySet below holds the same strings for constant-time membership
     * tests.
     */
    public static final String[] knownKeys = {
            "label",
            "title",
            "icon",
            "picture",
            "file",
            "filename",
            "description",
            "uid",
            "soundinfo",
            "activesound",
            "favorite",
            "focusX",
            "focusY",
            "x",
            "y",
            "z",
            "volume",
            "pitch",
            "speed",
            "radius",
            "packSoundIndex",
            "version",
            "source",
            "recordingVersion",
            "recorderOSVersion",
            "recordingDevice",
            "lat",
            "long",
            "gpsDistance",
            "city",
            "state",
            "country",
            "location",
            "gpsDrop",
            "generatorRawColor",
            "generatorColor",
            "generatorLowPass",
            "generatorHighPass",
            "soundScene",
            "contentType",
            "soundArray",
            "playlength",
            "playDuration",
            "missingcount",
            "modifyDate",
            "tint",
            "market",
            "upgrade",
            "stock",
            "tags",
    };
    public static final Set<String> knownKeySet = new HashSet<String>(Arrays.asList(knownKeys));

    ///////////////////////////////////////////////////////////////////

    public static synchronized void saveScenes(Context context, String filename, ArrayList<SoundScene> scenes) {

        // The file sits in the app's private files directory under the given name.
        File file = context.getFileStreamPath(filename);
        // AtomicFile keeps the previous contents recoverable until finishWrite, so a failWrite or
        // an interrupted save does not leave a half-written file as the result.
        AtomicFile writer = new AtomicFile(file);
        FileOutputStream out = null;

        try {
            // Each scene is flattened with toPlist, which folds its sound list into the
            // dictionary, so the saved array carries the sounds as well.
            NSArray array = new NSArray(scenes.size());
            int index = 0;
            for (SoundScene scene : scenes) {
                array.setValue(index, scene.toPlist());
                index++;
            }

            String xml = array.toXMLPropertyList();
            out = writer.startWrite();
            byte[] data = xml.getBytes();
            // An empty encoding is treated as a failure and rolled back instead of replacing the
            // existing file.
            if (data.length > 0) {
                out.write(data);
                writer.finishWrite(out);

                String path = file.getAbsolutePath();
                Log.d("SoundParser", "Saved " + scenes.size() + " scenes to " + path + " bytes= " + data.length);
            } else {
                Log.e("SoundParser", "Failed to save scenes for " + filename + ". Invalid byte size.");
                writer.failWrite(out);
            }

        } catch (Exception e) {

            Log.e("SoundParser", "Exception saving soundlist: " + e.getMessage());
            writer.failWrite(out);

        }
    }

    public static synchronized ArrayList<SoundScene> readScenes(InputStream is) {

        ArrayList<SoundScene> scenes = new ArrayList<SoundScene>();

        try {

            // Expects a root dictionary whose "sceneArray" entry is an array; any other shape
            // yields an empty list rather than null. Non-dictionary elements of the array are
            // skipped.
            NSObject arrayObj = PropertyListParser.parse(is);
            if (arrayObj == null) {
                return scenes;
            }

            if (!(arrayObj instanceof NSDictionary)) {
                return scenes;
            }

            NSDictionary dict = (NSDictionary) arrayObj;
            arrayObj = dict.objectForKey("sceneArray");
            if (arrayObj == null) {
                return scenes;
            }


            if (!(arrayObj instanceof NSArray)) {
                return scenes;
            }

            NSArray array = (NSArray) arrayObj;
            for (NSObject obj : array.getArray()) {
                if (obj instanceof NSDictionary) {
                    dict = (NSDictionary) obj;
                    scenes.add(new SoundScene(dict));
                }
            }

        } catch (Exception e) {
            // A failure midway, such as a SoundScene constructor throwing, keeps the scenes
            // already added, so the returned list can be partial.
            Log.e("SoundParser", "Failed to parse sound scenes: " + e.getMessage());
        }

        return scenes;
    }

    /**
     * Returns every dictionary element of a root array as a SoundInfo and skips other elements. A
     * bad stream yields whatever was collected before the failure.
     */
    public static synchronized ArrayList<SoundInfo> readSounds(InputStream is) {

        ArrayList<SoundInfo> sounds = new ArrayList<SoundInfo>();

        try {

            NSObject arrayObj = PropertyListParser.parse(is);
            if (arrayObj == null) {
                return sounds;
            }

            if (!(arrayObj instanceof NSArray)) {
                return sounds;
            }

            NSArray array = (NSArray) arrayObj;
            for (NSObject obj : array.getArray()) {
                if (obj instanceof NSDictionary) {
                    NSDictionary dict = (NSDictionary) obj;

                    SoundInfo info = new SoundInfo(dict);

                    // Only a positive integer tint is rewritten. For example, 0x01336699 splits
                    // into red 0x33, green 0x66 and blue 0x99, is rebuilt as 0xFF336699, and is
                    // stored masked as 0x336699. A tint with the top bit set is negative and is
                    // left as stored.
                    int tint = info.getInt("tint");
                    if (tint > 0) {
                        int r = Color.red(tint);
                        int g = Color.green(tint);
                        int b = Color.blue(tint);
                        info.setTint(Color.argb(0xff, r, g, b));
                    }
                    sounds.add(info);
                }
            }

        } catch (Exception e) {
            Log.e("SoundParser", "Failed to parse property list: " + e.getMessage());
        }

        return sounds;
    }


    public static synchronized ArrayList<SoundScene> loadScenesXml(Context context, String id) {

        // Try-with-resources closes the stream on every path; a missing file throws here and ends
        // in an empty list.
        try (FileInputStream is = context.openFileInput(id + ".xml")) {
            Log.d("SoundParser", "Parsing " + id);
            ArrayList<SoundScene> scenes = parseScenesXml(context, is);
            // Rebuilt only for the log line; the stream itself comes from openFileInput.
            String filePath = context.getFilesDir().getAbsolutePath() + File.separatorChar + id + ".xml";
            Log.d("SoundParser", "Parsed " + scenes.size() + " sound scenes from file " + filePath);
            return scenes;
        } catch (Exception e) {
            Log.e("SoundParser", "Exception parsing sound scenes: " + e.getMessage());
        }
        return new ArrayList<SoundScene>();
    }

    public static synchronized ArrayList<SoundScene> loadScenesPlist(Context context, String id) {

        try (FileInputStream is = context.openFileInput(id + ".plist")) {
            Log.d("SoundParser", "Parsing plist " + id);
            // A null result, meaning parsing failed or the root was not an array, falls through to
            // an empty list.
            ArrayList<SoundScene> scenes = readSceneArray(is);
            if (scenes != null) {
                String filePath = context.getFilesDir().getAbsolutePath() + File.separatorChar + id + ".plist";
                Log.d("SoundParser", "Parsed " + scenes.size() + " sound scenes from plist file " + filePath);
                return scenes;
            }
        } catch (Exception e) {
            Log.e("SoundParser", "Exception parsing sound scenes: " + e.getMessage());
        }
        return new ArrayList<SoundScene>();
    }

    public static synchronized ArrayList<SoundScene> parseScenesXml(Context context, InputStream stream) {

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // With namespace processing off and prefixes reported, the handler sees raw qualified
            // element names, and xmlns declarations arrive as ordinary attributes.
            spf.setFeature("http://xml.org/sax/features/namespaces", false);
            spf.setFeature("http://xml.org/sax/features/namespace-prefixes", true);

            SAXParser saxParser = spf.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();

            // The handler collects scenes as the parse runs; any exception discards them and
            // returns an empty list.
            SoundSceneHandler handler = new SoundSceneHandler(context);
            reader.setContentHandler(handler);
            reader.parse(new InputSource(stream));
            return handler.getScenes();

        } catch (Exception e) {
            Log.e("SoundParser", "Exception while parsing sound scenes: " + e.getMessage());
        }
        return new ArrayList<SoundScene>();
    }


    /**
     * Returns null, not an empty scene, when the file cannot be parsed or its root is not a
     * dictionary.
     */
    public static synchronized SoundScene readSceneFile(File file) {

        try {
            NSObject dictObj = PropertyListParser.parse(file);
            if (dictObj == null) {
                return null;
            }

            if (!(dictObj instanceof NSDictionary)) {
                return null;
            }

            NSDictionary dict = (NSDictionary) dictObj;
            return new SoundScene(dict);
        } catch (Exception e) {
            Log.e("SoundParser", "Exception while parsing property list: " + e.getMessage());
        }

        return null;
    }


    /**
     * Unlike readScenes, tells failure apart from emptiness: null for a parse error or a non-array
     * root, and an empty list for an array with no dictionary elements.
     */
    public static synchronized ArrayList<SoundScene> readSceneArray(InputStream is) {

        try {
            ArrayList<SoundScene> scenes = new ArrayList<SoundScene>();

            NSObject dictObj = PropertyListParser.parse(is);
            if (dictObj == null) {
                return null;
            }

            if (!(dictObj instanceof NSArray)) {
                return null;
            }

            NSArray array = (NSArray) dictObj;

            for (NSObject obj : array.getArray()) {
                if (obj instanceof NSDictionary) {
                    NSDictionary dict = (NSDictionary) obj;
                    scenes.add(new SoundScene(dict));
                }
            }

            return scenes;
        } catch (Exception e) {
            Log.e("SoundParser", "Exception while parsing property list: " + e.getMessage());
        }
        return null;
    }

}
