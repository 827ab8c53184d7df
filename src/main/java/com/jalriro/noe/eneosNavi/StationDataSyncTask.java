/*
 * Fetches station flag data from the api_SSFlag endpoint, keeps it in a per-version directory
 * under the app's files dir, and passes the parsed JSON to a listener. The background step posts
 * the app's major.minor version, checks the reply, deletes other version directories, and saves
 * the data version, fetch time and a sorted category list to preferences. It then writes the raw
 * reply to datever_<ver>/getSSFlag.json unless that file exists. The json field carries the reply
 * to onPostExecute, which calls the listener only on success.
 */
package com.jalriro.noe.eneosNavi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.jalriro.noe.eneosNavi.utils.IconItem;
import com.jalriro.noe.eneosNavi.utils.JsonResultListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StationDataSyncTask extends AsyncTask {

	public StationDataSyncTask(Context context){
		this.context = context;
	}

	/**
	 * Keeps the first IconItem for each distinct category, sorts those by categoryNo and joins
	 * their names with commas: (A,3),(B,1),(A,2) keeps A with 3 and B with 1, sorts to B, A and
	 * gives "B,A". An empty list gives "".
	 */
	private String joinCategoryNames(List list) {
		StringBuffer sb = new StringBuffer();
		List bufList = new ArrayList();
		for(int i = 0; i < list.size(); i++){
			IconItem icon = (IconItem)list.get(i);
			boolean add = true;
			for(int l = 0; l < bufList.size(); l++){
				IconItem buf = (IconItem)bufList.get(l);
				if(buf.category.equals(icon.category)){
					add = false;
				}
			}
			if(add){
				bufList.add(icon);
			}
		}
		Collections.sort(bufList, new CategoryNoComparator(this));
		for(int i = 0; i < bufList.size(); i++){
			IconItem icon = (IconItem)bufList.get(i);
			sb.append(icon.category);
			
			if(i != bufList.size() -1){
				sb.append(",");
			}
		}
		
		return sb.toString();
	}

	/**
	 * Deletes depth-first, removing files and subdirectories before the directory itself, because
	 * File.delete fails on a non-empty directory.
	 */
	private void deleteRecursively(String path, String deleteExceptVersion) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteRecursively(files[i].getAbsolutePath(), deleteExceptVersion);
				} else {
					files[i].delete();
				}
			}
		}

		dir.delete();
	}

	/**
	 * Canonical paths resolve "..", "." and links, so this is true only when datever_<ver> is a
	 * direct child of the data directory; a ver of "x/y" has parent datever_x and returns false.
	 */
	private boolean isVersionDirInDataDir(String ver) throws IOException {
		File base = new File(context.getFilesDir().toString() + "/data/").getCanonicalFile();
		File target = new File(base, "datever_" + ver).getCanonicalFile();
		return base.equals(target.getParentFile());
	}

	/**
	 * Lets a caller detach, so onPostExecute skips the callback.
	 */
	public final void clearListener() {
		listener = null;
	}

	public final void setListener(final JsonResultListener listener){
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Locks on the context so syncs sharing it do not interleave their work in the data
		// directory.
		synchronized (context) {
			final String url = context.getString(R.string.api_SSFlag);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			/* Execute the Post Request */
			HttpPost httpPost = new HttpPost(url);
			List nameValuePairs = new ArrayList(1);
			String appVersion = "1.0";
			try {
				// アプリのバージョン名を取得
				PackageInfo packageInfo = context.getPackageManager().
						getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				String versionName = packageInfo.versionName;

				// バージョン名の先頭2桁のみを使う
				String[] nameArray = versionName.split("\\.");
				// Each of the first two parts is parsed as an int, so "2.05.1" gives 2 and 5, then
				// 2.5, sent as "2.5"; if the package lookup fails, "1.0" is kept.
				double version = Double.parseDouble(
						String.valueOf(Integer.parseInt(nameArray[0])) +
						"." +
						String.valueOf(Integer.parseInt(nameArray[1])));
				appVersion = String.valueOf(version);
			} catch (PackageManager.NameNotFoundException e) {
			}
			nameValuePairs.add(new BasicNameValuePair("ver", appVersion));
			HttpParams httpParams = httpclient.getParams();
			// The user agent is the api_key string, "fuelmarkApp", the app version, the device
			// model and "Android OS" with the release, joined by slashes.
			httpParams.setParameter(HttpProtocolParams.USER_AGENT,
					new StringBuffer()
							.append(context.getString(R.string.api_key))
							.append("/")
							.append("fuelmarkApp")
							.append("/")
							.append(appVersion)
							.append("/")
							.append(Build.MODEL)
							.append("/")
							.append("Android OS/")
							.append(Build.VERSION.RELEASE).toString());

			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);

			HttpResponse response = null;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httpPost);
			} catch (ClientProtocolException e) {
				return false;
			} catch (IOException e) {
				return false;
			}

			String buf = null;
			// Only a 200 reply's body is read; 404 and 408 return false at once, and any other
			// status leaves buf null, so the null check below returns false.
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Get hold of the response entity
				HttpEntity entity = response.getEntity();

				try {
					buf = EntityUtils.toString(entity);
				} catch (ParseException e) {
					httpclient.getConnectionManager().shutdown();
					return false;
				} catch (IOException e) {
					httpclient.getConnectionManager().shutdown();
					return false;
				} finally {
					try {
						entity.consumeContent();
					} catch (IOException e) {
						httpclient.getConnectionManager().shutdown();
						return false;
					}
				}
			}else{
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND){
					httpclient.getConnectionManager().shutdown();
					return false;
				}
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT){
					httpclient.getConnectionManager().shutdown();
					return false;
				}
			}

			httpclient.getConnectionManager().shutdown();

			json = null;
			if (buf == null) {
				return false;
			}
			// A body that is not JSON or lacks an integer result fails through JSONException; only
			// result 1 is rejected outright.
			try {
				json = new JSONObject(buf);
				// result取得
				int result = json.getInt("result");
				if(result == 1){ // 正常以外
					return false;
				}
			} catch (JSONException e1) {
				return false;
			}

			try {
				// 取り出し
				String ver = json.getString("ver");
				// The ver is checked before it picks which directories to delete and where to
				// write.
				if (!isVersionDirInDataDir(ver)) {
					return false;
				}
				
				// 不必要なファイル削除
				File[] dataDirs = new File(context.getFilesDir().toString() + "/data/").listFiles();
				// Removes every non-hidden subdirectory of data except the current datever_<ver>;
				// plain files directly in data are kept.
				if (dataDirs != null && dataDirs.length > 0) {
					for (int i = 0; i < dataDirs.length; i++) {
						if (!dataDirs[i].getName().equals("datever_" + ver) && dataDirs[i].isDirectory()
								&& !dataDirs[i].isHidden()) {
							deleteRecursively(dataDirs[i].getAbsolutePath(), ver);
						}
					}
				}
				
				// データバージョンをプリファレンスに保存
				SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.s02_preferendce_name), Context.MODE_PRIVATE).edit();
				// Nothing is committed until the category list is stored, so an exception before
				// then leaves the saved version, time and categories unchanged.
				editor.putString(context.getString(R.string.s02_data_ver), ver);
				Date time = new Date();
				editor.putLong(context.getString(R.string.s02_data_settime), time.getTime());
				
				// カテゴリ管理No.データ
				JSONArray jsonArray = json.getJSONArray("data");
				List dataList = new ArrayList();
				for(int l = 0; l < jsonArray.length(); l++){
					JSONObject dataObj = jsonArray.optJSONObject(l);
					IconItem data = new IconItem();
					data.category = dataObj.getString("category");
					String categoryNo = dataObj.getString("category_no");
					// An empty category_no becomes 0, and entries with an empty category or number
					// 0 are dropped, so only numbered categories reach the joined list.
					data.categoryNo = categoryNo.equals("")? 0 : Integer.valueOf(categoryNo);
					
					if(!data.category.equals("") && data.categoryNo != 0){
						dataList.add(data);
					}
				}
				// カテゴリ管理No.データ
				editor.putString("category", joinCategoryNames(dataList));
				editor.commit();

				// 同一バージョンか、違うバージョンか
				String filePath = new StringBuffer()
						.append(context.getFilesDir().toString())
						.append("/data/datever_").append(ver)
						.append("/getSSFlag.json").toString();
				// ファイルの存在チェック
				File file = new File(filePath);
				// An existing file for this version is not rewritten; the preferences above are
				// still updated.
				if(file.exists()){
					// 処理終わり（同一バージョンファイル存在時）
					return true;
				}else{
					StringBuffer sb = new StringBuffer()
							.append(context.getFilesDir().toString())
							.append("/data/datever_").append(ver);
					file = new File(sb.toString());
					file.mkdirs();
					BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
					try {
						writer.write(buf);
						writer.newLine();
					} finally {
						writer.close();
					}
					return true;
				}
			} catch (IllegalStateException e) {
				return false;
			} catch (IOException e) {
				return false;
			} catch (JSONException e) {
				return false;
			}
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The listener gets the parsed reply only when the task returned true and a listener is
		// still set.
		if ((Boolean)result && listener != null) {
			listener.onJsonResult(json);
		}
	}

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// 経過表示は行わないため、処理なし

	}

	private Context context;
	private JsonResultListener listener;
	/**
	 * The parsed reply, written in doInBackground and read in onPostExecute after it returns.
	 */
	private JSONObject json;

}
