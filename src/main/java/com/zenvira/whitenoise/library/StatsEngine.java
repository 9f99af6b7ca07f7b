/*
 * Tracks how long each sound scene plays and stores the minutes in the "stats" SharedPreferences.
 * It then reports each session as a timing metric and, at most once per upload interval, posts the
 * unsent minutes to a stats server through StatsClient. startPlayback opens a session and
 * savePlayTime closes it; startPlayback calls savePlayTime itself, so the old scene is credited
 * before currentScene is replaced. Each scene has three keys: its uid (lifetime minutes),
 * uid+"_upload" (minutes not yet acknowledged by the server) and uid+"_market" (whether the scene
 * may be uploaded). Two engine-wide keys sit beside them: "total_play_time" and the "stats.upload"
 * timestamp.
 */
package com.zenvira.whitenoise.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvira.library.Log;
import com.zenvira.library.SharedInfo;
import com.zenvira.library.Utils;
import com.zenvira.library.firebase.RemoteConfigHelper;
import com.zenvira.library.helpers.GAHelper;
import com.zenvira.whitenoise.common.SoundInfo;
import com.zenvira.whitenoise.common.SoundScene;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class StatsEngine
{
	/**
	 * Static switches shared by every StatsEngine: uploadEnabled gates uploadStats and
	 * timingEnabled gates sendPlayTiming. forceUpload lifts only the interval check.
	 */
	public static boolean uploadEnabled = true;
	public static boolean timingEnabled = true;
	public static boolean forceUpload = false; // upload regardless of the upload interval
	/**
	 * 1000 * 60 * 60 * 12 = 43,200,000 ms, which is computed in int and fits before it is widened
	 * to long.
	 */
	public static long UPLOAD_INTERVAL_MS = (1000 * 60 * 60 * 12); // 12 hours

	private Context context;
	private SharedPreferences prefs;

	private SoundScene currentScene;
	private boolean playing;

	/**
	 * Both are epoch milliseconds and stay zero until the first session starts, so
	 * getElapsedSeconds returns 0 before any play.
	 */
	private long playStartTime;
	private long playStopTime;

	private StatsClient client;

	public StatsEngine(Context context)
	{
		this.context = context.getApplicationContext();
		this.prefs = this.context.getSharedPreferences("stats", Context.MODE_PRIVATE);

		this.playStartTime = 0;
		this.playStopTime = 0;

		this.client = new StatsClient();

		// Upgrade support. Stat values used to be stored as int
		Map<String, ?> stats = prefs.getAll();
		// Each Integer entry is rewritten as a Long under the same key, because getLong on a key
		// holding an Integer throws ClassCastException and every later read in this class uses
		// getLong.
		for (Map.Entry<String, ?> entry : stats.entrySet())
		{
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Integer)
			{
				int intValue = (Integer)value;
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove(key);
				editor.putLong(key, intValue);
				editor.apply();
			}
		}
	}

	public void startPlayback(SoundScene scene)
	{
		// Closes and records any session still running, so switching scenes credits the old scene
		// first.
		savePlayTime();

		playing = true;
		currentScene = scene;
		playStartTime = Calendar.getInstance().getTimeInMillis();
		playStopTime = 0;
	}

	public void savePlayTime()
	{
		// Only the first call after startPlayback records anything, so repeated calls are
		// harmless.
		if (!playing)
			return;

		playing = false;
		playStopTime = Calendar.getInstance().getTimeInMillis();
		long elapsedSeconds = getElapsedSeconds();

		// No playing is counted below 1 minute
		long minutes = (elapsedSeconds / 60);
		// Integer division drops partial minutes: 119 seconds gives 1 minute and 59 seconds gives
		// 0. Since playing is already false at this point, a short session is discarded rather
		// than carried over.
		if (minutes >= 1)
		{
			if (currentScene == null)
			{
				return;
			}
			SharedPreferences.Editor editor = prefs.edit();

			String statsKey = currentScene.getFilename();
			String statsUid = currentScene.getUid();
			String statsUpload = statsUid + "_upload";
			String statsMarket = statsUid + "_market";
			long newPlayTime = 0;

			boolean inMarket = false;

			// If statsKey exists  upgrade to the new stats using uuid
			if (prefs.contains(statsKey))
			{
				// Support for old stats upgrade to uuid base.
				try
				{
					// The legacy key held an int, which the constructor already rewrote as a long.
					// apply() updates the in-memory preferences at once, so the getLong below sees
					// the migrated value.
					long oldValue = prefs.getLong(statsKey, 0);
					// Moves the lifetime count from the scene's filename key to its uid key, so
					// the addition below continues from that count.
					editor.putLong(statsUid, oldValue);
					editor.remove(statsKey);
					editor.apply();
				}
				catch (Exception ex)
				{
					Log.e("StatsEngine", "Error upgrading stats key: " + ex.getMessage());
				}
			}

			// The lifetime and pending-upload counts grow by the same minutes. Only the upload
			// count is later reduced, by uploadStats; the lifetime count never is in this class.
			newPlayTime = prefs.getLong(statsUid, 0) + minutes;
			editor.putLong(statsUid, newPlayTime);

			// Add new playtime to the upload stats. Upload will occur on interval
			long uploadTime = prefs.getLong(statsUpload, 0);
			uploadTime += minutes;
			editor.putLong(statsUpload, uploadTime);

			// Store scenes are always marked uploadable, and other scenes only when
			// SoundInfoUtils.isSceneOwned reports them owned. The flag is rewritten on every
			// counted session, so it follows the latest check.
			inMarket = SoundInfoUtils.isStoreScene(currentScene) ? true : SoundInfoUtils.isSceneOwned(context, currentScene);
			editor.putBoolean(statsMarket, inMarket);

			long totalPlayTime = prefs.getLong("total_play_time", 0);
			totalPlayTime += minutes;
			editor.putLong("total_play_time", totalPlayTime);

			editor.apply();

			Log.d("StatsEngine", "Played " + statsUid + " for " + minutes + " minute(s). Total time: " + newPlayTime + " minute(s). Engine Time: " + totalPlayTime + " minute(s).");

			// Runs after playing was set false, so getElapsedSeconds inside it uses the stop time
			// just recorded.
			sendPlayTiming();
			uploadStats();
		}
	}

	public long getElapsedSeconds()
	{
		if (playing)
		{
			return (Calendar.getInstance().getTimeInMillis() - playStartTime) / 1000;
		}
		else
		{
			return (playStopTime - playStartTime) / 1000;
		}
	}

	public void resetTotalPlayTime()
	{
		prefs.edit().putLong("total_play_time", 0).apply();
	}

	/**
	 * Builds the metric name from the engine's current category and the lowercased labels of
	 * currentScene's sounds in their sorted order, with spaces turned to underscores. For example,
	 * category "mixes" with sorted labels "Ocean Waves" and "Rain" gives "mix.ocean_waves.rain". A
	 * category not matched below keeps the prefix "unknown".
	 */
	private String buildStatsKey(SoundScene scene)
	{
		if (scene == null)
			return null;
		
		WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
		String baseIdentifier = "unknown";
		if (engine.getCategory().equalsIgnoreCase("favorites"))
		{
			baseIdentifier = "favorite";
		}
		else if (engine.getCategory().equalsIgnoreCase("mixes"))
		{
			baseIdentifier = "mix";
		}
		else if (engine.getCategory().equalsIgnoreCase("sounds"))
		{
			baseIdentifier = "sound";
		}
		else if (engine.getCategory().equalsIgnoreCase("playlist"))
		{
			baseIdentifier = "playlist";
		}

		List<SoundInfo> sounds = currentScene.getSounds();
		List<SoundInfo> sortedSounds = new ArrayList<>(sounds);
		Collections.sort(sortedSounds);

		for (SoundInfo soundInfo : sortedSounds)
		{
			baseIdentifier = baseIdentifier + "." + soundInfo.getLabel().toLowerCase().replace(" ", "_");
		}
	
		return baseIdentifier;
	}
	
	private boolean sendPlayTiming()
	{
		if (!timingEnabled)
			return false;
		
		if (currentScene == null)
			return false;
		
		// Send usage timing keyed by category and sound labels
		String key = buildStatsKey(currentScene);
		if (key == null || key.length() == 0)
			return false;
		
		long elapsedSeconds = getElapsedSeconds();
		// Passes whole minutes (truncated) and the elapsed time in milliseconds: 150 seconds gives
		// 2 and 150000.
		GAHelper.sendTimingMetric(key, (long)(elapsedSeconds / 60), "playSound", key, elapsedSeconds * 1000);
		
		return true;
	}

	/**
	 * A value that fails to serialize is logged and left out, and the remaining keys are still
	 * written.
	 */
	private String toJsonString(Map<String, Long> stats)
	{
		JSONObject object = new JSONObject();
		for (String key: stats.keySet())
		{
			try
			{
				object.put(key, stats.get(key).longValue());
			}
			catch (Exception ex)
			{
				Log.e("StatsEngine", "Failed to serialize JSON: " + ex.getMessage());
			}
		}

		return object.toString();
	}

	/**
	 * Returns true once a request is handed to the client, not when the server accepts it. The
	 * checks run in this order: the static switch, the remote "stats_disabled" flag, the interval
	 * (unless forceUpload), then non-empty data.
	 */
	public boolean uploadStats()
	{
		if (!uploadEnabled)
		{
			return false;
		}

		boolean statsDisabled = RemoteConfigHelper.sharedInstance(context).boolForKey("stats_disabled", false);
		if (statsDisabled)
		{
			return false;
		}

		long lastUpload = prefs.getLong("stats.upload", 0);
		long currentTime = System.currentTimeMillis();

		// lastUpload is 0 until the first upload, so the first call passes this check.
		if ((currentTime - lastUpload) < UPLOAD_INTERVAL_MS)
		{
			if (!forceUpload)
			{
				return false;
			}
		}

		long timeSeconds = currentTime / 1000;
		final Map<String, Long> uploads = new HashMap<>();
		Map<String, ?> statsMap = prefs.getAll();
		// For every key whose "_market" flag is true, collects the pending "_upload" minutes under
		// the uid, but only when they are above zero.
		for (String key : statsMap.keySet())
		{
			if (key.contains("_market"))
			{
				boolean uploadEnabled = prefs.getBoolean(key, false);
				if (uploadEnabled)
				{
					String statsKey = key.replace("_market", "");
					String upload = statsKey + "_upload";
					if (prefs.contains(upload))
					{
						long uploadVal = prefs.getLong(upload, 0);
						if (uploadVal > 0)
						{
							uploads.put(statsKey, uploadVal);
						}
					}
				}
			}
		}

		if (uploads.isEmpty())
			return false;

		String data = toJsonString(uploads);
		if (data.length() == 0)
			return false;

		// The checksum input is a fixed prefix, then the seconds value, then the JSON body: time
		// 1234 with body {"a":5} gives the prefix followed by 1234{"a":5}. The hash is
		// upper-cased, and the same seconds value is sent as the "time" parameter.
		final String format = "EXAMPLECO%d%s";
		String source = String.format(Locale.US, format, timeSeconds, data);

		String checksum = Utils.getMD5Hash(source).toUpperCase();

		Map<String, String> params = new HashMap<>();
		params.put("time", String.valueOf(timeSeconds));
		params.put("checksum", checksum);

		String user = SharedInfo.sharedInstance(context).getStringForKey("LoginUserId");
		if (user != null && user.length() > 0)
		{
			params.put("user", user);
		}

		client.sendStats(data, params, new StatsClient.StatsCallback() {

			@Override
			public void onSuccess(boolean entitlement)
			{
				Log.d("StatsEngine", "Stats client post success.");

				// Subtracts the uploaded snapshot rather than setting zero, so minutes added by
				// savePlayTime while the request was in flight stay pending. For example, a
				// snapshot of 30 with 35 stored now leaves 5; a negative result is floored at 0.
				for (Map.Entry<String, Long> entry : uploads.entrySet())
				{
					String uuid = entry.getKey();
					String uploadKey = uuid + "_upload";
					Object value = entry.getValue();
					if (value instanceof Long)
					{
						long uploadValue = (Long)value;
						long totalUpload = prefs.getLong(uploadKey, 0);

						long newUploadValue = totalUpload - uploadValue;
						if (newUploadValue < 0)
							newUploadValue = 0;

						prefs.edit().putLong(uploadKey, newUploadValue).apply();
					}
					else
					{
						Log.w("StatsEngine", "Stats value for " + uuid + " was not a long value");
					}
				}
			}

			@Override
			public void onError(StatsClient.StatsClientError statsClientError)
			{
				Log.e("StatsEngine","Stats client post failed. Status: " + statsClientError.getCode() + " Error: " + statsClientError.getErrorMessage());
			}
		});

		// Recorded as soon as the request is handed over, whatever its outcome, so the next
		// attempt waits a full interval.
		prefs.edit().putLong("stats.upload", currentTime).apply();

		return true;
	}
}
