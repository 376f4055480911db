/*
 * Shows a message as a short Android toast for the given context.
 */
package com.inter.sharesdk.util;

import android.content.Context;
import android.widget.Toast;

public class T {

	public static void shortT(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
