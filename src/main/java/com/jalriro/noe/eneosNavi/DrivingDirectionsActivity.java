/*
 * Runs a map screen where the user sets a start and a goal for driving directions. Each end can be
 * typed, picked through a dialog or another activity's result, or chosen by tapping the map and
 * then pressing the balloon that appears. Each end keeps a status next to an optional GeoPoint and
 * address string. On submit, onClick reads these to either open the Google Maps app at once or
 * start a GeocodeTask for the typed text. A separate GeocodeTask2 runs the nearby search from the
 * search-area field. pickTarget decides which end a pin, focus change or balloon press applies to;
 * onResume and onPause pair location updates, and onStop cancels both tasks.
 */
package com.jalriro.noe.eneosNavi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.jalriro.noe.eneosNavi.analytics.AnalyticsTracker;
import com.jalriro.noe.eneosNavi.utils.GeoUtils;
import com.jalriro.noe.eneosNavi.utils.LogoNoticeDialog;

import java.net.URLEncoder;

/**
 * Is the click listener for seven buttons, the key listener for the search-area field and the
 * touch listener for the balloon background. Its LocationListener callbacks are empty, so the GPS
 * registration in onResume runs no code of this class.
 */
public class DrivingDirectionsActivity extends MapActivity implements LocationListener,
                                                                    View.OnClickListener,
                                                                    View.OnKeyListener,
                                                                    View.OnTouchListener
{
	/***
	 * データ定義
	 */

	private LinearLayout balloonView;
	private LinearLayout balloonBackground;

	/**
	 * searchAddress cancels geocodeTask2 before starting a new one, and submit cancels it before
	 * route geocoding. onStop cancels and clears both tasks.
	 */
	private GeocodeTask geocodeTask;
	private GeocodeTask2 geocodeTask2;

	Context appContext;
	DrivingDirectionsActivity selfRef;
	AnalyticsTracker tracker;
	private LocationManager locationManager;
	private MapController mapController;
	MapView mapView;
	private MyLocationOverlay myLocationOverlay;

	/**
	 * Set by showBalloon to the tapped position; onTouch copies it into startPoint or goalPoint
	 * when the balloon is pressed.
	 */
	private GeoPoint tappedPoint;

	//状態定義
	final private int stateAddressPicked = 100;
	final private int stateMapPicked = 200;
	final private int stateResolved = 300;
	final private int stateEmpty = 0;
	/**
	 * Holds modeStart or modeGoal once a field or pick button has been used. It starts at 0, and
	 * for 0 placePin, focusInput and onTouch do nothing.
	 */
	private int pickTarget;  //どっちの入力フォームが今選択されているのか？（EditText or balloon）
	/**
	 * Holds a state constant or modeTyped (400), which selectInputField sets. The state values
	 * equal modeStart, modeGoal and modeResolved (100, 200, 300), so a switch on a status can list
	 * only one of each equal pair, as Java rejects duplicate case labels.
	 */
	int startStatus;  //スタートの入力状態
	int goalStatus;   //ゴールの入力状態

	final private int modeStart = 100;
	final private int modeGoal = 200;
	final private int modeResolved = 300;
	final private int modeTyped = 400;
	//ルート検索

	GeoPoint startPoint;
	/**
	 * On submit, a picked or resolved end keeps its point and drops its address, while a typed end
	 * keeps the address and drops the point; launchMapsApp prefers the point.
	 */
	GeoPoint goalPoint;
	private String startAddress;
	private String goalAddress;

	//パーツリスト
	//ヘッダ
	private Button closeBtn;  //閉じるボタン
	ImageView mapCover;  //地図上のカバー
	Button locateBtn;  //現在値に戻るボタン
	Button searchAreaBtn;
	Button searchBtn;

	//入力フォーム
	EditText startEdit;
	TextView alertText;
	EditText goalEdit;

	//submitボタン
	private Button submitBtn;
	private Button startBtn;
	private Button goalBtn;

	private ImageView startPin;
	private ImageView goalPin;

	/**
	 * Built once in onCreate from string arrays and shown by the start and goal buttons in
	 * onClick.
	 */
	private AlertDialog startDialog;
	private AlertDialog goalDialog;
	ImageView searchDisabledIcon;
	LinearLayout searchLayout;
	private ImageView searchActiveIcon;

	RelativeLayout searchAreaLayout;

	EditText searchEdit;

	/*
	 * 画面表示関連メソッド
	 */
	protected boolean isRouteDisplayed()
	{
		// Returns false because this map itself draws no route; MapActivity requires the answer.
		return false;
	}

	final void placePin(GeoPoint pos)
	{
		// Each pin is removed before it is added again, so a pin appears at most once and moves to
		// the new point. Removing a view that is not attached does nothing.
		switch (this.pickTarget)
		{
			case modeStart:
				this.mapView.removeView(this.startPin);
				this.mapView.addView(this.startPin, new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, pos,
						MapView.LayoutParams.BOTTOM_CENTER));

				Animation animationStart = AnimationUtils.loadAnimation(this, R.anim.dd_pin_add);
				this.startPin.startAnimation(animationStart);
				break;

			case modeGoal:
				this.mapView.removeView(this.goalPin);
				this.mapView.addView(this.goalPin, new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, pos,
						MapView.LayoutParams.BOTTOM_CENTER));

				Animation animationGoal = AnimationUtils.loadAnimation(this, R.anim.dd_pin_add);
				this.goalPin.startAnimation(animationGoal);
				break;
		}
	}

	private void showSearchPanel()
	{
		//検索パネルを開く
		this.searchLayout.setVisibility(View.VISIBLE);

		// 開くアニメーション
		Animation animationOpen = AnimationUtils.loadAnimation(this, R.anim.slidein);
		this.searchLayout.startAnimation(animationOpen);

		//map操作を無効にする
		this.mapView.setClickable(false);
		// Map clicks and zoom controls stay off while the panel covers the map, so a tap cannot
		// open a balloon behind it.
		this.mapView.setBuiltInZoomControls(false);
		this.searchDisabledIcon.setVisibility(View.VISIBLE);

		//入力欄をフォーカス
		focusInput();

		//現在値表示/検索ボタンおよび周辺検索ボタンをグレーアウト
		this.searchBtn.setEnabled(false);
		this.locateBtn.setEnabled(false);

		//黒幕を表示
		this.mapCover.setVisibility(View.VISIBLE);

		//アラートメッセージを更新
		this.validateInputs();

		//吹き出しを非表示
		this.hideBalloon();

		// 周辺検索パネルを非表示
		if (this.searchAreaLayout.getVisibility() == View.VISIBLE)
		{
			this.hideSearchArea();
		}

	}

	final void showSearchArea()
	{
		// 周辺検索ボタンのアニメーション
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.map_searcharea_in);
		this.searchAreaLayout.setVisibility(View.VISIBLE);
		this.searchActiveIcon.setVisibility(View.VISIBLE);

		// The listener is given the activity so it can act when the slide-in ends.
		animation.setAnimationListener(new EnableButtonsAnimationListener2(this));

		this.searchAreaLayout.startAnimation(animation);
		InputMethodManager softInputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		softInputManager.showSoftInput(this.searchEdit, 0);
	}

	private void hideSearchArea()
	{
		// 周辺検索ボタン上のアクティブアイコンを消す
		this.searchActiveIcon.setVisibility(View.GONE);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.map_searcharea_out);
		// The button and field are disabled before the slide-out starts, so no second search
		// starts while the panel is leaving.
		this.searchAreaBtn.setEnabled(false);
		this.searchEdit.setEnabled(false);

		animation.setAnimationListener(new HideViewAnimationListener2(this));
		this.searchAreaLayout.startAnimation(animation);

		// IMEを隠す
		InputMethodManager softInputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The IME is hidden through searchEdit's window token, which needs no focused view.
		softInputManager.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
	}

	//スタートの入力状態を住所選択済みにする
	static void markStartAddressPicked(DrivingDirectionsActivity activity)
	{
		activity.startStatus = activity.stateAddressPicked;
	}

	private void focusInput()
	{
		//pick targetに合わせて入力フォームをフォーカス
		switch (this.pickTarget)
		{
			case modeStart:
				// Selection 0 moves the cursor to the left end, so the start of a long address
				// stays in view.
				this.startEdit.requestFocus();
				//カーソルを常に左へ移動
				this.startEdit.setSelection(0);
				break;

			case modeGoal:
				this.goalEdit.requestFocus();
				//カーソルを常に左へ移動
				this.goalEdit.setSelection(0);
				break;

			default:
				break;
		}
	}

	//IMEを隠し、検索パネルを閉じるアニメーションを開始
	static void hideSearchPanel(DrivingDirectionsActivity activity)
	{
		InputMethodManager softInputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The IME goes first; the close animation's listener gets the activity to act when the
		// slide-out ends.
		softInputManager.hideSoftInputFromWindow(activity.searchLayout.getWindowToken(), 0);

		Animation animationClose = AnimationUtils.loadAnimation(activity, R.anim.slideout);
		animationClose.setAnimationListener(new HideViewsAnimationListener(activity));
		activity.searchLayout.startAnimation(animationClose);
	}

	private void validateInputs()
	{
		final String start = this.startEdit.getText().toString();
		final String goal = this.goalEdit.getText().toString();
		final TextView label = this.alertText;

		//どちらか、もしくは両方が空欄の時、アラートメッセージを表示
		if (start.equals(""))
		{
			label.setText(getString(R.string.s30_error_1));
			label.setVisibility(View.VISIBLE);
		} else {
			if (goal.equals(""))
			{
				label.setText(getString(R.string.s30_error_2));
				label.setVisibility(View.VISIBLE);
			} else {
				 label.setVisibility(View.GONE);
			}
		}
	}

	private void hideBalloon()
	{
		// Resetting the background undoes the pressed drawable that onTouch sets before the
		// balloon is hidden.
		this.balloonBackground.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.dd_baloon_normal));
		this.balloonView.setVisibility(View.GONE);
	}

	//ゴールの入力状態を住所選択済みにする
	static void markGoalAddressPicked(DrivingDirectionsActivity activity)
	{
		activity.goalStatus = activity.stateAddressPicked;
	}

	/*
	 * 現在値関連メソッド
	 */

	final public GeoPoint getCurrentLocation()
	{
		// MyLocationOverlay returns null until it has a fix, and callers check for that.
		return this.myLocationOverlay.getMyLocation();
	}

	/*
	 * ルート検索・地図表示関連メソッド
	 */

	//周辺検索（AsyncTask）を実行
	private void searchAddress(String query)
	{
		// With an empty query the toast shows only the error string and no task starts.
		if ("".equals(query))
		{
			String toasttext =query+getString(R.string.s03_error_search02);
			Toast.makeText(getApplicationContext(), toasttext, Toast.LENGTH_SHORT).show();
		}

		else
		{
            if (geocodeTask2 != null)
            {
                // cancel(true) may interrupt a running search, so only the latest query's task
                // remains.
                geocodeTask2.cancel(true);
                geocodeTask2 = null;
            }

            geocodeTask2 = new GeocodeTask2(this);
            geocodeTask2.execute(query);
		}


	}

	//マップアプリの起動（同期メソッド）
	private void launchMapsApp()
	{
		//▼リクエストURLを作るところ
		StringBuffer bufferUrl = new StringBuffer();
		bufferUrl.append("http://maps.google.com/maps");

		//起点：座標があれば座標、なければ住所、どちらもなければ起動しない
		if (this.startPoint != null)
		{
			// E6 integers are divided by 1E6 to give degrees. For example, latitude 35681000 and
			// longitude 139767000 append "?saddr=35.681,139.767".
			bufferUrl.append("?saddr=" + this.startPoint.getLatitudeE6() / 1E6 + ","
					+ this.startPoint.getLongitudeE6() / 1E6);
		}

		else
		{
			if (this.startAddress == null)
			{
				// With neither a start point nor an address, nothing is launched and the method
				// returns quietly.
				return;
			}
			// The one-argument encode uses the platform default charset.
			bufferUrl.append("?saddr=" + URLEncoder.encode(this.startAddress));
		}

		//終点：座標があれば座標、なければ住所、どちらもなければ起動しない
		if (this.goalPoint != null)
		{
			bufferUrl.append("&daddr=" + this.goalPoint.getLatitudeE6() / 1E6 + ","
					+ this.goalPoint.getLongitudeE6() / 1E6);
		}

		else
		{
			if (this.goalAddress == null)
			{
				return;
			}
			bufferUrl.append("&daddr=" + URLEncoder.encode(this.goalAddress));
		}

		bufferUrl.append("&dirflg=d");

		//▲リクエストURLを作るところ「http://maps.google.com/maps?saddr=_,_&daddr=_,_&dirflg=d」

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Naming the Maps component sends the URL to that app instead of a chooser. Without it
		// installed, startActivity throws ActivityNotFoundException.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		intent.setData(Uri.parse(bufferUrl.toString()));

		startActivity(intent);
	}

	/*
	 * その他
	 */

	//選択された入力欄に応じて状態を更新（同期メソッド）
	final public void selectInputField(View view)
	{
		// どちらの入力欄か確認
		if (view == this.startEdit)
		{
			// Focusing a field marks that end as typed, so a picked point for it is dropped on the
			// next submit unless it is picked again.
			this.startStatus = modeTyped;
			this.pickTarget = modeStart;
		}

		else if (view == this.goalEdit)
		{
			this.goalStatus = modeTyped;
			this.pickTarget = modeGoal;
		}

		//更新
		validateInputs();
	}

	//吹き出し操作（同期メソッド）
	final public void showBalloon(GeoPoint pos)
	{

		//地図上に吹き出しを表示
		this.mapView.removeView(this.balloonView);
		// The balloon is detached before it is re-added with new layout params, so it moves to the
		// new tap.
		this.balloonView.setVisibility(View.VISIBLE);

		final GeoPoint curPos = this.myLocationOverlay.getMyLocation();
		this.tappedPoint = pos;

		// Stays empty when there is no fix, which clears the distance left by an earlier tap.
		String distanceText = "";

		//現在値が取れていれば距離を表示
		if (curPos != null)
		{
			final double dist = GeoUtils.distanceMeters(curPos, pos);
			distanceText = new StringBuilder(getString(R.string.s30_baloon_range)).append(
					GeoUtils.formatDistance(dist)).toString();
		}

		final TextView label = (TextView) this.balloonView.findViewById(R.id.range);
		label.setText(distanceText);

		this.mapView.addView(this.balloonView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, pos,
				MapView.LayoutParams.BOTTOM_CENTER));

	}

	//マップアプリの起動（同期メソッド）
	final public void launchMapsIf(boolean isLaunchEnable) {
		// Lets callers gate the launch with a flag; false does nothing.
		if (isLaunchEnable)
			launchMapsApp();		
	}

	//地図上のズームイン
	final public void zoomInMap()
	{
		this.mapController.zoomIn();
	}

	//地図上のセンター移動
	final public void centerMap(GeoPoint center)
	{
		this.mapController.setCenter(center);
	}

	/*
	 * Overrideされたメソッド
	 */
	//バックキー制御
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Returned false when the back key only closes the search area or reopens the search
		// panel; the event then never reaches super.
		boolean result = false;

		//画面操作に応じた処理
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (event.getKeyCode())
			{
				case KeyEvent.KEYCODE_BACK: // バックキーが押されたとき

					// 周辺検索パネルが表示されていたら非表示にする
					if (this.searchAreaLayout.getVisibility() == View.VISIBLE)
					{
						this.hideSearchArea();
						// Closing the search area takes precedence, so one press never both closes
						// it and opens the search panel.
						return result;
					}

					// 検索パネルが非表示なら表示する
					else if (this.searchLayout.getVisibility() == View.GONE)
					{
						this.showSearchPanel();
						return result;
					}
					break;
			}
		}

		// Other keys, key-up events, and back presses with the search panel already shown, go to
		// the default handling.
		result = super.dispatchKeyEvent(event);
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//正常に結果がもどってきたのか？
		if ((resultCode != RESULT_OK) || (data == null))
		{
			// A cancelled result or a missing Intent leaves the fields and pins unchanged.
			return;
		}

		switch (requestCode)
		{
			case 100: //返事がスタートだったとき
			{
				final int lat = data.getIntExtra("lat", 0);
				final int lon = data.getIntExtra("lon", 0);
				final String name = data.getStringExtra("name");

				// Extras hold E6 integers with 0 as the default, so a missing value, or a
				// coordinate of exactly 0, skips the update.
				if (lat != 0 && lon != 0)
				{
					//インテントから位置情報を取得
					this.startPoint = new GeoPoint(lat, lon);
					//EditTextに表示
					this.startEdit.setText(name);
					//ステータスを更新
					this.startStatus = stateResolved;
					//地図上にピンを打つ
					placePin(this.startPoint);
				}

				break;
			}
			//返事がゴールだったとき
			case 200:
			{
				final int lat = data.getIntExtra("lat", 0);
				final int lon = data.getIntExtra("lon", 0);
				final String name = data.getStringExtra("name");

				if (lat != 0 && lon != 0)
				{
					this.goalPoint = new GeoPoint(lat, lon);
					this.goalEdit.setText(name);
					this.goalStatus = stateResolved;
					// placePin uses pickTarget, so the pin lands on the goal only if the goal
					// button set pickTarget before this result came back.
					placePin(this.goalPoint);
				}

				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == this.startBtn)
		{
			this.pickTarget = modeStart;
			this.startDialog.show();
			focusInput();
		}

		else if (view == this.goalBtn)
		{
			this.pickTarget = modeGoal;
			this.goalDialog.show();
			focusInput();
		}

		else if (view == this.closeBtn) {
			finish();
		}

		//周辺検索ボタン 表示・非表示切り替え
		else if (view == this.searchBtn)
		{
			// The search button toggles the search area by its current visibility.
			if (this.searchAreaLayout.getVisibility() == View.GONE)
			{
				this.showSearchArea();
			}
			else
			{
				this.hideSearchArea();
			}
		}

		//周辺検索
		else if (view==this.searchAreaBtn)  //ボタンが押された場合
		{
			// The query is read before the field is cleared; hideSearchArea does not clear it.
			this.hideSearchArea(); //検索パネル非表示
			this.searchAddress(searchEdit.getText().toString());  //検索処理
			searchEdit.setText("");

		} else if (view == this.locateBtn) {
			//現在値を取得
			final GeoPoint pos = this.myLocationOverlay.getMyLocation();

			//現在値がとれない場合はエラー
			if (pos == null)
			{
				Toast.makeText(getApplicationContext(),
						getString(R.string.s30_error_3), Toast.LENGTH_SHORT).show();
			}

			else
			{
				// When there is no fix a toast is shown and the map does not move.
				this.mapController.animateTo(pos);
			}

		}

		else if (view == this.submitBtn) {
			//キーボードを消し去る（呼び出し）
			InputMethodManager tmpManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the button's window, so no field needs the focus.
			tmpManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

			//入力結果を読み込む
			final String tmpStart = this.startEdit.getText().toString();
			// Both an active status and non-empty text are required for each end, so text left
			// after clearing a point still counts, and a status set without text does not.
			final String tmpGoal = this.goalEdit.getText().toString();

			//入力状態を確認
			if (this.startStatus != stateEmpty && !tmpStart.equals(""))
			{

				if (this.goalStatus != stateEmpty && !tmpGoal.equals(""))
				{
					//GPがセットされていれば、住所を破棄（startPoint、goalPointが優先）
					int startType = 0;

					// A status not listed, such as stateEmpty, leaves startType at 0; only
					// modeTyped yields 1.
					switch (this.startStatus)
					{
						case stateAddressPicked:

						case stateMapPicked:

						case stateResolved:
							this.startAddress = null;
							startType = 0;
							break;

						case modeTyped:
							this.startPoint = null;
							this.startAddress = tmpStart;
							startType = 1;
							break;
					}

					int goalType = 0;

					switch (this.goalStatus)
					{
						case stateAddressPicked:

						case stateMapPicked:

						case stateResolved:
							this.goalAddress = null;
							goalType = 0;
							break;

						case modeTyped:
							this.goalAddress = tmpGoal;
							this.goalPoint = null;
							goalType = 1;
							break;
					}

					//現在実行されている周辺検索のAsyncTaskをキャンセル
					if (geocodeTask2 != null)
					{
						// Stops any running nearby search so its result cannot arrive during route
						// geocoding.
						geocodeTask2.cancel(true);
						geocodeTask2 = null;
					}

					//
					//  ▼▼▼以降、どのvalueが取得できたかによって、ルート検索の動きが異なる▼▼▼
					//

					//スタート/ゴールの両方が座標指定=googleマップ起動
					if (startType == 0 && goalType == 0)
					{
						// With both ends as points the Maps app opens at once and no geocoding
						// happens.
						launchMapsApp();
					}

					//アドレスが入力された=住所→ルート→GP
					else
					{
						// The task receives only the typed texts, in start-then-goal order. For
						// example, start picked on the map and goal typed gives execute(tmpGoal)
						// with one argument.
						this.geocodeTask = new GeocodeTask(this);

						//startだけテキスト入力
						if (startType != 0 && goalType == 0)
						{
							this.geocodeTask.execute(tmpStart);
						}

						//goalだけテキスト入力
						else if (startType == 0 && goalType != 0)
						{
							this.geocodeTask.execute(tmpGoal);
						}

						//startもgoalもテキスト入力
						else if (startType != 0 && goalType != 0)
						{
							this.geocodeTask.execute(tmpStart, tmpGoal);
						}
					}
				}

				//終点が未入力
				else
				{
					// The start is checked first, so with both ends missing only the start message
					// appears.
					Toast.makeText(this.appContext, getString(R.string.s30_error_2),
							Toast.LENGTH_LONG).show();
				}
			}

			//出発地が未入力
			else
			{
				Toast.makeText(this.appContext, getString(R.string.s30_error_1), Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	/**
	 * Looks up views, wires listeners, builds both pick dialogs and adds the location and tap
	 * overlays. No point, address or pickTarget is set here.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// アクティビティを生成
		super.onCreate(savedInstanceState);

		// レイアウトを定義
		setContentView(R.layout.drivingdirections);
		//ロゴ
        Button logo = (Button)findViewById(R.id.logo);
        logo.setOnClickListener(new LogoNoticeDialog(this));
		// トラッキングライブラリを初期化
		this.tracker = new AnalyticsTracker(getApplicationContext());

		// 自分の参照を定義
		this.selfRef = this;

		// アプリのコンテキストを定義
		this.appContext = getApplicationContext();

		// 入力状態を既定値とする
		this.startStatus = stateEmpty;
		// Both ends start empty, so submit refuses until each end gets a status and text.
		this.goalStatus = stateEmpty;

		//検索パネル
		this.searchLayout = (LinearLayout) findViewById(R.id.serachLayout);

		//start/goalボタン
		this.startBtn = (Button) findViewById(R.id.startBtn);
		this.goalBtn = (Button) findViewById(R.id.goalBtn);

		//submitボタン
		this.submitBtn = (Button) findViewById(R.id.submitBtn);

		//周辺検索ボタン
		this.searchBtn = (Button) findViewById(R.id.searchBtn);
		// 起動時はこのボタンを無効にしておく
		this.searchBtn.setEnabled(false);

		// ボタンを定義
		this.closeBtn = (Button) findViewById(R.id.ddBtn);
		this.locateBtn = (Button) findViewById(R.id.locateBtn);
		//起動時は無効化しておく
		this.locateBtn.setEnabled(false);

		this.startBtn.setOnClickListener(this);
		this.goalBtn.setOnClickListener(this);
		this.submitBtn.setOnClickListener(this);

		this.searchBtn.setOnClickListener(this);
		this.closeBtn.setOnClickListener(this);
		this.locateBtn.setOnClickListener(this);

		//周辺検索用ボタンのグレーアウト
		this.searchDisabledIcon = (ImageView) findViewById(R.id.searchBtnDisable);

		//周辺検索ボタンのアクティブアイコン
		this.searchActiveIcon = (ImageView) findViewById(R.id.serachBtnActive);
		// Hidden until showSearchArea marks the search button active.
		this.searchActiveIcon.setVisibility(View.GONE);

		//黒幕
		this.mapCover = (ImageView) findViewById(R.id.mapCover);

		//location edit text
		this.startEdit = (EditText) findViewById(R.id.startTxt);
		this.goalEdit = (EditText) findViewById(R.id.goalTxt);

		// アラートメッセージ
		this.alertText = (TextView) findViewById(R.id.mapAlert);
		// Both fields start empty, so the alert starts with the start-field message.
		this.alertText.setText(getString(R.string.s30_error_1));

		// 入力フォームにイベントハンドラを登録
		this.startEdit.addTextChangedListener(new SearchTextWatcher(this, this, this.startEdit));
		this.goalEdit.addTextChangedListener(new SearchTextWatcher(this, this, this.goalEdit));

		// 地図ビューを定義
		this.mapView = (MapView) findViewById(R.id.mapview);
		this.mapController = this.mapView.getController();

		//周辺検索レイアウト
		this.searchAreaLayout = (RelativeLayout) findViewById(R.id.serachereaLayout);
		// The search area starts hidden, which is what the toggles in onClick and dispatchKeyEvent
		// test against.
		this.searchAreaLayout.setVisibility(View.GONE);

		//周辺検索
		this.searchAreaBtn = (Button) findViewById(R.id.serachereaBtn);
		this.searchAreaBtn.setOnClickListener(this);

		this.searchEdit = (EditText) findViewById(R.id.serachereaTxt);
		this.searchEdit.setOnKeyListener(this);


		//ここで（固定値として持っている）始点入力ダイアログの中身を定義

		//ここでダイアログごとのリスナーを定義する
		final AlertDialog.Builder startAlertDialog = new AlertDialog.Builder(this);
		startAlertDialog.setIcon(android.R.drawable.ic_menu_more);
		startAlertDialog.setTitle(R.string.s30_dialog_startTtl);
		startAlertDialog.setItems(getResources().getStringArray(
				R.array.s30_dialog_start_item), new StartOptionClickListener(this));
		startAlertDialog.setCancelable(true);
		// Item 1 of s30_dialog_start_item is also the label onTouch writes after a map pick.
		this.startDialog = startAlertDialog.create();

		//ここで（固定値として持っている）終点入力ダイアログの中身を定義

		final AlertDialog.Builder goalAlertDialog = new AlertDialog.Builder(this);
		goalAlertDialog.setIcon(android.R.drawable.ic_menu_more);
		goalAlertDialog.setTitle(R.string.s30_dialog_goalTtl);

		goalAlertDialog.setItems(getResources().getStringArray(R.array.s30_dialog_goal_item),
				new GoalOptionClickListener(this));

		goalAlertDialog.setCancelable(true);
		this.goalDialog = goalAlertDialog.create();

		//地図機能定義
		this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		//現在値取得のイベント
		this.myLocationOverlay = new MyLocationOverlay(this.appContext, this.mapView);
		// The location overlay supplies the fixes read by showBalloon, locateBtn and
		// getCurrentLocation.
		this.mapView.getOverlays().add(this.myLocationOverlay);

		//ピン画像を定義
		this.startPin = new ImageView(getApplicationContext());
		// The pins are created once here and reused by placePin.
		this.startPin.setImageResource(R.drawable.dd_pin_start);
		this.goalPin = new ImageView(getApplicationContext());
		this.goalPin.setImageResource(R.drawable.dd_pin_goal);

		//タップ 地図上全体をタップしたときのイベントハンドル
		final MapTapOverlay mapTapOverlay = new MapTapOverlay(this, this, this.mapView);
		// Map taps go through this overlay, which receives the activity.
		this.mapView.getOverlays().add(mapTapOverlay);

		//吹き出しを定義
		this.balloonView = (LinearLayout) getLayoutInflater().inflate(R.layout.dd_baloon, null);
		// The balloon is inflated with no parent because showBalloon attaches it to the map each
		// time.
		this.balloonBackground = (LinearLayout) this.balloonView.findViewById(R.id.baloonbg);
		// Only the balloon background is touch-listened, so onTouch ignores every other view.
		this.balloonBackground.setOnTouchListener(this);
	}


	/* タッチ検出用
	 */
	@Override
	public boolean onTouch(final View view, final MotionEvent event)
	{
		if (view != this.balloonBackground)
			return false;

		// ターゲットによってラベルを書き換え
		switch (pickTarget)
		{
			case modeStart:

				final String[] startItems = getResources().getStringArray(
						R.array.s30_dialog_start_item);

				// The balloon's point becomes the chosen end, its field shows the dialog's item 1
				// label, and its status becomes stateMapPicked.
				this.startPoint = this.tappedPoint;
				this.startEdit.setText(startItems[1]);

				placePin(this.tappedPoint);
				this.startStatus = stateMapPicked;

				break;

			case modeGoal:

				final String[] goalItems = getResources().getStringArray(R.array.s30_dialog_goal_item);

				this.goalPoint = this.tappedPoint;
				this.goalEdit.setText(goalItems[1]);

				placePin(this.tappedPoint);
				this.goalStatus = stateMapPicked;

				break;
		}

		//吹き出しの背景を押下状態にする

		this.balloonBackground.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.dd_baloon_down));

		// 画面を初期化
		this.showSearchPanel();
		// showSearchPanel also calls hideBalloon; after both, the balloon is hidden with its
		// normal background.
		this.hideBalloon();

		// Returns false, so the touch is not consumed here.
		return false;
	}



	/** 周辺検索欄で ENTER キーが押された場合検索を実行 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent evt)
	{
		//周辺検索欄のイベントのとき
		if (view == this.searchEdit)
		{
			//キーが押されたとき
			if (evt.getAction() == KeyEvent.ACTION_DOWN)
			{
				// Only the key-down of ENTER starts a search; its key-up and other keys fall
				// through to false.
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					// ENTER キーが押された場合
					this.hideSearchArea();
					this.searchAddress(this.searchEdit.getText().toString());
					this.searchEdit.setText("");
					// Returning true consumes the ENTER press, so the field gets no newline.
					return true;
				}
			}

		}
		return false;
	}

	@Override
	public void onLocationChanged(final Location location) {

	}

	@Override
	public void onPause() {

		super.onPause();

		this.myLocationOverlay.disableMyLocation();
		// Undoes both registrations made in onResume, so no GPS updates arrive while paused.
		this.locationManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(final String provider) {

	}

	@Override
	public void onRestart() {

		super.onRestart();
	}

	@Override
	public void onResume() {

		// GPS updates are requested with a 5000 ms minimum time and 5000 m minimum distance, then
		// the overlay resumes tracking.
		super.onResume();

		//現在値を受け取るイベントを地図に登録
		this.locationManager.requestLocationUpdates("gps", 5000L /* minLocationTerm */,
									5000.0F /* minLocationDistance */, this);

		this.myLocationOverlay.enableMyLocation();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {

	}

	@Override
	public void onStop() {

		super.onStop();

		//実行中の周辺検索を破棄
		if (this.geocodeTask2 != null) {
			// Tasks are cancelled and cleared on stop, so a finished search cannot update a
			// stopped screen.
			this.geocodeTask2.cancel(true);
			this.geocodeTask2 = null;
		}

		//実行中のルート検索用ジオコーディングを破棄
		if (this.geocodeTask != null) {
			this.geocodeTask.cancel(true);
			this.geocodeTask = null;
		}
	}

	//トラッキングライブラリを解放
	@Override
	public void onDestroy() {
		// The tracker is dispatched and then stopped.
		super.onDestroy();

		// アプリが終了したときにトラッキングライブラリを解放
		this.tracker.dispatch();
		// Pending tracking data is sent before the tracker stops.
		this.tracker.stop();
	}
}
