/*
 * Turns taps on a comment list into a menu for each comment and carries out the action the user
 * picks. setOnItemClickListener must be called after construction to wire the list. A tap maps the
 * list position to an index in the shared BaseComment data and builds a menu whose entries depend
 * on whether the comment has voice and whether the logged-in user wrote it. The choice then opens
 * SendCommentActivity to reply, copies the text, or asks for confirmation and runs
 * DeleteCommentTask. That task posts the delete request in the background and, on the result
 * "1001", reports the index to the listener set by setListener.
 */
package cn.galvetor.parent.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.anim.control.Effectstype;
import cn.galvetor.parent.bean.BaseComment;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.listener.IFLCommentListener;
import cn.galvetor.parent.ui.activity.SendCommentActivity;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;
import cn.galvetor.parent.utils.ToastUtils;
import cn.galvetor.parent.view.CYListDialog;
import cn.galvetor.parent.view.niftydialog.NiftyDialogBuilder;

import java.util.HashMap;
import java.util.Map;

public class CommentHelper {

	/**
	 * The menu dialog is rebuilt on every tap, and its own item handler reads this field to
	 * dismiss it.
	 */
	private CYListDialog cyListDialog;
	
	/**
	 * The confirmation dialog is created on the first delete and reused afterwards, with its texts
	 * and click handlers applied again each time.
	 */
	private NiftyDialogBuilder niftyDialogBuilder;

	private Activity activity;

	private Fragment fragment;

	public ListView mCommentListView;

	/**
	 * Holds the comment list; its concrete type, TrackRecord or LearningWeekly, decides which
	 * comment id and URL a delete uses.
	 */
	private BaseComment data;

	/**
	 * Told of successful deletes; if it stays null, a delete only shows a toast.
	 */
	private IFLCommentListener listener;
	private LoadDialogManager mLoadDialogManager;

	public CommentHelper(Activity activity, Fragment fragment, ListView mCommentListView, BaseComment data,
			LoadDialogManager loadDialogManager) {
		this.activity = activity;
		this.fragment = fragment;
		this.mCommentListView = mCommentListView;
		this.data = data;
		this.mLoadDialogManager = loadDialogManager;
		System.out.println("now delete"+(data == null ? null : data.getComments()));
	}

	public void setListener(IFLCommentListener listener) {
		this.listener = listener;
	}

	/**
	 * Until this is called, taps do nothing; calling it replaces any item listener already set on
	 * the list.
	 */
	public void setOnItemClickListener() {
		mCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int itemPosition, long id) {
				// list positions include header views
				final int index = itemPosition - mCommentListView.getHeaderViewsCount();

				// Taps on headers (negative index) or past the last comment are ignored; e.g. with
				// one header, position 3 becomes index 2, which is valid only when there are at
				// least 3 comments.
				if (index >= 0 && data.getComments() != null && index <= data.getComments().size() - 1) {
					System.out.println("now delete11111111"+data.getComments()
							.get(index).getGrow_comment_id());
					// Without a logged-in user no menu is shown, because the entries depend on
					// comparing the user's uid with the comment's author.
					if (FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo() == null) {
						return;
					}
					// Voice comments get no Copy entry and the user's own comments get no Reply
					// entry, so the menu holds one to three items.
					final String[] items;
					if (data.getComments().get(index).getVoice_duration() > 0) {
						if (FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo().getUid() == data
								.getComments().get(index).getCommented_p_by()) {
							items = new String[] { activity.getString(R.string.dialog_word_delete) };
						} else {
							items = new String[] { activity.getString(R.string.dialog_word_reply),
									activity.getString(R.string.dialog_word_delete) };
						}
					} else {
						if (FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo().getUid() == data
								.getComments().get(index).getCommented_p_by()) {
							items = new String[] { activity.getString(R.string.dialog_word_delete),
									activity.getString(R.string.dialog_word_copy) };
						} else {
							items = new String[] { activity.getString(R.string.dialog_word_reply),
									activity.getString(R.string.dialog_word_delete),
									activity.getString(R.string.dialog_word_copy) };

						}
					}
					// The handler compares the tapped label with the string resources instead of
					// using the position, because the same action sits at different positions in
					// the four menu layouts.
					cyListDialog = new CYListDialog(activity, false, null, null, items, new ListView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Dismissal is guarded so that a finishing activity or an already
							// closed dialog does not raise an error.
							if (!activity.isFinishing() && cyListDialog != null && cyListDialog.isShowing()) {
								try {
									cyListDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (activity.getString(R.string.dialog_word_reply).equals(items[position])) {
								sendComment(index);
							} else if (activity.getString(R.string.dialog_word_delete).equals(items[position])) {
								if (niftyDialogBuilder == null) {
									niftyDialogBuilder = new NiftyDialogBuilder(activity,
											R.style.dialog_untran);
								}
								// The texts and both handlers are set again on every delete, so
								// the cached dialog acts on the index of the current tap.
								niftyDialogBuilder.withTitle(R.string.dlg_tishi)
										.withMessage(R.string.dialog_word_comment).isCancelableOnTouchOutside(false)
										.withEffect(Effectstype.SlideBottom).withDuration(300)
										.withButton1Text(R.string.dialog_word_ok)
										.withButton2Text(R.string.dialog_word_cancle)
										.setCustomView(R.layout.custom_view, activity)
										.setButton1Click(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!activity.isFinishing()) {
											try {
												niftyDialogBuilder.dismiss();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// Login is checked again when the user confirms, not only
										// when the menu opened.
										if (FLParametersProxyFactory.getProxy().getAccountManager()
												.getLoginInfo() != null) {
											// The id stays empty for any BaseComment that is
											// neither a TrackRecord nor a LearningWeekly.
											String id = "";
											if (data instanceof TrackRecord) {
												id = data.getComments().get(index).getGrow_comment_id();
											} else if (data instanceof LearningWeekly) {
												id = data.getComments().get(index).getWeek_comment_id();
											}
											// The index is passed as a string so that both task
											// parameters share one type; the task parses it back.
											new DeleteCommentTask()
													.start(new String[] { Integer.toString(index), id });
										}
									}
								}).setButton2Click(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!activity.isFinishing()) {
											try {
												niftyDialogBuilder.dismiss();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
								if (!activity.isFinishing()) {
									try {
										niftyDialogBuilder.show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								// Chooses the clipboard helper by platform level: 11 and above, or
								// older.
								if (android.os.Build.VERSION.SDK_INT >= 11) {
									StringUtils.copyToClipboardFromAPI11(activity,
											data.getComments().get(index).getContent());
								} else {
									StringUtils.copyToClipboardFromAPI8(activity,
											data.getComments().get(index).getContent());
								}
								ToastUtils.showShortToast(R.string.comment_copy);
							}
						}
					});
					if (!activity.isFinishing()) {
						try {
							cyListDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

	}

	private void sendComment(int position) {
		if (position >= 0 && data.getComments() != null && position < data.getComments().size()) {
			Intent intent = new Intent(activity, SendCommentActivity.class);
			intent.putExtra("INTENT_EXTRA_KEY_DATA", data);
			intent.putExtra("INTENT_EXTRA_KEY_TITLE",
					"@" + data.getComments().get(position).getEn_name() + "  ");
			// Started through the fragment so that the result with request code 209 reaches that
			// fragment.
			fragment.startActivityForResult(intent, 209);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	/**
	 * Runs one delete request. It shows the load dialog before the request, posts in the
	 * background, then closes the dialog and reports the outcome; params[0] is the comment index
	 * and params[1] the server comment id.
	 */
	private class DeleteCommentTask extends BaseTask<String, Void, String> {

		/**
		 * Set in doInBackground and read in onPostExecute, which runs after it, so the listener
		 * receives the index that was deleted.
		 */
		private int index;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadDialogManager.showLoadDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			index = Integer.parseInt(params[0]);
			LoginInfo loginBean = FLParametersProxyFactory.getProxy().getAccountManager().getLoginInfo();
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			// Both login and user info are required, because the sid parameter comes from the user
			// info.
			if (loginBean != null && userInfo != null) {
				Map<String, String> netParams = new HashMap<String, String>();
				netParams.put("sid", Long.toString(userInfo.getSid()));
				int postUrlRes = 0;
				if (data instanceof TrackRecord) {
					postUrlRes = R.string.url_delgrowcomment;
					netParams.put("grow_comment_id", params[1]);
				} else if (data instanceof LearningWeekly) {
					postUrlRes = R.string.url_delweekcomment;
					netParams.put("week_comment_id", params[1]);
				}
				// Only the first element of the response array is used as the result code.
				return NetUtils.postRequest(activity.getApplicationContext(), postUrlRes, netParams)[0];
			} else {
				ToastUtils.showShortToastOnUI(activity, R.string.prompt_login_null);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mLoadDialogManager.closeLoadDialog();
			System.out.println("这是结果"+result);
			// Only "1001" counts as success; null, returned when login is missing, or any other
			// reply shows the failure toast.
			if ("1001".equals(result)) {
				ToastUtils.showShortToast(R.string.prompt_delete_success);
				if (listener != null) {
					listener.onDeleteCommentSuccess(index);
				}
			} else {
				ToastUtils.showShortToast(R.string.prompt_delete_fail);
			}
		}

	}

}
