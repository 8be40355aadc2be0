/*
 * Stand-in for the game's native engine (libdoctor with cocos2d-x's C++ side): not the real engine.
 * The shadows in this package serve the app's natives under Robolectric and report here: every call is
 * recorded in arrival order with its arguments, and the getters answer from the values below, which a
 * test or the start command sets.
 */
package engine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Engine {
	public static volatile String loginType;
	public static volatile String channel;
	public static volatile boolean debug;
	public static volatile String[] hostAndPort;
	public static final Map<String, String> texts = new HashMap<String, String>();
	public static volatile int pushMsgVersion;
	public static volatile String rmbItems;
	public static volatile String gameUrl;
	public static volatile String[] downloadInfo;

	private static final List<String> calls = new ArrayList<String>();
	private static final List<String> threads = new ArrayList<String>();

	static {
		reset();
	}

	private Engine() {
	}

	public static synchronized void reset() {
		calls.clear();
		threads.clear();
		loginType = "";
		channel = "";
		debug = false;
		hostAndPort = new String[] { "", "", "", "", "", "" };
		texts.clear();
		pushMsgVersion = 0;
		rmbItems = "";
		gameUrl = "";
		downloadInfo = new String[0];
	}

	/** Every call received so far, in arrival order, as "name(arg1, arg2, ...)". */
	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	/** The name of the thread each call of calls() arrived on, in the same order. */
	public static synchronized List<String> threads() {
		return new ArrayList<String>(threads);
	}

	/** The first call starting with prefix, waiting up to timeoutMs for it; null on timeout. */
	public static String await(String prefix, long timeoutMs) {
		// Counted in 10 ms sleeps: Robolectric's clock, which System.currentTimeMillis reads here, stands still.
		for (long waited = 0; ; waited += 10) {
			synchronized (Engine.class) {
				for (String c : calls) {
					if (c.startsWith(prefix)) {
						return c;
					}
				}
			}
			if (waited >= timeoutMs) {
				return null;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return null;
			}
		}
	}

	static synchronized void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i == 0 ? "" : ", ").append(format(args[i]));
		}
		calls.add(sb.append(')').toString());
		threads.add(Thread.currentThread().getName());
	}

	static synchronized String text(String key) {
		return texts.get(key);
	}

	private static String format(Object arg) {
		if (arg instanceof long[]) {
			return Arrays.toString((long[]) arg);
		}
		if (arg instanceof Object[]) {
			Object[] a = (Object[]) arg;
			String[] s = new String[a.length];
			for (int i = 0; i < a.length; i++) {
				s[i] = a[i] != null && a[i].getClass().getSimpleName().equals("Friend") ? uid(a[i]) : String.valueOf(a[i]);
			}
			return Arrays.toString(s);
		}
		return String.valueOf(arg);
	}

	private static String uid(Object friend) {
		try {
			Field f = friend.getClass().getDeclaredField("uid");
			f.setAccessible(true);
			return String.valueOf(f.get(friend));
		} catch (Exception e) {
			try {
				return String.valueOf(friend.getClass().getMethod("getUid").invoke(friend));
			} catch (Exception e2) {
				return String.valueOf(friend);
			}
		}
	}
}
