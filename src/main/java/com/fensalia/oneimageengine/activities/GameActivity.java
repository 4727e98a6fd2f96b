/*
 * Runs one set of the word puzzle. onCreate reads the set number from the Intent and loads levels
 * for the saved language. showLevel then rebuilds PuzzleView, PuzzleBar and LettersLayout from the
 * level index and the hint letters saved in GameProgressStorage. PuzzleBar and LettersLayout are
 * linked both ways so letters move between them, and the bar's listener checks the word once every
 * cell is full. A solved level pays once and then saves the next unsolved level, or closes the set
 * and unlocks the next one. The next-level button reloads, offers feedback or finishes, and hints
 * charge money from the same storage, so progress survives recreation.
 */
package com.fensalia.oneimageengine.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerio.FourPicsOneCartoon.R;
import com.fensalia.oneimageengine.data.Level;
import com.fensalia.oneimageengine.data.LevelsDataParser;
import com.fensalia.oneimageengine.language.LanguageSettings;
import com.fensalia.oneimageengine.storage.GameProgressStorage;
import com.fensalia.oneimageengine.views.LettersLayout;
import com.fensalia.oneimageengine.views.PuzzleBar;
import com.fensalia.oneimageengine.views.PuzzleView;

import java.util.Arrays;

/**
 * Game screen: plays the saved level of the set passed in Const.TAG_GAME_SET_NUMBER, with hints,
 * the rules and, after the last level of a set, the feedback dialog.
 */
public class GameActivity extends Activity {

    /**
     * 1-based set number. showLevel derives the parser's level index from it.
     */
    private int gameSet;
    /**
     * 0-based index of the level inside the set, as ChooseLevelSetActivity counts it.
     */
    private int levelInSet;
    /**
     * level and levelInSet are set only by showLevel. The listeners and hints read them, so they
     * refer to the level last shown.
     */
    private Level level;
    private LanguageSettings.Language language;
    private GameProgressStorage storage;

    private PuzzleView puzzleView;
    private PuzzleBar puzzleBar;
    private LettersLayout lettersLayout;
    private View lettersAndPuzzleBarLayout;
    private View finishedLevelLayout;
    private TextView moneyTextView;

    /**
     * Built on the thread that creates the activity, so the delayed clearing after a wrong guess
     * runs there, on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);

        // Falls back to set 1 when the Intent carries no set number.
        gameSet = getIntent().getIntExtra(Const.TAG_GAME_SET_NUMBER, 1);
        language = LanguageSettings.loadSavedLanguageOrDefault(this);
        // showLevel reads levels through this same parser, so they must be loaded for the language
        // first.
        LevelsDataParser.instance.loadLevelsForLanguage(language);
        storage = GameProgressStorage.get();

        // initUI must run first, because showLevel fills the views it looks up.
        initUI();
        showLevel();

        // The rules open by themselves once, on the first game.
        if (Const.SHOW_TIP && !storage.isDialogWithGameRulesShown()) {
            showRules();
            storage.setIsDialogWithGameRulesShown(true);
        }
    }

    private void initUI() {
        puzzleView = (PuzzleView) findViewById(R.id.puzzleView);
        puzzleBar = (PuzzleBar) findViewById(R.id.puzzle_bar);
        lettersLayout = (LettersLayout) findViewById(R.id.letters_layout);
        lettersAndPuzzleBarLayout = findViewById(R.id.letters_and_puzzle_bar_layout);
        finishedLevelLayout = findViewById(R.id.finished_level_progress_info_layout);
        moneyTextView = (TextView) findViewById(R.id.money_amount_text_view);
        // Each side needs the other to pass letters: a pressed letter goes into a cell, and a
        // cleared cell gives its letter back.
        lettersLayout.setPuzzleBar(puzzleBar);
        puzzleBar.setLettersLayout(lettersLayout);

        puzzleBar.setOnAllCellsOccupiedListener(new PuzzleBar.OnAllCellsOccupiedListener() {
            @Override
            public void onAllCellsOccupied(String puzzleWord) {
                // The cells are compared with getSpaceless, the answer as the cells hold it. On
                // the first English level they must read RED.
                if (puzzleWord.equals(level.getSpaceless())) {
                    onLevelSolved();
                } else {
                    showToast(R.string.wrong_guess);
                    // Only the player's letters go back; cells opened by hint are not clickable.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            puzzleBar.clickOnAll();
                        }
                    }, Const.DELAY_OF_WRONG);
                }
            }
        });

        findViewById(R.id.hints_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A solved level has no cells left to help with.
                if (finishedLevelLayout.getVisibility() != View.VISIBLE) {
                    showHintsDialog();
                }
            }
        });
        findViewById(R.id.questionSymbol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRules();
            }
        });
        findViewById(R.id.next_level_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the set is completed, onLevelSolved has saved the next unsolved level, and
                // showLevel loads it here. A completed set offers feedback until it is left, then
                // only closes the screen.
                if (!storage.isSetCompleted(gameSet, language)) {
                    showLevel();
                } else if (!storage.isFeedbackLeaved()) {
                    showFeedbackDialog();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Shows the saved level of the set, with the letters that hints opened or hid on it.
     */
    private void showLevel() {
        // 0-based index of the saved level within the set.
        levelInSet = storage.loadLevel(gameSet, language);
        // Global index across sets. With ten levels per set, set 2 with levelInSet 3 reads index
        // 13, the fourth level of the second set.
        level = LevelsDataParser.instance.getLevel((gameSet - 1) * Const.LEVELS_NUMBER_PER_BLOCK + levelInSet);

        puzzleView.setLevel(level);
        // invalidate makes the view redraw with the new level.
        puzzleView.onLevelLoad();
        puzzleView.invalidate();

        // The previous level's rows are removed first; otherwise the new cells would be added
        // after them.
        puzzleBar.clear();
        String word = level.getCorrectPuzzleWord();
        // Example: MIDNIGHT BLUE is longer than a row, so it gets two rows of cells, 12 in all.
        if (word.length() > Const.LETTERS_IN_A_ROW_PUZZLEBAR) {
            // One row per word when the answer does not fit in one row.
            for (String part : word.split(Const.MULTILINE_WORDS_DELIMITER)) {
                puzzleBar.addRowWithNumberOfCells(part);
            }
        } else {
            puzzleBar.addRowWithNumberOfCells(word);
        }
        lettersLayout.setLetters(level.getLetters());

        char[] lettersOpenedByHint = storage.loadLettersOpenedByHint(gameSet, language, levelInSet);
        // An empty array means no letter was opened by hint yet. It is replaced by one blank per
        // answer cell, and openOneLetter counts these blanks to find cells still without a hint.
        if (lettersOpenedByHint.length == 0) {
            lettersOpenedByHint = new char[level.getSpaceless().length()];
            Arrays.fill(lettersOpenedByHint, ' ');
        }
        lettersLayout.setLettersOpenedByHint(lettersOpenedByHint);
        lettersLayout.setLettersHiddenByHint(storage.loadLettersHiddenByHint(gameSet, language, levelInSet));

        // The finished layout from a solved level is hidden again, because the next-level button
        // reuses this same activity. The labels below show the set number and a 1-based word
        // number.
        lettersAndPuzzleBarLayout.setVisibility(View.VISIBLE);
        finishedLevelLayout.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.level_number)).setText(getString(R.string.level_number) + " " + gameSet);
        ((TextView) findViewById(R.id.word_number)).setText(getString(R.string.word_number) + " " + (levelInSet + 1));
        updateMoney();
    }

    private void onLevelSolved() {
        // Replaying a level whose saved index was rewound finds it already completed, so the
        // reward is paid only the first time.
        if (!storage.loadLevelIsCompleted(gameSet, language, levelInSet)) {
            storage.saveLevelIsCompleted(gameSet, language, levelInSet, true);
            storage.saveMoney(storage.loadMoney() + Const.MONEY_PER_LEVEL);
            updateMoney();
        }
        // Runs whether or not the level was already completed, so a replay still shows the answer
        // and moves on.
        puzzleView.onLevelSolved();
        lettersAndPuzzleBarLayout.setVisibility(View.GONE);
        finishedLevelLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.rightWord)).setText(level.getCorrectPuzzleWord());

        // showLevel loads this saved index on the next-level button or the next time the set
        // opens.
        int nextLevel = findNextNotCompletedLevel();
        if (nextLevel >= 0) {
            storage.saveLevel(gameSet, language, nextLevel);
        } else {
            // The whole set is solved: it closes and the next one opens.
            storage.setIsSetCompleted(gameSet, language, true);
            storage.setIsSetLocked(gameSet, language, true);
            storage.setIsSetLocked(gameSet + 1, language, false);
        }
    }

    /**
     * Searches the set on from the current level, wrapping, for a level not completed; -1 when
     * there is none besides the current one.
     */
    private int findNextNotCompletedLevel() {
        // Starts at 1 to skip the current level. With ten levels, levelInSet 9 checks 0 first,
        // then 1 to 8.
        for (int i = 1; i < Const.LEVELS_NUMBER_PER_BLOCK; i++) {
            int candidate = (levelInSet + i) % Const.LEVELS_NUMBER_PER_BLOCK;
            if (!storage.loadLevelIsCompleted(gameSet, language, candidate)) {
                return candidate;
            }
        }
        return -1;
    }

    private void updateMoney() {
        moneyTextView.setText(String.valueOf(storage.loadMoney()));
    }

    private void showToast(int textId) {
        Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Refuses with not_enough_money when the saved money is below the price.
     */
    private boolean canPay(int price) {
        // Only checks the money. Callers pay separately, so a hint that turns out unable to help
        // charges nothing.
        if (storage.loadMoney() < price) {
            showToast(R.string.not_enough_money);
            return false;
        }
        return true;
    }

    private void pay(int price) {
        // No check here: callers call canPay first. The money is saved before the label is
        // refreshed.
        storage.saveMoney(storage.loadMoney() - price);
        updateMoney();
    }

    private void showHintsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.hints);
        // Once the layout is set, its labels show the two hint prices from Const, and skipping is
        // marked free.
        dialog.setContentView(R.layout.hints_dialog);
        ((TextView) dialog.findViewById(R.id.cost_of_removing_redundant_letters)).setText(String.valueOf(Const.HIDE_FEW_LETTERS_HINT_PRICE));
        ((TextView) dialog.findViewById(R.id.cost_of_opening_one_letter)).setText(String.valueOf(Const.OPEN_ONE_LETTER_HINT_PRICE));
        ((TextView) dialog.findViewById(R.id.cost_of_skipping_letter)).setText(R.string.free);

        dialog.findViewById(R.id.remove_redundant_letters_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses the dialog before acting, so toasts and the new level
                // appear over the game screen.
                dialog.dismiss();
                removeRedundantLetters();
            }
        });
        dialog.findViewById(R.id.open_one_letter_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openOneLetter();
            }
        });
        dialog.findViewById(R.id.skip_this_level_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // When every other level in the set is completed, skip does nothing and the
                // current level stays.
                int nextLevel = findNextNotCompletedLevel();
                if (nextLevel >= 0) {
                    storage.saveLevel(gameSet, language, nextLevel);
                    showLevel();
                }
            }
        });
        dialog.show();
    }

    private void removeRedundantLetters() {
        if (!canPay(Const.HIDE_FEW_LETTERS_HINT_PRICE)) {
            return;
        }
        // hideRedundantLetters reports whether it hid anything. Only then is the price taken and
        // the hidden letters saved, so they come back with the level; otherwise the player sees
        // the maximum toast.
        if (lettersLayout.hideRedundantLetters(level.getSpaceless())) {
            pay(Const.HIDE_FEW_LETTERS_HINT_PRICE);
            storage.saveLettersHiddenByHint(gameSet, language, levelInSet, lettersLayout.getLettersHiddenByHint());
        } else {
            showToast(R.string.maximum);
        }
    }

    private void openOneLetter() {
        // Counts the cells the hints left blank. On RED with one letter opened, two remain, so one
        // more may open; with two opened, one remains and the request is refused.
        int cellsWithoutHint = 0;
        for (char letter : lettersLayout.getLettersOpenedByHint()) {
            if (letter == ' ') {
                cellsWithoutHint++;
            }
        }
        // The last letter is left for the player to guess.
        if (cellsWithoutHint <= 1) {
            showToast(R.string.last_letter_toast);
        } else if (canPay(Const.OPEN_ONE_LETTER_HINT_PRICE)) {
            // Payment comes first. openLetterFromGuessedWord returns the whole updated array,
            // which is saved so showLevel restores it.
            pay(Const.OPEN_ONE_LETTER_HINT_PRICE);
            char[] lettersOpenedByHint = lettersLayout.openLetterFromGuessedWord(level.getSpaceless());
            storage.saveLettersOpenedByHint(gameSet, language, levelInSet, lettersOpenedByHint);
        }
    }

    private void showRules() {
        // The OK button has no listener; pressing it only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.rules)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void showFeedbackDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.feedback);
        dialog.setContentView(R.layout.feedback_dialog);
        dialog.findViewById(R.id.leave_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reward is given only the first time, but the store page opens on every
                // press.
                if (!storage.isFeedbackLeaved()) {
                    storage.setIsFeedbackLeaved(true);
                    storage.saveMoney(storage.loadMoney() + Const.MONEY_FOR_LEAVING_FEEDBACK);
                    updateMoney();
                }
                // startActivity throws when no app handles the market URI. The error is logged and
                // the reward is kept.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    Log.e("GameActivity", "Error!", e);
                }
            }
        });
        dialog.findViewById(R.id.to_level_chooser_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to the screen that started the game, the set chooser.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
