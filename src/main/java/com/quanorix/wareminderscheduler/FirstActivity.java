package com.quanorix.wareminderscheduler;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Pressing "Next level" shows the interstitial if it has loaded. The level advances when the ad
 * closes, or at once when nothing has loaded.
 */
public class FirstActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    private TextView levelLabel;
    private Button nextLevelButton;
    private int levelNumber;

    /**
     * A new ad object and listener are built for every level. Loading or failing to load
     * re-enables the button, and closing the ad advances the level.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                nextLevelButton.setEnabled(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                nextLevelButton.setEnabled(true);
            }

            @Override
            public void onAdClosed() {
                advanceLevel();
            }
        });
        return interstitialAd;
    }

    /**
     * Without a loaded ad the level still advances, so a failed load never blocks progress.
     */
    private void onNextLevelRequested() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
            advanceLevel();
        }
    }

    private void requestAd() {
        // The button stays disabled until the ad loads or fails to load.
        nextLevelButton.setEnabled(false);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The label is updated first. A fresh ad then replaces the old one and is requested, which
     * disables the button again.
     */
    private void advanceLevel() {
        ++levelNumber;
        levelLabel.setText("Level " + levelNumber);
        interstitialAd = createInterstitialAd();
        requestAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        nextLevelButton = (Button) findViewById(R.id.next_level_button);
        nextLevelButton.setEnabled(false);
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextLevelRequested();
            }
        });

        levelLabel = (TextView) findViewById(R.id.level);

        // Create an interstitial ad
        levelNumber = 1;
        interstitialAd = createInterstitialAd();
        requestAd();

        // Tell the user that test ads are being shown.
        Toast.makeText(this, "Test ads are being shown. "
                + "To show live ads, replace the ad unit ID in res/values/strings.xml "
                + "with your own ad unit ID.", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_first, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_feedback) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
