/*
 * Application subclass that ties the service connection to the app lifecycle. When CoreApp reports
 * launch or foreground, it binds the app client through ServiceController. When CoreApp reports
 * background, it unbinds with the current user-present and screen state. Each hook acts only when
 * the superclass returns true, and it passes that result on.
 */
package com.zenvira.whitenoise.library;

import android.content.res.Resources;

import com.zenvira.library.CoreApp;
import com.zenvira.library.Log;
import com.zenvira.library.helpers.ScreenLockHelper;

public class WhiteNoiseApp extends CoreApp
{
	@Override
	protected synchronized boolean notifyAppEnteredBackground()
	{
		boolean result = super.notifyAppEnteredBackground();
		if (result)
		{
			Log.d("WhiteNoiseCoreApp", "Detected app entered background at application level and disconnecting service.");
			
			ServiceController controller = ServiceController.getInstance(this);

            ScreenLockHelper screenLockHelper = ScreenLockHelper.sharedInstance();
			boolean userPresent = screenLockHelper.isUserPresent();
			boolean lockScreen = screenLockHelper.isScreenLocked(this);
			boolean dayDream = screenLockHelper.isDayDreaming();

			// A locked screen and daydreaming are both reported as screen off
			controller.unbindAppClient(userPresent, lockScreen || dayDream);
		}

		return result;
	}

	@Override
	protected synchronized boolean notifyAppLaunchedIfNeeded()
	{
		boolean result = super.notifyAppLaunchedIfNeeded();
		if (result)
		{
			startWhiteNoiseService();
		}

		return result;
	}

	@Override
	protected synchronized boolean notifyAppEnteredForeground()
	{
		boolean result = super.notifyAppEnteredForeground();
		if (result)
		{
			startWhiteNoiseService();
		}
		
		return result;
	}

	private void startWhiteNoiseService()
	{
		String className = "";
		try
		{
			Resources resources = getResources();
			// The service class is looked up by the resource name "service_name" at run time. If
			// there is no such string, or the lookup throws, an empty class name is set.
			int resId = resources.getIdentifier("service_name", "string", getPackageName());
			if (resId != 0)
			{
				className = resources.getString(resId);
			}
		}
		catch (Exception ex)
		{
			Log.d("WhiteNoiseCoreApp", "Exception fetching service name: " + ex.getMessage());
		}

		ServiceController serviceController = ServiceController.getInstance(this);
		serviceController.setServiceClassName(className);
		serviceController.bindAppClient();
	}
}
