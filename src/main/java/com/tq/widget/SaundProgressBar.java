/*
 * A ProgressBar that can draw an indicator drawable, labelled with a percentage or formatted text,
 * above the filled part of the bar. The constructor looks up layer IDs named myprogress and
 * mypattern in the app's resources. On each draw, updateProgressBar resizes those layers of a
 * LayerDrawable progress drawable to getProgress()/getMax(); the indicator is then translated to
 * the right edge of the fill layer, and the label is drawn centred on it. onMeasure and onDraw
 * size the indicator from its bounds rather than its intrinsic size, so its bounds must be set
 * before it is used.
 */
package com.tq.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SaundProgressBar extends ProgressBar 
{
	
	/**
	 * Resource IDs of the fill and pattern layers; each stays 0 when its name is not found.
	 */
	private int m_idProgress = 0;
	private int m_idPattern = 0;
	
	private Drawable m_indicator;
	private Formatter m_formatter;
	private TextPaint m_textPaint;
	
	/**
	 * Pixels by which the indicator is shifted left of the fill's right edge; the constructor sets
	 * it to 1.
	 */
	private int m_offset = 5;

	public SaundProgressBar(Context context) 
	{
		this(context, null);
	}

	public SaundProgressBar(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		// layer ids are looked up at runtime from the app's resources
		Resources res = context.getResources();
		if(res != null)
		{
			int idProgress = res.getIdentifier("myprogress", "id", context.getPackageName());
			if(idProgress > 0)
			{
				m_idProgress = idProgress;
			}
			int idPattern = res.getIdentifier("mypattern", "id", context.getPackageName());
			if(idPattern > 0)
			{
				m_idPattern = idPattern;
			}
		}
		
		m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		m_textPaint.density = getResources().getDisplayMetrics().density;
		m_textPaint.setColor(Color.WHITE);
		m_textPaint.setTextAlign(Paint.Align.CENTER);
		m_textPaint.setTextSize(10f);
		m_textPaint.setFakeBoldText(true);
		
		// These later calls override the earlier settings, so the label ends up 30 px, white,
		// centred, unskewed and fake bold.
		m_textPaint.setTextSize( 30 );

		m_textPaint.setColor( Color.WHITE );
		m_textPaint.setTextAlign( Paint.Align.CENTER );
		m_textPaint.setTextSkewX( 0 );
		m_textPaint.setFakeBoldText( true );
		
		m_offset = 1;
	}

	public void setProgressIndicator( Drawable drawable ) {
	    m_indicator = drawable;	
	}

	public void setTextFormatter( Formatter formatter ) {
		m_formatter = formatter;
	}

	public void setOffset( int offset ) {
	    m_offset = offset;
	}
	
	public void setTextColor( int color ) {
		m_textPaint.setColor( color );
	}
	
	public void setTextSize( float size ) {
		m_textPaint.setTextSize( size );
	}
	
	public void setTextBold( boolean bold ) {
		m_textPaint.setFakeBoldText( bold );
	}
	
	public void setTextAlign( Paint.Align align ) {
		m_textPaint.setTextAlign( align );
	}
	
	public void setPaint( TextPaint textPaint ) {
		m_textPaint = textPaint;
	}
	
	@Override
	synchronized protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) 
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		
		// Without an indicator the bar keeps its normal size; with one, the indicator's bounds
		// height is added so it fits above the bar.
		if ( m_indicator == null )  {
			return;
		}

		int measuredHeight = getMeasuredHeight();
		measuredHeight += this.getIndicatorHeight();
		
		setMeasuredDimension( getMeasuredWidth(), measuredHeight );
	}

	private int getIndicatorWidth() {
		if ( m_indicator == null )  {
			return 0;
		}
		
		// copyBounds returns a new Rect, so reading the size here leaves the drawable's own bounds
		// untouched.
		return m_indicator.copyBounds().width();
	}
	
	private int getIndicatorHeight() 
	{
		if ( m_indicator == null )  {
			return 0;
		}
		
		return m_indicator.copyBounds().height();
	}

	@Override
	synchronized protected void onDraw( Canvas canvas ) 
	{
		

		Drawable progressDrawable = getProgressDrawable();
		
		int idProgress = this.m_idProgress;
		
	    if ( m_indicator != null )
	    {    
	    	if ( progressDrawable != null && progressDrawable instanceof LayerDrawable ) 
	    	{
	        	
	    		// Shift every layer down to leave room for the indicator above it.
	        	LayerDrawable layerDrawale = (LayerDrawable)progressDrawable;
	        	for ( int i = 0; i < layerDrawale.getNumberOfLayers(); i++ ) {
	        		layerDrawale.getDrawable( i ).getBounds().top = getIndicatorHeight();
	        		layerDrawale.getDrawable( i ).getBounds().bottom = layerDrawale.getDrawable( i ).getBounds().height() + getIndicatorHeight();
	        	}
	    	}
	    	else
	    	{
	    		if(progressDrawable != null)
	    		{
		    		progressDrawable.getBounds().top = m_indicator.getIntrinsicHeight();
		    		progressDrawable.getBounds().bottom = progressDrawable.getBounds().height() + getIndicatorHeight();
	    		}
	    	}
	    }		    
	        
	    // Resizes the fill and pattern layers to the current progress before the base class draws
	    // them.
	    updateProgressBar();
	    
	    super.onDraw( canvas );

	    if ( m_indicator != null ) 
	    {
	    	// The save and restore pair stops the translation from affecting anything the canvas
	    	// draws after this view.
	    	canvas.save();

		    int scaleWidth  = 0;
		    	
		    if(progressDrawable != null)
		    {		
				// in theme, we must divide the progress bar into several parts: base, progress, pattern. And then set the corresponding IDs in codes.
	    		if ( progressDrawable instanceof LayerDrawable ) 
				{
					LayerDrawable layerDrawale = (LayerDrawable)progressDrawable;
					Drawable myProgressDrawable = layerDrawale.findDrawableByLayerId( idProgress );
					
					// The indicator follows the right edge of the fill layer, which
					// updateProgressBar has just set from the progress fraction.
					scaleWidth = myProgressDrawable.getBounds().right;
				}
				else
				{
					scaleWidth = progressDrawable.getBounds().right;
				}
	    	}
		    
	    	// Centres the indicator on the fill's edge. Example: fill right 150, indicator width
	    	// 40, offset 1 and left padding 10 give x = 150 - 20 - 1 + 10 = 139.
	    	canvas.translate( scaleWidth - getIndicatorWidth() / 2 - m_offset + getPaddingLeft(), 0);

	    	m_indicator.draw( canvas );
	    	
	    	String progressText;
	    	if ( m_formatter != null ) {
	    		progressText = m_formatter.getText( getProgress() );
	    	}
	    	else {
	    		// Without a formatter the label is the rounded percentage. Example: progress 37 of
	    		// max 50 gives a scale of 0.74, shown as 74%.
	    		progressText = ( Math.round( getScale( getProgress() ) * 100 ) ) + "%";
	    	}
	    	
	    	// Coordinates are relative to the translated indicator: x is its horizontal centre,
	    	// which centre alignment makes the text's midpoint, and y is the baseline, one pixel
	    	// below its vertical middle.
	    	canvas.drawText( progressText, getIndicatorWidth() / 2, getIndicatorHeight() / 2 + 1, m_textPaint );

		    canvas.restore();
	    }
	}
	
	@Override
	public synchronized void setProgress( int progress ) {
		super.setProgress( progress );
		// Forces a redraw so the indicator and its label follow every progress change.
		invalidate();
	}
	
	private float getScale( int progress ){
		// Returns 0 when max is 0 or less, which avoids a division by zero.
		return getMax() > 0 ? (float) progress / (float) this.getMax() : 0;
	}

	// change the progress bar
	private void updateProgressBar() 
	{
		Drawable progressDrawable = getProgressDrawable();

		if ( progressDrawable == null ) 
		{
			return;
		}
			
		if ( progressDrawable instanceof LayerDrawable ) 
		{

			LayerDrawable layerDrawale = (LayerDrawable)progressDrawable;

			float scale = getScale( getProgress() );
			// control progress
			Drawable myProgressDrawable = layerDrawale.findDrawableByLayerId( m_idProgress );
			// The fill's width is this full width times the progress fraction, rounded. Example:
			// width 300 and scale 0.5 give right = left + 150.
			final int drawableWidth = layerDrawale.getBounds().right - layerDrawale.getBounds().left;
			if ( myProgressDrawable != null ) 
			{
				Rect bounds = myProgressDrawable.getBounds();
				bounds.right = bounds.left + (int)( drawableWidth * scale + 0.5f );
				myProgressDrawable.setBounds( bounds );
			}
			// control pattern
			Drawable myPatternDrawable = layerDrawale.findDrawableByLayerId( m_idPattern );
			if ( myPatternDrawable != null ) {
				if ( myProgressDrawable != null ) 
				{
					// The pattern spans the fill's bounds inset by one pixel at each side.
					// Example: a fill from 0 to 150 gives a pattern from 1 to 149, and a fill from
					// 0 to 0 leaves the pattern at 0 to 0.
					Rect bounds = myProgressDrawable.copyBounds();
					int l = bounds.left;
					int r = bounds.right;
					bounds.left = l + 1 >  r ? l : l + 1;
					bounds.right = r > 0 ? r - 1 : r;
					myPatternDrawable.setBounds( bounds );
				} 
				else 
				{
					// patternDrawable will be as long as progressDrawable
					Rect bounds = myPatternDrawable.getBounds();
					bounds.right = bounds.left + (int)( drawableWidth * scale + 0.5f );
					myPatternDrawable.setBounds( bounds );
				}
			} 
		}
	}

	/**
	 * Replaces the default percentage label; it receives the raw progress value, not the fraction.
	 */
	public interface Formatter 
	{
		String getText( int progress );
	}

}
