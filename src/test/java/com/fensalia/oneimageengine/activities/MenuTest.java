/*
 * Robolectric tests drive the menu screens: the main menu's buttons, the language chooser, the
 * level-set chooser, the ad layer at the bottom of each screen, and the interstitial shown through
 * show(). Each test starts with TestApp.startMainMenu(). The language saved through
 * LanguageSettings carries over to every screen built after it. The ad tests read their results
 * from the Android log under the tag AdMobLogTag.
 */
package com.fensalia.oneimageengine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fensalia.oneimageengine.TestApp;
import com.google.android.gms.ads.AdView;
import com.fensalia.oneimageengine.language.LanguageSettings;
import com.welmerio.FourPicsOneCartoon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void mainMenuOpensTheSetChooserAndTheLanguageChooser() throws Exception {
        MainMenuActivity menu = TestApp.startMainMenu();

        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // intent from the language button.
        menu.findViewById(R.id.play_game_button).performClick();
        assertEquals(ChooseLevelSetActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.choose_language_button).performClick();
        assertEquals(ChooseLanguageActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingALanguageSavesItAndTheMainMenuRunsInIt() throws Exception {
        TestApp.startMainMenu();
        ChooseLanguageActivity chooser = Robolectric.setupActivity(ChooseLanguageActivity.class);
        LinearLayout languages = chooser.findViewById(R.id.languageLayout);
        List<Object> shown = new ArrayList<>();
        // Only visible children are collected, so the assertion fixes both which language tags are
        // offered and the order they appear in.
        for (int i = 0; i < languages.getChildCount(); i++) {
            if (languages.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add(languages.getChildAt(i).getTag());
            }
        }
        assertEquals(List.of("en", "ru"), shown);

        // The view is found by its tag, so this works whatever position the Russian entry has in
        // the layout.
        languages.findViewWithTag("ru").performClick();

        Intent back = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), back.getComponent().getClassName());
        // The bit test passes whenever FLAG_ACTIVITY_CLEAR_TOP is set, whatever other flags the
        // intent carries.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(LanguageSettings.Language.RU, LanguageSettings.loadSavedLanguageOrDefault(chooser));
        // The menu is built from the returned intent after the save, so its labels come from the
        // saved language and the play button shows the Russian text.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, back).setup().get();
        assertEquals("Играть", ((Button) menu.findViewById(R.id.play_game_button)).getText().toString());
    }

    @Test
    public void setChooserShowsOneButtonPerTenLevelsAndOpensTheGame() throws Exception {
        TestApp.startMainMenu();
        ChooseLevelSetActivity chooser = Robolectric.setupActivity(ChooseLevelSetActivity.class);
        LinearLayout sets = chooser.findViewById(R.id.levelLayout);
        assertEquals(2, sets.getChildCount());
        Button first = (Button) sets.getChildAt(0);
        // The label reads as set 1 with 0 of its 10 levels done, for a fresh start in English.
        assertEquals("Level 1: 0/10", first.getText().toString());

        first.performClick();

        Intent game = shadowOf(chooser).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The default of 0 means a missing extra fails this check rather than passing as set 1.
        assertEquals(1, game.getIntExtra(Const.TAG_GAME_SET_NUMBER, 0));

        LanguageSettings.saveLanguage(chooser, LanguageSettings.Language.RU);
        sets = Robolectric.setupActivity(ChooseLevelSetActivity.class).findViewById(R.id.levelLayout);
        // After switching to RU, a fresh chooser has one set button where English had two, so the
        // count depends on the language.
        assertEquals(1, sets.getChildCount());
    }

    @Test
    public void menuScreensShowThePlaceholderInTheBottomStripUntilTheAdLoads() throws Exception {
        TestApp.startMainMenu();
        for (Class<? extends Activity> screen : List.of(MainMenuActivity.class, ChooseLanguageActivity.class, ChooseLevelSetActivity.class)) {
            // The activity is only created, not started, so the ad layer must already be in place
            // after onCreate.
            Activity activity = Robolectric.buildActivity(screen).create().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The ad layer is taken as the last content child because Substrate adds it with
            // addContentView, after the screen's own layout.
            ViewGroup adLayer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
            ViewGroup strip = (ViewGroup) adLayer.getChildAt(0);
            assertTrue(adLayer.getChildAt(1) instanceof AdView);
            assertTrue(strip.getChildAt(0) instanceof ImageView);
            // Substrate sizes the strip as min(width, height) * 50 / 320; for example, a
            // 320-pixel-wide portrait screen gives 50.
            assertTrue(strip.getLayoutParams().height > 0);

            strip.getChildAt(0).performClick();
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

            // Idling runs the onAdLoaded callback that AdView.loadAd posted, and after that the
            // strip is expected to be empty.
            ShadowLooper.idleMainLooper();
            assertEquals(0, strip.getChildCount());
        }
    }

    @Test
    public void showDisplaysALoadedInterstitialAndLoadsTheNextOne() throws Exception {
        MainMenuActivity menu = TestApp.startMainMenu();

        menu.show();
        // The stub's show() clears its loaded flag, so this second call finds nothing ready and
        // the opened count stays at 1.
        menu.show();
        assertEquals(1, countLogs("AdMob InterstitialAd opened."));
        int loaded = countLogs("AdMob InterstitialAd loaded.");
        // Idling runs the load that was posted after the first show, which adds exactly one
        // "loaded" entry and lets the third call open an ad again.
        ShadowLooper.idleMainLooper();
        assertEquals(loaded + 1, countLogs("AdMob InterstitialAd loaded."));
        menu.show();
        assertEquals(2, countLogs("AdMob InterstitialAd opened."));
    }

    /**
     * Counts only entries whose message equals the given text exactly; longer messages with extra
     * text are not counted.
     */
    private static int countLogs(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdMobLogTag")) {
            if (item.msg.equals(message)) {
                count++;
            }
        }
        return count;
    }
}
