/*
 * Shows stories with the song screen's grid, tabs, list request and player, overriding only the
 * title, list url and collection fragment.
 */
package cn.galvetor.parent.jewelbox.activity;

import android.app.Fragment;

import cn.galvetor.parent.R;
import cn.galvetor.parent.jewelbox.fragment.JewelBoxStoryCollectFragment;

/**
 * The stories of the media box, as the songs are shown.
 */
public class JewelBoxStoryActivity extends JewelBoxSongActivity {

	@Override
	protected int titleRes() {
		return R.string.title_stories;
	}

	@Override
	protected int listUrl() {
		return R.string.url_jewelboxstorylist;
	}

	@Override
	protected Fragment collectFragment() {
		return new JewelBoxStoryCollectFragment();
	}
}
