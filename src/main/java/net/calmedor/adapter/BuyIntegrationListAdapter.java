/*
 * Binds a list of BuyIntegration entries into rows showing score and price, inflating the row
 * layout only when no recycled view is given and caching its two TextViews in a Holder stored in
 * the view's tag.
 */
package net.calmedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.R;
import net.calmedor.vo.BuyIntegration;

public class BuyIntegrationListAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference, so changes made to it by the caller show up after
	 * notifyDataSetChanged.
	 */
	public List<BuyIntegration> infos;
	private int resource;
	private LayoutInflater layoutInflater;
	private BaseActivity context;

	public BuyIntegrationListAdapter(BaseActivity context, int resource,
			List<BuyIntegration> comlist) {
		this.context = context;
		this.resource = resource;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infos = comlist;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it is not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(resource, null);
			holder = new Holder();
			holder.coin_num = (TextView) convertView.findViewById(R.id.coin_num);
			holder.coin_price = (TextView) convertView.findViewById(R.id.coin_price);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its Holder, so findViewById is skipped.
			holder = (Holder) convertView.getTag();
		}
		BuyIntegration data = infos.get(position);
		// Appending "" makes a String, so setText takes the text overload whatever type the
		// getters return.
		holder.coin_num.setText(data.getScore() + "");
		holder.coin_price.setText(data.getPrice() + "");
		
		return convertView;
	}

	public class Holder {
		public TextView coin_num;
		public TextView coin_price;
	}

}
