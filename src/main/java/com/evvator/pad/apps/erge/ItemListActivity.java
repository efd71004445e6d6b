/*
 * Shows a paged grid of resources for one video type or one resource type. The resources are read
 * from the database through DBAdapter and passed to an ItemListPageAdapter behind a ViewPager. A
 * nonzero video type extra takes precedence over the type extra for both the title icon and the
 * list. Without it, the video type is looked up from the type to pick one of three header bars.
 * Previous and next buttons move the pager one page at a time and are hidden at the ends, and
 * system sounds are muted only while the screen is in the foreground.
 */
package com.evvator.pad.apps.erge;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvator.pad.apps.erge.data.ResourceTypeVo;
import com.evvator.pad.apps.erge.data.ResourceVo;
import com.evvator.pad.apps.erge.data.VideoTypeVo;

import java.util.List;

public class ItemListActivity extends Activity {
	
	private ViewPager pager;
	
	private ImageButton returnBtn;
	
	private View lastPageBtn;
	private View nextPageBtn;
	
	private DBAdapter db;
	private ItemListPageAdapter adapter;
	private ImageView title;
	
	/**
	 * Both extras default to 0, which the code treats as absent.
	 */
	private int type;	
	private int videoType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_item_list);

		this.type = this.getIntent().getIntExtra("type", 0);
		videoType = this.getIntent().getIntExtra("videoType", 0);

		this.title = (ImageView) this.findViewById(R.id.item_list_title);
		// These buttons must be found before initActivity runs, because it calls UpdatePageBtns,
		// which reads them.
		this.lastPageBtn = this.findViewById(R.id.btn_last_page);
		this.nextPageBtn = this.findViewById(R.id.btn_next_page);

		// Order matters: initActivity creates db, adapter and returnBtn, and initEvents, initData
		// and initTop all use them.
		initActivity();
		initEvents();
		initData();

		initTop();
	}
	
	private void initTop() {

		View yellowTop = this.findViewById(R.id.list_yellowTop);
		View orangeTop = this.findViewById(R.id.list_orangeTop);
		View purpleTop = this.findViewById(R.id.list_purpleTop);

		yellowTop.setVisibility(View.GONE);
		orangeTop.setVisibility(View.GONE);
		purpleTop.setVisibility(View.GONE);
		
		// With no video type extra, the type's video type id is read from the database. A value
		// matching neither yellow nor orange falls through to the purple bar, so exactly one bar
		// ends up visible.
		int vType = videoType;
		if(vType == 0) {
			db.open();
			vType = db.getVideoTypeId(this.type);
			db.close();
		}
		if(AppData.yellowTop == vType) {
			yellowTop.setVisibility(View.VISIBLE);
		} else if(AppData.orangeTop == vType) {
			orangeTop.setVisibility(View.VISIBLE);
		} else {
			purpleTop.setVisibility(View.VISIBLE);
		}
	}

	private void initActivity() {
		this.db = new DBAdapter(this.getApplicationContext());

		adapter = new ItemListPageAdapter(this.getApplicationContext());
		this.pager = (ViewPager) this.findViewById(R.id.item_list_pager);
		this.pager.setAdapter(adapter);
		
		this.returnBtn = (ImageButton) this.findViewById(R.id.item_list_return_btn);
		
		scaleToFitSize();
		
		// Runs once here with the still empty adapter, then again on every page change and after
		// initData loads the list.
		UpdatePageBtns();
		this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			public void onPageScrollStateChanged(int state) {				
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			public void onPageSelected(int position) {
				UpdatePageBtns();
			}
		});
	}
	private void UpdatePageBtns() {
		// The previous button is hidden on the first page and the next button on the last; with a
		// single page both are hidden.
		lastPageBtn.setVisibility(pager.getCurrentItem() > 0 ? View.VISIBLE : View.INVISIBLE);
		nextPageBtn.setVisibility(pager.getCurrentItem() < adapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener(){
		public void onClick(View v) {

			if(v == lastPageBtn) {
				if( pager.getCurrentItem() > 0 ) {
					pager.setCurrentItem(pager.getCurrentItem() - 1 );
				}
			}
			
			else if(v == nextPageBtn) {
				if( pager.getCurrentItem() < adapter.getCount() ) {
					pager.setCurrentItem(pager.getCurrentItem() + 1 );
				}
			}
		}
		
	};
	
	private void initEvents() {
		this.lastPageBtn.setOnClickListener(this.btnClickListener);
		this.nextPageBtn.setOnClickListener(this.btnClickListener);
		
		this.returnBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ItemListActivity.this.finish();
			}
		});
	}

	private void initData(){
		db.open();
		
		// A nonzero video type wins. With both extras 0 no list is set, and the adapter's null
		// list yields one empty page.
		if ( videoType != 0 ) {
			VideoTypeVo vo = this.db.getVideoType(videoType);
			if( vo != null ){
				this.title.setBackgroundDrawable(new BitmapDrawable(vo.getTitleIconFile()));
			} else {
				// A missing record clears the title background.
				this.title.setBackgroundDrawable(null);
			}
			
			List<ResourceVo> list = this.db.getAvailableResourcesInVideoType(videoType, false);
			adapter.setList(list,this.type,videoType);
			
		} else if ( this.type != 0 ) {
			ResourceTypeVo vo = this.db.getResourceType(this.type);
			if( vo != null ){
				this.title.setBackgroundDrawable(new BitmapDrawable(vo.getTitleIconFile()));
			} else {
				this.title.setBackgroundDrawable(null);
			}

			// With showProgress set, the list comes from getAllResources with an extra true flag;
			// otherwise only available resources are listed.
			if(AppData.showProgress){
				adapter.setList(db.getAllResources(this.type,false,true),this.type,videoType);
			} else {
				adapter.setList(db.getAvailableResources(this.type,false),this.type,videoType);
			}
		}
		// The page count changes with the new list, so the arrow visibility is recomputed.
		this.UpdatePageBtns();
			
		db.close();
	}
	
	private void scaleToFitSize() {
		// Only shrinks, when the screen is shorter than the design height. For example, scale 0.5
		// gives a top bar of (int)(89 * 0.5) = 44 pixels and, on a 400 pixel screen, a list height
		// of (int)(400 - 44.5) = 355.
		float scale = (float)AppData.pixelHeight / AppData.DEFAULT_HEIGHT;
		
        int listContainerHeight = 698;
		
		if(scale < 1){
			RelativeLayout top  = (RelativeLayout)this.findViewById(R.id.item_list_top);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(89.0f * scale));
			top.setLayoutParams(params);
			ImageView headerTitle = (ImageView) this.findViewById(R.id.item_list_title);

			returnBtn.setScaleX(scale);
			returnBtn.setScaleY(scale);
			
			headerTitle.setScaleX(scale);
			headerTitle.setScaleY(scale);
			
			listContainerHeight = (int) (AppData.pixelHeight - 89.0f * scale);
		}	
		
		// The container is resized when its height changed or the width differs from the design
		// width. The pager then takes the smaller of the height and width ratios, e.g. 355 / 698 ≈
		// 0.51, but is scaled only when that ratio is below 1.
		if ( listContainerHeight != 698 ||  AppData.pixelWidth !=  AppData.DEFAULT_WIDTH ){
			View listContainer = this.findViewById(R.id.item_list_content_container);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)listContainer.getLayoutParams();
			params.height = listContainerHeight;
			listContainer.setLayoutParams(params);
			
			float realScale = listContainerHeight * 1.0f / 698;
			scale = Math.min(realScale, AppData.pixelWidth * 1.0f / AppData.DEFAULT_WIDTH);
			if(scale < 1) {
				this.pager.setScaleX(scale);
				this.pager.setScaleY(scale);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		AudioManager audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Muting the system stream here and unmuting it in onPause keeps system sounds off only
		// while this screen is visible.
		audioManager.setStreamMute(AudioManager.STREAM_SYSTEM,true);
	}
	@Override
	protected void onPause() {
		super.onPause();
		AudioManager audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamMute(AudioManager.STREAM_SYSTEM,false);
	}
	
}
