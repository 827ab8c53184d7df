/*
 * Builds each news row from a NewsResult and reuses a recycled row view when the list passes one
 * in. The date text shows summary, and the new-marker icon follows cached. Both the row tap and
 * the detail button's visibility depend on the date field, which NewsListActivity fills with the
 * article's link.
 */
package com.jalriro.noe.eneosNavi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriro.noe.eneosNavi.utils.NewsResult;

import java.util.List;

public final class NewsAdapter extends ArrayAdapter{

	private LayoutInflater inflater;
	final NewsListActivity activity;

	public NewsAdapter(NewsListActivity activity, Context context,
			List items) {
		super(context, R.layout.listview_news_base, items);
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	public final View getView(int position, View convertView, ViewGroup parent) {

		NewsResult item = (NewsResult) getItem(position);

		View view;

		// A new listener is set on every bind, so a reused view never keeps the link of the row it
		// showed before.
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.listview_news_base, null);
		}

		// 行のタップでURLを開く
		LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.layout_main);
		mainLayout.setOnClickListener(new UrlClickListener(this, item.date));
		
		// 日付
		TextView date = (TextView) view.findViewById(R.id.date);
		date.setText(item.summary);

		// ニューフラグ
		ImageView icon = (ImageView) view.findViewById(R.id.newIcon);
		if (item.cached) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}

		// 題目
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(item.title);
		

		// 詳細ボタン
		ImageButton button = (ImageButton) view.findViewById(R.id.btn_detail);
		// An empty link hides the detail button, and UrlClickListener also ignores taps in that
		// case.
		if(item.date.equals("") != true){
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
		
		return view;

	}

}
