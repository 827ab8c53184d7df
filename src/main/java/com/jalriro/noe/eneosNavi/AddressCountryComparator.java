/*
 * Orders Address objects by country name for Collections.sort, placing any address that has no
 * country name after those that have one.
 */
package com.jalriro.noe.eneosNavi;

import android.location.Address;

import java.util.Comparator;

final class AddressCountryComparator implements Comparator {

    final AddressSearchTask owner;

	AddressCountryComparator(AddressSearchTask task) {
		owner = task;
	}

	public final int compare(Object lObj, Object rObj) {
		Address left = (Address) lObj;
		Address right = (Address) rObj;
		int ret = 0;
		// Two missing names compare equal. A present name against a missing one gives -1, so, for
		// example, a named country sorts ahead of an address with a null country.
		if ((left.getCountryName() == null)
				&& (right.getCountryName() == null)) {
			ret = 0;
		} else if (left.getCountryName() == null) {
			ret = 1;
		} else if (right.getCountryName() == null) {
			ret = -1;
		} else {
			ret = left.getCountryName().compareTo(right.getCountryName());
		}
		return ret;
	}
}
