/*
 * Prints a report of the launched app's state and saves a picture of it, as a JUnit method run on
 * demand. The fix is given before launch, and 5.5 s of clock time then pass before anything is
 * read, so work the launch posted has had time to run. The report walks the window's view tree,
 * then the latest dialog if it is still showing. The picture is drawn last, from the same decor
 * view. Native graphics mode is what lets the Canvas produce real pixels.
 */
package com.jalriro.noe.eneosNavi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way Android does, under Robolectric: the stand-in server, a GPS fix (-Dlat, -Dlon), the
 * launcher intent; then prints the screen the app is on and draws it to target/screen.png. Not part of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Without -Dlat and -Dlon the fix defaults to 35.681236, 139.767125. A property that is
		// not a number makes parseDouble throw before launch.
		giveFix(Double.parseDouble(System.getProperty("lat", "35.681236")), Double.parseDouble(System.getProperty("lon", "139.767125")));
		MappActivity map = launch().get();
		advance(3000);
		for (int step = 0; step < 5; step++) {
			advance(500);
		}
		// The centre is kept in microdegrees, so dividing by 1E6 prints degrees; for example,
		// 35681236 prints as 35.681236.
		System.out.println("Screen: " + map.getClass().getSimpleName() + ", zoom " + map.mapView.getZoomLevel() + ", centre "
				+ map.mapView.getMapCenter().getLatitudeE6() / 1E6 + "," + map.mapView.getMapCenter().getLongitudeE6() / 1E6);
		System.out.println("Pins: " + map.pinOverlay.size());
		TextView badge = (TextView) map.findViewById(R.id.newsCountTxt);
		// isShown is false when the badge or any of its ancestors is hidden, and then the report
		// prints none instead of old text.
		System.out.println("News badge: " + (badge.isShown() ? badge.getText() : "none"));
		ViewGroup icons = (ViewGroup) map.findViewById(R.id.bsaScrollIconArea);
		StringBuilder labels = new StringBuilder();
		// The labels are joined with a comma and a space, with no separator before the first one.
		for (int i = 0; i < icons.getChildCount(); i++) {
			labels.append(i == 0 ? "" : ", ").append(((TextView) icons.getChildAt(i).findViewById(R.id.title)).getText());
		}
		System.out.println("Filter icons: " + labels);
		System.out.println("Visible texts:");
		printTexts(map.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Open dialog:");
			printTexts(dialog.getWindow().getDecorView(), "  ");
		}
		draw(map, new File("target/screen.png"));
	}

	/**
	 * Prints every shown TextView that has text, depth first, including buttons and other TextView
	 * subclasses, all with one fixed indent rather than one per level. A hidden view ends the walk
	 * for its whole subtree, since nothing under it can be shown.
	 */
	private static void printTexts(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + (view.isEnabled() ? "" : " (disabled)") + ": "
					+ ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static void draw(Activity activity, File png) throws Exception {
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. A width or height of 0 makes
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect. The target folder must already
			// exist, or FileOutputStream throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
