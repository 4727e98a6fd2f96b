/*
 * Builds a grid of letter buttons that the player taps to fill a linked PuzzleBar, and keeps the
 * buttons in step with that bar. A tapped button is hidden once its letter lands in a slot, and
 * PuzzleBar calls openLetter to show it again when the slot is cleared. One hint opens a random
 * letter of the answer in a locked cell and another hides surplus buttons; both results are kept
 * in collections the caller can read back and save. setPuzzleBar and setLetters must run before
 * any tap or hint.
 */
package com.fensalia.oneimageengine.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerio.FourPicsOneCartoon.R;
import com.fensalia.oneimageengine.activities.Const;

import java.util.ArrayList;

public class LettersLayout extends LinearLayout {

    /**
     * Source letters in row-major order, so button i shows letters[i].
     */
    private char[] letters;
    private PuzzleBar puzzleBar;
    /**
     * Buttons in the same row-major order; every show, hide and hint lookup scans from the start,
     * so the earliest matching button is the one affected.
     */
    private ArrayList<Button> lettersViews = new ArrayList<Button>();
    private ArrayList<Character> lettersHiddenByHint;
    private char[] lettersOpenedByHint;

    /**
     * Buttons are hidden rather than removed, so the grid keeps its shape and openLetter can show
     * them again.
     */
    OnClickListener setLetterInPuzzleBar = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (puzzleBar != null) {
                Button letterButton = (Button) v;
                char letter = letterButton.getText().toString().charAt(0);
                boolean isInserted = puzzleBar.insertLetterInFirstFreeSlot(letter);
                // When no free slot is left, insertion returns false and the button stays visible.
                if (isInserted) {
                    letterButton.setVisibility(INVISIBLE);
                }
            }
        }
    };


    public LettersLayout(Context context) {
        super(context);
        init();
    }

    public LettersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    /**
     * Stores the letters hidden by hint and hides them from the layout.
     */
    public void setLettersHiddenByHint(ArrayList<Character> lettersHiddenByHint) {
        // The list is kept by reference. hideRedundantLetters appends to it, so the caller's list
        // grows as well.
        this.lettersHiddenByHint = lettersHiddenByHint;
        for (int i = 0; i < lettersHiddenByHint.size(); i++) {
            hideLetterIfExist(lettersHiddenByHint.get(i));
        }
    }

    public ArrayList<Character> getLettersHiddenByHint() {
        return lettersHiddenByHint;
    }

    /**
     * Places the letters opened by hint into the puzzle bar and hides them from the layout.
     *
     * @param array letters opened by hint, indexed by cell position; ' ' marks a cell without one
     */
    public void setLettersOpenedByHint(char[] array) {
        this.lettersOpenedByHint = array;
        // Requires setPuzzleBar first. The stored array is the one openLetterFromGuessedWord later
        // writes into, so its length must cover every puzzle cell.
        for (int i = 0; i < lettersOpenedByHint.length; i++) {
            if (lettersOpenedByHint[i] != ' ') {
                puzzleBar.setByHint(lettersOpenedByHint[i], i);
                hideLetterIfExist(lettersOpenedByHint[i]);
            }
        }
    }

    public char[] getLettersOpenedByHint() {
        return lettersOpenedByHint;
    }

    public void setLetters(char[] letters) {
        // Old rows and buttons are dropped before validation, so a rejected array still leaves the
        // layout empty.
        removeAllViews();
        lettersViews.clear();
        if (letters == null) {
            throw new IllegalArgumentException("Letters array is null");
        }
        if (letters.length % Const.LETTERS_PER_ROW != 0) {
            throw new IllegalArgumentException("Letters size must be multiple of 7");
        }
        this.letters = letters;
        // Letters of length 3 × LETTERS_PER_ROW give three rows.
        int numberOfRows = letters.length / Const.LETTERS_PER_ROW;
        for (int i = 0; i < numberOfRows; i++) {
            populateNextRow(i);
        }

    }

    private void populateNextRow(int row) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(HORIZONTAL);

        LayoutParams tableLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tableLayoutParams.setMargins(3, 0, 3, 5);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(tableLayoutParams);


        for (int i = 0; i < Const.LETTERS_PER_ROW; i++) {
            Button view = new Button(getContext());
            LayoutParams rowLayoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLayoutParams.setMargins(3, -5, 3, -5);
            // A zero width with weight 1 splits the row width equally among the buttons.
            rowLayoutParams.weight = 1.0f;

            view.setTextSize(20);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);

            view.setLayoutParams(rowLayoutParams);
            view.setBackgroundResource(R.drawable.button);
            view.setText(String.valueOf(letters[i + row * Const.LETTERS_PER_ROW]));
            view.setOnClickListener(setLetterInPuzzleBar);
            linearLayout.addView(view);
            lettersViews.add(view);

        }
        addView(linearLayout);
    }

    public void setPuzzleBar(PuzzleBar puzzleBar) {
        this.puzzleBar = puzzleBar;
    }

    public void openLetter(char letter) {
        for (Button letterView : lettersViews) {
            // Only a hidden button can be shown again; if a letter appears twice, each call
            // restores one button.
            if (letterView.getVisibility() == INVISIBLE && letterView.getText().charAt(0) == letter) {
                letterView.setVisibility(VISIBLE);
                break;
            }
        }
    }

    /**
     * Hides up to toOpen buttons whose letters the word does not need. toOpen is capped by the row
     * count and by the buttons still surplus after the word's letters and earlier hidden ones.
     * With 14 buttons in 2 rows and a 9-letter word, 3 already hidden gives min(2, 2) = 2, 4
     * hidden gives 1, and 5 hidden gives 0 and returns false.
     */
    public boolean hideRedundantLetters(String correctWord) {
        boolean result = false;
        int rowCount = size() / Const.LETTERS_PER_ROW;
        int toOpen = Math.min(rowCount, size() - correctWord.length() - lettersHiddenByHint.size());
        if (toOpen > 0) {
            // Clearing every clickable cell first returns the player's letters to the grid, so
            // only hint-locked cells still hold letters.
            puzzleBar.clickOnAll();
            ArrayList<Character> cannotBeRemoved = new ArrayList<>();
            for (char c : correctWord.toCharArray()) {
                cannotBeRemoved.add(c);
            }
            // Letters in locked cells come off the needed multiset because their buttons are
            // already hidden.
            for (Character c : puzzleBar.getLettersInSlots()) {
                cannotBeRemoved.remove(c);
            }
            for (int i = 0; i < toOpen; i++) {
                // Each pass starts from a fresh copy. Visible buttons use up one needed occurrence
                // each, in grid order, and the first visible button left over is hidden. If
                // nothing is left over, the pass hides nothing.
                ArrayList<Character> copy = new ArrayList<>(cannotBeRemoved);
                for (TextView t : lettersViews) {
                    if (t.getVisibility() != VISIBLE) {
                        continue;
                    }
                    char c = t.getText().charAt(0);
                    if (!copy.contains(c)) {
                        t.setVisibility(INVISIBLE);
                        // Appends to the list given to setLettersHiddenByHint, which must have
                        // been set beforehand.
                        lettersHiddenByHint.add(c);
                        break;
                    } else {
                        copy.remove((Character) c);
                    }
                }
            }
            // True whenever toOpen was positive, even if no button turned out to be surplus.
            result = true;
        }
        return result;
    }

    public void hideLetterIfExist(char letter) {
        for (int i = 0; i < lettersViews.size(); i++) {
            Button button = lettersViews.get(i);
            if (button.getVisibility() == VISIBLE) {
                char c = button.getText().toString().charAt(0);
                if (letter == c) {
                    button.setVisibility(INVISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Picks a random blank cell among the first correctWord.length cells, locks the answer's
     * letter there and records it at that index of lettersOpenedByHint. Blank cells are collected
     * before clickOnAll, so cells the player had filled are not candidates even though they are
     * cleared next. With no blank cell, empty.get throws IndexOutOfBoundsException.
     */
    public char[] openLetterFromGuessedWord(String correctWord) {
        ArrayList<Integer> empty = new ArrayList<>();
        for (int i = 0; i < correctWord.length(); i++) {
            if (puzzleBar.charAt(i) == ' ') {
                empty.add(i);
            }
        }
        puzzleBar.clickOnAll();
        // Math.random is in [0, 1), so r lies in 0..size-1; three blanks and a random value of 0.7
        // give r = 2.
        int r = (int) (Math.random() * empty.size());
        char c = correctWord.charAt(empty.get(r));
        puzzleBar.setByHint(c, empty.get(r));

        hideLetterIfExist(c);
        lettersOpenedByHint[empty.get(r)] = c;
        // setByHint does not notify the listener, so completion is reported here; after
        // clickOnAll, that happens only when every other cell is hint-locked.
        if (puzzleBar.isAllCellsOccupied()) {
            PuzzleBar.OnAllCellsOccupiedListener onAllCellsOccupiedListener = puzzleBar.getOnAllCellsOccupiedListener();
            if (onAllCellsOccupiedListener != null) {
                onAllCellsOccupiedListener.onAllCellsOccupied(puzzleBar.getPuzzleWord());
            }
        }
        return lettersOpenedByHint;
    }

    public int size() {
        return lettersViews.size();
    }

}
