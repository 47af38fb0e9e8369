package net.calmedor.adapter;

import java.util.ArrayList;
import java.util.List;

import net.calmedor.activity.BaseActivity;
import net.calmedor.vo.NewsReplycomments;
import net.calmedor.vo.TripReplycomments;

/**
 * Trip comment rows: the information adapter binds the trip row layout (author, text, time, level icons), so it shows
 * them, each trip comment taken over into a news comment.
 */
public class TripInfoCommentsAdapter extends InformationInfoCommentsAdapter {

	public TripInfoCommentsAdapter(BaseActivity context, int resource, List<TripReplycomments> comlist) {
		super(context, resource, asNewsComments(comlist));
	}

	private static List<NewsReplycomments> asNewsComments(List<TripReplycomments> comlist) {
		List<NewsReplycomments> rows = new ArrayList<NewsReplycomments>();
		for (TripReplycomments c : comlist) {
			NewsReplycomments row = new NewsReplycomments();
			row.setNrepid(c.getRepid());
			row.setNickname(c.getNickname());
			row.setReplycontext(c.getReplycontext());
			row.setReplytime(c.getReplytime());
			row.setFatherids(c.getFatherids());
			row.setMacyids(c.getMacyids());
			rows.add(row);
		}
		return rows;
	}
}
