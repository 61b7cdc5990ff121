/*
 * Draws one line of label text that scrolls left like a ticker when it is wider than the view, and
 * stays still when it fits. Each onDraw call first moves the x position by bottomTextSpeed pixels
 * while scrolling is on. It then redraws the text and measures it again to decide whether the next
 * frame should scroll. A caller drives the motion by calling nextFrame repeatedly, and skipFrame
 * jumps several frames ahead without drawing.
 */
package com.android.itransport.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.velraria.itransport3.R;

public class TickerTextView extends View {
	private String labelText = "";
    private int labelColor;
    private int labelTextSize = 10;

    private Paint backgroundPaint;
    private TextPaint textPaint;

    /**
     * Pixel width of labelText at the current text size, refreshed by onDraw and setLabelText, and
     * used as the wrap-around threshold.
     */
    int bottomTextPxLenght = 0;
	int bottomTextXPos = 2;
	int bottomTextXStartPos = 2;
	int bottomTextSpeed = 4;
	long bottomTextLastTimeStamp = 0;
	/**
	 * onDraw sets this once the measured text is wider than the view and clears it once the text
	 * fits again.
	 */
	boolean bottomAnimationRunning = false;
	
	
	int width = 0;
	int height = 0;
	Rect backgroundRect = null;
	RectF backgroundRectF = null;
	RectF rectTop = null;
	StaticLayout slTop = null;	
	int FRAME_RATE = 50;
	Paint paint = new Paint(); 
	
	boolean textLargerThanWidth = false;
   
    public TickerTextView(Context context) {
        super(context);
        backgroundPaint = new Paint();
        textPaint = new TextPaint();
    }

    public TickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TickerTextView,
                0, 0);
        backgroundPaint = new Paint();
        textPaint = new TextPaint();
        try {
            // Without a label attribute the text stays empty until it is set.
            if (a.hasValue(R.styleable.TickerTextView_label)) labelText = a.getString(R.styleable.TickerTextView_label);
            // A missing labelColor attribute gives 0, which as an ARGB color is fully transparent.
            labelColor = a.getInteger(R.styleable.TickerTextView_labelColor, 0);
        } finally {
            a.recycle();
        }
    }

    public TickerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TickerTextView,
                0, 0);
        backgroundPaint = new Paint();
        textPaint = new TextPaint();
        try {
            // Without a label attribute the text stays empty until it is set.
            if (a.hasValue(R.styleable.TickerTextView_label)) labelText = a.getString(R.styleable.TickerTextView_label);
            labelColor = a.getInteger(R.styleable.TickerTextView_labelColor, 0);
        } finally {
            a.recycle();
        }
    }
    
    /**
     * Only asks for a redraw, because the scroll step itself happens inside onDraw, so each call
     * moves the text once.
     */
    public void nextFrame()
   	{
   		invalidate();
   		requestLayout();
   	}
       
    /**
     * Moves the text speed times frames pixels without drawing; for example, 3 frames at speed 4
     * move it 12 px left. A single wrap check follows.
     */
    public void skipFrame(int frames)
    {
    	if(bottomAnimationRunning)
		{
			bottomTextXPos = bottomTextXPos - (bottomTextSpeed * frames);
			if(bottomTextXPos <= -bottomTextPxLenght)
				bottomTextXPos = bottomTextXStartPos + width;
		}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	long starttime = System.currentTimeMillis();
    	boolean sizeChanged = false;
    	
    	// The step happens before drawing and uses the width from the previous draw. Example: text
    	// 300 px wide in a 200 px view reaches x -300 and resets to 202, so it re-enters from the
    	// right edge.
    	if(bottomAnimationRunning)
		{
			bottomTextXPos = bottomTextXPos - bottomTextSpeed;
			if(bottomTextXPos <= -bottomTextPxLenght)
				bottomTextXPos = bottomTextXStartPos + width;
		}

    	if(width != getMeasuredWidth() || height != getMeasuredHeight())
			sizeChanged = true;
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setAntiAlias(true);

		backgroundPaint.setColor(Color.TRANSPARENT);	

		if(backgroundRect == null || backgroundRectF == null || sizeChanged)
		{
			backgroundRect = new Rect(0, 0, width, height);
			backgroundRectF = new RectF(backgroundRect);
		}
		canvas.drawRoundRect(backgroundRectF, 0, 0, backgroundPaint);
		
    	
    	backgroundPaint.setColor(Color.TRANSPARENT);
    	
		backgroundPaint.setTextAlign(Paint.Align.LEFT);
		backgroundPaint.setTextSize(height);

		
		textPaint.setColor(labelColor);
		// Text size is three quarters of the height and the baseline is at 70 percent; a 40 px
		// view gives 30 px text on a baseline at y 28.
		textPaint.setTextSize((int)(height * 0.75));
		bottomTextPxLenght = (int)textPaint.measureText(labelText);
		canvas.drawText(labelText, (float)bottomTextXPos, (int)(height * 0.7), textPaint);
		
		// This is decided after drawing, so scrolling starts on the next onDraw. A text that fits
		// again stops where it is, and its x is not reset.
		if(!bottomAnimationRunning && bottomTextPxLenght>width)
		{
			bottomAnimationRunning = true;
		}
		else if(bottomAnimationRunning && bottomTextPxLenght<=width)
		{
			bottomAnimationRunning = false;
		}
		


		rectTop = null;
		slTop = null;
		
		long endtime = System.currentTimeMillis();
		long result = endtime - starttime;
		System.err.print(result);

    }
    
    public int getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        invalidate();
        requestLayout();
    }

    public String getLabelText() {
        return labelText;
    }

    /**
     * Measures the new text against the last drawn width to set textLargerThanWidth, then restarts
     * it at the start offset.
     */
    public void setLabelText(String labelText) {
        this.labelText = labelText;
        
        textPaint.setColor(labelColor);
		textPaint.setTextSize((int)(height * 0.75));
		bottomTextPxLenght = (int)textPaint.measureText(labelText);
		
		if(bottomTextPxLenght > width)
			textLargerThanWidth = true;
		else
			textLargerThanWidth = false;
		
		bottomTextXPos = bottomTextXStartPos;

        invalidate();
        requestLayout();
    }
    
    public int getLabelTextSize() {
        return labelTextSize;
    }

    public void setLabelTextSize(int labelTextSize) {
        this.labelTextSize = labelTextSize;
        invalidate();
        requestLayout();
    }
    
    /**
     * Reports the measurement from the last setLabelText call, not the scrolling state that onDraw
     * keeps.
     */
    public boolean isTextLargerThanWidth()
    {
    	return textLargerThanWidth;
    }
}
