/*
 * Drives the news feature under Robolectric in two ways. One test opens the list from the map's
 * news button and checks row order, the new-article mark, row clicks and the stored last-seen day.
 * The other runs NewsFetchTask directly and then swaps the getNews answer for an error. The
 * last-seen day is kept in the s31 preferences as epoch milliseconds, which day() produces for
 * comparison. The fetched feed is cached in news.json under the app's files folder.
 */
package com.jalriro.noe.eneosNavi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;

import com.jalriro.noe.eneosNavi.utils.NewsFetchTask;
import com.jalriro.noe.eneosNavi.utils.NewsResult;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsTest extends AppTestBase {

	/**
	 * Returns midnight of the given day in the JVM's default time zone, in epoch milliseconds. A
	 * malformed date throws ParseException, which is why callers declare Exception.
	 */
	static long day(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
	}

	/**
	 * Runs the task and returns what its listener received. The one-slot array lets the lambda
	 * store the result, and it stays null if the listener has not run by the time settle returns.
	 */
	static NewsResult fetch() {
		NewsResult[] result = new NewsResult[1];
		NewsFetchTask task = new NewsFetchTask(context());
		task.setListener(r -> result[0] = r);
		task.execute();
		settle();
		return result[0];
	}

	@Test
	public void newsListShowsNewestFirstMarksNewOnesAndOpensTheirLinks() throws Exception {
		MappActivity map = openMap(LAT, LON);
		map.findViewById(R.id.newsBtn).performClick();
		NewsListActivity news = next(map, NewsListActivity.class).get();
		ListAdapter rows = news.getListAdapter();
		assertEquals(4, rows.getCount());
		NewsResult newest = (NewsResult) rows.getItem(0);
		assertEquals("年末年始の営業時間のお知らせ", newest.title);
		assertEquals("2026年12月1日", newest.summary);
		assertEquals("アプリを更新しました", ((NewsResult) rows.getItem(1)).title);
		assertEquals("神田SSがオープンしました", ((NewsResult) rows.getItem(3)).title);
		// This test sets no last-seen day, so the newest row carries the new icon. A click on its
		// body starts a view intent for its link.
		View first = rows.getView(0, null, news.getListView());
		assertEquals(View.VISIBLE, first.findViewById(R.id.newIcon).getVisibility());
		first.findViewById(R.id.layout_main).performClick();
		assertEquals("http://news.example/20261201", shadowOf(news).getNextStartedActivity().getDataString());
		// The second row has no link, so its detail button is hidden and a click on it starts
		// nothing.
		View noLink = rows.getView(1, null, news.getListView());
		assertEquals(View.GONE, noLink.findViewById(R.id.btn_detail).getVisibility());
		noLink.findViewById(R.id.layout_main).performClick();
		assertNull(shadowOf(news).getNextStartedActivity());
		// By now the newest article's day is stored as last seen. A list opened afterwards
		// therefore shows no new icon on that row.
		assertEquals(day("2026-12-01"), prefs(R.string.s31_preferendce_name).getLong(string(R.string.s31_preferendce_key), 0));

		NewsListActivity again = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		View seen = again.getListAdapter().getView(0, null, again.getListView());
		assertEquals(View.GONE, seen.findViewById(R.id.newIcon).getVisibility());
	}

	@Test
	public void fetchCountsOnlyArticlesAfterTheLastSeenAndKeepsTheCacheOnAnError() throws Exception {
		// Only articles dated after 5 October count as new, and the test expects two of the four
		// to be later.
		prefs(R.string.s31_preferendce_name).edit().putLong(string(R.string.s31_preferendce_key), day("2026-10-05")).commit();
		NewsResult result = fetch();
		assertTrue(result.success);
		assertEquals(2, result.newCount);
		File cache = new File(context().getFilesDir(), "news.json");
		String cached = new String(Files.readAllBytes(cache.toPath()), "UTF-8");

		// An answer with code 0500 and no articles counts as a failure. The cached file must stay
		// byte for byte as the successful fetch left it.
		replaceApi("/search/ss/api/getNews", "{\"code\":\"0500\",\"articles\":[]}");
		assertFalse(fetch().success);
		assertEquals(cached, new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
	}
}
