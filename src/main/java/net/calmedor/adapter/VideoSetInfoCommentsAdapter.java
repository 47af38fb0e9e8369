package net.calmedor.adapter;

import android.content.Context;
import android.graphics.Color;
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
import net.calmedor.vo.VideoReplycomments;

/**
 * Video comment rows: author, text, time, a five-star rating and up to five level icons.
 */
public class VideoSetInfoCommentsAdapter extends BaseAdapter {
	private final String TAG = "VideoSetInfoCommentsAdapter";
	public List<VideoReplycomments> commentInfos;
	private int resource;
	private LayoutInflater layoutInflater;
	private BaseActivity context;

	public VideoSetInfoCommentsAdapter(BaseActivity context, int resource,
			List<VideoReplycomments> comlist) {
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
			// The background is picked by position parity at inflation: even rows get colour 0
			// (Color.alpha(0) is 0, fully transparent), odd rows item_alpha.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.alpha(0));
			} else {
				convertView.setBackgroundResource(R.color.item_alpha);
			}

			comHolder = new commentHolder();
			comHolder.commentUser = (TextView) convertView
					.findViewById(R.id.comments_author);
			comHolder.commenttext = (TextView) convertView
					.findViewById(R.id.comments_content);
			comHolder.creatTime = (TextView) convertView
					.findViewById(R.id.comments_time);

			comHolder.layou_Macyids = (LinearLayout) convertView
					.findViewById(R.id.comments_level);
			comHolder.layou_Star = (LinearLayout) convertView
					.findViewById(R.id.comments_star);
			convertView.setTag(comHolder);
		} else {
			comHolder = (commentHolder) convertView.getTag();
		}
		VideoReplycomments data = commentInfos.get(position);
		LogUtil.e(TAG, "position = " + position + "    commentInfos = "
				+ commentInfos.size());
		comHolder.commentUser.setText(data.getNickname());

		LogUtil.e(TAG, "comHolder.commenttext = " + comHolder.commenttext
				+ "    data = " + data);
		comHolder.commenttext.setText(data.getComments());
		comHolder.creatTime.setText(data.getPubtime());

		// Star
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				BaseActivity.dipToPixels(context, 12.0f),
				BaseActivity.dipToPixels(context, 12.0f));
		// Cleared on every bind because a recycled row still holds the previous stars.
		comHolder.layou_Star.removeAllViews();
		for (int i = 0; i < 5; i++) {
			// The first getStar() stars are full and the rest empty. Star 3 gives 3 full and 2
			// empty; 0 or less gives all empty; anything above 5 gives five full.
			if (i <= data.getStar() - 1) {
				// 满星
				ImageView view = new ImageView(context);
				view.setImageResource(R.drawable.comments_full_star);
				view.setLayoutParams(lp);
				comHolder.layou_Star.addView(view);
			} else {
				// 空星
				ImageView view = new ImageView(context);
				view.setImageResource(R.drawable.comments_null_star);
				view.setLayoutParams(lp);
				comHolder.layou_Star.addView(view);
			}
		}

		// Macyids
		comHolder.layou_Macyids.removeAllViews();
		// Only the first five entries get icons. A value other than "1" to "5" still adds an
		// ImageView with no image.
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

	public class commentHolder {
		public TextView commentUser;
		public TextView commenttext;
		public TextView creatTime;
		public LinearLayout layou_Macyids;
		public LinearLayout layou_Star;

	}
}
