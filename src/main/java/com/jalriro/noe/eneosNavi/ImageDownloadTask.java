/*
 * Downloads one image file in the background into app-private storage, and skips the network if
 * the file is already there. The parameters are a file name and a data version; together they
 * choose both the request path and the local path. The result is true when the file exists or was
 * fully written, and false on the network, HTTP and write failures caught here. An optional
 * listener is notified when the task completes.
 */
package com.jalriro.noe.eneosNavi;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.jalriro.noe.eneosNavi.utils.JsonResultListener;

public final class ImageDownloadTask extends AsyncTask {

	private JsonResultListener listener;

	private Context context;

	public ImageDownloadTask(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 画像ダウンロード
	 * @param params String
	 * @return Object
	 */
	private Boolean downloadImage(String... params) {

		Boolean result;

		// Holding the context's lock makes tasks that share this context download one at a time,
		// so they cannot write the same file at once.
		synchronized (context) {

			String fileName = params[0];

			// ローカルファイル名
			StringBuffer localBuff = new StringBuffer();
			// For example, params {"a.png", "3"} give <files dir>/data/datever_3/a.png.
			localBuff.append(context.getFilesDir().toString()). // "/data/data/パッケージ名/files"
			append("/data/datever_").append(params[1]).append("/")
					.append(fileName);

			File localFile = new File(localBuff.toString());

			// すでに画像ファイルがある場合には何もせずに終了
			if (localFile.exists()) {
				return true;

			} else {

				DefaultHttpClient httpClient = new DefaultHttpClient();

				HttpParams httpParams = httpClient.getParams();

				// The connect and read timeouts are each 60000 ms, which is 60 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParams, 60000);

				HttpConnectionParams.setSoTimeout(httpParams, 60000);

				HttpGet httpGet = new HttpGet(
						"http://images.example/search/ss/api/images/" + fileName);

				HttpResponse httpResponse = null;
				
				try {
					httpResponse = httpClient.execute(httpGet);
					
				} catch (ClientProtocolException e1) {
					
					return false;
					
				} catch (IOException e1) {
					
					return false;

				}

				// Only a 200 response is saved; 404, 408 and every other status give false.
				if (httpResponse != null) {
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						try {

							HttpEntity entity = httpResponse.getEntity();

							InputStream in = entity.getContent();

							BufferedInputStream bis = new BufferedInputStream(
									in, 10240);

							// ファイルの書き込み
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(localFile, false),
									10240);
							// Bytes are copied in 10240-byte chunks until read returns -1 at the
							// end of the stream.
							byte[] buf = new byte[10240];

							// ストリームから読み込み
							int len;

							try {
								while ((len = bis.read(buf)) != -1) {
									bos.write(buf, 0, len);
								}

								bos.flush();
							} finally {
								// The finally block closes both streams even when a read or write
								// throws, before the catch below sets the result.
								bos.close();
								bis.close();
							}

							result = true;

						} catch (FileNotFoundException e) {

							result = false;

						} catch (IllegalStateException e) {

							result = false;

						} catch (IOException e) {

							// A copy cut off midway leaves no partial file, so it is fetched again.
							localFile.delete();
							result = false;

						}

					} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
						result = false;
					} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
						result = false;
					} else {
						result = false;
					}

				} else {
					result = false;
				}

				return result;
			}
		}
	}

	public final void clearListener() {
		this.listener = null;
	}
	/** リスナオブジェクト登録 */
	public final void setListener(JsonResultListener listener) {
		this.listener = listener;
	}

	protected final Object doInBackground(Object... params) {
		// execute must be given a String[] with the file name at index 0 and the version at index
		// 1.
		return downloadImage((String[])params);
	}

	protected final void onPostExecute(Object result) {
		
		// After clearListener the completion is dropped. The Boolean result is not passed on.
		if (this.listener != null) {
			this.listener.onComplete();
		}
		
	}

	protected final void onPreExecute() {

	}

	protected final void onProgressUpdate(Object[] values) {
	}
	
}
