/*
 * Drives MainActivity through a GameHost script of steps such as "lemonInit", "click", "grant" and
 * "deny", then checks what reached UnityPlayer.received, the tracked AppsFlyer and Tapjoy events,
 * started intents and shown dialogs. The tests that build a GameHost create their own and stop its
 * server at the end. last and lastEvent read the newest entry of those recorded lists, so they
 * need at least one entry. The DeviceWindows shadow makes adding a window to a destroyed activity
 * throw, which lets tests check that prompts and dialogs move to a recreated activity.
 */
package com.talsaren.basket.lmsdk4unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import com.appsflyer.AppsFlyerLib;
import com.quavoto.useragree.TalsaRenUserAgrees;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenLemonPermissionUtils;
import com.talsaren.android.personcenter.TalsaRenPermissions;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityInitTest {

	/**
	 * Element 2 of the newest received entry is the JSON callback text; element 0 is the target
	 * module, as smallCalls checks. Throws if nothing was received yet.
	 */
	private static String last() {
		return UnityPlayer.received.get(UnityPlayer.received.size() - 1)[2];
	}

	/**
	 * Returns the value map of the newest AppsFlyer event, so the AfEvent checks see only the call
	 * just made.
	 */
	private static Map<String, Object> lastEvent() {
		return AppsFlyerLib.getInstance().getTrackedEvents().get(AppsFlyerLib.getInstance().getTrackedEvents().size() - 1).getValue();
	}

	@Test
	public void lemonInitDeniedThenAgainGranted() throws Exception {
		GameHost host = new GameHost();
		host.start();
		host.step("lemonInit 10200180 ko-kr Game");
		host.step("click imageview");
		assertNotNull(shadowOf(host.activity).getLastRequestedPermission());
		host.step("deny");
		host.step("click com_funapps_buttonyes");
		assertTrue(last(), last().matches(".*OnLemonInitDone\",\"code\":0.*"));
		// The count taken here lets the test prove that the later grant sends exactly one message,
		// not a repeat of the earlier result.
		int n = UnityPlayer.received.size();
		// The report of the second init must not mention "imageview", so the explanation screen is
		// not shown again after the earlier denial.
		assertTrue(host.step("lemonInit 10200180 ko-kr Game").indexOf("imageview") < 0);
		host.step("grant");
		assertEquals(n + 1, UnityPlayer.received.size());
		assertTrue(last(), last().matches(".*OnLemonInitDone\",\"code\":0.*"));
		host.server.stop();
	}

	@Test
	public void resourceAgree() throws Exception {
		GameHost host = new GameHost();
		host.start();
		host.step("LMRecourseAgree");
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		host.step("click button2");
		// Clicking button2 of the AlertDialog reports OnLemonResourceAgree with code 0 and exactly
		// this data text.
		assertEquals("{\"callbackType\":\"OnLemonResourceAgree\",\"code\":0,\"data\":\"同意\"}", last());
		host.server.stop();
	}

	@Test
	public void smallCalls() throws Exception {
		GameHost host = new GameHost();
		host.start();
		MainActivity a = host.activity;
		// isLogin follows the static token: empty reads as logged out, "t" as logged in. It is set
		// back to empty so the later steps run logged out.
		TalsaRen.LOGIN_AUTH_TOKEN = "";
		assertFalse(a.isLogin());
		TalsaRen.LOGIN_AUTH_TOKEN = "t";
		assertTrue(a.isLogin());
		TalsaRen.LOGIN_AUTH_TOKEN = "";
		// AfEvent parses the JSON and tracks every value as a string, so level 5 arrives as "5".
		a.AfEvent("buy", "{\"level\":5,\"name\":\"x\"}");
		assertEquals(Map.of("level", "5", "name", "x"), lastEvent());
		// Empty or unparsable JSON still tracks the event, with an empty value map, rather than
		// throwing.
		a.AfEvent("buy", "");
		assertTrue(lastEvent().isEmpty());
		a.AfEvent("buy", "{broken");
		assertTrue(lastEvent().isEmpty());
		// Opening and closing push move LemonTapjoyPush and Tapjoy's disabled flag in opposite
		// directions.
		a.LemonTapjoyOpenPush();
		assertTrue(a.LemonTapjoyPush());
		assertFalse(Tapjoy.isPushNotificationDisabled());
		a.LemonTapjoyClosePush();
		assertFalse(a.LemonTapjoyPush());
		assertTrue(Tapjoy.isPushNotificationDisabled());
		a.LemonTapjoyEvent("cat");
		assertEquals("cat", Tapjoy.getTrackedEvents().get(Tapjoy.getTrackedEvents().size() - 1));
		// The shown count is static and grows across tests, so only the increase is checked;
		// settle lets the placement request finish first.
		int shown = TJPlacement.getShownCount();
		a.LemonRequestPlacement("p");
		host.settle();
		assertEquals(shown + 1, TJPlacement.getShownCount());
		a.TapJoySetLevel(7);
		assertEquals(7, Tapjoy.getUserLevel());
		// The callback goes to the module set when it is sent; switching back to "Main Camera"
		// afterwards leaves the recorded target as "Other".
		a.setCallbackModule("Other");
		a.callback("OnLogoutDone", 0, "ok");
		a.setCallbackModule("Main Camera");
		assertEquals("Other", UnityPlayer.received.get(UnityPlayer.received.size() - 1)[0]);
		TalsaRen.Lemonkeys(a);
		// Only these three bits are compared, because the decor view may carry other visibility
		// flags as well.
		int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		assertEquals(flags, a.getWindow().getDecorView().getSystemUiVisibility() & flags);
		// startSetting and button1 of the dialog each open the application details screen for this
		// package.
		MainActivity.startSetting(a);
		assertSettings(a);
		MainActivity.Dialog(a, "m");
		host.step("click button1");
		assertSettings(a);
		host.server.stop();
	}

	private static void assertSettings(MainActivity a) {
		// Each call consumes the next started intent, so the second call checks the start made by
		// the dialog and not the first one.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals("package:" + a.getPackageName(), intent.getDataString());
	}

	@Test
	public void lifecycle() {
		// The started-activity counter is static, so every check is relative to its value before
		// this activity: setup adds one, pause and stop take it off.
		int started = Tapjoy.getStartedActivities();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(started + 1, Tapjoy.getStartedActivities());
		c.pause().stop();
		assertEquals(started, Tapjoy.getStartedActivities());
		// A pending permission request whose permissions are now granted: the resume clears the
		// flag and sets the resume handler.
		TalsaRenLemonPermissionUtils.misRequirePermission = true;
		TalsaRenLemonPermissionUtils.deniedPermissions = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TalsaRenLemonPermissionUtils.deniedPermissions);
		TalsaRen.TalsaRenHandlerResume = null;
		c.restart().resume();
		assertFalse(TalsaRenLemonPermissionUtils.misRequirePermission);
		assertNotNull(TalsaRen.TalsaRenHandlerResume);
		assertEquals(started + 1, Tapjoy.getStartedActivities());
		// The helper is put in place so the destroy can be seen setting it back to null.
		TalsaRen.db = com.sqlite.TalsaRenDBHelper.getInsatnce(c.get());
		c.pause().stop().destroy();
		assertNull(TalsaRen.db);
	}

	@Test
	public void lemonInitInAnotherLanguage() throws Exception {
		GameHost host = new GameHost();
		host.start();
		// With both button fields cleared, the "us" language path must finish without showing
		// com_funapps_buttonyes after the grant.
		ReflectionHelpers.setStaticField(TalsaRenUserAgrees.class, "com_funapps_buttonyes", null); // a new process
		ReflectionHelpers.setStaticField(TalsaRenUserAgrees.class, "com_funapps_buttonno", null);
		host.step("lemonInit 10200180 us Game");
		host.step("click imageview");
		assertFalse(host.step("grant").contains("com_funapps_buttonyes"));
		host.server.stop();
	}

	@Test
	public void noticeAndTermsFromARecreatedActivity() throws Exception {
		GameHost host = new GameHost();
		host.start();
		MainActivity first = host.activity;
		// The full init and the terms screen are answered first; the logout at the end makes the
		// notice show again for the next init.
		for (String line : new String[] { "lemonInit 10200180 ko-kr Game", "click imageview", "grant", "click textView2",
				"click com_funapps_btnshut", "click com_funapps_buttonyes", "lemonLogout" }) { // logout shows the notice again
			host.step(line);
		}
		first.finish();
		ReflectionHelpers.callInstanceMethod(first, "performDestroy");
		host.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.step("lemonInit 10200180 ko-kr Game");
		// The notice and then the terms dialog must carry the new activity's window token, so they
		// are attached to the recreated activity, not the finished one.
		assertSame(host.activity.getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
		assertTrue(host.step("click textView2").contains("com_funapps_btnshut"));
		assertSame(host.activity.getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
		host.step("click com_funapps_btnshut");
		host.step("click com_funapps_buttonyes");
		assertTrue(last(), last().matches(".*OnLemonInitDone\",\"code\":0.*"));
		host.server.stop();
	}

	/** As on a device, a window for an activity that is gone is refused with a bad window token. */
	@Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
	public static class DeviceWindows extends ShadowWindowManagerImpl {
		@RealObject
		WindowManagerImpl real;

		@Override
		@Implementation
		public void addView(View view, ViewGroup.LayoutParams params) {
			// mParentWindow is read by reflection. When its context is a destroyed Activity the
			// add fails as on a device; every other add goes on to the normal shadow.
			Window parent = ReflectionHelpers.getField(real, "mParentWindow");
			if (parent != null && parent.getContext() instanceof Activity && ((Activity) parent.getContext()).isDestroyed()) {
				throw new WindowManager.BadTokenException("Unable to add window -- token is not valid; is your activity running?");
			}
			super.addView(view, params);
		}
	}

	@Test
	@Config(shadows = DeviceWindows.class)
	public void lemonInitAgainFromANewActivity() throws Exception {
		GameHost host = new GameHost();
		host.start();
		host.step("lemonInit 10200180 ko-kr Game");
		host.step("click imageview");
		// The activity is recreated (e.g. on rotation) before the user answers the prompt.
		MainActivity first = host.activity;
		// Activity's own performDestroy marks the first activity destroyed, which DeviceWindows
		// then checks.
		ReflectionHelpers.callInstanceMethod(Activity.class, first, "performDestroy");

		// The explanation cannot be shown for the gone activity: the listener still hears.
		List<Integer> codes = new ArrayList<>();
		// Asking for a permission from the destroyed activity cannot show the explanation, yet the
		// listener gets exactly one code, 0.
		TalsaRen.Permissionsr(first, new String[] { "android.permission.RECORD_AUDIO" }, codes::add);
		assertEquals(List.of(0), codes);

		// The new activity asks again and gets the explanation, then init completes.
		host.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.step("lemonInit 10200180 ko-kr Game");
		// The explanation's decor view is attached, so the dialog was shown on the new activity
		// without a bad-token failure.
		assertTrue(TalsaRenPermissions.rootView.getWindow().getDecorView().isAttachedToWindow());
		host.step("click imageview");
		host.step("grant");
		host.step("click com_funapps_buttonyes");
		assertTrue(last(), last().matches(".*OnLemonInitDone\",\"code\":0.*"));
		host.server.stop();
	}
}
