/*
 * SAX handler that rebuilds Event objects from the legacy timer XML, where each <event> holds one
 * child element per field and an optional <extras> block. The values of the event being read live
 * in instance fields. startElement resets them at <event> and characters collects the text.
 * endElement stores that text in the field named by the element just closed and, at </event>,
 * builds the Event and appends it to the list that getEvents returns. startDocument replaces that
 * list, so one instance serves one document at a time.
 */
package com.zenvira.whitenoise.library;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TimerXmlHandler extends DefaultHandler
{
    private com.dd.plist.NSDictionary extras;
	private ArrayList<Event> events;
	/**
	 * Name of the most recently opened element, cleared after each closing tag, so only the close
	 * of a leaf element assigns a value.
	 */
	private String currentElement;
	/**
	 * Trimmed text of the current element, emptied at every closing tag.
	 */
	private String textBuffer = "";
    private boolean inExtras;

	private String uuid;
	private String name;
	private int countdown;
	private int hour;
	private int minute;
	private int preAlert;
	private int postAlert;
	private int tag;
    private boolean snooze;
    private boolean addToScheduler;
    private int repeatSchedule;
    private String descriptionOverride;
	
	/**
	 * Returns null until a parse has started.
	 */
	public ArrayList<Event> getEvents()
	{
		return events;
	}
	
	@Override
	public void startDocument()
	{
		events = new ArrayList<>();
	}

	@Override
	public void endDocument()
	{
	}
	
    /** Gets called on opening tags like:
    * <tag>
    * Can provide attribute(s), when xml was like:
    * <tag attribute="attributeValue">*/
    @Override
    public void startElement(String namespaceURL, String localName, String qualifiedName, Attributes attributes)
    {
    	currentElement = qualifiedName;

        // extras is replaced at each <event> and <extras> start tag, so an event without extras
        // gets an empty dictionary.
        if (currentElement.equalsIgnoreCase("extras"))
        {
            inExtras = true;
            extras = new com.dd.plist.NSDictionary();
        }
    	else if (currentElement.equalsIgnoreCase("event"))
    	{
			// Defaults for fields missing from this event's XML, so values never carry over from
			// the previous event.
			uuid = "";
    		name = "";
    		countdown = 0;
    		hour = 0;
    		minute = 0;
    		preAlert = 0;
    		postAlert = 0;
			tag = 0;
            descriptionOverride = "";
            addToScheduler = false;
            snooze = false;
            repeatSchedule = 0;
            extras = new com.dd.plist.NSDictionary();
    	}
    }
    
    @Override
    public void endElement(String namespaceURL, String localName, String qualifiedName)
    {
        if (qualifiedName.equalsIgnoreCase("extras"))
        {
            inExtras = false;
        }
    	else if (qualifiedName.equalsIgnoreCase("event"))
    	{
    		// A countdown above 0 selects the countdown constructor. A countdown of 0 or below
    		// builds the Event from hour and minute: <hour>7</hour><minute>30</minute> with no
    		// countdown passes 7 and 30.
    		if (countdown > 0)
    		{
				// Both branches copy the same extras, uuid, description override, repeat schedule,
				// scheduler flag and snooze flag; only the constructor differs.
				Event event = new Event(countdown, name, tag, preAlert, postAlert);
                event.getEventExtras().putAll(extras);
				event.setUuid(uuid);
                event.setDescriptionOverride(descriptionOverride);
                event.setRepeatSchedule(repeatSchedule);
                event.setAddToScheduler(addToScheduler);
                event.setSnoozed(snooze);

    			events.add(event);
    		}
    		else
    		{
    			Event event = new Event(hour, minute, name, tag, preAlert, postAlert);
				event.setUuid(uuid);
				event.getEventExtras().putAll(extras);
                event.setDescriptionOverride(descriptionOverride);
                event.setRepeatSchedule(repeatSchedule);
                event.setAddToScheduler(addToScheduler);
                event.setSnoozed(snooze);

                events.add(event);
    		}
    	}
    	
    	// After a leaf closes, currentElement is null, so a parent's closing tag such as </event>
    	// or </extras> stops here. For example, in <hour>7</hour></event>, hour is set on </hour>,
    	// and </event> builds the Event and then returns early.
    	if (currentElement == null)
    		return;
    	
    	// Extract the text between <element>text</element>
    	String tagText = textBuffer;

        // Inside <extras> only five element names are kept: four are parsed as integers and
        // eventSoundId is kept as a string. Any other element is ignored.
        if (inExtras)
        {
            if (currentElement.equalsIgnoreCase("eventFade"))
            {
                // Integer.parseInt here and Integer.valueOf below throw NumberFormatException on
                // non-numeric text, which propagates out of the parse call and stops it.
                Integer val = Integer.parseInt(tagText);
                extras.put(currentElement, val);
            }
            else if (currentElement.equalsIgnoreCase("eventAction"))
            {
                Integer val = Integer.parseInt(tagText);
                extras.put(currentElement, val);
            }
            else if (currentElement.equalsIgnoreCase("eventSoundId"))
            {
                extras.put(currentElement, tagText);
            }
            else if (currentElement.equalsIgnoreCase("eventAlarmIndex"))
            {
                Integer val = Integer.parseInt(tagText);
                extras.put(currentElement, val);
            }
            else if (currentElement.equalsIgnoreCase("eventAlarmType"))
            {
                Integer val = Integer.parseInt(tagText);
                extras.put(currentElement, val);
            }
        }
        else
        {
            if (currentElement.equalsIgnoreCase("uuid"))
            {
                uuid = tagText;
            }
            else if (currentElement.equalsIgnoreCase("name"))
            {
                name = tagText;
            }
            else if (currentElement.equalsIgnoreCase("countdown"))
            {
                countdown = Integer.valueOf(tagText);
            }
            else if (currentElement.equalsIgnoreCase("hour"))
            {
                hour = Integer.valueOf(tagText);
            }
            else if (currentElement.equalsIgnoreCase("minute"))
            {
                minute = Integer.valueOf(tagText);
            }
            else if (currentElement.equalsIgnoreCase("preAlert"))
            {
                preAlert = Integer.valueOf(tagText);
            }
            else if (currentElement.equalsIgnoreCase("postAlert"))
            {
                postAlert = Integer.valueOf(tagText);
            }
            else if (currentElement.equalsIgnoreCase("tag"))
            {
                tag = Integer.valueOf(tagText);
            }
            else if (currentElement.equalsIgnoreCase("descriptionOverride"))
            {
                descriptionOverride = tagText;
            }
            else if (currentElement.equalsIgnoreCase("repeatSchedule"))
            {
                repeatSchedule = Integer.valueOf(tagText);
            }
            else if (currentElement.equalsIgnoreCase("addToScheduler"))
            {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text
                // gives false.
                addToScheduler = Boolean.valueOf(tagText);
            }
            else if (currentElement.equalsIgnoreCase("snooze"))
            {
                snooze = Boolean.valueOf(tagText);
            }
        }

    	currentElement = null;
    	textBuffer = "";
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
    {
    	// Each chunk is trimmed before it is appended, and chunks that are only whitespace are
    	// dropped, so the indentation between tags never reaches a field.
    	String text = new String(ch, start, length).trim();
    	if (text.length() <= 0)
    		return;

		textBuffer += text;
    }
};
