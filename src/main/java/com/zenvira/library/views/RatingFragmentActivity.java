package com.zenvira.library.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvira.library.R;
import com.zenvira.library.Utils;
import com.zenvira.library.firebase.RemoteConfigHelper;

/**
 * The rating prompt AppRater opens. It asks for stars with the neutral texts; four or more stars
 * switch to the positive texts, whose action opens the store's rating page, and fewer stars to
 * the negative texts, whose action sends feedback. The action, or a tap outside the card, closes
 * the prompt.
 */
public class RatingFragmentActivity extends AppCompatActivity implements RatingBar.OnRatingBarChangeListener, View.OnClickListener
{
    public static final String TAG = "RatingFragmentActivity";

    private static final int POSITIVE_STARS = 4;

    private Bundle mValues;
    private TextView mTitleLabel;
    private TextView mMessageLabel;
    private Button mActionButton;
    private int mStars;

    public static boolean showFromActivity(Activity activity)
    {
        if (activity == null) {
            return false;
        }
        activity.startActivity(new Intent(activity, RatingFragmentActivity.class));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rateview_activity);

        // Texts from remote config, or the local rating strings.
        mValues = RemoteConfigHelper.sharedInstance(this).getRatingValues();

        mTitleLabel = (TextView)findViewById(R.id.TitleLabel);
        mMessageLabel = (TextView)findViewById(R.id.descriptionLabel);
        mActionButton = (Button)findViewById(R.id.ActionButton);
        RatingBar ratingBar = (RatingBar)findViewById(R.id.RatingBar);

        ratingBar.setOnRatingBarChangeListener(this);
        mActionButton.setOnClickListener(this);
        findViewById(R.id.RateViewBackground).setOnClickListener(this);

        showPrompt("neutral");
    }

    private void showPrompt(String prompt)
    {
        mTitleLabel.setText(mValues.getString(prompt + "Title"));
        mMessageLabel.setText(mValues.getString(prompt + "Text"));
        mActionButton.setText(mValues.getString(prompt + "Action"));
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
    {
        mStars = Math.round(rating);
        if (mStars >= POSITIVE_STARS) {
            showPrompt("positive");
        } else if (mStars > 0) {
            showPrompt("negative");
        } else {
            showPrompt("neutral");
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == mActionButton) {
            if (mStars >= POSITIVE_STARS) {
                Utils.openURL(this, Utils.getRatingURL(this));
            } else if (mStars > 0) {
                Utils.sendFeedback(this, mStars);
            }
        }
        finish();
    }
}
