/*
 * Reuses JewelBoxSongActivity's screen, tabs and list request, overriding only the title, the list
 * url and the collection fragment. Its show parses books instead of songs. A tap opens the book's
 * details screen instead of the music player.
 */
package cn.galvetor.parent.jewelbox.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvetor.parent.R;
import cn.galvetor.parent.jewelbox.adapter.JewelBoxBookAdapter;
import cn.galvetor.parent.jewelbox.bean.JewelBoxBookGridBean;
import cn.galvetor.parent.jewelbox.fragment.JewelBoxBookCollectFragment;
import cn.galvetor.parent.utils.JsonUtils;

import java.util.List;

/**
 * The picture books of the media box: the grid of all books and the parent's collection; a book
 * opens its details.
 */
public class JewelBoxBookActivity extends JewelBoxSongActivity {

	/**
	 * Set by show from the same reply the adapter is built from, so a grid position indexes this
	 * list directly.
	 */
	private List<JewelBoxBookGridBean> books;

	@Override
	protected int titleRes() {
		return R.string.title_books;
	}

	@Override
	protected int listUrl() {
		return R.string.url_jewelboxbooklist;
	}

	@Override
	protected Fragment collectFragment() {
		return new JewelBoxBookCollectFragment();
	}

	@Override
	protected void show(String json) {
		books = JsonUtils.parseDataToList(json, JewelBoxBookGridBean.class);
		gridView.setAdapter(new JewelBoxBookAdapter(books, this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items exist only after show has set the adapter, so books is filled by the time any tap
		// arrives.
		JewelBoxBookGridBean book = books.get(position);
		// The details screen reads these keys. content_imgs is handed on as the comma-separated
		// page list that the book player splits.
		Bundle bundle = new Bundle();
		bundle.putInt("detailsId", book.getId());
		bundle.putString("detailsTitle", book.getTitle());
		bundle.putString("detailsAuthor", book.getAuthor());
		bundle.putString("detailsPic", book.getPic());
		bundle.putInt("detailsViews", book.getViews());
		bundle.putString("content_imgs", book.getContent_imgs());
		startActivity(new Intent(this, JewelBoxBookDetailsActivity.class).putExtras(bundle));
	}
}
