/*
 * A fixed-size image button for one ResourceTypeVo placed in a table row. Its background shows the
 * type's icon file, switches to the pressed icon while touched, and the type's sound plays on
 * touch down. A click opens PlayboardActivity with the type in the "type" extra. setData binds or
 * clears the data; with null the background is removed and clicks do nothing.
 */
package com.evvator.pad.apps.erge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;

import com.evvator.pad.apps.erge.data.ResourceTypeVo;

public class TypeButton extends ImageButton {
	private ResourceTypeVo data;
	
	public TypeButton(Context context) {
		super(context);
		// A fixed 334 by 280 pixels, suitable for scaling later with ScaleUtils.
		TableRow.LayoutParams lp = new TableRow.LayoutParams(334, 280);
		setLayoutParams(lp);
		setPadding(0, 0, 0, 0);
		// The margins are set on the same params object already given to the view, so they still
		// apply at layout.
		lp.setMargins(0, 0, 0, 0);
		
		// data is still null here, so no icon shows until setData is called.
		setNormalIcon();
		
		
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if(data.getSoundFile() != "") {
						// SoundTip itself also ignores null or blank paths.
						SoundTip.playSound(data.getSoundFile());
					}
					
					setPressIcon();
				} else if((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)){
					setNormalIcon();					
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data != null) {
					Intent intent  = new Intent(getContext(), PlayboardActivity.class);
					intent.putExtra("type", data.getType());
					getContext().startActivity(intent);
				}
				
			}
		});
	}
	
	public void setData(ResourceTypeVo value) {
		data = value;
		if(data == null) {
			// Clears the old icon so a reused, unbound button shows nothing.
			setBackgroundDrawable(null);
		} else {
			setNormalIcon();
		}		
	}
	
	private void setNormalIcon() {
		if((data != null) && (data.getIconFile() != null) && (!data.getIconFile().equals(""))) {
			// A new bitmap is decoded from the file path on each call, including every touch
			// release.
			setBackgroundDrawable(new BitmapDrawable(data.getIconFile()));
		}
	}
	
	private void setPressIcon() {
		if((data != null) && (data.getIconPressFile() != null) && (!data.getIconPressFile().equals(""))) {
			setBackgroundDrawable(new BitmapDrawable(data.getIconPressFile()));
		}
	}

}
