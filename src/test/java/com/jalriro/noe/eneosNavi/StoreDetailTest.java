/*
 * Checks the store detail screen reached the way a user reaches it: a fix, a tap on the first pin,
 * then a touch on its balloon. Each test picks a fix next to a different store, so the same screen
 * shows varying hours, info texts, flags, external link and street view availability. Intents the
 * screen starts are read from the activity's shadow rather than launched, and dialogs are read
 * through ShadowDialog. The favourite is read back from FavoriteDao after the screen pauses.
 */
package com.jalriro.noe.eneosNavi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalriro.noe.eneosNavi.db.FavoriteDao;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StoreDetailTest extends AppTestBase {

	/** Opens the store nearest to a fix at the given point, through its pin and balloon. */
	static ActivityController<StoreDetailActivity> openDetail(double lat, double lon) {
		MappActivity map = openMap(lat, lon);
		tapPin(map, 0);
		// The balloon reacts to the press itself, so ACTION_DOWN alone at (1, 1) inside its
		// background is enough to open the detail.
		touch(map.mapView.findViewById(R.id.baloonbg), MotionEvent.ACTION_DOWN, 1, 1);
		return next(map, StoreDetailActivity.class);
	}

	static String text(StoreDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheStoreItsCurrentInfoAndItsFlagsByCategory() {
		StoreDetailActivity detail = openDetail(35.6800, 139.7660).get();
		assertEquals("東京駅前SS", text(detail, R.id.storeName1));
		assertEquals("東京駅前SS / 中央石油", text(detail, R.id.storeName2));
		assertEquals("100-0005", text(detail, R.id.item1));
		assertEquals("東京都千代田区丸の内1-1", text(detail, R.id.item2));
		assertEquals("6:00", text(detail, R.id.item4));
		assertEquals("23:00", text(detail, R.id.item5));
		// of a past, a current and a future info text only the current one shows
		assertEquals("年末は22時閉店です", text(detail, R.id.infotxt));

		LinearLayout content = (LinearLayout) detail.findViewById(R.id.contentWrap);
		Map<String, Integer> icons = new HashMap<String, Integer>();
		// Only category sections hold an itemwrap. Each section is counted by its icons and keyed
		// by its title, so other rows in contentWrap are skipped.
		for (int i = 0; i < content.getChildCount(); i++) {
			View itemWrap = content.getChildAt(i).findViewById(R.id.itemwrap);
			if (itemWrap != null) {
				icons.put(((TextView) content.getChildAt(i).findViewById(R.id.title)).getText().toString(),
						((ViewGroup) itemWrap).getChildCount());
			}
		}
		assertEquals(Map.of("サービス", 2, "設備", 1, "カード", 1), icons);
		// This store has no external link, so its footer row is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.footerwrap2).getVisibility());
	}

	@Test
	public void emptyHoursShowThePlaceholderAndStreetViewStaysOffWithoutImagery() {
		StoreDetailActivity detail = openDetail(35.6805, 139.7700).get();
		assertEquals("八重洲SS", text(detail, R.id.storeName1));
		// Empty opening and closing times fall back to the s05_item45_null text.
		assertEquals(string(R.string.s05_item45_null), text(detail, R.id.item4));
		assertEquals(string(R.string.s05_item45_null), text(detail, R.id.item5));
		assertEquals("灯油の配達を承ります", text(detail, R.id.infotxt));
		// Without imagery near the store, only the disabled street view button shows, and clicking
		// the normal one starts nothing.
		assertEquals(View.GONE, detail.findViewById(R.id.streetBtn).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.streetviewBtnDisable).getVisibility());
		detail.findViewById(R.id.streetviewBtn).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void externalLinkRowOpensTheBrowser() {
		StoreDetailActivity detail = openDetail(35.6835, 139.7645).get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.footerwrap2).getVisibility());
		assertEquals("キャンペーン情報", text(detail, R.id.extLinkBtn));
		detail.findViewById(R.id.extLinkBtn).performClick();
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://campaign.example/marunouchi", browser.getDataString());
	}

	@Test
	public void callShareRouteStreetViewIconGuideAndAboutWork() {
		StoreDetailActivity detail = openDetail(35.6800, 139.7660).get();
		// The call goes through a confirmation dialog, and only its positive button starts
		// ACTION_CALL with the store's number.
		detail.findViewById(R.id.telBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:03-0000-0101", call.getDataString());

		String[] shared = new String[3];
		// Choosing a share item closes the list, so the list is opened again for each of the three
		// choices. toUri(0) turns each started intent into text that can be checked.
		for (int item = 0; item < 3; item++) {
			detail.findViewById(R.id.shareBtn).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			settle();
			shared[item] = shadowOf(detail).getNextStartedActivity().toUri(0);
		}
		// Both web shares carry the store link, whose SCODE=101 appears URL-encoded. The mail
		// share is a SENDTO intent with mailto: data.
		assertTrue(shared[0], shared[0].startsWith("http://twitter.com/intent/tweet?text=") && shared[0].contains("SCODE%3D101"));
		assertTrue(shared[1], shared[1].startsWith("http://www.facebook.com/sharer.php?u=") && shared[1].contains("SCODE%3D101"));
		assertTrue(shared[2], shared[2].startsWith("mailto:") && shared[2].contains("SENDTO"));

		detail.findViewById(R.id.routeBtn).performClick();
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.google.android.maps.MapsActivity", route.getComponent().getClassName());
		String at = detail.storeData.latitude + "," + detail.storeData.longitude;
		// Directions open the Maps activity from the user's location (saddr) to the store's
		// latitude and longitude.
		assertEquals("http://maps.google.com/maps?myl=saddr&daddr=" + at + "&dirflg=d", route.getDataString());

		// imagery lies near this store, so both street view buttons work
		assertEquals(View.GONE, detail.findViewById(R.id.streetviewBtnDisable).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.streetBtn).getVisibility());
		detail.findViewById(R.id.streetviewBtn).performClick();
		assertEquals("google.streetview:cbll=" + at + "&cbp=1,0,,0,1", shadowOf(detail).getNextStartedActivity().getDataString());

		detail.findViewById(R.id.iconBtn).performClick();
		// Each 400 ms advance lets a panel's show or hide step finish before its visibility is
		// read.
		advance(400);
		assertEquals(View.VISIBLE, detail.aboutIconLayout.getVisibility());
		// セルフ, the first icon of the first category, is scrolled to 20 px below the guide's top edge
		((ViewGroup) detail.findViewById(R.id.contentWrap).findViewById(R.id.itemwrap)).getChildAt(0).performClick();
		advance(400);
		// nothing draws frames here, so the scroller's step is taken by hand
		ScrollView guide = (ScrollView) detail.aboutIconLayout.findViewById(R.id.about_icon_sv);
		guide.computeScroll();
		int[] entry = new int[2];
		int[] edge = new int[2];
		detail.aboutIconLayout.findViewWithTag("self.png").getLocationInWindow(entry);
		guide.getLocationInWindow(edge);
		// The guide's own scroll must leave the entry tagged self.png exactly 20 px below the top
		// of the scroll view, with both positions measured in window coordinates.
		assertEquals(20, entry[1] - edge[1]);

		shadowOf(detail).clickMenuItem(1);
		advance(400);
		assertEquals(View.VISIBLE, detail.aboutLayout.getVisibility());
		assertEquals(string(R.string.about_text), aboutText(detail.aboutLayout));
		// Back closes the topmost panel first: the about panel, then, on a second press, the icon
		// guide under it.
		back(detail);
		advance(400);
		assertEquals(View.GONE, detail.aboutLayout.getVisibility());
		back(detail);
		advance(400);
		assertEquals(View.GONE, detail.aboutIconLayout.getVisibility());
	}

	private static void back(StoreDetailActivity detail) {
		// Only the key press is sent, with no release, so the screen must react to the down event.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void favouriteCheckBoxIsSavedWhenTheScreenPauses() {
		ActivityController<StoreDetailActivity> controller = openDetail(35.6800, 139.7660);
		CheckBox favorite = (CheckBox) controller.get().findViewById(R.id.favoriteCheck);
		assertFalse(favorite.isChecked());
		// The test checks the favourite only after the screen pauses, which is when it is expected
		// to be written.
		favorite.performClick();
		controller.pause();
		settle();
		FavoriteDao dao = new FavoriteDao(context());
		assertEquals("東京駅前SS", dao.findFavorite(101).name);

		ActivityController<StoreDetailActivity> reopened = Robolectric.buildActivity(StoreDetailActivity.class,
				controller.getIntent()).setup();
		// Reopened with the same intent, the box reads the stored favourite back as checked.
		// Clearing it and pausing again deletes the record.
		settle();
		CheckBox stored = (CheckBox) reopened.get().findViewById(R.id.favoriteCheck);
		assertTrue(stored.isChecked());
		stored.performClick();
		reopened.pause();
		settle();
		assertNull(dao.findFavorite(101));
	}
}
