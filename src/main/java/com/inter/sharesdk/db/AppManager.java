/*
 * Thin facade over AppService: each method forwards its arguments unchanged and returns
 * AppService's result. Behaviour on missing rows or database errors is therefore whatever
 * AppService does. Each AppManager creates its own AppService, and so its own database helper.
 */
package com.inter.sharesdk.db;

import android.content.Context;

import com.inter.sharesdk.model.App;

import java.util.ArrayList;

public class AppManager {
	AppService dao = null;
	public AppManager(Context context){
		dao = new AppService(context);
	}
	
	public void insertApp(App item){
		dao.insert(item);
	}
	
	public void deleteApp(long appId){
		dao.deleteApp(appId);
	}
	
	/**
	 * 删除所有信息
	 */
	public void deleteAllApps(){
		dao.deleteAllApp();
	}
	
    public App getApp(long appId){
    	return dao.getApp(appId);
    }
	
	
	public ArrayList<App> getApps(){
		return dao.getApps();
	}
	
	public ArrayList<App> getHideApps(){
		return dao.getHideApps();
	}
	
	public ArrayList<App> getOrderedApps(){
		return dao.getOrderedApps();
	}
	
	public void updateHideStatus(long appid, int isHide){
		dao.updateHideStatus(appid, isHide);
	}
	
	public void updateOrder(long appid, int no){
		this.dao.updateOrder(appid, no);
	}
	public void updateUseCount(long appid, int count){
		dao.updateUseCount(appid, count);
	}

}
