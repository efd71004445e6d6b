/*
 * An ImageView that switches between two drawables set by the selected, selectedImage and
 * unselectedImage XML attributes, with a short fade between them. setSelected stores the new state
 * and starts a 30 ms fade to half opacity; when that ends, the listener shows the drawable for the
 * state and fades back to full over 50 ms. The constructor shows the initial drawable with no
 * animation.
 */
package com.evvator.pad.apps.erge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class ToggleImage extends ImageView {
	private Drawable unselectedDrawable;
	private Drawable selectedDrawable;
	private Boolean selected;
	private AlphaAnimation disapper;
	private AlphaAnimation show;
	
	public ToggleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ToggleImage);
		unselectedDrawable = styledAttributes.getDrawable(R.styleable.ToggleImage_unselectedImage);
		selectedDrawable = styledAttributes.getDrawable(R.styleable.ToggleImage_selectedImage);
		// A missing selected attribute gives false; a missing image attribute gives a null
		// drawable, which shows nothing.
		selected = styledAttributes.getBoolean(R.styleable.ToggleImage_selected, false);
		// Recycle only after every attribute is read; the TypedArray can't be used after this.
		styledAttributes.recycle();
		
        disapper = new AlphaAnimation(1.0f, 0.5f);
        disapper.setDuration(30);
        show = new AlphaAnimation(0.5f, 1.0f);
        show.setDuration(50);
        // Only the fade-out has a listener, so the drawable swap happens at its end and the
        // fade-in finishes with no callback.
        disapper.setAnimationListener(disapperListener);
        
		updateDrawable();
	}
	
	@Override
	public void setSelected(boolean value) {
		// No change means no animation, so repeated calls with the same value don't restart the
		// fade.
		if(selected != value) {
			selected = value;
			startAnimation(disapper);
		}
	}
	
	private Animation.AnimationListener disapperListener = new Animation.AnimationListener(){  
	      
        @Override  
        public void onAnimationStart(Animation animation) {}  
        @Override  
        public void onAnimationRepeat(Animation animation) {}  
  
        @Override  
        public void onAnimationEnd(Animation animation) {  
            // The state is read when the fade ends, so if it changes again during the fade, the
            // last value set is shown.
            if(selected) {
            	setImageDrawable(selectedDrawable);
            } else {
            	setImageDrawable(unselectedDrawable);
            }
            startAnimation(show);  
        }  
    };	
	
	/**
	 * Called only from the constructor, where no fade is wanted.
	 */
	private void updateDrawable() {
		if(selected) {
			setImageDrawable(selectedDrawable);
        } else {
        	setImageDrawable(unselectedDrawable);
        }
	}
}
