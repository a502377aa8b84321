package com.talsaren.basket.lmsdk4unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

/**
 * The start: plays the part of the Unity game, which is not rebuilt. It starts the server stand-in
 * on a free loopback port, points talsaren.server at it, starts MyApplication and MainActivity as
 * Android does, then plays the script named by -Dscript: one MainActivity method and its arguments
 * a line (called by name, as Unity's AndroidJavaObject does; quote an argument with spaces), or the
 * user's part: "click ID" on the dialog or screen in front (ID may also be a view's text or hint),
 * "type ID TEXT", "grant" or "deny" for a permission prompt, and "open" to bring up the screen
 * MainActivity last started for a result, whose result goes back to MainActivity once it finishes.
 * After each line it prints what Unity received, each toast, the screen and the dialog in front.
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
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Plays one line and returns what the game and the user saw. */
	String step(String line) throws Exception {
		List<String> words = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		String name = words.get(0);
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
		for (Method method : MainActivity.class.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
				Object[] values = new Object[args.size()];
				for (int i = 0; i < values.length; i++) {
					Class<?> type = method.getParameterTypes()[i];
					values[i] = type == int.class ? Integer.valueOf(args.get(i))
							: type == boolean.class ? Boolean.valueOf(args.get(i)) : args.get(i);
				}
				Object result = method.invoke(activity, values);
				if (method.getReturnType() != void.class) {
					System.out.println("returned: " + result);
				}
				return;
			}
		}
		throw new IllegalArgumentException("MainActivity has no method " + name + " with " + args.size() + " arguments");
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
		collect(screen.getWindow().getDecorView(), fields);
		for (int i = 0; i < texts.length; i++) {
			fields.get(i).setText(texts[i]);
		}
		return out.append(step("click \"" + button + "\"")).toString();
	}

	private static void collect(View view, List<EditText> into) {
		if (view instanceof EditText) {
			into.add((EditText) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), into);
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
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			Toast toast = toasts.get(toastsSeen);
			out.append("toast: ").append(toast.getView() != null ? texts(toast.getView())
					: ReflectionHelpers.getField(shadowOf(toast), "text")).append('\n');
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
