/*
 * Loads four JPEG images for the current level from the app assets and draws them as a two-by-two
 * grid, scaled to fit and centred in a square view. Call setLevel first, then onLevelLoad to
 * decode the bitmaps. Only then may drawing happen, because onDraw reads the bitmap array. Each
 * draw rebuilds one matrix per image from the size of the first bitmap.
 */
package com.fensalia.oneimageengine.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fensalia.oneimageengine.data.Level;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PuzzleView extends View {


    /**
     * Gap between grid cells in bitmap pixels; it is applied before scaling, so on screen it
     * becomes MARGIN times scale.
     */
    private static float MARGIN = 15f;

    private float width;
    private float height;

    private Matrix plusMatrix;

    private Matrix[] matrix;

    private float scale;

    private Bitmap[] bitmap;


    protected Level currentLevel;



    public PuzzleView(Context context) {
        super(context);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before onLevelLoad, which builds asset names from this level's number.
     */
    public void setLevel(Level l) {


        currentLevel = l;
    }

    public void onLevelSolved() {


    }

    public void onLevelLoad() {


        // Image k (1 to 4) is read from images/pic_<number>_<k>.jpg into index k-1.
        bitmap = new Bitmap[4];


        InputStream is = null;

        try {
            is = getResources().getAssets().open("images" + File.separator + "pic_" + currentLevel.getNumber() + "_1" + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap[0] = BitmapFactory.decodeStream(is);
        close(is);

        is = null;

        try {
            is = getResources().getAssets().open("images" + File.separator + "pic_" + currentLevel.getNumber() + "_2" + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap[1] = BitmapFactory.decodeStream(is);
        close(is);

        is = null;

        try {
            is = getResources().getAssets().open("images" + File.separator + "pic_" + currentLevel.getNumber() + "_3" + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap[2] = BitmapFactory.decodeStream(is);
        close(is);

        is = null;

        try {
            is = getResources().getAssets().open("images" + File.separator + "pic_" + currentLevel.getNumber() + "_4" + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap[3] = BitmapFactory.decodeStream(is);
        close(is);


    }

    /**
     * A null stream, left by a failed open, is skipped; errors while closing are only printed.
     */
    private static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The smaller side wins whatever the spec modes, so a 1080 by 1920 offer measures as 1080
        // by 1080.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        width = Math.min(width, height);

        setMeasuredDimension(width, width); //Make square
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        width = getWidth();
        height = getHeight();

        Log.i("Sides", "W " + width + ": H" + height);



        // Two cells plus one margin per axis: for 400x300 bitmaps in an 830 view, hScale is
        // 830/615 = 1.35 and wScale is 830/815 = 1.02, and the smaller, 1.02, keeps both axes
        // inside.
        float hScale = height / (bitmap[0].getHeight() * 2 + MARGIN);
        float wScale = width / (bitmap[0].getWidth() * 2 + MARGIN);

        scale = hScale > wScale ? wScale : hScale;



        Log.i("Scale", "S " + scale);


        matrix = new Matrix[4];
        matrix[0] = new Matrix();
        matrix[0].reset();

        matrix[0].postScale(scale, scale);

        matrix[1] = new Matrix();
        matrix[1].reset();

        // Translating before scaling offsets in bitmap pixels, so the offset and margin shrink
        // with the image.
        matrix[1].postTranslate(0, bitmap[0].getHeight() + MARGIN);

        matrix[1].postScale(scale, scale);



        matrix[2] = new Matrix();
        matrix[2].reset();

        matrix[2].postTranslate(bitmap[0].getWidth() + MARGIN, 0);
        matrix[2].postScale(scale, scale);

        matrix[3] = new Matrix();
        matrix[3].reset();
        matrix[3].postTranslate(bitmap[0].getWidth() + MARGIN, bitmap[0].getHeight() + MARGIN);
        matrix[3].postScale(scale, scale);


        // Centres the grid: in the example above, x is 415 - 1.02*815/2 = 0 and y is 415 -
        // 1.02*615/2 ≈ 102.
        canvas.translate(width / 2 - scale*(bitmap[0].getWidth() * 2 + MARGIN) / 2, height / 2 - scale*(bitmap[0].getHeight() * 2 + MARGIN) / 2);

        // Cells: 0 top-left, 1 bottom-left, 2 top-right, 3 bottom-right.
        canvas.drawBitmap(bitmap[0], matrix[0], null);
        canvas.drawBitmap(bitmap[1], matrix[1], null);
        canvas.drawBitmap(bitmap[2], matrix[2], null);
        canvas.drawBitmap(bitmap[3], matrix[3], null);


    }
}
