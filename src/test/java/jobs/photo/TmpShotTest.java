package jobs.photo;

import java.io.File;
import net.calmedor.activity.PhotoActivity;
import net.calmedor.activity.PhotoInfoActivity;
import net.calmedor.activity.PhotoSetBrowseActivity;
import net.calmedor.activity.R;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import start.AppHost;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest extends PhotoCase {
	@Test
	public void shots() throws Exception {
		PhotoActivity p = openPhotos("guest@example.com");
		host.idle(2000);
		AppHost.screenshot(p, new File("/tmp/j11shots/photo.png"));
		PhotoInfoActivity info = openAlbum(p, 1);
		host.idle(1500);
		AppHost.screenshot(info, new File("/tmp/j11shots/info.png"));
		final PhotoSetBrowseActivity b = preview(info);
		waitFor("lock", () -> isLock(b, CELLS[4]) && shows(b, CELLS[1]));
		host.idle(500);
		AppHost.screenshot(b, new File("/tmp/j11shots/preview.png"));
	}
}
