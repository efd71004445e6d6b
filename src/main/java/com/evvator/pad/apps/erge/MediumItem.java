/*
 * A clickable tile that shows a resource's icon and name and opens PlayboardActivity for that
 * resource. The click only launches when a resource has been set and its video file is already
 * downloaded. The activity receives the type, videoType and id passed to setData. While a finger
 * is down, the normal play icon is swapped for its pressed version, and the swap is undone on
 * release or cancel.
 */
package com.evvator.pad.apps.erge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvator.pad.apps.erge.data.ResourceVo;

public class MediumItem extends FrameLayout {
	private int type;
	private int videoType;
	private ResourceVo data;
	private ImageView playIcon, playIconOver;
	private ImageView icon;
	private TextView title;
	public MediumItem(Context context) {
		super(context);
		View container = inflate(context, R.layout.medium_item, this);
		playIcon = (ImageView) (container.findViewById(R.id.medium_play_icon));
		playIconOver = (ImageView) (container.findViewById(R.id.medium_play_icon_over));
		icon = (ImageView) (container.findViewById(R.id.medium_item_icon));
		title = (TextView) (container.findViewById(R.id.medium_item_title));
		// The click is silently ignored before setData is called or while the video is not yet on
		// disk.
		setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (data!= null && AppUtils.IsDownLoadFileExists(data.getVideoUrl())) {
					Intent i = new Intent(getContext(), PlayboardActivity.class);
					i.putExtra("type", type);
					i.putExtra("videoType", videoType);
					i.putExtra("id", data.getRId());
					// Starting an activity from a context that is not an Activity requires this
					// flag, so the launch works whatever context the view holds.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(i);
				}
				
			}

		});
		setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					playIcon.setVisibility(View.GONE);
					playIconOver.setVisibility(View.VISIBLE);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					playIcon.setVisibility(View.VISIBLE);
					playIconOver.setVisibility(View.GONE);

				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// receives the tap.
				return false;
			}
			
		});
	}
	
	/**
	 * A null resource is stored, but the previous icon and title stay on screen.
	 */
	public void setData(ResourceVo data, int type, int videoType) {
		this.data = data;
		this.type = type;
		this.videoType = videoType;
		if (data != null) {
			// The BitmapDrawable(String) constructor decodes the image file at that path.
			icon.setBackgroundDrawable(new BitmapDrawable(data.getIconFile()));
			title.setText(data.getName());
		}
	
	}
	
	
}
