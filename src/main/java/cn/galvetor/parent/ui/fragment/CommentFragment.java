/*
 * Shows the comments of one record, received as a `BaseComment` under the "INTENT_EXTRA_KEY_DATA"
 * argument, with a count label that lives in the host activity. `initView` reads the argument and
 * finds the views. `setListener` and `fillData` both use those views, so they depend on `initView`
 * having run first. `fillData` sets the count and, after a short delay, builds the list footer and
 * adapter. Send results (request 209), delete results (219) and the helper's delete callback all
 * edit the record's comment list and count in place, then set `modified` so a caller can tell the
 * data changed.
 */
package cn.galvetor.parent.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.control.CommentAdapter;
import cn.galvetor.parent.bean.BaseComment;
import cn.galvetor.parent.bean.CommentDetail;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.helper.CommentHelper;
import cn.galvetor.parent.listener.IFLCommentListener;
import cn.galvetor.parent.ui.activity.SendCommentActivity;
import cn.galvetor.parent.ui.impl.FLFragment;
import cn.galvetor.parent.utils.LogUtils;
import cn.galvetor.parent.view.ListViewFoot;
import cn.galvetor.parent.view.OnShowLast;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评论Fragment
 */
public class CommentFragment extends FLFragment implements
		IFLCommentListener, OnShowLast, View.OnClickListener {

	/**
	 * Login info of the current account, handed to `CommentAdapter` when the list is built.
	 */
	private LoginInfo info;

	private static final String TAG = "<CommentFragment>";

	/**
	 * Stays null when the argument is missing or of another type; `onClick` and `fillData` then do
	 * nothing beyond hiding the progress bar.
	 */
	private BaseComment mBaseComment;

	// 评论
	private TextView tv_comment;

	private ListView mCommentListView;
	private CommentAdapter mCommentAdapter;

	private AudioHelper mCommentAudioHelper;

	// 被评论 id
	private Long grow_id;
	private Long datagrow;

	/**
	 * Set by both activity results whenever they carry a `BaseComment`, and by every
	 * `onDeleteCommentSuccess` call even when the position is out of range; nothing here resets
	 * it.
	 */
	private boolean modified;

	/**
	 * 判断是否发生刷新
	 * 
	 * @return
	 */
	public boolean getModified() {
		return modified;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the `container` argument is not used.
		return inflater.inflate(R.layout.fragment_comment, null);
	}

	@Override
	public void initView() {
		// The count label and the "comment_view" button are looked up in the activity, not in this
		// fragment's view, so they must exist in the host layout.
		tv_comment = (TextView) activity.findViewById(R.id.comment_tv_count);
		mCommentListView = (ListView) getView().findViewById(R.id.comment_lv);
		info = FLParametersProxyFactory.getProxy().getAccountManager()
				.getLoginInfo();

		if (getArguments() != null) {
			Serializable mData = getArguments().getSerializable(
					"INTENT_EXTRA_KEY_DATA");
			// The `instanceof` test also rejects null.
			if (mData != null && mData instanceof BaseComment) {
				mBaseComment = (BaseComment) mData;
				Log.d("TTT", "mBaseComment:" + mBaseComment);
			}
		}
	}

	public void setGrow_id(Long grow_id, long datagrowid) {
		this.grow_id = grow_id;
		this.datagrow = datagrowid;
	}

	public void setVisibility(int visibility) {
		// `getView()` is null before the view is created and after it is destroyed, so the call is
		// skipped then.
		if (getView() != null) {
			getView().setVisibility(visibility);
		}
	}

	@Override
	public void setListener() {
		System.out.println("CommentFragment ------------->"
				+ (mBaseComment == null ? null : mBaseComment.getComments()));
		// 评论
		activity.findViewById(R.id.comment_view).setOnClickListener(this);

		mCommentListView.setOnScrollListener(FLParametersProxyFactory
				.getProxy().getImageManager().getScrollListener());
		// The helper receives `mBaseComment`, which may be null, and reports deletions back
		// through `onDeleteCommentSuccess`.
		CommentHelper helper = new CommentHelper(activity, this,
				mCommentListView, mBaseComment, mLoadDialogManager);
		helper.setListener(this);
		helper.setOnItemClickListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发表评论
		case R.id.comment_view:
			if (mBaseComment != null) {
				Intent intent = new Intent(activity, SendCommentActivity.class);
				Log.d("TTT", "commentfragment  mBaseComment:" + mBaseComment);

				intent.putExtra("INTENT_EXTRA_KEY_DATA", mBaseComment);
				// Request code 209 is the one `onActivityResult` treats as a sent comment.
				startActivityForResult(intent, 209);
				activity.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void fillData() {
		// Without a record, only the progress bar is hidden; the count label and the adapter stay
		// untouched.
		if (mBaseComment == null) {
			// 隐藏加载框
			getView().findViewById(R.id.comment_pb).setVisibility(View.GONE);
		} else {
			Log.d("TAG", "mBaseComment---------->" + mBaseComment.getComment_num());

			// For example, a null comment list with a count of 3 still shows "0".
			if (mBaseComment.getComments() != null
					&& mBaseComment.getComment_num() > 0) {
				tv_comment.setText(Integer.toString(mBaseComment
						.getComment_num()));

			} else {
				tv_comment.setText("0");
			}

			mCommentAudioHelper = new AudioHelper(activity
					.getApplicationContext(), R.drawable.voice3,
					R.anim.anim_playmusic, false);
			// The footer and adapter are set up 50 ms later; the `isAdded` check drops that work
			// if the fragment was detached in the meantime.
			mCommentListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The detail replaces this fragment when its full record arrives.
					if (!isAdded()) {
						return;
					}
					ListViewFoot listViewFoot = null;
					// 加载页脚
					View footerView = View.inflate(activity,
							R.layout.list_view_footer, null);
					listViewFoot = new ListViewFoot();
					listViewFoot.footer = footerView;
					listViewFoot.notice = footerView
							.findViewById(R.id.list_view_footer_notice);
					listViewFoot.noticeTextView = (TextView) footerView
							.findViewById(R.id.list_view_footer_notice_textview);
					listViewFoot.progressView = footerView
							.findViewById(R.id.list_view_footer_loading);

					// The footer is added before `setAdapter`, which older `ListView` versions
					// require.
					mCommentListView.addFooterView(footerView);

					mCommentAdapter = new CommentAdapter(mBaseComment
							.getComments(), mCommentAudioHelper, info);
					mCommentAdapter.setFooter(listViewFoot);
					// 加载全部
					mCommentAdapter.setAutoLoading(false);
					Log.d("TTT", "mBaseComment.getComments():"
							+ mBaseComment.getComments());
					// The flag is chosen by list size: 5 or more comments give true, 4 give false,
					// and a null list gives false.
					if (mBaseComment.getComments() != null
							&& mBaseComment.getComments().size() >= 5) {
						mCommentAdapter.setLoadAll(true);
					} else {
						mCommentAdapter.setLoadAll(false);
					}

					// The adapter calls back `onShowLast`, which only shows a toast.
					mCommentAdapter.setOnShowLast(CommentFragment.this);
					mCommentListView.setAdapter(mCommentAdapter);
					getView().findViewById(R.id.comment_pb).setVisibility(
							View.GONE);
				}
			}, 50L);

		}
	}

	/**
	 * 请求发送评论之后的返回事件
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 评论发送返回
			case 209:
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, "发送评论=====>");
				}
				if (data != null) {
					Serializable mData = data
							.getSerializableExtra("INTENT_EXTRA_KEY_DATA");
					if (mData != null && mData instanceof BaseComment) {
						BaseComment object = (BaseComment) mData;
						// 做过修改，必须刷洗
						modified = true;

						// Only the first comment of the returned record is used. It is put at
						// index 0 and the count goes up by one, for example from 4 to 5.
						if (mBaseComment != null && object.getComments() != null
								&& object.getComments().size() > 0) {
							if (mBaseComment.getComments() == null) {
								mBaseComment
										.setComments(new ArrayList<CommentDetail>());
							}
							// 添加到头条
							mBaseComment.getComments().add(0,
									object.getComments().get(0));
							// 更新评论个数
							mBaseComment.setComment_num(mBaseComment
									.getComment_num() + 1);
							if (mCommentAdapter != null) {
								mCommentAdapter.notifyDataSetChanged();
							}
							tv_comment.setText(Integer.toString(mBaseComment
									.getComment_num()));
						}
					}
				}
				break;
			// 删除评论
			case 219:
				if (LogUtils.DEBUG) {
					LogUtils.d(TAG, "删除评论=====>");
				}
				if (data != null) {
					Serializable mData = data
							.getSerializableExtra("INTENT_EXTRA_KEY_DATA");
					if (mData != null && mData instanceof BaseComment) {
						BaseComment object = (BaseComment) mData;
						// 做过修改，必须刷洗
						modified = true;

						if (mBaseComment != null) {
							if (mBaseComment.getComments() != null) {
								mBaseComment.getComments().clear();
								if (object.getComments() != null) {
									mBaseComment.getComments().addAll(
											object.getComments());
								}
							}
							mBaseComment.setComment_num(object.getComment_num());
							if (mBaseComment.getComment_num() > 0) {
								tv_comment.setText(Integer
										.toString(mBaseComment.getComment_num()));
							} else {
								tv_comment.setText("0");
							}
							// 刷新界面
							if (mCommentAdapter != null) {
								mCommentAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDeleteCommentSuccess(int position) {
		modified = true;
		// The position must lie within the current list; otherwise only `modified` changes.
		if (mBaseComment != null && mBaseComment.getComments() != null
				&& position > -1 && position < mBaseComment.getComments().size()) {
			// The count is decremented only while positive, so it never goes below zero.
			if (mBaseComment.getComment_num() > 0) {
				mBaseComment.setComment_num(mBaseComment.getComment_num() - 1);
			}

			if (mBaseComment.getComment_num() > 0) {
				tv_comment.setText(Integer.toString(mBaseComment
						.getComment_num()));
			} else {
				tv_comment.setText("0");
			}
			mBaseComment.getComments().remove(position);
			// The adapter is null until the delayed setup in `fillData` has run.
			if (mCommentAdapter != null) {
				mCommentAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onShowLast(final int type) {
		// The `type` argument is ignored; every call shows the same toast.
		Toast.makeText(getActivity(), "没有更多了~~", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStop() {
		// Releases the player created in `fillData` whenever the fragment stops.
		if (mCommentAudioHelper != null) {
			mCommentAudioHelper.releaseMediaPlayer();
		}

		super.onStop();

	}

}
