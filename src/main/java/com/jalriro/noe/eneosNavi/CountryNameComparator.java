/*
 * Orders geocoder addresses by country name and places addresses without a country after all named
 * ones.
 */
package com.jalriro.noe.eneosNavi;

import android.location.Address;

import java.util.Comparator;

final class CountryNameComparator implements Comparator {

    final GeocodeTask2 task;

    CountryNameComparator(GeocodeTask2 task)
    {
        super();
        this.task = task;
    }

	public final int compare(Object a, Object b) {
		Address addr1 = (Address) a;
		Address addr2 = (Address) b;
		// Two null names are equal, and a null on one side sorts last; for example, (null,
		// "Japan") gives 1.
		return addr1.getCountryName() == null
				&& addr2.getCountryName() == null ? 0 : addr1.getCountryName() == null ? 1
				: addr2.getCountryName() == null ? -1 : addr1.getCountryName()
						.compareTo(addr2.getCountryName());
	}
}
