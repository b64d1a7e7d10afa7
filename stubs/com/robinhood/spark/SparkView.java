// A small replacement for the unserved Spark chart library (com.robinhood.spark): a view that
// draws its adapter's values as a line, optionally filled, and reports the point under the finger
// while scrubbing. Only the members the app calls, and what the adapter and animator need.
package com.robinhood.spark;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.robinhood.spark.animation.SparkAnimator;

public class SparkView extends View {

    /** Called with adapter.getItem(i) for the point under the finger, and null when it lifts. */
    public interface OnScrubListener {
        void onScrubbed(Object value);
    }

    /** Values of setFillType: no fill, fill up to the top, down to the bottom, or to y = 0. */
    public interface FillType {
        int NONE = 0;
        int UP = 1;
        int DOWN = 2;
        int TOWARD_ZERO = 3;
    }

    private Paint sparkLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint scrubLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final Path fillPath = new Path();
    private float[] xPoints = new float[0];
    private int fillType = FillType.NONE;
    private SparkAdapter adapter;
    private SparkAnimator sparkAnimator;
    private Animator running;
    private float animationProgress = 1f;
    private boolean scrubEnabled;
    private OnScrubListener scrubListener;
    private int scrubIndex = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populatePath();
            if (running != null) {
                running.cancel();
            }
            running = sparkAnimator == null ? null : sparkAnimator.getAnimation(SparkView.this);
            if (running != null) {
                animationProgress = 0f;
                running.start();
            }
            invalidate();
        }
    };

    public SparkView(Context context) {
        this(context, null);
    }

    public SparkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the Spark library, which styles the view from its own XML attributes in attrs,
        // this stub passes attrs only to View. It takes both colours from the theme's colorAccent,
        // falling back to black, with a 2dp line and a 1dp scrub line.
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = theme.getColor(0, Color.BLACK);
        theme.recycle();
        float density = getResources().getDisplayMetrics().density;
        sparkLinePaint.setStyle(Paint.Style.STROKE);
        sparkLinePaint.setStrokeJoin(Paint.Join.ROUND);
        sparkLinePaint.setStrokeWidth(2 * density);
        sparkLinePaint.setColor(color);
        scrubLinePaint.setStyle(Paint.Style.STROKE);
        scrubLinePaint.setStrokeWidth(density);
        scrubLinePaint.setColor(color);
        setSparkLinePaint(sparkLinePaint);
    }

    public void setAdapter(SparkAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populatePath();
        invalidate();
    }

    public void setSparkAnimator(SparkAnimator sparkAnimator) {
        this.sparkAnimator = sparkAnimator;
    }

    /** Set by the animator: the share of the width, from the left, the line is drawn over. */
    public void setAnimationProgress(float progress) {
        animationProgress = progress;
        invalidate();
    }

    public Paint getSparkLinePaint() {
        return sparkLinePaint;
    }

    public void setSparkLinePaint(Paint paint) {
        sparkLinePaint = paint;
        fillPaint.set(paint);
        fillPaint.setStyle(Paint.Style.FILL);
        populatePath();
        invalidate();
    }

    public Paint getScrubLinePaint() {
        return scrubLinePaint;
    }

    public void setScrubLinePaint(Paint paint) {
        scrubLinePaint = paint;
        invalidate();
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
        populatePath();
        invalidate();
    }

    public void setScrubEnabled(boolean scrubEnabled) {
        this.scrubEnabled = scrubEnabled;
    }

    public void setScrubListener(OnScrubListener scrubListener) {
        this.scrubListener = scrubListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        populatePath();
    }

    // Maps the adapter's bounds onto the padded area (y grows upwards) and builds the line and,
    // with a fill type, the closed shape between the line and the fill edge.
    private void populatePath() {
        linePath.reset();
        fillPath.reset();
        int count = adapter == null ? 0 : adapter.getCount();
        float inset = sparkLinePaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + inset;
        float top = getPaddingTop() + inset;
        float width = getWidth() - getPaddingRight() - inset - left;
        float height = getHeight() - getPaddingBottom() - inset - top;
        if (count < 2 || width <= 0 || height <= 0) {
            xPoints = new float[0];
            return;
        }
        RectF bounds = adapter.getDataBounds();
        float scaleX = bounds.width() == 0 ? 0 : width / bounds.width();
        float scaleY = bounds.height() == 0 ? 0 : height / bounds.height();
        xPoints = new float[count];
        for (int i = 0; i < count; i++) {
            xPoints[i] = left + (adapter.getX(i) - bounds.left) * scaleX;
            float y = top + height - (adapter.getY(i) - bounds.top) * scaleY;
            if (i == 0) {
                linePath.moveTo(xPoints[i], y);
            } else {
                linePath.lineTo(xPoints[i], y);
            }
        }
        if (fillType != FillType.NONE) {
            float edge = fillType == FillType.UP ? top
                    : fillType == FillType.DOWN ? top + height
                    : Math.max(top, Math.min(top + height, top + height + bounds.top * scaleY));
            fillPath.set(linePath);
            fillPath.lineTo(xPoints[count - 1], edge);
            fillPath.lineTo(xPoints[0], edge);
            fillPath.close();
        }
    }

    /**
     * Unlike the Spark library, this stub draws no base line. Only the fill, the line and the
     * scrub line are drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.clipRect(0, 0, getWidth() * animationProgress, getHeight());
        if (fillType != FillType.NONE) {
            canvas.drawPath(fillPath, fillPaint);
        }
        canvas.drawPath(linePath, sparkLinePaint);
        canvas.restore();
        if (scrubIndex >= 0 && scrubIndex < xPoints.length) {
            float x = xPoints[scrubIndex];
            canvas.drawLine(x, getPaddingTop(), x, getHeight() - getPaddingBottom(), scrubLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrubEnabled || xPoints.length == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                int nearest = 0;
                for (int i = 1; i < xPoints.length; i++) {
                    if (Math.abs(xPoints[i] - event.getX()) < Math.abs(xPoints[nearest] - event.getX())) {
                        nearest = i;
                    }
                }
                if (nearest != scrubIndex) {
                    scrubIndex = nearest;
                    if (scrubListener != null) {
                        scrubListener.onScrubbed(adapter.getItem(nearest));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                scrubIndex = -1;
                if (scrubListener != null) {
                    scrubListener.onScrubbed(null);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
