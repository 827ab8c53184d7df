/*
 * Sorts NewsResult items newest first by lastUpdated. For example, times 200 and 100 compare as 1,
 * which puts 200 ahead; equal times give 0.
 */
package com.jalriro.noe.eneosNavi;

import com.jalriro.noe.eneosNavi.utils.NewsResult;

import java.util.Comparator;

final class NewsDateComparator implements Comparator {

	final NewsListActivity activity;
	NewsDateComparator(NewsListActivity activity) { 
		this.activity = activity;
	}
	    
	public final int compare(Object lObj, Object rObj) {
	    NewsResult a = (NewsResult) lObj;
	    NewsResult b = (NewsResult) rObj;
	    // 新しい日時が先になるように比較する。
	    int ret = a.lastUpdated < b.lastUpdated ? 1
	            : (a.lastUpdated > b.lastUpdated ? -1 : 0);
	    return ret;
	}
}
