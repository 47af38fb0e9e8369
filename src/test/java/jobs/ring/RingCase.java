package jobs.ring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.calmedor.activity.HomeActivity;
import net.calmedor.activity.R;
import net.calmedor.activity.RingActivity;
import net.calmedor.util.Def;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import support.AppCase;

/** The ring screen reached from Home, and what a user sees on it. */
abstract class RingCase extends AppCase {
	static final int[] ROWS = { R.id.ring_item1, R.id.ring_item2, R.id.ring_item3, R.id.ring_item4, R.id.ring_item5,
			R.id.ring_item6, R.id.ring_item7 };

	/** Home → 铃声, once the list has come from the server. */
	RingActivity openRings() throws Exception {
		return openRings(null);
	}

	/** The same for a user logged in (when the email is given) as the login screen does: these jobs are not about it. */
	RingActivity openRings(String email) throws Exception {
		HomeActivity home = openHome();
		login(email);
		final RingActivity a = (RingActivity) openSection(home, 5);
		waitFor("the list has come", () -> "1/2".equals(text(a, R.id.page_txt)));
		return a;
	}

	/**
	 * The phone's media store as the app's Android (targetSdk 22) kept it: each row as given, "audio/*" included, with
	 * its type and its file (Robolectric's stands for a later one that refuses that type). The system strips the user
	 * from "0@media" before it asks a provider; here the store is registered under both names.
	 */
	public static class PhoneMediaStore extends ContentProvider {
		final List<ContentValues> m_rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			m_rows.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, m_rows.size());
		}

		ContentValues row(Uri uri) {
			return m_rows.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public String getType(Uri uri) {
			return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	static PhoneMediaStore phoneMediaStore() {
		PhoneMediaStore store = Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
		ShadowContentResolver.registerProviderInternal("0@media", store);
		return store;
	}

	/** A tap, and the time the click takes to arrive (a view posts its click). */
	void press(View v) {
		tap(v);
		host.idle(100);
	}

	/** A tap on a view of the page on screen (each page of the flipper has its own bars). */
	void press(RingActivity a, int id) {
		press(page(a).findViewById(id));
	}

	static View page(RingActivity a) {
		return a.m_Flipper.getCurrentView();
	}

	static String text(RingActivity a, int id) {
		return ((TextView) page(a).findViewById(id)).getText().toString();
	}

	static View row(RingActivity a, int i) {
		return page(a).findViewById(ROWS[i]);
	}

	static String name(RingActivity a, int i) {
		return ((TextView) row(a, i).findViewById(R.id.ring_name_txt)).getText().toString();
	}

	/** The row's play icon (view ids 101-107). */
	static ImageView playIcon(RingActivity a, int i) {
		return (ImageView) row(a, i).findViewById(101 + i);
	}

	/** The row's buy / download / set icon (view ids 201-207). */
	static ImageView actionIcon(RingActivity a, int i) {
		return (ImageView) row(a, i).findViewById(201 + i);
	}

	static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The folder of downloaded rings (with ring.txt) and the one of the rings set on the phone, as the app names them. */
	static final File DOWNLOADS = new File(Def.SDCARD_ROOT_PATH, "Android/data/cn.kongclub.activity/Notifications");
	static final File SET_RINGS = new File(Def.SDCARD_ROOT_PATH, "Notifications");

	/** No test sees another's rings on the card. */
	@Before
	public void emptyRingFolders() {
		for (File dir : new File[] { DOWNLOADS, SET_RINGS }) {
			File[] files = dir.listFiles();
			for (File f : files == null ? new File[0] : files) {
				f.delete();
			}
		}
	}

	static File download(String ringname) {
		return new File(DOWNLOADS, ringname + ".mp3");
	}
}
