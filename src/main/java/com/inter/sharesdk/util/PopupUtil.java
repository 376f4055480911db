/*
 * Static helpers that show app dialogs and popups: a DistributeDialog, a full-width bottom menu
 * Dialog, a drop-down PopupWindow under an anchor, and full-screen prompts for a new version or an
 * app download. Each prompt's confirm button opens a link through an ACTION_VIEW intent. The
 * static fields hold the last dialog or popup shown, so the matching dismiss helpers close only
 * that most recent one. Both prompts fill their text from a JSON object or an App, and wire two
 * buttons that each close the popup first.
 */
package com.inter.sharesdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.view.DistributeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupUtil {
	public static PopupWindow popWin;
	public static Dialog menuDialog;
	private static DistributeDialog dialog;
	public static void popUpMenu(View view,Activity activityContext){
		// Each call replaces the stored dialog, so dismissDialog reaches only the latest one.
		dialog = new DistributeDialog(activityContext,view);
		dialog.show();
	}
	
	public static void popUpMenu(View view,Activity activityContext,DialogInterface.OnDismissListener listener){
		menuDialog = new Dialog(activityContext,R.style.transparentFrameWindowStyle);
		// The content is laid out at the full display width with wrapped height.
		menuDialog.setContentView(view,new RelativeLayout.LayoutParams(activityContext.getWindowManager().getDefaultDisplay().getWidth(),RelativeLayout.LayoutParams.WRAP_CONTENT));
        Window window = menuDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();  
        wl.x = 0;  
        // Setting y to the display height pushes the window toward the bottom edge of the screen,
        // where the menu animation plays.
        wl.y = activityContext.getWindowManager().getDefaultDisplay().getHeight();
        menuDialog.onWindowAttributesChanged(wl);  
        menuDialog.setCanceledOnTouchOutside(true);

		menuDialog.show();
		// The listener is attached after show and fires on any later dismissal, including a touch
		// outside the dialog.
		menuDialog.setOnDismissListener(listener);
		// 根据窗口尺寸，改变dialog的尺寸
		Display d = activityContext.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = menuDialog.getWindow().getAttributes();// 获取对话框当前的参数值
		lp.width = d.getWidth(); // 宽度为屏幕宽度
		menuDialog.getWindow().setAttributes(lp);
	}
	public static void dismissDialog(){
		// Does nothing if no DistributeDialog was ever shown; the field is not cleared, so repeat
		// calls target the same dialog.
		if(dialog!=null)
		dialog.dismiss();
	}
	public static void popUpTopMenu(View view,View anchor,Activity activityContext){
		// Delegates with a null listener, so dismissal notifies no one.
		popUpTopMenu(view, anchor, activityContext, null);
	}
	
	public static void popUpTopMenu(View view,View anchor,Activity activityContext,PopupWindow.OnDismissListener listener){
		// A new popup is created only when none exists or the last one is closed; while one is
		// showing, the call is ignored, so repeated taps do not stack popups.
		if(popWin==null||!popWin.isShowing()){
			// Fixed width of 360 pixels, wrapped height, and not focusable.
			popWin = new PopupWindow(view, 360, RelativeLayout.LayoutParams.WRAP_CONTENT, false);
			popWin.showAsDropDown(anchor, 0, 0);
			popWin.setOutsideTouchable(true);
			popWin.setOnDismissListener(listener);
		}
	}
	
	public static void dismissPopWindow(){
		if(popWin!=null){
			popWin.dismiss();
			// Clearing the field lets the next popUpTopMenu call create a fresh popup.
			popWin = null;
		}
	}
	
	/**
	 * Expects string keys version, modifyInfo and downloadUrl; a missing key throws JSONException
	 * before anything is shown, because all three are read before showAtLocation.
	 */
	public static void showCheckVersionPop(final Context context, final JSONObject json) throws JSONException {
		LayoutInflater inflater = LayoutInflater.from(context);
		View popupWindowView = inflater.inflate(R.layout.popwin_layout, null);
		final PopupWindow popupWindow = new PopupWindow(popupWindowView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		String version = json.getString("version");
		String modifyInfo = json.getString("modifyInfo");
		final String downloadUrl = json.getString("downloadUrl");
		// The popup fills the screen centred, and its texts are filled in after it appears.
		popupWindow.showAtLocation(popupWindowView, Gravity.CENTER, 0,0);
		TextView tv_title = (TextView) popupWindowView.findViewById(R.id.title_text);		
		TextView tv_desc = (TextView) popupWindowView.findViewById(R.id.content_text);
		tv_title.setText("检测到新版本" + version);
		tv_desc.setText(modifyInfo);
		Button btn_positive = (Button) popupWindowView.findViewById(R.id.right_button);
		Button btn_negative = (Button) popupWindowView.findViewById(R.id.left_button);
		btn_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isShowing guard makes taps after dismissal do nothing, so the view intent
				// starts at most once per popup.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					Uri uri = Uri.parse(downloadUrl);					
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					// If no installed app can handle the view intent, startActivity throws
					// ActivityNotFoundException.
					context.startActivity(intent);						
				}
				
			}
		});
		
		btn_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the popup and starts nothing.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * Uses the download layout and fills the title and a three-line body from the App: version,
	 * update time and brief, separated by newlines.
	 */
	public static void showDownloadPop(final Context context, final App app) throws JSONException{

		LayoutInflater inflater = LayoutInflater.from(context);
		View popupWindowView = inflater.inflate(R.layout.download_popwin_layout, null);
		final PopupWindow popupWindow = new PopupWindow(popupWindowView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation(popupWindowView, Gravity.CENTER, 0,0);
		TextView title_text  = (TextView) popupWindowView.findViewById(R.id.title_text);
		TextView content_text = (TextView) popupWindowView.findViewById(R.id.content_text);
		title_text.setText("下载" + app.getName());
		content_text.setText("版本：" + app.getVersion() + "\n更新时间：" + app.getTime() + "\n简介：" + app.getBrief());
		Button btn_positive = (Button) popupWindowView.findViewById(R.id.positive_btn);
		Button btn_negative = (Button) popupWindowView.findViewById(R.id.negative_btn);
		btn_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					// Opens the app's download URL behind the same at-most-once guard as the
					// version prompt.
					Uri uri = Uri.parse(app.getDownURL());
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					context.startActivity(intent);
				}
				
			}
		});
		
		btn_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
	}
	
}
