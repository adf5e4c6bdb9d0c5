/*
 * Serves a pull-to-update list of Notification items. Responses are parsed from JSON into the
 * shared list, which a NotificationAdapter shows. putExtraNetParams adds the paging direction and
 * a time anchor that it reads from that same list. Tapping a row opens BaseWebActivity with a URL
 * built from that row's fields.
 */
package cn.galvetor.parent.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.adapter.control.NotificationAdapter;
import cn.galvetor.parent.adapter.impl.AutoLoadingListAdapter;
import cn.galvetor.parent.application.ANIMATION_TYPE;
import cn.galvetor.parent.application.FRAGMENT_TYPE;
import cn.galvetor.parent.bean.Notification;
import cn.galvetor.parent.ui.activity.BaseWebActivity;
import cn.galvetor.parent.ui.impl.FLPullToUpdateListFragment;
import cn.galvetor.parent.utils.IntentUtils;
import cn.galvetor.parent.utils.JsonUtils;

import java.util.List;
import java.util.Map;

public class NotificationFragment extends
		FLPullToUpdateListFragment<Notification> {

	@Override
	public FRAGMENT_TYPE getFragmentType() {
		return FRAGMENT_TYPE.TYPE_NOTIFICATION;
	}

	@Override
	public AutoLoadingListAdapter<Notification> newAdapter() {
		// The adapter wraps the base class's list, the same list that putExtraNetParams and the
		// click handler read, so they all see the same items.
		return new NotificationAdapter(list);
	}

	@Override
	public Class<Notification> getClazz() {
		return Notification.class;
	}

	@Override
	public List<Notification> parseData(String json) {
		return JsonUtils.parseDataToList(json, Notification.class);
	}

	@Override
	public int putExtraNetParams(int columnValue,
			Map<String, String> netParamsMap) {
		// Column 2 pages "down", anchored on the last item's created_at. For example, with items
		// created at 300 (first) and 100 (last), it sends refreshTime=100. Every other value pages
		// "up" from the first item, so the same list would send 300.
		switch (columnValue) {
		case 2:
			netParamsMap.put("type", "down");
			if (list != null && list.size() > 0) {
				netParamsMap.put(
						"refreshTime",
						Long.toString(list.get(list.size() - 1).getCreated_at()));
			}
			break;
		default:
			netParamsMap.put("type", "up");
			if (list != null && list.size() > 0) {
				netParamsMap.put("refreshTime",
						Long.toString(list.get(0).getCreated_at()));
			} else {
				// With no items there is no anchor, so "0" is sent and the returned column value
				// is changed to 0.
				netParamsMap.put("refreshTime", "0");
				columnValue = 0;
			}
			break;
		}
		return columnValue;
	}

	@Override
	public void initPromptView() {
		initPromptView(getView());
	}

	@Override
	public String getTableName() {
		return "v1_notification";
	}

	@Override
	public void setListener() {
		super.setListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows count in the adapter position. With one header, tapping position 3
				// selects list index 2. Taps on the header give a negative index and are ignored.
				int pos = position - mListView.getHeaderViewsCount();
				if (pos >= 0 && list != null && pos < list.size()) {
					final Intent intent = new Intent(activity,
							BaseWebActivity.class);
					// Item fields are appended to the query string; the texts are URL-encoded.
					intent.putExtra(
							"url",
							String.format(activity
									.getString(R.string.url_notif), System.getProperty("galvetor.portal", "http://portal.example/"))
									+ "?notif_id="
									+ list.get(pos).getNoti_id()
									+ "&is_appr="
									+ list.get(pos).getIs_appr()
									+ "&role_name="
									+ Uri.encode(list.get(pos).getRole_name())
									+ "&en_name="
									+ Uri.encode(list.get(pos).getEn_name())
									+ "&avator="
									+ Uri.encode(list.get(pos).getAvator()));
					intent.putExtra("title",
							activity.getString(R.string.title_noti));
					IntentUtils.startActivity(activity, intent,
							ANIMATION_TYPE.TYPE_LEFT_IN_LEFT_OUT);
				}
			}
		});

	}

}
