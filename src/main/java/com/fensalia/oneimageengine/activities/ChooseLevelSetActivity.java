/*
 * Lists one button per level set for the saved language, labels each with how many of its levels
 * are completed, and opens the game for the tapped set. Button states are rebuilt in onResume from
 * stored progress, so they reflect play done in the game screen. Ads share the screen. A random
 * bundled banner image is shown first and removed after five seconds or as soon as the AdMob
 * banner loads, whichever comes first. An interstitial is preloaded, shown when the show callback
 * fires, and then reloaded.
 */
package com.fensalia.oneimageengine.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with Event as its IListener in onCreate, so show() calls reach this activity.
 */
public class ChooseLevelSetActivity extends Activity implements IListener{
	public final static String SET_LOCKED = "isSetLocked";
	
    private final String ADMOB_LOG_TAG = "AdMobLogTag",
            ADMOB_AD_UNIT_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID",
            ADMOB_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
	
    /**
     * Containers supplied by Substrate: the screen group hosts the AdMob banner and the ad group
     * hosts the fallback image.
     */
    private ViewGroup amScreenViewGroup;
    private ViewGroup amAdViewGroup;
    private int amAdHPosition, amAdVPosition;

    private AdView adMobAdView;
    private InterstitialAd adMobInterstitialAd;
    private ImageView defaultBannerImageView;
    /**
     * Removes the fallback image after a delay, and is cancelled in onDestroy so the pending
     * removal cannot run on a destroyed activity.
     */
    private Timer defaultBannerTimer;
    private AdRequest adRequest;
    private LanguageSettings.Language language;
	
	/**
	 * One button per level set, where index i holds set i + 1; it is filled by initUI and
	 * relabelled in onResume.
	 */
	private ArrayList<Button> buttons;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_level_set_menu);
		
		// Builds the set buttons that onResume labels, so it must run before the first onResume.
		initUI();

        Substrate substrate = new Substrate(this);
        amScreenViewGroup = substrate.getScreenViewGroup();
        amAdViewGroup = substrate.getAdViewGroup();
        amAdHPosition = substrate.getHPosition().getI();
        amAdVPosition = substrate.getVPosition().getI();

        // Registers this activity as the event listener, which is how show() gets invoked to
        // display the interstitial.
        Event.setIListener(this);

        // Fills the ad slot with a bundled image before the AdMob banner is requested; the banner
        // listener removes it once a real ad loads.
        showDefaultBanner();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The height keeps the 320x50 banner ratio against the shorter screen side. For example, a
        // 1080x1920 screen gives 1080 * 50 / 320 = 168 px, and integer division truncates any
        // remainder.
        int smallSide = metrics.widthPixels <= metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        int adHeight = smallSide * 50 / 320;
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, adHeight);
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        adRequest = new AdRequest.Builder()
                .build();

        // Throws instead of building the banner when the unit id equals the listed default key.
        if (ADMOB_AD_UNIT_ID.equals("com.am.admob.standartAdUnitId")) throw new RuntimeException("Set AdMob standartAdUnitId!");
        adMobAdView = new AdView(this);
        adMobAdView.setLayoutParams(adLayoutParams);
        adMobAdView.setAdUnitId(ADMOB_AD_UNIT_ID);
        adMobAdView.setAdSize(AdSize.BANNER);
        adMobAdView.setAdListener(adMobAdListener);
        amScreenViewGroup.addView(adMobAdView);
        adMobAdView.loadAd(adRequest);

        if (ADMOB_INTERSTITIAL_AD_UNIT_ID.equals("com.am.admob.interstitialAdUnitId")) throw new RuntimeException("Set AdMob interstitialAdUnitId!");
        adMobInterstitialAd = new InterstitialAd(this);
        adMobInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_AD_UNIT_ID);
        adMobInterstitialAd.setAdListener(adMobInterstitialAdListener);
        // Preloads the interstitial with the shared request so show() can display it immediately.
        adMobInterstitialAd.loadAd(adRequest);
	}

	
	private void initUI() {
	    language = LanguageSettings.loadSavedLanguageOrDefault(this);
        // Levels must be loaded for the language before the set count is read from the parser.
        LevelsDataParser.instance.loadLevelsForLanguage(language);
	    LinearLayout layout = (LinearLayout)findViewById(R.id.levelLayout);
		int levelSetCount = LevelsDataParser.instance.getLevelSetCount(language);

        View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChooseLevelSetActivity.this, GameActivity.class);
				// The tag holds the 1-based set number, which GameActivity receives under
				// TAG_GAME_SET_NUMBER.
				i.putExtra(Const.TAG_GAME_SET_NUMBER, (Integer)v.getTag());
				startActivity(i);
			}
		};
		
		buttons = new ArrayList<Button>();
		for (int i = 0; i < levelSetCount; i++) {
            int levelSetNumber = i + 1;
			Button b = new Button(this);
			b.setTextSize(30);
			b.setTextColor(Color.WHITE);
			b.setTag(levelSetNumber);		
			b.setOnClickListener(listener);
			buttons.add(b);
            layout.addView(b);
		}

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // Uses the same 320x50 ratio but against the full width, so the layout's banner
        // placeholder reserves matching space; a 720 px width gives 112 px.
        int adHeight = screenWidth * 50 / 320;
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(screenWidth, adHeight);
        View banner = findViewById(R.id.banner);
        banner.setLayoutParams(adParams);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();

        // Each set is counted as holding this many levels; level indices are 0-based while set
        // numbers are 1-based.
        int levels = Const.LEVELS_NUMBER_PER_BLOCK;
		for (int i = 0; i < buttons.size(); ++i) {
			Button b = buttons.get(i);

            int levelSetNumber = i + 1;

            int completedLevelsNumber = 0;
            for (int j = 0; j < levels; ++j) {
                // Counts completed levels 0 to levels - 1 of this set, so a set with four finished
                // levels is labelled with the level_number string followed by " 2: 4/10".
                if (GameProgressStorage.get().loadLevelIsCompleted(levelSetNumber, LanguageSettings.loadSavedLanguageOrDefault(this), j )) ++completedLevelsNumber;
            }
            b.setText(getString(R.string.level_number) + " " + levelSetNumber + ": " + completedLevelsNumber + "/" + levels);

			// A locked set is disabled, except set 1 while it is not completed. For example, set 1
			// locked and unfinished stays enabled, while set 3 locked is disabled.
			if (GameProgressStorage.get().isSetLocked(levelSetNumber,
                    LanguageSettings.loadSavedLanguageOrDefault(this)) &&
                    !(levelSetNumber == 1 && !GameProgressStorage.get().isSetCompleted(levelSetNumber, language))) {
				b.setBackgroundResource(R.drawable.menubutton_off);
				b.setEnabled(false);
			} else {
				b.setBackgroundResource(R.drawable.menubutton_on);
				b.setEnabled(true);
			}
		}

        // Resumes the banner that onPause paused.
        adMobAdView.resume();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Usage is bound only while the activity is started and is unbound in onStop before the
        // superclass call.
        Usage.onBind(this);
    }

    @Override
    protected void onStop() {
        Usage.onUnbind(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        adMobAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the banner and stops the fallback timer so no removal is posted after
        // destruction.
        if (adMobAdView != null) adMobAdView.destroy();
        if (defaultBannerTimer != null) defaultBannerTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void show() {
        Log.i(ADMOB_LOG_TAG, "show!");
        // Does nothing until the interstitial has loaded; after showing it, the next load starts
        // so a later call can show again.
        if (adMobInterstitialAd != null && adMobInterstitialAd.isLoaded()) {
            adMobInterstitialAd.show();
            adMobInterstitialAd.loadAd(adRequest);
        }
    }

    private void showDefaultBanner() {
        final String[] banners = new String[] {"default_banner_1.png", "default_banner_2.png", "default_banner_3.png"};

        // Any failure to open or decode the asset is only logged; the slot then has no fallback
        // image and the timer is never created.
        try {
            // Picks one of the three asset images uniformly at random.
            String bannerFile = banners[new Random().nextInt(banners.length)];
            InputStream bannerStream = getAssets().open(bannerFile);
            defaultBannerImageView = new ImageView(this);
            final Activity activity = this;
            defaultBannerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example")));
                    } catch (Exception e) {
                        Log.e(ADMOB_LOG_TAG, "Error!", e);
                    }
                }
            });
            // The drawable is decoded fully before the stream is closed.
            defaultBannerImageView.setImageDrawable(Drawable.createFromStream(bannerStream, null));
            bannerStream.close();
            amAdViewGroup.addView(defaultBannerImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // The timer fires on a background thread, so removal is posted to the UI thread
            defaultBannerTimer = new Timer();
            defaultBannerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeDefaultBanner();
                        }
                    });
                }
            }, 5000);
        } catch (Exception e) {
            Log.e(ADMOB_LOG_TAG, "Error!", e);
        }
    }

    private void removeDefaultBanner() {
        try {
            // The null check makes removal happen once: whichever of the timer or the banner load
            // comes second finds the field cleared and does nothing.
            if (defaultBannerImageView != null) {
                ((ViewGroup)defaultBannerImageView.getParent()).removeView(defaultBannerImageView);
                defaultBannerImageView = null;
            }
        }
        catch (Exception e) {
            Log.e(ADMOB_LOG_TAG, "Error!", e);
        }
    }

    private AdListener adMobAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i(ADMOB_LOG_TAG, "AdMob Ad loaded.");
            // A loaded banner replaces the fallback image before the timer fires.
            removeDefaultBanner();
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Failures are only logged, with no retry, so the fallback image stays until its timer
            // removes it.
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: INTERNAL_ERROR");
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: INVALID_REQUEST");
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: NETWORK_ERROR");
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: NO_FILL");
                    break;
                default:
                    Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: WTF, Unknown code");
                    break;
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
     * The interstitial listener only logs; reloading after a display happens in show().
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
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    Log.w("display", "AdMob InterstitialAd failed to load. Code: INTERNAL_ERROR");
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    Log.w("display", "AdMob InterstitialAd failed to load. Code: INVALID_REQUEST");
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    Log.w("display", "AdMob InterstitialAd failed to load. Code: NETWORK_ERROR");
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    Log.w("display", "AdMob InterstitialAd failed to load. Code: NO_FILL");
                    break;
                default:
                    Log.w("display", "AdMob InterstitialAd failed to load. Code: WTF, Unknown code");
                    break;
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
}
