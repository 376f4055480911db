/*
 * Lists the paths of plain files directly inside Constants.IMG_DIR without descending into
 * subdirectories; a missing or unreadable directory gives an empty list.
 */
package com.inter.sharesdk.util;

import android.content.Context;

import com.inter.sharesdk.config.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

	/**
	 * 本地图片目录下的图片路径
	 */
	public static List<String> getImgPathList(Context context) {
		List<String> list = new ArrayList<String>();
		File[] files = new File(Constants.IMG_DIR).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					list.add(file.getPath());
				}
			}
		}
		return list;
	}
}
