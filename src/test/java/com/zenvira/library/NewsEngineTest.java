package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.zenvira.stubs.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsEngineTest {
    private NewsServer server;

    @After
    public void tearDown() {
        System.clearProperty("news.url");
        if (server != null) server.stop();
    }

    /** The news for the request's store comes from the stand-in server and shows as a dialog. */
    @Test
    public void newsIsFetchedAndShownAsDialog() throws Exception {
        server = new NewsServer(0, getClass().getResource("/news/news.txt").getPath());
        server.start();
        System.setProperty("news.url", "http://127.0.0.1:" + server.getPort() + "/android/news.php");

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final AtomicReference<Bundle> received = new AtomicReference<Bundle>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.set(intent.getBundleExtra("newsBundle"));
            }
        }, new IntentFilter(NewsEngine.ACTION_RECEIVE_NEWS));

        NewsEngine engine = new NewsEngine(activity, "amazon");
        assertTrue(engine.shouldRequestNews());
        engine.requestNews();
        for (int i = 0; i < 250 && received.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("New sounds are out on the Amazon Appstore.", received.get().getString(NewsEngine.KEY_MESSAGE));

        engine.reportNews(activity, new TextView(activity));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New sounds are out on the Amazon Appstore.", shadowOf(dialog).getMessage().toString());
        assertEquals("Latest News", shadowOf(dialog).getTitle().toString());
        // The request time is kept, so the next request waits half a day.
        assertTrue(!engine.shouldRequestNews());
    }
}
