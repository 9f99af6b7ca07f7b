/*
 * Shows one web page in a WebView, configured from the launching intent's link, referer, extra
 * user-agent token and name. onCreate sets up the toolbar and installs a WebViewClient, hides the
 * web view behind a loading indicator, and then loads the link with the built headers. Once the
 * first page finishes, the client shows the page, may take its title, and from then on sends
 * further navigation to other apps instead of loading it in place. The options menu shares the
 * title and link, and the overridden setTitle ignores null or empty titles, so no later call can
 * blank the toolbar.
 */
package com.zenvira.library.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvira.library.Log;
import com.zenvira.library.R;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends AppCompatActivity
{
    public static final String TAG = "WebActivity";

    public static final String EXTRA_WEB_LINK = "webLink";
    public static final String EXTRA_REFERER = "referer";
    public static final String EXTRA_USER_AGENT = "userAgent";
    public static final String EXTRA_NAME = "name";

    private static final String HEADER_REFERER = "Referer";

    private WebView _webView;
    private String _webLink;

    private String _referer = "https://www.app-vendor.example/white-noise/";
    private String _appUserAgent;

    /**
     * Title used by the toolbar and the share text: the intent's styled or plain name, else the
     * loaded page's title, else a fixed name for the default page.
     */
    private CharSequence _title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        
        // Set toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Hook into the web client to detect when its loaded
        WebViewClient client = new WebViewClient()
        {
            // Starts false and is set by the first onPageFinished; it switches
            // shouldOverrideUrlLoading from in-place loading to handing links off.
            private boolean _pageLoaded;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Before the first page finishes, returning false lets the WebView follow
                // redirects of the initial load itself; afterwards a navigation such as a tapped
                // link goes to another app, and returning true keeps the current page.
                if (_pageLoaded)
                {
                    // Open the link in another app.
                    try
                    {
                        Uri link = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, link);
                        startActivity(intent);
                    }
                    catch (Exception ex)
                    {
                        // A launch that fails, for example because no app handles the URI, is only
                        // logged, and true is still returned so the page stays put.
                        Log.e(TAG, "Failed to open link externally: " + ex.getMessage());
                    }

                    return true;
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                _webView.setVisibility(View.VISIBLE);
                hideLoadingView();

                // The page title is used only when the intent supplied none, so an intent name
                // always wins.
                if (_title == null || _title.length() == 0)
                {
                    _title = view.getTitle();
                    setTitle(_title);
                }

                _pageLoaded = true;
            }
        };

        _webView = (WebView)findViewById(R.id.webView);
        _webView.setWebViewClient(client);

        // Show loading view.
        showLoadingView(getString(R.string.loading), true);

        // Put the web view behind the loading view.
        _webView.setVisibility(View.INVISIBLE);

        // Get the intent that started this activity
        Intent intent = getIntent();

        // Each extra is null when the caller did not set it; the checks below handle that.
        _webLink = intent.getStringExtra(EXTRA_WEB_LINK);
        _referer = intent.getStringExtra(EXTRA_REFERER);
        _appUserAgent = intent.getStringExtra(EXTRA_USER_AGENT);

        // Get the fancy styled title, if it exists.
        _title = intent.getCharSequenceExtra(EXTRA_NAME);
        if (_title == null)
        {
            // See if we have at least a String name.
            _title = intent.getStringExtra(EXTRA_NAME);
        }

        // A null or empty link loads a fixed default page with a matching title, so after this
        // _webLink is never empty.
        if (_webLink == null || _webLink.length() == 0)
        {
            // Something is missing, load a default page.
            _webLink = "https://www.app-vendor.example/";
            _title = "App Vendor";
        }

        // Create map of headers.
        Map<String,String> headers = new HashMap<String,String>();
        // A null or empty referer sends no Referer header, and the page loads with an empty header
        // map.
        if (_referer != null && _referer.length() > 0)
        {
            headers.put(HEADER_REFERER, _referer);
        }

        // Customize the user agent to include app details.

        String userAgent = _webView.getSettings().getUserAgentString();
        // Treated as empty so the contains check and concatenation below cannot fail on null.
        if (userAgent == null)
        {
            userAgent = "";
        }

        // The contains check stops the token being appended twice; for example a default agent "A"
        // and token "T" become "A T", and an empty default becomes just "T".
        if (_appUserAgent != null && !userAgent.contains(_appUserAgent))
        {
            if (userAgent.length() > 0)
            {
                // Append to existing user agents
                userAgent += " ";
            }

            userAgent += _appUserAgent;

            _webView.getSettings().setUserAgentString(userAgent);
        }

        // Load page
        _webView.loadUrl(_webLink, headers);

        // Set toolbar title, falling back to the default one.
        CharSequence title = _title;
        // Falls back to a string resource because the setTitle override ignores an empty title and
        // would otherwise leave the previous one.
        setTitle(title == null || title.length() == 0 ? getString(R.string.web_info) : title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.web_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs before the menu shows; since onCreate always leaves a non-empty link, the share
        // item is visible whenever the menu is prepared after it.
        boolean hasLink = _webLink != null && _webLink.length() > 0;

        MenuItem shareItem = menu.findItem(R.id.shareItem);
        // findItem returns null if the inflated menu has no share item, so that case is skipped.
        if (shareItem != null)
        {
            shareItem.setVisible(hasLink);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // User is navigating up, kill this activity
            finish();
            return true;
        }

        if (id == R.id.shareItem)
        {
            try
            {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, _title);
                // The body is the title and link joined by one space, e.g. title "Rain" and link L
                // give "Rain L".
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", _title, _webLink));
                // createChooser makes the user pick a target each time; a failure to start is
                // caught and logged.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to)));
            }
            catch (Exception ex)
            {
                Log.e(TAG, "Failed to share url: " + ex.getMessage());
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Null or empty titles are dropped, so an untitled page can never clear an existing title;
        // the action bar is set as well as the activity title.
        if (title != null && title.length() > 0)
        {
            super.setTitle(title);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Finds the loading view each call and does nothing if the layout lacks it; animate chooses
     * whether its animation runs while the text is shown.
     */
    private void showLoadingView(String text, boolean animate)
    {
        LoadingView loadingView = (LoadingView)findViewById(R.id.loadingView);
        if (loadingView != null)
        {
            if (animate)
            {
                loadingView.startAnimating();
            }
            else
            {
                loadingView.stopAnimating();
            }

            loadingView.setText(text);
            loadingView.show();
        }
    }

    /**
     * Stops the animation before hiding, the reverse of showLoadingView; called from
     * onPageFinished.
     */
    private void hideLoadingView()
    {
        LoadingView loadingView = (LoadingView)findViewById(R.id.loadingView);
        if (loadingView != null)
        {
            loadingView.stopAnimating();
            loadingView.hide();
        }
    }
}
