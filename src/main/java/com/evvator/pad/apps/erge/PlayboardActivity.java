/*
 * Plays a list of video resources inside a fixed design-size frame that is scaled to the screen.
 * It offers play and pause, previous and next, seeking, volume, loop or single mode, and a
 * full-screen toggle. onCreate reads the intent extras, builds the UI, restores volume and play
 * mode from the activity's preferences, and loads resources from DBAdapter into the
 * PageViewAdapter behind the bottom ViewPager. onResume recreates the VideoView if needed,
 * restores the position, starts a 30 ms task that syncs the progress bar and buttons on the main
 * thread, and registers a play-request receiver; onPause undoes these. Button handlers, listeners
 * and lifecycle methods share playback state through isVideoPlaying, playingId and
 * lastVideoPosition.
 */
package com.evvator.pad.apps.erge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.evvator.pad.apps.erge.data.ResourceTypeVo;
import com.evvator.pad.apps.erge.data.ResourceVo;
import com.evvator.pad.apps.erge.download.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlayboardActivity extends Activity {

    /**
     * Design-size values in pixels; initLayout multiplies them by screen scale factors, so
     * VIDEO_WIDTH and VIDEO_HEIGHT times contentScale give the windowed VideoView size.
     */
    public static final int VIDEO_WIDTH = 862;
    public static final int VIDEO_HEIGHT = 484;
    /**
     * Negative, so the middle content's top margin is pulled up above the scaled top bar height,
     * for example by 6 pixels when heightScale is 0.5.
     */
    public static final int MAIN_MARGIN_TOP = -13;
    public static final int BOTTOM_HEIGHT = 143;
    public static final int CONTENT_WIDTH = 870;
    public static final int CONTENT_HEIGHT = 558;
    public static final int TITLE_MARGIN_TOP = 18;


    /**
     * True means a finished video advances to the next list item; false means the same video is
     * started again.
     */
    private boolean isLoopPlay;
    /**
     * Whether playback is meant to be running; updateCmd resyncs it to video.isPlaying() when the
     * two differ.
     */
    private boolean isVideoPlaying;
    //保存seek条是否被拖动
    private boolean isDragging;

    private ImageButton fullBtn; // 全屏
    private ImageButton fullReturnBtn; //全屏退出

    private View frame;             //播放器外框
    private ToggleImage oneImage;
    private ToggleImage loopImage;
    private SeekBar volumeBar;
    private ToggleButton loopBtn;
    private ImageButton playBtn;
    private ImageButton pauseBtn;
    private ImageButton preBtn;
    private ImageButton nextBtn;
    private SeekBar progress;
    private TextView titleTv;
    private ImageButton returnBtn;
    private ViewGroup container;
    private VideoView video;

    private PageViewAdapter pageAdapter;
    private ViewPager pager;

    /**
     * Windowed layout params, stored by initLayout and goFull and put back by quitFull.
     */
    private FrameLayout.LayoutParams videoParams;

    //0 时按 type 加载列表，其它按视频分类加载
    private int videoType;
    //进入时要播放的视频id
    private int videoId;

    //播放状态
    private boolean lastPlaying;
    /**
     * Playback position in milliseconds, saved on pause and sought to on resume; 0 before the
     * first pause.
     */
    private int lastVideoPosition;
    /**
     * Resource id loaded into the player; while it is 0, startVideo chooses an item from the list
     * instead of resuming.
     */
    private int playingId;
    private AudioManager audioManager;
    /**
     * Music stream volume, clamped by setVolume to 0..stream max and persisted under "volumeSet".
     */
    private int volume; //音量
    private int enterVolume;

    private MediaController videoController;
    private DBAdapter db;

    /**
     * Created on the main thread in onCreate; updateCmd posts through it so views are touched only
     * on that thread.
     */
    private Handler handler;
    /**
     * Exists only between onResume, which creates it, and onPause, which shuts it down and sets it
     * to null.
     */
    private ScheduledExecutorService scheduExec;

    /**
     * Resource type from the intent, default 1; initData and initTop use it only when videoType is
     * 0.
     */
    private int type;

    /**
     * Only user drags change the volume; setProgress calls from initVolume or setVolume(…, true)
     * arrive with fromUser false, so they do not feed back into setVolume.
     */
    private SeekBar.OnSeekBarChangeListener volumeBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // updateUI is false because the bar already shows the dragged value.
                        setVolume(progress, false);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };



    /**
     * Double-tap detector: a first ACTION_DOWN arms waitDouble for 200 ms, and a second one inside
     * that window leaves full screen.
     */
    private View.OnTouchListener videoTouchListener = new View.OnTouchListener() {
        // Cleared by the timer thread when the 200 ms window runs out, and by a detected double
        // tap.
        private boolean waitDouble;

        private Timer timer;


        // 双击视频退出全屏
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Second tap in the window: cancel the pending timer so it cannot clear state
                // later, then consume the event.
                if (waitDouble) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    waitDouble = false;
                    quitFull();
                    return true;
                } else {
                    // Cancels any earlier timer so only one 200 ms window is pending at a time.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    waitDouble = true;
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            waitDouble = false;
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = null;
                        }
                    }, 200);
                }
            }
            // Single taps are not consumed, so the VideoView still handles them, for example to
            // show the MediaController in full screen.
            return false;
        }
    };


    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == playBtn) {
                startVideo();
            } else if (v == pauseBtn) {
                pauseVideo();
            } else if (v == fullBtn) {
                goFull();
            } else if (v == nextBtn) {
                // The selection moves even when the new item's file is not loaded; in that case
                // the current video keeps playing.
                pageAdapter.selectNextItem();
                ResourceVo vo = pageAdapter.getCurrentVo();
                if (vo != null && vo.isLoaded()) {
                    playVideoFile(vo.getRId(), vo.getName(), vo.getVideoFile(), false);
                }
            } else if (v == preBtn) {
                pageAdapter.selectPreItem();
                ResourceVo vo = pageAdapter.getCurrentVo();
                if (vo != null && vo.isLoaded()) {
                    playVideoFile(vo.getRId(), vo.getName(), vo.getVideoFile(),false);
                }
            } else if (v == fullReturnBtn) {
                quitFull();
            }
        }

    };

    /**
     * The bar's max is the video duration in milliseconds, set in onPrepared, so a progress value
     * is passed directly to seekTo as a position; exceptions from seeking are ignored.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                try {
                    video.seekTo(progress);
                    video.refreshDrawableState();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While true, updateCmd leaves the thumb alone so it does not jump back under the
            // user's finger.
            isDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isDragging = false;
        }
    };

    //更新定时器 命令
    public Runnable updateCmd =new Runnable() { // 定时器任务

        @Override
        public void run() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (video != null) {
                        if (!isDragging) {
                            //播放
                            if (isVideoPlaying) {
                                // The thumb follows the video only while playing and not dragged,
                                // so a paused bar keeps its last position.
                                progress.setProgress(video.getCurrentPosition());
                            }
                        }
                        //播放完成和暂停切换
                        if (isVideoPlaying != video.isPlaying()) {
                            isVideoPlaying = video.isPlaying();
                            updatePlayAndPauseState();
                        }
                    }
                }
            });
        }

    };

    private MediaPlayer.OnPreparedListener videoPrePareListener = new  MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Until this runs, playVideoFile and playVideoUrl hold the bar at max 0 and progress
            // 0.
            progress.setMax(video.getDuration());
        }
    };

    private MediaPlayer.OnCompletionListener videoCompleteListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            isVideoPlaying = false;
            // Loop mode plays the next item if its file is loaded and scrolls the pager to that
            // item's page; single mode reaches startVideo with playingId already set, so
            // video.start() plays the finished video again.
            if (isLoopPlay) {
                pageAdapter.selectNextItem();
                ResourceVo vo = pageAdapter.getCurrentVo();
                if (vo.isLoaded()) {
                    playVideoFile(vo.getRId(), vo.getName(), vo.getVideoFile(),false);
                }
                pager.setCurrentItem(pageAdapter.getCurrentPage());
            } else {
                startVideo();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener loopBtnListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checked loopBtn means single mode, so the inverted state is passed; save is true
            // so the choice persists.
            updatePlayMode(!loopBtn.isChecked(), true);
        }
    };


    /**
     * Handles BroadCast.RequestPlayVideo: a "file" extra plays a local path, otherwise the "url"
     * extra is streamed. "id" defaults to 0, and refreshAdapter is true so the list selection
     * follows the request.
     */
    private class PlayBoardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadCast.RequestPlayVideo)) {
                // 播放请求的视频，并同步选中列表项
                if (intent.getStringExtra("file") != null){
                    playVideoFile(intent.getIntExtra("id", 0), intent.getStringExtra("name"), intent.getStringExtra("file"), true);
                }
                else{
                    playVideoUrl(intent.getIntExtra("id", 0), intent.getStringExtra("name"), intent.getStringExtra("url"), true);
                }

            }
        }
    }

    private PlayBoardReceiver receiver;



    /**
     * Order matters: audioManager must exist before initUI, which reads the stream max volume, and
     * initUI creates pageAdapter before initData fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("PadPlayerPlayBoard", "create start");
        setContentView(R.layout.activity_play_all);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        audioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE);
        enterVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        //恢复时是否继续播放
        lastPlaying = true;


        // Defaults: type 1, videoType 0 meaning load by type, id 0 meaning start from the first
        // item.
        type = this.getIntent().getIntExtra("type", 1);
        videoType = this.getIntent().getIntExtra("videoType", 0);
        videoId = this.getIntent().getIntExtra("id", 0);

        //当前播放的视频id，0 表示尚未播放
        playingId = 0;
        lastVideoPosition = 0;

        handler = new Handler();

        //显示控制器
        videoController = new MediaController(this);
        db = new DBAdapter(this);

        initUI();

        initVolume();

        initData();

        initTop();

        Log.v("PadPlayerPlayBoard", "create end");
    }

    /**
     * Shows exactly one of three header bars, chosen by video type. When videoType is 0 the type
     * id comes from the database through type. A value equal to AppData.yellowTop shows the yellow
     * bar, one equal to AppData.orangeTop the orange bar, and any other value the purple one.
     */
    private void initTop(){

        View yellowTop = findViewById(R.id.play_yellowTop);
        View orangeTop = findViewById(R.id.play_orangeTop);
        View purpleTop = findViewById(R.id.play_purpleTop);

        yellowTop.setVisibility(View.GONE);
        orangeTop.setVisibility(View.GONE);
        purpleTop.setVisibility(View.GONE);

        int vType = videoType;

        if (videoType == 0){
            db.open();
            vType =  db.getVideoTypeId(type);
            db.close();
        }

        if (AppData.yellowTop == (vType)){
            yellowTop.setVisibility(View.VISIBLE);
        }
        else if (AppData.orangeTop == (vType)){
            orangeTop.setVisibility(View.VISIBLE);
        }
        else {
            purpleTop.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs the setup only while video is null, so repeated calls from initUI and onResume do not
     * add listeners twice. The error listener returns true, so the error counts as handled and the
     * completion listener is not called for it. initLayout then sizes the whole screen.
     */
    private void initVideoView(){
        if (video == null){
            video = (VideoView) findViewById(R.id.videoPlay);

            video.setOnCompletionListener(videoCompleteListener);
            video.setOnPreparedListener(videoPrePareListener);
            video.setOnTouchListener(videoTouchListener);
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    return true;
                }
            });
            initLayout();
        }
    }

    /**
     * Stops playback, detaches the listeners and takes the view out of container; video is null
     * afterward.
     */
    private void removeVideoView(){
        video.stopPlayback();
        video.setOnCompletionListener(null);
        video.setOnPreparedListener(null);
        video.setOnTouchListener(null);
        container.removeView(video);
        video = null;
    }

    /**
     * Fills the adapter from the database. A nonzero videoType joins the resources of every type
     * in that category, in the order the types are returned; otherwise a nonzero type loads just
     * that type. AppData.showProgress chooses getAllResources over getAvailableResources. When
     * both values are 0 the list is not set.
     */
    private void initData(){
        db.open();
        if (videoType != 0) {
            List<ResourceTypeVo> typeList = db.getAllResourceTypeList(videoType);
            final List<ResourceVo> list = new ArrayList<ResourceVo>();
            for (int i = 0; i < typeList.size(); i ++) {
                if (AppData.showProgress) {
                    list.addAll(db.getAllResources(typeList.get(i).getType(), true, true));
                } else {
                    list.addAll(db.getAvailableResources(typeList.get(i).getType(), true));
                }
            }
            pageAdapter.setList(list);
        }
        else if (type != 0) {
            if (AppData.showProgress){
                pageAdapter.setList(db.getAllResources(type, true, true));
            }
            else{
                pageAdapter.setList(db.getAvailableResources(type, true));
            }
        }
        db.close();
    }

    /**
     * Volume keys step the saved volume by one, and setVolume clamps the result; with a stream max
     * of 15, pressing up at 15 stays at 15. Returning true consumes the key, so the default volume
     * handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            setVolume(volume + 1, true);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            setVolume(volume - 1, true);
        }
        else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //取消关注
        scheduExec.shutdown();
        scheduExec = null;
        AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Reverses the system-stream mute that onResume applies.
        audio.setStreamMute(AudioManager.STREAM_SYSTEM, false);

        quitFull();
        // Must be read before pauseVideo clears isVideoPlaying; otherwise resuming would never
        // restart playback.
        lastPlaying = isVideoPlaying;
        lastVideoPosition = video.getCurrentPosition();

        // Each onResume registers a new receiver, so this one is released here.
        unregisterReceiver(receiver);
        pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Mutes the system stream while the screen is in the foreground.
        audio.setStreamMute(AudioManager.STREAM_SYSTEM, true);

        initVideoView();

        // Position 0 on the first resume, later the position saved in onPause.
        video.seekTo(lastVideoPosition);

        if (lastPlaying) {
            startVideo();
        }

        //定时器，关注进度条
        scheduExec = Executors.newScheduledThreadPool(1);
        // Initial delay and period are both 30 ms.
        scheduExec.scheduleAtFixedRate(updateCmd, 30, 30,
                TimeUnit.MILLISECONDS);

        //注册intent filter
        receiver = new PlayBoardReceiver();
        registerReceiver(receiver, new IntentFilter(BroadCast.RequestPlayVideo));


        Log.v("PadPlayerPlayBoard", "resume end");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the pager's item views through the adapter.
        pageAdapter.destroyAllItems();

        Log.v("Destroy", "onDestroyed");
    }

    /**
     * Looks up the views, wires the listeners and restores the saved play mode and volume.
     */
    private void initUI() {
        isVideoPlaying = false;
        isDragging = false;

        container = (ViewGroup) findViewById(R.id.ac_play_container);
        pager = (ViewPager) findViewById(R.id.ac_play_pager);

        pageAdapter = new PageViewAdapter(this);
        pager.setAdapter(pageAdapter);
        pager.setCurrentItem(0);

        frame = findViewById(R.id.lt_play_frame);

        oneImage = (ToggleImage) findViewById(R.id.img_ac_play_one_order_image);
        loopImage = (ToggleImage) findViewById(R.id.img_ac_play_loop_order_image);
        volumeBar = (SeekBar) findViewById(R.id.sl_ctrl_sound_slider);

        loopBtn = (ToggleButton) findViewById(R.id.btn_ac_play_toggle_btn);

        //正常播放界面的按钮
        playBtn = (ImageButton) findViewById(R.id.btn_play_play_btn);
        pauseBtn = (ImageButton) findViewById(R.id.btn_play_pause_btn);
        preBtn = (ImageButton) findViewById(R.id.btn_play_pre_btn);
        nextBtn = (ImageButton) findViewById(R.id.btn_play_next_btn);
        fullBtn = (ImageButton) findViewById(R.id.btn_ac_play_full_btn);
        fullReturnBtn = (ImageButton) findViewById(R.id.play_full_return_btn);
        progress = (SeekBar) findViewById(R.id.sl_ac_play_ctrl_progress);
        titleTv = (TextView) findViewById(R.id.tv_play_title);
        returnBtn = (ImageButton)findViewById(R.id.play_return_btn);

        fullReturnBtn.setVisibility(View.GONE);

        progress.setOnSeekBarChangeListener(seekBarChangeListener);
        pauseBtn.setOnClickListener(btnClickListener);
        playBtn.setOnClickListener(btnClickListener);
        preBtn.setOnClickListener(btnClickListener);
        nextBtn.setOnClickListener(btnClickListener);
        fullBtn.setOnClickListener(btnClickListener);
        fullReturnBtn.setOnClickListener(btnClickListener);

        // The bar's range equals the stream's index range, so a progress value can be used as a
        // volume index.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        // Loop mode is the default when nothing is saved; save is false because the value was just
        // read.
        updatePlayMode(pref.getBoolean("loopPlay", true), false);
        initVolume();

        // Attached after the initial state is set, so restoring the saved mode does not fire these
        // listeners.
        loopBtn.setOnCheckedChangeListener(loopBtnListener);
        volumeBar.setOnSeekBarChangeListener(volumeBarChangeListener);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initVideoView();

    }

    /**
     * Keeps the windowed params, then fills the parent with zero margins and attaches the
     * MediaController only in full screen.
     */
    private void goFull() {
        fullReturnBtn.setVisibility(View.VISIBLE);
        frame.setVisibility(View.GONE);

        videoParams = (FrameLayout.LayoutParams) video.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        params.topMargin = 0;
        params.leftMargin = 0;
        params.gravity = Gravity.CENTER;
        video.setLayoutParams(params);
        video.setMediaController(videoController);
    }

    /**
     * Also called from onPause when not in full screen; it then reapplies the params initLayout
     * stored.
     */
    private void quitFull() {
        fullReturnBtn.setVisibility(View.GONE);
        frame.setVisibility(View.VISIBLE);
        video.setMediaController(null);
        video.setLayoutParams(videoParams);
    }

    /**
     * On the first start (playingId 0) it selects the intent's videoId, or the first item when
     * videoId is 0, scrolls the pager to it and plays it if its file is loaded. Later calls resume
     * the current video.
     */
    private void startVideo(){
        isVideoPlaying = true;
        if (playingId == 0) {
            if (videoId == 0){
                pageAdapter.selectFirstItem();
            }
            else{
                pageAdapter.setCurrentItem(videoId);
                pager.setCurrentItem(pageAdapter.getCurrentPage());
            }
            Log.v("PadPlayerPlayBoard", "init  pageAdapter start play");
            ResourceVo vo = pageAdapter.getCurrentVo();
            if (vo != null && vo.isLoaded()) {
                playVideoFile(vo.getRId(), vo.getName(), vo.getVideoFile(), false);
            }
            Log.v("PadPlayerPlayBoard", "init  pageAdapter start play end");
        }
        else {
            video.start();
        }
        updatePlayAndPauseState();
    }

    private void pauseVideo(){
        isVideoPlaying = false;
        // Saved so onPause and onResume can restore the same point.
        lastVideoPosition = video.getCurrentPosition();
        video.pause();
        updatePlayAndPauseState();
    }

    /**
     * Loads a local path and starts it at once; the title is wrapped in 《 》. The bar is reset to 0
     * with max 0 until onPrepared supplies the duration. refreshAdapter moves the list selection
     * to the given id, used for broadcast requests.
     */
    private void playVideoFile(int id, String name, String file, boolean refreshAdapter){
        Log.v("PadPlayerPlayBoard", "play video file:" + file);
        titleTv.setText("《" + name + "》");
        playingId = id;
        video.setVideoPath(file);
        video.start();
        progress.setProgress(0);
        progress.setMax(0);
        isVideoPlaying = true;
        if (refreshAdapter){
            pageAdapter.setCurrentItem(id);
            pager.setCurrentItem(pageAdapter.getCurrentPage());
        }

        updatePlayAndPauseState();
    }

    private void playVideoUrl(int id, String name, String url, boolean refreshAdapter){
        // Streaming happens only on Wi-Fi as reported by NetWorkUtils.isWifi; otherwise the
        // request is ignored and the current video continues.
        if (NetWorkUtils.isWifi(getApplicationContext())) {
            titleTv.setText("《" + name + "》");
            playingId = id;
            video.setVideoURI(Uri.parse(url));
            video.start();
            progress.setProgress(0);
            progress.setMax(0);
            isVideoPlaying = true;
            if (refreshAdapter) {
                pageAdapter.setCurrentItem(id);
                pager.setCurrentItem(pageAdapter.getCurrentPage());
            }
            updatePlayAndPauseState();
        }
    }

    /**
     * value true means loop mode: the loop image is selected and loopBtn is unchecked; false means
     * single mode, the reverse. save writes "loopPlay" with a synchronous commit.
     */
    private void updatePlayMode(boolean value, boolean save){
        if (value){
            loopImage.setSelected(true);
            oneImage.setSelected(false);
            loopBtn.setChecked(false);
        }
        else{
            loopImage.setSelected(false);
            oneImage.setSelected(true);
            loopBtn.setChecked(true);
        }
        isLoopPlay = value;
        if (save) {
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("loopPlay", value);
            editor.commit();
        }
    }

    private void initVolume(){
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        // Without a saved value, the current music stream volume is used, so the first visit keeps
        // the system level.
        volume = pref.getInt("volumeSet", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(volume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private void setVolume(int volume, boolean updateUI){
        // Clamps to 0..stream max; with a max of 15, an input of -1 becomes 0 and 16 becomes 15.
        this.volume = Math.min(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), Math.max(0, volume));
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("volumeSet", this.volume);
        editor.commit();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.volume, 0);
        if (updateUI)
            volumeBar.setProgress(this.volume);
    }

    /**
     * Only one of the play and pause buttons is visible at a time, chosen by isVideoPlaying.
     */
    private void updatePlayAndPauseState(){
        if (isVideoPlaying) {
            playBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.VISIBLE);
        } else {
            playBtn.setVisibility(View.VISIBLE);
            pauseBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Scales the design layout to the screen. For example, when pixelHeight is half of
     * DEFAULT_HEIGHT, heightScale is 0.5, itemContentHeight is 279 and bottomHeight is 71.
     */
    private void initLayout(){
        //计算缩放比例
        int topHeight = AppData.TOP_NAV_HEIGHT;
        float heightScale = AppData.pixelHeight * 1.0f / AppData.DEFAULT_HEIGHT;

        topHeight = (int)(AppData.TOP_NAV_HEIGHT * heightScale);
        int itemContentHeight = (int)(CONTENT_HEIGHT * heightScale);
        int bottomHeight = (int)(BOTTOM_HEIGHT * heightScale);

        View top = findViewById(R.id.play_top_bar);
        // The top bar is resized only when the scaled height differs from the design height; the
        // return button and title are scaled to match.
        if (topHeight != AppData.TOP_NAV_HEIGHT){
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams)top.getLayoutParams();
            topParams.height = topHeight;
            top.setLayoutParams(topParams);

            returnBtn.setScaleX(heightScale);
            returnBtn.setScaleY(heightScale);

            View topTitle = findViewById(R.id.play_title_container);
            topTitle.setScaleX(heightScale);
            topTitle.setScaleY(heightScale);
        }

        View middleContent = findViewById(R.id.play_middle_content);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) middleContent.getLayoutParams();
        contentParams.height = itemContentHeight;
        contentParams.topMargin = topHeight + (int)(MAIN_MARGIN_TOP * heightScale);
        middleContent.setLayoutParams(contentParams);


        View playContent = findViewById(R.id.play_content);
        // Uses the smaller ratio so the frame fits both ways; with pixelWidth 1280 and
        // itemContentHeight 279 this is min(1.47, 0.5) = 0.5. Pivot (0,0) keeps the scaled frame
        // anchored at its top-left.
        float contentScale = Math.min(AppData.pixelWidth * 1.0f / CONTENT_WIDTH, itemContentHeight * 1.0f / CONTENT_HEIGHT);
        playContent.setScaleX(contentScale);
        playContent.setScaleY(contentScale);
        playContent.setPivotX(0);
        playContent.setPivotY(0);

        View playContainer = findViewById(R.id.play_frame_container);
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) playContainer.getLayoutParams();
        // The container takes the scaled frame size, 435 by 279 in the example.
        lineParams.width = (int)(CONTENT_WIDTH * contentScale);
        lineParams.height = (int)(CONTENT_HEIGHT * contentScale);
        playContainer.setLayoutParams(lineParams);


        // The leftover width is shared by two speaker boxes: (1280 - 435) / 2 = 422.
        int soundBoxWidth = (AppData.pixelWidth - lineParams.width) / 2;

        FrameLayout leftBox = (FrameLayout)findViewById(R.id.play_left_box_container);
        LinearLayout.LayoutParams boxParams = (LinearLayout.LayoutParams)leftBox.getLayoutParams();
        boxParams.height = itemContentHeight;
        boxParams.width = soundBoxWidth;
        leftBox.setLayoutParams(boxParams);

        FrameLayout rightBox = (FrameLayout)findViewById(R.id.play_right_box_container);
        rightBox.setLayoutParams(boxParams);

        ImageView rightImage = (ImageView)findViewById(R.id.play_right_soundbox);
        FrameLayout.LayoutParams rightImageParams = (FrameLayout.LayoutParams)rightImage.getLayoutParams();
        rightImageParams.height = itemContentHeight;
        // The speaker image is 77 design pixels wide, scaled by the content height ratio and
        // capped at the box width: 77 * 0.5 gives 38.
        rightImageParams.width = (int)Math.min(77 * (itemContentHeight * 1.0f / CONTENT_HEIGHT), boxParams.width);
        rightImage.setLayoutParams(rightImageParams);

        ImageView leftImage = (ImageView)findViewById(R.id.play_left_soundbox);
        FrameLayout.LayoutParams leftImageParams = (FrameLayout.LayoutParams)leftImage.getLayoutParams();
        leftImageParams.height = itemContentHeight;
        leftImageParams.width = rightImageParams.width;
        leftImage.setLayoutParams(leftImageParams);

        // This local lookup is separate from the field; the params kept in videoParams are the
        // ones quitFull restores. In the example the video is 431 by 242, and leftMargin is 422 +
        // 4 = 426.
        VideoView video = (VideoView)findViewById(R.id.videoPlay);
        videoParams = (FrameLayout.LayoutParams)video.getLayoutParams();
        videoParams.width = (int)(VIDEO_WIDTH * contentScale);
        videoParams.height = (int)(VIDEO_HEIGHT * contentScale);
        videoParams.leftMargin = boxParams.width + (int)(8 * contentScale);
        videoParams.topMargin = topHeight + (int)(MAIN_MARGIN_TOP * heightScale) + (int)(8 * contentScale);
        videoParams.gravity = Gravity.NO_GRAVITY;
        video.setLayoutParams(videoParams);

        // The pager is scaled only when the bottom height changes, by the smaller of the height
        // ratio and the width ratio to AppData.DEFAULT_WIDTH.
        if (bottomHeight != BOTTOM_HEIGHT){
            float pagerScale = Math.min(bottomHeight * 1.0f / BOTTOM_HEIGHT, AppData.pixelWidth * 1.0f / AppData.DEFAULT_WIDTH);
            pager.setScaleX(pagerScale);
            pager.setScaleY(pagerScale);

            View bottom = findViewById(R.id.play_bottom);
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
            bottomParams.height = bottomHeight;
            bottom.setLayoutParams(bottomParams);
        }
    }
}
