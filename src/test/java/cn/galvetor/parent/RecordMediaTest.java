/*
 * Checks the media attached to records in the main screen's list: the picture viewer, a video
 * downloaded and then played, a voice clip that toggles, and the share chooser. `row` binds a
 * fresh view for a list index, so each test clicks what the adapter produces. Binding again after
 * a state change therefore shows the new state.
 */
package cn.galvetor.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvetor.parent.core.FLParametersProxyFactory;
import cn.galvetor.parent.ui.activity.MainActivity;
import cn.galvetor.parent.ui.activity.PicturesActivity;
import cn.galvetor.parent.ui.activity.VideoPlayerActivityNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RecordMediaTest extends AppTestBase {

	/** The row of the newest record at index (1 the newest), bound as the list binds it. */
	private static View row(MainActivity main, int index) {
		// Waits for the list in the visible fragment and then for more than `index` items before
		// binding a new view. A new view is needed because a bound row does not refresh itself.
		waitFor(() -> shown(main, R.id.homework_lv) != null);
		ListView list = shown(main, R.id.homework_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > index);
		return list.getAdapter().getView(index, null, list);
	}

	@Test
	public void aPictureOpensTheViewerOnIt() {
		row(loginToMain(), 1).findViewById(R.id.babynews_item_iv_img1).performClick();
		PicturesActivity pictures = next(PicturesActivity.class);
		assertEquals("1/1", ((TextView) pictures.findViewById(R.id.pictures_tv_index)).getText().toString());
		assertEquals(server.url() + "files/photo1.png", pictures.getIntent().getStringArrayListExtra("urls").get(0));
	}

	@Test
	public void aVideoIsDownloadedWithItsStatusThenPlayed() {
		MainActivity main = loginToMain();
		String url = server.url() + "files/video1.mp4";
		// Tapping the video starts a download. The database is polled until its state for this URL
		// is 3; the rebound row then reads "点击播放".
		row(main, 2).findViewById(R.id.track_record_item_iv_video).performClick();
		Map<String, Integer> states = new HashMap<String, Integer>();
		waitFor(() -> {
			FLParametersProxyFactory.getProxy().getDatabaseManager().queryVideoAllData(states, new HashMap<String, Long>());
			return Integer.valueOf(3).equals(states.get(url));
		});
		View row = row(main, 2);
		assertEquals("点击播放", ((TextView) row.findViewById(R.id.track_record_item_tv_downloadstatus)).getText().toString());

		// A second tap plays the local file, whose size must match the server's file.
		row.findViewById(R.id.track_record_item_iv_video).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		File local = new File(play.getStringExtra(VideoPlayerActivityNew.INTENT_KEY_VIDEO_URL));
		assertEquals(new File("stubs/server/files/video1.mp4").length(), local.length());
		// the player plays what the downloaded file holds
		VideoPlayerActivityNew player = next(VideoPlayerActivityNew.class);
		File playing = new File(shadowOf((android.widget.VideoView) player.findViewById(R.id.videoplayer_vv)).getVideoPath());
		assertEquals(local.length(), playing.length());
		// a link on https streams as one on http does
		String link = server.url().replace("http://", "https://") + "files/video1.mp4";
		VideoPlayerActivityNew streaming = Robolectric.buildActivity(VideoPlayerActivityNew.class, new Intent()
				.putExtra(VideoPlayerActivityNew.INTENT_KEY_VIDEO_URL, link)).setup().get();
		assertEquals(link, shadowOf((android.widget.VideoView) streaming.findViewById(R.id.videoplayer_vv)).getVideoPath());
	}

	@Test
	public void aVoiceClipPlaysAndASecondTapStopsIt() {
		String url = server.url() + "files/voice1.amr";
		// A duration of 5000 ms gives the row its "5''" label.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		MediaPlayer[] created = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
		View row = row(loginToMain(), 3);
		assertEquals("5''", ((TextView) row.findViewById(R.id.track_record_item_tv_musictime)).getText().toString());
		row.findViewById(R.id.track_record_item_ll_voice).performClick();
		// Playback starts asynchronously. After it settles, the icon is selected and the player
		// has started; a second tap clears the selection.
		waitFor(() -> true);
		assertTrue(row.findViewById(R.id.track_record_item_iv_voice).isSelected());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created[0]).getState());
		row.findViewById(R.id.track_record_item_ll_voice).performClick();
		assertFalse(row.findViewById(R.id.track_record_item_iv_voice).isSelected());
	}

	@Test
	public void sharingHandsTheTextLinkAndPictureToTheChooser() {
		// Sharing the newest record goes through a chooser. Its inner intent must be an
		// ACTION_SEND carrying the record text, a share link with a url_token, and an image type.
		row(loginToMain(), 1).findViewById(R.id.track_record_item_iv_share_layout).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("认真听了安全教育课\nhttp://v2.parent-app.example/share/?id=1022&url_token="));
		assertEquals("image/*", send.getType());
	}
}
