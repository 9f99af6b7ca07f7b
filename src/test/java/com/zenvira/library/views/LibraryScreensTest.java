/*
 * Robolectric tests that drive the library's full-screen activities from start to finish. Each
 * test builds an activity from the intent an entry point would send, acts on its views, menu or
 * touch input, then reads back started intents, result codes, toasts and finishing state through
 * shadows. The shared caller activity launches entry points such as Utils.openURL,
 * AppChooserActivity.showChooserForIntent and AppRater.askRateApp, and its next started intent
 * becomes the input of the screen under test. Delayed work is awaited by bounded loops that sleep
 * and idle the main looper, and the card's exit animation is stepped to its end by hand.
 */
package com.zenvira.library.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvira.library.AppRater;
import com.zenvira.library.R;
import com.zenvira.library.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets a fresh caller and
     * the intents queued on it by one test cannot reach another.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    /** An in-app link loads in the web screen with its headers; the share item sends title and link. */
    @Test
    public void webActivityLoadsThePageAndSharesIt() {
        // The intent this call starts is fed straight into WebActivity below. With true, it must
        // therefore carry the URL, referrer and user agent that the web screen loads with.
        Utils.openURL(caller, "https://example.test/page", true, "https://ref.test/", "TestAgent");
        Intent opened = shadowOf(caller).getNextStartedActivity();
        // The title extra is added by the test, not by openURL. The action bar title is checked
        // against it.
        opened.putExtra(WebActivity.EXTRA_NAME, "Page");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();

        WebView webView = (WebView) web.findViewById(R.id.webView);
        ShadowWebView shadowWeb = shadowOf(webView);
        assertEquals("https://example.test/page", shadowWeb.getLastLoadedUrl());
        // The referrer reaches the page load as a Referer request header, not only as an intent
        // value.
        assertEquals("https://ref.test/", shadowWeb.getLastAdditionalHttpHeaders().get("Referer"));
        // endsWith lets the check pass whether the given agent replaces the WebView's default
        // string or is appended to it.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("TestAgent"));
        assertEquals("Page", web.getSupportActionBar().getTitle().toString());
        // Until the first page finishes, the WebView stays invisible while the loading view shows.
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Once the page is in, the loading view goes and later links open elsewhere.
        shadowWeb.getWebViewClient().onPageFinished(webView, "https://example.test/page");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.loadingView).getVisibility());
        // true means the WebView does not navigate by itself. The link is instead handed out
        // through the ACTION_VIEW intent checked next.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.test/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());

        shadowOf(web).clickMenuItem(R.id.shareItem);
        Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Page https://example.test/page", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The chooser lists the apps for a share, leaves out filtered ones, and starts the picked app. */
    @Test
    public void appChooserListsFilteredAppsAndStartsThePick() throws Exception {
        // Three fake share targets are registered. Each has an ACTION_SEND filter for text/plain
        // in the default category, so the share intent below resolves to all three.
        ShadowPackageManager packages = shadowOf(caller.getPackageManager());
        for (String pkg : new String[] {"com.mail.test", "com.chat.test", "com.social.test"}) {
            ComponentName component = new ComponentName(pkg, pkg + ".Share");
            packages.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            packages.addIntentFilterForActivity(component, filter);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        // The exclusion list names com.social.test, so only the mail and chat targets may appear,
        // as the item count of 2 confirms.
        AppChooserActivity.showChooserForIntent(caller, share, new ArrayList<>(Arrays.asList("com.social.test")));
        Intent dialog = shadowOf(caller).getNextStartedActivity();
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class, dialog).setup().get();
        // Idling runs any posted work, so the list has bound and laid out its rows before they are
        // read.
        ShadowLooper.idleMainLooper();

        RecyclerView list = (RecyclerView) chooser.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Falls back to the first row, and the loop replaces it with the row whose label mentions
        // chat, so the test does not rely on row order.
        View chat = list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.label);
            assertFalse(label.getText().toString().contains("social"));
            if (label.getText().toString().contains("chat")) {
                chat = list.getChildAt(i);
            }
        }
        // The click must start the picked component with the original share extras copied over and
        // finish the chooser.
        chat.performClick();
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.chat.test.Share", started.getComponent().getClassName());
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(chooser.isFinishing());
    }

    /**
     * Sends one event at view-local coordinates straight to the view, with down time and event
     * time both now and metaState 0.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Each call builds a new activity, so the tap and swipe cases in one test share no state.
     */
    private static PostCardActivity showPostCard() {
        Intent intent = new Intent().putExtra(PostCardActivity.EXTRA_POST_TEXT, "A new sound is out")
                .putExtra(PostCardActivity.EXTRA_POST_LINK, "https://example.test/news")
                .putExtra(PostCardActivity.EXTRA_POST_ACTION, "Listen");
        PostCardActivity activity = Robolectric.buildActivity(PostCardActivity.class, intent).setup().get();
        // Drawing places the card, which taps are tested against.
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size from setup's layout pass. A zero width or height
        // would make createBitmap throw.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    /** Runs the card's exit animation to its end, which dismisses the card. */
    private static void endAnimation(View card) {
        // getAnimation is null if the card started no animation, in which case the next line
        // throws.
        Animation animation = card.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call fixes the start time at now. The second, 10 seconds later, lies past the
        // animation's end, so it finishes and its end listener runs; idling then runs anything
        // that listener posted.
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + 10000, new Transformation());
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the card returns OK with the post; a swipe sends it away as cancelled. */
    @Test
    public void postCardTapAcceptsAndSwipeCancels() {
        PostCardActivity tapped = showPostCard();
        View card = tapped.findViewById(R.id.postcardView);
        // Centre of the card in its own coordinates. The values are reused for the swiped card,
        // which is built the same way.
        float cx = card.getWidth() / 2f;
        float cy = card.getHeight() / 2f;
        // A down and an up at the same point with no move in between counts as a tap.
        touch(card, MotionEvent.ACTION_DOWN, cx, cy);
        touch(card, MotionEvent.ACTION_UP, cx, cy);
        endAnimation(card);
        assertTrue(tapped.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tapped).getResultCode());
        // The result intent hands the post link back to the caller.
        assertEquals("https://example.test/news",
                shadowOf(tapped).getResultIntent().getStringExtra(PostCardActivity.EXTRA_POST_LINK));

        PostCardActivity swiped = showPostCard();
        card = swiped.findViewById(R.id.postcardView);
        touch(card, MotionEvent.ACTION_DOWN, cx, cy);
        // Two moves of 60 px drag the card 120 px left before release, which makes this a swipe
        // rather than a tap.
        touch(card, MotionEvent.ACTION_MOVE, cx - 60, cy);
        touch(card, MotionEvent.ACTION_MOVE, cx - 120, cy);
        touch(card, MotionEvent.ACTION_UP, cx - 120, cy);
        endAnimation(card);
        assertTrue(swiped.isFinishing());
        // A swipe still finishes the activity, but with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(swiped).getResultCode());
    }

    /** A tap outside the card while it leaves after a tap on it does not undo the action. */
    @Test
    public void postCardIgnoresTapsWhileLeaving() {
        PostCardActivity activity = showPostCard();
        View card = activity.findViewById(R.id.postcardView);
        touch(card, MotionEvent.ACTION_DOWN, card.getWidth() / 2f, card.getHeight() / 2f);
        touch(card, MotionEvent.ACTION_UP, card.getWidth() / 2f, card.getHeight() / 2f);
        // The next frame starts the card's exit animation.
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        // This second tap at card-local (1, 1) comes while the exit animation runs. The final
        // result code shows the first tap's outcome is kept.
        touch(card, MotionEvent.ACTION_DOWN, 1, 1);
        touch(card, MotionEvent.ACTION_UP, 1, 1);
        endAnimation(card);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The splash shows its image, then starts the app's launcher activity and closes. */
    @Test
    public void splashStartsTheMainActivity() throws Exception {
        // The action and extras of this launch intent are expected on the intent that starts the
        // launcher activity.
        Intent launch = new Intent(Intent.ACTION_VIEW).putExtra("sound", "rain");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertFalse(splash.isFinishing());
        // The splash image and the footer's font are found by name.
        assertNotNull(((ImageView) splash.findViewById(R.id.splashImage)).getDrawable());
        // assertNotSame only shows that the footer's typeface is not the shared default instance.
        assertNotSame(Typeface.DEFAULT, ((TextView) splash.findViewById(R.id.splashFooter)).getTypeface());
        Intent started = null;
        // Waits up to 40 rounds of a 100 ms sleep plus a looper idle, about four seconds, and
        // stops at the first started intent. If none comes, started stays null and the assertions
        // below fail.
        for (int i = 0; i < 40 && started == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            started = shadowOf(splash).getNextStartedActivity();
        }
        // The expected class comes from the package's launch intent, so the splash is checked
        // against whichever activity is the launcher entry.
        String launcher = splash.getPackageManager().getLaunchIntentForPackage(splash.getPackageName())
                .getComponent().getClassName();
        assertEquals(launcher, started.getComponent().getClassName());
        assertEquals("rain", started.getStringExtra("sound"));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(splash.isFinishing());
    }

    /** Left before it moves on and shown again, the splash still starts the app. */
    @Test
    public void splashStartsTheMainActivityAfterReturning() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and stopping before the hand-off, then coming back, checks that leaving the
        // screen does not lose the pending start.
        controller.pause().stop();
        controller.restart().start().resume();
        Intent started = null;
        for (int i = 0; i < 40 && started == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            started = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertTrue(controller.get().isFinishing());
    }

    /** When the main activity cannot be started, the splash says so and stays. */
    @Test
    public void splashToastsWhenTheMainActivityCannotStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removing the launcher component and turning on checkActivities makes starting it fail
        // instead of being recorded. That failure is the case the splash must handle.
        shadowOf(app.getPackageManager()).removeActivity(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent());
        shadowOf(app).checkActivities(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Same bounded polling as the other splash tests, but it stops at the first toast.
        for (int i = 0; i < 40 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Failed to start activity!", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }

    /** AppRater's prompt asks for stars; many stars open the store's rating page, few send feedback. */
    @Test
    public void appRaterPromptRatesOrSendsFeedback() {
        // With setUseRatingActivity(true), askRateApp starts RatingFragmentActivity, as the
        // component check below shows.
        AppRater rater = AppRater.sharedInstance(caller);
        rater.setUseRatingActivity(true);
        rater.askRateApp(caller);
        Intent prompt = shadowOf(caller).getNextStartedActivity();
        assertEquals(RatingFragmentActivity.class.getName(), prompt.getComponent().getClassName());

        // The same prompt intent builds three separate activities, one per branch, so each starts
        // unrated.
        RatingFragmentActivity happy = Robolectric.buildActivity(RatingFragmentActivity.class, prompt).setup().get();
        TextView title = (TextView) happy.findViewById(R.id.TitleLabel);
        // The first title is the rating_appname string with its [App Name] placeholder replaced by
        // the name from Utils.getAppName.
        assertEquals(happy.getString(R.string.rating_appname).replace("[App Name]", Utils.getAppName(happy)),
                title.getText().toString());
        ((RatingBar) happy.findViewById(R.id.RatingBar)).setRating(5);
        // Five stars switch the title to the positive text. The action button then opens the store
        // URL from Utils.getRatingURL and closes the prompt.
        assertEquals(happy.getString(R.string.rating_positive_title), title.getText().toString());
        happy.findViewById(R.id.ActionButton).performClick();
        Intent store = shadowOf(happy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Utils.getRatingURL(happy), store.getDataString());
        assertTrue(happy.isFinishing());

        RatingFragmentActivity unhappy = Robolectric.buildActivity(RatingFragmentActivity.class, prompt).setup().get();
        ((RatingBar) unhappy.findViewById(R.id.RatingBar)).setRating(2);
        // At 2 stars the button shows the negative label. Clicking it sends feedback through a
        // chooser whose nested ACTION_SEND text includes "Rating: 2 Stars".
        Button action = (Button) unhappy.findViewById(R.id.ActionButton);
        assertEquals(unhappy.getString(R.string.rating_negative_button), action.getText().toString());
        action.performClick();
        Intent mail = shadowOf(unhappy).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Rating: 2 Stars"));

        // A tap beside the card closes the prompt without leaving the app.
        RatingFragmentActivity later = Robolectric.buildActivity(RatingFragmentActivity.class, prompt).setup().get();
        later.findViewById(R.id.RateViewBackground).performClick();
        assertTrue(later.isFinishing());
        // No intent was started, so neither the store page nor the mail was opened.
        assertNull(shadowOf(later).getNextStartedActivity());
    }
}
