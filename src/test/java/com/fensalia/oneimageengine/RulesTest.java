/*
 * Checks the rules the game screens build on. It covers how LevelsDataParser splits each
 * language's data into sets of ten and which data a language without its own gets. It also covers
 * how LanguageSettings picks between the saved choice and the device locale, and which sets the
 * chooser enables from the saved lock and completion state. Tests that call TestApp.startMainMenu
 * start from fresh singletons.
 */
package com.fensalia.oneimageengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.LinearLayout;

import com.fensalia.oneimageengine.activities.ChooseLevelSetActivity;
import com.fensalia.oneimageengine.data.Level;
import com.fensalia.oneimageengine.data.LevelsDataParser;
import com.fensalia.oneimageengine.language.LanguageSettings;
import com.fensalia.oneimageengine.language.LanguageSettings.Language;
import com.fensalia.oneimageengine.storage.GameProgressStorage;
import com.welmerio.FourPicsOneCartoon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void parserSkipsBlankLinesFallsBackToEnglishAndMakesSetsOfTen() throws Exception {
        TestApp.startMainMenu();
        LevelsDataParser parser = LevelsDataParser.instance;

        parser.loadLevelsForLanguage(Language.EN);
        // English has two sets. getLevel(10), the eleventh level, is the first of the second set.
        assertEquals(2, parser.getLevelSetCount(Language.EN));
        // A blank line parts the two sets in the data; it is no level.
        Level eleventh = parser.getLevel(10);
        assertEquals(11, eleventh.getNumber());
        assertEquals("GOLD", eleventh.getCorrectPuzzleWord());

        parser.loadLevelsForLanguage(Language.RU);
        // The Russian data holds a single set.
        assertEquals(1, parser.getLevelSetCount(Language.RU));
        assertEquals("КРАСНЫЙ", parser.getLevel(0).getCorrectPuzzleWord());

        // German gets the English levels: two sets, starting with RED.
        parser.loadLevelsForLanguage(Language.DE);
        assertEquals(2, parser.getLevelSetCount(Language.DE));
        assertEquals("RED", parser.getLevel(0).getCorrectPuzzleWord());
    }

    @Test
    public void savedLanguageWinsOverTheDevicesAndUnknownOnesMeanEnglish() {
        Context context = RuntimeEnvironment.getApplication();
        // The default locale is JVM-wide, so it is put back in finally for the tests that follow.
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("ru"));
            assertEquals(Language.RU, LanguageSettings.loadSavedLanguageOrDefault(context));
            Locale.setDefault(new Locale("sv"));
            // An unsupported locale, here Swedish, gives English.
            assertEquals(Language.EN, LanguageSettings.loadSavedLanguageOrDefault(context));
            // Once a language is saved, the device locale no longer matters.
            LanguageSettings.saveLanguage(context, Language.DE);
            Locale.setDefault(new Locale("ru"));
            assertEquals(Language.DE, LanguageSettings.loadSavedLanguageOrDefault(context));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void aSetIsDisabledWhenLockedExceptTheFirstUntilItIsCompleted() throws Exception {
        TestApp.startMainMenu();
        GameProgressStorage storage = GameProgressStorage.get();
        // On a fresh install only set 1 is enabled.
        assertArrayEquals(new boolean[]{true, false}, setsEnabled());

        storage.setIsSetLocked(2, Language.EN, false);
        storage.setIsSetCompleted(1, Language.EN, true);
        // Completing set 1 disables it, while set 2 is enabled once unlocked.
        assertArrayEquals(new boolean[]{false, true}, setsEnabled());

        storage.setIsSetLocked(1, Language.EN, false);
        // Unlocking set 1 enables it again, even though it is completed.
        assertArrayEquals(new boolean[]{true, true}, setsEnabled());
    }

    private static boolean[] setsEnabled() {
        // A new chooser is built each time, so its buttons reflect storage as it is now.
        LinearLayout sets = Robolectric.setupActivity(ChooseLevelSetActivity.class).findViewById(R.id.levelLayout);
        boolean[] enabled = new boolean[sets.getChildCount()];
        for (int i = 0; i < enabled.length; i++) {
            enabled[i] = sets.getChildAt(i).isEnabled();
        }
        return enabled;
    }
}
