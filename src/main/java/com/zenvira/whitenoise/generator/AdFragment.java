/*
 * Hosts a MoPub banner that stands in for a clickable placeholder image. onCreate reads the ad
 * unit id from the arguments under the key "ad_unit_id"; onCreateView inflates the layout, wires
 * the placeholder click and the banner listener, then schedules a load. The load retries every
 * second until MoPubHelper reports ready. A loaded banner hides the placeholder and a failed one
 * shows it again. onDestroyView destroys the banner and nulls it, which also ends any pending
 * retries.
 */
package com.zenvira.whitenoise.generator;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.zenvira.ads.MoPubHelper;
import com.zenvira.library.Log;
import com.zenvira.whitenoise.generator.noisf.R;

public class AdFragment extends Fragment
{
    public static String TAG = "AdFragment";

    public interface OnAdClickListener
    {
        void onAdClicked(View view);
    }

    private MoPubView adView;
    private ImageView placeholderView;

    private String adUnitId = "";
    private OnAdClickListener adClickListener;

    /**
     * Stores the id under the key passed as argument; onCreate only looks for "ad_unit_id", so any
     * other key makes it throw.
     */
    public static AdFragment newInstance(String argument, String adUnitId)
    {
        Bundle args = new Bundle();
        args.putString(argument, adUnitId);
        AdFragment fragment = new AdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Missing arguments or a missing key fail at creation with IllegalArgumentException rather
        // than when loading.
        if (args != null && args.containsKey("ad_unit_id"))
        {
            adUnitId = args.getString("ad_unit_id");
        }
        else
        {
            throw new IllegalArgumentException("Provide a valid ARG_AD_UNIT_ID for the AdView.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "Creating mopub ad view.");

        View view = inflater.inflate(R.layout.fragment_ad, container, false);
        adView = (MoPubView)view.findViewById(R.id.adview);
        placeholderView = (ImageView)view.findViewById(R.id.adview_placeholder);
        placeholderView.setClickable(true);
        // Placeholder clicks go to adClickListener with the placeholder as the view; nothing
        // happens if no listener has been set through setAdClickListener.
        placeholderView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (adClickListener != null)
                {
                    adClickListener.onAdClicked(placeholderView);
                }
            }
        });

        // The unit id and listener are set before the first load is scheduled, so the load
        // callbacks always find them in place.
        adView.setAdUnitId(adUnitId);
        adView.setBannerAdListener(new MoPubView.BannerAdListener()
        {
            @Override
            public void onBannerLoaded(MoPubView view)
            {
                Log.d(TAG, "Banner ad loaded.");
                placeholderView.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode)
            {
                Log.d(TAG, "Banner ad failed with error code " + errorCode);
                placeholderView.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onBannerClicked(MoPubView view)
            {

            }

            @Override
            public void onBannerExpanded(MoPubView view)
            {

            }

            @Override
            public void onBannerCollapsed(MoPubView view)
            {

            }
        });


        // A zero delay still posts to the handler, so the first load attempt runs after
        // onCreateView has returned the view.
        scheduleLoad(0);

        return view;
    }

    /**
     * Negative delays are treated as zero. The Handler binds to the calling thread's looper; each
     * retry posts a fresh Runnable 1000 ms later, and the null check inside run stops the chain
     * once onDestroyView has cleared adView.
     */
    private void scheduleLoad(final long delayMillis)
    {
        if (adView != null)
        {
            long delay = delayMillis;
            if (delay < 0)
            {
                delay = 0;
            }

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (adView != null) {
                        if (MoPubHelper.isReady() == false) {
                            Log.d(TAG, "Load Ad: Waiting for MoPub init to complete, retrying in 1s");
                            scheduleLoad(1000);
                        } else {
                            Log.d(TAG, "Loading ad.");
                            adView.loadAd();
                        }
                    }
                }
            }, delay);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.d(TAG, "Destroy mopub ad view");
        if (adView != null)
        {
            // Clearing the listener before destroy keeps late banner callbacks from touching the
            // views after teardown.
            adView.setBannerAdListener(null);
            adView.destroy();
            // stops pending load attempts on the destroyed view
            adView = null;
        }
    }

    public void setAdClickListener(OnAdClickListener adClickListener)
    {
        this.adClickListener = adClickListener;
    }
}
