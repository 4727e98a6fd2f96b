/*
 * Persists puzzle progress in the app's default SharedPreferences through a process-wide
 * singleton: initialize stores a Context once, and get returns that instance afterwards, or null
 * before initialize has run. Per-set values use keys of the form "<gameSet>_<language
 * prefix>_<name>", and per-level values add the level number after the prefix, so each language
 * keeps its own progress. Global flags and the money balance use plain keys. Each setter fills one
 * editor and commits it synchronously, and each getter reads the value back with a fixed default.
 */
package com.fensalia.oneimageengine.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fensalia.oneimageengine.language.LanguageSettings;

import java.util.ArrayList;

/**
 * Stores information about user progress.
 */
public class GameProgressStorage {

    /**
     * Stays null until initialize runs; get never creates it.
     */
    private static GameProgressStorage instance;

    private static final String IS_SET_LOCKED = "isSetLocked";
    private static final String IS_SET_COMPLETED = "isSetCompleted";
    private static final String LEVEL = "level";
    private static final String IS_LEVEL_COMPLETE = "isLevelComplete";
    private static final String IS_FEEDBACK_LEAVED = "isFeedBackLeaved";
    private static final String IS_GAME_RULES_DIALOG_SHOWN = "isDialogShown";
    private static final String MONEY = "money";
    private static final String LETTERS_OPENED_BY_HINT = "lettersOpenedByHint";
    private static final String LETTERS_HIDDEN_BY_HINT = "lettersHiddenByHint";
    private static final String ARRAY_SIZE = "arraySize";
    private Context context;

    /**
     * Only the first call takes effect; later calls keep the first Context even if they pass a
     * different one.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new GameProgressStorage(context);
        }
    }

    public static GameProgressStorage get() {
        return instance;
    }

    private GameProgressStorage(Context context) {
        this.context = context;
    }

    /**
     * For example, set 2 in EN writes the key "2_en_isSetLocked".
     */
    public void setIsSetLocked(int gameSet, LanguageSettings.Language language, boolean isLocked) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(gameSet + "_" + language.getPrefix() + "_" + IS_SET_LOCKED, isLocked);
        editor.commit();
    }

    public boolean isSetLocked(int gameSet, LanguageSettings.Language language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A set that was never written defaults to locked (true), so it becomes open only after
        // setIsSetLocked stores false.
        return preferences.getBoolean(gameSet + "_" + language.getPrefix() + "_" + IS_SET_LOCKED, true);
    }

    public void setIsSetCompleted(int gameSet, LanguageSettings.Language language, boolean isCompleted) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(gameSet + "_" + language.getPrefix() + "_" + IS_SET_COMPLETED, isCompleted);
        editor.commit();
    }

    public boolean isSetCompleted(int gameSet, LanguageSettings.Language language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(gameSet + "_" + language.getPrefix() + "_" + IS_SET_COMPLETED, false);
    }

    public void saveLevel(int gameSet, LanguageSettings.Language language, int levelNumber) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        // The key holds no level number, for example "2_en_level", so only one current level is
        // kept per set and language; loadLevel returns 0 when none is stored.
        editor.putInt(gameSet + "_" + language.getPrefix() + "_" + LEVEL, levelNumber);
        editor.commit();
    }

    public int loadLevel(int gameSet, LanguageSettings.Language language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(gameSet + "_" + language.getPrefix() + "_" + LEVEL, 0);
    }

    public boolean loadLevelIsCompleted(int gameSet, LanguageSettings.Language language, int levelNumber) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Level 4 of set 2 in EN reads "2_en_4_isLevelComplete"; a level never saved counts as not
        // complete.
        return preferences.getBoolean(gameSet + "_" + language.getPrefix() + "_" + levelNumber + "_" + IS_LEVEL_COMPLETE, false);
    }

    public void saveLevelIsCompleted(int gameSet, LanguageSettings.Language language, int levelNumber, boolean isCompleted) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(gameSet + "_" + language.getPrefix() + "_" + levelNumber + "_" + IS_LEVEL_COMPLETE, isCompleted);
        editor.commit();
    }

    public void setIsFeedbackLeaved(boolean isFeedbackLeaved) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_FEEDBACK_LEAVED, isFeedbackLeaved);
        editor.commit();
    }

    public boolean isFeedbackLeaved() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(IS_FEEDBACK_LEAVED, false);
    }

    public void setIsDialogWithGameRulesShown(boolean isDialogShown) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_GAME_RULES_DIALOG_SHOWN, isDialogShown);
        editor.commit();
    }

    public boolean isDialogWithGameRulesShown() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(IS_GAME_RULES_DIALOG_SHOWN, false);
    }

    public void saveMoney(int money) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(MONEY, money);
        editor.commit();
    }

    public int loadMoney() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The balance defaults to 0 when nothing is saved; saveMoney stores the whole new value,
        // not a change.
        return preferences.getInt(MONEY, 0);
    }

    /**
     * SharedPreferences has no array type, so the array is stored as a size entry plus one int
     * entry per element. For set 1, EN, level 3 and two letters, the keys are
     * "1_en_3_lettersOpenedByHint_arraySize" = 2, then "0_1_en_3_lettersOpenedByHint" and
     * "1_1_en_3_lettersOpenedByHint". All entries go through one editor, so a single commit writes
     * them together.
     */
    public void saveLettersOpenedByHint(int gameSet, LanguageSettings.Language language, int level, char[] openedLetters) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_OPENED_BY_HINT + "_" + ARRAY_SIZE, openedLetters.length);
        for (int i = 0; i < openedLetters.length; i++) {
            // The char widens to its int code, so 'A' is stored as 65.
            editor.putInt(i + "_" + gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_OPENED_BY_HINT, openedLetters[i]);
        }
        editor.commit();
    }

    public char[] loadLettersOpenedByHint(int gameSet, LanguageSettings.Language language, int level) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the first arraySize element keys are read, so element keys left over from a longer
        // earlier save are ignored. A missing size entry gives an empty array.
        int arraySize = preferences.getInt(gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_OPENED_BY_HINT + "_" + ARRAY_SIZE, 0);
        char[] lettersOpenedByHint = new char[arraySize];
        for (int i = 0; i < arraySize; i++) {
            char letter = (char) preferences.getInt(i + "_" + gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_OPENED_BY_HINT, 0);
            lettersOpenedByHint[i] = letter;
        }
        return lettersOpenedByHint;
    }

    /**
     * Uses the same layout as the opened letters but under a different name, so the two lists for
     * one level never share keys.
     */
    public void saveLettersHiddenByHint(int gameSet, LanguageSettings.Language language, int level, ArrayList<Character> hiddenLetters) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_HIDDEN_BY_HINT + "_" + ARRAY_SIZE, hiddenLetters.size());
        for (int i = 0; i < hiddenLetters.size(); i++) {
            editor.putInt(i + "_" + gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_HIDDEN_BY_HINT, hiddenLetters.get(i));
        }
        editor.commit();
    }

    public ArrayList<Character> loadLettersHiddenByHint(int gameSet, LanguageSettings.Language language, int level) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing size entry gives an empty, non-null list that the caller can append to.
        int arraySize = preferences.getInt(gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_HIDDEN_BY_HINT + "_" + ARRAY_SIZE, 0);
        ArrayList<Character> lettersHiddenByHint = new ArrayList<Character>();
        for (int i = 0; i < arraySize; i++) {
            char letter = (char) preferences.getInt(i + "_" + gameSet + "_" + language.getPrefix() + "_" + level + "_" + LETTERS_HIDDEN_BY_HINT, 0);
            lettersHiddenByHint.add(letter);
        }
        return lettersHiddenByHint;
    }
}
