/*
 * Shows the game's main menu: it applies the saved language before the layout is inflated and
 * wires two buttons to the level-set and language screens. Beside the menu it puts an AdMob banner
 * at the bottom of the screen view group obtained from Substrate and preloads an interstitial ad.
 * It also shows a randomly chosen asset image in Substrate's ad view group as a default banner.
 * That image is removed when the AdMob banner reports a load or when a five-second timer fires,
 * whichever comes first. The activity registers itself with Event as its listener, and its show()
 * callback displays the interstitial when one is ready and then requests the next.
 */
package com.fensalia.oneimageengine.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.am.analytics.Usage;
import com.am.events.Event;
import com.am.events.IListener;
import com.am.substrate.Substrate;
import com.welmerio.FourPicsOneCartoon.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fensalia.oneimageengine.data.LevelsDataParser;
import com.fensalia.oneimageengine.language.LanguageSettings;
import com.fensalia.oneimageengine.storage.GameProgressStorage;

import java.io.InputStream;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainMenuActivity extends Activity implements IListener {

    private Button playGameButton;
    private Button chooseLanguageButton;

    /* Substrate begin */
    private ViewGroup amScreenViewGroup;
    /**
     * Container from Substrate that receives the default banner image; the AdMob banner is added
     * to amScreenViewGroup instead, so the two live in different containers.
     */
    private ViewGroup amAdViewGroup;
    /**
     * Non-null only while the default banner is attached; removeDefaultBanner sets it back to
     * null, so any later removal call does nothing.
     */
    private ImageView defaultBannerImageView;
    /**
     * Runs removeDefaultBanner once, five seconds after the default banner is shown; onDestroy
     * cancels it so the pending task is dropped with the activity.
     */
    private Timer defaultBannerTimer;
    private int amAdHPosition;
    private int amAdVPosition;
    /* Substrate end */

    /* AdMob begin */
    private final String ADMOB_LOG_TAG = "AdMobLogTag";
    /**
     * Created in onCreate; onPause and onResume pass the activity lifecycle on to it.
     */
    private AdView adMobAdView;
    /**
     * Loaded once in onCreate, then loaded again with the shared adRequest right after each
     * display in show().
     */
    private InterstitialAd adMobInterstitialAd;
    private final String ADMOB_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    private final String ADMOB_INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Built once in onCreate and reused for the banner, the first interstitial load and every
     * reload in show().
     */
    private AdRequest adRequest;
    /**
     * Banner listener: a successful load replaces the default banner by calling
     * removeDefaultBanner, and every other callback only logs.
     */
    private AdListener adMobAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i(ADMOB_LOG_TAG, "AdMob Ad loaded.");
            // Called on every load; once the default banner has been removed,
            // defaultBannerImageView is null and this call has no effect.
            removeDefaultBanner();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Any other code falls to the default branch. No retry is made here.
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                    Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: INTERNAL_ERROR");
                    break;
                }
                case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                    Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: INVALID_REQUEST");
                    break;
                }
                case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                    Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: NETWORK_ERROR");
                    break;
                }
                case AdRequest.ERROR_CODE_NO_FILL: {
                    Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: NO_FILL");
                    break;
                }
                default: {
                    Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: WTF, Unknown code");
                    break;
                }
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.i(ADMOB_LOG_TAG, "AdMob Ad closed.");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Log.i(ADMOB_LOG_TAG, "AdMob Ad left application.");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.i(ADMOB_LOG_TAG, "AdMob Ad opened.");
        }
    };

    /**
     * Interstitial listener that only logs; showing and reloading the interstitial happen in
     * show().
     */
    private AdListener adMobInterstitialAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i(ADMOB_LOG_TAG, "AdMob InterstitialAd loaded.");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                    Log.w("display", "AdMob InterstitialAd failed to load. Code: INTERNAL_ERROR");
                    break;
                }
                case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                    Log.w("display", "AdMob InterstitialAd failed to load. Code: INVALID_REQUEST");
                    break;
                }
                case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                    Log.w("display", "AdMob InterstitialAd failed to load. Code: NETWORK_ERROR");
                    break;
                }
                case AdRequest.ERROR_CODE_NO_FILL: {
                    Log.w("display", "AdMob InterstitialAd failed to load. Code: NO_FILL");
                    break;
                }
                default: {
                    Log.w("display", "AdMob InterstitialAd failed to load. Code: WTF, Unknown code");
                    break;
                }
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.i(ADMOB_LOG_TAG, "AdMob InterstitialAd closed.");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Log.i(ADMOB_LOG_TAG, "AdMob InterstitialAd left application.");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.i(ADMOB_LOG_TAG, "AdMob InterstitialAd opened.");
        }
    };
    /* AdMob end */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the saved locale is already in the
        // resource configuration when the layout and its strings are inflated.
        loadSavedLanguageOrDefault();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        // Must follow setContentView because initUI looks up views by id.
        initUI();

        /* Substrate begin */
        Substrate amSubstrate = new Substrate(this);

        amScreenViewGroup = amSubstrate.getScreenViewGroup();

        amAdViewGroup = amSubstrate.getAdViewGroup();

        amAdHPosition = amSubstrate.getHPosition().getI();
        amAdVPosition = amSubstrate.getVPosition().getI();

        // Registers this activity as Event's listener; the show() override below is the callback
        // it implements.
        Event.setIListener(this);

        // The default banner is added before the banner request is made, so an early onAdLoaded
        // still finds it to remove.
        showDefaultBanner();

        /* Substrate end */

        /* AdMob Begin */

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int adWidth;
        // The shorter screen side is used, so the result does not depend on orientation; on a
        // 1080x1920 portrait screen adWidth is 1080.
        if (screenWidth <= screenHeight) {
            adWidth = screenWidth;
        } else {
            adWidth = screenHeight;
        }

        // keep the standard 320x50 banner proportions
        int adHeight = adWidth * 50 / 320;

        // With adWidth 1080, adHeight is 1080*50/320 = 168 pixels, because integer division drops
        // the .75; the view spans the parent's width and is pinned to the bottom centre.
        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
        adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        adRequest = new AdRequest.Builder().build();

        // Start-up stops with a RuntimeException if the unit id equals this marker string.
        if (ADMOB_AD_UNIT_ID.equals("com.am.admob.standartAdUnitId"))
            throw new RuntimeException("Set AdMob standartAdUnitId!");
        adMobAdView = new AdView(this);
        adMobAdView.setLayoutParams(adViewLayoutParams);
        adMobAdView.setAdUnitId(ADMOB_AD_UNIT_ID);
        adMobAdView.setAdSize(AdSize.BANNER);
        adMobAdView.setAdListener(adMobAdListener);
        amScreenViewGroup.addView(adMobAdView);
        // Loading is asynchronous, and adMobAdListener reacts to the result.
        adMobAdView.loadAd(adRequest);


        if (ADMOB_INTERSTITIAL_AD_UNIT_ID.equals("com.am.admob.interstitialAdUnitId"))
            throw new RuntimeException("Set AdMob interstitialAdUnitId!");
        // The interstitial is only fetched here; it is shown later, from show().
        adMobInterstitialAd = new InterstitialAd(this);
        adMobInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_AD_UNIT_ID);
        adMobInterstitialAd.setAdListener(adMobInterstitialAdListener);
        adMobInterstitialAd.loadAd(adRequest);

        /* AdMob End */
    }

    /**
     * Sets up the two shared singletons before any later screen uses them, then sizes the menu's
     * banner slot and hooks up navigation.
     */
    private void initUI() {
        // initialize creates the parser only the first time, so returning to the menu keeps the
        // existing instance and its loaded levels.
        LevelsDataParser.initialize(this);
        GameProgressStorage.initialize(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int width = displayMetrics.widthPixels;
        final int standardWidth = 320;
        final int standardHeight = 50;
        // Full screen width at 320:50 proportions; a 720-pixel-wide display gives 720*50/320 = 112
        // pixels after truncating 112.5.
        int height = width * standardHeight / standardWidth;
        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(width, height);
        // bannerMainMenu's parent must be a LinearLayout, because LinearLayout.LayoutParams are
        // assigned to it.
        View bannerView = findViewById(R.id.bannerMainMenu);
        bannerView.setLayoutParams(bannerLayoutParams);

        playGameButton = (Button) findViewById(R.id.play_game_button);
        playGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap opens a new activity on top of the menu, and the menu itself stays
                // open.
                Intent i = new Intent(MainMenuActivity.this, ChooseLevelSetActivity.class);
                MainMenuActivity.this.startActivity(i);
            }
        });

        chooseLanguageButton = (Button) findViewById(R.id.choose_language_button);
        chooseLanguageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainMenuActivity.this, ChooseLanguageActivity.class);
                MainMenuActivity.this.startActivity(i);
            }
        });
    }

    /**
     * Applies the saved language, or the default that LanguageSettings returns, both as the JVM
     * default locale and as the locale of the base context's resources, so string lookups use it.
     */
    private void loadSavedLanguageOrDefault() {
        LanguageSettings.Language savedLanguage = LanguageSettings.loadSavedLanguageOrDefault(this);
        // The language's prefix is used as the locale's language code.
        Locale locale = new Locale(savedLanguage.getPrefix());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Usage is bound in onStart and unbound in onStop, so the binding covers the period in
        // which the activity is visible.
        Usage.onBind(this);
    }

    @Override
    protected void onStop() {
        Usage.onUnbind(this);
        super.onStop();
    }

    /** AdMob begin */
    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, matching
        // the order of the lifecycle calls.
        adMobAdView.pause();
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        adMobAdView.resume();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Both null checks cover an onCreate that stopped early, for example on the unit-id
        // exception, leaving these fields unset.
        if (adMobAdView != null) {
            adMobAdView.destroy();
        }
        // Cancelling drops the pending removal task, so it cannot post work for a destroyed
        // activity.
        if (defaultBannerTimer != null) {
            defaultBannerTimer.cancel();
        }
        super.onDestroy();
    }
    /** AdMob end */

    /** Substrate begin */
    @Override
    public void show() {
        Log.i(ADMOB_LOG_TAG, "show!");
        // Does nothing while no interstitial is loaded; after showing one, the same request is
        // sent again at once to fetch the next.
        if (adMobInterstitialAd != null && adMobInterstitialAd.isLoaded()) {
            adMobInterstitialAd.show();
            adMobInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Picks one of three asset images at random, fills Substrate's ad view group with it, makes a
     * tap open a web page, and schedules its removal after five seconds; any exception, such as a
     * missing asset, is caught and logged.
     */
    private void showDefaultBanner() {
        final String defaultBannerFiles[] = {
                "default_banner_1.png",
                "default_banner_2.png",
                "default_banner_3.png"
        };
        try {
            Random random = new Random();
            // nextInt(3) returns 0, 1 or 2, so the index always falls inside the array.
            String fileName = defaultBannerFiles[random.nextInt(defaultBannerFiles.length)];
            InputStream defaultBannerStream = getAssets().open(fileName);
            defaultBannerImageView = new ImageView(this);
            // Kept in a final local so the anonymous listener and the timer task can reach the
            // activity.
            final Activity activity = this;
            defaultBannerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If starting the view intent fails, for example because no app handles it,
                    // the error is only logged.
                    try {
                        Intent browserIntent = new Intent (
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        "http://publisher.example"));
                        activity.startActivity(browserIntent);
                    } catch (Exception e) {
                        Log.e(ADMOB_LOG_TAG, "Error!", e);
                    }
                }
            });
            defaultBannerImageView.setImageDrawable(Drawable.createFromStream(defaultBannerStream, null));
            // The stream is closed once the drawable has been decoded from it.
            defaultBannerStream.close();
            amAdViewGroup.addView(defaultBannerImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            defaultBannerTimer = new Timer();
            final long timerDelay = 5000;
            defaultBannerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer's background thread, so the removal is
                    // posted to the UI thread, where views may be changed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeDefaultBanner();
                        }
                    });
                }
            }, timerDelay);
        } catch (Exception e) {
            Log.e(ADMOB_LOG_TAG, "Error!", e);
        }
    }

    /**
     * Detaches the default banner from its current parent and nulls the field, so whichever of
     * onAdLoaded or the timer calls this first has the effect and the later call does nothing.
     */
    private void removeDefaultBanner() {
        try {
            if (defaultBannerImageView != null) {
                ViewGroup defaultBannerContainer = (ViewGroup) defaultBannerImageView.getParent();
                defaultBannerContainer.removeView(defaultBannerImageView);
                defaultBannerImageView = null;
            }
        } catch (Exception e) {
            Log.e(ADMOB_LOG_TAG, "Error!", e);
        }
    }
    /** Substrate end */
}
