/*
 * Shows a cloud video's title and picture from the extras and requests its comments by id when it
 * opens. Play hands video_url to VideoPlayerActivityNew. The comment button opens the comment
 * screen for a result, and a result marked "refresh_true" requests the comments again.
 */
package cn.galvetor.parent.jewelbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.jewelbox.adapter.JewelBoxCloudListDetailAdapter;
import cn.galvetor.parent.jewelbox.bean.JewelBoxCloudListDetailBean;
import cn.galvetor.parent.jewelbox.tool.ListViewForScrollView;
import cn.galvetor.parent.ui.activity.VideoPlayerActivityNew;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A cloud classroom video: its picture, playback, and its comments; the comment button opens
 * JewelBoxCloudCommentActivity and the list reloads when a comment was sent.
 */
public class JewelBoxCloudListDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept so both the comment request and the comment screen use the same video id.
	 */
	private int id;
	private String videoUrl;
	private ListViewForScrollView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jewelbox_cloud_list_detail);
		Bundle bundle = getIntent().getExtras();
		id = bundle.getInt("id");
		videoUrl = bundle.getString("video_url");
		((TextView) findViewById(R.id.jewelbox_grid_title)).setText(bundle.getString("title"));
		FLParametersProxyFactory.getProxy().getImageManager().displayImage(bundle.getString("pic"),
				(ImageView) findViewById(R.id.jewelbox_cloud_detail_pic));
		listView = (ListViewForScrollView) findViewById(R.id.jewelbox_cloud_detail_lv);
		findViewById(R.id.jewelbox_grid_back).setOnClickListener(this);
		findViewById(R.id.jewelbox_cloud_detail_play).setOnClickListener(this);
		findViewById(R.id.jewelbox_cloud_detail_comment).setOnClickListener(this);
		new CommentsTask().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jewelbox_grid_back:
			finish();
			break;
		case R.id.jewelbox_cloud_detail_play:
			startActivity(new Intent(this, VideoPlayerActivityNew.class)
					.putExtra(VideoPlayerActivityNew.INTENT_KEY_VIDEO_URL, videoUrl));
			break;
		case R.id.jewelbox_cloud_detail_comment:
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			// Request code 1 is passed but never checked. onActivityResult relies only on the
			// result code and the extra.
			startActivityForResult(new Intent(this, JewelBoxCloudCommentActivity.class).putExtras(bundle), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three conditions must hold. A cancelled screen, or one returning without the extra,
		// leaves the list as it is.
		if (resultCode == RESULT_OK && data != null && data.getStringExtra("refresh_true") != null) {
			// on the serial executor, after the comment screen's send that is still running there
			new CommentsTask().execute();
		}
	}

	private class CommentsTask extends BaseTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("id", String.valueOf(id));
			return NetUtils.postRequest(getApplicationContext(), R.string.url_jewelboxcloud_commentlist, netParams);
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (result.length > 1 && "1001".equals(result[0])) {
				// A new adapter replaces the old one on every load, so a reload shows the full new
				// list. A failed reply keeps whatever was shown before.
				listView.setAdapter(new JewelBoxCloudListDetailAdapter(
						JsonUtils.parseDataToList(result[1], JewelBoxCloudListDetailBean.class),
						JewelBoxCloudListDetailActivity.this));
			}
		}
	}
}
