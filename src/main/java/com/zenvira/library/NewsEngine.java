package com.zenvira.library;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Fetches one news item on a worker thread and keeps the parsed bundle in mNewsBundle. When a
 * bundle arrives it broadcasts ACTION_RECEIVE_NEWS. reportNews then shows the item in a TextView
 * (static, scroll) or a dialog (ok, yesno).
 */
public class NewsEngine {
	public static final String TAG = "NewsEngine";
	
	// Enable/Disable debug
	private static boolean DEBUG = false;
	
	// Broadcast action sent when news has been received
	public static final String ACTION_RECEIVE_NEWS = "com.zenvira.whitenoise.ACTION_RECEIVE_NEWS";
	
	public static final String KEY_TYPE = "type";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_SCREENTIME = "screenTime";
	public static final String KEY_FADETIME = "fadeTime";
	public static final String KEY_URL = "url";
	public static final String KEY_TEXTCOLOR = "textColor";
	public static final String KEY_SHADOWCOLOR = "shadowColor";
	public static final String KEY_SHADOWOFFSET = "shadowOffset";
	public static final String KEY_BACKCOLOR = "backColor";
	public static final String KEY_TITLE = "title";
	/**
	 * The key string is exactly "resfresh". NewsResponseHandler matches incoming keys against this
	 * constant, so changing the spelling changes what the response must contain.
	 */
	public static final String KEY_REFRESH = "resfresh";
	public static final String KEY_UNIQUE = "unique";
		
	// News item types
	public static final String TYPE_OK = "ok";
	public static final String TYPE_YESNO = "yesno";
	public static final String TYPE_STATIC = "static";
	public static final String TYPE_SCROLL = "scroll";
	
	// Some hour constants
	public static final long HALFDAY_MILLIS = (DateUtils.HOUR_IN_MILLIS * 12);
	public static final long DAY_MILLIS = (DateUtils.HOUR_IN_MILLIS * 24);
	
	// Text and background color for display
	private int mTextColor = Color.WHITE;
	private int mBackColor = Color.TRANSPARENT;
	private int mShadowColor = Color.BLACK;
	private int mFontSize = 12;
	private int mStaticPadding = 10;
	private int mShadowOffset = -1;
	
	// Number of the next news request, sent with each request
	private int mReqNum = 0;
	
	// Application name (package name)
	private String mAppName = "";
	
	// Application store 
	private String mAppStore = "";
	
	// Application version 
	private String mAppVersion = "";
	
	// Context to use for requests
	private Context mAppContext;
	
	// News handler
	private NewsHandler mNewsHandler;
	
	// Hold the fetch news thread
	private Thread mWorkerThread;
	
	// Track the static screen time and timer
	private Timer mScreenTimer;

	// The refresh delay to request news items that require extra resources after they have been dismissed
	private int mRequestDelay;
	
	// Whether a request needs to be executed after the news item is processed
	private boolean mNeedsRequest;
	
	private Bundle mNewsBundle;
	
	/**
	 * Static and holding only weak references, so a queued message does not keep the context or
	 * worker thread alive. Built with the no-argument Handler constructor, so messages run on the
	 * looper of the thread that built NewsEngine.
	 */
	private static class NewsHandler extends Handler {
    	private WeakReference<Context> mContext;
    	private WeakReference<Thread> mWorkerThread;
    	
    	public NewsHandler(Context context) {
    		mContext = new WeakReference<Context>(context);
    	}
    	
    	public void setThread(Thread thread) {
    		mWorkerThread = new WeakReference<Thread>(thread);
    	}
    	
	    @Override
	    public void handleMessage(Message msg) {
	        String status;
	        
			// A negative arg1 marks a failed fetch or parse. Only a parsed bundle is broadcast.
			if (msg.arg1 < 0) {
	        	status = "Failed to retrieve news.";
	        	Log.d(TAG, status);
	        }
	        else {
	           	Bundle newsBundle = (Bundle)msg.obj;
				Intent intent = new Intent(ACTION_RECEIVE_NEWS);
				intent.putExtra("newsBundle", newsBundle);
				LocalBroadcastManager.getInstance(mContext.get()).sendBroadcast(intent);
	        }
			
			// The worker sends its message as its last step, so this join waits only for its run()
			// to return. The reference is then dropped so a later message cannot join a finished
			// thread.
			try {
				if (mWorkerThread != null) {
	        		Thread backgroundThread = mWorkerThread.get();
	        		if (backgroundThread != null) {
	        			backgroundThread.join();
	        		}
	        		mWorkerThread.clear();
	        		mWorkerThread = null;
				}
			}
			catch (InterruptedException ie) {
				Log.e(TAG,  "Joining news thread interrupted: " + ie.getMessage());
			}
	    }
	}
	
    /**
     * Static, as the fragment manager requires; the button listeners reach the engine's
     * mNeedsRequest, mRequestDelay and requestNews through mEngine, set by reportNews. A dialog
     * the framework recreates (rotation, restored process) has no engine and asks for no
     * follow-up request.
     */
    @SuppressLint("ValidFragment")
	public static class NewsDialogFragment extends DialogFragment {
    	public static final String TAG = "NewsDialogFragment";
    	private NewsEngine mEngine;
    	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Get the object that contains the message, type, and url
			// This will tell us what kind of dialog we need to build and display
			String title = getArguments().getString(KEY_TITLE);
			final String message = getArguments().getString(KEY_MESSAGE);
			String type = getArguments().getString(KEY_TYPE);
			final String url = getArguments().getString(KEY_URL);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			if (title == null || title.length() <= 0)
				builder.setTitle("Latest News");
			builder.setMessage(message);
			
			// type must be non-null here. reportNews only builds this fragment for ok and yesno.
			// Any other type yields a dialog with no buttons.
			if (type.equalsIgnoreCase(TYPE_OK)) {
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// If we need to request news, schedule a new request after the refresh delay.
						if (mEngine != null && mEngine.mNeedsRequest) {
							mEngine.mNeedsRequest = false;
							TimerTask timerTask = new TimerTask() { 
								@Override
								public void run() {
									mEngine.requestNews();
								}
							};
							new Timer().schedule(timerTask, (mEngine.mRequestDelay * 1000));
						}
					}
				});
			}
			else if (type.equalsIgnoreCase(TYPE_YESNO)) {
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// If the URL is valid then launch a web intent with the link.
				   		if (url.length() > 0) {
							Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().startActivity(myIntent);
				   		}
				   		// If we need to request news, schedule a new request after the refresh delay.
						if (mEngine != null && mEngine.mNeedsRequest) {
							mEngine.mNeedsRequest = false;
							TimerTask timerTask = new TimerTask() { 
								@Override
								public void run() {
									mEngine.requestNews();
								}
							};
							new Timer().schedule(timerTask, (mEngine.mRequestDelay * 1000));
						}
					}
				});
				
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// If we need to request news, schedule a new request after the refresh delay.
						if (mEngine != null && mEngine.mNeedsRequest) {
							mEngine.mNeedsRequest = false;
							TimerTask timerTask = new TimerTask() { 
								@Override
								public void run() {
									mEngine.requestNews();
								}
							};
							new Timer().schedule(timerTask, (mEngine.mRequestDelay * 1000));
						}
					}
				});
			}
			
			// Return the AlertDialog
			return builder.create();
		}
		
		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException ie) {
				Log.e(TAG, "IllegalStateException showing NewsDialog: " + ie.getMessage());
			}
		}

		@Override
		public int show(FragmentTransaction transaction, String tag) {
			try {
				return super.show(transaction, tag);
			} catch (IllegalStateException ie) {
				Log.e(TAG, "IllegalStateException showing NewsDialog: " + ie.getMessage());
			}

			// Returned only when showing threw.
			return 0;
		}
	}

    /**
     * Keeps only the application context. The request number starts at 1 on first run and persists
     * across launches. mAppVersion stays "" if the package lookup fails.
     */
    public NewsEngine(Context context, String store) {
    	mAppContext = context.getApplicationContext();
    	
    	mNewsHandler = new NewsHandler(mAppContext);

    	SharedPreferences prefs = mAppContext.getSharedPreferences("newsEngine", Context.MODE_PRIVATE);
    	mReqNum = prefs.getInt("NewsEngineRequest", 1);

		mAppStore = store;
		mAppName = mAppContext.getPackageName();

		try {
			// Get application version for request
			android.content.pm.PackageManager manager = mAppContext.getPackageManager();
			android.content.pm.PackageInfo info = manager.getPackageInfo(mAppContext.getPackageName(), 0);
			mAppVersion = info.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			Log.e(TAG, "News Engine unable to retrieve package information: " + e.getMessage());
		}
    }
    
    /**
     * True once 12 hours have passed since the stored timestamp. With none stored, delta is
     * measured from 0, so the first call returns true. A clock set backwards gives a negative
     * delta and false until it catches up.
     */
    public boolean shouldRequestNews() {
    	if (DEBUG) {
    		return true;
    	}
    	
    	SharedPreferences prefs = mAppContext.getSharedPreferences("newsEngine", Context.MODE_PRIVATE);
		Calendar calendar = Calendar.getInstance();
		long lastRequest = prefs.getLong("last_news_request",  0);
		long now = calendar.getTimeInMillis();
		long delta = (now - lastRequest);
		if (delta < HALFDAY_MILLIS) {
			return false;
		}
		
		return true;
    }
    
    public void requestNews() {
    
		// req is the persisted counter, which advances only after a response parses. The server
		// address can be set with the system property "news.url".
		String url = System.getProperty("news.url", "https://www.app-vendor.example/android/news.php") + "?app=" + mAppName + "&ver=" + mAppVersion + "&req=" + mReqNum + "&store=" + mAppStore;
		
		if (DEBUG) {
			url = System.getProperty("news.url", "https://www.app-vendor.example/android/news.php") + "?app=scroll&ver=1&req=1&store=google";
		}

		Log.d(TAG, "Requesting news with url = " + url);
		_requestNewsBackground(url);
		
		// The timestamp is written as soon as the fetch starts, whatever its outcome. A failed
		// fetch therefore still waits the full 12 hours before shouldRequestNews allows another.
		if (DEBUG == false) {
			// Write current request time to shared preferences to track that we made our request and when
			Calendar calendar = Calendar.getInstance();
			SharedPreferences prefs = mAppContext.getSharedPreferences("newsEngine", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("last_news_request", calendar.getTimeInMillis()).apply();
		}
    }
    
	/**
	 * News reporting method
	 * @param activity - current calling activity to run news on UI thread and report dialogs
	 * @param view - view to display static or scroll style messages.
	 */
    public void reportNews(final FragmentActivity activity, final TextView view) {
    	// Cancel any time events
    	if (mScreenTimer != null) {
    		// The static and scroll types store their timer here, so a later call cancels it.
    		mScreenTimer.cancel();
    		mScreenTimer = null;
    	}
    	
    	// The news bundle is invalid
    	if (mNewsBundle == null)
    		return;
    	
    	// Text, background, and shadow colors
    	int textColor = mTextColor;
    	int backColor = mBackColor;
    	int shadowColor = mShadowColor;
    	
    	// Text color
    	String color = mNewsBundle.getString(KEY_TEXTCOLOR);
    	// The parsed bundle always carries these keys, defaulting to "". An empty value keeps the
    	// default color.
    	if (color.length() > 0)
    		textColor = getColor(color);
    		
    	// Background color
    	color = mNewsBundle.getString(KEY_BACKCOLOR);
    	if (color.length() > 0)
    		backColor = getColor(color);
    		
    	// Shadow color
    	color = mNewsBundle.getString(KEY_SHADOWCOLOR);
    	if (color.length() > 0)
    		shadowColor = getColor(color);
    
    	// Detect news item should only show once
    	// Check for a local unique marker file for this news item
    	String unique = mNewsBundle.getString(KEY_UNIQUE);
    	// The marker file is created before the type and message checks. An item with a unique
    	// name is therefore used up even if nothing is then shown. The files directory persists,
    	// so the item stays suppressed across launches.
    	if (unique != null) {
    		if (unique.length() > 0) {
    			boolean exists = docExists(unique);
    			if (exists) {
    				return; // Do not proceed to report news we want shown only once
    			}
    			else
    				docTouch(unique);
    		}
    	}
    		
    	// If we do not have a news item type, return from report news.
		final String type = mNewsBundle.getString(KEY_TYPE);
		if (type == null)
			return;
		
		// If we do not have a message, return from report news.
		final String message = mNewsBundle.getString(KEY_MESSAGE);
		if (message != null) {
			if (message.length() > 0) {
				if (type.equalsIgnoreCase(NewsEngine.TYPE_STATIC)) {
					if (view == null) {
						Log.w(TAG, "WARNING: News engine report static news, but view is null.");
						return;
					}

					// In seconds. Zero or less leaves the text up until replaced. For example 10
					// hides it after 10000 ms on the activity's UI thread.
					final int screenTime = mNewsBundle.getInt(KEY_SCREENTIME);
				
					view.setText(message);
					view.setVisibility(View.VISIBLE);
					view.setTextColor(textColor);
					// With mShadowOffset at -1 the shadow falls one pixel up and to the left.
					view.setShadowLayer(2.0f, mShadowOffset, mShadowOffset, shadowColor);
					view.setTextSize(mFontSize);
					view.setBackgroundColor(backColor);
					view.setGravity(Gravity.CENTER);
					view.setPadding(0, 0, 0, mStaticPadding);
				
					// Scroll the text as a marquee
					view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					// A limit of -1 repeats the marquee indefinitely. setSelected(true) is what
					// starts it scrolling.
					view.setMarqueeRepeatLimit(-1);
					view.setSingleLine(true);
				    view.setHorizontallyScrolling(true);
					view.setMaxLines(1);
					view.setSelected(true);
					
					// Set static screen time limit
					if (screenTime > 0) {
						TimerTask timerTask = new TimerTask() { 
	    					@Override
	    					public void run() {
	    						activity.runOnUiThread(new Runnable() {
	    							@Override
	    							public void run() {
	    								view.setText("");
	    								view.setVisibility(View.GONE);
	    							}
	    						});
	    					}
						};
						mScreenTimer = new Timer();
						mScreenTimer.schedule(timerTask, (screenTime * 1000));
					}
				}
				else if (type.equalsIgnoreCase(NewsEngine.TYPE_SCROLL)) {
					if (view == null) {
						Log.w(TAG, "WARNING: News engine report scroll news, but view is null.");
						return;
					}

					int screenTime = mNewsBundle.getInt(KEY_SCREENTIME);
					
					view.setText(message);
					view.setVisibility(View.VISIBLE);
					view.setTextColor(textColor);
					view.setShadowLayer(2.0f, mShadowOffset, mShadowOffset, shadowColor);
					view.setTextSize(mFontSize);
					view.setBackgroundColor(backColor);
					view.setGravity(Gravity.CENTER);
					view.setPadding(0, 0, 0, mStaticPadding);
					
					// Scroll the text as a marquee
	                view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	                view.setMarqueeRepeatLimit(-1);
	                view.setSingleLine(true);
	                view.setHorizontallyScrolling(true);
	                view.setMaxLines(1);
	                view.setSelected(true);
					
					// Set screen time limit
					if (screenTime > 0) {
						TimerTask timerTask = new TimerTask() { 
	    					@Override
	    					public void run() {
	    						activity.runOnUiThread(new Runnable() {
	    							@Override
	    							public void run() {
	    								view.setText("");
	    								view.setVisibility(View.GONE);
	    							}
	    						});
	    					}
						};
						mScreenTimer = new Timer();
						mScreenTimer.schedule(timerTask, (screenTime * 1000));
					}
				}
				else if (type.equalsIgnoreCase(NewsEngine.TYPE_YESNO) || type.equalsIgnoreCase(NewsEngine.TYPE_OK)) {
					// Seconds until the follow-up request after a button press. A non-numeric
					// value throws NumberFormatException out of reportNews before the dialog is
					// shown.
					if (mNewsBundle.containsKey(KEY_REFRESH)) {
						String delay = mNewsBundle.getString(KEY_REFRESH);
						if (delay.length() > 0) {
							mNeedsRequest = true;
							mRequestDelay = Integer.valueOf(delay);
						}
					}
					
					// Dialog type
					NewsDialogFragment newsDialogFragment = new NewsDialogFragment();
					newsDialogFragment.mEngine = this;
					// The dialog reads title, message, type and url from this same bundle.
					newsDialogFragment.setArguments(mNewsBundle);
					newsDialogFragment.show(activity.getSupportFragmentManager(), "NewsDialogFragment");
				}
			}
		}
    }
    
	/**
	 * Without INTERNET permission this returns before any message is sent, so nothing is
	 * broadcast.
	 */
	private void _requestNewsBackground(final String url) {
		// Verify we have the permission to request http information
    	int result = mAppContext.checkCallingOrSelfPermission("android.permission.INTERNET");
    	if (result != PackageManager.PERMISSION_GRANTED) {
    		Log.e(TAG, "Unable to execute http request: missing android.permission.INTERNET");
    		return;
    	}
    	
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The message is obtained first so both the success path and the caught exceptions
				// send exactly one message. Other exceptions end the thread without one.
				Message msg = mNewsHandler.obtainMessage();
				
				// Create and execute request on background worker thread
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(httpPost);
					InputStream contentInput = httpResponse.getEntity().getContent();
					// Written on the worker thread and read by reportNews on the caller's thread.
					mNewsBundle = parseResponseContent(contentInput);
	                if (mNewsBundle == null)
	                	msg.arg1 = -1;
	                else
	                	msg.arg1 = 0;
	                msg.obj = mNewsBundle;
					
					// Write the current request number to shared preferences
					if (msg.arg1 == 0) {
						// The counter advances only on a parsed response.
						mReqNum++;

						SharedPreferences prefs = mAppContext.getSharedPreferences("newsEngine", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("NewsEngineRequest", mReqNum).apply();
					}
				} catch (ClientProtocolException e) {
					Log.e(TAG, "Failed to fetch news: " + e.getMessage());
					msg.arg1 = -1;
					msg.obj = null;
				} catch (IOException e) {
					Log.e(TAG, "Failed to fetch news: " + e.getMessage());
					msg.arg1 = -1;
					msg.obj = null;
				} finally {
					// Releases the connection and its response stream.
					httpClient.getConnectionManager().shutdown();
				}
				// Send message to handler
				mNewsHandler.sendMessage(msg);
			}
		};
		
		mWorkerThread = new Thread(runnable);
		// The handler gets the thread before it starts, so the result message cannot arrive before
		// setThread.
		mNewsHandler.setThread(mWorkerThread);
		mWorkerThread.start();
	}
	
	/**
	 * Returns null on any exception, which the caller reports as arg1 -1. A well-formed document
	 * with no keys still yields a bundle of defaults.
	 */
	private Bundle parseResponseContent(InputStream input)
	{
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// With namespaces off and prefixes reported, startElement receives the raw element
			// name as its qName.
			parserFactory.setFeature("http://xml.org/sax/features/namespaces", false);
			parserFactory.setFeature("http://xml.org/sax/features/namespace-prefixes" , true);
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			NewsResponseHandler responseHandler = new NewsResponseHandler();
			xmlReader.setContentHandler(responseHandler);
			InputSource responseSource = new InputSource(input);
			xmlReader.parse(responseSource);
			return responseHandler.getNewsBundle();
		} catch (Exception ex) {
			Log.w(TAG,  "Exception while parsing news response: " + ex.getMessage());
		}
		
		return null;
	}
	
	/**
	 * False both when the name escapes the files directory and on an I/O error.
	 */
	private boolean docExists(String filename) {
		try {
			File file = docFile(filename);
			return file != null && file.exists();
		} catch (IOException ie) {
			Log.e(TAG, "Unable to check document: " + ie.getMessage());
		}
		return false;
	}
	
	/**
	 * Resolves a name under the files directory. Returns null when the canonical path leaves it,
	 * e.g. "../x". The trailing separator keeps a sibling such as "files2" from passing the prefix
	 * test.
	 */
	private File docFile(String filename) throws IOException {
		File root = mAppContext.getFilesDir();
		String fullName = root.getAbsolutePath() + File.separator + filename;
		File file = new File(fullName);
		String rootPath = root.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(rootPath)) {
			return null;
		}
		return file;
	}
	
	private void docTouch(String filename) {
		try {
			File file = docFile(filename);
			if (file == null) {
				Log.e(TAG, "Unable to touch document: invalid name " + filename);
				return;
			}
			file.createNewFile();
		} catch (IOException ie) {
			Log.e(TAG, "Unable to touch document: " + ie.getMessage());
		}
	}
	
	/**
	 * Expects decimal "r,g,b,a"; "255,0,0,128" gives half-transparent red. With fewer than four
	 * parts the result is opaque white. A non-numeric part throws NumberFormatException.
	 */
	public int getColor(String s) {
		String[] separated = s.split(",");
		int a = 255, r = 255, g = 255, b = 255;
		
		if (separated.length >= 4) {
			r = Integer.valueOf(separated[0]);
			g = Integer.valueOf(separated[1]);
			b = Integer.valueOf(separated[2]);
			a = Integer.valueOf(separated[3]);
		}
		
		return Color.argb(a, r, g, b);
	}
}
