/*
 * Contract for image sources that produce a Bitmap from a Context.
 */
package com.inter.sharesdk.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
