package cn.galvetor.parent.view;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A VideoView that also plays from an open file.
 */
public class CYVideoView extends VideoView {

	private ParcelFileDescriptor file;

	public CYVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoFD(FileDescriptor fd) throws IOException {
		file = ParcelFileDescriptor.dup(fd);
		setVideoPath("/proc/self/fd/" + file.getFd());
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			file = null;
		}
	}
}
