/*
 * Bundles the views of one playable voice row, so an adapter looks them up once and passes them to
 * the audio helper as one object.
 */
package cn.galvetor.parent.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AudioViewHolder {
	public View view_voice;
	public ImageView iv_audio;
	public TextView tv_audio_time;
	public ProgressBar pb_audio, pb_bkg;
	public View view_anim;

	/**
	 * Lists every field except view_anim.
	 */
	@Override
	public String toString() {
		return "AudioViewHolder [view_voice=" + view_voice + ", iv_audio=" + iv_audio + ", tv_audio_time=" + tv_audio_time + ", pb_audio=" + pb_audio + ", pb_bkg=" + pb_bkg + "]";
	}

}
