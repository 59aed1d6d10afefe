/*
 * Stand-in for CWAC MergeAdapter (com.commonsware.cwac.merge, not served by any repository).
 * A small list adapter that shows the added views and adapters one after another, written from
 * what StoreFrontFragment calls. A changed child adapter changes this adapter too.
 */
package com.commonsware.cwac.merge;

import java.util.ArrayList;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class MergeAdapter extends BaseAdapter {

	// Each piece is either a ListAdapter or a single View (shown, but not selectable).
	private final ArrayList<Object> pieces = new ArrayList<Object>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addView(View view) {
		pieces.add(view);
		notifyDataSetChanged();
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	private static int sizeOf(Object piece) {
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
	}

	// Index of the piece holding the given position; the position within it goes to local[0].
	private int pieceAt(int position, int[] local) {
		for (int i = 0; i < pieces.size(); i++) {
			int size = sizeOf(pieces.get(i));
			if (position < size) {
				local[0] = position;
				return i;
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException("position " + position + " beyond the merged list");
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object piece : pieces)
			count += sizeOf(piece);
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] local = new int[1];
		Object piece = pieces.get(pieceAt(position, local));
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(local[0]) : piece;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] local = new int[1];
		Object piece = pieces.get(pieceAt(position, local));
		if (piece instanceof ListAdapter)
			return ((ListAdapter) piece).getView(local[0], convertView, parent);
		return (View) piece;
	}

	// The child adapters' view types follow one another; added views are never recycled.
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (Object piece : pieces)
			if (piece instanceof ListAdapter)
				count += ((ListAdapter) piece).getViewTypeCount();
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int[] local = new int[1];
		int index = pieceAt(position, local);
		Object piece = pieces.get(index);
		if (!(piece instanceof ListAdapter))
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		int type = ((ListAdapter) piece).getItemViewType(local[0]);
		if (type < 0)
			return type;
		for (int i = 0; i < index; i++)
			if (pieces.get(i) instanceof ListAdapter)
				type += ((ListAdapter) pieces.get(i)).getViewTypeCount();
		return type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] local = new int[1];
		Object piece = pieces.get(pieceAt(position, local));
		return piece instanceof ListAdapter && ((ListAdapter) piece).isEnabled(local[0]);
	}
}
