/*
 * Reads a cached file as UTF-8 text and parses the whole of it as one JSON object; the reader is
 * closed even when parsing fails.
 */
package com.jalriro.noe.eneosNavi.json;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * キャッシュしたJSONファイルの読込
 * 
 * 
 */
public final class JsonFileReader {

	/**
	 * ファイルを読み込んでJSONとして解析する
	 * 
	 * @param path ファイルのパス
	 * @return 解析結果
	 */
	public static JSONObject read(String path) throws IOException, JSONException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so one newline is added back after each line; an
				// empty file leaves an empty string, which JSONObject rejects with a
				// JSONException.
				sb.append(line).append('\n');
			}
			return new JSONObject(sb.toString());
		} finally {
			reader.close();
		}
	}
}
