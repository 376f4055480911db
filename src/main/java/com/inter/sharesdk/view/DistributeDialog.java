/*
 * Shows a given view as a full-width dialog at the bottom of the screen with its own window
 * animation, and cancels when touched outside.
 */
package com.inter.sharesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.inter.sharesdk.R;

/**
 * 从底部弹出、与屏幕同宽的菜单（拍照 / 相册 / 取消），内容为传入的view
 */
public class DistributeDialog extends Dialog {

	public DistributeDialog(Activity activityContext, View view) {
		super(activityContext, R.style.transparentFrameWindowStyle);
		Display d = activityContext.getWindowManager().getDefaultDisplay();
		setContentView(view, new RelativeLayout.LayoutParams(d.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT));
		getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.x = 0;
		// Setting y to the display height pushes the window down as far as it can go, so it sits
		// against the bottom edge.
		lp.y = d.getHeight();
		lp.width = d.getWidth(); // 宽度为屏幕宽度
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}
}
