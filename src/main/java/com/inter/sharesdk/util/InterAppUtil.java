/*
 * Ends an expired login session by clearing the saved account keys from the private "loginStatus"
 * preferences, then opening the login screen.
 */
package com.inter.sharesdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.inter.sharesdk.activity.LoginActivity;

public class InterAppUtil {
	public static void dealWithAccountExpire(Context context){
		SharedPreferences sharedPreferences=context.getSharedPreferences("loginStatus", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		// commit writes synchronously, so the keys are already gone when the login screen is
		// launched.
		editor.remove("accountId").remove("userCode").remove("hasLogin").commit();
		Intent intent=new Intent(context,LoginActivity.class);
		context.startActivity(intent);
	}
	
}
