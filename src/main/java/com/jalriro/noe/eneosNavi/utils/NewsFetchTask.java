/*
 * Downloads the news feed in the background, caches it, and reports the outcome to a listener.
 * fetchNews posts a form with c=10 to the URL from a string resource and accepts only an HTTP 200
 * body whose JSON code is 0200. It counts articles dated after the timestamp stored in shared
 * preferences, then writes the raw body to news.json in the app's files directory. The NewsResult
 * it returns has success true only after that file is written, and onPostExecute passes it on the
 * UI thread to the listener set through setListener.
 */
package com.jalriro.noe.eneosNavi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.jalriro.noe.eneosNavi.R;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ニュースの更新を行う
 * 
 * 
 */
public final class NewsFetchTask extends AsyncTask {

	/** アクティビティのコンテキスト */
	private Context context;
	
	/** アクティビティによる結果処理 */
	private NaviResultListener listener;
	
	/** パースしたJSONのJAVAオブジェクト */
	private JSONObject json;
	
	/** タグ名定数 */
	private final String tag = "NewsUpdateTask";
	
	/**
	 * コンストラクタ
	 * 
	 * @param context アクティビティのコンテキスト
	 */
	public NewsFetchTask(Context context) {
		this.context = context;
	}
	
	/**
	 * お知らせを取得してキャッシュファイルに保存
	 * 
	 * @return
	 */
	private NewsResult fetchNews() {
		// Holding the context's lock makes fetches that share one context run one after another.
		synchronized (context) {
			NewsResult result = new NewsResult();
			result.success = false;
			
			/** タイムアウト時間 */
			int timeout = 60000;
			/** APIのURL */
			String url = context.getString(R.string.api_news);
			/** 非同期API通信用のクライアント */
			DefaultHttpClient httpClient = new DefaultHttpClient();
			/** 非同期API通信用のアクセス */
			HttpPost request = new HttpPost(url);
			/** APIタグ */
			List<NameValuePair> apiParams = new ArrayList<NameValuePair>(1);
			/** API1度に取得する件数を表すタグ指定 */
			apiParams.add(new BasicNameValuePair("c", "10"));
			/** 設定組み立て */
			HttpParams params = httpClient.getParams();
			/** 接続のタイムアウト時間 */
			HttpConnectionParams.setConnectionTimeout(params, timeout);
			/** 読込のタイムアウト時間 */
			HttpConnectionParams.setSoTimeout(params, timeout);
			// Both timeouts are 60000 ms, or 60 seconds, one for connecting and one for reading.
			try {
				request.setEntity(new UrlEncodedFormEntity(apiParams));
				/** APIのレスポンス */
				HttpResponse response = httpClient.execute(request);
				if (response != null) {
					// Only status 200 goes on to read the body. 404 and 408 just shut the client
					// down, and any other status leaves success false.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						/** APIレスポンスから取得したエンティティ */
						HttpEntity entity = response.getEntity();
						String resultText = null;
						// Each read failure shuts the client down before returning, so its
						// connections are released.
						try {
							resultText = EntityUtils.toString(entity);
						} catch (ParseException e) {
							httpClient.getConnectionManager().shutdown();
							return result;
						} catch (IOException e) {
							httpClient.getConnectionManager().shutdown();
							return result;
						} finally {
							try {
								entity.consumeContent();
							} catch (IOException e) {
								httpClient.getConnectionManager().shutdown();
								return result;
							}
						}
						httpClient.getConnectionManager().shutdown();
						// JSONのパースとJavaのjsonクラスに保存
						json = null;
						try {
							json = new JSONObject(resultText);
							// お知らせの取得
							String code = json.getString("code");
							// Any code other than 0200 returns without caching; a body that lacks
							// code or is not JSON ends in the JSONException branch.
							if (!code.equals("0200")) {
								return result;
							}
						} catch (JSONException e) {
							return result;
						}
						// キャッシュファイルに保存
						try {
							SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.s31_preferendce_name), Context.MODE_PRIVATE);
							// The stored value defaults to 0, so with nothing saved every article
							// counts as new; three articles then give newCount 3.
							long last = pref.getLong(context.getString(R.string.s31_preferendce_key), 0);
							JSONArray articles = json.getJSONArray("articles");
							long[] lastUpdate = new long[articles.length()];
							for (int i = 0; i < articles.length(); i++) {
								JSONObject jsonObject = articles.optJSONObject(i);
								String date = jsonObject.getString("date");
								// Dates must be in yyyy-MM-dd form, and getTime gives milliseconds
								// that can be compared with the stored value. A date in another
								// form throws DateParseException, and the method returns without
								// writing the cache.
								lastUpdate[i] = DateUtils.parseDate(date, new String[] {"yyyy-MM-dd"}).getTime();
								// 前回確認時からの更新件数を取得
								if (lastUpdate[i] > last) {								
									result.newCount++;								
								}
							}
							Arrays.sort(lastUpdate);
							StringBuffer sb = new StringBuffer();
							sb.append(context.getFilesDir().toString()).append("/news.json");
							// FileWriter replaces any earlier news.json with this response.
							BufferedWriter bw = new BufferedWriter(new FileWriter(sb.toString()));
							// The writer is closed even when writing fails; the IOException then
							// reaches the catch below.
							try {
								bw.write(resultText);
								bw.newLine();
							} finally {
								bw.close();
							}
		                    result.success = true;
				        } catch (IOException e) {
				        	e.printStackTrace();
							return result;
				        } catch (JSONException e) {
				        	e.printStackTrace();
							return result;
						} catch (DateParseException e) {
							e.printStackTrace();
							return result;
						}
					} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
						httpClient.getConnectionManager().shutdown();
					} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
						httpClient.getConnectionManager().shutdown();
					}
				}
			} catch (ClientProtocolException e) {
				// Network or protocol errors return the result with success false.
				return result;
			} catch (IOException e) {
				return result;
			}
			return result;
		} // end of synchronized
	}

	/**
	 * アクティビティからリスナーを設定
	 * 
	 * @param listener
	 */
	public final void setListener(NaviResultListener listener) {
		// The listener must be set before the task finishes; with no listener the result is
		// dropped.
		this.listener = listener;
	}
	
	@Override
	protected final Object doInBackground(Object... args) {
		return fetchNews();
	}
	
	@Override
	protected final void onPostExecute(Object object) {
		NewsResult result = (NewsResult)object;
		if (listener != null) {
			listener.onResult(result);
		}
	}

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final void onProgressUpdate(Object... arg0) {
	}
}
