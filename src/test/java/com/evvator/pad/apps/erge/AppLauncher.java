package com.evvator.pad.apps.erge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evvator.pad.apps.erge.data.ResourceTypeVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start, not a test: runs the app on a 1024x768 landscape tablet under Robolectric, its host,
 * against the content-server stand-in, from the manifest's launcher intent until nothing is left to
 * do; brings the screen in front back to the foreground, prints what it shows and writes a picture
 * of it to target/start.png. Run it with `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-xlarge-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Host.serve(Host.CATALOG);
		Host.setWifi(true);
		Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		Activity main = Host.start(launcher);
		// Host.start returns once MainActivity is finishing, and by then it has asked for the next
		// screen. That screen is built here.
		ActivityController<? extends Activity> screen = Host.show(shadowOf(main).getNextStartedActivity());
		// Runs until every file the app asked for is downloaded, so the screen can show what the
		// sync brought.
		Host.settle();
		// Resuming makes the screen reload its data, which picks up the files that were downloaded
		// while it was in front.
		screen.pause().resume();
		// Runs the work that onResume posted to the main looper.
		Host.idle(0);

		Activity front = screen.get();
		System.out.println("Screen in front: " + front.getClass().getSimpleName());
		if (front instanceof ListActivity) {
			// 0 only if the screen's intent carries no video type.
			int videoType = front.getIntent().getIntExtra("videoType", 0);
			DBAdapter db = new DBAdapter(front).open();
			System.out.println("Video type " + videoType + ": " + db.getVideoType(videoType).getTitle());
			List<ResourceTypeVo> types = db.getAvailableResourceTypeList(videoType);
			db.close();
			int shown = 0;
			// Counts the buttons on every page, not only the first.
			for (List<TypeButton> page : TestData.pages((ViewPager) front.findViewById(R.id.list_pager), TypeButton.class)) {
				shown += page.size();
			}
			System.out.println("Types shown with their icons: " + shown);
			for (ResourceTypeVo type : types) {
				System.out.println("  " + type.getType() + " " + type.getName());
			}
		}

		View decor = front.getWindow().getDecorView();
		// The decor view's size comes from the @Config qualifiers, 1024x768 at mdpi.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// Relative to the working directory, which is the project root under Maven.
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + file.getPath() + " (" + picture.getWidth() + "x" + picture.getHeight() + ")");
		Host.finish();
	}
}
