package com.jalriro.noe.eneosNavi.db;

import java.util.List;

/**
 * 非同期でお気に入りの操作をする際の結果格納
 * 
 * 
 */
public final class FavoriteResult {

	/** お気に入り操作の種類 */
	public int type;
	
	/** お気に入りのリスト */
	public List favorites;
	
	/** お気に入りのリクエスト查询文字列 */
	public String text;
	
	/** お気に入り本体 */
	public FavoriteItem favorite;
	
	/** お気に入り登録の結果 */
	public Boolean flag;
}
