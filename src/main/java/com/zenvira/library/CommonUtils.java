package com.zenvira.library;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    public static final String TAG = "CommonUtils";

    /**
     * Connect urls in a spanned string to a listener that can handle urls clicked by the user
     * @param builder text to scan for urls
     * @param parseAll pass true to turn all urls into clickable labels; otherwise only market urls
     *                 are turned into labels and other urls are replaced with an ellipsis
     * @param colorTint color of the clickable labels
     * @param clickListener listener notified when a label is tapped
     * @return the formatted text
     */
    public static SpannableStringBuilder parseAndFormatURLs(SpannableStringBuilder builder, boolean parseAll, int colorTint, final URLClickedListener clickListener) {

        // Returns the builder unchanged when the text has no "http", even if it contains "www"
        // links.
        if (builder.toString().contains("http")) {
            final Pattern p = getUrlPattern();
            Matcher m = p.matcher(builder);

            while (m.find()) {
                int start = m.start(1);
                int end = m.end();
                final String url = builder.subSequence(start, end).toString();

                boolean parseUrl = parseAll;
                if (!parseUrl) {
                    // Without parseAll, only links containing "catalog.example" become labels.
                    if (url.contains("catalog.example")) {
                        parseUrl = true;
                    }
                }

                if (parseUrl) {
                    final String type = CommonUtils.getUrlType(url);
                    final String replacement = String.format(Locale.US, "[ %s ]", type);

                    // SpannableStringBuilder.replace edits this builder in place and returns it.
                    final SpannableStringBuilder b = builder.replace(start, end, replacement);
                    CommonUtils.setClickable(b, replacement, start, colorTint, new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Tapped link with Type: " + type + " Url: " + url);
                            clickListener.onURLClicked(url, replacement);
                        }

                        //this prevents the links from being UnderLined
                        @Override
                        public void updateDrawState(TextPaint ds) {
                        }
                    });
                    builder = b;

                } else {
                    // Replace the link with ellipsis.
                    builder = builder.replace(start, end, "...");
                }

                // Recreate the matcher with new string.
                m = p.matcher(builder);
                m.reset(); // start over
            }
        }
        return builder;
    }

    public static SpannableStringBuilder setClickable(SpannableStringBuilder s, String phrase, int at, int tintColor, ClickableSpan span) {
        String text = s.toString();
        final int start = text.indexOf(phrase, at);
        final int end = start + phrase.length();
        // start is -1 when the phrase is not found, and no spans are set then.
        if ((start >= 0) && (end > 0)) {
            s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The underline skips the "[ " and " ]" padding. For "[ Tag ]" (7 chars) it covers
            // offsets 2 to 5, which is the word "Tag".
            s.setSpan(new UnderlineSpan(), start + 2, end - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(tintColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * Create a copy of the string that replaces detected urls with the provided replacement
     * @param string text to scan for urls
     * @param replacement text that replaces each url
     * @return the text with urls replaced
     */
    public static String replaceURLs(String string, final String replacement) {
        // string must be non-null. The loop ends only if replacement itself contains no match for
        // the pattern.
        if (string.contains("http")) {
            final Pattern p = getUrlPattern();
            Matcher m = p.matcher(string);
            while (m.find()) {
                int start = m.start(1);
                int end = m.end();
                String url = string.substring(start, end);
                // String.replace swaps every occurrence of this url text, not only the current
                // match.
                string = string.replace(url, replacement);

                // Recreate the matcher with new string.
                m = p.matcher(string);
                m.reset(); // start over
            }
        }
        return string;
    }

    public static Pattern getUrlPattern() {
        // The pattern is compiled anew on each call. Group 1 begins at the scheme or "www", and
        // the match runs to the next whitespace, so trailing punctuation is included.
        return Pattern.compile(
                ("\\b(https://|http://|www).?[^\\s]+"),
                Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE
        );
    }

    public static String getUrlType(String url) {
        // Only the first path segment picks the label. Anything else, including an empty or null
        // url, gives "Website".
        if (url != null && url.length() > 0) {
            Uri uri = Uri.parse(url);
            String type = "";
            List<String> paths = uri.getPathSegments();
            if (paths.size() > 0) {
                type = paths.get(0);
            }
            if (type != null && type.length() > 0) {
                if (type.equalsIgnoreCase("sound")) {
                    return "Sound";
                } else if (type.equalsIgnoreCase("tag")) {
                    return "Tag";
                } else if (type.equalsIgnoreCase("search")) {
                    return "Search";
                } else if (type.equalsIgnoreCase("download")) {
                    return "Download";
                } else if (type.equalsIgnoreCase("user")) {
                    return "User";
                } else {
                    return "Website";
                }
            } else {
                return "Website";
            }
        }
        return "Website";
    }

    public interface URLClickedListener {
        /**
         * This will be called on the main thread.
         * @param url the tapped url
         * @param replacement the label shown in place of the url
         */
        void onURLClicked(String url, String replacement);
    }
}
