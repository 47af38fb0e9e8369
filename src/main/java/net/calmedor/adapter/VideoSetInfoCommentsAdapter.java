package net.calmedor.adapter;

import java.util.ArrayList;
import java.util.List;

import net.calmedor.activity.BaseActivity;
import net.calmedor.vo.AlbumReplycomments;
import net.calmedor.vo.VideoReplycomments;

/**
 * Video comment rows: the same rows as the album's (author, text, time, five-star rating, level icons), so the
 * album's adapter shows them, each video comment taken over into an album comment.
 */
public class VideoSetInfoCommentsAdapter extends PhotoSetInfoCommentsAdapter {

	public VideoSetInfoCommentsAdapter(BaseActivity context, int resource, List<VideoReplycomments> comlist) {
		super(context, resource, asAlbumComments(comlist));
	}

	private static List<AlbumReplycomments> asAlbumComments(List<VideoReplycomments> comlist) {
		List<AlbumReplycomments> rows = new ArrayList<AlbumReplycomments>();
		for (VideoReplycomments c : comlist) {
			AlbumReplycomments row = new AlbumReplycomments();
			row.setComid(c.getComid());
			row.setNickname(c.getNickname());
			row.setComments(c.getComments());
			row.setPubtime(c.getPubtime());
			row.setFatherids(c.getFatherids());
			row.setStar(c.getStar());
			row.setMacyids(c.getMacyids());
			rows.add(row);
		}
		return rows;
	}
}
