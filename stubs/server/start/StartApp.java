package start;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import local.weibo.WeiboService;

import net.calmedor.activity.AppLoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: the backend replacement on this machine, the proxy setting that points the app's URLs at it, and the
 * launcher activity opened under Robolectric as a device would; follows the app to the first screen it settles on,
 * prints its name and saves a screenshot of it to target/start.png.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		StubServer.setProxy(server.getPort());
		server.addMediaDir(WeiboService.MEDIA_DIR);
		try {
			AppHost host = new AppHost();
			host.launch(AppLoadingActivity.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			Activity settled = host.settle(3000);
			File shot = AppHost.screenshot(settled, new File("target/start.png"));
			System.out.println("The app settled on " + settled.getClass().getName() + "; screenshot: " + shot.getPath());
		} finally {
			server.stop();
		}
	}
}
