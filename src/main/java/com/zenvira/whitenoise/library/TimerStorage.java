/*
 * Saves timer events as an XML property list array of dictionaries, one per Event, in app-private
 * storage, and reads such files back into Event objects. A deprecated loader reads an older XML
 * layout through TimerXmlHandler. All three methods are static synchronized on the class, so a
 * save and a load in different threads never overlap. Invalid parameters and exceptions are
 * logged, and the loaders then return an empty list rather than null.
 */
package com.zenvira.whitenoise.library;

import android.content.Context;

import com.zenvira.library.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TimerStorage
{
	public synchronized static void saveTimers(Context context, String filename, final List<Event> events)
	{
		if (context == null || filename == null || filename.length() == 0 || events == null)
		{
			Log.e("TimerParser","Invalid params. Unable to save property list for timers.");
			return;
		}

		// saveTimers and loadTimers both append ".plist" when it is absent, so "timers" and
		// "timers.plist" name the same file; loadTimersLegacy does not append it.
		if (!filename.endsWith(".plist"))
		{
			filename += ".plist";
		}

		File timerFile = context.getFileStreamPath(filename);
		// AtomicFile writes to a separate file and replaces the real one only in finishWrite, so a
		// failed save leaves the previously saved timers in place.
		android.support.v4.util.AtomicFile atomicFileWriter = new android.support.v4.util.AtomicFile(timerFile);
		FileOutputStream stream = null;
		try
		{
			// Entries keep the list order. Each one is built by Event.getDict, the dictionary
			// shape that the Event(NSDictionary) constructor in loadTimers reads back.
			com.dd.plist.NSArray eventArray = new com.dd.plist.NSArray(events.size());
			for (int i = 0; i < events.size(); i++)
			{
				Event event = events.get(i);
				eventArray.setValue(i, event.getDict());
			}

			stream = atomicFileWriter.startWrite();

			String xml = eventArray.toXMLPropertyList();
			byte[] data = xml.getBytes();
			// Empty output or any exception ends with atomicFileWriter.failWrite(stream) instead of
			// finishWrite(stream).
			if (data.length > 0)
			{
				stream.write(data);

				atomicFileWriter.finishWrite(stream);

				Log.d("TimerParser","Saved " + events.size() + " timers to " + timerFile.getAbsolutePath() + " bytes= " + data.length);
			}
			else
			{
				Log.e("TimerParser","Failed to save timers for " + filename + ". Invalid byte size.");
				atomicFileWriter.failWrite(stream);
			}
		}
		catch (Exception ex)
		{
			Log.e("TimerParser","Exception saving timers: " + ex.getMessage());
			atomicFileWriter.failWrite(stream);
		}
	}

	public synchronized static ArrayList<Event> loadTimers(Context context, String filename)
	{
		try
		{
			ArrayList<Event> events = new ArrayList<>();
			if (context == null || filename == null || filename.length() == 0)
			{
				Log.e("TimerParser","Failed to load property list for timers. Invalid params.");
				return events;
			}

			if (!filename.endsWith(".plist"))
			{
				filename += ".plist";
			}

			// A missing file throws here and is caught below, giving an empty list.
			FileInputStream stream = context.openFileInput(filename);

			Log.d("TimerParser","Parsing plist file: " + filename);

			com.dd.plist.NSObject root;
			try
			{
				root = com.dd.plist.PropertyListParser.parse(stream);
			}
			finally
			{
				stream.close();
			}
			// A root that is not an array yields an empty list, and array entries that are not
			// dictionaries are skipped.
			if (root != null && root instanceof com.dd.plist.NSArray)
			{
				com.dd.plist.NSArray eventArray = (com.dd.plist.NSArray)root;
				for (int i = 0; i < eventArray.count(); i++)
				{
					com.dd.plist.NSObject value = eventArray.objectAtIndex(i);
					if (value != null && value instanceof com.dd.plist.NSDictionary)
					{
						com.dd.plist.NSDictionary dictionary = (com.dd.plist.NSDictionary)value;
						Event event = new Event(dictionary);
						events.add(event);
					}
				}
			}
			return events;
		}
		catch (Exception ex)
		{
			Log.e("TimerParser","Exception parsing timers: " + ex.getMessage());
			return new ArrayList<Event>();
		}
	}

	@Deprecated
	public synchronized static ArrayList<Event> loadTimersLegacy(Context context, String filename)
	{
		try
		{
			// Unlike loadTimers, this method uses the filename as given. Exceptions thrown from
			// TimerXmlHandler during parse, such as one for a non-numeric number field, end in the
			// catch with an empty list.
			ArrayList<Event> events = null;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/namespaces", false);
			factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			SAXParser parser=factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			String path = context.getFilesDir().getAbsolutePath() + File.separatorChar + filename;
			TimerXmlHandler handler = new TimerXmlHandler();
			reader.setContentHandler(handler);
			InputStream stream = context.openFileInput(filename);
			InputSource source = new InputSource(stream);
			try
			{
				reader.parse(source);
			}
			finally
			{
				stream.close();
			}

			events = handler.getEvents();

			Log.d("TimerParser","Parsed " + events.size() + " timer events from " + path);
			return events;
		}
		catch (Exception ex)
		{
			Log.e("TimerParser","Exception while parsing timer list: " + ex.getMessage());


			return new ArrayList<>();
		}
	}
}
