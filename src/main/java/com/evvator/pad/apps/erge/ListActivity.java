/*
 * Shows the resource types of one video type as pages in a ViewPager driven by
 * TypeListPageAdapter. The header's title icon and coloured bar depend on the video type. The type
 * list is reloaded from the database on every resume, so changes made while another screen was
 * open appear on return. A promotional image may slide in and out for one distribution channel
 * before a fixed cutoff time, and system sounds are muted only while the screen is in the
 * foreground.
 */
package com.evvator.pad.apps.erge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvator.pad.apps.erge.data.VideoTypeVo;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.GregorianCalendar;

public class ListActivity extends Activity {
	private DBAdapter db;
	private ViewPager pager;
	private ImageButton returnBtn;
	private TypeListPageAdapter adapter;
	private ImageView titleImage;

	private static final int LIST_CONTAINER_HEIGHT = 698;
	private int videoType;
	private ImageView advertiseImage;
	private AnimationSet advertiseAnimSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 14 when the intent carries no video type.
		videoType =  getIntent().getIntExtra("videoType", 14);
		setContentView(R.layout.activity_list);
		titleImage = (ImageView) findViewById(R.id.list_header_title);
		// Must run before pager.setAdapter and the return button listener, because this is where
		// pager and returnBtn are looked up.
		this.scaleToFitSize();
		
		adapter = new TypeListPageAdapter(this);
		db = new DBAdapter(this);

		db.open();
		VideoTypeVo vo = db.getVideoType(videoType);
		db.close();
		
		if( vo != null ){
			Drawable d = new BitmapDrawable(vo.getTitleIconFile());
			try{
				// setTargetDensity is called by reflection with the display metrics so the bitmap
				// is scaled for the screen density. Any failure is ignored and the drawable is
				// used as is.
				Method m = BitmapDrawable.class.getMethod("setTargetDensity", DisplayMetrics.class);
				m.invoke(d, this.getApplicationContext().getResources().getDisplayMetrics());
			} catch (Exception e) {}
			titleImage.setBackgroundDrawable(d);
		}

		pager.setAdapter(adapter);

		returnBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ListActivity.this.finish();
			}
		});
		
		initAdvertise();
		initTop();
	}

	private void initTop() {

		View yellowTop = this.findViewById(R.id.yellowTop);
		View orangeTop = this.findViewById(R.id.orangeTop);
		View purpleTop = this.findViewById(R.id.purpleTop);

		yellowTop.setVisibility(View.GONE);
		orangeTop.setVisibility(View.GONE);
		purpleTop.setVisibility(View.GONE);
		
		// Exactly one bar stays visible; any video type other than the yellow or orange one gets
		// purple.
		if(AppData.yellowTop == videoType) {
			yellowTop.setVisibility(View.VISIBLE);
		} else if(AppData.orangeTop == videoType) {
			orangeTop.setVisibility(View.VISIBLE);
		} else {
			purpleTop.setVisibility(View.VISIBLE);
		}
	}
	
	private void initAdvertise() {
		Date dest = new GregorianCalendar(2013, 9, 30).getTime();
		advertiseImage = (ImageView)this.findViewById(R.id.iv_advertise);
		// The image is shown only for one channel value and only until a fixed cutoff; otherwise
		// it is hidden at once.
		if(AppData.channel.equals("samsung") && dest.getTime() >= new Date().getTime() ) {
			// Passing false lets each animation keep its own interpolator instead of sharing the
			// set's.
			advertiseAnimSet = new AnimationSet(false);
			// Starts 50 of its own heights below its place and slides up into it.
			TranslateAnimation showAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 50.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
			);
			
			TranslateAnimation hideAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 50.0f
			);
			// Both animations start together, so the 11000 ms offset leaves the image in place for
			// about 10 s after the 1 s slide-in, then it slides down over 1 s.
			hideAnimation.setStartOffset(11000);
			hideAnimation.setDuration(1000);
			showAnimation.setDuration(1000);
			advertiseAnimSet.addAnimation(showAnimation);
			advertiseAnimSet.addAnimation(hideAnimation);
			advertiseImage.setAnimation(advertiseAnimSet);
			
			hideAnimation.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationEnd(Animation animation) {
					// Once it has slid out, the image is removed from layout so it no longer takes
					// clicks.
					advertiseImage.setVisibility(View.GONE);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
			});

			advertiseImage.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Opens the promotion page in whichever app handles web links.
					ListActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.kids-videos.example/festival/samsung")));
				}
			});
		} else {
			advertiseImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void scaleToFitSize() {
		float scale = (float)AppData.pixelHeight / AppData.DEFAULT_HEIGHT;
		
		pager = (ViewPager) findViewById(R.id.list_pager);
		returnBtn = (ImageButton) findViewById(R.id.list_return_btn);

		int listContainerHeight = LIST_CONTAINER_HEIGHT;
		
		// Unlike the item list screen, any scale other than 1 resizes the header, so taller
		// screens enlarge it too.
		if(scale != 1){
			RelativeLayout top  = (RelativeLayout)this.findViewById(R.id.list_top);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(AppData.TOP_NAV_HEIGHT * scale));
			top.setLayoutParams(params);
			ImageView title = (ImageView) this.findViewById(R.id.list_header_title);

			returnBtn.setScaleX(scale);
			returnBtn.setScaleY(scale);
			
			title.setScaleX(scale);
			title.setScaleY(scale);
			
			// The list gets whatever height the scaled header leaves.
			listContainerHeight = (int) (AppData.pixelHeight - AppData.TOP_NAV_HEIGHT * scale);
		}	
		
		if ( listContainerHeight != LIST_CONTAINER_HEIGHT ||  AppData.pixelWidth !=  AppData.DEFAULT_WIDTH ){
			View listContainer = this.findViewById(R.id.list_content_container);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)listContainer.getLayoutParams();
			params.height = listContainerHeight;
			listContainer.setLayoutParams(params);
			
			float realScale = listContainerHeight * 1.0f / LIST_CONTAINER_HEIGHT;
			// The pager takes the smaller of the height and width ratios so it fits both ways;
			// e.g. a height ratio of 0.9 and a width ratio of 1.2 give 0.9.
			scale = Math.min(realScale, AppData.pixelWidth * 1.0f / AppData.DEFAULT_WIDTH);
			this.pager.setScaleX(scale);
			this.pager.setScaleY(scale);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		AudioManager audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// System sounds stay muted only while this screen is in the foreground; onPause unmutes
		// them.
		audioManager.setStreamMute(AudioManager.STREAM_SYSTEM,true);
		
		db.open();
		// db is created in onCreate, which always precedes the first onResume, so the list can be
		// reloaded here on every return.
		adapter.setList(db.getAvailableResourceTypeList(videoType));
		db.close();
	}
	@Override
	protected void onPause() {
		super.onPause();
		AudioManager audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamMute(AudioManager.STREAM_SYSTEM,false);
		
		// Only set when the promotion ran; cancelling and hiding it here keeps it from showing
		// again when the screen returns.
		if(advertiseAnimSet != null) {
			advertiseAnimSet.cancel();
			advertiseAnimSet.reset();
			advertiseImage.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
