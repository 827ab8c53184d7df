// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves. It draws no tiles (a blank
// map), but keeps the centre and zoom level, projects with Web Mercator on 256-pixel tiles, pans on drags, zooms
// with its built-in zoom buttons, hands touches, taps and drawing to its overlays and places child views at their
// map points.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int TILE_SIZE = 256;
	private volatile GeoPoint center = new GeoPoint(0, 0);
	private volatile int zoomLevel = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final int touchSlop;
	private ZoomButtonsController zoomButtonsController;
	private boolean builtInZoomControls;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/** Its buttons zoom this map through its controller until the app sets a listener of its own. */
	public ZoomButtonsController getZoomButtonsController() {
		if (zoomButtonsController == null) {
			zoomButtonsController = new ZoomButtonsController(this);
			zoomButtonsController.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
				public void onVisibilityChanged(boolean visible) {
				}

				public void onZoom(boolean zoomIn) {
					if (zoomIn) {
						controller.zoomIn();
					} else {
						controller.zoomOut();
					}
				}
			});
		}
		return zoomButtonsController;
	}

	void moveTo(GeoPoint newCenter, int newZoomLevel) {
		center = newCenter;
		zoomLevel = Math.max(1, Math.min(21, newZoomLevel));
		requestLayout();
		invalidate();
	}

	/** A projection of the map as it is now: its centre pixel is the middle of the view. */
	public Projection getProjection() {
		final double worldSize = TILE_SIZE * Math.pow(2, zoomLevel);
		final double left = worldX(center, worldSize) - getWidth() / 2.0;
		final double top = worldY(center, worldSize) - getHeight() / 2.0;
		return new Projection() {
			public GeoPoint fromPixels(int x, int y) {
				double longitude = (left + x) / worldSize * 360.0 - 180.0;
				double n = Math.PI - 2.0 * Math.PI * (top + y) / worldSize;
				double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
				return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
			}

			public Point toPixels(GeoPoint in, Point out) {
				Point point = out == null ? new Point() : out;
				point.set((int) Math.round(worldX(in, worldSize) - left), (int) Math.round(worldY(in, worldSize) - top));
				return point;
			}
		};
	}

	private static double worldX(GeoPoint point, double worldSize) {
		return (point.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize;
	}

	private static double worldY(GeoPoint point, double worldSize) {
		double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return false;
		}
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = false;
			if (builtInZoomControls) {
				getZoomButtonsController().setVisible(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			float dy = event.getY() - lastY;
			if (dragging || Math.hypot(dx, dy) > touchSlop) {
				dragging = true;
				moveTo(getProjection().fromPixels(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)),
						zoomLevel);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(point, this)) {
						break;
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		Point point = new Point();
		Rect frame = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			projection.toPixels(params.point, point);
			Gravity.apply(params.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(),
					new Rect(point.x, point.y, point.x, point.y), frame);
			child.layout(frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			// Each overlay is drawn once, with shadow false. The library draws all overlays with
			// shadow true first, then again with shadow false.
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
