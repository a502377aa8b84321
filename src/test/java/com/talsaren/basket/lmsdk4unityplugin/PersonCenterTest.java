/*
 * Exercises the person center dialog of a logged-in guest: openCenter runs init, guest login and
 * PersonCenter before each test, and stopServer stops the server after it. The helpers resolve
 * views, strings and drawables by resource name in the activity's package. click settles the host
 * so work posted by a click, including server replies, ends before the assertions. done decodes
 * the newest UnityPlayer message as OnPersonCenterDone and shortens it to "code type msg". Tests
 * reach the center and its child dialogs through static fields of TalsaRenPersoncenter.
 */
package com.talsaren.basket.lmsdk4unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.naver.plug.cafe.CafeHome;
import com.naver.plug.cafe.ui.write.model.Content;
import com.sqlite.TalsaRenDBHelper;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.personcenter.TalsaRenPersoncenter;
import com.talsaren.android.personcenter.TalsaRenWebview;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The person center of a logged-in guest, opened by the game through MainActivity.PersonCenter. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh host.
	 */
	final GameHost host = new GameHost();

	@Before
	public void openCenter() throws Exception {
		host.start();
		for (String line : new String[] { "lemonInit 10200180 ko-kr Game", "click imageview", "grant",
				"click com_funapps_buttonyes", "lemonLogin", "click com_funapps_guest", "click btn_ok", "PersonCenter" }) {
			host.step(line);
		}
	}

	@After
	public void stopServer() {
		host.server.stop();
	}

	View in(Dialog dialog, String id) {
		return dialog.findViewById(host.activity.getResources().getIdentifier(id, "id", host.activity.getPackageName()));
	}

	/**
	 * Settles after the click so dialogs and callbacks the click starts are in place when the test
	 * looks.
	 */
	void click(Dialog dialog, String id) throws InterruptedException {
		in(dialog, id).performClick();
		host.settle();
	}

	String text(Dialog dialog, String id) {
		return ((TextView) in(dialog, id)).getText().toString();
	}

	String string(String name) {
		return host.activity.getString(host.activity.getResources().getIdentifier(name, "string", host.activity.getPackageName()));
	}

	/**
	 * Assumes a GradientDrawable and compares its default colour; any other drawable fails with a
	 * ClassCastException.
	 */
	static int colour(Drawable shape) {
		return ((GradientDrawable) shape).getColor().getDefaultColor();
	}

	int colour(String drawable) {
		return colour(host.activity.getDrawable(host.activity.getResources().getIdentifier(drawable, "drawable", host.activity.getPackageName())));
	}

	/** What the center last told the game: {code, type, msg}. */
	String done() throws Exception {
		// A missing type becomes the word "null", as in "1 null onBackPressed"; a missing msg
		// throws. The close button gives "0 colse_view " with an empty msg, hence the trailing
		// space.
		JSONObject m = new JSONObject(UnityPlayer.received.get(UnityPlayer.received.size() - 1)[2]);
		assertEquals("OnPersonCenterDone", m.getString("callbackType"));
		JSONObject data = m.getJSONObject("data");
		return m.getInt("code") + " " + data.optString("type", null) + " " + data.getString("msg");
	}

	@Test
	public void showsTheAccountAndCloses() throws Exception {
		Dialog center = TalsaRenPersoncenter.rootView;
		assertTrue(center.isShowing());
		// A guest sees the bind prompt as the name, uid 10000001, version 2.0.4 and the guest
		// background on the bind area.
		assertEquals("계정 연동하기", text(center, "login_username"));
		assertEquals("10000001", text(center, "login_uid"));
		assertEquals("2.0.4", text(center, "login_ver"));
		assertEquals("guest", text(center, "person_text"));
		assertEquals(colour("bg_person_guest"), colour(in(center, "relative_accountbind").getBackground()));

		// An Apple account: the name is masked, the icon is Apple's, and binding is closed.
		TalsaRenDBHelper.getInsatnce(host.activity).updateLemonDataTwice("apple", "ab.cd", "x", "t", "77");
		host.step("PersonCenter");
		assertEquals("ab*******@apple", text(center, "login_username"));
		assertEquals("77", text(center, "login_uid"));
		assertEquals(colour("ico_apple"), colour(in(center, "login_icon").getBackground()));
		assertFalse(in(center, "relative_accountbind").isEnabled());

		// Closing reports type colse_view with code 0 and hides the center.
		click(center, "com_funapps_tw_close");
		assertEquals("0 colse_view ", done());
		assertFalse(center.isShowing());
	}

	@Test
	public void logsOut() throws Exception {
		// Logout reports code 0, leaves the player logged out and closes the center.
		click(TalsaRenPersoncenter.rootView, "logout_buton");
		assertEquals("0 logout 注销成功", done());
		assertFalse(host.activity.isLogin());
		assertFalse(TalsaRenPersoncenter.rootView.isShowing());
	}

	@Test
	public void bindAreaOpensTheBindDialogAndBindsGoogle() throws Exception {
		Dialog center = TalsaRenPersoncenter.rootView;
		// The center hides while the bind dialog is up; closing that dialog shows the center
		// again.
		click(center, "relative_accountbind");
		assertFalse(center.isShowing());
		host.step("click com_funapps_close");
		assertTrue(center.isShowing());

		click(center, "relative_accountbind");
		host.step("click com_funapps_logingp");
		// The Google button starts sign-in for a result. The test builds that screen from the same
		// intent, fills the first and third fields and clicks the fourth child, then hands the
		// result back.
		ShadowActivity.IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
		Activity signIn = Robolectric.buildActivity(StandInSignInActivity.class, request.intent).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("g1");
		((EditText) form.getChildAt(2)).setText("g1@example.com");
		form.getChildAt(3).performClick();
		host.activity.onActivityResult(request.requestCode, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		host.settle();
		assertEquals("0 google 10000001", done());
	}

	@Test
	public void deletesTheAccountAfterConfirmation() throws Exception {
		Dialog center = TalsaRenPersoncenter.rootView;
		click(center, "lemon_closename");
		Dialog ask = TalsaRenPersoncenter.dialog;
		EditText phrase = (EditText) in(ask, "et_content");
		// The count taken here shows the wrong phrase sends nothing to the game.
		int sent = UnityPlayer.received.size();

		// A wrong phrase: the notice says so, and its button only closes it.
		phrase.setText("탈퇴");
		click(ask, "btn_logout");
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(string("text1_content"), text(notice, "text1"));
		click(notice, "btn_close");
		assertFalse(notice.isShowing());
		assertEquals(sent, UnityPlayer.received.size());

		// The server refuses (a sign it does not accept): its code and message reach the game.
		phrase.setText("회원탈퇴");
		// The right phrase shows the text3_content notice; the deletion is only sent when this
		// notice is closed.
		click(ask, "btn_logout");
		notice = ShadowDialog.getLatestDialog();
		assertEquals(string("text3_content"), text(notice, "text1"));
		// With a sign_key the server does not accept, the deletion returns 1001 with its message,
		// and the center stays open.
		host.server.data.setProperty("sign_key", "other");
		click(notice, "btn_close");
		assertEquals("1001 deleteuid sign error", done());
		assertTrue(center.isShowing());

		// With sign_key set back, the same phrase deletes the account: code 0, both dialogs close
		// and isLogin turns false.
		host.server.data.setProperty("sign_key", "");
		click(ask, "btn_logout");
		click(ShadowDialog.getLatestDialog(), "btn_close");
		assertEquals("0 deleteuid 注销成功", done());
		assertFalse(center.isShowing());
		assertFalse(ask.isShowing());
		assertFalse(host.activity.isLogin());
	}

	@Test
	public void customerPageOpensTheConfiguredUrl() throws Exception {
		Dialog center = TalsaRenPersoncenter.rootView;
		click(center, "lemon_customer_urlbuton");
		TalsaRenWebview page = (TalsaRenWebview) ShadowDialog.getLatestDialog();
		// The page's WebView is read by reflection; the loaded URL is customer_url with ${root}
		// replaced by the talsaren.server system property.
		WebView web = ReflectionHelpers.getField(page, "mWebView");
		assertEquals(host.server.data.getProperty("config.customer_url").replace("${root}", System.getProperty("talsaren.server")),
				shadowOf(web).getLastLoadedUrl());

		// Back asks for confirmation; its positive button closes the page and reports code 1 with
		// msg onBackPressed.
		page.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertFalse(page.isShowing());
		assertEquals("1 null onBackPressed", done());

		// The page's script bridge: doClose reports code 1 and finishes the activity, and doFinish
		// with a null Content reports code 0.
		Object script = shadowOf(web).getJavascriptInterface("_script_2_java_");
		ReflectionHelpers.callInstanceMethod(script, "doClose");
		assertEquals("1 null cmd_close", done());
		assertTrue(host.activity.isFinishing());
		ReflectionHelpers.callInstanceMethod(script, "doFinish", ClassParameter.from(Content.class, null),
				ClassParameter.from(String.class, "x"));
		assertEquals("0 null cmd_finish", done());

		// With no customer URL, the button shows a toast instead of a page.
		TalsaRenAdstrack.customer_url = "";
		click(center, "lemon_customer_urlbuton");
		assertEquals("official url is null", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void termsAndPrivacyShowTheTextsOfInit() throws Exception {
		Dialog center = TalsaRenPersoncenter.rootView;
		// Terms and privacy share one dialog and WebView; each button reloads the HTML and title,
		// and either close button hides it.
		Dialog terms = TalsaRenPersoncenter.dialoglinear;
		WebView web = (WebView) in(terms, "linear1_webview");
		click(center, "lemon_guide_urlbuton");
		assertTrue(terms.isShowing());
		assertEquals("이용약관", text(terms, "text_title"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>Terms of Service</h3>"));
		click(terms, "com_funapps_btnshut");
		assertFalse(terms.isShowing());

		click(center, "lemon_roles");
		assertEquals(string("ko_kr_downResoursetitle"), text(terms, "text_title"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>Privacy Policy</h3>"));
		click(terms, "btn_close");
		assertFalse(terms.isShowing());
	}

	@Test
	public void noticesAndCafe() throws Exception {
		// The notice text is shown without markup: no "<" is left.
		host.step("ShowProtocolView");
		String notice = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(notice, notice.startsWith("Welcome") && notice.contains("Welcome to the game.") && !notice.contains("<"));

		// The game call and the center's bbs button both start the CafeHome activity.
		host.step("startNaverCafeHome");
		assertEquals(CafeHome.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
		click(TalsaRenPersoncenter.rootView, "lemon_bbsbuton");
		assertEquals(CafeHome.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With DeviceWindows, a dialog shown on the destroyed activity would throw, so the center and
	 * the terms dialog must come up on the new one.
	 */
	@Test
	@Config(shadows = MainActivityInitTest.DeviceWindows.class)
	public void opensAgainFromANewActivity() throws Exception {
		// The activity is recreated (e.g. on rotation) and the game opens the center from the new one.
		click(TalsaRenPersoncenter.rootView, "com_funapps_tw_close");
		ReflectionHelpers.callInstanceMethod(Activity.class, host.activity, "performDestroy");
		host.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.step("PersonCenter");
		Dialog center = TalsaRenPersoncenter.rootView;
		assertTrue(center.isShowing());
		assertEquals("10000001", text(center, "login_uid"));
		click(center, "lemon_guide_urlbuton");
		assertTrue(TalsaRenPersoncenter.dialoglinear.isShowing());
	}

	@Test
	public void deleteFailureIsReported() throws Exception {
		click(TalsaRenPersoncenter.rootView, "lemon_closename");
		Dialog ask = TalsaRenPersoncenter.dialog;
		((EditText) in(ask, "et_content")).setText("회원탈퇴");
		click(ask, "btn_logout");
		// The server cannot be reached: the game hears of it and the spinner closes.
		host.server.stop();
		click(ShadowDialog.getLatestDialog(), "btn_close");
		assertTrue(done(), done().startsWith("-2 deleteuid "));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(TalsaRenPersoncenter.rootView.isShowing());
	}
}
