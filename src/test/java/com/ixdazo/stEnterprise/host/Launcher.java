package com.ixdazo.stEnterprise.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.*;
import android.widget.*;

import com.ixdazo.stEnterprise.ShowActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;

import stub.cpos.CposStubServer;

/**
 * `./run`: the app under Robolectric with the CPOS stand-in, driven by line commands on stdin; the top screen is printed
 * after each. Does Android's part Robolectric lacks: the activity stack (starts, CLEAR_TOP, finish, results), the
 * contents of a TabActivity's tabs, and the dialog or popup on top. Not a test: surefire excludes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
	/**
	 * ordered so Math.min(st, PAUSED) caps a state at paused
	 */
	static final int STOPPED = 0, PAUSED = 1, RESUMED = 2;
	static final String HELP = "commands: show | tap ID | type ID TEXT | drag ID PIXELS | scroll ID | item ID N | back"
			+ " | grant [PERMISSION] | deny | wait SECONDS | start CLASS [KEY=VALUE ...] | net on|off | toast | shot FILE.png"
			+ "   (ID: an id name, a text, or a Class#n name from show)";

	/** an activity the host runs: on the stack, or the content of a tab */
	static class Act {
		final ActivityController<? extends Activity> c;
		final Activity a;
		int state = PAUSED, request = -1, tab = -1;
		Act caller;
		final Map<Integer, Act> tabs = new HashMap<>();

		Act(Class<? extends Activity> cls, Intent in) {
			c = Robolectric.buildActivity(cls, in);
			a = c.get();
		}

		View decor() {
			return a.getWindow().getDecorView();
		}
	}

	final List<Act> stack = new ArrayList<>();
	/**
	 * permission requests already answered
	 */
	final Set<Object> granted = new HashSet<>();
	/** names show gives tappable views that have neither id nor text (Class#n), for tap */
	final Map<String, View> handles = new HashMap<>();
	Application app;
	PrintStream out;
	/**
	 * how many of the shown toasts are printed; each prints once, in order
	 */
	int toastsSeen;

	public static void main(String[] args) {
		// run as a JUnit test so Robolectric's runner builds the Android sandbox; exit code 1 on
		// failure
		Result r = JUnitCore.runClasses(Launcher.class);
		for (Failure f : r.getFailures())
			System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		CposStubServer server = boot(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;)
			step(line);
		server.stop();
	}

	/** the stand-in server, the JVM proxy setting pointing at it, a position, then the app's start (tests begin here too) */
	public CposStubServer boot(PrintStream o) {
		out = o;
		// errors on background threads are printed, not lost
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> fault("thread " + t.getName(), e));
		// port 0 takes a free port
		CposStubServer server = CposStubServer.start(0);
		// plain http to any host, such as the serviceUrl set in HostedApp, goes to the stub server
		// as proxy; https does not follow http.proxyHost
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = RuntimeEnvironment.getApplication();
		// set before the app starts, so its first fix is this one
		position(39.915, 116.404, "北京市");
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, ShowActivity.class), -1);
		settle(1000);
		return server;
	}

	/** one command line, then the top screen */
	void step(String line) {
		if ((line = line.trim()).isEmpty())
			return;
		out.println("> " + line);
		try {
			// a limit of 3 keeps the spaces in type's text: "type a b c" types "b c"
			if (command(line.split("\\s+", 3), line)) {
				// only a known command settles and shows; an unknown one prints HELP
				settle(400);
				show();
			}
		} catch (Throwable e) {
			fault(line, e);
		}
	}

	/** for tests: one command line, and what it printed */
	public String exec(String line) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		PrintStream keep = out;
		// restored in finally even when the step throws
		out = new PrintStream(b, true, StandardCharsets.UTF_8);
		try {
			step(line);
		} finally {
			out = keep;
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	/** a position through Android's location service, and the city its Geocoder gives there */
	public void position(double lat, double lng, String city) {
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setLocationEnabled(true);
		// both providers, so either kind of request gets the fix; a current time keeps it from
		// looking old
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(p);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setAccuracy(20);
			l.setTime(System.currentTimeMillis());
			lm.setProviderEnabled(p, true);
			lm.setLastKnownLocation(p, l);
		}
		HostGeocoder.locality = city;
	}

	boolean command(String[] w, String line) throws Exception {
		switch (w[0]) {
		case "show" -> { }
		case "tap" -> tap(find(w[1]));
		// type without text clears the field
		case "type" -> ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
		case "drag" -> drag(find(w[1]), Float.parseFloat(w[2]), 20);
		case "item" -> item((AdapterView<?>) find(w[1]), Integer.parseInt(w[2]));
		case "scroll" -> { // a slow finger up most of the view: a list scrolls on, and Android reports its scroll states
			View v = find(w[1]);
			drag(v, -0.8f * v.getHeight(), 100);
		}
		case "back" -> back();
		case "grant", "deny" -> {
			if (w.length > 1) // the user turning a permission on in Settings
				shadowOf(app).grantPermissions(w[1]);
			else
				grant(w[0].equals("grant"));
		}
		// fractions work: wait 0.5 is 500 ms
		case "wait" -> settle((long) (Double.parseDouble(w[1]) * 1000));
		// the whole line, since extras can be many
		case "start" -> start(line.split("\\s+"));
		case "net" -> net(w[1].equals("on"));
		case "toast" -> out.println("[latest toast] " + Objects.toString(ShadowToast.getTextOfLatestToast(), "(none)"));
		case "shot" -> shot(w[1]);
		default -> {
			out.println(HELP);
			return false;
		}
		}
		return true;
	}

	/** lets the app's clock and threads run for ms of real time, doing the host's part as things happen */
	void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// do-while: at least one 50 ms step runs even for 0 ms
		do {
			try {
				// the real sleep lets the app's network threads work; idleFor moves the main
				// looper's clock the same 50 ms, so delayed posts run in step with real time
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				duties();
			} catch (Throwable e) {
				fault("main thread", e);
			}
			List<Toast> ts = shadowOf(app).getShownToasts();
			for (; toastsSeen < ts.size(); toastsSeen++)
				out.println("[toast] " + ReflectionHelpers.getField(Shadow.extract(ts.get(toastsSeen)), "text"));
		} while (System.currentTimeMillis() < end);
	}

	void duties() {
		// repeats until a pass changes nothing, since opening or closing one activity can start or
		// finish another
		for (boolean changed = true; changed;) {
			List<ShadowActivity.IntentForResult> started = new ArrayList<>();
			for (ShadowActivity.IntentForResult f; (f = shadowOf(app).getNextStartedActivityForResult()) != null;)
				started.add(0, f); // it hands out the latest first
			// drops the plain start list too, so no start is opened twice
			shadowOf(app).clearNextStartedActivities();
			changed = !started.isEmpty();
			for (ShadowActivity.IntentForResult f : started)
				open(f.intent, f.requestCode);
			for (Act s : new ArrayList<>(stack)) {
				for (Act t : s.tabs.values())
					if (t.a.isFinishing() && !s.a.isFinishing()) { // as Android's Activity.finishFromChild
						out.println("[" + t.a.getClass().getSimpleName() + " (a tab) finished, so its "
								+ s.a.getClass().getSimpleName() + " finishes]");
						s.a.finish();
					}
				if (s.a.isFinishing()) {
					close(s);
					changed = true;
					// the stack changed under the loop: start the pass again
					break;
				}
				changed |= tabs(s);
			}
		}
	}

	Act top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** the activity that has the user's attention: the current tab's content of the top one, or the top one */
	Act focus() {
		Act t = top();
		// tab -1 or a tab without an activity maps to null, so the top one itself
		return t == null || t.tabs.get(t.tab) == null ? t : t.tabs.get(t.tab);
	}

	Class<? extends Activity> activityClass(Intent in) {
		try {
			// only the app's own activities; other packages and unknown classes give null
			if (in.getComponent() != null && in.getComponent().getPackageName().equals(app.getPackageName()))
				return Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException | ClassCastException e) {
			// not an activity of the app
		}
		return null;
	}

	/** Android starting an activity: on top of the stack (CLEAR_TOP: in place of the instance there and all above it) */
	void open(Intent in, int request) {
		Class<? extends Activity> cls = activityClass(in);
		// a permission request opens nothing; grant or deny answers it
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(in.getAction())) // Android's permission dialog
			out.println("[the app asks for " + String.join(", ", in.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
					+ ": `grant` or `deny` answers]");
		else if (cls == null) {
			out.println("[intent to another app: " + in + (in.getExtras() != null ? " " + in.getExtras() : "") + "]");
			if (in.getData() != null) // Intent.toString hides most of it
				out.println("[  its data: " + in.getDataString() + "]");
		}
		if (cls == null)
			return;
		// the caller is taken before CLEAR_TOP can destroy it; close then sends no result to a
		// destroyed one
		Act caller = request >= 0 ? focus() : null;
		// clears from the lowest instance of the class: it and all above are destroyed, and a new
		// instance is started, never reused
		if ((in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
			for (int i = 0; i < stack.size(); i++)
				if (stack.get(i).a.getClass() == cls) {
					while (stack.size() > i)
						destroy(stack.remove(stack.size() - 1));
					break;
				}
		Act below = top(), s = new Act(cls, in);
		s.caller = caller;
		s.request = request;
		// below is paused before the new one is set up and stopped only after, in Android's order
		if (below != null)
			set(below, PAUSED);
		stack.add(s);
		try {
			s.c.setup();
			s.state = RESUMED;
		} catch (RuntimeException e) {
			stack.remove(s);
			if (below != null)
				set(below, RESUMED);
			throw e;
		}
		if (below != null)
			set(below, STOPPED);
	}

	/** an activity that called finish(): off the stack, its result to its caller, the one below resumed */
	void close(Act s) {
		// read before the removal changes top
		boolean wasTop = s == top();
		set(s, PAUSED);
		if (s.caller != null && !s.caller.a.isDestroyed())
			shadowOf(s.caller.a).callOnActivityResult(s.request, shadowOf(s.a).getResultCode(), shadowOf(s.a).getResultIntent());
		stack.remove(s);
		if (wasTop && top() != null)
			set(top(), RESUMED);
		destroy(s);
	}

	void destroy(Act s) {
		// tab contents are destroyed before their activity
		for (Act t : s.tabs.values())
			destroy(t);
		set(s, STOPPED);
		s.c.destroy();
	}

	/** moves an activity (and its tabs' contents: the current one with it, the others at most paused) to a state */
	void set(Act s, int st) {
		// up from STOPPED needs restart before resume; down from RESUMED pauses first, then stops
		// only if asked
		if (st != s.state) {
			if (st == RESUMED) {
				if (s.state == STOPPED)
					s.c.restart();
				s.c.resume();
			} else {
				if (s.state == RESUMED)
					s.c.pause();
				if (st == STOPPED)
					s.c.stop();
			}
			s.state = st;
		}
		// runs even when s itself kept its state; e.g. st RESUMED: current tab resumed, others
		// paused; st STOPPED: all stopped
		for (Map.Entry<Integer, Act> t : s.tabs.entrySet())
			set(t.getValue(), t.getKey() == s.tab ? st : Math.min(st, PAUSED));
	}

	/** a TabActivity's current tab: its content activity is started (once) and shown in the tab content, as Android does */
	boolean tabs(Act s) {
		if (!(s.a instanceof TabActivity) || s.a.isFinishing())
			return false;
		TabHost host = ((TabActivity) s.a).getTabHost();
		TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(host)).getCurrentTabSpec();
		int cur = host.getCurrentTab();
		// false when the tab is unchanged, which lets duties stop looping
		if (cur == s.tab || spec == null)
			return false;
		Act old = s.tabs.get(s.tab), t = s.tabs.get(cur);
		if (old != null)
			old.decor().setVisibility(View.GONE);
		s.tab = cur;
		if (t == null) {
			Intent in = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
			// a tab whose content is a view, not an activity: the tab still counts as changed
			if (in == null)
				return true;
			t = new Act(activityClass(in), in);
			// no resume here: set below brings the new content to its parent's state
			t.c.create().start().postCreate(null);
			s.tabs.put(cur, t);
			((ViewGroup) s.a.findViewById(android.R.id.tabcontent)).addView(t.decor(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		t.decor().setVisibility(View.VISIBLE);
		set(s, s.state);
		return true;
	}

	static List<View> kids(View v) {
		List<View> l = new ArrayList<>();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			l.add(((ViewGroup) v).getChildAt(i));
		return l;
	}

	boolean onTop(Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity))
			c = ((ContextWrapper) c).getBaseContext();
		// a context that is no activity, such as the application, counts as on top
		return top() != null && (!(c instanceof Activity) || c == top().a || c == focus().a);
	}

	PopupWindow popup() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		// only the latest popup is looked at
		return p != null && p.isShowing() && p.getContentView() != null && onTop(p.getContentView().getContext()) ? p : null;
	}

	/** the popup's or dialog's window over the top activity, if one shows */
	View window() {
		if (popup() != null)
			return popup().getContentView().getRootView();
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		// newest dialog first
		for (int i = ds.size() - 1; i >= 0; i--)
			if (ds.get(i).isShowing() && onTop(ds.get(i).getContext()))
				return ds.get(i).getWindow().getDecorView();
		return null;
	}

	/** the top window's view roots, in search order */
	List<View> roots() {
		View w = window();
		// the tab content before the TabActivity's own views; without tabs both are the top decor
		return w != null ? List.of(w) : top() == null ? List.of() : List.of(focus().decor(), top().decor());
	}

	String name(View v) {
		try {
			if (v.getId() > 0)
				return (v.getResources().getResourcePackageName(v.getId()).equals("android") ? "android:" : "")
						+ v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			// an id made in code
		}
		return null;
	}

	View find(String id) {
		View h = handles.get(id);
		// a handle from the last show counts only while shown in a window now on top
		if (h != null && h.isShown() && roots().contains(h.getRootView()))
			return h;
		// ids before texts in every root: a text equal to an id loses
		for (boolean byText : new boolean[] { false, true })
			for (View root : roots())
				if ((root = find(root, id, byText)) != null)
					return root;
		throw new IllegalArgumentException("no visible view " + id + (window() != null ? " in the window on top (a dialog or popup)" : ""));
	}

	View find(View v, String id, boolean byText) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (byText ? v instanceof TextView && id.equals(((TextView) v).getText().toString()) : id.equals(name(v)))
			return v;
		for (View k : kids(v))
			if ((k = find(k, id, byText)) != null)
				return k;
		return null;
	}

	/** a tap: the view, or its nearest clickable ancestor; inside a list or grid row, that row; else a touch on its middle */
	void tap(View v) {
		for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
			// a row without its own click listener inside a list gets an item click at its
			// position
			if (t.getParent() instanceof AdapterView && !t.isClickable()) {
				AdapterView<?> av = (AdapterView<?>) t.getParent();
				int p = av.getPositionForView(t);
				av.performItemClick(t, p, av.getAdapter().getItemId(p));
				return;
			}
			if (t.isClickable() || t.isLongClickable()) {
				if (t.isEnabled())
					t.performClick();
				else
					out.println("[disabled: the tap does nothing]");
				return;
			}
		}
		// nothing clickable up the tree: raw touches on the middle, for views that take touches
		// themselves
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0));
	}

	/** a finger drawn over a view by dy px, centred on its middle, in steps of ms: down (dy > 0) pulls a list at its top, up scrolls it on */
	void drag(View v, float dy, int ms) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// starting half of dy below the middle centres the stroke on it; e.g. height 600, dy
		// -1000: from y 800 up to -200 in window px
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + (v.getHeight() - dy) / 2f;
		long now = SystemClock.uptimeMillis();
		// twelve events ms apart: DOWN at i 0, MOVEs by tenths of dy at 1..10, UP at 11 on the end
		// point (min(i, 10)); ms 20 takes 220 ms
		for (int i = 0; i <= 11; i++)
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + ms * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y + dy * Math.min(i, 10) / 10, 0));
	}

	View row(AdapterView<?> av, int p) {
		// a visible row is reused; an off-screen one is built fresh from the adapter
		int i = p - av.getFirstVisiblePosition();
		return i >= 0 && i < av.getChildCount() ? av.getChildAt(i) : av.getAdapter().getView(p, null, av);
	}

	void item(AdapterView<?> av, int n) {
		if (av instanceof Spinner) {
			av.setSelection(n);
			return;
		}
		// ListView positions count the headers, so item 0 is the first data row
		int p = n + (av instanceof ListView ? ((ListView) av).getHeaderViewsCount() : 0);
		View row = row(av, p);
		if (row.hasOnClickListeners()) // the adapter's own listener on the row
			row.performClick();
		else
			av.performItemClick(row, p, av.getAdapter().getItemId(p));
	}

	void back() {
		PopupWindow p = popup();
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		View w = window();
		// the popup, else the dialog, else the activity goes back
		if (p != null)
			p.dismiss();
		else if (w != null) {
			for (Dialog d : ds)
				if (d.getWindow().getDecorView() == w)
					d.onBackPressed(); // cancels it if cancelable
		} else if (top() != null) {
			Activity a = top().a;
			// down and up go through the activity so key overrides see them; onBackPressed only
			// when neither handled it
			boolean handled = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			handled |= a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			if (!handled && !a.isFinishing())
				a.onBackPressed();
		}
	}

	/** grants (or denies) what the app asked for (waiting up to 10 s for it to ask) */
	void grant(boolean yes) {
		// 100 tries with 100 ms settles: about 10 s
		for (int i = 0; i < 100; i++) {
			for (Act s : new Act[] { focus(), top() }) {
				ShadowActivity.PermissionsRequest r = s == null ? null : shadowOf(s.a).getLastRequestedPermission();
				// add is false for a request already answered, so only a new request is answered
				if (r != null && granted.add(r)) {
					if (yes)
						shadowOf(app).grantPermissions(r.requestedPermissions);
					out.println((yes ? "[granted " : "[denied ") + String.join(", ", r.requestedPermissions) + "]");
					int[] results = new int[r.requestedPermissions.length]; // all PERMISSION_GRANTED (0), or DENIED (-1)
					Arrays.fill(results, yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
					s.a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
					return;
				}
			}
			settle(100);
		}
		out.println("[the app asked for no permission]");
	}

	/** the connection lost (no active network) or back (Wi-Fi), and Android's CONNECTIVITY_ACTION broadcast */
	void net(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null means no active network
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Android starting a declared activity (CLASS: its name, or the end of it) with string extras; a value
	 * entity.NAME{"field":"text",...} (no spaces) is that entity of the app with those String fields, a Serializable extra
	 */
	void start(String[] w) throws Exception {
		Intent in = null;
		// when several names end the same, the last declared wins
		for (ActivityInfo ai : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
			if (ai.name.equals(w[1]) || ai.name.endsWith("." + w[1]))
				in = new Intent().setClassName(app, ai.name);
		if (in == null)
			throw new IllegalArgumentException("no declared activity " + w[1]);
		for (int i = 2; i < w.length; i++) {
			// the key is before the first '=', the value after it; e.g. "id=S01" gives "id" and
			// "S01", a word without '=' is both
			String k = w[i].replaceAll("=.*", ""), v = w[i].replaceFirst("^[^=]*=", "");
			if (v.matches("entity\\.\\w+\\{.*}")) {
				// resolved from the app package, e.g. entity.X is <package>.entity.X; it needs a
				// no-argument constructor
				Object o = Class.forName(app.getPackageName() + "." + v.substring(0, v.indexOf('{'))).getDeclaredConstructor().newInstance();
				org.json.JSONObject j = new org.json.JSONObject(v.substring(v.indexOf('{')));
				for (Iterator<String> f = j.keys(); f.hasNext();) {
					String n = f.next();
					ReflectionHelpers.setField(o, n, j.getString(n));
				}
				in.putExtra(k, (Serializable) o);
			} else
				in.putExtra(k, v);
		}
		// NEW_TASK as a start from outside an activity; duties then opens it
		app.startActivity(in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	void show() {
		Act t = top();
		View w = window();
		String name = t == null ? null : t.a.getClass().getSimpleName(), kind = popup() != null ? "Popup" : "Dialog";
		float alpha = t == null ? 1 : t.a.getWindow().getAttributes().alpha; // a window the app dimmed
		String dim = alpha < 1 ? " [window alpha " + alpha + "]" : "";
		// Class#n names hold only for the screen just printed
		handles.clear();
		if (t == null)
			out.println("== (no activity: the app is closed)");
		else if (w != null) {
			out.println("== " + kind + " (over " + name + ")");
			print(w, "  ");
			out.println("== " + name + " (under the " + kind.toLowerCase() + ")" + dim);
		} else
			out.println("== " + name + dim);
		if (t != null)
			print(t.decor(), "  ");
	}

	void print(View v, String ind) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		for (Map.Entry<Integer, Act> e : top().tabs.entrySet())
			if (e.getValue().decor() == v) {
				out.println(ind + "-- tab " + e.getKey() + ": " + e.getValue().a.getClass().getSimpleName());
				ind += "  ";
			}
		String id = name(v);
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
		// unnamed, textless, clickable views that are not lists get a numbered handle, numbered in
		// print order
		if (id == null && text.length() == 0 && v.isClickable() && !(v instanceof AdapterView)) {
			id = v.getClass().getSimpleName() + "#" + handles.size();
			handles.put(id, v);
		}
		// android: ids print only with text; lists always print, even empty
		if ((id != null && !id.startsWith("android:")) || text.length() > 0 || v instanceof AdapterView) {
			StringBuilder b = new StringBuilder(ind).append(id != null ? id + " " : "").append(v.getClass().getSimpleName());
			if (text.length() > 0)
				b.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
			else if (v instanceof TextView && ((TextView) v).getHint() != null)
				b.append(" [").append(((TextView) v).getHint()).append(']');
			if (v instanceof CompoundButton && ((CompoundButton) v).isChecked())
				b.append(" [checked]");
			if (handles.get(id) == v && v.getContentDescription() != null) // e.g. a map marker's icon
				b.append(" {").append(v.getContentDescription()).append('}');
			if (!v.isEnabled())
				b.append(" [disabled]");
			out.println(b);
			ind += "  ";
		}
		if (v instanceof AdapterView)
			rows((AdapterView<?>) v, ind);
		else
			for (View k : kids(v))
				print(k, ind);
	}

	/** a list's or grid's rows: "#N: the row's texts", header and footer rows labelled so */
	void rows(AdapterView<?> av, String ind) {
		int n = av.getAdapter() == null ? 0 : av.getAdapter().getCount();
		int h = av instanceof ListView ? ((ListView) av).getHeaderViewsCount() : 0;
		int f = av instanceof ListView ? ((ListView) av).getFooterViewsCount() : 0;
		for (int p = 0; p < n; p++) {
			List<String> texts = new ArrayList<>();
			texts(row(av, p), texts);
			// header and footer rows print only with text; data rows always
			if ((p >= h && p < n - f) || !texts.isEmpty())
				out.println(ind + (p < h ? "header" : p >= n - f ? "footer" : "#" + (p - h)) + ": " + String.join(" | ", texts));
		}
	}

	void texts(View v, List<String> acc) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			acc.add(((TextView) v).getText().toString().replace("\n", "\\n"));
		for (View k : kids(v))
			texts(k, acc);
	}

	/** a picture of the screen: the top activity, and the dialog or popup window over it */
	void shot(String file) throws Exception {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		Bitmap bm = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		// the TabWidget draws from its own selection, so it is synced first
		selectTabs(top().decor());
		top().decor().draw(c);
		View w = window();
		boolean dialog = w != null && popup() == null;
		if (w != null && w.getLayoutParams() instanceof WindowManager.LayoutParams) {
			if (dialog)
				c.drawColor(0x99000000);
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
			Rect r = new Rect();
			// without a gravity a dialog centres and a popup sits top-left, moved by lp.x and lp.y
			Gravity.apply(lp.gravity != 0 ? lp.gravity : dialog ? Gravity.CENTER : Gravity.TOP | Gravity.LEFT,
					w.getWidth(), w.getHeight(), new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, r);
			c.translate(r.left, r.top);
			w.draw(c);
		}
		// a relative name resolves against the run.dir property, else the working directory
		File f = new File(file).isAbsolute() ? new File(file) : new File(System.getProperty("run.dir", "."), file);
		try (FileOutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		out.println("[shot " + f.getPath() + "]");
	}

	/** Android's TabHost.setCurrentTab also selects that tab in its TabWidget (which draws from it); Robolectric's does not */
	void selectTabs(View v) {
		if (v instanceof TabHost && ((TabHost) v).getTabWidget() != null && ((TabHost) v).getCurrentTab() >= 0)
			((TabHost) v).getTabWidget().setCurrentTab(((TabHost) v).getCurrentTab());
		for (View k : kids(v))
			selectTabs(k);
	}

	/** an error, with the app's own line nearest to it */
	void fault(String during, Throwable e) {
		StringBuilder b = new StringBuilder("[error in " + during + "] " + e);
		for (Throwable x = e; x != null; x = x.getCause())
			for (StackTraceElement el : x.getStackTrace())
				if (el.getClassName().startsWith("com.ixdazo.") && !el.getClassName().contains(".host.")) {
					b.append(" at ").append(el);
					break;
				}
		out.println(b);
	}
}
