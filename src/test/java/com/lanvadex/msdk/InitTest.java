/*
 * Builds a DefaultSdk straight from a bare activity and the asset config, calls init, and checks
 * that the first event the game receives is a successful onShow whose isexit flag is true exactly
 * when the config's isexit property is "1".
 */
package com.lanvadex.msdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lanvadex.means.AppConfig;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.msdk.api.ActionCallback;
import com.lanvadex.msdk.api.sdk.DefaultSdk;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	@BeforeClass
	public static void start() throws Exception {
		Harness.startServer();
	}

	@Test
	public void initReportsReadyWithConfigIsexit() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Properties config = ResourceUtil.loadProperties(activity, AppConfig.CONFIG_FILE);
		Recorder callback = new Recorder();
		DefaultSdk sdk = new DefaultSdk(activity, ActionCallback.create(activity, config), callback);

		// No wait follows init, so the onShow event must already be recorded when init returns.
		sdk.init(callback);

		assertEquals("onShow:1", callback.events.get(0));
		assertEquals("1".equals(config.getProperty("isexit")), callback.last("onShow").getBoolean("isexit"));
	}
}
