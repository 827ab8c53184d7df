/*
 * Shows one store's detail screen, built from a FavoriteItem that the launching Intent passes as
 * "StoreData". onCreate fills the text views and builds the phone and share dialogs. It starts a
 * favorite lookup and a street view check in background tasks. It then reads getSSFlag.json from
 * the store's data-version folder to build two icon lists, grouped by the category names saved in
 * preferences: a flag icon grid in the content area, and an icon explanation overlay. The favorite
 * lookup answers through handleResult, which sets the checkbox, and every onPause writes the box's
 * state back as an add or a delete. The about overlay and the icon overlay sit on the root
 * FrameLayout and are shown and hidden with animations; the back key closes them before it leaves
 * the screen.
 */
package com.jalriro.noe.eneosNavi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalriro.noe.eneosNavi.json.JsonFileReader;
import com.jalriro.noe.eneosNavi.db.FavoriteItem;
import com.jalriro.noe.eneosNavi.db.FavoriteQueryTask;
import com.jalriro.noe.eneosNavi.db.FavoriteResult;
import com.jalriro.noe.eneosNavi.analytics.AnalyticsTracker;
import com.jalriro.noe.eneosNavi.utils.EneosActivity;
import com.jalriro.noe.eneosNavi.utils.IconItem;
import com.jalriro.noe.eneosNavi.utils.LogoNoticeDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 詳細情報画面要クラス<br>
 *
 * ファイル名 : StoreDetailActivity.java<br>
 *
 */
public class StoreDetailActivity extends EneosActivity implements View.OnClickListener {
	/** 自身への参照保持変数 */
	StoreDetailActivity activity;
	/** 地図画面より受け取ったお店データの保持変数 */
	FavoriteItem storeData;
	/** トラッキング実行クラス */
	AnalyticsTracker tracker;
	/** 地図に戻るボタンへの参照保持変数 */
	private Button mapButton;
	/** ( Gal風 )ストリートビューボタンへの参照保持変数 */
	private Button streetViewButton;
	/**ルート検索ボタンへの参照保持変数  */
	private Button routeButton;
	/** ( その他 )ストリートビューボタンへの参照保持変数 */
	private Button streetButton;
	/** 電話番号ボタンへの参照保持変数 */
	private Button telButton;
	/** 共有ボタンへの参照保持変数 */
	private Button shareButton;
	/** アイコン紹介ボタンへの参照保持変数 */
	private Button iconButton;
	/**
	 * Close button inside the about overlay. hideAboutMenu disables it while the hide animation
	 * runs, and the end of the show animation enables it again.
	 */
	Button aboutCloseButton;
	/**
	 * Close button inside the icon overlay, disabled and re-enabled the same way by hideAboutIcons
	 * and showAboutIcons.
	 */
	Button aboutIconCloseButton;
	/** 外部リンクボタンへの参照保持変数 */
	private Button extLinkButton;
	/** アバウトメニュー用レイアウトへの参照保持変数 */
	LinearLayout aboutLayout;
	/**
	 * Icon explanation overlay. addIconCategories fills it with one section per category, and
	 * onWindowFocusChanged sets it to GONE on every focus change.
	 */
	LinearLayout aboutIconLayout;
	/** ダイアログ用ビューへの参照保持変数 */
	private View telDialogView;
	/** 電話用ダイアログへの参照保持変数 */
	private AlertDialog telDialog;
	/** ストリートビュー確認タスクへの参照保持変数 */
	private StreetViewCheckTask streetViewCheckTask;
	/** お気に入りチェックボックスへの参照保持変数 */
	private CheckBox favoriteCheck;
	/** お気に入り状態の取得結果を受け取ったか */
	private boolean favoriteLoaded;
	/** Level1のレイアウトへの参照保持変数 */
	private FrameLayout rootLayout;
	/** コンテンツ領域のレイアウトへの参照保持変数 */
	private LinearLayout contentWrap;
	/** Streetviewボタンを使用不可にする際に表示する画像View */
	private ImageView streetButtonDisable;
	/**
	 * Image over the other street view button, shown until setStreetButtonsEnabled(true) hides it.
	 */
	private ImageView streetViewButtonDisable;
	/**
	 * Favorite query task. onCreate runs one for the lookup, and each onPause creates a fresh
	 * instance for its add or delete.
	 */
	private FavoriteQueryTask favoriteTask;
	/** 共有ダイアログへの参照保持変数 */
	private AlertDialog shareDialog;
	/** ソート用カテゴリー配列の参照保持変数 */
	private String[] categories;
	/** デフォルトモード値 */
	private final int defaultMode = 1;


	/**
	 * 詳細ページのSCODE（店舗IDの10進表記）
	 *
	 * @param id 店舗ID
	 * @return SCODE
	 */
	static String getScode(int id) {
		// Plain decimal form of the id with no padding, so 1234 gives "1234" and -5 gives "-5".
		return String.valueOf(id);
	}

	/**
	 * 画面生成時に通知されるイベントリスナー<br>
	 * <br><br>
	 * 初期化処理を行う。<br>
	 *
	 * @param savedInstanceState 画面状態
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before every findViewById below, because each lookup needs the
		// storedetail layout to be loaded.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.storedetail);

		// 自身への参照を保持
		activity = this;

		// トラッキング用クラスの生成
		tracker = new AnalyticsTracker(getApplicationContext());

		Button logo = (Button)findViewById(R.id.logo);
		logo.setOnClickListener(new LogoNoticeDialog(this));

		// Level1のレイアウトを取得
		rootLayout = (FrameLayout) this.findViewById(R.id.storedetaillayout);
		// コンテンツ領域のレイアウトを取得
		contentWrap = (LinearLayout) this.findViewById(R.id.contentWrap);

		// 地図画面より指定されたデータを取得
		Intent intent = getIntent();
		// Every later step reads fields of this object, so the launching Intent has to supply it
		// under the "StoreData" key.
		storeData = (FavoriteItem) intent.getSerializableExtra("StoreData");

		mapButton = (Button) findViewById(R.id.mapBtn);
		streetViewButton = (Button) findViewById(R.id.streetviewBtn);
		routeButton = (Button) findViewById(R.id.routeBtn);
		streetButton = (Button) findViewById(R.id.streetBtn);
		// The second street view button starts hidden; only setStreetButtonsEnabled(true) makes it
		// visible.
		streetButton.setVisibility(View.GONE);
		telButton = (Button) findViewById(R.id.telBtn);
		shareButton = (Button) findViewById(R.id.shareBtn);
		iconButton = (Button) findViewById(R.id.iconBtn);
		streetButtonDisable = (ImageView) findViewById(R.id.streetBtnDisable);
		streetViewButtonDisable = (ImageView) findViewById(R.id.streetviewBtnDisable);
		extLinkButton = (Button) findViewById(R.id.extLinkBtn);
		favoriteCheck = (CheckBox)findViewById(R.id.favoriteCheck);
		// お気に入りフラグが立っているかをDBより取得する
		favoriteTask = new FavoriteQueryTask(this);
		// Type 1 asks only whether this store is saved. The answer arrives later in handleResult,
		// so the checkbox can still be unchecked for a moment after the screen appears.
		FavoriteResult fresult = new FavoriteResult();
		fresult.type = 1; // お気に入り情報の取得
		fresult.favorite = storeData;
		favoriteTask.execute(fresult);

		// Six buttons get this activity as listener here. The two street view buttons are wired
		// only in setStreetButtonsEnabled.
		mapButton.setOnClickListener(this);
		routeButton.setOnClickListener(this);
		telButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		iconButton.setOnClickListener(this);
		extLinkButton.setOnClickListener(this);

		// ダイアログのViewを生成
		telDialogView = getLayoutInflater().inflate(R.layout.storedetail_tel_dialog, null);

		// フッターメニューのアバウトレイアウトを生成
		aboutLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.about, null);
		aboutLayout.setVisibility(View.GONE);
		// In a FrameLayout a later child is drawn above earlier ones, so the hidden overlay added
		// here will cover the detail content once it is made visible.
		rootLayout.addView(aboutLayout);
		aboutCloseButton = (Button) aboutLayout.findViewById(R.id.aboutCloseBtn);
		aboutCloseButton.setOnClickListener(this);

		// フッターメニューのアイコンレイアウトを生成
		aboutIconLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.about_icon, null);
		// The icon overlay starts visible, but onWindowFocusChanged hides it on the first focus
		// change after the window appears.
		aboutIconLayout.setVisibility(View.VISIBLE);
		rootLayout.addView(aboutIconLayout);
		aboutIconCloseButton = (Button) aboutIconLayout.findViewById(R.id.aboutIconCloseBtn);
		aboutIconCloseButton.setOnClickListener(this);

		// お店の名前と住所をセット
		tracker.trackPage("store/" + storeData.name + "/");
		((TextView) findViewById(R.id.storeName1)).setText(storeData.name);
		((TextView) findViewById(R.id.storeName2)).setText(storeData.name + " / " + storeData.company);

		((TextView) findViewById(R.id.item1)).setText(storeData.zipCode);
		((TextView) findViewById(R.id.item2)).setText(storeData.address);
		((TextView) findViewById(R.id.item4)).setText(storeData.openTime);
		((TextView) findViewById(R.id.item5)).setText(storeData.closeTime);

		((TextView) telDialogView.findViewById(R.id.name)).setText(storeData.name);
		((TextView) telDialogView.findViewById(R.id.tel)).setText(storeData.tel);

		// The phone button's label is the phone number itself.
		telButton.setText(storeData.tel);

		// 電話ダイアログの生成
		AlertDialog.Builder telDialogbuilder = new AlertDialog.Builder(this);
		telDialogbuilder.setIcon(android.R.drawable.ic_menu_call);
		telDialogbuilder.setTitle(R.string.s05_teldialog_title);
		telDialogbuilder.setView(telDialogView);
		telDialogbuilder.setPositiveButton("発信する", new CallClickListener(this));
		telDialogbuilder.setNegativeButton("キャンセル", new NoOpClickListener2(this));
		telDialogbuilder.setCancelable(true);
		// Both dialogs are built once here, and onClick only calls show on them.
		telDialog = telDialogbuilder.create();

		// 共有ダイアログの生成
		AlertDialog.Builder shareDialogbuilder = new AlertDialog.Builder(this);
		shareDialogbuilder.setIcon(android.R.drawable.ic_menu_more);
		shareDialogbuilder.setTitle(R.string.s05_sharedialog_title);
		// The dialog lists the entries in the order they are added: item1, item2, item3.
		List<ShareListItem>items = new ArrayList<ShareListItem>();
		ShareListItem item1 = new ShareListItem();
		item1.text = this.getString(R.string.s05_sharedialog_item1);
		item1.image = BitmapFactory.decodeResource(getResources(), R.drawable.storedetail_share_dialog_icon_tw);
		ShareListItem item2 = new ShareListItem();
		item2.text = this.getString(R.string.s05_sharedialog_item2);
		item2.image = BitmapFactory.decodeResource(getResources(), R.drawable.storedetail_share_dialog_icon_fb);
		ShareListItem item3 = new ShareListItem();
		item3.text = this.getString(R.string.s05_sharedialog_item3);
		item3.image = BitmapFactory.decodeResource(getResources(), R.drawable.storedetail_share_dialog_icon_ma);
		items.add(item1);
		items.add(item2);
		items.add(item3);
		// activity was set to this earlier in onCreate, so the adapter gets the same Context as
		// the builder.
		shareDialogbuilder.setAdapter(new ShareListAdapter(this.activity, items), new ShareClickListener(this));
		shareDialogbuilder.setCancelable(true);
		shareDialog = shareDialogbuilder.create();

		// 緯度経度を渡してストリートビュー確認タスクを実行する
		streetViewCheckTask = new StreetViewCheckTask(this);
		// StreetViewCheckTask receives longitude first and latitude second.
		streetViewCheckTask.execute(new Double[] { storeData.longitude, storeData.latitude });

		// カテゴリの取得
		SharedPreferences pref = getSharedPreferences(getString(R.string.s02_preferendce_name), MODE_PRIVATE);
		// A comma-separated list of category names. Each name becomes one section title in both
		// icon lists, in stored order. An empty preference splits into one empty name, so
		// categories.length is still 1.
		String categoriesStr = pref.getString("category", "");
		categories = categoriesStr.split(",");

		// インフォテキストの表示
		String infoTxt = "";
		// Up to three info texts are shown, always in the order info1, info2, info3. Each is
		// included only when it is non-empty and inside its own period, and they are joined by
		// "<br><br>". With info1 inactive and info2 and info3 active, the result is
		// "info2<br><br>info3". The string is rendered as HTML below.
		if (storeData.info1.equals("") == false && isWithinPeriod(storeData.start1, storeData.end1)) {
			infoTxt += storeData.info1;

			// インフォテキスト2の表示
			if (storeData.info2.equals("") == false && isWithinPeriod(storeData.start2, storeData.end2)) {
				// infoTxt is still the "" literal until something is appended. Every append makes
				// a new String, so this reference comparison is true only once text exists. In the
				// branches at 286 and 299 it is false, and no leading separator is added.
				if (infoTxt != "") {
					infoTxt += "<br><br>";
				}
				infoTxt += storeData.info2;

				// インフォテキスト3の表示
				if (storeData.info3.equals("") == false && isWithinPeriod(storeData.start3, storeData.end3)) {
					if (infoTxt != "") {
						infoTxt += "<br><br>";
					}
					infoTxt += storeData.info3;
				}
			} else if (storeData.info3.equals("") == false && isWithinPeriod(storeData.start3, storeData.end3)) {
				if (infoTxt != "") {
					infoTxt += "<br><br>";
				}
				infoTxt += storeData.info3;
			}
		} else if (storeData.info2.equals("") == false && isWithinPeriod(storeData.start2, storeData.end2)) {
			if (infoTxt != "") {
				infoTxt += "<br><br>";
			}
			infoTxt += storeData.info2;

			// インフォテキスト3の表示
			if (storeData.info3.equals("") == false && isWithinPeriod(storeData.start3, storeData.end3)) {
				if (infoTxt != "") {
					infoTxt += "<br><br>";
				}
				infoTxt += storeData.info3;
			}
		} else if (storeData.info3.equals("") == false && isWithinPeriod(storeData.start3, storeData.end3)) {
			if (infoTxt != "") {
				infoTxt += "<br><br>";
			}
			infoTxt += storeData.info3;
		}

		// Gives <filesDir>/data/datever_<version>/getSSFlag.json. The icon files that the JSON
		// names are looked up in the same folder.
		StringBuffer path = new StringBuffer();
		path.append(getFilesDir().toString());
		path.append("/data/datever_");
		path.append(storeData.version);
		path.append("/");
		path.append("getSSFlag.json");
		// If the file can't be read or parsed, both icon lists are skipped and the rest of the
		// screen still builds. A JSONException in addSsFlagItems also skips addIconCategories.
		try {
			JSONObject root = JsonFileReader.read(path.toString());
			// endFlag is true when there is no info text. The info box is the only block added
			// after the flag sections, so without it the last section needs no bottom margin.
			addSsFlagItems(root, infoTxt.equals(""));
			addIconCategories(root);
		} catch (IOException e) {
		} catch (JSONException e) {}

		boolean addFlag = false;
		Resources res = getResources();
		// The content blocks alternate backgrounds: index 0 is white, index 1 is striped, and so
		// on. The info box takes the next index. With 2 categories that index is 2, which is even,
		// so the box is white. With 3 categories it is 3, so the box is striped.
		boolean isEvenMaxCategory = (categories.length % 2 == 0 );

		if(infoTxt.equals("") == false) {
			LinearLayout info = (LinearLayout)this.getLayoutInflater().inflate(R.layout.storedetail_info_base, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// One size_1 margin on the left, right and bottom, matching the margins of the flag
			// sections above it.
			params.setMargins(res.getDimensionPixelSize(R.dimen.size_1), 0, res.getDimensionPixelSize(R.dimen.size_1), res.getDimensionPixelSize(R.dimen.size_1));
			TextView infoText = (TextView)info.findViewById(R.id.infotxt);
			// Rendered as HTML so the "<br><br>" separators become blank lines.
			infoText.setText(Html.fromHtml(infoTxt));
			if (isEvenMaxCategory) {
				info.setBackgroundColor(Color.parseColor("#FFFFFF"));
				infoText.setBackgroundDrawable(res.getDrawable(R.drawable.storedetail_content_in));
			}else {
				info.setBackgroundDrawable(res.getDrawable(R.drawable.storedetail_content_even));
				infoText.setBackgroundDrawable(res.getDrawable(R.drawable.storedetail_content_in2));
			}
			contentWrap.addView(info, params);
			addFlag = true;
		}

		LinearLayout footerWrap1 = (LinearLayout)this.findViewById(R.id.footerwrap1);
		LinearLayout footerWrap2 = (LinearLayout)this.findViewById(R.id.footerwrap2);
		LinearLayout footerWrap3 = (LinearLayout)this.findViewById(R.id.footerwrap3);

		boolean topFlag = false;
		// topFlag is true when the number of blocks (categories plus the info box) is even, so the
		// last block drew the striped background. For example, 2 categories with no info box give
		// 2 blocks, and topFlag is true.
		if (addFlag == false && isEvenMaxCategory || addFlag && isEvenMaxCategory == false) {
			topFlag = true;
		}

		if (topFlag) {
			footerWrap1.setBackgroundDrawable(res.getDrawable(R.drawable.storedetail_content_footer_in_top));
		} else {
			footerWrap1.setBackgroundDrawable(res.getDrawable(R.drawable.storedetail_content_footer_in_top2));
		}
		// The link row appears only when externalUrl is non-empty. Its background follows the same
		// alternation, chosen by topFlag.
		if (storeData.externalUrl.equals("") == false) {
			if (topFlag) {
				footerWrap2.setBackgroundDrawable(res.getDrawable(R.drawable.storedetail_content_footer_in_ext));
			} else {
				footerWrap2.setBackgroundDrawable(res.getDrawable(R.drawable.storedetail_content_footer_in_ext2));
			}
			if (storeData.externalLinkText.equals("")) {
				// Fallback label when the data gives a link but no text for it.
				extLinkButton.setText("外部リンク");
			} else {
				extLinkButton.setText(storeData.externalLinkText);
			}
		} else {
			// The divider line above the row is hidden together with it.
			footerWrap2.setVisibility(View.GONE);
			ImageView footerWrap2Line = (ImageView)this.findViewById(R.id.footerwrap2Line);
			footerWrap2Line.setVisibility(View.GONE);
		}

		// The condition holds exactly when topFlag equals "no external link". With topFlag true
		// and no link row, the bottom row uses the bottom2 drawable; adding the link row switches
		// it to bottom.
		if (topFlag && storeData.externalUrl.equals("") || topFlag == false && storeData.externalUrl.equals("") == false ) {
			footerWrap3.setBackgroundDrawable(res.getDrawable(R.drawable.storedetail_content_footer_in_bottom2));
		} else {
			footerWrap3.setBackgroundDrawable(res.getDrawable(R.drawable.storedetail_content_footer_in_bottom));
		}

	}

	/**
	 * アイコンのカテゴリー別のリスト追加<br>
	 * <br><br>
	 * リストにアイコン情報を追加する。<br>
	 *
	 * @param root 読み込み後のJsonオブジェクト
	 * @throws JSONException Json関連の例外を処理する
	 */
	private void addIconCategories(JSONObject root) throws JSONException {
		// カテゴリ別のList
		ArrayList<IconItem>[] dataItems = new ArrayList[categories.length];
		// One list per category, index-aligned with categories, so dataItems[i] becomes the
		// section titled categories[i].
		for(int i = 0; i < categories.length; i++) {
			dataItems[i] = new ArrayList<IconItem>();
		}
		// A missing "data" array throws JSONException, which reaches onCreate's empty catch and
		// leaves the overlay without sections.
		JSONArray jArray = root.getJSONArray("data");
		// 取得したデータをIconItem構造体に設定する
		for( int i = 0; i < jArray.length(); i++ ){
			JSONObject object = jArray.optJSONObject(i);
			String icon_file = object.getString("icon_file");
			StringBuffer path = new StringBuffer();
			path.append(getFilesDir().toString());
			path.append("/data/datever_");
			path.append(storeData.version);
			path.append("/");
			path.append(icon_file);
			File iconfile = new File(path.toString());
			// Entries whose icon image is not present in the data folder are skipped.
			if (iconfile.exists() == false) {
				continue;
			}
			IconItem item = new IconItem();
			item.fileName = icon_file;
			item.filePath = path.toString();
			item.name = object.getString("icon");
			item.description = object.getString("icon_description");
			item.comment = object.getString("icon_comment");
			item.category = object.getString("category");
			// An empty icon_no becomes 0, and the check below then drops the entry; "12" becomes
			// 12.
			item.number = object.getString("icon_no").equals("") ? 0 : Integer.valueOf(object.getString("icon_no")).intValue();
			item.iconFile = object.getString("icon_file");

			// 必須項目が空の場合はオミットする
			if(    !item.filePath.equals("")
					&& !item.name.equals("")
					&& item.number != 0
					&& !item.iconFile.equals("")
			){
				// Category names must match exactly. An item whose category is in no list is
				// dropped. A name listed twice in preferences puts the item in both lists.
				String targetCategory = item.category;
				// 検索アイテムを選択
				for(int j = 0; j < categories.length; j++) {
					if(!targetCategory.equals(categories[j])) {
						// 抽出不可
						continue;
					}
					dataItems[j].add(item);
				}
			}
		}

		// Container inside the icon overlay that receives one section per category.
		LinearLayout aboutIconCw = (LinearLayout) aboutIconLayout.findViewById(R.id.contentwrap);
		LinearLayout.LayoutParams aboutIconBaseP;
		// 店舗アイコンのリストを生成する
		for (int i = 0; i < dataItems.length; i++) {
			// Each category's items are sorted with DetailItemComparator before their rows are
			// built.
			Collections.sort(dataItems[i], new DetailItemComparator(this));
			LinearLayout base = (LinearLayout) this.getLayoutInflater().inflate(R.layout.about_icon_base, null);
			aboutIconBaseP = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView title = (TextView) base.findViewById(R.id.ttl);
			title.setText(categories[i]);
			LinearLayout item = (LinearLayout)base.findViewById(R.id.itemwrap);
			// addIconItems hides a section that has no items, so its title is not shown either.
			addIconItems(dataItems[i], item);
			aboutIconCw.addView(base, aboutIconBaseP);
		}
	}

	/**
	 * 期間内確認<br>
	 * <br><br>
	 * 現在時間が渡された時間内かを計算する。<br>
	 *
	 * @param start 開始時間
	 * @param end 終了時間
	 * @return 期間内ならtrue、期間外ならfalse
	 */
	private static boolean isWithinPeriod(String start, String end) {
		// Both dates empty means there is no period, so the text always counts as within it. Dates
		// use "yyyy/MM/dd" and parse to midnight local time; only a time after the start and before
		// the end is within. If only one of them is empty, parsing it throws ParseException and the
		// result is false; unparseable text also gives false.
		if(start.equals("") && end.equals("")) {
			return true;
		}
		Date nowDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		try {
			// Both ends are exclusive, and the dates parse to midnight. The start day itself
			// counts from just after midnight, while the end day counts only until its own
			// midnight, so the end day itself is outside the period.
			if(nowDate.after(format.parse(start)) && nowDate.before(format.parse(end))) {
				return true;
			}
		} catch (ParseException e) {
			// エラーの場合
			return false;
		}
		return false;
	}

	/**
	 * アイコンレイアウト設定<br>
	 * <br><br>
     * アイコンレイアウトをセットする。<br>
	 *
	 * @param items アイコン情報のリスト
	 * @param layout アイコンレイアウト領域
	 */
	private void addIconItems(List<IconItem> items, LinearLayout layout){
		// With no items, the parent view of the item container is hidden, which removes the whole
		// section, title included.
		if( items.size() == 0 ){
			View parent = (View)layout.getParent();
			parent.setVisibility(View.GONE);
		}
		else{
			Resources res = getResources();
			// アイコンリストを生成する
			for(int j = 0; j < items.size(); j++){
				IconItem item = items.get(j);
				LinearLayout wrap = new LinearLayout(this.getApplicationContext());
				wrap.setOrientation(LinearLayout.VERTICAL);
				wrap.setTag(item.fileName);
				LinearLayout.LayoutParams wrapP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout base = new LinearLayout(this.getApplicationContext());
				base.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams baseP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ImageView img = new ImageView(this.getApplicationContext());
				LinearLayout.LayoutParams imgP = new LinearLayout.LayoutParams(
						res.getDimensionPixelSize(R.dimen.size_60),
						res.getDimensionPixelSize(R.dimen.size_60));
				imgP.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.size_5), 0);
				imgP.gravity = Gravity.CENTER_VERTICAL;
				// The file's existence was checked when the item was collected, so this decodes an
				// image from the same path.
				img.setImageBitmap(BitmapFactory.decodeFile(item.filePath));
				base.addView(img, imgP);
				LinearLayout txtWrap = new LinearLayout(this.getApplicationContext());
				txtWrap.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams txtWrapP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				base.addView(txtWrap, txtWrapP);
				TextView txt1 = new TextView(this.getApplicationContext());
				txt1.setText(item.name);
				txt1.setTextColor(Color.parseColor("#333333"));
				// Sizes come from dimension resources in pixels (18, 14 and 12 for name,
				// description and comment), so they are not scaled a second time.
				txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_18));
				LinearLayout.LayoutParams txt1P = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// When only the name is present, it is centered vertically beside the image
				// instead of sitting at the top.
				if(item.description.equals("") && item.comment.equals("")){
					txtWrapP.gravity = Gravity.CENTER_VERTICAL;
				}
				txtWrap.addView(txt1, txt1P);
				if(item.description.equals("") == false){
					TextView txt2 = new TextView(this.getApplicationContext());
					txt2.setText(item.description);
					txt2.setTextColor(Color.parseColor("#333333"));
					txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_14));
					LinearLayout.LayoutParams txt2P = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					txtWrap.addView(txt2, txt2P);
				}
				if( item.comment.equals("") == false ){
					TextView txt3 = new TextView(this.getApplicationContext());
					txt3.setText(item.comment);
					txt3.setTextColor(Color.parseColor("#333333"));
					txt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_12));
					LinearLayout.LayoutParams txt3P = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					txtWrap.addView(txt3, txt3P);
				}
				// One item gets the onebox drawable. Otherwise the first row gets top, the last
				// row gets bottom_even or bottom by its index parity, and the middle rows
				// alternate even and odd. With 4 items: top, odd, even, bottom. With 3: top, odd,
				// bottom_even. Every row except the last gets a 1-unit bottom gap.
				if (items.size() == 1) {
					// アイテムの数が1つの場合
					wrap.setBackgroundDrawable(getResources().getDrawable(R.drawable.about_icon_content_onebox));
				} else {
					if( j == 0 ){
						// カテゴリーの最初の項目
						wrap.setBackgroundDrawable(getResources().getDrawable(R.drawable.about_icon_content_top));
						wrapP.setMargins(0, 0, 0, res.getDimensionPixelSize(R.dimen.size_1));
					}
					else if(items.size() - 1 == j){
						// カテゴリーの最後の項目
						if (j % 2 == 0) {
							wrap.setBackgroundDrawable(getResources().getDrawable(R.drawable.about_icon_content_bottom_even));
						}else {
							wrap.setBackgroundDrawable(getResources().getDrawable(R.drawable.about_icon_content_bottom));
						}
					}
					else{
						if( j % 2 == 0 ){
							wrap.setBackgroundDrawable(getResources().getDrawable(R.drawable.about_icon_content_even));
							wrapP.setMargins(0, 0, 0, res.getDimensionPixelSize(R.dimen.size_1));
						}
						else{
							wrap.setBackgroundDrawable(getResources().getDrawable(R.drawable.about_icon_content_odd));
							wrapP.setMargins(0, 0, 0, res.getDimensionPixelSize(R.dimen.size_1));
						}
					}
				}
				wrap.addView(base, baseP);
				layout.addView(wrap, wrapP);
			}
		}
	}

	/**
	 * アイコンを追加する<br>
	 * <br><br>
	 * 選択可能なアイコンを追加する。<br>
	 *
	 * @param items 選択肢情報
	 * @param grid アイコンを配置するRelateiveLayout
	 * @param width アイコンを配置する際の幅
	 */
	private void addIconGrid(List<IconItem> items, RelativeLayout grid, int width){
		Resources res = getResources();
		RelativeLayout.LayoutParams params;
		View rView = null;
		// Icons per row = available width / (icon size + gap). For example, 300 px with a 40 px
		// icon and a 5 px gap gives 6. A result of 0 is raised to 1, because count is the divisor
		// in j % count below.
		int count = width / (res.getDimensionPixelSize(R.dimen.size_40) + res.getDimensionPixelSize(R.dimen.size_5));
		if( count == 0 ) count = 1;
		for( int j = 0; j < items.size(); j++ ){
			IconItem item = items.get(j);
			Bitmap img = BitmapFactory.decodeFile(item.filePath);
			ImageView icon = new ImageView(this.getApplicationContext());
			icon.setImageBitmap(img);
			// Ids start at 1, so the previous icon's id is always j, which the RIGHT_OF rule
			// relies on.
			icon.setId(j+1);
			icon.setTag(item);
			params = new RelativeLayout.LayoutParams(
					res.getDimensionPixelSize(R.dimen.size_40),
					res.getDimensionPixelSize(R.dimen.size_40));
			if( j == 0 )  rView = icon;
			params.setMargins(0, 0, res.getDimensionPixelSize(R.dimen.size_5), res.getDimensionPixelSize(R.dimen.size_5));
			// With 6 per row, icon j=6 goes below the row's first icon (id 1) and becomes the new
			// row start. Icon j=7 goes right of id 7, which is j=6.
			if( j % count == 0 && j != 0 ){
				// 行の先頭は前の行の先頭の下に配置する
				params.addRule(RelativeLayout.BELOW, rView.getId());
				rView = icon;
			}
			else if( j != 0 ){
				// 直前のアイコン(ID = j)の右に配置する
				params.addRule(RelativeLayout.ALIGN_TOP, j);
				params.addRule(RelativeLayout.RIGHT_OF, j);
			}
			// A new ScrollToTagClickListener is made per icon; each icon carries its IconItem as
			// its tag.
			icon.setOnClickListener(new ScrollToTagClickListener(this));
			grid.addView(icon, params);
		}
	}

	/**
	 * 店舗フラグ別アイコンの追加<br>
	 * <br><br>
	 * 店舗が持つフラグのアイコンをカテゴリー別に追加する。<br>
	 *
	 * @param root 読み込み後のJsonオブジェクト
	 * @param endFlag 最後のカテゴリーの下余白をなくす場合true
	 * @throws JSONException Json関連の例外を処理する
	 */
	private void addSsFlagItems(JSONObject root, boolean endFlag) throws JSONException {
		// カテゴリ別のList
		ArrayList<IconItem>[] dataItems = new ArrayList[categories.length];
		for(int i = 0; i < categories.length; i++) {
			dataItems[i] = new ArrayList<IconItem>();
		}
		JSONArray jArray = root.getJSONArray("data");
		// 取得したデータをIconItem構造体に設定する
		for( int i = 0; i < jArray.length(); i++ ){
			JSONObject object = jArray.optJSONObject(i);
			String flag = object.getString("flag");
			// A flag value of 0 means the store lacks this feature, so its icon is left out of the
			// grid.
			int f = storeData.getFlag(flag);
			if (f == 0 ) {
				continue;
			}
			String icon_file = object.getString("icon_file");
			StringBuffer path = new StringBuffer();
			path.append(getFilesDir().toString());
			path.append("/data/datever_");
			path.append(storeData.version);
			path.append("/");
			path.append(icon_file);
			File iconfile = new File(path.toString());
			if (iconfile.exists() == false) {
				// 画像ファイルが存在しない場合
				continue;
			}
			IconItem item = new IconItem();
			item.fileName = icon_file;
			item.filePath = path.toString();
			item.name = object.getString("icon");
			item.description = object.getString("icon_description");
			item.comment = object.getString("icon_comment");
			item.category = object.getString("category");
			item.number = object.getString("icon_no").equals("") ? 0 : Integer.valueOf(object.getString("icon_no")).intValue();
			item.iconFile = object.getString("icon_file");

			// 必須項目が空の場合はオミットする
			if(    !item.filePath.equals("")
					&& !item.name.equals("")
					&& item.number != 0
					&& !item.iconFile.equals("")
			){
				String targetCategory = item.category;
				// 検索アイテムを選択
				for(int j = 0; j < categories.length; j++) {
					if(!targetCategory.equals(categories[j])) {
						// 抽出不可
						continue;
					}
					dataItems[j].add(item);
				}
			}
		}

		Resources res = getResources();

		// Grid width = display width minus the surrounding padding and the 70-unit column. If
		// those dimensions resolve to 10, 70, 1 and 10 px, a 480 px display leaves 480 - 20 - 70 -
		// 2 - 10 = 378 px.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		width = (int)(width - this.getResources().getDimension(R.dimen.size_10) * 2);
		width = (int)(width - this.getResources().getDimension(R.dimen.size_70));
		width = (int)(width - this.getResources().getDimension(R.dimen.size_1) * 2);
		width = (int)(width - this.getResources().getDimension(R.dimen.size_10));

		LinearLayout.LayoutParams aboutIconCwP;

		// 店舗アイコンのリストを生成する
		for (int i = 0; i < dataItems.length; i++) {
			Collections.sort(dataItems[i], new DetailItemComparator(this));
			LinearLayout base = (LinearLayout) this.getLayoutInflater().inflate(R.layout.storedetail_icon_list_base, null);
			aboutIconCwP = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the last section loses its bottom margin, and only when no info box follows it.
			if (i == dataItems.length - 1 && endFlag) {
				aboutIconCwP.setMargins(res.getDimensionPixelSize(R.dimen.size_1),
						0, res.getDimensionPixelSize(R.dimen.size_1), 0);
			}else {
				aboutIconCwP.setMargins(res.getDimensionPixelSize(R.dimen.size_1),
						0, res.getDimensionPixelSize(R.dimen.size_1), res.getDimensionPixelSize(R.dimen.size_1));
			}
			// Even indexes are white and odd ones striped; onCreate's isEvenMaxCategory and
			// topFlag depend on this pattern.
			if (i%2 == 0 ) {
				base.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}else {
				base.setBackgroundDrawable(res.getDrawable(R.drawable.storedetail_content_even));
			}
			TextView title = (TextView) base.findViewById(R.id.title);
			title.setText(categories[i]);
			RelativeLayout item = (RelativeLayout)base.findViewById(R.id.itemwrap);
			addIconGrid(dataItems[i], item, width);
			contentWrap.addView(base, aboutIconCwP);
		}
	}
	/**
	 * フッターメニューイベント処理<br>
	 * <br><br>
	 * フッターメニューのイベント処理を行う。<br>
	 *
	 * @param view イベントが発生したView
	 */
	@Override
	public void onClick(View view) {
		// 各ボタン押下処理
		if (view == mapButton) { // 本体へ戻る
			// Closing this activity returns to the screen that started it.
			finish();
		} else if (view == streetViewButton) { // ( Gal風 )ストリートビュー
			 // トラック
			tracker.trackPage("app/s_view_h/");

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Both street view buttons send the same latitude,longitude URI; they differ only in
			// the tracked page.
			intent.setData(Uri.parse("google.streetview:cbll=" + storeData.latitude + "," + storeData.longitude + "&cbp=1,0,,0,1"));
			startActivity(intent);
		} else if (view == streetButton) { // ( その他 )ストリートビュー

			 // トラック
			tracker.trackPage("app/s_view/");

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("google.streetview:cbll=" + storeData.latitude + "," + storeData.longitude + "&cbp=1,0,,0,1"));
			startActivity(intent);
		} else if (view == routeButton) { // ルート検索

			 // トラック
			tracker.trackPage("app/route/");

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Names the maps app's activity directly, so the directions URL opens there instead of
			// being offered to other apps.
			intent.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			intent.setData(Uri.parse("http://maps.google.com/maps?myl=saddr&daddr="
					+ storeData.latitude
					+ ","
					+ storeData.longitude
					+ "&dirflg=d"));
			startActivity(intent);
		} else if (view == telButton) { // 電話
			// The dialog's positive button is handled by CallClickListener.
			telDialog.show();
		} else if (view == shareButton) { // 共有
			shareDialog.show();
		} else if (view == iconButton) { // アイコン紹介
			// Opens the icon overlay scrolled to the top.
			showAboutIcons(0);
		} else if (view == aboutCloseButton) { // アバウトメニューを閉じる
			hideAboutMenu();
		} else if (view == aboutIconCloseButton) { // アバウトアイコンを閉じる
			hideAboutIcons();
		} else if (view == extLinkButton) { // 外部リンク
			// Reachable only when externalUrl is non-empty, because onCreate hides the link row
			// otherwise.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeData.externalUrl));
			startActivity(intent);
		}
	}

	/**
	 * オプションメニュー情報取得<br>
	 * <br><br>
	 * オプションメニューを生成する。<br>
	 *
	 * @param menu メニュー
	 * @return <code>true</code>
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// オプションメニューを生成
		menu.add(0, 1, 0, getString(R.string.s05_menu1)).setIcon(
				android.R.drawable.ic_menu_info_details);

		// Item id 1 is the case that onOptionsItemSelected handles by opening the about overlay.
		return true;
	}
	
	/**
	 * リソース解放<br>
	 * <br><br>
	 * リソースの解放を行う。<br>
	 *
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops references to views, dialogs and data; the street view task was already cancelled
		// in onStop.
		activity = null;
		rootLayout = null;
		storeData = null;
		mapButton = null;
		streetViewButton = null;
		routeButton = null;
		streetButton = null;
		telButton = null;
		shareButton = null;
		iconButton = null;
		aboutCloseButton = null;
		aboutIconCloseButton = null;
		telDialogView = null;
		aboutLayout = null;
		aboutIconLayout = null;
		telDialog = null;
		shareDialog = null;
		streetButtonDisable = null;
		streetViewButtonDisable = null;
		if (streetViewCheckTask != null) {
			streetViewCheckTask = null;
		}
		extLinkButton = null;
		// Sends queued tracking data before the tracker is stopped.
		tracker.dispatch();
		tracker.stop();
	}

	/**
	 * オプションメニュー選択イベント処理<br>
	 * <br><br>
	 * オプションメニューの選択イベント処理を行う。<br>
	 *
	 * @param item 選択された項目
	 * @return メソッドの処理結果。基底クラスの処理を呼ぶ場合は伝搬する
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: {
			// アバウトメニューを表示
			// トラック
			tracker.trackPage("menu/about_app/");

			// Removing and re-adding makes the about overlay the last child, so it is drawn above
			// the icon overlay.
			rootLayout.removeView(aboutLayout);

			// アニメーションを生成
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.about_in);
			// 生成したアニメーションを指定
			aboutLayout.setVisibility(View.VISIBLE);
			rootLayout.addView(aboutLayout);
			ScrollView sV = (ScrollView) aboutLayout.findViewById(R.id.about_sv);
			// Each opening starts at the top of the about text.
			sV.smoothScrollTo(0, 0);

			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					aboutLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Re-enables the close button that hideAboutMenu disabled.
					aboutCloseButton.setEnabled(true);
				}
			});

			aboutLayout.startAnimation(anim);
			return true;
		}
		default: {
			return super.onOptionsItemSelected(item);
		}
		}
	}

	/**
	 * アイコンレイアウト表示<br>
	 * <br><br>
     * アイコン説明のレイアウトを表示する。<br>
	 *
	 * @param scrollPostion スクロール位置
	 */
	final void showAboutIcons(final int scrollPostion) {
		// トラック
		tracker.trackPage("app/about_icons/");

		// Re-adding puts the icon overlay on top of the about overlay, in the same way as the
		// about menu.
		rootLayout.removeView(aboutIconLayout);
		aboutIconLayout.setVisibility(View.VISIBLE);
		rootLayout.addView(aboutIconLayout);

		// アニメーションを生成
		Animation anim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.about_in);
		// 生成したアニメーションを指定
		ScrollView sV = (ScrollView)aboutIconLayout.findViewById(R.id.about_icon_sv);
		// Scrolls to the given offset; the icon button passes 0.
		sV.smoothScrollTo(0, scrollPostion);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				aboutIconLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				aboutIconCloseButton.setEnabled(true);
			}
		});

		aboutIconLayout.startAnimation(anim);
	}

	/**
	 * アイコンレイアウト非表示<br>
	 * <br><br>
     * アイコン説明のレイアウトを非表示にする。<br>
	 *
	 */
	private void hideAboutIcons() {
		// アニメーションを生成
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.about_out);

		// Disabled so a second tap can't start another hide while the animation is running.
		aboutIconCloseButton.setEnabled(false);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set only when the animation ends, so the slide-out stays visible.
				aboutIconLayout.setVisibility(View.GONE);
			}
		});
		aboutIconLayout.startAnimation(anim);
	}

	/**
	 * キーイベント処理<br>
	 * <br><br>
     * 戻るキー押下時、表示中のアバウト画面を閉じる。<br>
	 *
	 * @param event キーイベント
	 * @return 処理結果
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// The about overlay is checked first. A back press closes at most one overlay and
				// skips super, so it does not finish the activity.
				if (aboutLayout.getVisibility() == View.VISIBLE) {
					// アバウトメニューを非表示
					hideAboutMenu();
				} else if (aboutIconLayout.getVisibility() == View.VISIBLE) {
					// アバウトアイコンを非表示
					hideAboutIcons();
				} else {
					result = super.dispatchKeyEvent(event);
				}
				break;
			default:
				result = super.dispatchKeyEvent(event);
				break;
			}
			break;
		default:
			result = super.dispatchKeyEvent(event);
			break;
		}
		return result;
	}

	/**
	 * アバウトメニュー非表示<br>
	 * <br><br>
     * アバウトメニューを非表示にする。<br>
	 *
	 */
	private void hideAboutMenu() {
		// アニメーションを生成
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.about_out);

		aboutCloseButton.setEnabled(false);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
	
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				aboutLayout.setVisibility(View.GONE);
			}
		});
		aboutLayout.startAnimation(anim);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The favorite state is written on every pause. A checked box adds the store (type 2), and
		// an unchecked one deletes it (type 3) once the lookup has set the box.
		if (favoriteCheck.isChecked()) {
			// お気に入りデータを追加する
			favoriteTask = new FavoriteQueryTask(this);
			FavoriteResult iresult = new FavoriteResult();
			iresult.type = 2; // 情報の追加
			iresult.favorite = storeData;
			// Runs on every pause while checked, so the same store can be sent for adding more
			// than once.
			favoriteTask.execute(iresult);
		} else if (favoriteLoaded) {
			// お気に入りデータを削除する
			favoriteTask = new FavoriteQueryTask(this);
			FavoriteResult dresult = new FavoriteResult();
			dresult.type = 3; // 情報の削除
			dresult.favorite = storeData;
			favoriteTask.execute(dresult);
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// ストリートビュー確認タスクの実行チェック
		if (streetViewCheckTask != null) {
			// cancel(true) also interrupts the task if it is running, and nothing here restarts it
			// when the screen returns.
			streetViewCheckTask.cancel(true);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Any focus change, including one caused by a dialog, hides the icon overlay without
		// animation.
		super.onWindowFocusChanged(hasFocus);
		// アイコンレイアウトを非表示
		aboutIconLayout.setVisibility(View.GONE);
	}

	/**
	 * お気に入り情報の設定<br>
	 * <br><br>
     * お気に入り状態のお店かを判断して状態を設定する。<br>
	 *
	 * @param output チェック結果
	 */
	@Override
	public final void handleResult(FavoriteResult output) {
		// Set before the check: once the lookup has answered, an unchecked box makes onPause send
		// a delete.
		favoriteLoaded = true;
		// A null favorite means the store is not saved, and the box stays as the user left it.
		if (output.favorite != null) {
			// お気に入りデータが存在する場合にはお気に入りフラグをたてておく
			favoriteCheck.setChecked(true);
		}
	}

	/**
	 * ストリートレイアウトを有効にする<br>
	 * <br><br>
     * ストリートレイアウトを有効にする。<br>
	 *
	 * @param flag 有効の場合true、そうでない場合にはfalse
	 */
	public final void setStreetButtonsEnabled(boolean flag) {
		// false changes nothing, so the buttons keep their disabled look and get no listener.
		if (flag) {
			// Any exception from these view calls is caught and ignored, so a call made after
			// onDestroy has cleared the fields does not crash.
			try {
				streetButtonDisable.setVisibility(View.GONE);
				streetViewButtonDisable.setVisibility(View.GONE);
				streetButton.setVisibility(View.VISIBLE);
				streetViewButton.setOnClickListener(this);
				streetButton.setOnClickListener(this);
			} catch (Exception e) {
			}
		}
	}
}
