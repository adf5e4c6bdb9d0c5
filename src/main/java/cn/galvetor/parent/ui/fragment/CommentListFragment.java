/*
 * Pull-to-refresh list of comments for a record set through `setData`, with paging driven by the
 * `FLPullToUpdateListFragment` base. The record's class, `TrackRecord` or `LearningWeekly`,
 * decides both the fragment type and the id parameter sent to the server. `putExtraNetParams` adds
 * the direction and a `refreshTime` taken from the list ends, and `parseData` turns the JSON reply
 * into `CommentDetail` items. `getFragmentType` and `setListener` read the record, so `setData`
 * must come first for them to see it. Deletions are forwarded to an optional listener and mirrored
 * in the record's own list.
 */
package cn.galvetor.parent.ui.fragment;

import android.util.Log;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.control.CommentAdapter;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.application.FRAGMENT_TYPE;
import cn.galvetor.parent.bean.BaseComment;
import cn.galvetor.parent.bean.CommentDetail;
import cn.galvetor.parent.bean.LearningWeekly;
import cn.galvetor.parent.bean.LoginInfo;
import cn.galvetor.parent.bean.TrackRecord;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.helper.CommentHelper;
import cn.galvetor.parent.listener.IFLCommentListener;
import cn.galvetor.parent.ui.impl.FLPullToUpdateListFragment;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * 评论列表
 */
public class CommentListFragment extends
		FLPullToUpdateListFragment<CommentDetail> implements IFLCommentListener {

	private static final String TAG = "<CommentListFragment>";

	private BaseComment mBaseComment;
	private AudioHelper mCommentAudioHelper;

	private LoginInfo info;

	/**
	 * Optional listener; it is told about each deletion before the local list changes.
	 */
	private IFLCommentListener commentListener;

	public void setData(BaseComment baseComment) {
		this.mBaseComment = baseComment;
	}

	public void setOnIFLCommentListener(IFLCommentListener commentListener) {
		this.commentListener = commentListener;
	}

	@Override
	public FRAGMENT_TYPE getFragmentType() {
		// Creates a new audio helper on every call; `newAdapter` passes this field on, so it only
		// has a helper once this method has run.
		mCommentAudioHelper = new AudioHelper(activity.getApplicationContext(),
				R.drawable.voice3, R.anim.anim_playmusic, true);
		if (mBaseComment != null) {
			if (mBaseComment instanceof TrackRecord) {
				return FRAGMENT_TYPE.TYPE_TRACK_RECORD_COMMENT;
			} else if (mBaseComment instanceof LearningWeekly) {
				return FRAGMENT_TYPE.TYPE_LEARNING_WEEKLY_COMMENT;
			}
		}
		// Reached when there is no record or it is neither of the two known types.
		return null;
	}

	@Override
	public void initView() {
		super.initView();
		info = FLParametersProxyFactory.getProxy().getAccountManager()
				.getLoginInfo();

		// A colour resource serves as the divider, drawn 1 pixel high.
		mListView.setDivider(activity.getResources().getDrawable(
				R.color.color_list_item));
		mListView.setDividerHeight(1);
		mListView.setSelector(R.drawable.selector_bkg_item);
	}

	@Override
	public AutoLoadingListAdapter<CommentDetail> newAdapter() {
		return new CommentAdapter(list, mCommentAudioHelper, info);
	}

	@Override
	public Class<CommentDetail> getClazz() {
		return CommentDetail.class;
	}

	@Override
	public List<CommentDetail> parseData(String result) {
		Log.d("TTT", "parseData   json:" + result);
		return JsonUtils.parseDataToList(result, CommentDetail.class);
	}

	@Override
	public int putExtraNetParams(final int type,
			final Map<String, String> netParamsMap) {
		// The type may be changed before it is returned; with no record, no parameters are added
		// and the type comes back as given.
		int type_ = type;
		if (mBaseComment != null) {
			if (mBaseComment instanceof TrackRecord) {
				// 成长记录
				netParamsMap.put("grow_id", Long.toString(mBaseComment.getId()));
			} else if (mBaseComment instanceof LearningWeekly) {
				// 学习周报
				netParamsMap.put("weekly_id", Long.toString(mBaseComment
						.getId()));
			}

			// Type 2 asks for "down" and uses the last item's `created_at`; an empty list sends no
			// `refreshTime` and keeps 2. Any other type asks for "up" from the first item. For
			// example, type 1 with an empty list sends `refreshTime` "0" and returns 0.
			if (type_ == 2) {
				// 请求下拉
				netParamsMap.put("type", "down");
				if (list != null && list.size() > 0) {
					// 更新时间
					netParamsMap.put("refreshTime", Long
							.toString(list.get(list.size() - 1).getCreated_at()));
				}
			} else {
				// 请求上拉
				netParamsMap.put("type", "up");
				if (list != null && list.size() > 0) {
					netParamsMap.put("refreshTime", Long.toString(list.get(0)
							.getCreated_at()));
				} else {
					netParamsMap.put("refreshTime", "0");
					type_ = 0;
				}
			}
		}
		return type_;
	}

	@Override
	public void initPromptView() {
		initPromptView(getView());
	}

	@Override
	public String getTableName() {
		return null;
	}

	@Override
	public void setListener() {
		super.setListener();
		// Without a record, no helper is made, so item clicks and deletions are not wired.
		if (mBaseComment != null) {
			// 设置图片加载暂停
			mListView.setMyScrollListener(FLParametersProxyFactory.getProxy()
					.getImageManager().getScrollListener());
			CommentHelper helper = new CommentHelper(activity, this,
					mListView, mBaseComment, mLoadDialogManager);
			helper.setListener(this);
			helper.setOnItemClickListener();
		}
	}

	@Override
	public void onDeleteCommentSuccess(final int position) {
		if (LogUtils.DEBUG) {
			LogUtils.d(TAG, "删除评论成功=====>" + position);
		}
		if (mBaseComment != null && mBaseComment.getComments() != null) {
			if (commentListener != null) {
				commentListener.onDeleteCommentSuccess(position);
			}

			// The record's count never drops below zero.
			if (mBaseComment.getComment_num() > 0) {
				// 降低评论数
				mBaseComment.setComment_num(mBaseComment.getComment_num() - 1);
			}

			// Only positions below the list size change the list.
			if (list != null && position < list.size()) {
				// Only track records are matched by `grow_comment_id`; for weekly reports, the
				// record's own list is left as is.
				if (mBaseComment instanceof TrackRecord) {
					// 成长记录列表
					// 获取删除的ID
					String growId = list.get(position).getGrow_comment_id();
					for (CommentDetail bean : mBaseComment.getComments()) {
						if (bean.getGrow_comment_id() != null
								&& bean.getGrow_comment_id().equals(growId)) {
							// 删除相同ID
							mBaseComment.getComments().remove(bean);
							// Leaving the loop right after `remove` avoids the
							// `ConcurrentModificationException` the for-each iterator would throw
							// on its next step.
							break;
						}
					}
				}
				list.remove(position);

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onStop() {
		// Releases the player of the helper created in `getFragmentType` before stopping.
		if (mCommentAudioHelper != null) {
			mCommentAudioHelper.releaseMediaPlayer();
		}

		super.onStop();
	}
}
