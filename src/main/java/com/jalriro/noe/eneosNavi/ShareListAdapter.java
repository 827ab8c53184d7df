/*
 * ArrayAdapter that renders each ShareListItem as an icon and label row from one layout, reusing
 * the recycled row view when the list supplies one.
 */
package com.jalriro.noe.eneosNavi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class ShareListAdapter extends ArrayAdapter {
	private LayoutInflater inflater;

	public ShareListAdapter(final Context context, final List objects) {
		super(context, R.layout.storedetail_share_dialog_list_base, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		ShareListItem item = (ShareListItem)getItem(position);

		View view;
		if (null == convertView) {
			// No parent is given, so the root layout params from the XML are not applied against
			// the list.
			view = inflater.inflate(R.layout.storedetail_share_dialog_list_base, null);
		} else {
			view = convertView;
		}

		ImageView img = (ImageView)view.findViewById(R.id.img);
		// Both views are set on every call, so a recycled row never keeps an earlier item's image
		// or text.
		img.setImageBitmap(item.image);

		TextView txt = (TextView)view.findViewById(R.id.txt);
		txt.setText(item.text);

		return view;
	}
}
