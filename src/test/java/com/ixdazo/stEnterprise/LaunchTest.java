/*
 * Checks start-up through run(): granting permissions opens MainActivity with a dialog and three
 * tabs, an unreachable server does not stop the launch, and a logged-in user sees their balance on
 * the My tab.
 */
package com.ixdazo.stEnterprise;

import static org.junit.Assert.assertTrue;

import com.ixdazo.stEnterprise.host.HostedApp;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import org.junit.Test;

public class LaunchTest extends HostedApp {

	@Test
	public void grantedPermissionsOpenMainWithItsThreeTabs() {
		String screen = run("grant");
		assertTrue(screen, screen.contains("== Dialog (over MainActivity)"));
		// Tab 0 is the map, with home checked.
		assertTrue(screen, screen.contains("-- tab 0: MapActivity"));
		assertTrue(screen, screen.contains("main_radiogroup_home RadioButton \"首页\" [checked]"));
		assertTrue(screen, screen.contains("main_radiogroup_charge RadioButton \"充电\""));
		assertTrue(screen, screen.contains("main_radiogroup_my RadioButton \"我的\""));
	}

	@Test
	public void aFailedHomeDataLoadDoesNotStopTheLaunch() {
		WebServiceUtil.serviceUrl = "http://127.0.0.1:9/cpos/"; // nothing listens there
		String screen = run("grant");
		assertTrue(screen, screen.contains("== MainActivity"));
	}

	@Test
	public void aLoggedInDataUserSeesTheirBalanceOnTheMyTab() {
		started();
		String screen = login("13800000001", "E001", "123456");
		// Logging in lands on tab 2, showing the user's yuan balance.
		assertTrue(screen, screen.contains("-- tab 2: MyActivity"));
		assertTrue(screen, screen.contains("my_consume_text_view TextView \"200.00 元\""));
	}
}
