package com.jalriro.noe.eneosNavi;

import com.jalriro.noe.eneosNavi.utils.IconItem;

import java.util.Comparator;

/**
 * Orders IconItems by ascending number. activity plays no part in the comparison.
 */
final class DetailItemComparator implements Comparator {
	final StoreDetailActivity activity;

	DetailItemComparator(final StoreDetailActivity activity) {
		this.activity = activity;
	}

	public final int compare(final Object lhs, final Object rhs) {
		IconItem item1 = (IconItem)lhs;
		IconItem item2 = (IconItem)rhs;

		return item1.number - item2.number;
	}
}
