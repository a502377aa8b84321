package com.talsaren.basket.lmsdk4unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dalvik.system.CloseGuard;

import com.quavoto.authorization.httpconst.TalsaRenHttpConstant;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

/**
 * The start: plays the part of the Unity game, which is not rebuilt. It starts the server stand-in
 * on a free loopback port, points talsaren.server at it, starts MyApplication and MainActivity as
 * Android does, then plays the script named by -Dscript: one MainActivity method and its arguments
 * a line (called by name, as Unity's AndroidJavaObject does; quote an argument with spaces, in
 * double or single quotes), or a static method as package.Class.method (AndroidJavaClass.CallStatic),
 * where the word "activity" stands for a Context or Activity and "listener" for a listener that
 * prints each call it gets; or the user's part: "click ID" on the dialog or screen in front (ID may
 * also be a view's text or hint), "type ID TEXT", "grant" or "deny" for a permission prompt, "open"
 * to bring up the screen MainActivity last started for a result, whose result goes back to
 * MainActivity once it finishes, and "page NAME" on the Facebook or Apple page in front to sign in
 * as NAME ("page close" closes the Apple page). After each line it prints what Unity and the
 * listeners received, each toast, the screens started, the screen and the dialog in front.
 *
 * mvn -B test -Dtest=GameHost -Dscript=examples/init-login.txt
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

	GameServer server;
	MainActivity activity;
	private int messagesSeen;
	private int toastsSeen;
	/** The screen "open" brought up, in front until it finishes, and the intent that started it. */
	Activity screen;
	private Intent screenIntent;
	private int startedSeen;
	private final List<String> heard = new ArrayList<>();

	@Test
	public void play() throws Exception {
		start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			System.out.print(step(line));
		}
		server.stop();
	}

	/** Statics in which the SDK keeps dialogs, preferences and its database from an earlier start. */
	private static final String[] KEPT = { "com.talsaren.android.personcenter.TalsaRenPermissions.rootView",
			"com.talsaren.android.TalsaRenPermissionSharedPreferences.preferences",
			"com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences.preferences",
			"com.quavoto.useragree.TalsaRenUserAgrees.dialogUserAgree",
			"com.quavoto.useragree.TalsaRenUserAgrees.dialoglinear",
			"com.talsaren.android.personcenter.TalsaRenPersoncenter.rootView",
			"com.talsaren.android.personcenter.TalsaRenPersoncenter.dialoglinear",
			"com.talsaren.android.dialog.TalsaRenProgressDialogUtil.instance",
			"com.quavoto.TalsaRenLemonLoginCenters.rootView",
			"com.quavoto.TalsaRenLemonLoginCenterFirst.dialogs",
			"com.sqlite.TalsaRenDBHelper.instance" };

	void start() throws Exception {
		// As in a new process, whatever an earlier start in this JVM left there goes.
		for (String kept : KEPT) {
			Class<?> type = Class.forName(kept.substring(0, kept.lastIndexOf('.')));
			Object old = ReflectionHelpers.getStaticField(type, kept.substring(kept.lastIndexOf('.') + 1));
			if (old instanceof AutoCloseable) {
				((AutoCloseable) old).close();
			}
			ReflectionHelpers.setStaticField(type, kept.substring(kept.lastIndexOf('.') + 1), null);
		}
		server = GameServer.start(0);
		System.setProperty("talsaren.server", "http://127.0.0.1:" + server.http.getAddress().getPort());
		UnityPlayer.received.clear();
		// A device has an Android id (TalsaRen.UUID, the guest account's id); Robolectric gives none.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// A release build logs no cursor left to the collector; Robolectric logs each with a stack trace.
		CloseGuard.setEnabled(false);
		// A device always holds the sticky battery broadcast; Robolectric holds none.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Plays one line and returns what the game and the user saw. */
	String step(String line) throws Exception {
		List<String> words = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
		}
		String name = words.get(0);
		startedSeen = started().size();
		if (name.equals("click")) {
			find(words.get(1)).performClick();
		} else if (name.equals("type")) {
			((TextView) find(words.get(1))).setText(words.get(2));
		} else if (name.equals("open")) {
			screenIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
			screen = Robolectric.buildActivity(Class.forName(screenIntent.getComponent().getClassName())
					.asSubclass(Activity.class), screenIntent).setup().get();
		} else if (name.equals("grant") || name.equals("deny")) {
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			int[] results = new int[request.requestedPermissions.length];
			for (int i = 0; i < results.length; i++) {
				results[i] = name.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			}
			if (name.equals("grant")) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			}
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		} else if (name.equals("page")) {
			page(words.get(1));
		} else {
			call(name, words.subList(1, words.size()));
		}
		settle();
		if (screen != null && screen.isFinishing()) {
			shadowOf(activity).receiveResult(screenIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			screen = null;
			settle();
		}
		return report();
	}

	private void call(String name, List<String> args) throws Exception {
		// package.Class.method is a static call; a class without a package is MainActivity's.
		String className = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : MainActivity.class.getName();
		Class<?> owner = Class.forName(className.contains(".") ? className : MainActivity.class.getPackage().getName() + "." + className);
		name = name.substring(name.lastIndexOf('.') + 1);
		for (Method method : owner.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.size()
					&& (owner == MainActivity.class || Modifier.isStatic(method.getModifiers()))) {
				Object[] values = new Object[args.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = value(method.getParameterTypes()[i], args.get(i));
				}
				Object result = method.invoke(activity, values);
				if (method.getReturnType() != void.class) {
					System.out.println("returned: " + result);
				}
				return;
			}
		}
		throw new IllegalArgumentException(owner.getSimpleName() + " has no method " + name + " with " + args.size() + " arguments");
	}

	/** An argument as Unity hands it: the current activity, a listener (AndroidJavaProxy), a number or a text. */
	private Object value(Class<?> type, String arg) {
		if (arg.equals("activity") && type.isInstance(activity)) {
			return activity;
		}
		if (arg.equals("listener") && type.isInterface()) {
			return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, params) -> {
				if (method.getDeclaringClass() == Object.class) {
					return method.getName().equals("equals") ? proxy == params[0]
							: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
				}
				synchronized (heard) {
					heard.add(method.getName() + " " + Arrays.toString(params));
				}
				return null;
			});
		}
		return type == int.class ? Integer.valueOf(arg) : type == long.class ? Long.valueOf(arg)
				: type == float.class ? Float.valueOf(arg) : type == boolean.class ? Boolean.valueOf(arg) : arg;
	}

	/** Every screen started so far, in order. */
	private static List<Intent> started() {
		return ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedActivities");
	}

	/** The browser's part on the Facebook or Apple page in front: the user signs in as name, or closes it. */
	private void page(String name) throws Exception {
		WebView web = web();
		String url = web == null ? "" : shadowOf(web).getLastLoadedUrl();
		if (url.startsWith(TalsaRenHttpConstant.fb_Token) && url.contains("client_id=" + TalsaRenAdstrack.AppId_fb)) {
			// The dialog page redirects to the redirect page, which the web view starts.
			HttpURLConnection page = (HttpURLConnection) new URL(url + "&name=" + name).openConnection();
			page.setInstanceFollowRedirects(false);
			shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
		} else if (url.contains("client_id=" + TalsaRenAdstrack.Apple_ClientID + "&redirect_uri=" + TalsaRenAdstrack.Apple_RedirectUri)
				&& url.contains("&state=" + TalsaRenAdstrack.Apple_State)) {
			// Apple's sign-in service is not rebuilt: the page ends at the redirect, signed in as name or closed.
			String token = "e30." + Base64.encodeToString(("{\"sub\":\"" + name + "\"}").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".sig";
			String query = name.equals("close") ? "?event=close" : "?param=" + URLEncoder.encode("{\"state\":\"" + TalsaRenAdstrack.Apple_State
					+ "\",\"code\":\"c1\",\"id_token\":\"" + token + "\"}", "UTF-8");
			shadowOf(web).getWebViewClient().onPageFinished(web, TalsaRenAdstrack.Apple_RedirectUri + query);
		} else {
			throw new IllegalStateException("no Facebook or Apple page in front: " + url);
		}
	}

	/** The web view of the newest showing dialog that has one, or null. */
	static WebView web() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			List<WebView> webs = new ArrayList<>();
			if (shown.get(i).isShowing()) {
				collect(shown.get(i).getWindow().getDecorView(), WebView.class, webs);
			}
			if (!webs.isEmpty()) {
				return webs.get(0);
			}
		}
		return null;
	}

	/** Runs the main looper until it and the SDK's request threads are idle. */
	void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				busy |= t.isAlive() && t.getName().startsWith("Thread-");
			}
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	/** The screen in front, or else the dialog in front, or else the activity. */
	View front() {
		if (screen != null) {
			return screen.getWindow().getDecorView();
		}
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
	}

	/** The showing dialog shown last, or null. */
	private static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/**
	 * The user's part on the screen MainActivity started last for a result: opens it, types the
	 * texts into its fields in order and clicks the button; returns what was seen.
	 */
	String answer(String button, String... texts) throws Exception {
		StringBuilder out = new StringBuilder(step("open"));
		List<EditText> fields = new ArrayList<>();
		collect(screen.getWindow().getDecorView(), EditText.class, fields);
		for (int i = 0; i < texts.length; i++) {
			fields.get(i).setText(texts[i]);
		}
		return out.append(step("click \"" + button + "\"")).toString();
	}

	/** The views of this type in the tree, in order. */
	private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
		if (type.isInstance(view)) {
			into.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, into);
			}
		}
	}

	View find(String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		if (id == 0) {
			id = activity.getResources().getIdentifier(idName, "id", "android");
		}
		View view = id != 0 ? front().findViewById(id) : labelled(front(), idName);
		if (view == null) {
			throw new IllegalArgumentException("no view " + idName + " in front");
		}
		return view;
	}

	/** The view showing this text or hint. */
	private static View labelled(View view, String label) {
		if (view instanceof TextView && (label.equals(((TextView) view).getText().toString())
				|| label.equals(String.valueOf(((TextView) view).getHint())))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = labelled(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	String report() {
		StringBuilder out = new StringBuilder();
		synchronized (UnityPlayer.received) {
			for (; messagesSeen < UnityPlayer.received.size(); messagesSeen++) {
				String[] msg = UnityPlayer.received.get(messagesSeen);
				out.append("unity: ").append(msg[0]).append('.').append(msg[1]).append(' ').append(msg[2]).append('\n');
			}
		}
		synchronized (heard) {
			for (String call : heard) {
				out.append("listener: ").append(call).append('\n');
			}
			heard.clear();
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			Toast toast = toasts.get(toastsSeen);
			out.append("toast: ").append(toast.getView() != null ? texts(toast.getView())
					: ReflectionHelpers.getField(shadowOf(toast), "text")).append('\n');
		}
		List<Intent> started = started();
		for (; startedSeen < started.size(); startedSeen++) {
			out.append("started: ").append(started.get(startedSeen)).append('\n');
		}
		if (screen != null) {
			out.append("screen: ").append(screen.getClass().getSimpleName()).append(shown(screen.getWindow().getDecorView())).append('\n');
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			out.append("dialog:");
			describe(dialog.getWindow().getDecorView(), out);
			out.append('\n');
		}
		return out.toString();
	}

	/** The texts of a screen's views, each in brackets. */
	private static String shown(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(shown(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		return out.toString().trim();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() > 0 && (view.isClickable() || view instanceof TextView)) {
			out.append(" [").append(view.getResources().getResourceEntryName(view.getId()));
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			out.append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
