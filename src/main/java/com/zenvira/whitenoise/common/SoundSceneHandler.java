/*
 * Builds a list of sound scenes from SAX events. startElement opens a scene or a sound and tracks
 * whether parsing is inside a soundArray, and characters gathers an element's text. endElement
 * converts that text and stores it on the open scene or, inside a soundArray, on the open sound's
 * dictionary. The open scene, open sound, element name and text are shared fields, so events must
 * arrive in document order. A sound is attached to its scene when its soundinfo closes, and a
 * scene joins the list when its soundScene closes; nothing is reset between parses, so a second
 * parse appends to the same list.
 */
package com.zenvira.whitenoise.common;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.zenvira.library.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads sound scenes and their sounds from XML.
 */
public class SoundSceneHandler extends DefaultHandler{

	// The current scene we are reading
	private SoundScene currentScene;
    // The current sound in the scene we are reading
	private SoundInfo currentSound;
    // The current element tag name we have encountered
	private String currentElement = "";
    // The current element text
	private String currentText = "";
    // Flag used to determine when we are reading a sound info entry.
	private boolean inSoundArray;
    // The set of scenes that are read from file
	private ArrayList<SoundScene> scenes = new ArrayList<SoundScene>();
	// Parse context
	private Context context = null;
	
	public SoundSceneHandler(Context ctx) {
		context = ctx;
	};
	
	/**
	 * Returns the handler's own list rather than a copy, so it fills as parsing proceeds and is
	 * complete only once the parse ends.
	 */
	public ArrayList<SoundScene> getScenes() {
		return scenes;
	}
	
	/**
	 * Maps a tag name to its canonical dictionary key.
	 * 
	 * @param key the key to use for picking a canonical version
	 * @return the canonical key, or the given key if none matches.
	 */
	private String canonicalKey(String key) {
		
		// Matching ignores case but returns one fixed spelling, so FOCUSX and focusx both give
		// focusX. endElement calls this only for elements inside a sound that no earlier branch
		// took, so a Version element there is stored under version.
		if (key.equalsIgnoreCase("label")) {
			return "label";
		} else
		if (key.equalsIgnoreCase("icon")) {
			return "icon";
		} else
		if (key.equalsIgnoreCase("picture")) {
			return "picture";
		} else
		if (key.equalsIgnoreCase("file")) {
			return "file";
		} else
		if (key.equalsIgnoreCase("filename")) {
			return "filename";
		} else
		if (key.equalsIgnoreCase("description")) {
			return "description";
		} else
		if (key.equalsIgnoreCase("uid")) {
			return "uid";
		} else
		if (key.equalsIgnoreCase("soundinfo")) {
			return "soundinfo";
		} else
		if (key.equalsIgnoreCase("activesound")) {
			return "activesound";
		} else
		if (key.equalsIgnoreCase("favorite")) {
			return "favorite";
		} else
		if (key.equalsIgnoreCase("focusX")) {
			return "focusX";
		} else
		if (key.equalsIgnoreCase("focusY")) {
			return "focusY";
		} else
		if (key.equalsIgnoreCase("x")) {
			return "x";
		} else
		if (key.equalsIgnoreCase("y")) {
			return "y";
		} else
		if (key.equalsIgnoreCase("z")) {
			return "z";
		} else
		if (key.equalsIgnoreCase("volume")) {
			return "volume";
		} else
		if (key.equalsIgnoreCase("pitch")) {
			return "pitch";
		} else
		if (key.equalsIgnoreCase("speed")) {
			return "speed";
		} else
		if (key.equalsIgnoreCase("radius")) {
			return "radius";
		} else
		if (key.equalsIgnoreCase("packSoundIndex")) {
			return "packSoundIndex";
		} else
		if (key.equalsIgnoreCase("version")) {
			return "version";
		} else
		if (key.equalsIgnoreCase("source")) {
			return "source";
		} else
		if (key.equalsIgnoreCase("generatorRawColor")) {
			return "generatorRawColor";
		} else
		if (key.equalsIgnoreCase("generatorColor")) {
			return "generatorColor";
		} else
		if (key.equalsIgnoreCase("generatorLowPass")) {
			return "generatorLowPass";
		} else
		if (key.equalsIgnoreCase("generatorHighPass")) {
			return "generatorHighPass";
		} else
		if (key.equalsIgnoreCase("tint")) {
			return "tint";
		}
		else
			if (key.equalsIgnoreCase("market")) {
				return "market";
			}
		else
			if (key.equalsIgnoreCase("upgrade")) {
				return "upgrade";
			} else
			if (key.equalsIgnoreCase("stock")) {
				return "stock";
			} else
			if (key.equalsIgnoreCase("tags")) {
				return "tags";
			}
		
		
		// Unlisted names pass through with their case unchanged, so Mood stays Mood.
		return key;
	}

	/**
	 * Occurs when the beginning tag is detected
	 */
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) {
		// The name is kept until the next endElement; a child's endElement nulls it, which is how
		// a parent's closing tag is kept from being read as a value.
		currentElement = qName;
		if (currentElement == null)
			return;
		
		// Opening a scene replaces any open one, and later values fill it until its closing tag.
		if (currentElement.equalsIgnoreCase("soundScene"))
			currentScene = new SoundScene();
		
		if (currentElement.equalsIgnoreCase("soundArray"))
			inSoundArray = true;
		
		
		// Tested after the soundArray check, so a sound is only created inside a soundArray; a
		// soundinfo outside one leaves currentSound unchanged.
		if (inSoundArray) {
			if (currentElement.equalsIgnoreCase("soundinfo"))
				currentSound = new SoundInfo();
		}

	}
	
	/**
	 * Occurs when the end element tag is detected
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		// Containers close before the value handling below. Once currentScene or currentSound is
		// null, an empty container whose name is still in currentElement hits the null guard and
		// is not stored as a value.
		if (qName.equalsIgnoreCase("soundScene"))  {
			scenes.add(currentScene);
			currentScene = null;
		}
		
		if (inSoundArray) {
			// A soundinfo must sit inside an open soundScene, since currentScene is dereferenced
			// here.
			if (qName.equalsIgnoreCase("soundinfo")) {
				currentScene.addSound(currentSound);
				currentSound = null;
			}
		}
		
		// Cleared before values are stored, so an empty soundArray's own tag falls to the scene
		// branch, which matches no name and only resets.
		if (qName.equalsIgnoreCase("soundArray"))
			inSoundArray = false;
	
		// Null means a child already consumed the text, so this is a parent's closing tag with
		// nothing of its own. currentText is kept, and the trim below drops the whitespace it has
		// gathered since.
		if (currentElement == null)
			return;
		// The chunks were joined untrimmed; only the whole text is trimmed.
		currentText = currentText.trim();
		
		// Are we reading in an entry of the soundArray?
		if (!inSoundArray)
		{
			// Make sure we have something to store the value in
			if (currentScene == null) {
				// Values outside any open scene are dropped together with their text.
				currentElement = null;
				currentText = "";
				return;
			}
		
			// Store values depending on which element we are currently handling
			if (currentElement.equalsIgnoreCase("contentType"))
			{
				// Integer.valueOf throws NumberFormatException on empty or non-numeric text, and
				// nothing here catches it, so it leaves endElement; the same holds for the other
				// numeric conversions without a try.
				int intValue = Integer.valueOf(currentText);
				currentScene.setContentType(intValue);
			}
			else if (currentElement.equalsIgnoreCase("uid"))
			{
				currentScene.setUid(currentText);
			}
			else if (currentElement.equalsIgnoreCase("favorite"))
			{
				// Boolean.valueOf gives true only for true in any case; any other text, including
				// empty, gives false.
				boolean boolValue = Boolean.valueOf(currentText);
				currentScene.setFavorite(boolValue);
			}
			else if (currentElement.equalsIgnoreCase("playDuration"))
			{
				int intValue = Integer.valueOf(currentText);
				currentScene.setPlayDuration(intValue);
			}
			else if (currentElement.equalsIgnoreCase("playlength"))
			{
				int intValue = Integer.valueOf(currentText);
				currentScene.setPlayDuration(intValue);
			}
			else if (currentElement.equalsIgnoreCase("picture") || currentElement.equalsIgnoreCase("icon"))
			{
				// Pictures and icons are ignored.
			}
			else if (currentElement.equalsIgnoreCase("missingcount"))
			{
				int intValue = Integer.valueOf(currentText);
				currentScene.setMissingCount(intValue);
			} else if (currentElement.equalsIgnoreCase("modifyDate")) {
				// The date is kept as raw text, with no format check.
				currentScene.setModifyDate(currentText);
			} else if (currentElement.equalsIgnoreCase("version")) {
				currentScene.setVersion(Integer.parseInt(currentText));
			} else if (currentElement.equalsIgnoreCase("tint")) {
				currentScene.setTint(Integer.parseInt(currentText));
			}
			
		} else {
			// Make sure we have something to store the value in
			if (currentSound == null) {
				currentElement = null;
				currentText = "";
				return;
			}
			
			// Fetched once for the recording and fallback branches below.
			NSDictionary info = currentSound.getDict();
			
			// Store sound values
			if (currentElement.equalsIgnoreCase("description"))
			{
				currentSound.getDict().put("description", currentText);
			}
			else if (currentElement.equalsIgnoreCase("title"))
			{
				currentSound.getDict().put("title", currentText);
			}
			else if (currentElement.equalsIgnoreCase("filename"))
			{
				currentSound.getDict().put("filename", currentText);
			}
			else if (currentElement.equalsIgnoreCase("packSoundIndex"))
			{
				int intValue = Integer.valueOf(currentText);
				currentSound.setPackSoundIndex(intValue);
			}
			else if (currentElement.equalsIgnoreCase("label"))
			{
				currentSound.getDict().put("label", currentText);
			}
			else if (currentElement.equalsIgnoreCase("uid"))
			{
				currentSound.getDict().put("uid", currentText);
			}
			else if (currentElement.equalsIgnoreCase("focusX"))
			{
				// focusX and focusY go into the dictionary as Double, while x, y, z, volume,
				// pitch, radius and speed are parsed as float and passed to setters.
				Double doubleValue = Double.valueOf(currentText);
				currentSound.getDict().put("focusX", doubleValue);
			}
			else if (currentElement.equalsIgnoreCase("focusY"))
			{
				Double doubleValue = Double.valueOf(currentText);
				currentSound.getDict().put("focusY", doubleValue);
			}
			else if (currentElement.equalsIgnoreCase("favorite"))
			{
				Boolean boolValue = Boolean.valueOf(currentText);
				currentSound.getDict().put("favorite", boolValue);
			}
			else if (currentElement.equalsIgnoreCase("x"))
			{
				float floatValue = Float.valueOf(currentText);
				currentSound.setX(floatValue);
			}
			else if (currentElement.equalsIgnoreCase("y"))
			{
				float floatValue = Float.valueOf(currentText);
				currentSound.setY(floatValue);
			}
			else if (currentElement.equalsIgnoreCase("z"))
			{
				float floatValue = Float.valueOf(currentText);
				currentSound.setZ(floatValue);
			}
			else if (currentElement.equalsIgnoreCase("volume"))
			{
				float floatValue = Float.valueOf(currentText);
				currentSound.setVolume(floatValue);
			}
			else if (currentElement.equalsIgnoreCase("pitch"))
			{
				float floatValue = Float.valueOf(currentText);
				currentSound.setPitch(floatValue);
			}
			else if (currentElement.equalsIgnoreCase("radius"))
			{
				float floatValue = Float.valueOf(currentText);
				currentSound.setRadius(floatValue);
			}
			else if (currentElement.equalsIgnoreCase("speed"))
			{
				float floatValue = Float.valueOf(currentText);
				currentSound.setSpeed(floatValue);
			}
			else if (currentElement.equalsIgnoreCase("picture") || currentElement.equalsIgnoreCase("icon") || currentElement.equalsIgnoreCase("file"))
			{
				// No Operation
			} else
		    if (currentElement.equalsIgnoreCase("source"))
			{
				// source, generatorColor, tags and upgrade are stored as plain text.
				currentSound.getDict().put("source", currentText);
			} else
		    if (currentElement.equalsIgnoreCase("generatorColor"))
			{
				currentSound.getDict().put("generatorColor", currentText);
			} else
		    if (currentElement.equalsIgnoreCase("generatorRawColor"))
			{
		    	// Unlike the other numeric fields, a bad value here is logged and skipped, the key
		    	// stays absent and parsing continues.
		    	try {
		    		float val = Float.parseFloat(currentText);
		    		currentSound.getDict().put("generatorRawColor", Float.valueOf(val));
		    	} catch(Exception ex) {
		    		Log.e("SoundSceneHandler", "Failed to read float value: "+  ex.getMessage());
		    	}
			} else
			if (currentElement.equalsIgnoreCase("generatorLowPass"))
			{
				try {
		    		float val = Float.parseFloat(currentText);
		    		currentSound.getDict().put("generatorLowPass", Float.valueOf(val));
		    	} catch(Exception ex) {
		    		Log.e("SoundSceneHandler", "Failed to read float value: "+  ex.getMessage());
		    	}
			} else
			if (currentElement.equalsIgnoreCase("generatorHighPass"))
			{
				try {
		    		float val = Float.parseFloat(currentText);
		    		currentSound.getDict().put("generatorHighPass", Float.valueOf(val));
		    	} catch(Exception ex) {
		    		Log.e("SoundSceneHandler", "Failed to read float value: "+  ex.getMessage());
		    	}
			} else
			if (currentElement.equalsIgnoreCase("tags"))
			{
				currentSound.getDict().put("tags", currentText);
			} else
			if (currentElement.equalsIgnoreCase("market")){
				boolean markets = Boolean.parseBoolean(currentText);
				currentSound.getDict().put("market", Boolean.valueOf(markets));
			} else if (currentElement.equalsIgnoreCase("stock")) {
				boolean stock = Boolean.parseBoolean(currentText);
				currentSound.getDict().put("stock", Boolean.valueOf(stock));
			} else if (currentElement.equalsIgnoreCase("upgrade")) {
				currentSound.getDict().put("upgrade", currentText);
			} 
			
			

// Recording Values
			else if (currentElement.equalsIgnoreCase("recordingVersion")) {
				// Recording elements are renamed on the way in. For example,
				// <recordingLat>51.5</recordingLat> becomes key lat with Double 51.5, and
				// recordingLng becomes long.
				info.put("recordingVersion", currentText);
			} else if (currentElement.equalsIgnoreCase("recordingDevice")) {
				info.put("recordingDevice", currentText);
			} else if (currentElement.equalsIgnoreCase("recorderOSVersion")) {
				info.put("recorderOSVersion", currentText);
			} else if (currentElement.equalsIgnoreCase("recordingLat")) {
				info.put("lat", Double.valueOf(currentText));
			} else if (currentElement.equalsIgnoreCase("recordingLng")) {
				info.put("long", Double.valueOf(currentText));
			} else if (currentElement.equalsIgnoreCase("recordingGpsDistance")) {
				info.put("gpsDistance", Double.valueOf(currentText));
			} else if (currentElement.equalsIgnoreCase("recordingCity")) {
				info.put("city", currentText);
			} else if (currentElement.equalsIgnoreCase("recordingState")) {
				info.put("state", currentText);
			} else if (currentElement.equalsIgnoreCase("recordingCountry")) {
				info.put("country", currentText);
			} else if (currentElement.equalsIgnoreCase("recordingLocation")) {
				info.put("location", currentText);		
			} else if (currentElement.equalsIgnoreCase("recordingGpsDrop")) {
				info.put("gpsDrop", Boolean.valueOf(currentText));	
			} else if (currentElement.equalsIgnoreCase("tint")) {
				// A sound's tint goes into its dictionary as an Integer, whereas a scene's tint
				// goes to setTint.
				info.put("tint", Integer.valueOf(currentText));	
			} else if (currentElement.equalsIgnoreCase("recordingDate")) {
				info.put("date", currentText);	
			} else if (currentElement.equalsIgnoreCase("recordingDescriptionEdited")) {
				info.put("descriptionEdited", Boolean.valueOf(currentText));
			} else 
				
			{
				// Any other element inside a sound is kept as text under its canonical key, so
				// unknown metadata is kept rather than dropped.
				Log.d("SoundSceneHandler", "Adding custom meta data to info dictionary: " + currentElement + " = " + currentText );
				String key = canonicalKey(currentElement);
				info.put(key, currentText);
			}
			
		}
		
		// Reset text readings for next element.
		currentElement = null;
		currentText = "";
		
	}
	
	/**
	 * Occurs when text values are detected between begin and end tags.
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		
		// Text may arrive in several chunks, so append each chunk as it is; endElement trims the
		// joined text, so indentation between tags adds nothing.
	    String chars = new String(ch, start, length);
		if (chars.length() <= 0)
	    	return;
	   	
		// currentText is cleared only by endElement, so it can still hold whitespace from before
		// this element began; the trim there removes it.
		currentText += chars;
		
	}

	/**
	 * Nothing to finish here: each scene was added when its soundScene closed.
	 */
	@Override
	public void endDocument() {
		
		
	}

	@Override
	public void startDocument() {
		
		
	}
}
