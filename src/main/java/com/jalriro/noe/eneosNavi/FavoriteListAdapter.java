/*
 * Builds each row of the favorites list from a FavoriteRowItem, stripes rows by position, and
 * attaches click and touch listeners to the row view. The row text comes from the adapter's own
 * list, but the checkbox state is read from activity.favorites at the same position. Both lists
 * must therefore keep the same order and length.
 */
package com.jalriro.noe.eneosNavi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalriro.noe.eneosNavi.db.FavoriteItem;

import java.util.List;

/**
 * <p>ListView Adapter</p>
 */

public final class FavoriteListAdapter extends ArrayAdapter {

    final FavoriteListActivity activity;
	
    /**
     * Looked up once at construction, so getView can inflate rows without fetching the service
     * each time.
     */
    private LayoutInflater inflater;

    /** コンストラクタ */
    public FavoriteListAdapter(FavoriteListActivity activity, Context context, List list) {
    	super(context, R.layout.favorite_list_base, list);
	    this.activity = activity;
    	inflater = (LayoutInflater) context
    	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {

    	final FavoriteRowItem item = (FavoriteRowItem) getItem(position);

    	// A recycled view is reused as it is; only a null convertView is inflated.
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.favorite_list_base, null);
    	}

    	// レイアウトへのデータ埋め込み実装
    	if (position % 2 == 0) {
    		convertView.setBackgroundDrawable(
                getContext().getResources().getDrawable(R.drawable.favorite_list_bg_even));
    	} else {
    		convertView.setBackgroundDrawable(
                getContext().getResources().getDrawable(R.drawable.favorite_list_bg_odd));
    	}

    	// Listener
        FavoriteRowClickListener clickListener = new FavoriteRowClickListener(this, position, convertView);
    	// The listeners are created again on every call because a recycled view may now show a
    	// different position.
    	convertView.setOnClickListener(clickListener);
		convertView.setOnTouchListener(new FavoriteRowTouchListener(this, getContext(), position, convertView));
    	TextView distanceText = (TextView) convertView.findViewById(R.id.distance);
    	distanceText.setText(item.distance);

    	TextView nameText = (TextView) convertView.findViewById(R.id.name);
    	nameText.setText(item.name);

    	TextView addressText = (TextView) convertView.findViewById(R.id.address);
    	addressText.setText(item.address);

    	// Checkboxのクリックイベントを上記のグローバルリスナーと共通に
    	CheckBox check = (CheckBox) convertView.findViewById(R.id.favoriteCheck);
    	// The checkbox shares the row's click listener. The listener tells the two apart by
    	// comparing the clicked view with the checkbox.
    	check.setOnClickListener(clickListener);
		check.setChecked(((FavoriteItem) activity.favorites.get(position)).checked);

    	return convertView;
         }
}
