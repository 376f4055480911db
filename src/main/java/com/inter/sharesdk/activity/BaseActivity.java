/*
 * Abstract base that gives subclasses the shared ImageLoader singleton through a protected field.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片浏览页面的基类，持有全局的 ImageLoader
 */
public abstract class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
