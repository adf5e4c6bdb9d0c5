/*
 * Plain container of three text views for a row's position, music name and author, and an image
 * view for its download state.
 */
package cn.galvetor.parent.jewelbox.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class JewelBoxSwipeHolder {
    public TextView jewel_collect_position;
    public TextView jewel_collect_musicname;
    public TextView jewel_collect_musicauthor;
    public ImageView jewel_collect_is_download;

}
