/*
 * VideoView that can play from a file descriptor by copying its bytes into a cache file, playing
 * that path and deleting it in stopPlayback.
 */
package cn.galvetor.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A VideoView that also plays from an open file: it plays a copy of what the file holds, which is
 * removed when playback stops.
 */
public class CYVideoView extends VideoView {

	private File file;

	public CYVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoFD(FileDescriptor fd) throws IOException {
		// The copy happens on the calling thread; the file is recorded first, so stopPlayback also
		// removes a partial copy after a failed read.
		file = File.createTempFile("video", ".mp4", getContext().getCacheDir());
		try (FileInputStream in = new FileInputStream(fd); FileOutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		setVideoPath(file.getPath());
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		if (file != null) {
			file.delete();
			file = null;
		}
	}
}
