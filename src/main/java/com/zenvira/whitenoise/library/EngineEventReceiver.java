/*
 * Wraps a local broadcast receiver around an EventListener, so that engine, scheduler, error and
 * purchase broadcasts reach one callback. Callers build it with create or createWithFilter, call
 * register with a context to subscribe through LocalBroadcastManager, and call unregister when
 * done. Every intent with a non-null action is passed on unchanged.
 */
package com.zenvira.whitenoise.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class EngineEventReceiver extends BroadcastReceiver {
	private EventListener listener;
	private IntentFilter filter;
	
	public interface EventListener {
		public void onEvent(Context context, Intent intent);
	}

    /**
     * A null filter is replaced by the default event filter, so create always subscribes to the
     * full action set.
     */
    protected EngineEventReceiver(EventListener listener, IntentFilter filter)
	{
		this.listener = listener;
        this.filter = filter;
        if( filter == null )
        {
            this.filter = createEventFilter();
        }
	}

    /**
     * Builds a new filter on each call, so a caller can add actions to its copy without affecting
     * other receivers.
     */
    public static IntentFilter createEventFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvira.whitenoise.base.REFRESH_VIEWS");
        filter.addAction("com.zenvira.whitenoise.base.EVENT_SCHEDULER_UPDATE");
        filter.addAction("com.zenvira.whitenoise.base.BEGIN_AUDIO_INTERRUPTION");
        filter.addAction("com.zenvira.whitenoise.base.END_AUDIO_INTERRUPTION");
        filter.addAction("com.zenvira.whitenoise.base.CATEGORY_CHANGE");
        filter.addAction("com.zenvira.whitenoise.base.ERROR_AUDIO_FAIL");
        filter.addAction("com.zenvira.whitenoise.base.ERROR_MISSING_SOUNDS");
        filter.addAction("com.zenvira.whitenoise.base.EXIT_APP");
        filter.addAction("com.zenvira.whitenoise.base.ALARM_START");
        filter.addAction("com.zenvira.whitenoise.base.ALARM_STOP");
        filter.addAction("com.zenvira.library.PURCHASES_UPDATED");
        return filter;
    }

	public static EngineEventReceiver create(EventListener l)
	{
		return createWithFilter(l, null);
	}

	public static EngineEventReceiver createWithFilter(EventListener l, IntentFilter filter)
	{
		return new EngineEventReceiver(l, filter);
	}
	
	public void register(Context ctx)
	{
		LocalBroadcastManager.getInstance(ctx).registerReceiver(this, filter);
	}
	
	public void unregister(Context ctx)
	{
		LocalBroadcastManager.getInstance(ctx).unregisterReceiver(this);
	}

	/**
	 * Intents without an action are dropped before they reach the listener, and with a null
	 * listener every intent is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		if( action == null )
		{
			return;
		}
		
		if( listener != null )
		{
			listener.onEvent(context, intent);
		}		
	}
}
