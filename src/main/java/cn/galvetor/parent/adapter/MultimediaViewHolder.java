/*
 * Extends the voice row holder with a download progress bar and status text.
 */
package cn.galvetor.parent.adapter;

import android.widget.ProgressBar;
import android.widget.TextView;

public class MultimediaViewHolder extends AudioViewHolder {
	public ProgressBar pb_downloadprogress;
	public TextView tv_downloadstatus;
}
