/*
 * Checks that InterShareSDK.getAllApps returns the shared apps in the order and hide state written
 * to the local table through AppManager, and puts apps added afterwards last.
 */
package com.inter.sharesdk;

import static org.junit.Assert.assertEquals;

import com.inter.sharesdk.db.AppManager;
import com.inter.sharesdk.model.App;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterShareSDKTest {

	@Test
	public void allAppsFollowTheOrderAndHideStateOfTheLocalTable() {
		InterShareSDK sdk = InterShareSDK.getInstance();
		for (String id : new String[] { "2", "3", "4" }) {
			App app = new App();
			app.setAppId(id);
			sdk.getShareApps().add(app);
		}
		// Before any table update, the list follows insertion order.
		assertEquals("2,3,4", ids(sdk.getAllApps()));
		AppManager db = new AppManager(sdk);
		db.updateOrder(4, 0);
		db.updateOrder(2, 2);
		db.updateHideStatus(3, 0);
		App later = new App();
		later.setAppId("5");
		sdk.getShareApps().add(later);
		ArrayList<App> all = sdk.getAllApps();
		// App 5 was added after the updates and is expected last. App 3, placed between 4 and 2,
		// is expected to have hide status 0.
		assertEquals("4,3,2,5", ids(all));
		assertEquals(0, all.get(1).getIsHide());
	}

	private static String ids(ArrayList<App> apps) {
		StringBuilder sb = new StringBuilder();
		for (App app : apps) {
			sb.append(sb.length() > 0 ? "," : "").append(app.getAppId());
		}
		return sb.toString();
	}
}
