/*
 * Dialog showing an App's name, version and brief; its positive button opens the App's download
 * URL with an ACTION_VIEW intent.
 */
package com.inter.sharesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.model.App;

/**
 * 未安装应用的下载提示，下载用浏览器打开应用的downURL
 */
public class DownloadDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private App app;

	public DownloadDialog(Context context, App app) {
		super(context, R.style.custom_dlg);
		this.context = context;
		this.app = app;
		setContentView(R.layout.version_dialog_layout);
		((TextView) findViewById(R.id.tv_title)).setText("下载" + app.getName());
		((TextView) findViewById(R.id.tv_version)).setText("版本：" + app.getVersion() + "\n简介：" + app.getBrief());
		findViewById(R.id.btn_negative).setOnClickListener(this);
		findViewById(R.id.btn_positive).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Either button dismisses. Only the positive one then parses the URL and starts the view
		// intent from the context passed to the constructor.
		dismiss();
		if (v.getId() == R.id.btn_positive) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getDownURL())));
		}
	}
}
