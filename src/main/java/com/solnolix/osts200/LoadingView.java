/*
 * Draws a loading screen: black background, a theme-colored pie arc sweeping clockwise from the
 * top by the current percentage, a black inner disc that leaves only a ring, the percentage text
 * in the middle and two description lines below. setPercentage and updateDownloadProgress change
 * the value on the UI thread and trigger a redraw, and every touch is consumed so nothing
 * underneath reacts.
 */
package com.solnolix.osts200;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LoadingView extends View
{
	public static final String TAG = "LoadingView";
	
	private Paint circlePaint;

	private int viewWidthHalf;

	private int viewHeightHalf;
	
	private int circleColor;	//Color of the circle should show
		
	private float percentage;
	
	private String percentageText;
	
	private String description1;
	
	private String description2;
	
	private Context context;
	
	
	public LoadingView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		
		this.context = context;
		
		circlePaint = new Paint();

		TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.LoadingView, 0, 0);

		try 
		{
			circleColor = a.getInteger(R.styleable.LoadingView_circleColor, 0);
			description1 = a.getString(R.styleable.LoadingView_description1);
			description2 = a.getString(R.styleable.LoadingView_description2);
			percentage = 0;
			
		} finally{
			a.recycle();
		}
		
		//Set touch listener to avoid touch event passed to backgound
		this.setOnTouchListener(new View.OnTouchListener() 
        {
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                return true;
            }
        });		
	}
	

	/**
	 * Sizes follow the measured width: for a view 1080 wide, half is 540, radius 216, font 54 and
	 * inner disc 194, so the visible ring is about 22 px thick.
	 */
	protected void onDraw(Canvas canvas)
	{
		viewWidthHalf = this.getMeasuredWidth() / 2;
		viewHeightHalf= this.getMeasuredHeight() / 2;
		int radius = (int)(viewWidthHalf * 0.4);
		int fontSize = (int) (viewWidthHalf * 0.1);
		
		RectF arcRect = new RectF( viewWidthHalf - radius, viewHeightHalf - radius , viewWidthHalf + radius, viewHeightHalf + radius );
		
		//Fill the background black
		circlePaint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, viewWidthHalf * 2, viewHeightHalf * 2, circlePaint);
		
		//Adjust the ARC style, inner circle
		circlePaint.setStyle(Style.FILL);
		circlePaint.setAntiAlias(true);	
		int themeColor = AppApplication.getInstance().getThemeColor();

		// Theme indexes 0, 1 and 2 each pick a fixed arc color; any other value leaves the paint
		// black from the background fill.
		if( themeColor == 0 )
		{
			circlePaint.setARGB(255,243,136,142);
		}
		else if( themeColor == 1 )
		{
			circlePaint.setARGB(255,90,215,177);
		}
		else if( themeColor == 2 )
		{
			circlePaint.setARGB(255,175,158,225);
		}
		// Sweep is percentage/100 of 360 degrees from -90, the top: 48 percent sweeps 172.8
		// degrees.
		canvas.drawArc(arcRect, -90, (percentage / 100) * 360, true, circlePaint);
		
		circlePaint.setColor(Color.BLACK);
		canvas.drawCircle(viewWidthHalf, viewHeightHalf, (int)(radius * 0.9), circlePaint);
		
		circlePaint.setColor(Color.WHITE);
		circlePaint.setTextAlign(Align.CENTER);
		circlePaint.setTextSize(fontSize);
		
		//draw percentage Text in the inner circle
		percentageText = String.format("%.1f", percentage) + "%";
		
		// Adding half the font size to the baseline roughly centers the text vertically; 48 is
		// shown as "48.0%".
		canvas.drawText(percentageText, viewWidthHalf, viewHeightHalf + fontSize / 2, circlePaint);
		
		circlePaint.setTextSize((int) (fontSize * 0.75));
		
		//draw description text under the inner circle
		canvas.drawText(description1, viewWidthHalf, viewHeightHalf + radius + 70, circlePaint);
		canvas.drawText(description2, viewWidthHalf, viewHeightHalf + radius + 70 + fontSize , circlePaint);
		
	}
	
	/**
	 * Set percentage used for showing diagram
	 * @param percentage
	 */
	public void setPercentage(final float percentage)
	{
		((Activity)context).runOnUiThread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				// Posted through the Activity cast of context, so callers may be on any thread but
				// context must be an Activity.
				LoadingView.this.percentage = percentage;
				
				LoadingView.this.invalidate();
				LoadingView.this.requestLayout();
			}
		});
	}
	
	/**
	 * Set two line of description text
	 * @param description1
	 * @param description2
	 */
	public void setDescription(String description1, String description2)
	{
		this.description1 = description1;
		this.description2 = description2;
		
		// Unlike setPercentage, this runs on the calling thread, so it must be called from the UI
		// thread.
		LoadingView.this.invalidate();
		LoadingView.this.requestLayout();
	}
	
	/**
	 * Due to program design, the downloading percentage should be adjusted for presentation to user
	 */
	public void updateDownloadProgress()
	{
		// progress is spread over 5 days of 125 packets each
		double totalDays = AppApplication.totalDayLoad;
		// Each day takes an equal share, 100/totalDays, and packetCount/125 is the fraction of the
		// current day: with 5 days, 2 loaded and 50 packets, 40 + 20 * 0.4 = 48. Values above 100
		// are clamped.
		double downloadProgressSize = AppApplication.totalDayLoaded / totalDays * 100.0 + 100.0 / totalDays * (AppApplication.packetCount / 125.0);

		if (downloadProgressSize >= 100)
			downloadProgressSize = 100;

		setPercentage((float) downloadProgressSize);
	}
}
