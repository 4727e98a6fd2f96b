/*
 * Plays the game screen end to end under Robolectric. Each test starts from a fresh install and
 * opens set 1 through the chooser's first button, so the Intent carries the set number as it does
 * in the app. Helpers press visible letter buttons by their text, read PuzzleBar cells and pick a
 * hint from the hints dialog. In English, set 1 begins with RED among 14 letters, then MIDNIGHT
 * BLUE, and ends with WHITE; set 2 ends with INDIGO. The tests check solving, wrong guesses,
 * money, hints and their persistence, skipping, set completion with feedback, and the rules
 * dialog.
 */
package com.fensalia.oneimageengine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalia.oneimageengine.TestApp;
import com.fensalia.oneimageengine.language.LanguageSettings;
import com.fensalia.oneimageengine.storage.GameProgressStorage;
import com.fensalia.oneimageengine.views.LettersLayout;
import com.fensalia.oneimageengine.views.PuzzleBar;
import com.welmerio.FourPicsOneCartoon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private static final LanguageSettings.Language EN = LanguageSettings.Language.EN;

    private GameProgressStorage storage;
    /**
     * Holds the controller from the last openSetOne, so a test can recreate that activity.
     */
    private ActivityController<GameActivity> controller;

    @Before
    public void startApp() throws Exception {
        TestApp.startMainMenu();
        storage = GameProgressStorage.get();
    }

    /**
     * Opens set 1 from the set chooser, as the player does.
     */
    private GameActivity openSetOne() {
        ChooseLevelSetActivity chooser = Robolectric.setupActivity(ChooseLevelSetActivity.class);
        ((LinearLayout) chooser.findViewById(R.id.levelLayout)).getChildAt(0).performClick();
        // The Intent that the set button started, carrying the set number.
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        return controller.get();
    }

    private static void type(GameActivity game, String word) {
        for (char c : word.toCharArray()) {
            // Presses the first visible button with the letter. A pressed button turns invisible,
            // so a repeated letter uses another button; a missing letter fails the test.
            letterButtons(game).stream()
                    .filter(button -> button.getVisibility() == View.VISIBLE && button.getText().charAt(0) == c)
                    .findFirst().orElseThrow(() -> new AssertionError("no letter " + c))
                    .performClick();
        }
    }

    /**
     * LettersLayout holds rows, each a ViewGroup of letter buttons.
     */
    private static List<Button> letterButtons(GameActivity game) {
        LettersLayout letters = game.findViewById(R.id.letters_layout);
        List<Button> all = new ArrayList<>();
        for (int row = 0; row < letters.getChildCount(); row++) {
            ViewGroup buttons = (ViewGroup) letters.getChildAt(row);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                all.add((Button) buttons.getChildAt(i));
            }
        }
        return all;
    }

    private static long invisibleLetters(GameActivity game) {
        return letterButtons(game).stream().filter(button -> button.getVisibility() == View.INVISIBLE).count();
    }

    /**
     * The cell of RED that a single open-one-letter hint filled.
     */
    private static int hintedCell(GameActivity game) {
        // Checks cells 0 and 1 and otherwise assumes 2. This holds only right after one hint on
        // RED, with the other cells empty.
        return bar(game).charAt(0) != ' ' ? 0 : bar(game).charAt(1) != ' ' ? 1 : 2;
    }

    private static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static PuzzleBar bar(GameActivity game) {
        return game.findViewById(R.id.puzzle_bar);
    }

    private static void hint(GameActivity game, int hintId) {
        game.findViewById(R.id.hints_layout).performClick();
        // The latest dialog is the hints dialog just opened by the click above.
        ShadowDialog.getLatestDialog().findViewById(hintId).performClick();
    }

    @Test
    public void playerSolvesALevelAndGoesOnToTheNext() {
        GameActivity game = openSetOne();
        assertEquals("Level 1", text(game, R.id.level_number));
        assertEquals(3, bar(game).getLength());
        assertEquals(14, ((LettersLayout) game.findViewById(R.id.letters_layout)).size());

        type(game, "RED");

        assertEquals(View.VISIBLE, game.findViewById(R.id.finished_level_progress_info_layout).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.letters_and_puzzle_bar_layout).getVisibility());
        assertEquals("RED", text(game, R.id.rightWord));
        // A fresh install has no money, so the label shows just the reward for one level.
        assertEquals("25", text(game, R.id.money_amount_text_view));

        game.findViewById(R.id.next_level_button).performClick();
        assertEquals("Word 2", text(game, R.id.word_number));
        // "MIDNIGHT BLUE" is longer than a row: one row per word.
        assertEquals(2, bar(game).getChildCount());
        assertEquals(12, bar(game).getLength());

        ChooseLevelSetActivity chooser = Robolectric.setupActivity(ChooseLevelSetActivity.class);
        // The chooser counts one of the ten levels as done.
        assertEquals("Level 1: 1/10", ((Button) ((LinearLayout) chooser.findViewById(R.id.levelLayout)).getChildAt(0)).getText().toString());
        // Reopening the set resumes at the saved second word.
        assertEquals("Word 2", text(openSetOne(), R.id.word_number));
    }

    @Test
    public void cellsGiveLettersBackAndAWrongWordEmptiesOnlyThePlayersCells() {
        storage.saveMoney(40);
        GameActivity game = openSetOne();
        type(game, "R");
        // A cell holding the player's letter accepts the click and gives the letter back.
        assertTrue(bar(game).clickOnCell(0));
        assertEquals(' ', bar(game).charAt(0));
        assertEquals(0, invisibleLetters(game));

        hint(game, R.id.open_one_letter_layout);
        int hinted = hintedCell(game);
        // The two letters left are typed in reverse, so the word is always wrong. With E hinted in
        // cell 1, D and R fill cells 0 and 2, giving DER.
        String rest = new StringBuilder("RED").deleteCharAt(hinted).reverse().toString();
        type(game, rest);

        assertEquals(game.getString(R.string.wrong_guess), ShadowToast.getTextOfLatestToast());
        // All cells stay full until the delayed clearing runs.
        assertEquals(0, bar(game).getNumberOfEmptyCells());
        // Advancing the main looper by the delay runs the posted clickOnAll.
        ShadowLooper.idleMainLooper(Const.DELAY_OF_WRONG, TimeUnit.MILLISECONDS);
        // Two cells empty and their letters return; one button stays hidden, matching the kept
        // hinted cell.
        assertEquals(2, bar(game).getNumberOfEmptyCells());
        assertEquals("RED".charAt(hinted), bar(game).charAt(hinted));
        assertEquals(1, invisibleLetters(game));
    }

    @Test
    public void aLetterSetOverThePlayersLetterGivesThatLetterBack() {
        GameActivity game = openSetOne();
        type(game, "R");
        // Setting a letter over the player's R gives R back to the letter buttons.
        bar(game).setLetterAtPosition('E', 0);
        assertEquals('E', bar(game).charAt(0));
        assertEquals(0, invisibleLetters(game));
    }

    @Test
    public void moneyIsPaidOncePerLevel() {
        type(openSetOne(), "RED");
        // Rewinding the saved level replays level 0. The reward is not paid again, and the saved
        // level moves on to 1 once more.
        storage.saveLevel(1, EN, 0);
        GameActivity again = openSetOne();
        type(again, "RED");
        assertEquals(25, storage.loadMoney());
        assertEquals(1, storage.loadLevel(1, EN));
    }

    @Test
    public void solvingTheLastLevelOfASetOpensTheNextSetAndTheFeedbackDialog() {
        // Levels 0 to 8 are done and 9 is current, so solving it finds no other level and
        // completes the set.
        for (int level = 0; level < 9; level++) {
            storage.saveLevelIsCompleted(1, EN, level, true);
        }
        storage.saveLevel(1, EN, 9);
        GameActivity game = openSetOne();
        type(game, "WHITE");
        assertTrue(storage.isSetCompleted(1, EN));
        assertFalse(storage.isSetLocked(2, EN));

        game.findViewById(R.id.next_level_button).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.leave_feedback).performClick();
        // The second press shows that the feedback reward is given only once.
        feedback.findViewById(R.id.leave_feedback).performClick();
        assertEquals(Const.MONEY_PER_LEVEL + Const.MONEY_FOR_LEAVING_FEEDBACK, storage.loadMoney());
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
        feedback.findViewById(R.id.to_level_chooser_screen).performClick();
        assertTrue(game.isFinishing());

        ChooseLevelSetActivity chooser = Robolectric.setupActivity(ChooseLevelSetActivity.class);
        LinearLayout sets = chooser.findViewById(R.id.levelLayout);
        // The completed set 1 is disabled and set 2 is enabled.
        assertFalse(sets.getChildAt(0).isEnabled());
        assertTrue(sets.getChildAt(1).isEnabled());

        // With feedback left, the end of a set goes straight back to the set chooser.
        for (int level = 0; level < 9; level++) {
            storage.saveLevelIsCompleted(2, EN, level, true);
        }
        storage.saveLevel(2, EN, 9);
        sets.getChildAt(1).performClick();
        // Starts the game from the chooser's Intent for set 2.
        game = Robolectric.buildActivity(GameActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        type(game, "INDIGO");
        game.findViewById(R.id.next_level_button).performClick();
        assertTrue(game.isFinishing());
        // No new dialog appears: the latest is still the first feedback dialog.
        assertEquals(feedback, ShadowDialog.getLatestDialog());
    }

    @Test
    public void hintsChargeTheirPriceAndRefuseWhenTheyCannotHelp() {
        GameActivity game = openSetOne();
        hint(game, R.id.remove_redundant_letters_layout);
        // A fresh install has no money, so both paid hints are refused and nothing is hidden.
        assertEquals(game.getString(R.string.not_enough_money), ShadowToast.getTextOfLatestToast());
        hint(game, R.id.open_one_letter_layout);
        assertEquals(game.getString(R.string.not_enough_money), ShadowToast.getTextOfLatestToast());
        assertEquals(0, invisibleLetters(game));

        storage.saveMoney(1000);
        hint(game, R.id.remove_redundant_letters_layout);
        // One round hides two letters and costs 30.
        assertEquals(2, invisibleLetters(game));
        assertEquals(970, storage.loadMoney());
        // 14 letters, 3 of them in RED: 11 can go, two at a time.
        for (int i = 0; i < 5; i++) {
            hint(game, R.id.remove_redundant_letters_layout);
        }
        assertEquals(11, invisibleLetters(game));
        // Six rounds are charged, and the seventh, which cannot hide anything, costs nothing,
        // leaving 820.
        assertEquals(1000 - 6 * Const.HIDE_FEW_LETTERS_HINT_PRICE, storage.loadMoney());
        hint(game, R.id.remove_redundant_letters_layout);
        assertEquals(game.getString(R.string.maximum), ShadowToast.getTextOfLatestToast());
        assertEquals(820, storage.loadMoney());

        hint(game, R.id.open_one_letter_layout);
        hint(game, R.id.open_one_letter_layout);
        // Two letters open at 40 each. The third request hits the last-letter rule and is free,
        // leaving 740.
        assertEquals(820 - 2 * Const.OPEN_ONE_LETTER_HINT_PRICE, storage.loadMoney());
        hint(game, R.id.open_one_letter_layout);
        assertEquals(game.getString(R.string.last_letter_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(740, storage.loadMoney());
    }

    @Test
    public void openedLettersCannotBeClearedAndHintsSurviveRecreation() {
        // 100 pays for one removal (30) and one opened letter (40), leaving the 30 checked after
        // recreation.
        storage.saveMoney(100);
        GameActivity game = openSetOne();
        hint(game, R.id.remove_redundant_letters_layout);
        hint(game, R.id.open_one_letter_layout);
        int hinted = hintedCell(game);
        // A cell opened by hint refuses the click.
        assertFalse(bar(game).clickOnCell(hinted));

        // Recreation rebuilds the screen from storage. The hinted letter stays locked, and three
        // buttons stay hidden: two by the removal hint and one used by the opened letter.
        controller.recreate();
        game = controller.get();
        assertEquals("RED".charAt(hinted), bar(game).charAt(hinted));
        assertFalse(bar(game).clickOnCell(hinted));
        assertEquals(3, invisibleLetters(game));
        assertEquals("30", text(game, R.id.money_amount_text_view));
    }

    @Test
    public void skipMovesToTheNextUnsolvedLevelForFree() {
        // With level 1 done, skipping from level 0 lands on level 2, shown as Word 3.
        storage.saveLevelIsCompleted(1, EN, 1, true);
        GameActivity game = openSetOne();
        hint(game, R.id.skip_this_level_layout);
        assertEquals("Word 3", text(game, R.id.word_number));
        assertEquals("0", text(game, R.id.money_amount_text_view));
        // Skipping does not mark the skipped level as completed.
        assertFalse(storage.loadLevelIsCompleted(1, EN, 0));
    }

    @Test
    public void rulesOpenByThemselvesOnTheFirstGameOnlyAndFromTheQuestionMark() {
        GameActivity game = openSetOne();
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.rules), shadowOf(rules).getMessage().toString());

        // reset clears the latest dialog, so the null check sees only the second opening.
        ShadowAlertDialog.reset();
        game = openSetOne();
        // The flag saved at the first opening keeps the rules from opening by themselves again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        game.findViewById(R.id.questionSymbol).performClick();
        assertEquals(game.getString(R.string.rules), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
