/*
 * Runs the CLOUD CLASSROOM screen: three category buttons labelled from one server request and an
 * auto-scrolling banner pager filled from a second request. onCreate starts both tasks.
 * BoxFragmentCloudTask stores the categories in list and labels the buttons. BoxCloudAdvTask
 * stores recommentlist and calls coverByViewPager, which builds one ImageView per item, the dot
 * indicators and the pager, then starts a background thread. That thread and the page-change
 * listener share atomicInteger as the current page: the thread posts it to viewHandler to move the
 * pager and advances it every three seconds, while a manual swipe resets it in onPageSelected.
 */
package cn.galvetor.parent.jewelbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.bean.UserInfo;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.helper.LoadDialogManager;
import cn.galvetor.parent.jewelbox.bean.JewelBoxCloudListGridBean;
import cn.galvetor.parent.jewelbox.bean.JewelBoxCloudMainBean;
import cn.galvetor.parent.jewelbox.tool.BitmapCache;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 宝盒-CLOUD CLASSROOM
 * 
 */
public class JewelBoxCloudActivity extends Activity implements
		View.OnClickListener {

	private TextView btnBack;
	private TextView title, cat_name1, cat_name2, cat_name3, ad_title;
	private RelativeLayout btnFirst, btnSecond, btnThird;
	private LinearLayout ad_viewpager;

	private RequestQueue mQueue;
	private ImageLoader mImageLoader;

	/**
	 * Categories from BoxFragmentCloudTask; the three buttons read indexes 0, 1 and 2.
	 */
	private List<JewelBoxCloudMainBean> list;
	private List<JewelBoxCloudListGridBean> recommentlist;

	/** 广告滚动 **/
	private ViewPager adViewPager;
	/**
	 * One ImageView per banner item, served as pager pages in the same order as recommentlist.
	 */
	private List<View> views;
	private ViewGroup group;
	/**
	 * Dot indicators, parallel to views; its length also bounds the auto-scroll index.
	 */
	private ImageView[] imageViews;
	protected LoadDialogManager mLoadDialogManager;
	/** 当前创建的小圆点视图 */
	private ImageView points;
	/** 顺序切换视图自增id */
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	/** 是否循环广告切换 */
	private boolean isContinue = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_box_cloud);
		findViewById();
		addOnClickListener();
		initView();
		// The two tasks are independent and either may finish first, which is why onClick checks
		// list before using it.
		new BoxFragmentCloudTask().execute();
		new BoxCloudAdvTask().execute();
	}

	private void findViewById() {
		btnBack = (TextView) findViewById(R.id.musicPlayer_backBtn);
		title = (TextView) findViewById(R.id.musicPlayer_title);
		ad_title = (TextView) findViewById(R.id.ad_title);
		btnFirst = (RelativeLayout) findViewById(R.id.language_first);
		btnSecond = (RelativeLayout) findViewById(R.id.language_second);
		btnThird = (RelativeLayout) findViewById(R.id.language_third);
		cat_name1 = (TextView) findViewById(R.id.cat_name1);
		cat_name2 = (TextView) findViewById(R.id.cat_name2);
		cat_name3 = (TextView) findViewById(R.id.cat_name3);
		ad_viewpager = (LinearLayout) findViewById(R.id.ad_viewpager);
	}

	/**
	 * Created on the UI thread, so setCurrentItem runs there even though the page index in
	 * msg.what comes from the scrolling thread.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	private void coverByViewPager(final List<JewelBoxCloudListGridBean> recommentlist) {
		adViewPager = new ViewPager(this);
		views = new ArrayList<View>();
		DisplayMetrics dm = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);	  
		// Height is the screen height times 950/3000; for example, a 1920-pixel-tall screen gives
		// 1920 * 950 / 3000 = 608 pixels. Multiplying first keeps integer precision.
		adViewPager.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels * 950 / 3000));
		ad_viewpager.addView(adViewPager);
		
		for (int i = 0; i < recommentlist.size(); i++) {
			ImageView img = new ImageView(this);
			// Each item gets its own queue and loader. Passing 0 as the default and error
			// resources means the ImageView is left untouched until the picture arrives or fails.
			mQueue = Volley.newRequestQueue(this);
			mImageLoader = new ImageLoader(mQueue, new BitmapCache());
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(img, 0, 0);
			String imgUrl = recommentlist.get(i).getPic();
			mImageLoader.get(imgUrl, listener);
			views.add(img);
		}
		// Must come after the loop, since initCirclePoint sizes the dot array from views.size().
		initCirclePoint();
		adViewPager.setAdapter(new PagerAdapter() {
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so identity comparison matches a
				// page to its key.
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position), 0);
				// The position is copied into a final local so the click listener can capture it
				// and pick the matching banner item.
				final int location = position;
				views.get(position).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent4 = new Intent();
						intent4.setClass(JewelBoxCloudActivity.this,JewelBoxCloudListDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", recommentlist.get(location).getId());
						bundle.putString("title", recommentlist.get(location).getTitle());
						bundle.putString("pic", recommentlist.get(location).getPic());
						bundle.putString("video_url", recommentlist.get(location).getVideo_url());
						intent4.putExtras(bundle);
						startActivity(intent4);
					}
				});
				return views.get(position);
			}

			@Override
			public int getCount() {
				return views.size();
			}
		});
		
		adViewPager.setOnPageChangeListener(new AdPageChangeListener());
		// onPageSelected does not fire for the initial page, so the first title is set here.
		if (!recommentlist.isEmpty()) {
			ad_title.setText(recommentlist.get(0).getTitle());
		}
		// 开始图片滚动
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(atomicInteger.get());
						atomicOption();
					}
				}
			}
		}).start();
	}

	/**
	 * 原子整型存储当前视图高亮显示,每隔3秒切换一次
	 */
	private void atomicOption() {
		// The index wraps to 0 after the last dot; with three banners it runs 0, 1, 2, 0.
		atomicInteger.incrementAndGet();
		if (atomicInteger.get() > imageViews.length - 1) {
			atomicInteger.set(0);
		}
		try {
			// The sleep follows the increment, so each posted page stays for about three seconds.
			// An interrupt is ignored and the loop goes on.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	private void initCirclePoint() {
		group = (ViewGroup) findViewById(R.id.ad_viewgroup);
		imageViews = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			points = new ImageView(this);
			// Each dot is 20 by 15 pixels.
			points.setLayoutParams(new ViewGroup.LayoutParams(20, 15));
			imageViews[i] = points;
			// The pager starts on page 0, so the first dot starts highlighted.
			if (i == 0) {
				// 默认选中第一项
				imageViews[i].setImageResource(R.drawable.dot_black);
			} else {
				imageViews[i].setImageResource(R.drawable.dot_white);
			}
			group.addView(imageViews[i]);
		}
	}

	/**
	 * 当前ViewPager视图改变的监听器
	 * 
	 */
	private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Syncing the counter to a swiped page makes auto-scroll continue from that page
			// instead of jumping back.
			atomicInteger.getAndSet(position);
			// The selected dot is set black and all other dots white.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setImageResource(R.drawable.dot_black);
				if (position != i) {
					imageViews[i].setImageResource(R.drawable.dot_white);
				}
			}
			ad_title.setText(recommentlist.get(position).getTitle());
		}
	}

	private void addOnClickListener() {
		btnBack.setOnClickListener(this);
		btnFirst.setOnClickListener(this);
		btnSecond.setOnClickListener(this);
		btnThird.setOnClickListener(this);
	}

	private void initView() {
		title.setText("CLOUD CLASSROOM");
		btnBack.setBackgroundResource(R.drawable.backbtn);
	}

	@Override
	public void onClick(View v) {
		// The category buttons open nothing until the category list is in.
		if (list == null && v.getId() != R.id.musicPlayer_backBtn) {
			return;
		}
		switch (v.getId()) {
			case R.id.language_first:
				Intent intent = new Intent(this,JewelBoxCloudListActivity.class);
				// Each category button reads a fixed index, so the three buttons need at least
				// three categories in list.
				intent.putExtra("id", list.get(0).getId());
				startActivity(intent);
				break;

			case R.id.language_second:
				Intent intent2 = new Intent(this,JewelBoxCloudListActivity.class);
				intent2.putExtra("id", list.get(1).getId());
				startActivity(intent2);
				break;
				
			case R.id.language_third:
				Intent intent3 = new Intent(this,JewelBoxCloudListActivity.class);
				intent3.putExtra("id", list.get(2).getId());
				startActivity(intent3);
				break;
				
			case R.id.musicPlayer_backBtn:
				finish();
				break;
			default:
				break;
		}
	}

	private class BoxFragmentCloudTask extends BaseTask<String, Void, List<JewelBoxCloudMainBean>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<JewelBoxCloudMainBean> doInBackground(String... furnished) {
			List<JewelBoxCloudMainBean> json_list = null;
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			if (userInfo != null) {
				Map<String, String> params = new HashMap<String, String>();
				// The request is sent with an empty parameter map.
				String[] results = NetUtils.postRequest(getApplicationContext(), R.string.url_jewelboxcloud, params);
				// Only a "1001" code is parsed; anything else returns null, and onPostExecute then
				// changes nothing.
				if ("1001".equals(results[0])) {
					json_list = JsonUtils.parseDataToList(results[1], JewelBoxCloudMainBean.class);
				}
			}
			return json_list;
		}

		@Override
		protected void onPostExecute(List<JewelBoxCloudMainBean> result) {
			super.onPostExecute(result);
			if (result != null) {
				list = result;				
				// The three labels take the names of the first three categories in server order.
				cat_name1.setText(result.get(0).getCat_name().toString());
				cat_name2.setText(result.get(1).getCat_name().toString());
				cat_name3.setText(result.get(2).getCat_name().toString());
			}
		}
	}

	private class BoxCloudAdvTask extends BaseTask<String, Void, List<JewelBoxCloudListGridBean>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<JewelBoxCloudListGridBean> doInBackground(String... furnished) {
			List<JewelBoxCloudListGridBean> json_list = null;
			UserInfo userInfo = FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo();
			if (userInfo != null) {
				Map<String, String> params = new HashMap<String, String>();
				String[] results = NetUtils.postRequest(getApplicationContext(), R.string.url_jewelboxcloud_recommentlist, params);
				if ("1001".equals(results[0])) {
					json_list = JsonUtils.parseDataToList(results[1], JewelBoxCloudListGridBean.class);
				}
			}
			return json_list;
		}

		@Override
		protected void onPostExecute(List<JewelBoxCloudListGridBean> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Assigned before coverByViewPager because onPageSelected reads the field, not the
				// method's parameter.
				recommentlist = result;
				coverByViewPager(recommentlist);
			}
		}
	}

}
