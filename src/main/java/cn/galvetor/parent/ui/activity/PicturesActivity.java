/*
 * initView finds the pager and the index label, and setListener keeps the label in step with the
 * page. fillData builds one ImageView per url, and tapping any picture closes the screen. When an
 * audio url is given, an AudioHelper drives the corner label: onGetView sets it up and each tap is
 * passed to onClick. The helper's player is released in onDestroy.
 */
package cn.galvetor.parent.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.AudioViewHolder;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.AudioHelper;
import cn.galvetor.parent.ui.impl.FLActivity;
import cn.galvetor.parent.utils.StringUtils;

import java.util.ArrayList;

/**
 * Shows the pictures in "urls" one at a time, from "index"; where "audioUrl" is given, the
 * record's voice ("audioTime" seconds) plays from the corner.
 */
public class PicturesActivity extends FLActivity {

	private ArrayList<String> urls;
	private ViewPager pager;
	private TextView tv_index;
	private AudioHelper audioHelper;

	@Override
	public ANIMATION_TYPE initView() {
		setContentView(R.layout.pictures);
		pager = (ViewPager) findViewById(R.id.pictures_vp);
		tv_index = (TextView) findViewById(R.id.pictures_tv_index);
		return ANIMATION_TYPE.TYPE_RIGHT_IN_RIGHT_OUT;
	}

	@Override
	public void setListener() {
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based; example: the third of five pictures shows 3/5.
				tv_index.setText((position + 1) + "/" + urls.size());
			}
		});
	}

	@Override
	public void fillData() {
		urls = getIntent().getStringArrayListExtra("urls");
		// A missing list becomes an empty one, so neither the adapter nor the label ever sees
		// null.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, so this is a plain identity
				// test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Built anew each time the pager asks for a page; destroyItem removes it, so only
				// pages near the current one stay in the container.
				ImageView picture = new ImageView(container.getContext());
				picture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The stored value is passed through StringUtils.makeToUpyunKey_image before
				// loading.
				FLParametersProxyFactory.getProxy().getImageManager().displayImage(
						StringUtils.makeToUpyunKey_image(urls.get(position)), picture);
				container.addView(picture);
				return picture;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		// For index 0 no page change fires, so the label is set directly on the next line.
		pager.setCurrentItem(index);
		// An empty list shows no counter instead of 1/0.
		tv_index.setText(urls.isEmpty() ? "" : (index + 1) + "/" + urls.size());
		final String audioUrl = getIntent().getStringExtra("audioUrl");
		if (!StringUtils.isEmpty(audioUrl)) {
			// The helper exists only when there is audio, which is why onDestroy checks it for
			// null.
			audioHelper = new AudioHelper(getApplicationContext(), R.drawable.voice3, R.anim.anim_playmusic, false);
			final AudioViewHolder holder = new AudioViewHolder();
			holder.tv_audio_time = (TextView) findViewById(R.id.pictures_tv_audio);
			holder.tv_audio_time.setVisibility(View.VISIBLE);
			// A missing length reads as 0 seconds.
			final int audioTime = getIntent().getIntExtra("audioTime", 0);
			audioHelper.onGetView(audioUrl, audioTime, holder);
			holder.tv_audio_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same url, length and holder are passed as in onGetView, so the helper
					// works on the same label.
					audioHelper.onClick(audioUrl, audioTime, holder);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (audioHelper != null) {
			audioHelper.releaseMediaPlayer();
		}
		super.onDestroy();
	}
}
