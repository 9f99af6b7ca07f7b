/*
 * Robolectric tests for the library's custom views. Each view is built from a themed context,
 * sometimes with an AttributeSet assembled in code, then measured, laid out and drawn by the
 * helpers here; only the navigation case uses an activity. Native graphics mode makes drawing
 * real, so pixel colours read from the bitmaps show what the views painted. Each test feeds a view
 * its inputs (styled attributes, text, clicks, key and editor events, touches, nested scrolls) and
 * checks the resulting sizes, positions, colours, callbacks and text metrics.
 */
package com.zenvira.library.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.text.StaticLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvira.library.R;
import com.zenvira.library.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryViewsTest {

    /**
     * Views built here resolve theme attributes, which the bare application context would not
     * supply from AppTheme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * Measures with EXACTLY specs, so a view takes the given size unless its onMeasure overrides
     * the spec, as the max-size layouts do. It is then laid out at the origin with its measured
     * size.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static Bitmap draw(View view) {
        // Needs a prior layout, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The ring shows the progress arc clockwise from the top in the styled colours. */
    @Test
    public void holoCircularProgressBarDrawsItsStyledArc() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progress, "0.25")
                .addAttribute(R.attr.progress_color, "#FFFF0000")
                .addAttribute(R.attr.progress_background_color, "#FF0000FF")
                .addAttribute(R.attr.stroke_width, "10px")
                .build();
        // Progress 0.25 is a quarter turn. The stroke is 10 px, so the ring is drawn from 75 to 85
        // px around the centre.
        HoloCircularProgressBar bar = new HoloCircularProgressBar(context, attrs);
        layout(bar, 200, 200);
        Bitmap bitmap = draw(bar);

        // Radius 100 - 2 * stroke = 80 around (100, 100): the first quarter is progress, the rest
        // is outline, the inside is the grey fill.
        assertEquals(0xFFFF0000, bitmap.getPixel(157, 43));
        // (157, 43) lies about 80 px from the centre, 45 degrees clockwise from twelve o'clock, so
        // it falls inside the first quarter. (20, 100) at nine o'clock and (100, 180) at six
        // o'clock lie on the other three quarters, so they show the background colour.
        assertEquals(0xFF0000FF, bitmap.getPixel(20, 100));
        assertEquals(0xFF0000FF, bitmap.getPixel(100, 180));
        // The fill colour 0xFF6D6D6D is not set by the attributes here, so it comes from the bar's
        // own default.
        assertEquals(0xFF6D6D6D, bitmap.getPixel(100, 100));
    }

    /** Long text shrinks until it fits the width and line limit, but not below the minimum. */
    @Test
    public void autoResizeTextViewShrinksTextToFitDownToItsMinimum() {
        // The width is exactly 200 and the height unspecified, so only the width and the one-line
        // limit constrain the text.
        AutoResizeTextView view = new AutoResizeTextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setMaxLines(1);
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 40);
        view.setMinTextSize(4);
        view.setText("A rather long tip that cannot fit");
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A size strictly above 4 shows the search stopped at a fit, not at the floor.
        float fitted = view.getTextSize();
        assertTrue("shrunk: " + fitted, fitted < 40 && fitted > 4);
        // A copy of the view's paint, so measuring leaves the view's own paint untouched.
        TextPaint paint = new TextPaint(view.getPaint());
        assertTrue(paint.measureText(view.getText().toString()) <= 200);

        // Short text returns to the full size; a high minimum stops the shrinking.
        view.setText("Tip");
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Short text goes back to the full 40 px, so each measure starts again from the set size,
        // not from the last fitted one.
        assertEquals(40f, view.getTextSize(), 0f);
        view.setMinTextSize(30);
        view.setText("A rather long tip that cannot fit");
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With the minimum at 30, the long text still overflows, but the size stops at exactly 30.
        assertEquals(30f, view.getTextSize(), 0f);
    }

    /** The buttons step through the labels, wrap when looping and stop at the ends otherwise. */
    @Test
    public void stepperViewStepsThroughItsValues() {
        // Built with null attributes, the stepper has no labels until setLabelsAndValues is
        // called.
        StepperView stepper = new StepperView(context, null);
        final List<String> picks = new ArrayList<>();
        stepper.setOnItemSelectedListener(new StepperView.OnStepperItemSelectedListener() {
            @Override
            public void onStepperItemSelected(StepperView stepperView, int index, boolean userAction) {
                picks.add(index + ":" + userAction);
            }
        });
        // Setting the data selects index 0 and reports it with userAction false, the first entry
        // in picks.
        stepper.setLabelsAndValues(new String[] {"Low", "Mid", "High"}, new Object[] {1, 2, 3});
        ImageButton next = (ImageButton) stepper.findViewById(R.id.stepperNextButton);
        ImageButton prev = (ImageButton) stepper.findViewById(R.id.stepperPrevButton);
        TextView label = (TextView) stepper.findViewById(R.id.stepperValueLabel);

        // Trace with looping on: Next goes from 0 to 1 (Mid), then 1 to 2, then wraps from 2 to 0
        // (Low). Prev from 0 wraps to 2, whose value is 3. Every button step is reported with
        // userAction true.
        next.performClick();
        assertEquals("Mid", label.getText().toString());
        next.performClick();
        next.performClick();
        assertEquals("Low", stepper.getCurrentLabel());
        prev.performClick();
        assertEquals(3, stepper.getCurrentValue());

        // With looping off at the last index, Next is disabled and Prev stays enabled. Turning
        // looping off reports nothing, since picks is unchanged.
        stepper.setLooping(false);
        assertFalse(next.isEnabled());
        assertTrue(prev.isEnabled());
        assertEquals("[0:false, 1:true, 2:true, 0:true, 2:true]", picks.toString());

        // Cleared, it holds no items: no item is reported and Next has nothing to step to.
        stepper.clearData();
        next.performClick();
        assertEquals("[0:false, 1:true, 2:true, 0:true, 2:true]", picks.toString());
    }

    /** Keys seen before the IME are not typed here; Back on release reports the text. */
    @Test
    public void editTextsHandImeKeysAndActionsOn() {
        TMEditText edit = new TMEditText(context);
        edit.setText("note");
        final List<String> backs = new ArrayList<>();
        edit.setOnEditTextImeBackListener(new TMEditText.OnEditTextImeBackListener() {
            @Override
            public void onImeBack(TMEditText ctrl, String text) {
                backs.add(text);
            }
        });
        // false means the view did not consume a non-Back key at the pre-IME stage, leaving it to
        // normal dispatch.
        assertFalse(edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals("note", edit.getText().toString());
        // The down event alone reports nothing. Back is reported once, on release, with the
        // current text.
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("[note]", backs.toString());

        // Enter in the multi-line field sends Done.
        MultiLineEditText multi = new MultiLineEditText(context);
        // The field asks for Send with Enter's action suppressed. onCreateInputConnection rewrites
        // the editor info so the IME sees Done and the no-enter-action flag cleared, which lets
        // Enter trigger the action instead of adding a newline.
        multi.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        EditorInfo info = new EditorInfo();
        multi.onCreateInputConnection(info);
        assertEquals(EditorInfo.IME_ACTION_DONE, info.imeOptions & EditorInfo.IME_MASK_ACTION);
        assertEquals(0, info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    }

    /** Layout helpers: size caps, hidden grid children last, sliding offsets, the locked pager. */
    @Test
    public void layoutsCapMoveAndLockTheirChildren() {
        AttributeSet caps = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxWidth, "120px")
                .addAttribute(R.attr.maxHeight, "80px")
                .build();
        MaxSizeLinearLayout linear = new MaxSizeLinearLayout(context, caps);
        // A width of 500 is capped to 120. A height of 60 is under the 80 cap and is kept.
        layout(linear, 500, 60);
        assertEquals(120, linear.getMeasuredWidth());
        assertEquals(60, linear.getMeasuredHeight());
        MaxSizeScrollView scroll = new MaxSizeScrollView(context, caps);
        // For the scroll view, a width of 100 is under 120 and kept, while a height of 400 is
        // capped to 80.
        layout(scroll, 100, 400);
        assertEquals(100, scroll.getMeasuredWidth());
        assertEquals(80, scroll.getMeasuredHeight());

        TMGridLayout grid = new TMGridLayout(context);
        grid.setColumnCount(2);
        View[] cells = new View[4];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new View(context);
            grid.addView(cells[i], 10, 10);
        }
        cells[1].setVisibility(View.GONE);
        cells[2].setVisibility(View.INVISIBLE);
        layout(grid, 100, 100);
        // After layout, the GONE and INVISIBLE children sit behind the visible ones, so cells 0
        // and 3 take indices 0 and 1. The order of the two hidden cells is not checked.
        assertTrue(grid.getChildAt(0) == cells[0] && grid.getChildAt(1) == cells[3]);

        SlidingFrameLayout sliding = new SlidingFrameLayout(context);
        layout(sliding, 300, 100);
        // The offset is a fraction of the width added to the X set before it: 20 + 0.5 × 300 =
        // 170. An offset of 0 brings X back to 20.
        sliding.setX(20);
        sliding.setXOffset(0.5f);
        assertEquals(170f, sliding.getX(), 0f);
        sliding.setXOffset(0f);
        assertEquals(20f, sliding.getX(), 0f);

        LockedViewPager pager = new LockedViewPager(context);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // A plain down event is neither intercepted nor handled, so the locked pager never starts
        // a drag.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }

    /** Scrolling content forward slides the navigation off by its height; back brings it in. */
    @Test
    public void bottomNavigationBehaviorHidesOnScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        activity.setContentView(parent);
        BottomNavigationView nav = new BottomNavigationView(activity);
        BottomNavigationViewBehavior behavior = new BottomNavigationViewBehavior();
        // The 56 px height is the translation expected once the navigation is hidden.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 56);
        params.setBehavior(behavior);
        parent.addView(nav, params);
        // The behavior reads the height before the child is placed, so it knows it from the
        // second layout on.
        layout(parent, 100, 300);
        parent.requestLayout();
        layout(parent, 100, 300);

        View content = new View(activity);
        // Only vertical nested scrolls are accepted. Horizontal ones return false, so the behavior
        // ignores them.
        assertTrue(behavior.onStartNestedScroll(parent, nav, content, content, View.SCROLL_AXIS_VERTICAL, 0));
        assertFalse(behavior.onStartNestedScroll(parent, nav, content, content, View.SCROLL_AXIS_HORIZONTAL, 0));
        // A positive dy of 30 is a forward scroll. The slide is animated, so the looper is
        // advanced 300 ms before checking that translationY equals the 56 px height.
        behavior.onNestedScroll(parent, nav, content, 0, 30, 0, 0, 0);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(56f, nav.getTranslationY(), 0f);
        // A negative dy reverses it, and after the same 300 ms the translation is back at 0.
        behavior.onNestedScroll(parent, nav, content, 0, -30, 0, 0, 0);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0f, nav.getTranslationY(), 0f);
    }

    /** Pressing tints the themed button; the margin span indents only its first lines. */
    @Test
    public void themedButtonTintsWhilePressedAndSpanIndentsFirstLines() {
        ThemedImageButton button = new ThemedImageButton(context);
        StateListDrawable background = new StateListDrawable();
        ColorDrawable pressedBackground = new ColorDrawable(0xFFFF0000);
        background.addState(new int[] {android.R.attr.state_pressed}, pressedBackground);
        background.addState(new int[0], new ColorDrawable(0xFF0000FF));
        button.setBackground(background);
        // The tint is applied only while pressed. Pressing sets a colour filter while the
        // background still moves to its pressed state, and releasing removes the filter
        // completely.
        button.setTintColor(0xFF808080);
        button.setPressed(true);
        assertTrue(button.getColorFilter() != null);
        assertTrue(background.getCurrent() == pressedBackground);
        button.setPressed(false);
        assertNull(button.getColorFilter());

        SpannableString text = new SpannableString("one two three four five six seven eight nine ten eleven twelve");
        text.setSpan(new TMLeadingMarginSpan(2, 40), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        StaticLayout layout = new StaticLayout(text, paint, 150, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        assertTrue(layout.getLineCount() > 3);
        assertEquals(40, layout.getParagraphLeft(0));
        assertEquals(40, layout.getParagraphLeft(1));
        assertEquals(0, layout.getParagraphLeft(2));
    }

    /** The logo button takes its text, alignment, colour and size from XML; the separator draws its bar. */
    @Test
    public void logoButtonAndSeparatorFollowTheirSettings() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Sign in")
                .addAttribute(R.attr.textAlign, "left")
                .addAttribute(R.attr.logoAlign, "left")
                .addAttribute(R.attr.textColor, "#FF112233")
                .addAttribute(R.attr.textSize, "20")
                .addAttribute(R.attr.showLogo, "false")
                .build();
        LogoButton button = new LogoButton(context, attrs);
        TextView text = (TextView) button.findViewById(R.id.buttonText);
        assertEquals("Sign in", text.getText().toString());
        // textAlign left gives left gravity combined with vertical centring.
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, text.getGravity());
        assertEquals(0xFF112233, text.getCurrentTextColor());
        // textSize 20 is read as sp, so the pixel size is 20 times the scaled density.
        assertEquals(20 * context.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        // logoAlign left puts the text right of the logo, and that rule holds even though showLogo
        // false hides the logo.
        assertEquals(R.id.logoImage, params.getRules()[RelativeLayout.RIGHT_OF]);
        assertEquals(View.GONE, button.findViewById(R.id.logoImage).getVisibility());
        assertTrue(button.isClickable());
        // Changing the alignment after construction updates the logo's layout rules directly.
        button.setLogoAlign(LogoButton.ALIGN_CENTER);
        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) button.findViewById(R.id.logoImage).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, logoParams.getRules()[RelativeLayout.CENTER_HORIZONTAL]);

        SeparatorView separator = new SeparatorView(context);
        separator.setSeparatorColor(0xFF00FF00);
        separator.setSeparatorAlignment(SeparatorView.ALIGN_BOTTOM);
        layout(separator, 50, 20);
        Bitmap bitmap = draw(separator);
        // The bar is 2 dp converted to pixels. With bottom alignment it covers rows 20 − bar
        // through 19, and the row above stays fully transparent (0).
        int bar = (int) Utils.getPixelsForDensity(context, 2f);
        assertEquals(0xFF00FF00, bitmap.getPixel(25, 19));
        assertEquals(0xFF00FF00, bitmap.getPixel(25, 20 - bar));
        assertEquals(0, bitmap.getPixel(25, 20 - bar - 1));
    }
}
