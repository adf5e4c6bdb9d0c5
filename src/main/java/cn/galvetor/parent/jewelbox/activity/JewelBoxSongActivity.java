/*
 * Serves as the base screen for songs, stories and books. titleRes, listUrl, collectFragment and
 * show are the hooks that subclasses override, and onCreate and ListTask call them. The radio tabs
 * switch between the grid and a collection fragment placed in the same container. A song tap hands
 * the whole list and the tapped position to PlayerService through static fields before opening the
 * player.
 */
package cn.galvetor.parent.jewelbox.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.jewelbox.adapter.JewelBoxChildAdapter;
import cn.galvetor.parent.jewelbox.bean.JewelBoxSongGridBean;
import cn.galvetor.parent.jewelbox.fragment.JewelBoxSongCollectFragment;
import cn.galvetor.parent.jewelbox.tool.PlayerService;
import cn.galvetor.parent.utils.BaseTask;
import cn.galvetor.parent.utils.JsonUtils;
import cn.galvetor.parent.utils.NetUtils;
import cn.galvetor.parent.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The songs of the media box: the grid of all songs, and the parent's collection. A song opens
 * the player with the grid as its list.
 */
public class JewelBoxSongActivity extends Activity implements AdapterView.OnItemClickListener {

	protected GridView gridView;
	protected List<JewelBoxSongGridBean> list;

	/**
	 * Hook: the title string that subclasses replace.
	 */
	protected int titleRes() {
		return R.string.title_songs;
	}

	/**
	 * Hook: the url resource that ListTask posts to.
	 */
	protected int listUrl() {
		return R.string.url_jewelboxsonglist;
	}

	/**
	 * Hook: a new instance is built each time the collection tab is chosen.
	 */
	protected Fragment collectFragment() {
		return new JewelBoxSongCollectFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jewelbox_grid);
		((TextView) findViewById(R.id.jewelbox_grid_title)).setText(titleRes());
		findViewById(R.id.jewelbox_grid_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.jewelbox_grid_gv);
		gridView.setOnItemClickListener(this);
		((RadioGroup) findViewById(R.id.jewelbox_grid_tabs)).setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						showCollection(checkedId == R.id.jewelbox_grid_tab_collect);
					}
				});
		((RadioGroup) findViewById(R.id.jewelbox_grid_tabs)).check(R.id.jewelbox_grid_tab_all);
		new ListTask().start();
	}

	private void showCollection(boolean collection) {
		Fragment shown = getFragmentManager().findFragmentById(R.id.jewelbox_grid_fl);
		if (collection) {
			gridView.setVisibility(View.GONE);
			// replace swaps in a new fragment even when one is already shown, so each visit to the
			// collection tab reloads it.
			getFragmentManager().beginTransaction().replace(R.id.jewelbox_grid_fl, collectFragment()).commit();
		} else {
			gridView.setVisibility(View.VISIBLE);
			if (shown != null) {
				// Returning to all removes the fragment so that only the grid is visible.
				getFragmentManager().beginTransaction().remove(shown).commit();
			}
		}
	}

	/** Sets the grid's list. */
	protected void show(String json) {
		list = JsonUtils.parseDataToList(json, JewelBoxSongGridBean.class);
		gridView.setAdapter(new JewelBoxChildAdapter(list, this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The player reads the list and the index from these static fields, so they must be set
		// before the activity starts. Any later list shown in this screen does not change them.
		PlayerService.mp3Infos = list;
		PlayerService.current = position;
		Intent intent = new Intent(this, MusicPlayerActivity.class);
		intent.putExtra("MSG", 1);
		startActivity(intent);
	}

	private class ListTask extends BaseTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			// sid is sent only when a user is logged in. Otherwise the request goes out with no
			// parameters.
			if (FLParametersProxyFactory.getProxy().getAccountManager().getUserInfo() != null) {
				netParams.put("sid", String.valueOf(FLParametersProxyFactory.getProxy().getAccountManager()
						.getUserInfo().getSid()));
			}
			return NetUtils.postRequest(getApplicationContext(), listUrl(), netParams);
		}

		@Override
		protected void onPostExecute(String[] result) {
			// A "1001" reply goes to the show hook. Any other reply shows the server's message,
			// and a reply without one shows the network error string.
			if (result.length > 1 && "1001".equals(result[0])) {
				show(result[1]);
			} else if (result.length > 1) {
				ToastUtils.showShortToast(result[1]);
			} else {
				ToastUtils.showShortToast(R.string.network_error);
			}
		}
	}
}
