package jobs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.ImageBrowseActivity;
import net.calmedor.activity.MoreActivity;
import net.calmedor.activity.MyCollectionActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.VideoPlayerActivity;
import net.calmedor.dao.CollectionDao;

import org.junit.Test;

import stubserver.CommentCalls;
import stubserver.StubServer;

/** One test a job: my favourites from Home → 更多 → 收藏夹. */
public class FavouriteJobsTest extends VideoCase {

	/** Favourites made as the app makes them (addandcancelfavorite), for the list to show. */
	static void favourite(int ftype, int... ids) throws Exception {
		for (int id : ids) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userid", 1);
			param.put("ftype", ftype);
			param.put("resid", id);
			assertEquals("200", CollectionDao.addCollection(param)[0]);
		}
	}

	/** Home → 更多 → 收藏夹 for the logged-in demo user. */
	MyCollectionActivity openFavourites(int... videos) throws Exception {
		HomeActivity home = openHome();
		login("demo@example.com");
		favourite(1, videos);
		Activity more = openSection(home, 7);
		assertTrue(more instanceof MoreActivity);
		tap(more, R.id.btn_favorite);
		Activity a = host.next(3000);
		assertTrue(a instanceof MyCollectionActivity);
		host.idle(1500);
		return (MyCollectionActivity) a;
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The video tab lists the favourite videos, newest first; the picture tab 3 a row, more on load more. */
	@Test
	public void browseFavourites() throws Exception {
		MyCollectionActivity fav = openFavourites(1, 2);
		ListView videos = list(fav, R.id.my_collection_list);
		assertEquals(2, videos.getAdapter().getCount());
		assertEquals("城市延时摄影", ((TextView) videos.getChildAt(0).findViewById(R.id.collection_video_name)).getText());
		assertEquals("00:02", ((TextView) videos.getChildAt(0).findViewById(R.id.collection_video_time)).getText());
		assertEquals("春游踏青小记", ((TextView) videos.getChildAt(1).findViewById(R.id.collection_video_name)).getText());
		assertTrue(((ImageView) videos.getChildAt(0).findViewById(R.id.collection_video_img)).getDrawable() instanceof BitmapDrawable);

		favourite(2, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112);
		tap(fav, R.id.filter_photo);
		host.idle(1500);
		ListView photos = list(fav, R.id.my_collection_photo_list);
		assertEquals(View.GONE, videos.getVisibility());
		assertEquals(4, photos.getAdapter().getCount() - 1);// 10 pictures in rows of 3, and the footer
		tap(photos.getChildAt(photos.getChildCount() - 1));// 加载更多
		host.idle(1500);
		assertEquals(4, photos.getAdapter().getCount());// all 12, and no footer left
	}

	/** Rows of three seen again after scrolling past the short last row show all three of their pictures. */
	@Test
	public void rowsScrolledBackShowAllThreePictures() throws Exception {
		MyCollectionActivity fav = openFavourites();
		favourite(2, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 201, 202, 203, 204, 205, 301, 302);
		tap(fav, R.id.filter_photo);
		host.idle(1500);
		ListView photos = list(fav, R.id.my_collection_photo_list);
		tap(photos.getChildAt(photos.getChildCount() - 1));// 加载更多: 19 pictures, the last row holds one
		host.idle(1500);
		for (int dy : new int[] { 300, 300, 300, -300, -300, -300 }) {// down to the last row and back up, as a finger scrolls
			photos.scrollListBy(dy);
			host.idle(500);
		}
		assertEquals(0, photos.getFirstVisiblePosition());
		for (int i = 0; i < photos.getChildCount(); i++) {
			assertEquals("row " + i, View.VISIBLE, photos.getChildAt(i).findViewById(R.id.collection_img3).getVisibility());
		}
	}

	/** The first page of pictures fails (the network is down): 加载更多 stays, and a tap on it loads them. */
	@Test
	public void failedFirstPageOfPicturesCanBeLoadedAgain() throws Exception {
		MyCollectionActivity fav = openFavourites();
		favourite(2, 101, 102);
		serverUnreachable();
		try {
			tap(fav, R.id.filter_photo);
			host.idle(1500);
		} finally {
			StubServer.setProxy(server.getPort());
		}
		ListView photos = list(fav, R.id.my_collection_photo_list);
		assertEquals("only the footer", 1, photos.getAdapter().getCount());
		tap(photos.getChildAt(0));// 加载更多
		host.idle(1500);
		assertEquals("one row, no footer left", 1, photos.getAdapter().getCount());
		assertEquals(View.VISIBLE, photos.getChildAt(0).findViewById(R.id.collection_img2).getVisibility());
	}

	/** A favourite video opens the player with its full file, whatever its price. */
	@Test
	public void playFavouriteVideo() throws Exception {
		MyCollectionActivity fav = openFavourites(3);
		int plays = CommentCalls.videoPlays(3);
		tap(list(fav, R.id.my_collection_list).getChildAt(0));
		Activity player = host.next(3000);
		assertTrue(player instanceof VideoPlayerActivity);
		host.idle(500);
		assertEquals("登顶雪山全记录", text(player, R.id.media_title));
		assertTrue(shadowOf((VideoView) player.findViewById(R.id.vv)).getVideoURIString().endsWith("/video3.mp4"));
		assertEquals(plays + 1, CommentCalls.videoPlays(3));
	}

	/** A favourite picture opens full-screen, unlocked. */
	@Test
	public void openFavouritePicture() throws Exception {
		MyCollectionActivity fav = openFavourites();
		favourite(2, 203, 201);
		tap(fav, R.id.filter_photo);
		host.idle(1500);
		View row = list(fav, R.id.my_collection_photo_list).getChildAt(0);
		tap(row.findViewById(R.id.collection_img2));
		Activity browse = host.next(3000);
		assertTrue(browse instanceof ImageBrowseActivity);
		assertEquals(1, browse.getIntent().getBundleExtra("bundle").getInt("index"));
		assertFalse(browse.getIntent().getBundleExtra("bundle").getBoolean("lock"));
		host.idle(1500);
	}
}
