/*
 * Draws a fixed blue outlined rectangle and sizes itself to a preferred 500 by 100 pixels unless
 * the parent's measure specs say otherwise. onMeasure picks each dimension on its own from the
 * parent's spec. onDraw paints at fixed pixel coordinates whatever size was measured.
 */
package com.ix47.renvonix.ExtViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DayLinearView extends View {

    private Paint mPaint = new Paint();
    private Paint mOutlinePaint = new Paint();

    public DayLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paint settings are reapplied on every draw pass. The rectangle spans x 30 to 300 and
        // y 30 to 80 in pixels, so part of it falls outside a view narrower than 300 or shorter
        // than 80.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(3);

        canvas.drawRect(30,30,300,80, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth;
        int chosenHeight;

        // EXACTLY takes the parent's size. AT_MOST caps the preferred 500 at the allowed size, so
        // 320 allowed gives 320 and 800 allowed gives 500. UNSPECIFIED uses 500 outright.
        if(widthMode == MeasureSpec.EXACTLY) {
            chosenWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            chosenWidth = Math.min(500, widthSize);
        } else {
            chosenWidth = 500;
        }

        // Height follows the same three cases, with a preferred size of 100.
        if(heightMode == MeasureSpec.EXACTLY) {
            chosenHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            chosenHeight = Math.min(100, heightSize);
        } else {
            chosenHeight = 100;
        }

        // This must be called before onMeasure returns, or the framework throws
        // IllegalStateException.
        setMeasuredDimension(chosenWidth, chosenHeight);
    }
}
