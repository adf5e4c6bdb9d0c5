/*
 * Runs the jewel box flows against the stub: collecting a book and playing its reading, opening a
 * reading from a book card in a chat, and browsing the cloud classroom and posting a comment
 * there. Media playback runs in Robolectric's shadow player; playing() registers the stub's audio
 * URLs and collects every player the app creates, so the tests can check which players reached the
 * started state.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.jewelbox.activity.JewelBoxBookActivity;
import cn.galvetor.parent.jewelbox.activity.JewelBoxBookDetailsActivity;
import cn.galvetor.parent.jewelbox.activity.JewelBoxBookPlayerActivity;
import cn.galvetor.parent.jewelbox.activity.JewelBoxCloudActivity;
import cn.galvetor.parent.jewelbox.activity.JewelBoxCloudCommentActivity;
import cn.galvetor.parent.jewelbox.activity.JewelBoxCloudListActivity;
import cn.galvetor.parent.jewelbox.activity.JewelBoxCloudListDetailActivity;
import cn.galvetor.parent.ui.activity.MainActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class BookCloudTest extends AppTestBase {

	/**
	 * Logs in, switches to the jewel box tab, and waits for its book-reading entry to exist before
	 * returning the main screen.
	 */
	private static MainActivity box() {
		MainActivity main = loginToMain();
		main.findViewById(R.id.main_tab3).performClick();
		waitFor(() -> main.findViewById(R.id.box_bookreading) != null);
		return main;
	}

	private static List<MediaPlayer> playing(String... files) {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer the app creates from now on is added to the returned list in creation
		// order, so the tests can look at players they never get a reference to.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		for (String file : files) {
			// The shadow player only accepts data sources registered this way. Each file is given
			// a 30 000 ms duration and no preparation delay, so it prepares without waiting.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/" + file),
					new ShadowMediaPlayer.MediaInfo(30000, 0));
		}
		return players;
	}

	@Test
	public void aBookIsCollectedAndItsReadingPlaysItsPagesWithVoiceAndMusic() {
		List<MediaPlayer> players = playing("reading1.mp3", "music1.mp3");
		box().findViewById(R.id.box_bookreading).performClick();
		JewelBoxBookActivity books = next(JewelBoxBookActivity.class);
		GridView grid = books.findViewById(R.id.jewelbox_grid_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Builds row 1's view from the adapter and clicks its collect button. The stub must then
		// store the book with id 22 in the parent's collected list, which is what the next line
		// waits for.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.haveCollect).performClick();
		waitFor(() -> server.find("parents", "uid", 1).getJSONArray("collected").toJSONString().contains("\"id\":22"));
		books.findViewById(R.id.jewelbox_grid_tab_collect).performClick();
		// The collect tab must list exactly the one collected book.
		waitFor(() -> books.findViewById(R.id.swipemenulistview_collect) != null
				&& ((ListView) books.findViewById(R.id.swipemenulistview_collect)).getAdapter() != null
				&& ((ListView) books.findViewById(R.id.swipemenulistview_collect)).getAdapter().getCount() == 1);

		books.findViewById(R.id.jewelbox_grid_tab_all).performClick();
		shadowOf(grid).performItemClick(0);
		JewelBoxBookDetailsActivity details = next(JewelBoxBookDetailsActivity.class);
		ListView readings = details.findViewById(R.id.jewelbox_book_details_list);
		waitFor(() -> readings.getAdapter() != null && readings.getAdapter().getCount() == 1);
		// A width greater than zero shows that the row's title and its button were actually laid
		// out and not collapsed.
		assertTrue(readings.getChildAt(0).findViewById(R.id.detailsTitle).getWidth() > 0);
		assertTrue(readings.getChildAt(0).findViewById(R.id.up).getWidth() > 0);
		shadowOf(readings).performItemClick(0);
		JewelBoxBookPlayerActivity reader = next(JewelBoxBookPlayerActivity.class);
		assertEquals("1/2", ((TextView) reader.findViewById(R.id.book_player_tv_index)).getText().toString());
		// Both players, one for the voice and one for the music, must be started; the test waits
		// on the second one created and then checks the first one too.
		waitFor(() -> players.size() == 2 && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
	}

	@Test
	public void aBookCardInAChatOpensTheReadingById() {
		playing("reading1.mp3", "music1.mp3");
		ListView history = chatHistory(loginToMain());
		// Row 3 of the class teacher's chat is the book card, and it must open the player directly
		// by the book's id.
		shadowOf(history).performItemClick(3);
		JewelBoxBookPlayerActivity reader = next(JewelBoxBookPlayerActivity.class);
		// The title arrives asynchronously, so the test waits for the book's title before checking
		// that the page index starts at 1 of 2.
		waitFor(() -> "好饿的毛毛虫".contentEquals(((TextView) reader.findViewById(R.id.book_player_tv_title)).getText()));
		assertEquals("1/2", ((TextView) reader.findViewById(R.id.book_player_tv_index)).getText().toString());
	}

	@Test
	public void theCloudClassroomShowsCategoriesVideosAndTakesAComment() {
		box().findViewById(R.id.box_cloud_classroom).performClick();
		JewelBoxCloudActivity cloud = next(JewelBoxCloudActivity.class);
		waitFor(() -> "英语启蒙".contentEquals(((TextView) cloud.findViewById(R.id.cat_name1)).getText()));
		// Only checks that the ad title is filled in, not what it says.
		waitFor(() -> ((TextView) cloud.findViewById(R.id.ad_title)).getText().length() > 0);
		cloud.findViewById(R.id.language_first).performClick();
		JewelBoxCloudListActivity list = next(JewelBoxCloudListActivity.class);
		GridView videos = list.findViewById(R.id.jewelbox_grid_gv);
		waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2);
		shadowOf(videos).performItemClick(1);
		JewelBoxCloudListDetailActivity detail = next(JewelBoxCloudListDetailActivity.class);
		assertEquals("颜色单词", ((TextView) detail.findViewById(R.id.jewelbox_grid_title)).getText().toString());

		detail.findViewById(R.id.jewelbox_cloud_detail_comment).performClick();
		// The request is read with peek and kept, so the comment screen's result can be handed
		// back against it after next() has started that screen.
		Intent request = shadowOf(detail).peekNextStartedActivityForResult().intent;
		JewelBoxCloudCommentActivity comment = next(JewelBoxCloudCommentActivity.class);
		comment.findViewById(R.id.musicPlayer_comment).performClick();
		// An empty comment is refused with a toast before anything is sent.
		assertEquals("内容不能为空~", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.jewelbox_cloud_comment_content)).setText("很有趣");
		comment.findViewById(R.id.musicPlayer_comment).performClick();
		// the result comes back while the send still runs; the reload waits for it
		shadowOf(detail).receiveResult(request, shadowOf(comment).getResultCode(), delivered(shadowOf(comment).getResultIntent()));
		ListView shown = detail.findViewById(R.id.jewelbox_cloud_detail_lv);
		// Waits for the reload the result triggers to show the single comment, whose text must
		// contain what was typed.
		waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
		assertTrue(((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.cloud_list_content))
				.getText().toString().contains("很有趣"));
	}
}
