/*
 * Covers purchases through Google Play, ONE store and Galaxy Store, receipt checks, the purchase
 * log file and Play Games sign-in, each test driving one GameHost. INIT and LOGIN bring the game
 * to a logged-in guest, and play runs such scripts in order. Tests flip static testPaid switches
 * on the billing clients and swap server contexts to force payments or server failures. Because
 * those statics outlive a test, reset clears the switches, sets TalsaRen.IAP_FAILED back to 1 and
 * stops the server after each one. Assertions read the reports and the marks, receipts and logs
 * recorded by host.server.
 */
package com.talsaren.basket.lmsdk4unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.iap.googleinapp.googleverify.TalsaRenGoogleLeaderboards;
import com.iap.googleinapp.googleverify.TalsaRenGooglePurchaseVerify;
import com.iap.samsung.TalsaRenSamSungPurchase;
import com.iap.tstore.TalsaRenTstoreFinish;
import com.onestore.iap.api.PurchaseClient;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.talsaren.android.TalsaRen;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Purchases (Google Play, ONE store, Galaxy Store), their records, and Play Games, through GameHost. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
	/**
	 * Order matters: each step answers the screen the step before it opened, so the init ends at
	 * the confirmation.
	 */
	private static final String[] INIT = { "lemonInit 10200180 ko-kr Game", "click imageview", "grant",
			"click com_funapps_buttonyes" };
	/**
	 * Logs in as a guest; LOGIN needs INIT to have run first.
	 */
	private static final String[] LOGIN = { "lemonLogin", "click com_funapps_guest", "click btn_ok" };

	private final GameHost host = new GameHost();

	@After
	public void reset() {
		BillingClient.testPaid = false;
		PurchaseClient.testPaid = false;
		IapHelper.testPaid = false;
		TalsaRen.IAP_FAILED = 1;
		host.server.stop();
	}

	/**
	 * Runs every line of each script in turn through host.step, ignoring the reports; an exception
	 * in any step ends the test.
	 */
	private void play(String[]... scripts) throws Exception {
		for (String[] script : scripts) {
			for (String line : script) {
				host.step(line);
			}
		}
	}

	@Test
	public void googlePlayV3() throws Exception {
		host.start();
		play(INIT, LOGIN);
		// Called directly, the purchase returns with the loading dialog still up; after settle the
		// unpaid purchase reports code 105 and the dialog is gone.
		host.activity.googlePlayV3("ext1", "gem100", "s1");
		assertTrue(host.report().contains("Loading..."));
		host.settle();
		String out = host.report();
		assertTrue(out, out.contains("\"callbackType\":\"OnPurchaseDone\",\"code\":105"));
		assertFalse(out.contains("Loading..."));

		// A paid purchase whose verification fails reports code 1 with that data. The second
		// recorded mark belongs to this purchase, and the first receipt carries cid 13 with the
		// same ext, item and server.
		BillingClient.testPaid = true;
		out = host.step("googlePlayV3 ext2 gem100 s1");
		assertTrue(out, out.contains("\"callbackType\":\"OnPurchaseDone\",\"code\":1,\"data\":\"验证票据失败\""));
		assertFalse(out.contains("Loading..."));
		Map<String, String> mark = host.server.marks.get(1);
		assertEquals("ext2 gem100 s1 10000001", mark.get("pay_ext") + " " + mark.get("item") + " " + mark.get("server_id") + " " + mark.get("uid"));
		Map<String, String> receipt = host.server.receipts.get(0);
		assertEquals("13 ext2 gem100 s1", receipt.get("cid") + " " + receipt.get("pay_ext") + " " + receipt.get("item") + " " + receipt.get("server_id"));
		// The order id must have the GPA. prefix and the token must not be empty.
		assertTrue(receipt.get("orderId").startsWith("GPA.") && !receipt.get("token").isEmpty());

		// A transport error, then 300 replies: five posts in all, each retry with the loading dialog.
		AtomicInteger posts = new AtomicInteger();
		host.server.http.removeContext("/pay/google");
		// Drains the request body before replying: the first post gets 500 and every later one
		// gets 200 with a code 300 body.
		host.server.http.createContext("/pay/google", ex -> {
			byte[] busy = "{\"code\":300,\"message\":\"busy\",\"data\":{}}".getBytes(StandardCharsets.UTF_8);
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(posts.incrementAndGet() == 1 ? HttpURLConnection.HTTP_INTERNAL_ERROR : HttpURLConnection.HTTP_OK, busy.length);
			ex.getResponseBody().write(busy);
			ex.close();
		});
		out = host.step("googlePlayV3 ext3 gem100 s1");
		// The reported data is the code of the last reply, "300", and the loading dialog is closed
		// after the final attempt.
		assertEquals(5, posts.get());
		assertTrue(out, out.contains("\"callbackType\":\"OnPurchaseDone\",\"code\":1,\"data\":\"300\""));
		assertFalse(out.contains("Loading..."));
	}

	@Test
	public void tstorePurchase() throws Exception {
		host.start();
		play(INIT, LOGIN);
		// Connected, billing checked, nothing left over: the purchase screen is up behind the loading dialog.
		assertTrue(host.step("TstorePurchase ext1 gem100 s1").contains("Loading..."));
		assertFalse(host.step("open").contains("Loading..."));

		// Paid, but the purchase fails the signature check: neither consumed nor reported.
		PurchaseClient.testPaid = true;
		host.step("TstorePurchase ext2 gem100 s1");
		String out = host.step("open");
		assertFalse(out, out.contains("Loading...") || out.contains("OnPurchaseDone"));
		assertTrue(host.server.receipts.isEmpty());

		// The consumed purchase's report meets a server error, then a missing page: each reaches the game as a failure.
		String failed = "\"callbackType\":\"OnPurchaseDone\",\"code\":1,\"data\":\"支付失败\"";
		// Replies 500 with no body (length -1), so the report of the consumed purchase fails at
		// the server.
		host.server.http.removeContext("/pay/onestore");
		host.server.http.createContext("/pay/onestore", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
			ex.close();
		});
		// Reports a consumed purchase directly with fixed values; settle lets the post and its
		// callback finish.
		TalsaRenTstoreFinish.LMTsotreFinsh(host.activity, "com.game", "app1", "t1", "gem100", "s1", "ext3", "o1", "");
		host.settle();
		out = host.report();
		assertTrue(out, out.contains(failed));
		// With the context removed and none added, the same path is no longer served, giving the
		// second failure.
		host.server.http.removeContext("/pay/onestore");
		TalsaRenTstoreFinish.LMTsotreFinsh(host.activity, "com.game", "app1", "t1", "gem100", "s1", "ext3", "o1", "");
		host.settle();
		out = host.report();
		assertTrue(out, out.contains(failed));
	}

	@Test
	public void samsungPurchase() throws Exception {
		host.start();
		// The server config gets goalId 2, after which the test expects the Galaxy Store helper to
		// run in production mode.
		host.server.data.setProperty("config.goalId", "2");
		play(INIT, LOGIN);
		List<String> results = new ArrayList<>();
		// Unpaid, the purchase ends with the cancel toast. The later check that results holds one
		// entry shows this listener was never called.
		TalsaRenSamSungPurchase.samsumgPurchase(host.activity, "gem100", "s1", "ext1", (code, msg) -> results.add(code + " " + msg));
		host.settle();
		String out = host.report();
		assertEquals(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION, ReflectionHelpers.getStaticField(TalsaRenSamSungPurchase.class, "IAP_MODE"));
		assertTrue(out, out.contains("toast: Payment is canceled."));
		assertFalse(out.contains("Loading..."));

		IapHelper.testPaid = true;
		TalsaRenSamSungPurchase.samsumgPurchase(host.activity, "gem100", "s1", "ext2", (code, msg) -> results.add(code + " " + msg));
		host.settle();
		assertEquals("[1 验证票据失败]", results.toString());
		Map<String, String> receipt = host.server.receipts.get(0);
		// The Galaxy Store receipt carries cid 30, the ext, item and server of the paid call, and
		// a non-empty purchase id.
		assertEquals("30 ext2 gem100 s1", receipt.get("cid") + " " + receipt.get("pay_ext") + " " + receipt.get("item") + " " + receipt.get("server_id"));
		assertFalse(receipt.get("purchaseID").isEmpty());
		assertFalse(host.report().contains("Loading..."));
	}

	@Test
	public void receiptCheckAndPurchaseLog() throws Exception {
		host.start();
		play(INIT);
		// The receipt check posts item, package name and token, in that order of arguments.
		TalsaRenGooglePurchaseVerify.TalsaRenGooglePurchaseVerify("gem100", "com.game", "tok1");
		host.settle();
		assertEquals("gem100 com.game tok1", host.server.receipts.get(0).get("item") + " "
				+ host.server.receipts.get(0).get("package_name") + " " + host.server.receipts.get(0).get("token"));

		// The first record makes today's file; the second is added to it; each time the file is uploaded.
		TalsaRen.instaceManage.TalsaRenPurchaseLogManage(host.activity, "ext1", "1.99", "USD", "s1", "gem100", "com.game", "GPA.1", "tok1");
		host.settle();
		TalsaRen.instaceManage.TalsaRenPurchaseLogManage(host.activity, "ext2", "1.99", "USD", "s1", "gem100", "com.game", "GPA.2", "tok2");
		host.settle();
		// The log lives under lemon_docs/pay_log in the files directory, named by createFileName
		// for the current day.
		File log = new File(host.activity.getFilesDir(), "lemon_docs/pay_log/" + TalsaRen.Log_instace.createFileName(host.activity));
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertEquals(2, host.server.logs.size());
		// Each upload sends the whole file: the second equals the file, and the file starts with
		// the first upload, so the second record was appended.
		assertEquals(text, new String(host.server.logs.get(1), StandardCharsets.UTF_8));
		assertTrue(text, text.startsWith(new String(host.server.logs.get(0), StandardCharsets.UTF_8)) && text.contains("\"orderId\":\"GPA.2\""));
	}

	@Test
	public void playGames() throws Exception {
		host.start();
		play(INIT, LOGIN);
		// Login started the Games sign-in; cancelled, the next achievements request signs in again.
		assertTrue(host.step("open").contains("screen: StandInSignInActivity"));
		host.step("click Cancel");
		host.step("GoogleShowAchievementsRequested");
		// Signs in as g1 from the opened screen, then submits ach1 under that account.
		play(new String[] { "open", "type \"Account id\" g1", "click \"Sign in\"", "GoogleSubmitAchievements ach1" });
		// ach2 is submitted with 3 steps and lb1 with 1200; the screens opened next must list
		// both.
		TalsaRen.GoogleSubmitAchievementsRequested(host.activity, "ach2", 3);
		TalsaRen.GoogleSubmitLeaderboards(host.activity, "lb1", 1200);
		host.step("GoogleShowAchievementsRequested");
		String out = host.step("open");
		assertTrue(out, out.contains("screen: StandInGamesActivity [Achievements:] [ach1] [ach2: 3 steps]"));
		host.step("click Close");
		TalsaRen.GoogleshowLeaderboards(host.activity, "lb1");
		out = host.step("open");
		assertTrue(out, out.contains("screen: StandInGamesActivity [Leaderboard lb1] [g1: 1200]"));
		host.step("click Close");

		// Signed in with no client yet, as in a new process that remembers the account.
		TalsaRenGoogleLeaderboards.mGoogleSignInClient = null;
		// Logout reports code 0, clears the last signed-in account and logs a successful sign-out
		// even without a client.
		assertTrue(host.step("lemonLogout").contains("\"callbackType\":\"OnLogoutDone\",\"code\":0"));
		assertNull(GoogleSignIn.getLastSignedInAccount(host.activity));
		assertTrue(ShadowLog.getLogsForTag(TalsaRenGoogleLeaderboards.TAG).stream().anyMatch(l -> l.msg.equals("signOut(): success")));
	}
}
