/*
 * Plain container for a grid item's views, plus the Volley ImageContainer of its cover image
 * request, whose cancelRequest can stop that load.
 */
package cn.galvetor.parent.jewelbox.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

public class JewelBoxGridHolder {
    public ImageView jewelbox_gridview_items_bg;
    public ImageView flag;
    public TextView title;
    public TextView views;
    public ImageView haveCollect;
    public ImageLoader.ImageContainer cover;

}
