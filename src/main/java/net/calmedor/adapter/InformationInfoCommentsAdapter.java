/*
 * Renders NewsReplycomments as rows with author, text, time and up to five level icons. getView
 * inflates a row only when none is recycled, gives it fixed background and text colours, and
 * caches its views in a commentHolder set as the tag. Recycled rows keep those colours and only
 * have their content rebound, while the level icons are rebuilt on every bind.
 */
package net.calmedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.calmedor.activity.BaseActivity;
import net.calmedor.activity.R;
import net.calmedor.util.LogUtil;
import net.calmedor.vo.NewsReplycomments;

public class InformationInfoCommentsAdapter extends BaseAdapter {
	private final String TAG = "PhotoSetInfoCommentsAdapter";
	public List<NewsReplycomments> commentInfos;
	private int resource;
	private LayoutInflater layoutInflater;
	/**
	 * Used only to create the level ImageViews.
	 */
	private BaseActivity context;

	public InformationInfoCommentsAdapter(BaseActivity context, int resource,
			List<NewsReplycomments> comlist) {
		this.context = context;
		this.resource = resource;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		commentInfos = comlist;
	}

	@Override
	public int getCount() {
		return commentInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return commentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		commentHolder comHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(resource, null);
			// Colours are set once at inflation because they are the same for every row, and
			// recycled rows keep them.
			convertView
					.setBackgroundResource(R.color.color_information_info_content_comments);

			comHolder = new commentHolder();
			comHolder.commentUser = (TextView) convertView
					.findViewById(R.id.trip_info_comments_author);
			comHolder.commentUser.setTextColor(convertView.getResources()
					.getColor(
							R.color.color_information_info_content_comments_name));

			comHolder.commenttext = (TextView) convertView
					.findViewById(R.id.trip_info_comments_content);
			comHolder.commenttext.setTextColor(convertView.getResources()
					.getColor(
							R.color.color_information_info_content_comments_context));

			comHolder.creatTime = (TextView) convertView
					.findViewById(R.id.trip_info_comments_content_how_long_ago);
			comHolder.creatTime.setTextColor(convertView.getResources()
					.getColor(
							R.color.color_information_info_content_comments_time));

			comHolder.layou_Macyids = (LinearLayout) convertView
					.findViewById(R.id.listitem_tripinfo_comments_level);
			comHolder.comments_line = convertView
					.findViewById(R.id.comments_line);
			comHolder.comments_line
					.setBackgroundResource(R.color.color_information_info_content_comments_line);
			convertView.setTag(comHolder);
		} else {
			comHolder = (commentHolder) convertView.getTag();
		}
		NewsReplycomments data = commentInfos.get(position);
		// Logs the position and list size on every bind.
		LogUtil.e(TAG, "position = " + position + "    commentInfos = "
				+ commentInfos.size());
		comHolder.commentUser.setText(data.getNickname());

		comHolder.commenttext.setText(data.getReplycontext());
		
		comHolder.creatTime.setText(data.getReplytime());

		// Macyids
		comHolder.layou_Macyids.removeAllViews();
		// Every entry is visited but only the first five (j < 5) get an ImageView. Values "1" to
		// "5" pick drawables macyids1 to macyids5; any other value still adds an ImageView with no
		// image. For {"3", "5", "x"}, three views are added and the third is blank.
		for (int j = 0; j < data.getMacyids().length; j++) {
			if (j < 5) {
				ImageView imageview = new ImageView(context);
				if ("5".equals(data.getMacyids()[j])) {
					imageview.setImageResource(R.drawable.macyids5);

				} else if ("4".equals(data.getMacyids()[j])) {
					imageview.setImageResource(R.drawable.macyids4);
				} else if ("3".equals(data.getMacyids()[j])) {
					imageview.setImageResource(R.drawable.macyids3);
				} else if ("2".equals(data.getMacyids()[j])) {
					imageview.setImageResource(R.drawable.macyids2);
				} else if ("1".equals(data.getMacyids()[j])) {
					imageview.setImageResource(R.drawable.macyids1);
				}
				comHolder.layou_Macyids.addView(imageview);
			}
		}
		return convertView;
	}

	/**
	 * Stored in the row's tag at inflation and read back from it for recycled rows.
	 */
	public class commentHolder {
		public TextView commentUser;
		public TextView commenttext;
		public TextView creatTime;
		public LinearLayout layou_Macyids;
		public View comments_line;

	}
}
