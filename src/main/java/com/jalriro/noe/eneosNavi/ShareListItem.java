package com.jalriro.noe.eneosNavi;

import android.graphics.Bitmap;

/**
 * Plain holder for one share option's icon bitmap and label text.
 */
public final class ShareListItem {
	public Bitmap image;
	public String text;
}
