/*
 * Reads news.json from the app's files directory, turns each article into a NewsResult and lists
 * the articles newest first. A stored time, that of the newest article seen so far, decides which
 * rows get the new marker. That time is advanced after each read, so an article is marked new only
 * on the read that first finds it newer than the stored value.
 */
package com.jalriro.noe.eneosNavi;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalriro.noe.eneosNavi.json.JsonFileReader;
import com.jalriro.noe.eneosNavi.analytics.AnalyticsTracker;
import com.jalriro.noe.eneosNavi.utils.LogoNoticeDialog;
import com.jalriro.noe.eneosNavi.utils.NewsResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends ListActivity implements View.OnClickListener {

	private Context context;
	private Button mapButton;
	private NewsResult newsData;
	private AnalyticsTracker tracker;
	private final String tag = "NewsListActivity";

	public void onClick(View btn) {
		if (btn == mapButton) {
			this.finish();
		}
	}

	/**
	 * onCreate() メソッド。
	 * 
	 * {@link android.app.Activity#onCreate(android.os.Bundle) onCreate()
	 * メソッドをオーバーライド}します。
	 * 
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// content xml設定
		setContentView(R.layout.activity_news);
		context = getApplicationContext();

		// ロゴの押下処理。
		Button logo = (Button) findViewById(R.id.logo);
		logo.setOnClickListener(new LogoNoticeDialog(this));

		// 地図ボタン。
		mapButton = (Button) this.findViewById(R.id.mapBtn);
		mapButton.setOnClickListener(this);

		// ニュースオブジェクト
		newsData = new NewsResult();

		// jsonファイルの処理
		StringBuffer sb = new StringBuffer().append(this.getFilesDir()
				.toString()).append("/news.json");

		// A missing or unreadable file, or bad JSON, is only logged, and the screen is left
		// without a list adapter.
		try {
			JSONObject jsonData = JsonFileReader.read(sb.toString());
			parseNews(jsonData);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		tracker = new AnalyticsTracker(context);
	}

	/**
	 * ニュースの JSON を解析して一覧に表示する。
	 * 
	 * @param jsonObj
	 */
	private void parseNews(JSONObject jsonObj) {

		newsData.articles = new ArrayList<NewsResult>();

		// 前回保存した最新記事の日時
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.s31_preferendce_name),
				Context.MODE_PRIVATE);

		// The value is 0 when nothing is stored, so on a first run every dated article counts as
		// new.
		long lastSeen = sp.getLong(context.getString(R.string.s31_preferendce_key),
				0);

		// The display format comes from a string resource and is applied with Japanese locale
		// names.
		SimpleDateFormat stf = new SimpleDateFormat(
				context.getString(R.string.s31_dateformat),
				Locale.JAPANESE);

		// Any JSONException or unparseable date ends the whole parse, so one bad article leaves no
		// list at all rather than a partial one.
		try {
			JSONArray articlesArray = jsonObj.getJSONArray("articles");

			for (int i = 0; i < articlesArray.length(); i++) {
				JSONObject articleObj = articlesArray.optJSONObject(i);

				NewsResult article = new NewsResult();

				// The title comes from the article key; getString throws when a key is missing.
				article.title = articleObj.getString("article");

				String date = articleObj.getString("date");
				
				// サマリのフォーマット変換
				article.summary = stf.format(DateUtils.parseDate(date,
						new String[] { "yyyy-MM-dd" }));

				// Midnight of the given day in milliseconds.
				long time = DateUtils
						.parseDate(date, new String[] { "yyyy-MM-dd" })
						.getTime();

				article.lastUpdated = time;

				if (time > lastSeen) {
					article.cached = true;
				}
				
				// The date field carries the article's url; NewsAdapter and UrlClickListener read
				// the link from it.
				article.date = articleObj.getString("url");
				newsData.articles.add(article);
			}

			// 0記事の場合は処理を終える。
			if (newsData.articles.size() == 0) {
				// With no articles, both the stored time and the adapter are left unchanged.
				return;
			}

			// 新しい順に並び替え
			Collections.sort(newsData.articles, new NewsDateComparator(this));

			// 一番上の行の日付を比べて新しい場合は保存する。
			if (((NewsResult) newsData.articles.get(0)).lastUpdated > lastSeen) {

				// After the sort, element 0 holds the largest time, and saving it means a later
				// read marks only articles dated after it. For example, a stored 100 with articles
				// at 150 and 120 marks both new and stores 150.
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong(context.getString(R.string.s31_preferendce_key),
						((NewsResult) newsData.articles.get(0)).lastUpdated);
				editor.commit();
			}

			setListAdapter(new NewsAdapter(this, this,
					newsData.articles));

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DateParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tracker is created at the end of onCreate even when reading the news fails, so it exists
	 * here.
	 */
	public void onDestroy() {
		super.onDestroy();

		tracker.dispatch();
		tracker.stop();
	}

	public void onStart() {
		super.onStart();
	}

	public void onRestart() {
		super.onRestart();
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}
}
