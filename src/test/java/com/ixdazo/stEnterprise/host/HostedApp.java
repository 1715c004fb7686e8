package com.ixdazo.stEnterprise.host;

import com.ixdazo.stEnterprise.util.WeChatShareUtil;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.io.PrintStream;

import stub.cpos.CposStubServer;

/**
 * Base of the tests: the app driven as ./run drives it, with the CPOS stand-in and the host's part from the Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class HostedApp {
	protected final Launcher host = new Launcher();
	protected CposStubServer server;

	@Before
	public void newProcess() {
		// a new process: the app's shared state as it starts
		WebServiceUtil.serviceUrl = "http://www.update-server.example/cpos/";
		WebServiceUtil.flag = -1;
		WebServiceUtil.xgToken = WebServiceUtil.phone = WebServiceUtil.token = WebServiceUtil.enterpriseCode = null;
		WebServiceUtil.device_id = WebServiceUtil.id = WebServiceUtil.station_charge_state = WebServiceUtil.locationCity = null;
		WebServiceUtil.account = null;
		WebServiceUtil.bannersList = null;
		WebServiceUtil.adboard = null;
		WebServiceUtil.newsList = null;
		WebServiceUtil.isUpdate = false;
		WebServiceUtil.city = "北京";
		WebServiceUtil.isUpdateCity = 0;
		WebServiceUtil.lat = WebServiceUtil.lng = 0;
		ReflectionHelpers.setStaticField(WeChatShareUtil.class, "instance", null); // it holds the application
	}

	@After
	public void stopServer() {
		// null when the test never ran a command
		if (server != null)
			server.stop();
	}

	/** runs the command lines (the first call starts the app); what the last one printed (its screen) */
	protected String run(String... lines) {
		// the first call boots with the app's start output discarded
		if (server == null)
			server = host.boot(new PrintStream(OutputStream.nullOutputStream()));
		String screen = "";
		// only the last line's print is returned
		for (String line : lines)
			screen = host.exec(line);
		return screen;
	}

	/** past the start: the permissions granted and the stand-in's newer version ignored, on MainActivity */
	protected String started() {
		// grant answers the app's permission ask; 忽略此版本 closes the update dialog
		return run("grant", "tap 忽略此版本");
	}

	/** logs in from the My tab as a data user; the My tab's screen after it */
	protected String login(String phone, String code, String password) {
		return run("tap main_radiogroup_my", "tap my_login_register_text_view", "type user_id_et " + phone,
				"type user_code_et " + code, "type user_pwd_et " + password, "tap my_login_btn", "wait 2");
	}
}
