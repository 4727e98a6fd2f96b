/*
 * Fixed game tunables shared across activities: level counts, layout widths, hint prices, coin
 * rewards and the intent extra key for the chosen set.
 */
package com.fensalia.oneimageengine.activities;

public class Const {
    /**
     * Read by ChooseLevelSetActivity as the number of levels in every set.
     */
    public static final int LEVELS_NUMBER_PER_BLOCK = 10;
    public static final int LETTERS_PER_ROW = 7;

    public static final String MULTILINE_WORDS_DELIMITER = " ";

    public static final int DELAY_OF_WRONG = 600;

    public static final int HIDE_FEW_LETTERS_HINT_PRICE = 30;
    public static final int OPEN_ONE_LETTER_HINT_PRICE = 40;
    public static final int LETTERS_IN_A_ROW_PUZZLEBAR = 12;
    public static final int MONEY_PER_LEVEL = 25;

    public static final int MONEY_FOR_LEAVING_FEEDBACK = 100;

    public static final boolean SHOW_TIP = true;

    public static final String TAG_GAME_SET_NUMBER = "gameSetNumber";
}
