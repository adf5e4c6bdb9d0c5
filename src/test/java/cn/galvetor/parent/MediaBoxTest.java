/*
 * Drives the media box tab through Robolectric against the test `server`, where `box()` logs in
 * and opens the tab, `grid()` waits for a screen's grid to fill, and `collected()` reads the
 * parent's collected ids straight from the server's stored data. The tests check the home counts,
 * collecting a song and removing it both offline and online, and the player's controls. The
 * player's commands are relayed by `deliver` to a hand-built `PlayerService`, since nothing else
 * runs the service. Every step that depends on a network reply goes through `waitFor`, because
 * replies arrive asynchronously and a plain assertion would race them.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galvetor.parent.jewelbox.activity.JewelBoxSongActivity;
import cn.galvetor.parent.jewelbox.activity.JewelBoxStoryActivity;
import cn.galvetor.parent.jewelbox.activity.MusicPlayerActivity;
import cn.galvetor.parent.jewelbox.fragment.JewelBoxSongCollectFragment;
import cn.galvetor.parent.jewelbox.tool.PlayerService;
import cn.galvetor.parent.ui.activity.MainActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class MediaBoxTest extends AppTestBase {

	/**
	 * Logs in, taps the third main tab and returns only once the book count reads "2本". That text
	 * is the sign that the box home has loaded, and later count assertions depend on this wait.
	 */
	private static MainActivity box() {
		MainActivity main = loginToMain();
		main.findViewById(R.id.main_tab3).performClick();
		waitFor(() -> main.findViewById(R.id.jewelbox_book_num) != null
				&& "2本".contentEquals(((TextView) main.findViewById(R.id.jewelbox_book_num)).getText()));
		return main;
	}

	private static GridView grid(android.app.Activity screen) {
		GridView grid = screen.findViewById(R.id.jewelbox_grid_gv);
		// Polls until the adapter exists and holds at least one item, so callers can read counts
		// or bind rows without racing the load.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return grid;
	}

	private static List<Long> collected() {
		List<Long> ids = new ArrayList<Long>();
		// Each entry of the "collected" array of the parent with uid 1 is a JSON object whose "id"
		// is a song id. The result reflects the server's state, not what the screen shows.
		for (Object mark : server.find("parents", "uid", 1).getJSONArray("collected")) {
			ids.add(((com.alibaba.fastjson.JSONObject) mark).getLong("id"));
		}
		return ids;
	}

	@Test
	public void theBoxHomeCountsItsItemsAndItsTilesOpenSongsAndStories() {
		MainActivity main = box();
		assertEquals("3首", ((TextView) main.findViewById(R.id.jewelbox_song_num)).getText().toString());
		assertEquals("3个", ((TextView) main.findViewById(R.id.jewelbox_video_num)).getText().toString());
		main.findViewById(R.id.box_stories).performClick();
		// The story tile opens the story screen, whose grid holds 2 items from the server's data.
		assertEquals(2, grid(next(JewelBoxStoryActivity.class)).getAdapter().getCount());
	}

	@Test
	public void theHeartCollectsASongAndALongPressInTheCollectionRemovesIt() {
		MainActivity main = box();
		main.findViewById(R.id.box_childrens).performClick();
		JewelBoxSongActivity songs = next(JewelBoxSongActivity.class);
		GridView grid = grid(songs);
		// Binds row 1 afresh and taps its heart, then waits until the server's list gains id 2L,
		// the id this test expects that row to carry.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.haveCollect).performClick();
		waitFor(() -> collected().contains(2L));

		songs.findViewById(R.id.jewelbox_grid_tab_collect).performClick();
		// The collection tab builds its list asynchronously. The wait therefore covers the view,
		// its adapter and the expected 2 entries, which are the new song plus one already
		// collected.
		waitFor(() -> songs.findViewById(R.id.swipemenulistview_collect) != null
				&& ((ListView) songs.findViewById(R.id.swipemenulistview_collect)).getAdapter() != null
				&& ((ListView) songs.findViewById(R.id.swipemenulistview_collect)).getAdapter().getCount() == 2);
		ListView collection = songs.findViewById(R.id.swipemenulistview_collect);
		assertEquals("2首", ((TextView) songs.findViewById(R.id.collect_counts)).getText().toString());
		// offline the removal fails and the song stays
		ConnectivityManager network = (ConnectivityManager) songs.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network makes the app see no connection. The original info is kept in
		// `online` so it can be restored afterwards.
		shadowOf(network).setActiveNetworkInfo(null);
		// Calls the long-press listener directly for position 0, then confirms through the
		// positive button of the latest dialog.
		collection.getOnItemLongClickListener().onItemLongClick(collection, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// `settle` gives the offline attempt time to run. The row must still be there afterwards,
		// so the count stays at 2.
		settle(500);
		assertEquals(2, collection.getAdapter().getCount());
		shadowOf(network).setActiveNetworkInfo(online);
		// With the network back, the same removal must reach the server and drop id 2, and the
		// list and its label then fall to one song.
		collection.getOnItemLongClickListener().onItemLongClick(collection, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !collected().contains(2L));
		assertEquals(1, collection.getAdapter().getCount());
		assertEquals("1首", ((TextView) songs.findViewById(R.id.collect_counts)).getText().toString());

		// a song collected since comes in front of the shown one when pulled down
		JSONObject mark = new JSONObject();
		// Appends a mark stamped with the current time in seconds straight into the server's data,
		// as if the song were collected elsewhere. The pull-down refresh then has to bring it in.
		mark.put("id", 2L);
		mark.put("at", System.currentTimeMillis() / 1000);
		server.find("parents", "uid", 1).getJSONArray("collected").add(mark);
		((JewelBoxSongCollectFragment) songs.getFragmentManager().findFragmentById(R.id.jewelbox_grid_fl))
				.onHeaderRefresh(null);
		// Moves the clock on so that the refresh's delayed work runs, before waiting for the
		// second row.
		advance(500);
		waitFor(() -> collection.getAdapter().getCount() == 2);
		assertEquals("2首", ((TextView) songs.findViewById(R.id.collect_counts)).getText().toString());
	}

	/** Hands the player's commands to the service, as the system would. */
	private static void deliver(PlayerService service) {
		// Drains every service start the application recorded. Only intents addressed to
		// `PlayerService` by class name, or to the app's own package, reach `onStartCommand`; the
		// rest are dropped.
		for (Intent command; (command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (PlayerService.class.getName().equals(command.getComponent() == null ? null
					: command.getComponent().getClassName()) || RuntimeEnvironment.getApplication().getPackageName()
					.equals(command.getPackage())) {
				service.onStartCommand(command, 0, 1);
			}
		}
		// An always-true wait, used only to let work queued by the commands run before the caller
		// asserts.
		waitFor(() -> true);
	}

	@Test
	public void thePlayerPlaysPausesGoesOnAndMovesThroughTheList() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every `MediaPlayer` created is recorded, so the last one in `players` is the one now in
		// use. Each of the three song URLs is given a 60000 ms duration so that it can be
		// prepared.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		for (String song : new String[] { "song1.mp3", "song2.mp3", "song3.mp3" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/" + song),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		MainActivity main = box();
		main.findViewById(R.id.box_childrens).performClick();
		GridView grid = grid(next(JewelBoxSongActivity.class));
		shadowOf(grid).performItemClick(0);
		MusicPlayerActivity player = next(MusicPlayerActivity.class);
		// The service instance is built by hand, and `deliver` must be called after each control
		// before its effect can be checked.
		PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
		deliver(service);
		assertEquals("小星星", ((TextView) player.findViewById(R.id.music_name)).getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());

		// On the first track, "previous" only shows a toast.
		player.findViewById(R.id.music_previous).performClick();
		assertEquals("已经是第一首了", ShadowToast.getTextOfLatestToast());
		// The play button toggles: the first press pauses the current player and the second starts
		// it again.
		player.findViewById(R.id.music_play).performClick();
		deliver(service);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(players.size() - 1)).getState());
		player.findViewById(R.id.music_play).performClick();
		deliver(service);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());

		// From the first song, two "next" presses land on the third, song3.mp3. One more press
		// only shows the last-song toast.
		player.findViewById(R.id.music_next).performClick();
		player.findViewById(R.id.music_next).performClick();
		deliver(service);
		assertEquals(DataSource.toDataSource(server.url() + "files/song3.mp3"),
				shadowOf(players.get(players.size() - 1)).getDataSource());
		waitFor(() -> "拔萝卜".contentEquals(((TextView) player.findViewById(R.id.music_name)).getText()));
		player.findViewById(R.id.music_next).performClick();
		assertEquals("已经是最后一首了", ShadowToast.getTextOfLatestToast());

		SeekBar seek = player.findViewById(R.id.music_seekbar);
		// The seek bar's maximum becomes the 60000 ms duration once the song is prepared. A user
		// move to 30000 must seek the player to 30000.
		waitFor(() -> seek.getMax() == 60000);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
		deliver(service);
		assertEquals(30000, players.get(players.size() - 1).getCurrentPosition());

		// back on the first track the player still plays, and its button pauses it
		player.findViewById(R.id.music_previous).performClick();
		player.findViewById(R.id.music_previous).performClick();
		deliver(service);
		player.findViewById(R.id.music_play).performClick();
		deliver(service);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(players.size() - 1)).getState());
		player.findViewById(R.id.music_play).performClick();
		deliver(service);
		service.onDestroy();
		assertFalse(MusicPlayerActivity.isPause);
	}

	@Test
	public void aSongCardInAChatOpensThePlayerOnThatSong() {
		ListView history = chatHistory(loginToMain());
		// Row 2 of the chat history is a song card. It opens the player with a list holding that
		// one song only.
		shadowOf(history).performItemClick(2);
		MusicPlayerActivity player = next(MusicPlayerActivity.class);
		waitFor(() -> "两只老虎".contentEquals(((TextView) player.findViewById(R.id.music_name)).getText()));
		assertEquals(1, PlayerService.mp3Infos.size());
		assertTrue(PlayerService.mp3Infos.get(0).getVoice_url().endsWith("song2.mp3"));
	}
}
