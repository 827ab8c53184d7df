/*
 * Orders IconItems by ascending categoryNo for sorting category lists; the owner task is kept but
 * plays no part in the comparison.
 */
package com.jalriro.noe.eneosNavi;

import com.jalriro.noe.eneosNavi.utils.IconItem;

import java.util.Comparator;

final class CategoryNoComparator implements Comparator {
	final StationDataSyncTask owner;

	CategoryNoComparator(final StationDataSyncTask owner) {
		this.owner = owner;
	}

	public final int compare(final Object lhs, final Object rhs) {
		IconItem item1 = (IconItem)lhs;
		IconItem item2 = (IconItem)rhs;
		
		// The sign follows the difference, e.g. 1 - 3 = -2 puts item1 first.
		return item1.categoryNo - item2.categoryNo;
	}
}
