/*
 * A RelativeLayout that inflates question_list_itme into itself on construction and, on every
 * measure, replaces the parent's height spec with an AT_MOST limit of the display height in
 * pixels.
 */
package com.renvovia.optlar;

import android.content.Context;
import android.widget.RelativeLayout;

public class MyListItemView extends RelativeLayout{
	public MyListItemView(Context context) {
		super(context);

	        inflate(getContext(), R.layout.question_list_itme, this);
	    }
	    
	
	    // Caps the height at the screen height
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {   
	    	super.onMeasure(
	               widthMeasureSpec,
	               MeasureSpec.makeMeasureSpec(
	            		   getResources().getDisplayMetrics().heightPixels,
	                       MeasureSpec.AT_MOST));
	    }
	    
	    
	}
