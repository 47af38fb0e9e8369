/*
 * Adapts a list of Slot_rank rows to a list view, inflating the given row layout and filling three
 * TextViews per row through a Holder kept in the view's tag.
 */
package net.calmedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calmedor.activity.R;
import net.calmedor.vo.Slot_rank;

/**
 * Slot machine ranking rows: rank, nickname and slot sum. The constructor touches no view, so it
 * may run off the UI thread.
 */
public class SlotRankAdapter extends BaseAdapter {
	/**
	 * Read on every getCount and getView call, so the adapter shows whatever the list holds at
	 * that moment; it must not be null.
	 */
	public List<Slot_rank> data;
	private int resource;
	private LayoutInflater layoutInflater;

	public SlotRankAdapter(Context context, List<Slot_rank> data, int resource) {
		this.resource = resource;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no row can be reused, so the layout is inflated and its views
		// looked up once; recycled rows take the cached Holder from their tag instead.
		if (convertView == null) {
			// Inflated without a parent, so the layout params on the row XML's root are not
			// applied.
			convertView = layoutInflater.inflate(resource, null);
			holder = new Holder();
			holder.rank_num = (TextView) convertView.findViewById(R.id.rank_num);
			holder.rank_username = (TextView) convertView.findViewById(R.id.rank_username);
			holder.slot_num = (TextView) convertView.findViewById(R.id.slot_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Slot_rank item = data.get(position);
		// Numbers are appended to "" so setText never takes them for resource ids.
		holder.rank_num.setText(item.getRank() + "");
		holder.rank_username.setText(item.getNickname());
		holder.slot_num.setText(item.getSlotsum() + "");
		return convertView;
	}

	public class Holder {
		public TextView rank_num;
		public TextView rank_username;
		public TextView slot_num;
	}
}
