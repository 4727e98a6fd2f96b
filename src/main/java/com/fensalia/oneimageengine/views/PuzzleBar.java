/*
 * Shows the answer as rows of square cells, each a TextView whose text is " " when empty and
 * otherwise holds the placed letter as its first character. Letters arrive from LettersLayout taps
 * through insertLetterInFirstFreeSlot, or from hints through setByHint. Tapping a clickable filled
 * cell clears it and returns the letter to the linked LettersLayout through openLetter. When a tap
 * fills the last empty cell, the registered listener receives the word read from all cells in
 * order. Cell positions count across all added rows, in the order they were added.
 */
package com.fensalia.oneimageengine.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerio.FourPicsOneCartoon.R;
import com.fensalia.oneimageengine.activities.Const;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PuzzleBar extends LinearLayout {

    /**
     * Every cell of every row in creation order; the position arguments of charAt, setByHint and
     * clickOnCell index into this list.
     */
    private List<TextView> lettersViews = new LinkedList<TextView>();
    /**
     * Reused and emptied on each getPuzzleWord call.
     */
    private StringBuffer stringBuffer = new StringBuffer();

    private OnAllCellsOccupiedListener onAllCellsOccupiedListener;
    /**
     * Static, so the width read by the most recently built bar sizes the cells of all bars.
     */
    private static int screenWidth;

    private LettersLayout lettersLayout;

    private static final String TAG = PuzzleBar.class.getName();


    public PuzzleBar(Context context) {
        super(context);
        init(context);
    }

    public PuzzleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OnAllCellsOccupiedListener getOnAllCellsOccupiedListener() {
        return onAllCellsOccupiedListener;
    }

    public boolean insertLetterInFirstFreeSlot(char letter) {
        for (TextView view : lettersViews) {
            // Cells locked by setByHint already hold a letter, so the blank test alone skips them;
            // the search follows cell order.
            if (view.getText().toString().equals(" ") & view.isEnabled()) {
                view.setText(String.valueOf(letter));
                if (isAllCellsOccupied() && onAllCellsOccupiedListener != null) {
                    onAllCellsOccupiedListener.onAllCellsOccupied(getPuzzleWord());
                }
                return true;
            }
        }
        return false;
    }

    private OnClickListener clearCell = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView letterView = (TextView) v;
            String text = letterView.getText().toString();
            // A blank cell is ignored, so tapping an empty cell returns nothing to the grid.
            char letter = text.charAt(0);
            if (letter != ' ') {
                letterView.setText(" ");

                if (lettersLayout != null) {
                    Log.i(TAG, "Letter to remove from cell:" + letter);
                    lettersLayout.openLetter(letter);
                }
            }
        }
    };


    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void addRowWithNumberOfCells(String string) {

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(HORIZONTAL);

        LayoutParams tableLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tableLayoutParams.setMargins(3, 3, 3, 3);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(tableLayoutParams);
        // A 1080-pixel screen with a per-row count of 8 gives 130-pixel square cells and a text
        // size of 43.
        int padding = 40;
        int height = (screenWidth - padding) / Const.LETTERS_IN_A_ROW_PUZZLEBAR;
        // Each non-space character makes one cell, and spaces only widen the gap; "AB CD" gives
        // four cells with a 25-pixel gap after B.
        for (int i = 0; i < string.length(); i++) {
            String letter = string.substring(i, i + 1);
            if (!letter.equals(" ")) {
                LayoutParams params = new LayoutParams(height, height);
                params.rightMargin = 5;
                TextView view = new TextView(getContext());
                view.setTextSize(height / 3);
                view.setGravity(Gravity.CENTER);
                boolean isLastSymbol = i + 1 == string.length();
                // wider gap before a space separating words
                if (!isLastSymbol && string.substring(i + 1, i + 2).equals(" ")) {
                    params.rightMargin = 25;
                }
                view.setLayoutParams(params);
                view.setBackgroundResource(R.drawable.button_small);
                view.setText(" ");
                view.setOnClickListener(clearCell);
                linearLayout.addView(view);
                lettersViews.add(view);
            }
        }
        addView(linearLayout);
    }

    /**
     * Positions start again at 0 after clearing.
     */
    public void clear(){
        removeAllViews();
        lettersViews.clear();
    }

    public void setOnAllCellsOccupiedListener(OnAllCellsOccupiedListener onAllCellsOccupiedListener) {
        this.onAllCellsOccupiedListener = onAllCellsOccupiedListener;
    }

    public void setLettersLayout(LettersLayout lettersLayout) {
        this.lettersLayout = lettersLayout;
    }

    /**
     * Blank cells contribute a space and word separators contribute nothing, so cells A, B, blank,
     * C give "AB C".
     */
    public String getPuzzleWord() {
        stringBuffer.delete(0, stringBuffer.length());
        for (TextView lettersView : lettersViews) {
            String letter = lettersView.getText().toString();

            char c = letter.charAt(0);

            stringBuffer.append(c);
        }
        return stringBuffer.toString();
    }

    /**
     * Turning off clicks keeps the cell from being cleared by a tap, clickOnCell or clickOnAll.
     */
    public void setByHint(char c, int position) {
        setLetterAtPosition(c, position);
        TextView textView = lettersViews.get(position);
        textView.setClickable(false);
    }

    public void setLetterAtPosition(char c, int position) {
        TextView textView = lettersViews.get(position);
        String textInCell = textView.getText().toString();
        // The letter in an occupied cell goes back to the grid before it is overwritten, so no
        // button stays hidden for a letter no longer shown.
        if (textInCell.charAt(0) != ' ') {
            if (lettersLayout != null) {
                lettersLayout.openLetter(textInCell.charAt(0));
            }
            textView.setText(String.valueOf(c));
        } else {
            textView.setText(String.valueOf(c));
        }
    }

    public boolean clickOnCell(int cellNumber) {
        TextView textView = lettersViews.get(cellNumber);
        // Returns false for hint-locked cells; performClick runs clearCell, which empties the cell
        // and shows its button again.
        if (textView.isClickable()) {
            textView.performClick();
            return true;
        }
        return false;
    }

    public boolean isAllCellsOccupied() {
        return getNumberOfEmptyCells() == 0;
    }

    /**
     * Counts filled cells and subtracts them from the total, so 5 cells holding 2 letters give 3.
     */
    public int getNumberOfEmptyCells() {
        int counter = 0;
        for (int i = 0; i < getLength(); i++) {
            if (charAt(i) != ' ') {
                counter++;
            }

        }
        return lettersViews.size() - counter;
    }

    public char charAt(int i) {
        return lettersViews.get(i).getText().toString().charAt(0);
    }

    public int getLength() {
        return lettersViews.size();
    }

    /**
     * Letters in cell order, with duplicates kept and blanks skipped.
     */
    public ArrayList<Character> getLettersInSlots() {
        ArrayList<Character> array = new ArrayList<>();
        for (TextView t : lettersViews) {
            char c = t.getText().charAt(0);
            if (c != ' ') {
                array.add(c);
            }
        }
        return array;
    }

    /**
     * Clears every cell the player filled, while hint-locked cells keep their letters.
     */
    public void clickOnAll() {
        for (int i = 0; i < getLength(); i++) {
            clickOnCell(i);
        }
    }

    public interface OnAllCellsOccupiedListener {
        void onAllCellsOccupied(String puzzleWord);
    }
}
