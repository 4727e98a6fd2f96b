/*
 * Reads level definitions from an asset file named after a language and turns them into a list of
 * Level objects held by one shared instance. initialize must run before instance is used.
 * loadLevelsForLanguage replaces the list only when the language differs from the last one loaded,
 * and it falls back to the English file when no asset has the language's prefix as its name.
 * getLevel and getLevelSetCount read from the list last loaded, while getLanguages maps asset
 * names to languages, with English first.
 */
package com.fensalia.oneimageengine.data;

import android.content.Context;

import com.fensalia.oneimageengine.activities.Const;
import com.fensalia.oneimageengine.language.LanguageSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LevelsDataParser {
    /**
     * Null until initialize runs; later initialize calls keep the first instance and its context.
     */
    public static LevelsDataParser instance = null;
    private Context context;
    private LanguageSettings.Language currentLanguage;
    /**
     * Each data line holds fields separated by colons.
     */
    private static final String LEVEL_DATA_DELIMITER = ":";
    private ArrayList<Level> levels = new ArrayList<Level>();

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new LevelsDataParser(context);
        }
    }

    private LevelsDataParser(Context context) {
        this.context = context;
    }

    public void loadLevelsForLanguage(LanguageSettings.Language language) {
        // Nothing is reloaded if the language matches the last completed load. currentLanguage is
        // set only after the whole file has been read, so a failed load is tried again on the next
        // call.
        if (this.currentLanguage == language) {
            return;
        } else {
            this.levels.clear();
        }

        String[] fileList = null;
        try {
            fileList = this.context.getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean isLanguageDataExist = false;
        // A language counts as present only if a top-level asset has exactly its prefix as its
        // name.
        for (String currentFileName : fileList) {
            if (currentFileName.equals(language.getPrefix())) {
                isLanguageDataExist = true;
            }
        }

        String fileName = isLanguageDataExist ?
                language.getPrefix() :
                LanguageSettings.Language.EN.getPrefix();

        BufferedReader br = null;
        try {
            InputStream is = this.context.getAssets().open(fileName);
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int levelCounter = 0;
            String line;
            while((line = br.readLine()) != null) {
                // Field 0 must be non-empty, field 1 is the answer and field 2 the letters; for
                // example "1:SUN:SUNABCDEF" gives answer SUN and nine letters.
                String[] splittedLevelData = line.split(LEVEL_DATA_DELIMITER);
                if (splittedLevelData[0].equals("")) {
                    // entries with an empty first field are skipped
                    continue;
                }

                String correctLevelWord = splittedLevelData[1];
                char[] levelLetters = splittedLevelData[2].toCharArray();
                // Numbering counts only accepted lines and starts at 1, so skipped lines leave no
                // gaps.
                int levelNumber = levelCounter + 1;
                String theme = "";
                levels.add(new Level(correctLevelWord, levelLetters, levelNumber, theme));
                ++levelCounter;
            }
            this.currentLanguage = language;
        } catch (IOException e) {
            // A failure to open or read the file surfaces as an unchecked exception that names the
            // file.
            throw new RuntimeException("Invalid file name:" + fileName, e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public List<LanguageSettings.Language> getLanguages() {
        List<LanguageSettings.Language> availableLanguages = new LinkedList<LanguageSettings.Language>();
        availableLanguages.add(LanguageSettings.Language.EN);
        try {
            String[] fileList = this.context.getAssets().list("");
            for (String file : fileList) {
                LanguageSettings.Language language = LanguageSettings.Language.getLanguageByPrefix(file);
                // English is already first in the list, so it is skipped here to avoid listing it
                // twice.
                if (language != LanguageSettings.Language.EN) {
                    availableLanguages.add(language);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return availableLanguages;
    }

    public int getLevelSetCount(LanguageSettings.Language language) {
        // Counts whole blocks only, because integer division drops a partial block at the end; 50
        // levels at 20 per block give 2.
        return this.levels.size() / Const.LEVELS_NUMBER_PER_BLOCK;
    }

    /**
     * Takes a 0-based list index, while Level.getNumber starts at 1, so level N is stored at index
     * N-1.
     */
    public Level getLevel(int levelNumber) {
        return levels.get(levelNumber);
    }
}
