/*
 * Lets the user write a comment from text, emoji and an optional recorded voice clip, and then
 * post it. initView reads the title or reply name and the family flag from the intent, and
 * connects the emoji keyboard to the text field. fillData takes the target record, a
 * LearningWeekly or a TrackRecord, from the same intent. A clip comes back from RecordingActivity
 * through onActivityResult under request 208 and is kept in audioUrl and audioTime, which the
 * preview tap, the send check and SendCommentTask all read. Sending uploads the clip, posts the
 * text and clip URL, and on a parsed reply adds the comment to the record and returns that record
 * as the result.
 */
package cn.galvetor.parent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.AudioViewHolder;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.bean.BaseComment;
import cn.galvetor.parent.bean.CommentDetail;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.ui.IFLHomeFragment;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.upyun.UpYunException;
import cn.galvetor.parent.upyun.UpYunUtils;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.DeviceUtils;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;

import com.way.ui.emoji.EmojiKeyboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 
 * @Description: 发表点评
 */
public class SendCommentActivity extends FLActivity implements IFLHomeFragment, View.OnClickListener {
	
	private EditText et_content;
	private ImageView iv_phiz, iv_voice,iv_record;
	private EmojiKeyboard mFaceRoot;
	private View view_voice;
	private TextView tv_voice;

	/**
	 * Target record set in fillData. When it is null and login info exists, send finishes without
	 * posting, and onPostExecute updates and returns it only when it is non-null.
	 */
	private TrackRecord data;
	private Long family_data;
	/**
	 * Defaults to -1. The value 1 sets feedback mode: a fixed title, a hidden record button, and a
	 * result holding the text that is set before any post.
	 */
	private int family;
	/**
	 * Stays 0 unless a valid clip came back; every clip check tests it together with audioUrl.
	 */
	private int audioTime;
	private String audioUrl,replyName;
	private LearningWeekly learningWeekly;


	/**
	 * Releases the preview player when the screen stops, so playback started from the voice view
	 * does not keep running.
	 */
	@Override
	protected void onStop() {
		if (audioHelper != null)
			audioHelper.releaseMediaPlayer();
		super.onStop();
	}

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.activity_send_comment);
		TextView tv_title = (TextView) this.findViewById(R.id.common_view_top_tv_title);
		
		// The same extra serves as the header text and as the text the field starts with.
		replyName = this.getIntent().getStringExtra("INTENT_EXTRA_KEY_TITLE");
		if (!StringUtils.isEmpty(replyName)) {
			tv_title.setText(replyName);
		} else {
			
			tv_title.setText(R.string.comment_send);
		}
		
		RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.common_view_top_tv_left_layout);
		TextView tv_left = (TextView) this.findViewById(R.id.common_view_top_tv_left);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		relativeLayout.setOnClickListener(this);
		TextView tv_right = (TextView) this.findViewById(R.id.common_view_top_tv_right);
		tv_right.setText(R.string.title_send);
		tv_right.setOnClickListener(this);
		
		
		view_voice = this.findViewById(R.id.send_comment_ll_voice);
		iv_voice = (ImageView) this.findViewById(R.id.send_comment_iv_voice);
		tv_voice = (TextView) this.findViewById(R.id.send_comment_tv_musictime);
		et_content = (EditText) this.findViewById(R.id.send_comment_et_content);
		// Puts the cursor after the prefilled name so typing continues after it. An empty but
		// non-null name still sets empty text here.
		if (replyName!=null) {
			et_content.setText(replyName);
			CharSequence charSequence = et_content.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, replyName.length());
			}
		}
		iv_phiz = (ImageView) this.findViewById(R.id.send_comment_btn_phiz);
		iv_record = (ImageView) this.findViewById(R.id.send_comment_btn_voice);
		mFaceRoot = (EmojiKeyboard) this.findViewById(R.id.face_ll);
		family_data = getIntent().getLongExtra("family_data",-1);
		family = getIntent().getIntExtra("family",-1);
		// Feedback mode replaces the title set just above and removes the voice button, so no clip
		// can be recorded in this mode.
		if(family==1)
		{
			 tv_title = (TextView) this.findViewById(R.id.common_view_top_tv_title);
			 tv_title.setText("反馈");
			 iv_record.setVisibility(View.GONE);
		}

        // Emoji taps and the panel's backspace edit et_content directly, at its cursor, through
        // EmojiKeyboard's static helpers.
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
	public void fillData() {

	    // The keyboard request is posted on the panel view and runs 100 ms after fillData, not
	    // straight away.
	    mFaceRoot.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_content, 0);
            }
        }, 100);
		if (this.getIntent() != null) {
			Serializable serializable = this.getIntent().getSerializableExtra("INTENT_EXTRA_KEY_DATA");
			// A LearningWeekly extra is checked first. Otherwise a BaseComment extra is stored as
			// a TrackRecord, so at most one of learningWeekly and data is set.
			if (serializable != null && serializable instanceof LearningWeekly) {
					learningWeekly = (LearningWeekly) serializable;
		}else {
			if (serializable != null && serializable instanceof BaseComment) {
				data = (TrackRecord) serializable;
			}
		}
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to RESULT_OK for request 208, the code used when RecordingActivity is
        // started.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 208:
                        if (data != null) {
                            audioUrl = data.getStringExtra("INTENT_EXTRA_KEY_VOICE_PATH");
                            audioTime = data.getIntExtra("INTENT_EXTRA_KEY_VOICE_TIME", 0);
                            // Both a non-empty path and a positive length are required. Otherwise
                            // both are cleared, so later checks see no clip.
                            if (!StringUtils.isEmpty(audioUrl) && audioTime > 0) {
                                if (view_voice.getVisibility() == View.GONE) {
                                	view_voice.setVisibility(View.VISIBLE);
                                }

                                // The width is 100dp in pixels plus one pixel for each unit above
                                // 100, capped at +200 from 300 on. If 100dp is 300px, a length of
                                // 80 gives 300px, 150 gives 350px, and 400 gives 500px.
                                int defaultVoiceWidth = DeviceUtils.dip2px(FLParametersProxyFactory.getProxy().getContext(), 100.0F);
                                ViewGroup.LayoutParams voiceLayoutParams = ((View) iv_voice.getParent()).getLayoutParams();
                                if (voiceLayoutParams != null) {
                                    if (audioTime > 300) {
                                        voiceLayoutParams.width = defaultVoiceWidth + 200;
                                    } else {
                                        if (audioTime > 100) {
                                            voiceLayoutParams.width = audioTime - 100 + defaultVoiceWidth;
                                        } else {
                                            voiceLayoutParams.width = defaultVoiceWidth;
                                        }
                                    }
                                }
                                tv_voice.setText(audioTime + "''");
                            } else {
                                audioUrl = null;
                                audioTime = 0;
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }
	
	
	
	
	/**
	 * Back or Menu while the emoji panel is open only closes the panel and consumes the key; any
	 * other case gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) && mFaceRoot.getVisibility() == View.VISIBLE) {
            iv_phiz.setImageResource(R.drawable.selector_btn_phiz);
            mFaceRoot.setVisibility(View.GONE);
            handled = true;
        }else {
            handled = super.onKeyDown(keyCode, event);
        }
	    return handled;
	}

	@Override
	public void setListener() {
		iv_phiz.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		view_voice.setOnClickListener(this);
		// Lifting a finger on the field swaps the panel for the soft keyboard. Returning false
		// still lets the EditText handle the touch, for example to place the cursor.
		et_content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showInputMethod();
				}
				return false;
			}
		});
	}

	@Override
	public void changeAccount() {
		
	}

	/**
	 * Created on the first preview tap and reused afterwards; onStop releases the player held by
	 * audioHelper.
	 */
	AudioHelper audioHelper;
	AudioViewHolder holder;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_comment_ll_voice:
			
        	// Preview does nothing until a valid clip has been returned by the recorder.
        	if (!StringUtils.isEmpty(audioUrl) && audioTime > 0) {
           
        	    if (audioHelper == null) {
        	        audioHelper = new AudioHelper(getApplicationContext(), R.drawable.voice3, R.anim.anim_playmusic, false);
        	    }
        	    if (holder == null) {
        	        holder = new AudioViewHolder();
        	        holder.view_voice = view_voice;
        	        holder.tv_audio_time = tv_voice;
                    holder.pb_audio = (ProgressBar) this.findViewById(R.id.send_comment_pb_progress);
        	        holder.iv_audio = iv_voice;
        	    }
        	    holder.iv_audio.setTag(audioUrl);
        		audioHelper.onClick(audioUrl, audioTime, holder);
            }
        	break;
		case R.id.send_comment_btn_phiz:
			// When the panel is already open, showInputMethod closes it and restores the icon.
			if (mFaceRoot.getVisibility() == View.GONE) {
				iv_phiz.setImageResource(R.drawable.selector_btn_keyboard);
			    // 先收起软键盘，稍后再显示表情面板
                hideSoftInputFromWindow(); 
                mFaceRoot.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        mFaceRoot.setVisibility(View.VISIBLE);
                    }
                }, 100);
			} else {
				showInputMethod();
			}
			break;
		case R.id.send_comment_btn_voice:
		    // Request code 208 must match the case in onActivityResult, or the recorded clip is
		    // never picked up.
		    IntentUtils.startActivityForResult(this, RecordingActivity.class, 208, ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
			break;
		case R.id.common_view_top_tv_left_layout:
			this.finish();
			break;
		case R.id.common_view_top_tv_right:
			// Blocks sending only when the text is empty and there is also no clip.
			if (StringUtils.isEmpty(et_content.getText().toString())
					&& StringUtils.isEmpty(audioUrl)
					&& audioTime <= 0) {
				ToastUtils.showShortToast("内容不能为空~");
				return;
			}
			// In feedback mode the result carries send_int, the weekly record and the text. The
			// code then continues to the check below, which usually finishes with this result.
			if (family==1) {
				Intent intent = new Intent();
				intent.putExtra("send_int", 1);
				intent.putExtra("INTENT_EXTRA_KEY_DATA",
						learningWeekly);
			    Log.d("TTT", "et_content.getText().toString():"+et_content.getText().toString());
			    intent.putExtra("REQUEST_CODE_SENDCOMMENT_CONTENXT",
						et_content.getText().toString());
				setResult(RESULT_OK, intent);
			}
			// With no target record and login info present, the screen finishes here without any
			// network call. With no login info the task still starts, and it shows the login
			// prompt if user info is missing.
			if (data == null  && FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo() != null) {
				this.finish();
				return;
			}
			
			new SendCommentTask().start();
			break;
		}
	}
	
	/**
	 * Shows the load dialog before the work and closes it afterwards; the upload and the post both
	 * run in doInBackground.
	 */
	private class SendCommentTask extends BaseTask<Void, Void, CommentDetail> {
        
        /**
         * Remote URL of the uploaded clip. It stays null if the upload fails, and sendText then
         * posts text only.
         */
        private String upyunAudioUrl = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadDialogManager.showLoadDialog();
		}
		
		@Override
		protected CommentDetail doInBackground(Void... params) {
			CommentDetail commentDetail = null;
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			if (userInfo == null) {
				ToastUtils.showShortToastOnUI(SendCommentActivity.this, R.string.prompt_login_null);
				
			} else {
			
				if (!StringUtils.isEmpty(audioUrl) && audioTime > 0) {
					String policy = "";
					try {
						// Expiry is current epoch seconds plus 5,000,000 seconds, about 58 days.
						long EXPIRATION = System.currentTimeMillis() / 1000 + 5000000L;
						// 生成口令
						policy = UpYunUtils.makePolicy(StringUtils.makeToSAVE_KEY_VOICE(), EXPIRATION, "galvetor-file");
					} catch (UpYunException e) {
						e.printStackTrace();
					}
					String signature = UpYunUtils.signature(policy + "&" + "UPYUN_API_KEY_PLACEHOLDER");
					String[] upyunResults = NetUtils.upload(SendCommentActivity.this.getApplicationContext(), policy, signature, "galvetor-file", audioUrl, null);
					// The remote URL is kept only when the first element equals "1001" and the
					// second is non-empty.
					if ("1001".equals(upyunResults[0])) {
					    if (!StringUtils.isEmpty(upyunResults[1])) {
					        upyunAudioUrl = upyunResults[1];
					    }
					}
				}
				// Runs even when the upload failed, so any text is still posted without the clip.
				commentDetail = sendText(userInfo);
			}

			return commentDetail;
		}

		private CommentDetail sendText(UserInfo userInfo) {
            String[] results;
            CommentDetail commentDetail = null;
            // A local clip whose upload failed does not count here, so if the text is empty as
            // well nothing is posted and null is returned.
            if (userInfo != null && (!StringUtils.isEmpty(upyunAudioUrl) || !StringUtils.isEmpty(et_content.getText().toString()))) {
            	LoginInfo logInfo = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
                Map<String, String> params = new HashMap<String, String>();
                // Assumes login info is non-null whenever user info is.
                params.put("token", logInfo.getToken());
                if (!StringUtils.isEmpty(upyunAudioUrl)) {
                	
                	params.put("voice_res", upyunAudioUrl);
                	params.put("voice_duration", Integer.toString(audioTime));
                	
                }
                if (!StringUtils.isEmpty(et_content.getText().toString())) {
					if(!StringUtils.isEmpty(replyName))
					{
						// When a reply name is set, the field already starts with it, so its text is
						// posted as it is.
						params.put("content", et_content.getText().toString());
					}else {
						params.put("content", et_content.getText().toString());
					}
                }
                int urlId = 0;
                // The field is typed TrackRecord, so this is true whenever data is non-null.
                // Otherwise urlId stays 0 and no grow_id is sent.
                if (data instanceof TrackRecord) {
                	Log.d("TTT", "sendcomment    data?:"+data.getGrow_id());
                	params.put("grow_id", Long.toString(data.getGrow_id()));
                	urlId = R.string.url_postgcomment;
                }
                results = NetUtils.postRequest(SendCommentActivity.this.getApplicationContext(), urlId, params);
                Log.d("TTT", "results[0]"+results[0]);
                Log.d("TTT", "results[1]"+results[1]);
                // On "1001" the body is parsed into the new comment, and a parse failure leaves
                // null. Any other code shows the second element as a toast.
                if ("1001".equals(results[0])) {
                    try {
                    	commentDetail = JsonUtils.parseDataToObject(results[1], CommentDetail.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showLongToastOnUI(SendCommentActivity.this, results[1]);
                }
            }
            return commentDetail;
        }
		/**
		 * A null result or a null record leaves the screen open with the dialog closed. Otherwise
		 * the new comment goes first in the list, the count rises by one, and the record becomes
		 * the result.
		 */
		@Override
		protected void onPostExecute(CommentDetail result) {
			super.onPostExecute(result);
			mLoadDialogManager.closeLoadDialog();
			
			// UI操作
			if (result != null) {
				if (data != null) {
					if (data.getComments() == null) {
						data.setComments(new ArrayList<>());
					}
					data.getComments().add(0, result);
					data.setComment_num(data.getComment_num() + 1);
					
						Intent intent = new Intent();
						intent.putExtra("INTENT_EXTRA_KEY_DATA", data);
						setResult(RESULT_OK, intent);
						SendCommentActivity.this.finish();
					
				
			}			
			}
		}
		
	}
	
	/**
	 * Resets the emoji icon and hides the panel before asking for the keyboard, so the two never
	 * show at once through this path.
	 */
	private void showInputMethod() {
	    iv_phiz.setImageResource(R.drawable.selector_btn_phiz);
	    mFaceRoot.setVisibility(View.GONE);
		try {
		    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_content, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

    /**
     * Hides the keyboard using the text field's window token; errors are only printed.
     */
    private void hideSoftInputFromWindow() {
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.et_content.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
