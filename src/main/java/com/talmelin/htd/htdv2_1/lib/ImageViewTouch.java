/*
 * Pans and pinch-zooms an ImageView by editing one Matrix. When a gesture starts, the current
 * matrix is saved in start, and each move rebuilds matrix from start plus the whole offset or
 * scale since then, so small steps never add up to drift. The mode records whether one finger or
 * two drive the moves; after any finger lifts, moves change nothing until a finger goes down
 * again. Every event, handled or not, writes matrix back to the view and is consumed.
 */
package com.talmelin.htd.htdv2_1.lib;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch listener of an ImageView: one finger drags the picture, two fingers pinch-zoom it.
 */
public class ImageViewTouch implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix matrix = new Matrix();
    private final Matrix start = new Matrix();
    private final PointF down = new PointF();
    private final PointF mid = new PointF();
    private float startDist;
    private int mode = NONE;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first touch takes over the picture where its own scale type had put it.
                if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
                    matrix.set(view.getImageMatrix());
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                }
                start.set(matrix);
                down.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDist = spacing(event);
                // A second finger 10 px or less from the first is ignored, so the ZOOM division by
                // startDist never uses a tiny or zero spacing; the mode then stays as it was,
                // usually DRAG.
                if (startDist > 10f) {
                    start.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(start);
                    matrix.postTranslate(event.getX() - down.x, event.getY() - down.y);
                } else if (mode == ZOOM) {
                    // Example: fingers 100 px apart at pointer-down and 200 px apart now give
                    // scale 2, about the midpoint fixed at pointer-down.
                    float scale = spacing(event) / startDist;
                    matrix.set(start);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        // Runs for every event, so the image matrix always equals the matrix field.
        view.setImageMatrix(matrix);
        return true;
    }

    private float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
