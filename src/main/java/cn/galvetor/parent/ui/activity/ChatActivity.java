/*
 * Runs a one-to-one chat screen between the logged-in user and the TeacherBean passed in the
 * launching intent: it loads message history from the server, sends text and photos, and opens
 * linked content. fillData takes the teacher and starts the first QueryMsgTask, whose result
 * becomes mList and feeds a new ChatAdapter. Scrolling back to the top starts further queries that
 * put older rows in front. SendMsgTask posts text directly, or uploads a scaled copy of an image
 * to UpYun and then posts the returned value, adding the server's reply to the end of mList. Both
 * tasks read fromTeacher, so it must be set before either starts, and the querying flag keeps
 * history loads from overlapping.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.control.ChatAdapter;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.AdapterControl;
import cn.galvetor.parent.bean.ChatBean;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.Other;
import cn.galvetor.parent.bean.TeacherBean;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.jewelbox.activity.JewelBoxBookPlayerActivity;
import cn.galvetor.parent.jewelbox.activity.MusicPlayerActivity;
import cn.galvetor.parent.jewelbox.tool.PlayerService;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.upyun.UpYunException;
import cn.galvetor.parent.upyun.UpYunUtils;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.ImageUtil;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.SDcardUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;
import cn.galvetor.parent.view.CYListDialog;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.way.ui.emoji.EmojiKeyboard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ties the list, the input field, the emoji panel and the image picker together; every network
 * call runs in one of the two inner tasks, and their onPostExecute methods update mList and the
 * adapter.
 */
public class ChatActivity extends FLActivity implements View.OnClickListener {
	private static final String TAG = "<ChatActivity>";
	private ImageView iv_img;
	private ImageView iv_phiz;
	/**
	 * Chat partner, set only in fillData from the intent extra; both tasks read its uid, and the
	 * text send button does nothing while it is null.
	 */
	private TeacherBean fromTeacher;
	/**
	 * Target file for a camera capture; it gets a new timestamped name on each dialog choice, and
	 * onActivityResult reads it back for request 212.
	 */
	private File imageFile;
	private CYListDialog cyListDialog;
	private ListView mListView;
	/**
	 * Top visible row recorded when scrolling stops; after older messages are prepended it is
	 * shifted by their count to keep the same message on screen.
	 */
	private int firstVisiblePosition;
	public static int position;
	/**
	 * Messages in display order: older pages are inserted at index 0 and sent messages are
	 * appended at the end, so the created_at at index 0 is the paging cursor.
	 */
	private List<ChatBean> mList = new ArrayList<ChatBean>();
	private EditText et_content;
	/**
	 * True while a history page is loading; it also stays true after an empty older page, which
	 * stops further loads from the top.
	 */
	private boolean querying;
	private EmojiKeyboard mFaceRoot;
	private ChatAdapter adapter;
	private LoginInfo loginInfo;
	private UserInfo userInfo;
	/**
	 * Passed to ChatAdapter; the Enter key listener switches image display off for 100 ms through
	 * it.
	 */
	private AdapterControl adapterControl = new AdapterControl();
	private int teachertag;

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.activity_chat);
		userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
		loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();

		TextView tv_title = (TextView) findViewById(R.id.common_view_top_tv_title);
		// The title starts as the en_name of the first teacher, so userInfo must hold at least one
		// teacher; fillData replaces it with the chat partner's name.
		tv_title.setText(userInfo.getTeachers().get(0).getEn_name());
		TextView tv_left = (TextView) findViewById(R.id.common_view_top_tv_left);
		RelativeLayout tv_left_rl = (RelativeLayout) findViewById(R.id.common_view_top_tv_left_layout);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
		// setCompoundDrawables draws nothing unless bounds are set, so the back icon is sized to
		// its minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		tv_left_rl.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.chat_lv);
		iv_img = (ImageView) findViewById(R.id.chat_iv_img);
		iv_phiz = (ImageView) findViewById(R.id.chat_iv_face);
		et_content = (EditText) findViewById(R.id.chat_et_content);

		mFaceRoot = (EmojiKeyboard) findViewById(R.id.chat_ekb);
		// Selected emoji are inserted into the input field and backspace deletes from it, both
		// through EmojiKeyboard's static helpers.
		mFaceRoot.setEventListener(new EmojiKeyboard.EventListener() {
			@Override
			public void onEmojiSelected(String res) {
				EmojiKeyboard.input(et_content, res);
			}

			@Override
			public void onBackspace() {
				EmojiKeyboard.backspace(et_content);
			}
		});
		return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.chat_iv_img:
			showImageSelectDialog();
			break;
		case R.id.chat_iv_face:
			// Toggle: a hidden emoji panel is shown and the soft keyboard hidden, while a visible
			// panel gives way to the keyboard through switchToInputMethod.
			if (mFaceRoot.getVisibility() == View.GONE) {
				mFaceRoot.setVisibility(View.VISIBLE);
				iv_phiz.setImageResource(R.drawable.selector_btn_keyboard2);
				hideSoftInputFromWindow();
				// Visibility is set again 100 ms later, after the request to hide the keyboard.
				mFaceRoot.postDelayed(new Runnable() {
					@Override
					public void run() {
						mFaceRoot.setVisibility(View.VISIBLE);
					}
				}, 100);
			} else {
				switchToInputMethod();
			}
			// In both cases the list jumps to its last message after the change.
			setSelection();
			break;
		case R.id.chat_tv_send:
			// Blank input is ignored, and without a chat partner the handler returns before any
			// task starts; type 4 marks text, which onPostExecute uses to clear the field.
			if (!StringUtils.isEmpty(et_content.getText().toString())) {
				 if (fromTeacher == null) {

	                    return;
	                }
				                Log.d("TTT", "et_content.getText().toString())--->" + et_content.getText().toString());
				                   new SendMsgTask(4, et_content.getText().toString()).start();

		}
			break;
		// Image bubbles carry their ChatBean as the view tag; its img_res becomes the only url
		// handed to PicturesActivity.
		case R.id.im_iv_img:
			Object obj = v.getTag();
			if (obj != null && obj instanceof ChatBean) {
				ChatBean model = (ChatBean) obj;
				ArrayList<String> mRemoteList = new ArrayList<String>();
				mRemoteList.add(model.getImg_res());
				Intent intent = new Intent(this, PicturesActivity.class);
				intent.putExtra("urls", mRemoteList);
				IntentUtils.startActivity(this, intent, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			}
			break;
		case R.id.common_view_top_tv_left_layout:
			finish();
			break;
		}
	}

	@Override
	public void setListener() {
		findViewById(R.id.chat_tv_send).setOnClickListener(this);
		iv_img.setOnClickListener(this);
		iv_phiz.setOnClickListener(this);

		// Image loading pauses only during flings (pauseOnScroll false, pauseOnFling true); the
		// wrapped listener loads older history.
		mListView.setOnScrollListener(new PauseOnScrollListener(FLParametersProxyFactory.getProxy().getImageManager()
				.getImageLoader(), false, true, new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Stopping at row 0 with a non-empty list and no load in flight requests
						// the previous page as type 2; an empty list never pages, since there is
						// no oldest timestamp to send.
						if (scrollState == SCROLL_STATE_IDLE) {
							firstVisiblePosition = view.getFirstVisiblePosition();
							if (firstVisiblePosition == 0 && !querying) {
								if (mList != null && mList.size() > 0) {
									querying = true;
									new QueryMsgTask(2).start();
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				}));

		et_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger lift the emoji panel gives way to the keyboard; returning false lets
				// the EditText still handle the touch for focus and cursor.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setSelection();
					switchToInputMethod();
				}
				return false;
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard; returning false keeps scrolling and item
				// clicks working.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftInputFromWindow();
				}
				return false;
			}
		});
		et_content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Each Enter key release turns adapter image display off and back on 100 ms later;
				// returning false leaves the key to the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						adapterControl.setShowImg(false);
						et_content.postDelayed(new Runnable() {
							@Override
							public void run() {
								adapterControl.setShowImg(true);
							}
						}, 100);
					}
				}
				return false;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// The message type picks the target: 1 opens other.url in a web view, 2 and 3 open
				// MusicPlayerActivity, and 4 opens JewelBoxBookPlayerActivity, the last three by
				// link_id; rows of other types do nothing.
				switch (mList.get(position).getType()) {
				case 1:

					intent.setClass(ChatActivity.this, ShowWebViewActivity.class);
					intent.putExtra("uri", mList.get(position).getOther().getUrl());
					startActivity(intent);
					break;
				case 2:
					// Before a player opens, PlayerService is stopped and its static mp3Infos and
					// the player's isPlaying flag are reset.
					Intent iit = new Intent(ChatActivity.this, PlayerService.class);
					stopService(iit);
					PlayerService.mp3Infos = null;
					MusicPlayerActivity.isPlaying = false;
					intent.setClass(ChatActivity.this.getApplicationContext(), MusicPlayerActivity.class);
					bundle.putInt("MSG", 1);
					bundle.putInt("tag", 1);
					// link_id is turned into a string and parsed as an int, so a value outside the
					// int range throws NumberFormatException.
					bundle.putInt("id", Integer.parseInt(mList.get(position).getLink_id() + ""));
					intent.putExtras(bundle);
					ChatActivity.this.startActivity(intent);
					break;
				case 3:
					Intent itt = new Intent(ChatActivity.this, PlayerService.class);
					stopService(itt);
					PlayerService.mp3Infos = null;
					MusicPlayerActivity.isPlaying = false;
					bundle.putInt("MSG", 1);
					bundle.putInt("tag", 1);
					intent.setClass(ChatActivity.this.getApplicationContext(), MusicPlayerActivity.class);
					bundle.putInt("id", Integer.parseInt(mList.get(position).getLink_id() + ""));
					intent.putExtras(bundle);
					ChatActivity.this.startActivity(intent);
					break;
				case 4:
					Intent it = new Intent(ChatActivity.this, PlayerService.class);
					stopService(it);
					PlayerService.mp3Infos = null;
					MusicPlayerActivity.isPlaying = false;
					intent.setClass(ChatActivity.this, JewelBoxBookPlayerActivity.class);
					bundle.putInt("flag", 1);
					bundle.putInt("id", Integer.parseInt(mList.get(position).getLink_id() + ""));
					intent.putExtras(bundle);
					ChatActivity.this.startActivity(intent);
					break;
				}
			}
		});
	}

	/**
	 * Jumps to the last message after 100 ms, so the jump comes after the panel, keyboard or data
	 * change that triggered it; an empty list is left alone.
	 */
	private void setSelection() {
		et_content.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mList != null && mList.size() > 0) {
					mListView.setSelection(mList.size() - 1);
				}
			}
		}, 100);
	}

	@Override
	public void fillData() {
		if(getIntent()==null){
			Log.d("TTT", "getIntent is null");
		}else{
		Serializable data = getIntent().getSerializableExtra("INTENT_EXTRA_KEY_DATA");
		Log.d("yhp","serializable:"+data);
		// Only a TeacherBean stored under INTENT_EXTRA_KEY_DATA sets the partner and starts the
		// first history load (type 0); any other extra leaves fromTeacher null, and no adapter is
		// built.
		if (data != null && data instanceof TeacherBean) {
			fromTeacher = (TeacherBean) data;
			Log.d("yhp","fromTeacher:"+fromTeacher.getUid());
			TextView tv_title = (TextView) findViewById(R.id.common_view_top_tv_title);
			tv_title.setText(fromTeacher.getEn_name());
		  new QueryMsgTask(0).start();
		  }
		}
		
	}

	/**
	 * Restores the face icon, hides the emoji panel and asks the input method to show the keyboard
	 * for the input field; failures are only printed.
	 */
	private void switchToInputMethod() {
		iv_phiz.setImageResource(R.drawable.selector_btn_face);
		mFaceRoot.setVisibility(View.GONE);
		try {
			// 显示软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_content, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the keyboard through the input field's window token; failures are only printed.
	 */
	private void hideSoftInputFromWindow() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); // 隐藏键盘
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled picker sends nothing; request 212 is the camera
		// capture started in showImageSelectDialog.
		if (resultCode == -1) {
			switch (requestCode) {
			case 212:
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, "拍照=====>");
				}
				// The camera wrote to imageFile through EXTRA_OUTPUT, and the photo is sent only
				// if that file exists.
				if (imageFile != null && imageFile.exists()) {
					Log.d("TTT", "imageFile.getAbsolutePath()--->" + imageFile.getAbsolutePath());
					new SendMsgTask(1, imageFile.getAbsolutePath()).start();

				}
				break;
			case 213:
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, "图库=====>");
				}

				if (data != null) {
					if (data.getData() != null) {
						// The returned content URI is queried for the MediaStore DATA column to
						// get a file path for the upload; an empty path sends nothing, and the
						// cursor is closed either way.
						Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
						if (cursor.moveToFirst()) {
							String imgUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
							if (!StringUtils.isEmpty(imgUrl)) {
								Log.d("TTT", "imgUrl->" + imgUrl);
								new SendMsgTask(1, imgUrl).start();
							}
						}
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * The dialog is built once and reused. Each choice makes a new timestamped jpg in cacheImg.
	 * Row 0 sends the camera there under request 212 unless the device has no camera, and any
	 * other row opens the gallery through IntentUtils.photoIntent.
	 */
	private void showImageSelectDialog() {
		if (cyListDialog == null) {
			cyListDialog = new CYListDialog(this, false, getString(R.string.dlg_tishi), null, new String[] {
					getString(R.string.personal_info_avatar_from_camera),
					getString(R.string.personal_info_avatar_from_photos) }, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						cyListDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					imageFile = new File(SDcardUtils.getCachePath(getApplicationContext(), "/cacheImg"), "" + System.currentTimeMillis() + ".jpg");
					switch (position) {
					case 0:
						if (!DeviceUtils.hasCamera(ChatActivity.this.getApplicationContext())) {
							ToastUtils.showShortToast(R.string.prompt_no_camera);
							return;
						}
						Intent from_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						from_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
						startActivityForResult(from_camera, 212);
						break;
					default:
						IntentUtils.photoIntent(ChatActivity.this);
						break;
					}
				}
			});
		}
		// Showing the dialog is skipped while the activity is finishing, and show failures are
		// only printed.
		if (!isFinishing()) {
			try {
				cyListDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds a fresh ChatAdapter for mList with the logged-in uid and partner, then jumps to the
	 * end; nothing happens when userInfo is null.
	 */
	private void setAdapter() {
		if (userInfo != null) {
			adapter = new ChatAdapter(loginInfo.getUid(), mList, fromTeacher, ChatActivity.this, adapterControl);
			mListView.setAdapter(adapter);
			setSelection();
		}
	}

	/**
	 * Loads one page of messages with the partner. Type 0 is the first load, and its rows replace
	 * mList; type 2 asks for the page before mList's first row, and its rows are prepended.
	 */
	private class QueryMsgTask extends BaseTask<Void, Void, List<ChatBean>> {
		private int type;

		public QueryMsgTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ChatBean> doInBackground(Void... params) {
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			if (!NetUtils.checkNetwork(FLParametersProxyFactory.getProxy().getContext())) {
				String body = FLParametersProxyFactory.getProxy().getDatabaseManager().queryJsonData("v1_chart_info");
				if (!StringUtils.isEmpty(body)) {
					ChatBean model = JsonUtils.parseDataToObject(body, ChatBean.class);

				}
			}

			// Without a logged-in user the result is null, which onPostExecute handles as a failed
			// load.
			if (userInfo == null) {
				return null;
			}
			List<ChatBean> list = new ArrayList<ChatBean>();
			Map<String, String> netParams = new HashMap<String, String>();
			if (userInfo != null) {
				Log.d("yhp","to_uid:"+fromTeacher.getUid());
				netParams.put("to_uid", Long.toString(fromTeacher.getUid()));
				// Paging sends type=down and refreshTime set to the created_at of mList's first
				// row; the first load sends only to_uid.
				if (type == 2) {
					if (mList != null && mList.size() > 0) {

						netParams.put("type", "down");

						netParams.put("refreshTime", Long.toString(mList.get(0).getCreated_at()));
					}
				}

				String[] results = NetUtils.postRequest(ChatActivity.this.getApplicationContext(),
						R.string.url_messagelist, netParams);
				System.out.println("result"+results[1]);
				// A "1001" status takes the parse path and returns the parsed list, even when it
				// is empty.
				if ("1001".equals(results[0])) {
					// steps over the response in growing chunks; the result is not used
					int count = 2048;
					int index = 0;
					while (index < results[1].length()) {
						index = count;
						count += count;
						if (results[1].length() < count) {
							count = results[1].length();
						}
					}
					JSONArray array_data = null;
					JSONObject object;
					try {
						object = new JSONObject(results[1]);
						
						array_data = object.getJSONArray("data");
					} catch (Exception e1) {
					}
					// A reply without a readable data array adds no rows.
					for (int i = 0; array_data != null && i < array_data.length(); i++) {
						try {
							// Every field read here is required: a missing key or wrong type
							// throws, and only that item is dropped. Rows with a non-zero type
							// also need an other object with pic, title, description and url.
							ChatBean bean = new ChatBean();
							JSONObject item = array_data.getJSONObject(i);
							bean.setContent(item.getString("content"));
							bean.setCreated_at(item.getLong("created_at"));
							bean.setFrom_id(item.getLong("from_id"));
							bean.setImg_res(item.getString("img_res"));
							bean.setLink_id(item.getLong("link_id"));
							bean.setMessage_id(item.getLong("message_id"));
							bean.setType(item.getInt("type"));
							bean.setTo_id(item.getLong("to_id"));
							if (item.getInt("type") != 0) {
								Other bean_other = new Other();
								JSONObject other = item.getJSONObject("other");
								bean_other.setPic(other.getString("pic"));
								bean_other.setTitle(other.getString("title"));
								bean_other.setDescription(other.getString("description"));
								bean_other.setUrl(other.getString("url"));
								bean.setOther(bean_other);
							}
							list.add(bean);
						} catch (Exception e) {
							continue;
						}
					}
                    return list;
				}
				else {
					// On any other status, a message containing the literal checked here yields an
					// empty list; any other non-empty message is shown as a long toast on the UI
					// thread, and the empty list is returned.
					if (!StringUtils.isEmpty(results[1])) {
						if(results[1].contains("没有")){
							list=new ArrayList<ChatBean>();
						}else{
						ToastUtils.showLongToastOnUI(ChatActivity.this, results[1]);
					}
					
				}}
				
			}
			return list;

		}

		@Override
		protected void onPostExecute(List<ChatBean> result) {
			super.onPostExecute(result);
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					System.out.println("result create at time : " + result.get(i).getCreated_at());
				}
			}
			mLoadDialogManager.closeLoadDialog();
			// Null result: the first load still builds the adapter, and querying is cleared so
			// loads can start again.
			if (result == null) {
				if (type == 0) {
					setAdapter();
					querying = false;
				} else if (type == 1) {
					setAdapter();
				}
				querying = false;
			} else if (result.size() == 0) {
				if (type == 0) {
					setAdapter();
				} else {
					querying = true;
				}
			} else {
				// The first load replaces the mList reference with the result before setAdapter
				// binds it.
				if (type == 0) {
					mList = result;
					setAdapter();
				} else {
					if (mList != null) {
						mList.addAll(0, result);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// Older rows go in front and the selection moves by their count: with
						// firstVisiblePosition 0 and 20 new rows the selection becomes 20, which
						// keeps the previous top message on screen.
						int indexSelection = firstVisiblePosition + result.size();
						if (indexSelection >= 0 && indexSelection < mList.size()) {
							mListView.setSelection(indexSelection);
						}
					}
				}
				querying = false;
			}
		}
	}

	/**
	 * Sends one message with the loading dialog shown. Type 1 treats content as a local image path
	 * that is uploaded first; any other type sends content as text.
	 */
	private class SendMsgTask extends BaseTask<Void, Void, ChatBean> {
		private int type;
		private String content;

		public SendMsgTask(int type, String content) {
			this.type = type;
			this.content = content;
			Log.d("yhp","chatactivity--SendMsgTask-type:>"+type);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadDialogManager.showLoadDialog();
		}

		@Override
		protected ChatBean doInBackground(Void... params) {
			ChatBean model = null;
			if (type == 1) {
				String policy = "";
				// The upload policy expires 5,000,000 seconds from now, about 58 days; the clock
				// is divided by 1000 because the expiry is in seconds.
				long EXPIRATION = System.currentTimeMillis() / 1000 + 5000000L;
				// The picked photo stays as it is; a scaled copy in the image cache is uploaded.
				String scaled = new File(SDcardUtils.getCachePath(ChatActivity.this, SDcardUtils.imageCache),
						System.currentTimeMillis() + ".jpg").getPath();
				ImageUtil.ZoomAndSave(content, scaled, 768, 358400,0);
				try {
					policy = UpYunUtils.makePolicy(StringUtils.makeToSAVE_KEY_IMG(), EXPIRATION, "YOUR_UPYUN_BUCKET");
				} catch (UpYunException e1) {
					e1.printStackTrace();
				}

				// The policy is signed with the API key appended after an ampersand, and the
				// scaled file is uploaded with that policy and signature.
				String signature = UpYunUtils.signature(policy + "&" + "YOUR_UPYUN_API_KEY");
				String[] upyunResults = NetUtils.upload(ChatActivity.this.getApplicationContext(), policy, signature,
						"YOUR_UPYUN_BUCKET", scaled, null);
				// Only a "1001" upload status with a non-empty returned value sends the message,
				// and that value becomes img_res; otherwise the upload's message is toasted and
				// the result stays null.
				if ("1001".equals(upyunResults[0]) && !StringUtils.isEmpty(upyunResults[1])) {
					if (!StringUtils.isEmpty(upyunResults[1])) {
						model = saveDataToServer(upyunResults[1]);
					}
				} else {
					ToastUtils.showShortToastOnUI(ChatActivity.this, upyunResults[1]);
				}
			} else {
				model = saveDataToServer(content);
			}
			return model;

		}

		/**
		 * Posts to the partner, with images as img_res and text as content. A "1001" reply is
		 * parsed into the ChatBean added to the list; any other reply is toasted and null is
		 * returned, as it is when login or user info is missing.
		 */
		private ChatBean saveDataToServer(String content) {
			ChatBean model = null;
			LoginInfo loginInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			if (loginInfo != null && userInfo != null) {
				Map<String, String> netParams = new HashMap<String, String>();
				if (userInfo != null) {
					netParams.put("to_uid", Long.toString(fromTeacher.getUid()));
					Log.d("yhp","chatactivity--sendmessage-type:>"+type);
					if (type == 1) {
						netParams.put("img_res", content);
					} else {
						netParams.put("content", content);
						 Log.d("yhp","chatactivity--type:>:"+type);
						}
					 Log.d("yhp","chatactivity--sendmessage:>:"+content);
					String[] results = NetUtils.postRequest(ChatActivity.this.getApplicationContext(),
							R.string.url_sentmessage, netParams);
					 Log.d("yhp","chatactivity--sendmessage-results[1]:>"+results[1]);
					if ("1001".equals(results[0])) {
						model = JsonUtils.parseDataToObject(results[1], ChatBean.class);
					} else {
						ToastUtils.showShortToastOnUI(ChatActivity.this, results[1]);
					}
				}
			}
			return model;

		}

		@Override
		protected void onPostExecute(ChatBean result) {
			super.onPostExecute(result);
			 Log.d("yhp","chatactivity--sendmessage-results[1]:>"+result);
			mLoadDialogManager.closeLoadDialog();
			// A null result changes nothing, so a failed text send keeps its text. On success the
			// text input is cleared, the reply goes to the end of mList, and the list is
			// refreshed, or built and scrolled to the end if no adapter exists yet.
			if (result != null) {
				if (type == 4) {
					 Log.d("yhp","type == Constants.TYPE_TEXT");
					et_content.setText(null);
				}
				if (mList != null) {
					mList.add(result);
					Log.d("yhp","mList:"+mList.size());
				}
				if (adapter != null) {
					Log.d("yhp","adapter != null");
					adapter.notifyDataSetChanged();
					setSelection();
				} else {
					Log.d("yhp","setAdapter");
					setAdapter();
				}
			}
		}
	}
}
