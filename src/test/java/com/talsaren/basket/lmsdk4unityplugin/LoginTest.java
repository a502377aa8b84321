package com.talsaren.basket.lmsdk4unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.quavoto.TalsaRenLemonLoginCenterFirst;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.authorization.httpconst.TalsaRenHttpConstant;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.sqlite.TalsaRenDBHelper;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.LTLemonLoading;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Login, auto-login, logout and binding, played through GameHost against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * GameHost.start resets the SDK statics it knows of, so each test's fresh host starts without
	 * an earlier test's dialogs or database.
	 */
	private final GameHost host = new GameHost();
	private final List<String> bound = new ArrayList<>();
	/**
	 * Records each bind callback as "type code msg", so a test can compare the whole sequence as
	 * one list string.
	 */
	private final TalsaRen.IPersonCenterListener bindListener = (type, code, msg) -> bound.add(type + " " + code + " " + msg);

	@Before
	public void setUp() throws Exception {
		// This static is not among those GameHost.start clears. Without this line, a listener set
		// by an earlier test would carry over.
		TalsaRen.web_Person_CenterListener = null;
		host.start();
		// Brings the SDK to the state every test assumes: init with three arguments, then click
		// the image, grant the permission prompt and press the yes button.
		for (String line : new String[] { "lemonInit 10200180 ko-kr Game", "click imageview", "grant", "click com_funapps_buttonyes" }) {
			host.step(line);
		}
	}

	@After
	public void tearDown() {
		host.server.stop();
	}

	/** Unity got the login of this user and type, and the login popup is not (or no more) in front. */
	private static void loggedIn(String out, String userId, String type) {
		// The absence of "[com_funapps_guest" in the report means the login popup's guest button
		// is no longer in the dialog in front.
		assertTrue(out, out.contains("OnLemonLoginDone\",\"code\":0,\"data\":{\"user_id\":\"" + userId + "\"")
				&& out.contains("\"type\":\"" + type + "\"}") && !out.contains("[com_funapps_guest"));
	}

	/**
	 * Opens the login popup, picks guest and confirms. It returns the confirm step's report, which
	 * carries the login result.
	 */
	private String guestLogin() throws Exception {
		host.step("lemonLogin");
		host.step("click com_funapps_guest");
		return host.step("click btn_ok");
	}

	/** Rows of lemonaccount * 10 + rows of lemonaccountTwice. */
	private int rows() {
		TalsaRenDBHelper db = TalsaRenDBHelper.getInsatnce(host.activity);
		// Weighting the first table by 10 packs both counts into one int. For example, one account
		// row and one lemonaccountTwice row give 11, as the guest test expects.
		return db.select_lemonaccount().getCount() * 10 + db.select_lemonaccountTwice().getCount();
	}

	@Test
	public void guestLoginAutoLoginAndRefusal() throws Exception {
		ConnectivityManager cm = host.activity.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the guest click yields only the network-error toast and no
		// confirm dialog. The saved network info is restored afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.step("lemonLogin");
		String out = host.step("click com_funapps_guest");
		assertTrue(out, out.startsWith("toast: " + TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(host.activity) + "\n")
				&& !out.contains("btn_ok"));
		shadowOf(cm).setActiveNetworkInfo(online);
		host.step("click com_funapps_guest");
		loggedIn(host.step("click btn_ok"), "10000001", "guest");
		assertFalse(TalsaRenLemonLoginCenters.rootView.isShowing());
		assertEquals(11, rows());
		assertTrue(host.activity.isLogin());

		// A second lemonLogin logs in again on its own, with no popup clicks.
		loggedIn(host.step("lemonLogin"), "10000001", "guest");
		// After the server's sign_key property changes, auto-login reports nothing but a "sign
		// error" toast.
		host.server.data.setProperty("sign_key", "changed");
		assertEquals("toast: sign error\n", host.step("lemonLogin"));
	}

	@Test
	public void facebookLoginAndAutoLogin() throws Exception {
		host.step("lemonLogin");
		host.step("click com_funapps_loginfb");
		loggedIn(host.step("page ann"), "10000001", "facebook");
		assertFalse(TalsaRenLemonLoginCenters.rootView.isShowing());
		loggedIn(host.step("lemonLogin"), "10000001", "facebook");
	}

	@Test
	public void googleLoginAndAutoLogin() throws Exception {
		host.step("lemonLogin");
		host.step("click com_funapps_logingp");
		// Google sign-in is started for a result with request code 10001, and googletype is
		// already 1 before the user answers.
		assertEquals(10001, shadowOf(host.activity).peekNextStartedActivityForResult().requestCode);
		assertEquals(1, TalsaRen.googletype);
		// answer opens that screen, fills its fields in order with id, name and email, then clicks
		// "Sign in".
		loggedIn(host.answer("Sign in", "g1", "Gil", "g1@example.com"), "10000001", "googleplus");
		loggedIn(host.step("lemonLogin"), "10000001", "googleplus");
	}

	@Test
	public void appleLoginCancelAndAutoLogin() throws Exception {
		host.step("lemonLogin");
		host.step("click com_funapps_apple");
		// Closing the Apple page sends nothing to Unity and leaves no web view showing.
		assertFalse(host.step("page close").contains("unity:"));
		assertNull(GameHost.web());
		host.step("click com_funapps_apple");
		loggedIn(host.step("page 001.a1"), "10000001", "apple");
		loggedIn(host.step("lemonLogin"), "10000001", "apple");
	}

	@Test
	public void logoutEmptiesTheStoreAndShowsThePopupAgain() throws Exception {
		guestLogin();
		host.answer("Sign in", "p1"); // the Play Games sign-in that a login starts
		assertNotNull(GoogleSignIn.getLastSignedInAccount(host.activity));
		// Logout must report success to Unity, empty both account tables, clear the login flag and
		// sign the Google account out.
		assertTrue(host.step("lemonLogout").contains("OnLogoutDone\",\"code\":0"));
		assertEquals(0, rows());
		assertFalse(host.activity.isLogin());
		assertNull(GoogleSignIn.getLastSignedInAccount(host.activity));
		assertTrue(host.step("lemonLogin").contains("[com_funapps_guest"));
	}

	@Test
	public void bindGoogleAndFacebookToTheGuest() throws Exception {
		host.step("lemonLogin");
		host.step("click com_funapps_logingp");
		host.answer("Sign in", "g1", "Gil", "g1@example.com");
		host.step("lemonLogout");
		// The first account, 10000001, went to the Google user g1, so this new guest gets
		// 10000002.
		loggedIn(guestLogin(), "10000002", "guest");

		TalsaRen.TalsaRenBind(host.activity, bindListener);
		host.step("click com_funapps_logingp");
		String out = host.answer("Sign in", "g1", "Gil", "g1@example.com");
		// g1 already belongs to 10000001, so binding it fails with code 2031. bound.remove both
		// checks that entry and drops it, leaving only the successful binds for the final
		// comparison.
		assertTrue(out, out.contains("toast: 이미 연동된 계정입니다.") && bound.remove("bind 2031 이미 연동된 계정입니다."));
		TalsaRen.TalsaRenBind(host.activity, bindListener);
		host.step("click com_funapps_logingp");
		host.answer("Sign in", "g2", "Gil", "g2@example.com");
		TalsaRen.TalsaRenBind(host.activity, bindListener);
		host.step("click com_funapps_loginfb");
		host.step("page ann");
		assertEquals("[google 0 10000002, facebook 0 10000002]", bound.toString());
	}

	@Test
	public void bindAppleFromThePersonCenter() throws Exception {
		guestLogin();
		host.step("PersonCenter");
		host.step("click relative_accountbind");
		host.step("click com_funapps_loginapple");
		String out = host.step("page 001.a2");
		// A bind started from the person center reports to Unity through OnPersonCenterDone, with
		// the account id as msg.
		assertTrue(out, out.contains("OnPersonCenterDone\",\"code\":0,\"data\":{\"msg\":\"10000001\",\"type\":\"apple\"}"));
	}

	/** The SDK's loading spinner is on screen. */
	private static boolean spinning() {
		// Reads LTLemonLoading's private static dialog to see whether the loading spinner is still
		// up.
		Dialog loading = ReflectionHelpers.getStaticField(LTLemonLoading.class, "mDialog");
		return loading != null && loading.isShowing();
	}

	/** The page in front meets a certificate error and the user taps "continue"; returns whether the page went on. */
	private boolean proceedsPastSslError() throws Exception {
		WebView web = GameHost.web();
		// The handler comes from Robolectric, so its shadow can report whether proceed was called.
		SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
		shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
				new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=x", "CN=x", "2020", "2030"), "https://x/"));
		host.step("click 계속");
		// Either proceed being called or a web view still showing counts as the page going on.
		return shadowOf(handler).wasProceedCalled() || GameHost.web() != null;
	}

	@Test
	public void signInPagesNeverLoadPastCertificateErrorsNorMixedContent() throws Exception {
		host.step("lemonLogin");
		host.step("click com_funapps_apple");
		// Covers three sign-in pages in turn: the Apple page, the Facebook page opened by a direct
		// static call, and the Facebook page opened for a bind.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, GameHost.web().getSettings().getMixedContentMode());
		assertFalse(proceedsPastSslError());
		host.step("com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook activity listener");
		assertFalse(proceedsPastSslError());
		TalsaRen.TalsaRenBind(host.activity, bindListener);
		host.step("click com_funapps_loginfb");
		assertFalse(proceedsPastSslError());
	}

	@Test
	public void googleLoginAndBindWithTheServerDownStopTheSpinner() throws Exception {
		guestLogin();
		TalsaRen.TalsaRenBind(host.activity, bindListener);
		host.step("click com_funapps_logingp");
		// The server stops after the Google screen is opened but before it is answered. The bind
		// request then fails with -2, and the spinner must be gone. The same is then checked for a
		// plain Google login.
		host.server.stop();
		host.answer("Sign in", "g1", "Gil", "g1@example.com");
		assertTrue(bound.toString(), bound.size() == 1 && bound.get(0).startsWith("googleplus -2 "));
		assertFalse(spinning());
		host.step("lemonLogout");
		host.step("lemonLogin");
		host.step("click com_funapps_logingp");
		host.answer("Sign in", "g1", "Gil", "g1@example.com");
		assertFalse(spinning());
	}

	/** The Facebook page in front goes to the callback with this query. */
	private String redirect(String query) throws Exception {
		WebView web = GameHost.web();
		// Starting the callback URL in the page's client plays the Facebook redirect. Settling
		// then lets the SDK's requests finish before the report is read.
		shadowOf(web).getWebViewClient().onPageStarted(web, TalsaRenAdstrack.callbackurl_fb + query, null);
		host.settle();
		return host.report();
	}

	@Test
	public void facebookDenialOrATokenAnswerWithoutTokenEndsLoginAndBind() throws Exception {
		String login = "com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook activity listener";
		host.step(login);
		String out = redirect("?error=access_denied&error_reason=user_denied");
		// A denial ends login with code -1 and the error name, closes the page and leaves no
		// spinner. The bind path must end the same way with its own listener.
		assertTrue(out, out.contains("listener: onComplete [facebook, -1, access_denied, ]"));
		assertTrue(GameHost.web() == null && !spinning());
		TalsaRen.TalsaRenBind(host.activity, bindListener);
		host.step("click com_funapps_loginfb");
		redirect("?error=access_denied&error_reason=user_denied");
		assertEquals("[bind -1 access_denied]", bound.toString());
		assertTrue(GameHost.web() == null && !spinning());

		// Pointing the token endpoint at the callback page makes the token request get a page
		// instead of JSON. Both login and bind must then end with code -2.
		TalsaRenHttpConstant.fb_ACCESS_TOKEN = System.getProperty("talsaren.server") + "/fb/callback?"; // answers a page, not JSON
		host.step(login);
		out = host.step("page ann");
		assertTrue(out, out.contains("listener: onComplete [facebook, -2, "));
		assertTrue(GameHost.web() == null && !spinning());
		// Cleared so only the bind from this second round is checked.
		bound.clear();
		TalsaRen.TalsaRenBind(host.activity, bindListener);
		host.step("click com_funapps_loginfb");
		host.step("page ann");
		assertTrue(bound.toString(), bound.size() == 1 && bound.get(0).startsWith("bind -2 "));
		assertTrue(GameHost.web() == null && !spinning());
	}

	@Test
	public void guestWithoutBindLogsInAgain() throws Exception {
		// Here the guest 10000001 is itself bound to Google before logging out, so the next guest
		// login gets that same account back.
		guestLogin();
		TalsaRen.TalsaRenBind(host.activity, bindListener);
		host.step("click com_funapps_logingp");
		host.answer("Sign in", "g1", "Gil", "g1@example.com");
		host.step("lemonLogout");
		loggedIn(guestLogin(), "10000001", "guest"); // the bound guest: need_bind 0
		loggedIn(host.step("lemonLogin"), "10000001", "guest");
	}

	@Test
	public void loginCenterInAnotherLanguageOrWithoutContext() throws Exception {
		ReflectionHelpers.setStaticField(TalsaRenLemonLoginCenterFirst.class, "btnFastLogin", null); // a new process
		host.step("lemonInit 10200180 us Game");
		// With the "us" language, lemonLogin shows no dialog.
		assertFalse(host.step("lemonLogin").contains("dialog:"));
		// Calling with no context or listener and settling must complete without throwing.
		TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(null, null);
		host.settle();
	}

	@Test
	public void guestLoginWithoutListenerAndServer() throws Exception {
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler collects uncaught exceptions from any thread, including the SDK's
		// request threads, so a crash anywhere fails the test. The old handler is restored in
		// finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			TalsaRenLemonLoginCenters.lemonLoginCenter(host.activity, null);
			host.settle();
			host.step("click com_funapps_guest");
			// The server stops before the confirm, and no listener was given, so the failing
			// request has nowhere to report.
			host.server.stop();
			host.step("click btn_ok");
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void loginCenterFromARecreatedActivity() throws Exception {
		MainActivity first = host.activity;
		host.step("lemonLogin");
		host.step("click com_funapps_guest");
		host.step("click btn_cancel");
		first.finish();
		// Runs the first activity's destroy, after finish, as Android would before a new
		// MainActivity replaces it.
		ReflectionHelpers.callInstanceMethod(first, "performDestroy");
		host.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.step("lemonInit 10200180 ko-kr Game");
		host.step("lemonLogin");
		// The popup must attach to the new activity's window token, not the destroyed one's.
		assertSame(host.activity.getWindow().getAttributes().token, TalsaRenLemonLoginCenters.rootView.getWindow().getAttributes().token);
		host.step("click com_funapps_guest");
		assertSame(host.activity.getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
		String out = host.step("click btn_ok"); // the first activity's popup stays in Robolectric's list of shown dialogs
		assertTrue(out, out.contains("OnLemonLoginDone\",\"code\":0,\"data\":{\"user_id\":\"10000001\""));
	}
}
