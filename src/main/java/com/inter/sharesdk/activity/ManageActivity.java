/*
 * Lets the user reorder the list of share apps by dragging rows by their icon. The list comes from
 * the InterShareSDK singleton, or is an empty list, and is shown through DragSortAdapter. On drop,
 * the moved item is repositioned in the list. AppManager then shifts by one the stored order of
 * the moved app and of every app between its old and new positions. Removal is disabled, and its
 * listener does nothing.
 */
package com.inter.sharesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.adapter.DragSortAdapter;
import com.inter.sharesdk.db.AppManager;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.util.StatisticsUtil;
import com.inter.sharesdk.widget.TopBar;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class ManageActivity extends Activity{
	/**
	 * Read once by buildController during initView; changing them later has no effect on the list.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;
	public boolean removeEnabled = false;
	public int removeMode = DragSortController.FLING_REMOVE;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	private DragSortListView dragSortListView;
	private DragSortAdapter adapter;
	private ArrayList<App> apps;
	private com.inter.sharesdk.db.AppManager appManager;
	private Context context;
	private TopBar topbar;
	private DragSortController mController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.share_manage_layout);
		initData();
		initView();
	}

	private void initData(){
		apps=InterShareSDK.getInstance().getAllApps();
		// A null list is replaced with an empty one, so the adapter and the drop handler get a
		// list.
		if(apps==null){
			apps=new ArrayList<App>();
		}
		appManager=new com.inter.sharesdk.db.AppManager(context);
	}
	
	private void initView(){
		topbar=(TopBar)findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.share_top_back, "管理", "", new TopBar.TopbarOnclickListener(){

			@Override
			public void topRightOnclick() {

			}

			@Override
			public void topLeftOnclick() {
				finish();
			}
			
		});
		dragSortListView = (DragSortListView) findViewById(R.id.dragsortList);
		mController = buildController(dragSortListView);
		dragSortListView.setFloatViewManager(mController);
		dragSortListView.setOnTouchListener(mController);
		dragSortListView.setDragEnabled(dragEnabled);
		dragSortListView.setDropListener(onDrop);
		dragSortListView.setRemoveListener(onRemove);
		adapter=new DragSortAdapter(context,apps,appManager);
		dragSortListView.setAdapter(adapter);
	}
	
	private DragSortListView.DropListener onDrop=new DragSortListView.DropListener(){

		@Override
		public void drop(int from, int to) {
			// A drop on the same row changes nothing.
			if(from==to){
				return;
			}
			App app_from=apps.get(from);
			apps.remove(app_from);
			// Removing the object and inserting it at to moves it; from 1 to 3 turns [A,B,C,D]
			// into [A,C,D,B].
			apps.add(to, app_from);
			adapter.notifyDataSetChanged();
			// The moved app's stored order becomes its new index, both in the database and on the
			// object.
			appManager.updateOrder(Long.parseLong(app_from.getAppId()), to);
			app_from.setOrder(to);
			Log.i("System.out", "from: "+from+"  to: "+to);
			// Moving up (from>to) increments orders in [to, from), and moving down decrements
			// orders in (from, to]. Example: from 1 to 3 with orders matching indices changes C
			// from 2 to 1 and D from 3 to 2.
			for(int i=0;i<apps.size();i++){
				if(!apps.get(i).getAppId().equals(app_from.getAppId())){
						int order_change=apps.get(i).getOrder();
					if(from>to){
						if(order_change<from&&order_change>=app_from.getOrder()){
							//向后移
							if(order_change!=-1){
							    orderAdd(i,order_change);
							}
						}
					}else{
						if(order_change>from&&order_change<=app_from.getOrder()){
							//向前移
							if(order_change!=-1){
								minusOrder(i,order_change);
							}
						}
					}
				}
			}
		}
		
		// Decrements the order, clamped at 0, and writes it to both the database and the object.
		private int minusOrder(int position,int order_change){
			order_change--;
			if(order_change<0)order_change=0;
			appManager.updateOrder(Long.parseLong(apps.get(position).getAppId()), order_change);
			apps.get(position).setOrder(order_change);
			Log.i("System.out", "order_change: "+order_change);
			return order_change;
		}
		// Increments the order, clamped to the last index apps.size()-1, and writes it to both the
		// database and the object.
		private int orderAdd(int position,int order_change){
			order_change++;
			if(order_change>apps.size()-1)order_change=apps.size()-1;
			appManager.updateOrder(Long.parseLong(apps.get(position).getAppId()), order_change);
			apps.get(position).setOrder(order_change);
			Log.i("System.out", "order_change: "+order_change);
			return order_change;
		}
	};
	
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
		}
	};
	
	@Override
	protected void onResume() {
		StatisticsUtil.onResume(context, "管理分享");
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatisticsUtil.onPause(context, "管理分享");
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A positive resultCode refreshes the rows; zero or negative results are ignored.
			if(resultCode>0){
				adapter.notifyDataSetChanged();
				Log.i("System.out", "oAuthId: "+resultCode);
			}
	}
	
	/**
	 * Dragging starts from the R.id.appImg view; a click-remove id is set, but removal follows
	 * removeEnabled.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.appImg);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}
	
	public interface changeOauthButton{
	}
}
