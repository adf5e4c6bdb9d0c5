/*
 * Plain field container holding three text views, two image views, three relative layouts and one
 * linear layout; it has no behavior, and each field is null until assigned.
 */
package cn.galvetor.parent.jewelbox.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class JewelBoxBookDetailsHolder {

    public TextView detailsTitle;
    public TextView detailsAuthor;
    public TextView detailsSchool;
    public ImageView detailsShow;
    public ImageView detailsDiff;
    public RelativeLayout detailsWatch;
    public LinearLayout view_all;
    public RelativeLayout detailsDownload;
    public RelativeLayout detailsUp;
}
