/*
 * Holds one puzzle: the answer as given, the same answer with spaces stripped, the letters offered
 * to the player, its number and a theme. The stripped form is computed once, in the constructor.
 */
package com.fensalia.oneimageengine.data;

public class Level {
    private String correctWordSpaceless;
    private String correctPuzzleWord;
    private char[] letters;
    private int number;
    private String theme;

    public Level(String correctPuzzleWord, char[] letters, int number, String theme) {
        this.correctPuzzleWord = correctPuzzleWord;
        this.letters = letters;
        this.number = number;
        this.theme = theme;

        // Only the space character is removed: "ICE CREAM" becomes "ICECREAM", while tabs or other
        // whitespace stay.
        StringBuilder correctPuzzleWordSpacelessStringBuilder = new StringBuilder();
        for (int i = 0; i < correctPuzzleWord.length(); i++) {
            char symbol = correctPuzzleWord.charAt(i);
            if (symbol != ' ') {
                correctPuzzleWordSpacelessStringBuilder.append(symbol);
            }
        }

        correctWordSpaceless = correctPuzzleWordSpacelessStringBuilder.toString();
    }

    public String getCorrectPuzzleWord() {
        return correctPuzzleWord;
    }

    public String getSpaceless() {
        return correctWordSpaceless;
    }

    /**
     * Returns the array itself, so any change a caller makes to it shows up in this Level.
     */
    public char[] getLetters() {
        return letters;
    }

    public int getNumber() {
        return number;
    }

    public String getTheme() {
        return theme;
    }
}
