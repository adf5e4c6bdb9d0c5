package cn.galvetor.parent.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one image view and one text view for a teacher homepage item.
 */
public class TeacherHomepageHolder { 
	public ImageView iv; 
	public TextView tv; 
}
