/*
 * Serializable record of one store, filled field by field and passed whole between screens, for
 * example as the StoreData extra of the store detail intent; flags holds the store's value for
 * each flag number, read by name through getFlag.
 */
package com.jalriro.noe.eneosNavi.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 店舗（お気に入り）1件分のデータ
 * 
 * 
 */
public final class FavoriteItem implements Serializable {

	/** 店舗ID */
	public int id;
	/** 店舗名 */
	public String name;
	/** 会社名 */
	public String company;
	/** 郵便番号 */
	public String zipCode;
	/** 住所 */
	public String address;
	/** 電話番号 */
	public String tel;
	/** 緯度（世界測地系） */
	public double latitude;
	/** 経度（世界測地系） */
	public double longitude;
	/** お気に入り登録日時 */
	public long createTime;
	/** 現在地からの距離（メートル） */
	public int distance;
	/** 営業開始・終了時間 */
	public String openTime;
	public String closeTime;
	/** インフォテキスト1～3と、それぞれの表示期間 */
	public String info1;
	public String start1;
	public String end1;
	public String info2;
	public String start2;
	public String end2;
	public String info3;
	public String start3;
	public String end3;
	/** 外部リンク */
	public String externalLinkText;
	public String externalUrl;
	/** データバージョン */
	public String version;
	/** フラグ（位置がフラグ番号） */
	public List<Integer> flags = new ArrayList<Integer>();
	/** 一覧でチェックされているか */
	public boolean checked;
	/** 読込時の並び順 */
	public int index;

	/**
	 * フラグ名（例 "flag007"）に対する店舗の値。持たないフラグは0
	 * 
	 * @param key フラグ名
	 * @return フラグの値
	 */
	public int getFlag(String key) {
		// The text after "flag" is the list position, so "flag007" parses to 7 and returns
		// flags.get(7); a name without that prefix, with text that is not a number, or with a
		// position outside the list (any position while flags is empty) gives 0.
		if (key.startsWith("flag")) {
			try {
				int number = Integer.parseInt(key.substring(4));
				if (number >= 0 && number < flags.size()) {
					return flags.get(number);
				}
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}
}
