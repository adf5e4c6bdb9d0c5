/*
 * The screen can be filled from either of two sources. With flag 1 it requests the reading by
 * "id", and ReadingTask passes the reply to show. With any other flag, show takes the extras
 * directly. show splits the pages into a ViewPager and starts two independent MediaPlayers, one
 * for the reading's voice and one for the background music. onDestroy releases both players.
 */
package cn.galvetor.parent.jewelbox.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.jewelbox.bean.JewelBoxBookDetailListviewBean;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a picture book: its pages (content_imgs) one at a time, with the reading's voice
 * (media_res) over its background music (background_voice). flag 0 brings all of them as
 * extras; flag 1 brings only the reading's "id", and the reading is fetched.
 */
public class JewelBoxBookPlayerActivity extends Activity {

	private ViewPager pager;
	private TextView tv_index;
	private MediaPlayer voice, background;
	/**
	 * Starts out empty so the page counter has a length before show runs. For example, a page
	 * change before the reply arrives would read "n/0".
	 */
	private String[] pages = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jewelbox_book_player);
		pager = (ViewPager) findViewById(R.id.book_player_vp);
		tv_index = (TextView) findViewById(R.id.book_player_tv_index);
		findViewById(R.id.book_player_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions start at 0, so the first page reads "1/3" for a three-page book.
				tv_index.setText((position + 1) + "/" + pages.length);
			}
		});
		Bundle bundle = getIntent().getExtras();
		// Only flag 1 triggers the request. Any other value, including an absent flag (0), reads
		// every field from the extras.
		if (bundle.getInt("flag") == 1) {
			new ReadingTask().start(bundle.getInt("id"));
		} else {
			show(bundle.getString("detailsTitle"), bundle.getString("content_imgs"), bundle.getString("media_res"),
					bundle.getString("background_voice"));
		}
	}

	private void show(String title, String contentImgs, String mediaRes, String backgroundVoice) {
		((TextView) findViewById(R.id.book_player_tv_title)).setText(title);
		// content_imgs is a comma-separated list of image urls. For example, "a.jpg,b.jpg,c.jpg"
		// gives three pages. Null or empty gives no pages and a counter of "0/0".
		pages = StringUtils.isEmpty(contentImgs) ? new String[0] : contentImgs.split(",");
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a new ImageView that is loaded asynchronously and removed again in
				// destroyItem. The pager keeps only the pages near the current one.
				ImageView page = new ImageView(container.getContext());
				FLParametersProxyFactory.getProxy().getImageManager().displayImage(pages[position], page);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		tv_index.setText(pages.length == 0 ? "0/0" : "1/" + pages.length);
		// Both tracks start on their own as soon as each is prepared. Neither is tied to the page
		// being shown.
		voice = play(mediaRes);
		background = play(backgroundVoice);
	}

	private static MediaPlayer play(String url) {
		// A missing url gives a null player, which onDestroy skips.
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(url);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// If setDataSource throws, the player is still returned unprepared and is released in
			// onDestroy like the other.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return player;
	}

	@Override
	protected void onDestroy() {
		for (MediaPlayer player : new MediaPlayer[] { voice, background }) {
			if (player != null) {
				player.release();
			}
		}
		super.onDestroy();
	}

	private class ReadingTask extends BaseTask<Integer, Void, String[]> {
		@Override
		protected String[] doInBackground(Integer... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("id", String.valueOf(params[0]));
			return NetUtils.postRequest(getApplicationContext(), R.string.url_jewelboxbookreading, netParams);
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Only a reply whose first element is "1001" is used. Anything else leaves the screen
			// empty without a message.
			if (result.length > 1 && "1001".equals(result[0])) {
				JewelBoxBookDetailListviewBean reading = JsonUtils.parseDataToObject(result[1],
						JewelBoxBookDetailListviewBean.class);
				// The same reply is read twice. The bean provides the reading's audio urls, and
				// the raw "data" object provides the book's title and pages.
				com.alibaba.fastjson.JSONObject book = com.alibaba.fastjson.JSON.parseObject(result[1])
						.getJSONObject("data");
				show(book.getString("title"), book.getString("content_imgs"), reading.getMedia_res(),
						reading.getBackground_voice());
			}
		}
	}
}
