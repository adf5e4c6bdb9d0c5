/*
 * Binds song-collection beans to numbered rows showing title and author, reusing each row's views
 * through a holder kept in the view's tag.
 */
package cn.galvetor.parent.jewelbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.jewelbox.bean.JewelBoxSongGridBean;
import cn.galvetor.parent.jewelbox.holder.JewelBoxSwipeHolder;

import java.util.List;

public class JewelBoxSongCollectAdapter extends BaseAdapter {

	public List<JewelBoxSongGridBean> list;
	private Context context;
	private JewelBoxSwipeHolder holder;
	private int  flagDownload = 0;

	public JewelBoxSongCollectAdapter(List<JewelBoxSongGridBean> list,Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean; rows are read from list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are looked up only on a fresh inflation; a recycled row gets its holder back from
		// the tag.
		if (convertView == null) {

			convertView = View.inflate(parent.getContext(), R.layout.fragment_jewelbox_collect_items, null);

			holder = new JewelBoxSwipeHolder();

			holder.jewel_collect_is_download = (ImageView)convertView.findViewById(R.id.jewel_collect_is_download);
			holder.jewel_collect_position = (TextView) convertView.findViewById(R.id.jewel_collect_position);
			holder.jewel_collect_musicname = (TextView) convertView.findViewById(R.id.jewel_collect_musicname);
			holder.jewel_collect_musicauthor = (TextView) convertView.findViewById(R.id.jewel_collect_musicauthor);

			convertView.setTag(holder);
		}else{
			holder = (JewelBoxSwipeHolder) convertView.getTag();
		}
		// Numbering starts at 1, so position 0 shows 1 and position 4 shows 5.
		holder.jewel_collect_position.setText(String.valueOf(position+1));
		// Title and author go through toString, so every bean must carry both or binding throws.
		holder.jewel_collect_musicname.setText(list.get(position).getTitle().toString());
		holder.jewel_collect_musicauthor.setText(list.get(position).getAuthor().toString());
		
		return convertView;
	}

}
