/*
 * Shows the player screen for a story list and drives a separate PlayerService. User actions
 * become startService intents carrying an integer "MSG" command, and the service's broadcasts of
 * position, length and current item come back through PlayerReceiver to update the seek bar,
 * times, title and picture. The track list and index are static state in PlayerService (mp3Infos
 * and current), which this screen reads and, on previous/next or a single fetched story, also
 * writes. The launching intent picks the start: tag 1 fetches one story by id before initView
 * runs, and any other tag reuses the service's list at its current index.
 */
package cn.galvetor.parent.jewelbox.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.parent.R;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.LoadDialogManager;
import cn.galvetor.parent.jewelbox.bean.JewelBoxSongGridBean;
import cn.galvetor.parent.jewelbox.tool.BitmapCache;
import cn.galvetor.parent.jewelbox.tool.PlayerService;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 音乐播放器界面，播放音乐故事。
 * 通过广播和播放服务保持信息交互
 *
 */
public class MusicPlayerActivity extends Activity {

	/** The player's commands name only the service's action; they go to this app's service. */
	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service.setPackage(getPackageName()));
	}
	
	/**
	 * Treated as milliseconds by formatTime; set only from MUSIC_CURRENT broadcasts, and -1 when
	 * the broadcast lacks the extra.
	 */
	private int currentTime; // 当前播放位置
	/**
	 * Last length received with MUSIC_DURATION. It stays 0 until that broadcast arrives, so when
	 * initView runs from onCreate, before onResume registers the receiver, its flag 8 broadcast
	 * carries 0.
	 */
	private int duration; // 播放长度
	private SeekBar music_progressBar; // 播放进度条
	private TextView backBtn; // 返回按钮id
	private TextView musicTitle = null; // 音乐标题
	private TextView musicArtist = null; // 艺术家
	private TextView currentProgress; // 已经播放的时长
	private TextView finalProgress; //总时长
	private ImageView playBtn; // 播放按钮id
	private ImageView previousBtn; // 上一曲按钮id
	private ImageView nextBtn; // 下一曲按钮id
	private ImageView infoOperating; //图片
	private ImageView musicCollect; //收藏
	private ImageView musicDownload; //下载
	private RelativeLayout music_album; // 音乐信息界面
	/**
	 * Static, so the values outlive this screen and are seen by any later instance. initView,
	 * previous and next set playing, the play button toggles the two, and an UPDATE_ACTION with
	 * index 0 clears both.
	 */
	public static boolean isPlaying = false; // 正在播放
	public static boolean isPause = false; // 暂停状态
	/**
	 * UPDATE_ACTION, MUSIC_CURRENT and MUSIC_DURATION are the actions registered in onResume;
	 * CTL_ACTION is what repeat_none broadcasts.
	 */
	public static final String UPDATE_ACTION = "cn.galvetor.parent.music.UPDATE_ACTION";// 更新动作
	public static final String CTL_ACTION = "cn.galvetor.parent.music.CTL_ACTION";// 控制动作
	public static final String MUSIC_CURRENT = "cn.galvetor.parent.music.MUSIC_CURRENT";// 音乐当前时间改变动作
	public static final String MUSIC_DURATION = "cn.galvetor.parent.music.MUSIC_DURATION";// 音乐播放长度改变动作
	public static final String MUSIC_PLAYING = "cn.galvetor.parent.music.MUSIC_PLAYING";//音乐正在播放
	private PlayerReceiver playerReceiver; // 广播接收器
	/**
	 * The "MSG" value from the launching intent. initView acts on 8, 1 and 4, and play() forwards
	 * it to the service unchanged.
	 */
	private int flag = 0; //服务指令
	/**
	 * Index into mp3Infos. previous and next keep it equal to PlayerService.current, and
	 * UPDATE_ACTION broadcasts overwrite it.
	 */
	private int listPosition = 0; // 播放列表位置
	private Animation operatingAnim;
	private LinearInterpolator lin;
	private LinearLayout book_player;// 整个界面
	/**
	 * After initView this is the same list object as PlayerService.mp3Infos, so collect toggles
	 * change the beans the service holds.
	 */
	private List<JewelBoxSongGridBean> mp3Infos;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	/**
	 * 1 means play a single story fetched by id; any other value means resume the service's
	 * existing list.
	 */
	private int tag;
	private int id;
	protected LoadDialogManager mLoadDialogManager;
	
	/**
	 * Views must be bound before listeners are attached. getDataFromBundle goes last because its
	 * non-fetch path calls initView, which writes to those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jewelbox_musicplayer);
		mLoadDialogManager = new LoadDialogManager(this);
		findViewById(); // 初始化界面对象
		setViewOnclickListener(); // 设置点击和拖动监听
		getDataFromBundle();// 从bundle中取出msg的值
	}

	private void findViewById() { // 初始化界面对象
		backBtn = (TextView) findViewById(R.id.music_backbtn);
		musicTitle = (TextView) findViewById(R.id.music_name);
		musicArtist = (TextView) findViewById(R.id.music_auther);
		previousBtn = (ImageView) findViewById(R.id.music_previous);
		playBtn = (ImageView) findViewById(R.id.music_play);
		nextBtn = (ImageView) findViewById(R.id.music_next);
		musicCollect = (ImageView) findViewById(R.id.music_collect);
		musicDownload = (ImageView) findViewById(R.id.music_download);
		music_progressBar = (SeekBar) findViewById(R.id.music_seekbar);
		currentProgress = (TextView) findViewById(R.id.current_progress);
		finalProgress = (TextView) findViewById(R.id.final_progress);
		music_album = (RelativeLayout) findViewById(R.id.music_album);
		infoOperating = (ImageView) findViewById(R.id.infoOperating);
		book_player = (LinearLayout) findViewById(R.id.book_player_pager);
	}

	private void setViewOnclickListener() { // 设置点击和拖动监听
		ViewOnclickListener ViewOnClickListener = new ViewOnclickListener();
		backBtn.setOnClickListener(ViewOnClickListener);
		musicCollect.setOnClickListener(ViewOnClickListener);
		musicDownload.setOnClickListener(ViewOnClickListener);
		previousBtn.setOnClickListener(ViewOnClickListener);
		playBtn.setOnClickListener(ViewOnClickListener);
		nextBtn.setOnClickListener(ViewOnClickListener);
		music_progressBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
	}


	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("MusicPlayerActivity has started");
	}

	/**
	 * Paired with onResume: every resume registers a fresh receiver and every pause unregisters
	 * it, so progress updates reach the screen only while it is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (playerReceiver != null) {
			unregisterReceiver(playerReceiver);
			System.out.println("MusicPlayerActivity has stoped");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		playerReceiver = new PlayerReceiver(); 	// 动态注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_ACTION);
		filter.addAction(MUSIC_CURRENT);
		filter.addAction(MUSIC_DURATION);
		registerReceiver(playerReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("MusicPlayerActivity has Destoryed");
	}

	/**
	 * Expects the extras "tag" and "MSG", plus "id" when tag is 1. With tag 1 the index starts at
	 * 0 because the fetched story becomes a one-item list, and initView waits until MessageBoxTask
	 * finishes.
	 */
	private void getDataFromBundle() {
		Bundle bundle = this.getIntent().getExtras();
		tag = bundle.getInt("tag");
		if (tag == 1) {
			listPosition = 0;
			id = bundle.getInt("id");
			flag = bundle.getInt("MSG");
			new MessageBoxTask().execute();
		}else{
			listPosition = PlayerService.current;
		    flag = bundle.getInt("MSG");
		    initView();
		}

	}
	
	/**
	 * Must run before the buttons are used, because previous, next, play and the collect handler
	 * read the mp3Infos and operatingAnim set here. It shows the bean at listPosition and loads
	 * its picture through Volley, with a placeholder for both loading and error. It then acts on
	 * flag: 8 starts the spin and broadcasts position and duration, 1 calls play(), and 4 resyncs
	 * listPosition with the service and asks it to continue.
	 */
	public void initView() {
		mp3Infos = PlayerService.mp3Infos;
		// 初始化volley
		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.music_album_anim);
		lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		isPlaying = true;
		isPause = false;
		book_player.setVisibility(View.GONE);
		System.out.println("查看是否收藏：-----"+mp3Infos.get(listPosition).getHaveCollect());
		// The collect icon mirrors the bean's haveCollect flag, where 1 means collected. The same
		// check repeats in previous_music and next_music.
		if (mp3Infos.get(listPosition).getHaveCollect() == 1) {//已收藏
			musicCollect.setBackgroundResource(R.drawable.jewelbox_cell_collected_yes);
		}else{
			musicCollect.setBackgroundResource(R.drawable.jewelbox_cell_collected_no);
		}
		backBtn.setBackgroundResource(R.drawable.btn_back);
		playBtn.setBackgroundResource(R.drawable.music_play_ture);
		previousBtn.setBackgroundResource(R.drawable.music_previous);
		nextBtn.setBackgroundResource(R.drawable.music_next);
		musicTitle.setText(mp3Infos.get(listPosition).getTitle().toString());
		musicArtist.setText(mp3Infos.get(listPosition).getAuthor().toString());
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(infoOperating,R.drawable.jewelbox_wait, R.drawable.jewelbox_wait);
        String picurl = mp3Infos.get(listPosition).getPic();
        mImageLoader.get(picurl, listener);
		if (flag == 8) {
			music_album.startAnimation(operatingAnim);
			Intent intent = new Intent();
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("duration",duration);
			sendBroadcast(intent); 		// 发送广播
		}else if(flag == 1){
		    play();
		}else if(flag == 4){
			listPosition = PlayerService.current;
			music_album.startAnimation(operatingAnim);
			Intent intent = new Intent(this,PlayerService.class);
			intent.setAction("cn.galvetor.parent.jewelbox.MUSIC_SERVICE");
			intent.putExtra("MSG", 4); // 继续播放
			startService(intent);
		}
	}
	
	/**
	 * Broadcasts the repeat setting first, then sends the stored flag as the service command. On
	 * the tag 1 path with MSG 1, this is the command that starts the fetched story.
	 */
	public void play(){
		repeat_none();
		playBtn.setBackgroundResource(R.drawable.music_play_ture);
		music_album.startAnimation(operatingAnim); //开始动画
		Intent intent = new Intent();
		intent.setAction("cn.galvetor.parent.jewelbox.MUSIC_SERVICE");
		intent.putExtra("MSG", flag);
		startService(intent);
	}
	

	/**
	 * Sends command 7 with the target progress, the current item's voice URL and its index.
	 * Progress is in the seek bar's units, whose max is the last duration received.
	 */
	public void audioTrackChange(int progress) { // 播放进度改变，并同时跳转到指定的播放位置
		Intent intent = new Intent();
		intent.setAction("cn.galvetor.parent.jewelbox.MUSIC_SERVICE");
		intent.putExtra("url", mp3Infos.get(listPosition).getVoice_url());
		intent.putExtra("listPosition", listPosition);
		intent.putExtra("MSG", 7);
		intent.putExtra("progress", progress);
		startService(intent);
	}

	/**
	 * Broadcasts CTL_ACTION with control 1. play() sends it before each start command.
	 */
	public void repeat_none() {
		Intent intent = new Intent(CTL_ACTION);
		intent.putExtra("control", 1);
		sendBroadcast(intent);
	}



	/**
	 * Moves the shared service index, not only the local one, so the service (told command 5) and
	 * this screen agree on the item. At index 0 it only shows a toast. In this file the title and
	 * picture for the new item are set only by the receiver's UPDATE_ACTION branch.
	 */
	public void previous_music() {
		if (listPosition > 0) {
			PlayerService.current--;
			listPosition = PlayerService.current;
			Intent intent = new Intent();
			intent.setAction("cn.galvetor.parent.jewelbox.MUSIC_SERVICE");
			intent.putExtra("MSG", 5);
			startService(intent);
			playBtn.setBackgroundResource(R.drawable.music_play_ture);
			music_album.startAnimation(operatingAnim);
			isPlaying = true;
			isPause = false;
			if (mp3Infos.get(listPosition).getHaveCollect() == 1) {
				musicCollect.setBackgroundResource(R.drawable.jewelbox_cell_collected_yes);
			}else{
				musicCollect.setBackgroundResource(R.drawable.jewelbox_cell_collected_no);
			}
		}else{
			Toast.makeText(this, "已经是第一首了", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Mirror of previous_music using command 6. The bound is size - 1, so with 3 items an index of
	 * 2 gets the toast and an index of 1 moves to 2.
	 */
	public void next_music() {
		if (listPosition < mp3Infos.size() - 1) {
			PlayerService.current++;
			listPosition = PlayerService.current;
			Intent intent = new Intent();
			intent.setAction("cn.galvetor.parent.jewelbox.MUSIC_SERVICE");
			intent.putExtra("MSG", 6);
			startService(intent);
			playBtn.setBackgroundResource(R.drawable.music_play_ture);
			music_album.startAnimation(operatingAnim);
			isPlaying = true;
			isPause = false;
			if (mp3Infos.get(listPosition).getHaveCollect() == 1) {
				musicCollect.setBackgroundResource(R.drawable.jewelbox_cell_collected_yes);
			}else{
				musicCollect.setBackgroundResource(R.drawable.jewelbox_cell_collected_no);
			}
		}else{
			Toast.makeText(this, "已经是最后一首了", Toast.LENGTH_SHORT).show();
		}
		
	}
	

	
	/**
	 * Takes milliseconds. Minutes are zero-padded to two digits. The remainder within the minute
	 * (0 to 59999) is left-padded to five digits, and its first two digits become the seconds,
	 * which drops the milliseconds. Example: 75300 gives "1" → "01" and 15300 → "15", so "01:15".
	 * 65000 gives remainder 5000 → "05000" → "05", so "01:05". For -1, minutes are "0" → "00" and
	 * "-1" is padded to "000-1", so the result is "00:00".
	 */
	public static String formatTime(long  time) {
		String min = time / (1000 * 60) + "";
		String sec = time % (1000 * 60) + "";
		if (min.length() < 2) {			  // 分钟 如果单位是1 分钟 则显示 01 01
			min = "0" + time / (1000 * 60) + "";
		} else {
			min = time / (1000 * 60) + "";
		}
		if (sec.length() == 4) {
			sec = "0" + (time % (1000 * 60)) + "";
		} else if (sec.length() == 3) {
			sec = "00" + (time % (1000 * 60)) + "";
		} else if (sec.length() == 2) {
			sec = "000" + (time % (1000 * 60)) + "";
		} else if (sec.length() == 1) {
			sec = "0000" + (time % (1000 * 60)) + "";
		}
		return min + ":" + sec.trim().substring(0, 2);
	}


	/**
	 * One Intent instance serves every click. Each click sets the action again and overwrites the
	 * "MSG" extra, so the latest command replaces the previous one.
	 */
	private class ViewOnclickListener implements View.OnClickListener {
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.music_backbtn: 	// 返回按钮
				MusicPlayerActivity.this.finish();
				break;
			// The icon and the bean flag change at once. The task's reply is not read, so the
			// shown state does not depend on the outcome of the request.
			case R.id.music_collect: 
				if (mp3Infos.get(listPosition).getHaveCollect() == 0) {
					musicCollect.setBackgroundResource(R.drawable.jewelbox_cell_collected_yes);
					new IsCollectTask().execute();
					Toast.makeText(MusicPlayerActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
					mp3Infos.get(listPosition).setHaveCollect(1);
				}else{
					musicCollect.setBackgroundResource(R.drawable.jewelbox_cell_collected_no);
					new RemoveCollectTask().execute();
					Toast.makeText(MusicPlayerActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
				    mp3Infos.get(listPosition).setHaveCollect(0);
				}
				break;
			case R.id.music_download: 
				Toast.makeText(MusicPlayerActivity.this, "功能未实现", Toast.LENGTH_SHORT).show();
				break;
			case R.id.music_previous: // 上一首
				previous_music();
				break;
			// When both flags are false, as after an UPDATE_ACTION with index 0, a tap does
			// nothing.
			case R.id.music_play: // 播放或者暂停
				if (isPlaying) {
					music_album.clearAnimation();
					playBtn.setBackgroundResource(R.drawable.music_play_flase);
					intent.setAction("cn.galvetor.parent.jewelbox.MUSIC_SERVICE");
					intent.putExtra("MSG", 2); // 暂停
					startService(intent);
					isPlaying = false;
					isPause = true;
				} else if (isPause) {
					music_album.startAnimation(operatingAnim);
					playBtn.setBackgroundResource(R.drawable.music_play_ture);
					intent.setAction("cn.galvetor.parent.jewelbox.MUSIC_SERVICE");
					intent.putExtra("MSG", 4); // 继续播放
					startService(intent);
					isPause = false;
					isPlaying = true;
				}
				break;
			case R.id.music_next: // 下一首
				next_music();
				break;
			default:
				break;
			}
		}
	}

	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener { // 播放进度拖动条
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.music_seekbar: // 播放进度
				// Only user drags seek. setProgress calls from the receiver arrive with fromUser
				// false, so they are not sent back as commands. Each step of a drag sends its own
				// seek command.
				if (fromUser) {
					audioTrackChange(progress);
				}
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Registered only between onResume and onPause. Extras missing from a broadcast fall back to
	 * -1.
	 */
	public class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MUSIC_CURRENT)) {     			// 音乐当前位置更新动作
				System.out.println("哈哈");
				currentTime = intent.getIntExtra("currentTime", -1);
				currentProgress.setText(formatTime(currentTime));
				music_progressBar.setProgress(currentTime);
			}else if(action.equals(MUSIC_DURATION)){			// 音乐长度更新动作
				duration = intent.getIntExtra("duration",-1);
				System.out.println("呵呵" + duration);
				music_progressBar.setMax(duration);
				finalProgress.setText(formatTime(duration));
			}else if(action.equals(UPDATE_ACTION)){  		   // 通知更新动作
				System.out.println("嘎嘎");
				// Index -1 (missing extra) matches neither branch below. Index 0 takes the stopped
				// branch and leaves the title as it was, so only indices above 0 refresh title,
				// author and picture.
				listPosition = intent.getIntExtra("current", -1); 
				System.out.println("位置：===="+listPosition);
				if (listPosition > 0) {
					musicTitle.setText(mp3Infos.get(listPosition).getTitle());		
					musicArtist.setText(mp3Infos.get(listPosition).getAuthor());
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(infoOperating,R.drawable.jewelbox_wait, R.drawable.jewelbox_wait);
			        String picurl = mp3Infos.get(listPosition).getPic();
			        mImageLoader.get(picurl, listener);
				}
				if (listPosition == 0) {// 停止动画，恢复未播放状态
					// This reads the activity field duration, the value last received with
					// MUSIC_DURATION.
					finalProgress.setText(formatTime(duration));
					music_album.clearAnimation();
					playBtn.setBackgroundResource(R.drawable.music_play_flase);
					isPlaying = false;
					isPause = false;
				} 
			}
		}
	}
	
	//收藏
	private class IsCollectTask extends BaseTask<String, Void, String> {
		/**
		 * Runs off the UI thread and reads listPosition when it runs, so it sends the id of
		 * whichever item is current at that moment. It posts only when both login info and user
		 * info exist; otherwise it returns null without a request. Type 1 marks the item
		 * collected.
		 */
		@Override
		protected String doInBackground(String... params) {
			String rsp = null;
			LoginInfo mLoginInfo = FLParametersProxyFactory.getProxy()
					.getAccountManager().getLoginInfo();
			UserInfo mUserInfo = FLParametersProxyFactory.getProxy()
					.getAccountManager().getUserInfo();
			if (mLoginInfo != null && mUserInfo != null) {
				Map<String, String> mParams = new HashMap<String, String>();
				mParams.put("id", String.valueOf(mp3Infos.get(listPosition)
						.getId()));
				mParams.put("type", "1");
				rsp = NetUtils.postRequest(getApplicationContext(),
						R.string.url_jewelbox_is_collect, mParams)[0];
			}
			return rsp;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	//取消收藏
	private class RemoveCollectTask extends
			BaseTask<String, Void, String> {
		/**
		 * Same request and URL as IsCollectTask but with type 0. It also sends nothing when login
		 * info or user info is missing.
		 */
		@Override
		protected String doInBackground(String... params) {
			String rsp = null;
			LoginInfo mLoginInfo = FLParametersProxyFactory.getProxy()
					.getAccountManager().getLoginInfo();
			UserInfo mUserInfo = FLParametersProxyFactory.getProxy()
					.getAccountManager().getUserInfo();
			if (mLoginInfo != null && mUserInfo != null) {
				Map<String, String> mParams = new HashMap<String, String>();
				mParams.put("id", String.valueOf(mp3Infos.get(listPosition)
						.getId()));
				mParams.put("type", "0");
				rsp = NetUtils.postRequest(getApplicationContext(),
						R.string.url_jewelbox_is_collect, mParams)[0];
			}
			return rsp;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	// 点播指定故事
	private class MessageBoxTask extends
			BaseTask<String, Void, JewelBoxSongGridBean> {
		
		/**
		 * The load dialog shown here is closed in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadDialogManager.showLoadDialog();
		}
		@Override
		protected JewelBoxSongGridBean doInBackground(String... params) {
			JewelBoxSongGridBean result = null;
			UserInfo mUserInfo = FLParametersProxyFactory.getProxy()
					.getAccountManager().getUserInfo();
			if (mUserInfo != null) {
				Map<String, String> mParams = new HashMap<String, String>();
				mParams.put("id", String.valueOf(id));
				String[] rspArr = NetUtils.postRequest(getApplicationContext(),
						R.string.url_messageboxsongstory, mParams);
				if ("1001".equals(rspArr[0])) {
					Log.d("TTT","-------tid-------"+String.valueOf(JsonUtils.parseDataToObject(rspArr[1],JewelBoxSongGridBean.class)));
					result = JsonUtils.parseDataToObject(rspArr[1],
							JewelBoxSongGridBean.class);
				}
			}
			return result;
		}

		/**
		 * The dialog closes whatever the result. On success the fetched story replaces the
		 * service's shared list as a one-item list, and initView runs with listPosition 0. On
		 * null, initView is not called.
		 */
		@Override
		protected void onPostExecute(JewelBoxSongGridBean result) {
			super.onPostExecute(result);
			mLoadDialogManager.closeLoadDialog();
			if (result != null) {
				List<JewelBoxSongGridBean> mJewelBoxSongGridBeans = new ArrayList<JewelBoxSongGridBean>();
				mJewelBoxSongGridBeans.add(result);
				PlayerService.mp3Infos = mJewelBoxSongGridBeans;
				initView();
			}
		}
	}
	
}
