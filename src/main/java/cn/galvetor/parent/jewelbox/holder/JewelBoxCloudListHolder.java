/*
 * Plain container for an image view and three text views for a user's name, creation time and
 * content.
 */
package cn.galvetor.parent.jewelbox.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class JewelBoxCloudListHolder {
    public ImageView userAvator;
    public TextView userName;
    public TextView createdAt;
    public TextView content;
}
