/*
 * Two mutable static lists of Uris and URL strings, shared across the process.
 */
package com.inter.sharesdk.config;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class GlobarParams {
	public static ArrayList<Uri> uris = new ArrayList<Uri>();
	public static List<String> urls = new ArrayList<String>();
}
