/*
 * Shows a map screen with a my-location overlay and a station pin overlay, and drives station
 * searches, an address search, a filter panel, a news badge and a store balloon. refreshData
 * starts a news fetch, reported to onResult, and a station data sync, reported to onJsonResult.
 * onJsonResult begins a chain that downloads one icon at a time, each completion calling
 * onComplete to advance, and the filter check boxes are built from a local flag file once the
 * chain ends. Station searches go through searchAt, which runs only above zoom 13 and keeps a
 * single StationLoadTask in nearbyTask. Several Handlers post runnables after delays (500 ms after
 * zooming, 3000 ms for startup and result hiding); onStop removes those still pending, and onPause
 * and onRestart save and restore the map centre and zoom.
 */
package com.jalriro.noe.eneosNavi;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.jalriro.noe.eneosNavi.analytics.AnalyticsTracker;
import com.jalriro.noe.eneosNavi.db.FavoriteItem;
import com.jalriro.noe.eneosNavi.json.JsonFileReader;
import com.jalriro.noe.eneosNavi.utils.GeoUtils;
import com.jalriro.noe.eneosNavi.utils.IconItem;
import com.jalriro.noe.eneosNavi.utils.JsonResultListener;
import com.jalriro.noe.eneosNavi.utils.LogoNoticeDialog;
import com.jalriro.noe.eneosNavi.utils.NaviResultListener;
import com.jalriro.noe.eneosNavi.utils.NewsFetchTask;
import com.jalriro.noe.eneosNavi.utils.NewsResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappActivity
  extends MapActivity
  implements LocationListener, View.OnClickListener, View.OnKeyListener, View.OnTouchListener, ZoomButtonsController.OnZoomListener, NaviResultListener, JsonResultListener
{
  /**
   * Holds the search status panel, which shows either the loading spinner or the result counts;
   * showSearchLoading shows it and showSearchResult hides it.
   */
  LinearLayout searchLayout;
  private LinearLayout searchResultLayout;
  LinearLayout aboutLayout;
  RelativeLayout searchAreaLayout;
  EditText searchInput;
  private LinearLayout balloonLayout;
  private LinearLayout balloonBgLayout;
  Button searchButton;
  private Button locateButton;
  private Button drivingButton;
  Button searchAreaButton;
  Button aboutCloseButton;
  private ImageView searchActiveImage;
  private ImageView searchLoadingImage;
  RelativeLayout browseSearchArea;
  private RelativeLayout newsButtonLayout;
  private TextView newsCountText;
  private ImageView newsLoadingImage;
  /**
   * Package-visible so the helper listeners and runnables built with this activity can reach the
   * same views and overlays.
   */
  CustomMapView mapView;
  StationOverlay pinOverlay;
  /**
   * The flags of the checked filter icons. This same list object is handed to StationLoadTask and
   * pinOverlay.applyFilter, so it is cleared in place rather than replaced.
   */
  List filterKeys;
  /**
   * 0 at start; the nearby button and useNearbyMode set it to 2, the mode passed to searchAt for a
   * nearby search.
   */
  int searchMode = 0;
  private MapController mapController;
  private AddressSearchTask searchTask;
  /**
   * Non-null only while the delayed startup task is pending; created in onCreate only when
   * prevPage is Main.
   */
  Handler startupHandler;
  private StartupRunnable startupTask;
  private ZoomControls zoomControls;
  /**
   * Replaced on every zoom press so that only the last press leaves a pending zoomTask.
   */
  Handler zoomHandler;
  private SortRunnable zoomTask;
  /**
   * Set each time a result panel is shown, to hide it after 3000 ms; cleared when the panel is
   * hidden by showSearchResult.
   */
  Handler resultHideHandler;
  private SearchOutRunnable hideResultTask;
  /**
   * Set by zoomOutStep to run zoomOutTask 500 ms after each step out.
   */
  Handler zoomOutHandler;
  /**
   * The single running station search; searchAt and cancelNearbyTask cancel it before it is
   * replaced or dropped.
   */
  private StationLoadTask nearbyTask;
  private RefreshRunnable zoomOutTask;
  private FrameLayout mapLayout;
  private LocationOverlay myLocationOverlay;
  /**
   * True until moveToMyLocation has moved the map once; while true, location updates do not move
   * the map.
   */
  private boolean firstLocate;
  private LocationManager locationManager;
  private Context appContext;
  private JSONArray iconData;
  private AnalyticsTracker tracker;
  /**
   * When true, each location update recentres the map; set from the main page or the locate
   * button, cleared by clearSearchFlag.
   */
  private boolean locateActive;
  private Button nearbyButton;
  LinearLayout browseIconArea;
  Button browseSlideOutButton;
  Button browseSlideInButton;
  private Button browseCancelButton;
  private Button browseSettingButton;
  private LinearLayout browseIconScrollArea;
  private AlertDialog.Builder agreementDialogBuilder;
  private AlertDialog agreementDialog;
  /**
   * Holds this activity for code that needs it outside an instance context, such as an anonymous
   * class.
   */
  MappActivity self;
  private final String logTag = "MappActivity";
  /**
   * Station search needs a zoom level above this value; 14 below is the first level that passes.
   */
  private final int maxDetailZoom = 13;
  /**
   * Item ids for the three options menu entries, matched as case labels in onOptionsItemSelected.
   */
  private final int menuReloadId = 1;
  private final int menuAboutId = 2;
  private final int menuFavoriteId = 3;
  private final int keyBackCode = 4;
  private final int keyEnterCode = 5;
  private List iconCheckBoxes;
  private boolean balloonHighlighted = false;
  /**
   * Set once the filter check boxes are built; later syncs then reach the end of the icon chain
   * without rebuilding them.
   */
  private boolean iconsLoaded = false;
  private StationDataSyncTask iconLoadTask;
  /**
   * Position in iconData of the icon being downloaded; reset by onJsonResult and advanced only by
   * onComplete.
   */
  private int iconIndex = 0;
  private JSONObject iconJson;
  /**
   * The prevPage extra of the launching intent; "Main" and "Favorite" change startup, the back key
   * and the favourite menu item.
   */
  private String prevPage;
  private AlertDialog closeDialog;
  private AlertDialog.Builder closeDialogBuilder;
  private FavoriteItem selectedStore;
  /**
   * Zero means no saved zoom, so onRestart restores the zoom only after onPause has stored one.
   */
  private int savedZoom;
  private GeoPoint savedCenter;
  /**
   * A centre passed from the favourite list, used as the distance origin in the balloon when the
   * device location is unknown.
   */
  private GeoPoint fallbackCenter = null;
  private NewsFetchTask newsTask;
  private ImageDownloadTask iconFileTask;

  /**
   * These four static helpers drop one handler reference each, so code holding the activity can
   * mark a delayed task as done; onStop and the posting methods test these fields for null before
   * removing callbacks.
   */
  static void clearStartupHandler(MappActivity activity)
  {
    activity.startupHandler = null;
  }

  static void clearResultHideHandler(MappActivity activity)
  {
    activity.resultHideHandler = null;
  }

  static void clearZoomHandler(MappActivity activity)
  {
    activity.zoomHandler = null;
  }

  static void clearZoomOutHandler(MappActivity activity)
  {
    activity.zoomOutHandler = null;
  }

  /**
   * Selects the same mode 2 that the nearby button passes to searchAt.
   */
  static void useNearbyMode(MappActivity activity)
  {
    activity.searchMode = 2;
  }

  @Override
  public void onLocationChanged(Location location)
  {
    // The first move is made by moveToMyLocation itself, which clears firstLocate; only after that
    // do updates keep the map following while locateActive is set.
    if ((locateActive) && (!firstLocate)) {
      moveToMyLocation();
    }
  }

  @Override
  public void onZoom(boolean zoomIn)
  {
    if (zoomIn) {
      mapController.zoomIn();
    } else {
      mapController.zoomOut();
    }
    // Removing the pending zoomTask before posting again means a burst of presses runs it once,
    // 500 ms after the last press.
    if (zoomHandler != null)
    {
      zoomHandler.removeCallbacks(zoomTask);
      zoomHandler = null;
    }
    zoomHandler = new Handler();
    zoomHandler.postDelayed(zoomTask, 500L);
  }

  @Override
  public void onVisibilityChanged(boolean visible) {}

  @Override
  public final void onResult(NewsResult result)
  {
    Log.d(logTag, "newsUpdateTaskEnd " + result.success + " count:" + result.newCount);
    // The badge is only set, never hidden, here; with zero new items it keeps whatever it showed
    // before.
    if (result.newCount > 0)
    {
      newsCountText.setText(String.valueOf(result.newCount));
      newsCountText.setVisibility(View.VISIBLE);
    }
    // Ends the loading state that refreshData started, whether or not the fetch succeeded.
    newsLoadingImage.clearAnimation();
    newsLoadingImage.setVisibility(View.GONE);
    newsButtonLayout.setEnabled(true);
  }

  /**
   * Required by MapActivity; no route is drawn on this map.
   */
  protected boolean isRouteDisplayed()
  {
    return false;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    menu.add(0, menuReloadId, 0, getString(R.string.s03_menu1)).setIcon(android.R.drawable.ic_menu_rotate);
    menu.add(0, menuAboutId, 0, getString(R.string.s03_menu2)).setIcon(android.R.drawable.ic_menu_info_details);
    menu.add(0, menuFavoriteId, 0, getString(R.string.s03_menu3)).setIcon(R.drawable.menu_icon_favorite);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    switch (item.getItemId())
    {
    // Reload clears the pins, starts a new station search with mode -1 and no selected id, closes
    // the balloon and restarts the news and data sync.
    case menuReloadId:
      this.tracker.trackPage("menu/reload/");
      pinOverlay.clearItems();
      searchAt(-1, -1);
      hideBalloon();
      refreshData();
      handled = true;
      break;
    case menuAboutId:
    {
      this.tracker.trackPage("menu/about_app/");
      // The map stops taking clicks while the about panel is over it.
      mapView.setClickable(false);
      // The panel is removed before it is added, since adding a view that already has a parent
      // throws IllegalStateException.
      mapLayout.removeView(aboutLayout);
      Animation animation = AnimationUtils.loadAnimation(this, R.anim.about_in);
      aboutLayout.setVisibility(View.VISIBLE);
      mapLayout.addView(aboutLayout);
      ((ScrollView)aboutLayout.findViewById(R.id.about_sv)).smoothScrollTo(0, 0);
      animation.setAnimationListener(new EnableViewAnimationListener(this));
      aboutLayout.startAnimation(animation);
      handled = true;
      break;
    }
    case menuFavoriteId:
      this.tracker.trackPage("menu/favorite/");
      // Coming from the favourite list, finishing returns to it rather than opening a second copy
      // on top.
      if (prevPage.equals("Favorite"))
      {
        finish();
      }
      else
      {
        Intent intent = new Intent(this, FavoriteListActivity.class);
        intent.putExtra("prevPage", "Map");
        // The location is sent as E6 integers only when it is known, so the list may receive no
        // coordinates.
        GeoPoint myLoc = myLocationOverlay.getMyLocation();
        if (myLoc != null)
        {
          intent.putExtra("lon", myLoc.getLongitudeE6());
          intent.putExtra("lat", myLoc.getLatitudeE6());
        }
        startActivity(intent);
      }
      handled = true;
      break;
    default:
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }

  @Override
  public void onPause()
  {
    super.onPause();

    // Saved here and restored in onRestart, so the map reopens where it was left.
    savedCenter = mapView.getMapCenter();
    savedZoom = mapView.getZoomLevel();
    myLocationOverlay.disableMyLocation();
    // Stops the GPS updates that onResume requested, matching the pair in the two callbacks.
    locationManager.removeUpdates(this);
  }

  @Override
  public void onRestart()
  {
    super.onRestart();
    if (savedCenter != null) {
      mapController.setCenter(savedCenter);
    }
    // A saved zoom of 0 means onPause has not run, so the map keeps its current zoom.
    if (savedZoom != 0) {
      mapController.setZoom(savedZoom);
    }
    // 72000000 ms is 20 hours after the stored sync time; with no stored time the default 0 gives
    // a deadline 20 hours after the epoch, which has passed, so data is refreshed.
    long millis = getSharedPreferences(getString(R.string.s02_preferendce_name), Context.MODE_PRIVATE).getLong(getString(R.string.s02_data_settime), 0L) + 72000000L;
    Date now = new Date();
    if (now.getTime() >= millis) {
      refreshData();
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();

    myLocationOverlay.enableMyLocation();
    // Asks the GPS provider for updates at least 5000 ms apart and 5000 m apart, delivered to
    // onLocationChanged.
    locationManager.requestLocationUpdates("gps", 5000L, 5000.0F, this);
    mapView.requestLayout();
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();

    // Every pending search and delayed task is stopped here, so none of them runs while the
    // activity is not visible.
    cancelNearbyTask();

    // Hides the search panel and removes any pending auto-hide.
    showSearchResult(0, false, false);
    if (startupHandler != null)
    {
      startupHandler.removeCallbacks(startupTask);
      startupHandler = null;
    }
    if (searchTask != null)
    {
      searchTask.cancel(true);
      searchTask = null;
    }
    if (zoomHandler != null)
    {
      zoomHandler.removeCallbacks(zoomTask);
      zoomHandler = null;
    }
    if (zoomOutHandler != null)
    {
      zoomOutHandler.removeCallbacks(zoomOutTask);
      zoomOutHandler = null;
    }
    mapView.release();
    setBalloonHighlight(false);
  }

  private void hideSearchArea()
  {
    // The search controls are disabled while the out animation runs, and the soft keyboard is
    // closed with it.
    searchButton.setEnabled(false);
    searchActiveImage.setVisibility(View.GONE);
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.map_searcharea_out);
    searchAreaButton.setEnabled(false);
    searchInput.setEnabled(false);
    animation.setAnimationListener(new HideViewAnimationListener(this));
    searchAreaLayout.startAnimation(animation);

    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
  }

  private void hideAboutPanel()
  {
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.about_out);
    aboutCloseButton.setEnabled(false);
    animation.setAnimationListener(new HideAndEnableAnimationListener(this));
    aboutLayout.startAnimation(animation);
  }

  private void hideBrowseArea()
  {
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.map_browsesearcharea_out);
    // Puts the zoom buttons back at the size_40 bottom padding set in onCreate; opening the filter
    // area raises it to size_185.
    zoomControls.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.size_40));
    animation.setAnimationListener(new VisibilityAnimationListener(this));
    browseSearchArea.startAnimation(animation);
  }

  /**
   * Swaps the balloon background between pressed and normal and records the state read by
   * isBalloonHighlighted.
   */
  private void setBalloonHighlight(boolean highlighted) {
	  if (highlighted) {
		  balloonHighlighted = true;
		  balloonBgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_baloon_bg_down));
		  return;
	  }
	  balloonHighlighted = false;
	  balloonBgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_baloon_bg_normal));
  }

  private void refreshData() {
	  // The news button stays disabled until onResult re-enables it.
	  newsButtonLayout.setEnabled(false);

	  Animation animation = AnimationUtils.loadAnimation(this, R.anim.map_search_load);
	  newsLoadingImage.startAnimation(animation);
	  newsLoadingImage.setVisibility(View.VISIBLE);

	  newsTask = new NewsFetchTask(appContext);
	  newsTask.setListener(this);
	  newsTask.execute();

	  // This sync reports its JSON to onJsonResult, which starts the icon download chain.
	  iconLoadTask = new StationDataSyncTask(appContext);
	  iconLoadTask.setListener(this);
	  iconLoadTask.execute();
  }

  @Override
  public final void onJsonResult(JSONObject result)
  {
    // A new sync restarts the icon chain, so a download of the earlier chain no longer reports.
    if (iconFileTask != null)
    {
      iconFileTask.clearListener();
    }
    // The chain restarts at the first icon of the new data.
    iconIndex = 0;
    iconJson = result;
    try
    {
      // If "data" is missing, the exception is ignored and iconData keeps its earlier value.
      iconData = iconJson.getJSONArray("data");
    }
    catch (JSONException ex) {}
    loadIconList();
  }

	@Override
	public final void onComplete() {
		iconIndex++;
		loadIconList();
	}

  // Downloads the icon files one by one; once all are done, builds the filter check boxes.
  private void loadIconList()
  {
    // The chain ends when the index equals the number of entries; with an empty array it ends at
    // once.
    if (iconIndex == iconData.length())
    {
      // Once the check boxes exist, reaching the end of a later chain changes nothing.
      if (!iconsLoaded)
      {
        // The filter area and its slide-in button stay hidden while the flag file is read, and
        // remain so if reading fails.
        browseSearchArea.setVisibility(View.INVISIBLE);
        browseSlideInButton.setVisibility(View.GONE);
        browseIconArea.setVisibility(View.GONE);
        // The data version picks the folder: with version 1.0 the file is
        // filesDir/data/datever_1.0/getSSFlag.json, and each icon file sits in the same folder.
        String dataVersion = getSharedPreferences(getString(R.string.s02_preferendce_name), Context.MODE_PRIVATE).getString(getString(R.string.s02_data_ver), "1.0");
        StringBuffer flagFilePath = new StringBuffer().append(getFilesDir().toString()).append("/data/datever_")
            .append(dataVersion).append("/getSSFlag.json");
        try
        {
          JSONArray flagArray = JsonFileReader.read(flagFilePath.toString()).getJSONArray("data");
          List iconList = new ArrayList();
          for (int index = 0; index < flagArray.length(); index++)
          {
            JSONObject flagObject = flagArray.optJSONObject(index);
            String iconFileName = flagObject.optString("icon_file");
            StringBuffer iconPath = new StringBuffer();
            iconPath.append(getFilesDir().toString());
            iconPath.append("/data/datever_");
            iconPath.append(dataVersion);
            iconPath.append("/");
            iconPath.append(iconFileName);
            IconItem item = new IconItem();
            item.flag = flagObject.getString("flag");
            item.fileName = iconFileName;
            item.filePath = iconPath.toString();
            item.name = flagObject.getString("icon");
            item.description = flagObject.getString("icon_description");
            item.comment = flagObject.getString("icon_comment");
            // An empty icon_no becomes 0, which drops the entry in the test below.
            item.number = flagObject.getString("icon_no").equals("") ? 0
                : Integer.valueOf(flagObject.getString("icon_no")).intValue();
            item.iconFile = flagObject.optString("icon_file");
            // An entry is kept only with a name, a non-zero number, an icon file name and that
            // file present on disk; for example icon_no "3", a name and an existing a.png is kept,
            // while icon_no "" is not.
            if (!item.filePath.equals("") && !item.name.equals("") && item.number != 0 && !item.iconFile.equals("")
                && new File(iconPath.toString()).exists()) {
              iconList.add(item);
            }
          }
          // The lists are cleared first, so the check boxes and the views built below match one to
          // one.
          iconCheckBoxes.clear();
          browseIconScrollArea.removeAllViews();
          for (int index = 0; index < iconList.size(); index++)
          {
            IconItem item = (IconItem)iconList.get(index);
            LinearLayout itemLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.map_browsesearcharea_iconlist_base, null);
            ((ImageView)itemLayout.findViewById(R.id.img)).setImageBitmap(BitmapFactory.decodeFile(item.filePath));
            ((TextView)itemLayout.findViewById(R.id.title)).setText(item.name);
            CheckBox checkBox = (CheckBox)itemLayout.findViewById(R.id.checkbox);
            checkBox.setOnClickListener(new CheckBoxClickListener(this, item));
            iconCheckBoxes.add(checkBox);
            browseIconScrollArea.addView(itemLayout);
          }
          browseSearchArea.setVisibility(View.INVISIBLE);
          browseSlideInButton.setVisibility(View.VISIBLE);
          iconsLoaded = true;
          return;
        }
        catch (IOException | JSONException ex)
        {
          // Leaving the flag false lets the next completed chain try to build the check boxes
          // again.
          iconsLoaded = false;
        }
      }
    }
    else
    {
      try
      {
        // Each download is given the icon file name and the data version; its listener is this
        // activity, so its completion calls onComplete.
        String version = iconJson.getString("ver");
        JSONObject iconObject = iconData.optJSONObject(iconIndex);
        if (iconObject.getString("icon_file") != null)
        {
          iconFileTask = new ImageDownloadTask(this);
          iconFileTask.setListener(this);
          iconFileTask.execute(new String[] { iconObject.getString("icon_file"), version });
        }
      }
      catch (JSONException ex)
      {
        // An entry without its file is skipped, so the chain goes on.
        onComplete();
      }
    }
  }

  /**
   * With enabled false, only the loading spinner and search panel are hidden and any pending
   * auto-hide is removed; with enabled true, a result text is shown and hidden 3000 ms later.
   */
  public final void showSearchResult(int hitCount, boolean enabled, boolean haveSearchError)
  {
	  searchLoadingImage.clearAnimation();
	  searchLoadingImage.setVisibility(View.GONE);

	  // hitCount 0 shows the none message line; a positive count shows the number with headline
	  // strings chosen by whether any filter is checked.
	  if (enabled) {
		  if (hitCount == 0) {
			  // The message depends on a search error and on whether filterKeys is empty. The
			  // same emptiness test picks the headline strings below.
			  if (haveSearchError)
				  ((TextView)findViewById(R.id.serachresult_none_text)).setText(getResources().getString(R.string.s03_error_favorite));
			  else if (filterKeys.size() != 0)
				  ((TextView)findViewById(R.id.serachresult_none_text)).setText(getResources().getString(R.string.s03_search_03_2));
			  else {
				  ((TextView)findViewById(R.id.serachresult_none_text)).setText(getResources().getString(R.string.s03_search_03));
			  }

			  searchResultLayout.findViewById(R.id.serachresult_read).setVisibility(View.VISIBLE);
			  searchResultLayout.findViewById(R.id.serachresult_count).setVisibility(View.GONE);
		  }
		  else {
			  searchResultLayout.findViewById(R.id.serachresult_read).setVisibility(View.GONE);
			  searchResultLayout.findViewById(R.id.serachresult_count).setVisibility(View.VISIBLE);

			  ((TextView)findViewById(R.id.serachresultcount)).setText(String.valueOf(hitCount));
			  if (filterKeys.size() == 0) {
				  ((TextView)findViewById(R.id.serachresult01)).setText(getResources().getString(R.string.s03_search_01));
				  ((TextView)findViewById(R.id.serachresult02)).setText(getResources().getString(R.string.s03_search_02));
			  }
			  else {
				  ((TextView)findViewById(R.id.serachresult01)).setText(getResources().getString(R.string.s03_search_01_2));
				  ((TextView)findViewById(R.id.serachresult02)).setText(getResources().getString(R.string.s03_search_02_2));
			  }

		  }

		  searchResultLayout.setVisibility(View.VISIBLE);
		  // A new Handler is created for each shown result and posts hideResultTask after 3000 ms.
		  resultHideHandler = new Handler();
		  resultHideHandler.postDelayed(hideResultTask, 3000L);
	  }
	  else {
		  if (resultHideHandler != null) {
			  resultHideHandler.removeCallbacks(hideResultTask);
			  resultHideHandler = null;
		  }
		  searchLayout.setVisibility(View.GONE);
	  }
  }

  public final void showStoreBalloon(FavoriteItem storeItem)
  {
    // The balloon is taken off the map view before it is re-added below with the new store's
    // position.
    balloonLayout.setVisibility(View.GONE);
    selectedStore = storeItem;
    mapView.removeView(balloonLayout);

    balloonLayout.setVisibility(View.VISIBLE);
    GeoPoint myLoc = myLocationOverlay.getMyLocation();
    if ((myLoc == null) && (fallbackCenter != null)) {
      myLoc = fallbackCenter;
    }
    // Degrees become E6 integers by multiplying by 1,000,000 and truncating, so 35.5 becomes
    // 35500000.
    int lat = (int)(storeItem.latitude * 1000000.0D);
    int lon = (int)(storeItem.longitude * 1000000.0D);
    GeoPoint storeLocation = new GeoPoint(lat, lon);
    String distanceText = "";
    // The distance is measured from my position, or else from the fallback centre passed from the
    // favourite list. With neither, no distance text appears.
    if (myLoc != null)
    {
      double distance = GeoUtils.distanceMeters(myLoc, storeLocation);
      String baseMessage = getString(R.string.s03_baloon_range);
      StringBuilder sb = new StringBuilder(baseMessage);
      distanceText = sb.append(GeoUtils.formatDistance(distance)).toString();
    }
    TextView nameview = (TextView)balloonLayout.findViewById(R.id.label);
    nameview.setText(storeItem.name);
    TextView distanceview = (TextView)balloonLayout.findViewById(R.id.range);
    distanceview.setText(distanceText);

    // The map pans to the store while the balloon is attached at the same point.
    mapController.animateTo(storeLocation);
    // The balloon's bottom centre sits on the store point.
    mapView.addView(balloonLayout, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, storeLocation, MapView.LayoutParams.BOTTOM_CENTER));
  }

  public final boolean isSearching()
  {
    // Returns locateActive, which decides whether location updates keep moving the map.
    return locateActive;
  }

  public final boolean isBalloonHighlighted()
  {
    return balloonHighlighted;
  }

  public final void hideBalloon()
  {
    // setBalloonHighlight(false) below sets the same normal background and also clears the flag.
    balloonBgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.map_baloon_bg_normal));
    balloonLayout.setVisibility(View.GONE);
    setBalloonHighlight(false);
  }

  public final GeoPoint getMyLocation()
  {
    return myLocationOverlay.getMyLocation();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean handled = false;
    // Back first closes the about panel, then the search area, then the filter area, returning
    // without passing the event on.
    if (event.getAction() == KeyEvent.ACTION_DOWN)
    {
      switch (event.getKeyCode())
      {
      case KeyEvent.KEYCODE_BACK:
        if (aboutLayout.getVisibility() == View.VISIBLE)
        {
          hideAboutPanel();
          return handled;
        }
        if (searchAreaLayout.getVisibility() == View.VISIBLE)
        {
          hideSearchArea();
          return handled;
        }
        if (browseIconArea.getVisibility() == View.VISIBLE)
        {
          hideBrowseArea();
          return handled;
        }
        // From the main page, back opens the close dialog and the event is still passed on below;
        // from other pages it is passed on directly.
        if (prevPage.equals("Main")) {
          closeDialog.show();
        }
        break;
      default:
        break;
      }
    }
    handled = super.dispatchKeyEvent(event);
    return handled;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Both tasks were given this activity as listener in refreshData and loadIconList;
    // clearListener is called on each before the references are dropped.
    if (iconLoadTask != null)
    {
      iconLoadTask.clearListener();
      iconLoadTask = null;
    }
    if (iconFileTask != null)
    {
      iconFileTask.clearListener();
      iconFileTask = null;
    }
    // Records the end page, sends pending analytics and stops the tracker.
    this.tracker.trackPage("app/end");
    this.tracker.dispatch();
    this.tracker.stop();
    ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(getPackageName());
  }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		Intent intent = getIntent();
		// The launching intent must carry a prevPage extra, since it is compared with equals right
		// away.
		this.prevPage = intent.getStringExtra("prevPage");
		if (this.prevPage.equals("Favorite"))
		{
			int lonE6 = intent.getIntExtra("lon", 0);
			int latE6 = intent.getIntExtra("lat", 0);
			// Both coordinates must be non-zero; with a latitude of 0 the fallback centre is null.
			if ((lonE6 != 0) && (latE6 != 0))
			{
				this.fallbackCenter = new GeoPoint(latE6, lonE6);
			}
			else
			{
				this.fallbackCenter = null;
			}

		}

		this.tracker = new AnalyticsTracker(getApplicationContext());
		this.self = this;
		this.appContext = getApplicationContext();

		((Button)findViewById(R.id.logo)).setOnClickListener(new LogoNoticeDialog(this));

		this.mapLayout = ((FrameLayout)findViewById(R.id.maplayout));
		this.mapView = ((CustomMapView)findViewById(R.id.mapview));
		this.mapView.setClickable(true);
		this.mapView.setBuiltInZoomControls(true);
		this.mapView.setActivity(this);
		// The built-in zoom buttons report to onZoom through this activity as their listener.
		this.zoomControls = ((ZoomControls)this.mapView.getZoomButtonsController().getZoomControls());
		// The zoom buttons span the full width.
		this.zoomControls.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		this.zoomControls.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.size_40));
		this.mapView.getZoomButtonsController().setOnZoomListener(this);
		this.mapController = this.mapView.getController();
		// The map starts at zoom 18, above the search threshold of maxDetailZoom.
		this.mapController.setZoom(18);

		this.searchActiveImage = ((ImageView)findViewById(R.id.serachBtnActive));
		this.searchActiveImage.setVisibility(View.GONE);
		this.searchButton = ((Button)findViewById(R.id.serachBtn));
		this.locateButton = ((Button)findViewById(R.id.locateBtn));
		this.nearbyButton = ((Button)findViewById(R.id.ssBtn));
		this.drivingButton = ((Button)findViewById(R.id.ddBtn));
		this.searchButton.setOnClickListener(this);
		this.locateButton.setOnClickListener(this);
		this.nearbyButton.setOnClickListener(this);
		this.drivingButton.setOnClickListener(this);
		// The runnables are created once and reused, so removeCallbacks can find the same instance
		// that was posted.
		this.zoomTask = new SortRunnable(this);
		this.zoomOutTask = new RefreshRunnable(this);

		this.myLocationOverlay = new LocationOverlay(getApplicationContext(), this.mapView);
		this.mapView.getOverlays().add(this.myLocationOverlay);

		Drawable pinDrawable = getResources().getDrawable(R.drawable.map_pin);
		this.pinOverlay = new StationOverlay(pinDrawable, this.mapView, this);
		this.mapView.getOverlays().add(this.pinOverlay);

		// The balloon is inflated without a parent; showStoreBalloon attaches it to the map view
		// at a store point.
		this.balloonLayout = ((LinearLayout)getLayoutInflater().inflate(R.layout.baloon, null));
		this.balloonBgLayout = ((LinearLayout)this.balloonLayout.findViewById(R.id.baloonbg));
		this.balloonBgLayout.setOnTouchListener(this);

		// The about panel is also kept detached until the about menu item adds it to mapLayout.
		this.aboutLayout = ((LinearLayout)getLayoutInflater().inflate(R.layout.about, null));
		this.aboutCloseButton = ((Button)this.aboutLayout.findViewById(R.id.aboutCloseBtn));
		this.aboutCloseButton.setOnClickListener(this);
		this.aboutLayout.setVisibility(View.GONE);

		this.searchAreaLayout = ((RelativeLayout)findViewById(R.id.serachereaLayout));
		this.searchAreaLayout.setVisibility(View.GONE);
		this.searchAreaButton = ((Button)findViewById(R.id.serachereaBtn));
		this.searchAreaButton.setOnClickListener(this);
		this.searchInput = ((EditText)findViewById(R.id.serachereaTxt));
		this.searchInput.setOnKeyListener(this);

		this.searchLayout = ((LinearLayout)findViewById(R.id.serachLayout));
		this.searchLayout.setVisibility(View.GONE);
		this.searchLoadingImage = ((ImageView)findViewById(R.id.serachloading));

		this.searchResultLayout = ((LinearLayout)findViewById(R.id.serachresult));
		this.searchResultLayout.setVisibility(View.GONE);
		this.hideResultTask = new SearchOutRunnable(this);

		this.agreementDialogBuilder = new AlertDialog.Builder(this);
		this.agreementDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		this.agreementDialogBuilder.setTitle(R.string.s02);
		this.agreementDialogBuilder.setMessage(R.string.agreement);
		// The agreement dialog cannot be cancelled, so it stays until its one button is pressed.
		this.agreementDialogBuilder.setPositiveButton("同意する", new SavePreferenceClickListener(this));
		this.agreementDialogBuilder.setCancelable(false);
		this.agreementDialog = this.agreementDialogBuilder.create();

		this.closeDialogBuilder = new AlertDialog.Builder(this);
		this.closeDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		this.closeDialogBuilder.setTitle(R.string.s03_dialog_close_title);
		this.closeDialogBuilder.setMessage(R.string.s03_dialog_close_message);
		this.closeDialogBuilder.setPositiveButton("閉じる", new FinishOnClickListener(this));
		this.closeDialogBuilder.setNegativeButton("キャンセル", new NoOpClickListener(this));
		this.closeDialogBuilder.setCancelable(false);
		this.closeDialog = this.closeDialogBuilder.create();

		this.browseSearchArea = ((RelativeLayout)findViewById(R.id.browseSearchArea));
		this.browseSearchArea.setOnClickListener(this);
		this.browseSearchArea.setVisibility(View.INVISIBLE);
		this.browseSlideOutButton = ((Button)findViewById(R.id.bsaSlideOutBtn));
		this.browseSlideInButton = ((Button)findViewById(R.id.bsaSlideInBtn));
		this.browseSlideInButton.setVisibility(View.GONE);
		this.browseCancelButton = ((Button)findViewById(R.id.bsaCancelBtn));
		this.browseSettingButton = ((Button)findViewById(R.id.bsaSettingBtn));
		this.browseSlideOutButton.setOnClickListener(this);
		this.browseSlideInButton.setOnClickListener(this);
		this.browseCancelButton.setOnClickListener(this);
		this.browseSettingButton.setOnClickListener(this);

		this.browseIconArea = ((LinearLayout)findViewById(R.id.bsaArea));
		this.browseIconArea.setVisibility(View.GONE);
		this.browseIconScrollArea = ((LinearLayout)findViewById(R.id.bsaScrollIconArea));

		// The filter list is created once here and only cleared afterwards, so every holder keeps
		// the same object.
		this.filterKeys = new ArrayList();
		this.iconCheckBoxes = new ArrayList();
		this.iconsLoaded = false;

		this.newsButtonLayout = ((RelativeLayout)findViewById(R.id.newsBtn));
		this.newsButtonLayout.setOnClickListener(this);
		this.newsCountText = ((TextView)findViewById(R.id.newsCountTxt));
		this.newsCountText.setVisibility(View.GONE);
		this.newsLoadingImage = ((ImageView)findViewById(R.id.newsLoadingImg));
		this.newsLoadingImage.setVisibility(View.GONE);
		this.locationManager = ((LocationManager)getSystemService(Context.LOCATION_SERVICE));
		// Only from the main page is a startup task posted after 3000 ms and location following
		// turned on.
		if (this.prevPage.equals("Main")) {
			this.startupHandler = new Handler();
			this.startupTask = new StartupRunnable(this);
			this.startupHandler.postDelayed(this.startupTask, 3000L);
			this.locateActive = true;
		} else {
			this.locateActive = false;
		}
		this.firstLocate = true;

		// The news fetch and data sync start on every create, before the agreement dialog is
		// checked.
		refreshData();
		// The dialog shows until the stored agreement flag is true; a missing flag counts as
		// false.
		if (!getSharedPreferences(getString(R.string.s02_preferendce_name), Context.MODE_PRIVATE).getBoolean(getString(R.string.s02_preferendce_key), false))
			this.agreementDialog.show();
		if (this.prevPage.equals("Favorite")) {
			// The favourite list must pass its store as the serializable StoreData extra.
			FavoriteItem favorite = (FavoriteItem)intent.getSerializableExtra("StoreData");

			int lat = (int)(favorite.latitude * 1000000.0D);
			int lon = (int)(favorite.longitude * 1000000.0D);
			GeoPoint point = new GeoPoint(lat, lon);
			this.mapController.setCenter(point);

			// The favourite's id is passed as the selected id, with mode -1. The map view runs
			// the search once it is laid out, since the search keeps only the stations in its bounds.
			final int favoriteId = favorite.id;
			this.mapView.post(new Runnable() {
				public void run() {
					searchAt(-1, favoriteId);
				}
			});
		}
	}

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event)
  {
    boolean handled = false;
    // Returning true consumes the key, so Enter runs the search instead of reaching the text field.
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
    {
      pinOverlay.clearItems();
      hideSearchArea();
      search(searchInput.getText().toString());
      searchInput.setText("");
      handled = true;
    }
    return handled;
  }

  private void search(String words)
  {
    this.tracker.trackPage("app/search/");
    // An empty query shows a toast and no search task is started.
    if ("".equals(words)) {
      // words is empty here, so the toast shows only the error text.
      Toast.makeText(getApplicationContext(), words + getString(R.string.s03_error_search02), Toast.LENGTH_SHORT).show();
    } else {
      // Only the most recent AddressSearchTask is kept; an earlier one is cancelled first.
      if (searchTask != null)
      {
        searchTask.cancel(true);
        searchTask = null;
      }
      searchTask = new AddressSearchTask(this, mapController);
      searchTask.execute(new String[] { words });
    }
  }

  @Override
  public void onClick(View v)
  {
    if (v == searchButton)
    {
      // The search button toggles the search area: shown when it is gone, hidden otherwise.
      if (searchAreaLayout.getVisibility() == View.GONE)
      {
        // The button is disabled while the in animation starts, and the keyboard opens for the
        // text field.
        searchButton.setEnabled(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.map_searcharea_in);
        searchAreaLayout.setVisibility(View.VISIBLE);
        searchActiveImage.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new EnableButtonsAnimationListener(this));
        searchAreaLayout.startAnimation(animation);

        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchInput, 0);
      }
      else
      {
        hideSearchArea();
      }
    }
    else if (v == locateButton)
    {
      this.tracker.trackPage("app/GPS/");
      // Setting locateActive also makes later location updates follow the device once the first
      // move has happened.
      locateActive = true;
      moveToMyLocation();
    }
    else if (v == nearbyButton)
    {
      this.tracker.trackPage("menu/nearby/");
      pinOverlay.clearItems();
      // Zoom 14 is the first level that passes the > maxDetailZoom check in searchAt, so the nearby
      // search is not rejected as too far out.
      if (mapView.getZoomLevel() <= maxDetailZoom) {
        mapController.setZoom(14);
      }
      searchMode = 2;
      searchAt(searchMode, -1);
    }
    else if (v == aboutCloseButton)
    {
      hideAboutPanel();
    }
    else if (v == searchAreaButton)
    {
      // Does the same as pressing Enter in the text field: clear pins, close the area and search
      // the typed words.
      pinOverlay.clearItems();
      hideSearchArea();
      search(searchInput.getText().toString());
      searchInput.setText("");
    }
    else if (v == browseSlideOutButton)
    {
      hideBrowseArea();
    }
    else if (v == browseSlideInButton)
    {
      this.tracker.trackPage("app/filter/");
      // Opening the filter area raises the zoom buttons above it and disables the slide-out button
      // while the in animation starts.
      browseSlideInButton.setVisibility(View.GONE);
      browseIconArea.setVisibility(View.VISIBLE);
      browseSearchArea.setVisibility(View.VISIBLE);
      browseSlideOutButton.setEnabled(false);
      Animation animation = AnimationUtils.loadAnimation(this, R.anim.map_browsesearcharea_in);
      zoomControls.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.size_185));
      animation.setAnimationListener(new ButtonEnableAnimationListener(this));
      browseSearchArea.startAnimation(animation);
    }
    else if (v == browseSettingButton)
    {
      // The setting button closes the filter area just like the slide-out button; the check boxes
      // were already applied as they were clicked.
      hideBrowseArea();
    }
    else if (v == browseCancelButton)
    {
      // Cancel unchecks every icon, empties the shared filterKeys list and reapplies the
      // now-empty filter to the pins.
      Iterator iterator = iconCheckBoxes.iterator();
      while (iterator.hasNext())
      {
        CheckBox cb = (CheckBox)iterator.next();
        cb.setChecked(false);
      }
      hideBalloon();
      filterKeys.clear();
      pinOverlay.applyFilter(filterKeys, true);
    }
    else if (v == drivingButton)
    {
      // The news badge is hidden when the news list is opened.
      this.tracker.trackPage("app/drs/");
      startActivity(new Intent(this, DrivingDirectionsActivity.class));
    }
    else if (v == newsButtonLayout)
    {
      startActivity(new Intent(this, NewsListActivity.class));
      newsCountText.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    boolean handled = false;
    if (v == balloonBgLayout)
    {
      setBalloonHighlight(true);
      Intent intent = new Intent(this, StoreDetailActivity.class);
      intent.putExtra("StoreData", selectedStore);
      startActivity(intent);
    }
    return handled;
  }

  @Override
  public void onProviderDisabled(String provider) {}

  @Override
  public void onProviderEnabled(String provider) {}

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {}

  final void moveToMyLocation()
  {
    // With no known location a toast is shown and the map stays where it is.
    GeoPoint myLoc = myLocationOverlay.getMyLocation();
    if (myLoc == null)
    {
      Toast.makeText(getApplicationContext(), getString(R.string.s03_error_locate), Toast.LENGTH_SHORT).show();
    }
    else if (firstLocate)
    {
      firstLocate = false;
      // MapController.animateTo runs the given runnable when the pan ends; the first move uses
      // DelayedUpdateRunnable, later ones MapUpdateRunnable.
      mapController.animateTo(myLoc, new DelayedUpdateRunnable(this));
    }
    else
    {
      mapController.animateTo(myLoc, new MapUpdateRunnable(this));
    }
  }

  public final void searchAt(int requestedMode, int selectedId)
  {
	  boolean isReadyToSearch;
	  // Stations are searched only above maxDetailZoom and while the about panel is hidden. Otherwise
	  // any pending load is cancelled and existing pins are cleared with a zoom hint; with no
	  // pins, no toast appears.
	  if ((mapView.getZoomLevel() > maxDetailZoom) && (aboutLayout.getVisibility() != View.VISIBLE))
	  {
		  isReadyToSearch = true;
	  } else {
		  showSearchResult(0, false, false);

		  if (pinOverlay.size() != 0) {
			  if (nearbyTask != null) {
				  cancelNearbyTask();
			  }
			  pinOverlay.clearItems();
			  Toast.makeText(getApplicationContext(), getString(R.string.s03_error_zoom), Toast.LENGTH_SHORT)
			  .show();
		  }
		  isReadyToSearch = false;
	  }

	  if (isReadyToSearch) {
		  // Any running search is cancelled before the new one is stored, so only one
		  // StationLoadTask is ever held.
		  cancelNearbyTask();
		  // The task is given the shared filterKeys list, the requested mode and the selected id;
		  // -1 is passed for no selection.
		  nearbyTask = new StationLoadTask(this, mapView, pinOverlay, requestedMode, selectedId, filterKeys);
		  nearbyTask.execute();
	  }
  }

  public final void cancelNearbyTask()
  {
    if (nearbyTask != null)
    {
      nearbyTask.cancel(true);
      nearbyTask = null;
    }
  }

  /**
   * Steps the map out one zoom level at a time until it reaches 14, where the pending search is
   * cancelled and false is returned; for example at 16 it zooms to 15, returns true and posts
   * zoomOutTask after 500 ms.
   */
  public final boolean zoomOutStep()
  {
    boolean ans = true;
    if (mapView.getZoomLevel() == 14)
    {
      cancelNearbyTask();
      ans = false;
    }
    else
    {
      mapController.zoomOut();
      // Any earlier pending zoomOutTask is removed first, so it runs once after the last step.
      if (zoomOutHandler != null)
      {
        zoomOutHandler.removeCallbacks(zoomOutTask);
        zoomOutHandler = null;
      }
      zoomOutHandler = new Handler();
      zoomOutHandler.postDelayed(zoomOutTask, 500L);
    }
    return ans;
  }

  public final void showSearchLoading()
  {
    // Switches the search panel from a result display to the loading display.
    if (searchResultLayout.getVisibility() == View.VISIBLE) {
      searchResultLayout.setVisibility(View.GONE);
    }
    // When the panel and spinner are both already visible, nothing restarts, so repeated calls
    // keep the running animations.
    if ((searchLayout.getVisibility() != View.VISIBLE) || (searchLoadingImage.getVisibility() != View.VISIBLE))
    {
      // The pending auto-hide is removed so the panel is not hidden during the search.
      if (resultHideHandler != null) {
        resultHideHandler.removeCallbacks(hideResultTask);
      }
      // The slide-in animation runs only when the panel was fully gone.
      if (searchLayout.getVisibility() == View.GONE)
      {
        Animation searchInAnimation = AnimationUtils.loadAnimation(this, R.anim.map_search_in);
        searchLayout.startAnimation(searchInAnimation);
        searchLayout.setVisibility(View.VISIBLE);
      }
      Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.map_search_load);
      searchLoadingImage.startAnimation(loadingAnimation);
      searchLoadingImage.setVisibility(View.VISIBLE);
    }
  }

  public final void clearSearchFlag()
  {
    // Stops location updates from moving the map until the locate button sets the flag again.
    locateActive = false;
  }
}
