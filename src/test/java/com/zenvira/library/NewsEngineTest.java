/*
 * Tests NewsEngine from the request to the dialog. The fetch helper starts a local NewsServer on a
 * given news file and points the news.url property at it. It then listens for the local
 * ACTION_RECEIVE_NEWS broadcast and polls the main looper until the bundle arrives. Each test
 * checks the received bundle, calls reportNews, runs the main looper so the dialog is shown, and
 * inspects it through Robolectric shadows. tearDown clears the property and stops any server a
 * test started.
 */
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsEngineTest {
    /**
     * Files made through this rule are deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private NewsServer server;

    @After
    public void tearDown() {
        // The property is cleared so that no later test is aimed at a server that has already been
        // stopped.
        System.clearProperty("news.url");
        if (server != null) server.stop();
    }

    /** The news for the request's store comes from the stand-in server and shows as a dialog. */
    @Test
    public void newsIsFetchedAndShownAsDialog() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        NewsEngine engine = new NewsEngine(activity, "amazon");
        // A new engine has not recorded a request time yet, so it is due to request.
        assertTrue(engine.shouldRequestNews());
        // Uses the news file packaged on the test classpath under /news.
        Bundle received = fetch(getClass().getResource("/news/news.txt").getPath(), engine);
        assertEquals("New sounds are out on the Amazon Appstore.", received.getString(NewsEngine.KEY_MESSAGE));

        engine.reportNews(activity, new TextView(activity));
        // The dialog is shown through the main looper, so the looper must be idled before the
        // latest dialog can be read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New sounds are out on the Amazon Appstore.", shadowOf(dialog).getMessage().toString());
        assertEquals("Latest News", shadowOf(dialog).getTitle().toString());
        // The request time is kept, so the next request waits half a day.
        assertTrue(!engine.shouldRequestNews());
    }

    /** Text split at an escaped ampersand arrives whole; after a rotation the dialog's Yes still opens the link. */
    @Test
    public void wholeTextArrivesAndRecreatedDialogOpensLink() throws Exception {
        File news = tmp.newFile("news.txt");
        // Each line is tab-separated: three "*" columns, a key and a value. The type, message and
        // url lines all pass through the engine, and the message and URL each contain a "&" that
        // must arrive unbroken.
        Files.write(news.toPath(), ("*\t*\t*\ttype\tyesno\n*\t*\t*\tmessage\tRain & thunder are out.\n"
                + "*\t*\t*\turl\thttps://example.com/news?a=1&b=2\n").getBytes(StandardCharsets.UTF_8));
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        NewsEngine engine = new NewsEngine(controller.get(), "google");
        Bundle received = fetch(news.getPath(), engine);
        assertEquals("Rain & thunder are out.", received.getString(NewsEngine.KEY_MESSAGE));
        assertEquals("https://example.com/news?a=1&b=2", received.getString(NewsEngine.KEY_URL));

        engine.reportNews(controller.get(), new TextView(controller.get()));
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation would. The dialog read
        // afterwards must still carry the message and still act on Yes.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rain & thunder are out.", shadowOf(dialog).getMessage().toString());
        // The positive button starts an activity whose data string is the URL from the news file.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/news?a=1&b=2",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** Serves newsFile from the stand-in server and returns the bundle that engine's request broadcasts. */
    private Bundle fetch(String newsFile, NewsEngine engine) throws Exception {
        // The server is built with port 0, and the URL below reads the port back through getPort.
        server = new NewsServer(0, newsFile);
        server.start();
        // The URL ends in /android/news.php, on the local server's port.
        System.setProperty("news.url", "http://127.0.0.1:" + server.getPort() + "/android/news.php");

        Application app = RuntimeEnvironment.getApplication();
        // INTERNET is granted to the application before the request is sent.
        shadowOf(app).grantPermissions("android.permission.INTERNET");
        final AtomicReference<Bundle> received = new AtomicReference<Bundle>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The engine's data arrives as the "newsBundle" extra of the broadcast.
                received.set(intent.getBundleExtra("newsBundle"));
            }
        }, new IntentFilter(NewsEngine.ACTION_RECEIVE_NEWS));

        engine.requestNews();
        // Polls for at most 250 × 20 ms, about 5 seconds. Each idle lets main-looper work,
        // including local broadcast delivery, run. If nothing arrives in that time, null is
        // returned.
        for (int i = 0; i < 250 && received.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received.get();
    }
}
