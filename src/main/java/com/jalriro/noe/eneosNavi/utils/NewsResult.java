package com.jalriro.noe.eneosNavi.utils;

import java.io.Serializable;
import java.util.List;

/**
 * 非同期でお知らせ取得をする際の結果格納
 * 
 * 
 */
public final class NewsResult implements Serializable {

	/** 読込に成功したか */
	public boolean success = false;
	/** キャッシュされている場合のフラグ */
	public boolean cached = false;
	/** 前回確認時からの新着件数 */
	public int newCount = 0;
	/** 最新の更新情報タイトル */
	public String title = null;
	/** 最新の更新情報の更新日 */
	public String date = null;
	/** 最新の更新情報の説明文 */
	public String summary = null;
	/** 最終更新時刻の取得 */
	public long lastUpdated;
	/** 記事の一覧 */ 
	public List articles;
}
