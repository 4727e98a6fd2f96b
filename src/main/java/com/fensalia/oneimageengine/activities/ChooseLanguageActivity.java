/*
 * Shows a language picker whose buttons are limited to the languages the level data offers, saves
 * the chosen language and opens the main menu. Alongside it runs ads: an AdMob banner at the
 * bottom sized from the screen, an interstitial loaded up front and shown through the show()
 * callback, and a random local default banner image that covers the ad area until the real banner
 * loads or five seconds pass. onCreate builds the UI first, then gets the screen and ad view
 * groups from Substrate, which the banner and the default image both need. The lifecycle methods
 * pause, resume and destroy the AdView and cancel the timer.
 */
package com.fensalia.oneimageengine.activities;

import android.app.Activity;
import android.content.Intent;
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

import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseLanguageActivity extends Activity implements IListener {
	private final String ADMOB_LOG_TAG            = "AdMobLogTag";
	private final String ADMOB_AD_UNIT_ID         = "ca-app-pub-0000000000000000/0000000000";
	private final String ADMOB_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";
	private AdView adMobAdView;
	private AdRequest adRequest;
	private InterstitialAd adMobInterstitialAd;
	/**
	 * The container the AdMob banner view is added to, taken from Substrate.
	 */
	private ViewGroup amScreenViewGroup;
	/**
	 * The container that holds the default banner image until it is removed.
	 */
	private ViewGroup amAdViewGroup;
	private int       amAdHPosition;
	private int       amAdVPosition;

	/**
	 * Non-null only while the default banner is on screen; removeDefaultBanner clears it, so a
	 * repeated removal does nothing.
	 */
	private ImageView defaultBannerImageView;
	/**
	 * Holds the one-shot removal of the default banner; it is cancelled in onDestroy.
	 */
	private Timer defaultBannerTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_language_menu);
		// Runs before Substrate is created, so it only touches views from the inflated layout.
		initUI();

		Substrate amSubstrate = new Substrate(this);
		amScreenViewGroup = amSubstrate.getScreenViewGroup();
		amAdViewGroup     = amSubstrate.getAdViewGroup();

		amAdHPosition = amSubstrate.getHPosition().getI();
		amAdVPosition = amSubstrate.getVPosition().getI();

		// Registers this activity as the Event listener; show() is its IListener callback.
		Event.setIListener(this);
		// Uses amAdViewGroup, so it must come after the Substrate lookups above.
		showDefaultBanner();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width  = dm.widthPixels;
		int height = dm.heightPixels;

		// Scaling by the shorter side gives the same ad height in portrait and landscape.
		int smallSide;
		if (width <= height) {
			smallSide = width;
		} else {
			smallSide = height;
		}

		// Keeps the 320x50 banner aspect ratio across the short side; multiplying before dividing
		// limits integer truncation, e.g. 720 px gives 50 * 720 / 320 = 112 px.
		int adHeight    = 50 * smallSide / 320;

		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				adHeight);
		adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		// One request is shared by the banner and every interstitial load.
		adRequest = new AdRequest.Builder().
				build();
		// Fails at startup with a RuntimeException if the unit id equals this literal key name.
		if (ADMOB_AD_UNIT_ID.equals("com.am.admob.standartAdUnitId")) {
			throw new RuntimeException("Set AdMob standartAdUnitId!");
		}

		adMobAdView = new AdView(this);
		adMobAdView.setLayoutParams(adViewLayoutParams);
		adMobAdView.setAdUnitId(ADMOB_AD_UNIT_ID);
		adMobAdView.setAdSize(AdSize.BANNER);
		adMobAdView.setAdListener(adMobAdListener);
		// The banner goes into the screen group, not the ad group that holds the default image.
		amScreenViewGroup.addView(adMobAdView);
		adMobAdView.loadAd(adRequest);

		if (ADMOB_INTERSTITIAL_AD_UNIT_ID.equals("com.am.admob.interstitialAdUnitId")) {
			throw new RuntimeException("Set AdMob interstitialAdUnitId!");
		}

		// Loaded now so it can be ready when show() is called; show() loads the next one after
		// each display.
		adMobInterstitialAd = new InterstitialAd(this);
		adMobInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_AD_UNIT_ID);
		adMobInterstitialAd.setAdListener(adMobInterstitialAdListener);
		adMobInterstitialAd.loadAd(adRequest);
}

	private void initUI() {
		// The languages the level data offers; buttons for any other language are hidden.
		List<LanguageSettings.Language> languageList = LevelsDataParser.instance.getLanguages();
		// One listener serves all buttons, because each button's String tag carries its language
		// prefix.
		View.OnClickListener onClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LanguageSettings.Language chosenLanguage = LanguageSettings.Language.getLanguageByPrefix((String)v.getTag());
				LanguageSettings.saveLanguage(
						ChooseLanguageActivity.this,
						chosenLanguage);
				Intent intent = new Intent(ChooseLanguageActivity.this, MainMenuActivity.class);
				// With CLEAR_TOP, an existing MainMenuActivity is brought forward and the
				// activities above it are finished, instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};
		LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.languageLayout);
		// Every child of languageLayout must be a Button with a String tag, or the casts throw.
		for (int i = 0; i < buttonLayout.getChildCount(); i++) {
			Button b = (Button)buttonLayout.getChildAt(i);
			LanguageSettings.Language buttonLanguage = LanguageSettings.Language.getLanguageByPrefix((String) b.getTag());
			if (languageList.contains(buttonLanguage)) {
				b.setOnClickListener(onClickListener);
			} else {
				b.setVisibility(View.GONE);
			}
		}
		//Расчитываем высоту баннера для отступа кнопок!!!
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		int viewWidth = dm.widthPixels;
		// Unlike onCreate, this uses the width alone, e.g. 1080 px wide gives 50 * 1080 / 320 =
		// 168 px, and sizes the banner placeholder view to that.
		int adHeight  = 50 * viewWidth / 320;

		LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(
				viewWidth,
				adHeight);
		View banner = findViewById(R.id.banner);
		banner.setLayoutParams(layoutParameters);
	}

	/**
	 * Called when the activity is about to become visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Usage.onBind(this);
	}

	/**
	 * Called when the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		Usage.onUnbind(this);
		super.onStop();
	}

	@Override
	public void onPause() {
		// The ad is paused before the activity pauses and resumed after it resumes.
		adMobAdView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adMobAdView.resume();
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adMobAdView != null) {
			adMobAdView.destroy();
		}
		// Stops a pending removal task from firing after the activity is gone.
		if (defaultBannerTimer != null) {
			defaultBannerTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void show() {
		Log.i(ADMOB_LOG_TAG, "show!");
		// Shows only an ad that has already loaded, then requests the next one so a later call can
		// show again; a call made while loading does nothing.
		if ((adMobInterstitialAd != null) && adMobInterstitialAd.isLoaded()) {
			adMobInterstitialAd.show();
			adMobInterstitialAd.loadAd(adRequest);
		}
	}

	// AdMob AdListener for adMobAdView:
	private AdListener adMobAdListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			Log.i(ADMOB_LOG_TAG, "AdMob Ad loaded.");
			// A real banner has arrived, so the default image is taken down early instead of
			// waiting for the timer.
			removeDefaultBanner();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// Only logs the reason and makes no retry, so the default banner stays until its timer
			// removes it.
			switch(errorCode) {
				case  AdRequest.ERROR_CODE_INTERNAL_ERROR: {
					Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: INTERNAL_ERROR");
					break;
				}
				case  AdRequest.ERROR_CODE_INVALID_REQUEST: {
					Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: INVALID_REQUEST");
					break;
				}
				case  AdRequest.ERROR_CODE_NETWORK_ERROR: {
					Log.w(ADMOB_LOG_TAG, "AdMob Ad failed to load. Code: NETWORK_ERROR");
					break;
				}
				case  AdRequest.ERROR_CODE_NO_FILL: {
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

	// AdMob AdListener for adMobInterstitialAd:
	private AdListener adMobInterstitialAdListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			Log.i(ADMOB_LOG_TAG, "AdMob InterstitialAd loaded.");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// Only logs; nothing here requests a new interstitial.
			switch(errorCode) {
				case  AdRequest.ERROR_CODE_INTERNAL_ERROR: {
					Log.w("display", "AdMob InterstitialAd failed to load. Code: INTERNAL_ERROR");
					break;
				}
				case  AdRequest.ERROR_CODE_INVALID_REQUEST: {
					Log.w("display", "AdMob InterstitialAd failed to load. Code: INVALID_REQUEST");
					break;
				}
				case  AdRequest.ERROR_CODE_NETWORK_ERROR: {
					Log.w("display", "AdMob InterstitialAd failed to load. Code: NETWORK_ERROR");
					break;
				}
				case  AdRequest.ERROR_CODE_NO_FILL: {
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

	private void showDefaultBanner() {
		try {
			String[] bannerNames = {"default_banner_1.png", "default_banner_2.png", "default_banner_3.png"};

			// Picks one of three asset images at random; a missing asset throws and is caught
			// below, which leaves no default banner and no timer.
			final String bannerName = bannerNames[new Random().nextInt(bannerNames.length)];
			InputStream bannerStream = getAssets().open(bannerName);

			defaultBannerImageView = new ImageView(this);

			final Activity   activity = this;
			// Tapping the default image opens the publisher link with ACTION_VIEW; a failed start
			// is logged, not thrown.
			defaultBannerImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						//Open URL
						activity.startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example"))
						);
					} catch (Exception error) {
						Log.e(ADMOB_LOG_TAG, "Error!", error);
					}
				}
			});
			defaultBannerImageView.setImageDrawable(Drawable.createFromStream(bannerStream, null));
			// The stream is closed once the drawable has been decoded from it.
			bannerStream.close();
			amAdViewGroup.addView(defaultBannerImageView, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Timer runs its task on its own thread, so the removal is posted to the UI
					// thread, where views may be changed.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							removeDefaultBanner();
						}
					});
				}
			};
			defaultBannerTimer = new Timer();
			// Removes the image after 5000 ms, whether or not a real banner has loaded.
			defaultBannerTimer.schedule(task, 1000 * 5);//Время показа рекламы
		} catch (Exception e) {
			Log.e(ADMOB_LOG_TAG, "Error!", e);
		}
	}

	private void removeDefaultBanner() {
		try {
			// Detaches the image from whatever parent holds it and drops the reference, so the
			// second of the timer and the ad listener to call finds nothing to remove.
			if (defaultBannerImageView != null) {
				((ViewGroup) defaultBannerImageView.getParent()).removeView(defaultBannerImageView);
				defaultBannerImageView = null;
			}
		} catch (Exception e) {
			Log.e(ADMOB_LOG_TAG, "Error!", e);
		}
	}
}
