package com.talsaren.basket.lmsdk4unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.quavoto.TalsaRenLemonLoginCenters;
import com.quavoto.authorization.httpconst.TalsaRenHttpConstant;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.sqlite.TalsaRenDBHelper;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Login, auto-login, logout and binding, played through GameHost against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final GameHost host = new GameHost();
	private final List<String> bound = new ArrayList<>();
	private final TalsaRen.IPersonCenterListener bindListener = (type, code, msg) -> bound.add(type + " " + code + " " + msg);

	@Before
	public void setUp() throws Exception {
		TalsaRen.web_Person_CenterListener = null;
		host.start();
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
		assertTrue(out, out.contains("OnLemonLoginDone\",\"code\":0,\"data\":{\"user_id\":\"" + userId + "\"")
				&& out.contains("\"type\":\"" + type + "\"}") && !out.contains("[com_funapps_guest"));
	}

	private String guestLogin() throws Exception {
		host.step("lemonLogin");
		host.step("click com_funapps_guest");
		return host.step("click btn_ok");
	}

	/** Rows of lemonaccount * 10 + rows of lemonaccountTwice. */
	private int rows() {
		TalsaRenDBHelper db = TalsaRenDBHelper.getInsatnce(host.activity);
		return db.select_lemonaccount().getCount() * 10 + db.select_lemonaccountTwice().getCount();
	}

	/** The web view of the newest showing dialog that has one. */
	private static WebView web() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			WebView web = shown.get(i).isShowing() ? web(shown.get(i).getWindow().getDecorView()) : null;
			if (web != null) {
				return web;
			}
		}
		return null;
	}

	private static WebView web(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView web = web(((ViewGroup) view).getChildAt(i));
			if (web != null) {
				return web;
			}
		}
		return view instanceof WebView ? (WebView) view : null;
	}

	/** The user names himself on the Facebook dialog page; the web view starts the redirect page. */
	private String facebook(String name) throws Exception {
		WebView web = web();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(TalsaRenHttpConstant.fb_Token) && url.contains("client_id=" + TalsaRenAdstrack.AppId_fb));
		HttpURLConnection page = (HttpURLConnection) new URL(url + "&name=" + name).openConnection();
		page.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
		host.settle();
		return host.report();
	}

	/** The Apple page ends at the redirect: signed in as sub, or closed (sub null). */
	private String apple(String sub) throws Exception {
		WebView web = web();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("client_id=" + TalsaRenAdstrack.Apple_ClientID + "&redirect_uri=" + TalsaRenAdstrack.Apple_RedirectUri)
				&& url.contains("&state=" + TalsaRenAdstrack.Apple_State));
		String token = "e30." + Base64.encodeToString(("{\"sub\":\"" + sub + "\"}").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".sig";
		String query = sub == null ? "?event=close" : "?param=" + URLEncoder.encode("{\"state\":\"" + TalsaRenAdstrack.Apple_State
				+ "\",\"code\":\"c1\",\"id_token\":\"" + token + "\"}", "UTF-8");
		shadowOf(web).getWebViewClient().onPageFinished(web, TalsaRenAdstrack.Apple_RedirectUri + query);
		host.settle();
		return host.report();
	}

	@Test
	public void guestLoginAutoLoginAndRefusal() throws Exception {
		ConnectivityManager cm = host.activity.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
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

		loggedIn(host.step("lemonLogin"), "10000001", "guest");
		host.server.data.setProperty("sign_key", "changed");
		assertEquals("toast: sign error\n", host.step("lemonLogin"));
	}

	@Test
	public void facebookLoginAndAutoLogin() throws Exception {
		host.step("lemonLogin");
		host.step("click com_funapps_loginfb");
		loggedIn(facebook("ann"), "10000001", "facebook");
		assertFalse(TalsaRenLemonLoginCenters.rootView.isShowing());
		loggedIn(host.step("lemonLogin"), "10000001", "facebook");
	}

	@Test
	public void googleLoginAndAutoLogin() throws Exception {
		host.step("lemonLogin");
		host.step("click com_funapps_logingp");
		assertEquals(10001, shadowOf(host.activity).peekNextStartedActivityForResult().requestCode);
		assertEquals(1, TalsaRen.googletype);
		loggedIn(host.answer("Sign in", "g1", "Gil", "g1@example.com"), "10000001", "googleplus");
		loggedIn(host.step("lemonLogin"), "10000001", "googleplus");
	}

	@Test
	public void appleLoginCancelAndAutoLogin() throws Exception {
		host.step("lemonLogin");
		host.step("click com_funapps_apple");
		assertFalse(apple(null).contains("unity:"));
		assertNull(web());
		host.step("click com_funapps_apple");
		loggedIn(apple("001.a1"), "10000001", "apple");
		loggedIn(host.step("lemonLogin"), "10000001", "apple");
	}

	@Test
	public void logoutEmptiesTheStoreAndShowsThePopupAgain() throws Exception {
		guestLogin();
		host.answer("Sign in", "p1"); // the Play Games sign-in that a login starts
		assertNotNull(GoogleSignIn.getLastSignedInAccount(host.activity));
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
		loggedIn(guestLogin(), "10000002", "guest");

		TalsaRen.TalsaRenBind(host.activity, bindListener);
		host.step("click com_funapps_logingp");
		String out = host.answer("Sign in", "g1", "Gil", "g1@example.com");
		assertTrue(out, out.contains("toast: 이미 연동된 계정입니다.") && bound.remove("bind 2031 이미 연동된 계정입니다."));
		TalsaRen.TalsaRenBind(host.activity, bindListener);
		host.step("click com_funapps_logingp");
		host.answer("Sign in", "g2", "Gil", "g2@example.com");
		TalsaRen.TalsaRenBind(host.activity, bindListener);
		host.step("click com_funapps_loginfb");
		facebook("ann");
		assertEquals("[google 0 10000002, facebook 0 10000002]", bound.toString());
	}

	@Test
	public void bindAppleFromThePersonCenter() throws Exception {
		guestLogin();
		host.step("PersonCenter");
		host.step("click relative_accountbind");
		host.step("click com_funapps_loginapple");
		String out = apple("001.a2");
		assertTrue(out, out.contains("OnPersonCenterDone\",\"code\":0,\"data\":{\"msg\":\"10000001\",\"type\":\"apple\"}"));
	}
}
