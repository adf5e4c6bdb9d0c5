/*
 * onCreate requests the video list for the "id" category extra. ListTask then either fills the
 * grid or shows a toast. A tap packs the chosen video's fields into the detail screen's extras.
 */
package cn.galvetor.parent.jewelbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.jewelbox.adapter.JewelBoxCloudListAdapter;
import cn.galvetor.parent.jewelbox.bean.JewelBoxCloudListGridBean;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The videos of a cloud classroom category ("id"); a video opens its detail.
 */
public class JewelBoxCloudListActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Filled when the reply arrives, and from the same list the adapter uses, so grid positions
	 * index it.
	 */
	private List<JewelBoxCloudListGridBean> list;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jewelbox_cloud_list);
		((TextView) findViewById(R.id.jewelbox_grid_title)).setText(R.string.title_cloud);
		findViewById(R.id.jewelbox_grid_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.jewelbox_grid_gv);
		gridView.setOnItemClickListener(this);
		// A missing extra sends category 0.
		new ListTask().start(getIntent().getIntExtra("id", 0));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JewelBoxCloudListGridBean video = list.get(position);
		Bundle bundle = new Bundle();
		bundle.putInt("id", video.getId());
		bundle.putString("title", video.getTitle());
		bundle.putString("pic", video.getPic());
		bundle.putString("video_url", video.getVideo_url());
		// The detail screen reads the video's id, title, picture and url from these extras, so it
		// needs no request of its own for them.
		startActivity(new Intent(this, JewelBoxCloudListDetailActivity.class).putExtras(bundle));
	}

	private class ListTask extends BaseTask<Integer, Void, String[]> {
		@Override
		protected String[] doInBackground(Integer... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("id", String.valueOf(params[0]));
			return NetUtils.postRequest(getApplicationContext(), R.string.url_jewelboxcloud_list, netParams);
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (result.length > 1 && "1001".equals(result[0])) {
				list = JsonUtils.parseDataToList(result[1], JewelBoxCloudListGridBean.class);
				gridView.setAdapter(new JewelBoxCloudListAdapter(list, JewelBoxCloudListActivity.this));
			} else {
				// When the server replied, its message in result[1] is shown. When there is no
				// second element, the generic network error string is shown.
				ToastUtils.showShortToast(result.length > 1 ? result[1] : getString(R.string.network_error));
			}
		}
	}
}
