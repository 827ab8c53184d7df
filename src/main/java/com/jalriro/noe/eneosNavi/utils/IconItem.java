/*
 * Plain data holder for one flag icon with no behaviour; flag uses the same "flagNNN" name form
 * that FavoriteItem.getFlag reads.
 */
package com.jalriro.noe.eneosNavi.utils;

/**
 * フラグアイコン1件分のデータ
 * 
 * 
 */
public final class IconItem {

	/** フラグ名（例 "flag007"） */
	public String flag;
	/** アイコン名 */
	public String name;
	/** アイコンのファイル名 */
	public String fileName;
	public String iconFile;
	/** 保存先のパス */
	public String filePath;
	/** 説明文 */
	public String description;
	/** コメント */
	public String comment;
	/** 表示順 */
	public int number;
	/** カテゴリ名 */
	public String category;
	/** カテゴリ管理No. */
	public int categoryNo;
}
