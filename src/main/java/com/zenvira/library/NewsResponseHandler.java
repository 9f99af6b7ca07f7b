/*
 * Turns a flat XML news response into the Bundle that NewsEngine reads. The text of each key
 * element names a field, and the text of a later element with any other tag is stored in that
 * field. startElement and endElement both clear the text buffer, so each element's text is read on
 * its own. getNewsBundle is read after parsing; any field never seen keeps its default of an empty
 * string or zero.
 */
package com.zenvira.library;

import android.os.Bundle;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class NewsResponseHandler extends DefaultHandler {
	public static final String TAG = "NewsResponseHandler";
	
	private String mCurrentTag;
	/**
	 * Holds the last key text seen. It stays set across elements, so a second value element after
	 * one key overwrites the same field.
	 */
	private String mCurrentKey;
	private StringBuilder mText = new StringBuilder();
	private String mType = "";
	private String mMessage = "";
	private String mUrl = "";
	private int mScreenTime = 0;
	private int mFadeTime = 0;
	private String mTextColor = "";
	private String mShadowColor = "";
	private String mShadowOffset = "";
	private String mBackColor = "";
	private String mTitle = "";
	private String mRefresh = "";
	private String mUnique = "";

	
	private static final String KEY_TAG = "key";
	
	/**
	 * Every field is put into the bundle, so a value the response never sent comes back as "" or 0
	 * rather than absent. reportNews calls length() on the colour strings without a null check.
	 */
	public Bundle getNewsBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(NewsEngine.KEY_MESSAGE, mMessage);
		bundle.putString(NewsEngine.KEY_TYPE, mType);
		bundle.putString(NewsEngine.KEY_URL, mUrl);
		bundle.putInt(NewsEngine.KEY_SCREENTIME, mScreenTime);
		bundle.putInt(NewsEngine.KEY_FADETIME, mFadeTime);
		bundle.putString(NewsEngine.KEY_TEXTCOLOR, mTextColor);
		bundle.putString(NewsEngine.KEY_BACKCOLOR, mBackColor);
		bundle.putString(NewsEngine.KEY_SHADOWCOLOR, mShadowColor);
		bundle.putString(NewsEngine.KEY_SHADOWOFFSET, mShadowOffset);
		bundle.putString(NewsEngine.KEY_UNIQUE, mUnique);
		bundle.putString(NewsEngine.KEY_TITLE, mTitle);
		bundle.putString(NewsEngine.KEY_REFRESH, mRefresh);
		return bundle;
	}
	
	@Override
	public void startDocument() { }

	@Override
	public void endDocument() { }

	@Override
	public void startElement(String nsURI, String strippedName, String tagName, Attributes attributes)
	{
		mCurrentTag = tagName;
		mText.setLength(0);
		
		if (mCurrentKey != null && mCurrentTag != null) {
			return;
		}
		
		return;
	}
	
	@Override
	public void endElement(String nsURI, String strippedName, String tagName)
	{
		mCurrentTag = null;
		mText.setLength(0);
	}
	
	@Override
	public void characters(char ch[], int start, int length)
	{
		// SAX may split one text node over several calls, so the chunks are gathered and each call
		// stores the element's whole text so far.
		String value = mText.append(ch, start, length).toString().trim();
		// Whitespace between elements trims to empty and is skipped, so indentation never sets a
		// key or a value.
		if (value.length() <= 0)
			return;
		
		// Set key
		if (mCurrentTag.equalsIgnoreCase(KEY_TAG)) {
			if (value.length() > 0) {
				mCurrentKey = value;
			}

			return;
		}
		
		// If key is null, return
		if (mCurrentKey == null) {
			return;
		}
		
		// Process values
		if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_TYPE)) {
			// Keys match case-insensitively, so "Type" and "TYPE" both set mType. A key with no
			// matching branch is ignored.
			mType = value;
		}
		else if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_MESSAGE)) {
			mMessage = value;
		}
		else if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_SCREENTIME)) {
			// Integer.valueOf throws NumberFormatException on non-numeric text, and that exception
			// leaves parse. For example, <key>screenTime</key><n>5</n> sets mScreenTime to 5.
			mScreenTime = Integer.valueOf(value);
		}
		else if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_URL)) {
			mUrl = value;
		}
		else if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_FADETIME)) {
			mFadeTime = Integer.valueOf(value);
		}
		else if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_TEXTCOLOR)) {
			mTextColor = value;
		}
		else if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_BACKCOLOR)) {
			mBackColor = value;
		}
		else if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_SHADOWCOLOR)) {
			mShadowColor = value;
		}
		else if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_SHADOWOFFSET)) {
			mShadowOffset = value;
		}
		else if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_REFRESH)) {
			mRefresh = value;
		}
		else if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_TITLE)) {
			mTitle = value;
		}
		else if (mCurrentKey.equalsIgnoreCase(NewsEngine.KEY_UNIQUE)) {
			mUnique = value;
		}
	}
}
