/*
 * Shows Integral records as rows of type, date, time and signed score. Date and time come from
 * splitting getEtime() at its first space. Positive scores use the layout's own text colours and
 * zero or negative scores use R.color.red. Each row's views and original score colours are cached
 * in a Holder stored in the view tag.
 */
package net.calmedor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.R;
import net.calmedor.vo.Integral;

public class IntegrationAllRecordListAdapter extends BaseAdapter {

	public List<Integral> infos;
	private int resource;
	private LayoutInflater layoutInflater;
	private BaseActivity context;

	public IntegrationAllRecordListAdapter(BaseActivity context, int resource,
			List<Integral> comlist) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(resource, null);
			holder = new Holder();
			holder.record_type = (TextView) convertView
					.findViewById(R.id.record_type);
			holder.record_date = (TextView) convertView
					.findViewById(R.id.record_date);
			holder.record_time = (TextView) convertView
					.findViewById(R.id.record_time);
			holder.record_scores = (TextView) convertView
					.findViewById(R.id.record_scores);
			// The layout's original colour list is saved at inflation so that a recycled row which
			// last showed red can be switched back.
			holder.record_scores_colors = holder.record_scores.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Integral data = infos.get(position);
		
		holder.record_type.setText(data.getScorestype() + "");
		// Takes the text before the first space; for etime "A B" the date is "A".
		holder.record_date.setText(data.getEtime().substring(0,data.getEtime().indexOf(" ")) + "");
		// Starts at the space itself, so for "A B" the time shown is " B" with its leading space.
		holder.record_time.setText(data.getEtime().substring(data.getEtime().indexOf(" ")) + "");
		int scores = data.getScores();
		// Zero goes to the else branch: 5 shows "+5" in the saved colours, while 0 shows "0" and
		// -3 shows "-3", both in red.
		if (scores > 0) {
			// Restoring is needed here because the recycled view may still be red from a
			// non-positive record.
			holder.record_scores.setTextColor(holder.record_scores_colors);
			holder.record_scores.setText("+" + scores);
		} else {
			holder.record_scores.setTextColor(context.getResources().getColor(R.color.red));
		    holder.record_scores.setText(scores + "");
		}
		return convertView;
	}

	public class Holder {
		public TextView record_type;
		public TextView record_date;
		public TextView record_time;
		public TextView record_scores;
		public ColorStateList record_scores_colors;
	}

}
