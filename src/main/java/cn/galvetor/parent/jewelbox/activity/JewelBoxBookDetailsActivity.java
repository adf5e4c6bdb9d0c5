/*
 * Shows a picture-book detail screen built from values passed in the launching Intent. It loads
 * the cover picture with Volley and fetches the book's list of entries from the server in a
 * background task. onCreate binds the views, wires the back button, reads the extras and then
 * calls initView, which starts both the image load and the task. The task's onPostExecute stores
 * the result in both the adapter and the list field, and only then attaches the adapter. Tapping
 * an entry stops PlayerService, resets its shared playback state, and starts
 * JewelBoxBookPlayerActivity with the book's extras plus the tapped entry's fields.
 */
package cn.galvetor.parent.jewelbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.jewelbox.adapter.JewelBoxBookDetailListviewAdapter;
import cn.galvetor.parent.jewelbox.bean.JewelBoxBookDetailListviewBean;
import cn.galvetor.parent.jewelbox.tool.BitmapCache;
import cn.galvetor.parent.jewelbox.tool.PlayerService;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宝盒--绘本--详情界面
 * 
 */
public class JewelBoxBookDetailsActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	private ImageView jewelbox_book_details_pic;
	private TextView  jewelbox_book_details_name, jewelbox_book_details_author, jewelbox_book_details_views;
	private ListView mlistView;
	private JewelBoxBookDetailListviewAdapter adapter;
	
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	
	private String pic;
	private String title;
	private String author;
	private int views;
	private int tid;
	private String content_imgs;
	
	private TextView musicPlayer_backBtn, musicPlayer_title;
	
	private List<JewelBoxBookDetailListviewBean> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jewelboxbookdetails);
		findViewById();
		addOnClickListener();
		// Must run before initView, because initView shows title, author and views and loads pic
		// from the fields set here.
		getDataFromBundle();
		initView();
	}
	
	private void getDataFromBundle() {
		Bundle bundle = getIntent().getExtras();
		// Per Bundle, a missing int extra reads as 0 and a missing string extra reads as null.
		tid = bundle.getInt("detailsId");
		title = bundle.getString("detailsTitle");
		author = bundle.getString("detailsAuthor");
		pic = bundle.getString("detailsPic");
		views = bundle.getInt("detailsViews");
		content_imgs = bundle.getString("content_imgs");
	}

	private void findViewById() {
		musicPlayer_backBtn = (TextView) findViewById(R.id.musicPlayer_backBtn);
		musicPlayer_title = (TextView) findViewById(R.id.musicPlayer_title);
		jewelbox_book_details_name= (TextView) findViewById(R.id.jewelbox_book_details_name);
		jewelbox_book_details_author= (TextView) findViewById(R.id.jewelbox_book_details_author);
		jewelbox_book_details_views= (TextView) findViewById(R.id.jewelbox_book_details_views);
		jewelbox_book_details_pic = (ImageView) findViewById(R.id.jewelbox_book_details_pic);
		mlistView = (ListView) findViewById(R.id.jewelbox_book_details_list);
	}
	
	private void addOnClickListener() {
		musicPlayer_backBtn.setOnClickListener(this);
	}

	private void initView() {
		musicPlayer_backBtn.setBackgroundResource(R.drawable.backbtn);
		musicPlayer_title.setText("详情");
		jewelbox_book_details_name.setText(title);
		jewelbox_book_details_author.setText("by   "+author);
		jewelbox_book_details_views.setText(String.valueOf(views));

		// The placeholder jewelbox_book_wait is given as both the default and the error image, so
		// it stays visible until pic loads and remains if the load fails.
		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				jewelbox_book_details_pic, R.drawable.jewelbox_book_wait,
				R.drawable.jewelbox_book_wait);
		mImageLoader.get(pic, listener);
		
		// The task runs asynchronously, so list is still null when the adapter is built on the
		// next line; the rows arrive later through onPostExecute.
		new JewelBoxBookDetailsTask().execute();
		adapter = new JewelBoxBookDetailListviewAdapter(list, this.getApplicationContext());
		mlistView.setOnItemClickListener(this);
		// A zero height together with a null divider draws no separator between rows.
		mlistView.setDividerHeight(0);
		mlistView.setDivider(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.musicPlayer_backBtn:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any running PlayerService is stopped and its static mp3Infos and
		// MusicPlayerActivity.isPlaying are reset before the player activity opens.
		Intent it = new Intent(this, PlayerService.class);
		stopService(it);
		PlayerService.mp3Infos = null;
		MusicPlayerActivity.isPlaying = false;
		Intent intent = new Intent();
		intent.setClass(this, JewelBoxBookPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", 0);
		bundle.putString("detailsTitle", title);
		// position indexes list, which is assigned in the same onPostExecute that attaches the
		// adapter, so a row can only be tapped once list holds data.
		bundle.putString("En_name", list.get(position).getUser().getEn_name());
		bundle.putString("detailsPic", pic);
		bundle.putString("content_imgs", content_imgs);
		bundle.putString("media_res", list.get(position).getMedia_res());
		bundle.putInt("type", list.get(position).getType());
		bundle.putString("background_voice", list.get(position).getBackground_voice());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private class JewelBoxBookDetailsTask extends
			BaseTask<String, Void, List<JewelBoxBookDetailListviewBean>> {
		protected List<JewelBoxBookDetailListviewBean> doInBackground(
				String... furnished) {
			List<JewelBoxBookDetailListviewBean> json_list = null;
			UserInfo userInfo = FLParametersProxyFactory.getProxy()
					.getAccountManager().getUserInfo();
			// Without user info no request is sent and null is returned, so onPostExecute leaves
			// the list unset.
			if (userInfo != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("tid", String.valueOf(tid));
				String[] results = NetUtils.postRequest(getApplicationContext(), R.string.url_jewelboxbookdetails, params);
				// The body in results[1] is parsed only when results[0] equals "1001"; any other
				// code returns null.
				if ("1001".equals(results[0])) {
					// This parses the same body a second time, only for the log output.
					Log.d("TTT", "-------tid-------" + JsonUtils.parseDataToList(results[1], JewelBoxBookDetailListviewBean.class).toString());
					json_list = JsonUtils.parseDataToList(results[1], JewelBoxBookDetailListviewBean.class);
				}
			}
			return json_list;
		}
		
		protected void onPostExecute(List<JewelBoxBookDetailListviewBean> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Both references are needed: the adapter draws rows from adapter.list, while
				// onItemClick reads entries from the activity's list.
				adapter.list = result;
				list = result;
				mlistView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
