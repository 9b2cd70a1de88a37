// Stand-in for the B4J runtime's BA (not served by any registry): finds a module's subs, raises
// events to them or to the resumable sub waiting for them, and hands escaping errors to
// application_error. Called on the JavaFX thread.
package anywheresoftware.b4a;

import anywheresoftware.b4a.objects.B4AException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class BA {
	private final HashMap<String, Method> subs = new HashMap<>();
	private final ArrayList<Object[]> waits = new ArrayList<>();

	public void loadHtSubs(Class<?> module) {
		for (Method m : module.getDeclaredMethods())
			if (m.getName().startsWith("_")) subs.put(m.getName().substring(1).toLowerCase(), m);
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		event = event.toLowerCase();
		try {
			for (Object[] w : waits)
				if (w[0].equals(event) && (w[1] == null || w[1] == sender)) {
					waits.remove(w);
					((ResumableSub) w[2]).resume(this, params);
					return null;
				}
			Method sub = subs.get(event);
			return sub == null ? null : sub.invoke(null, params);
		} catch (Throwable t) {
			if (t instanceof InvocationTargetException) t = t.getCause();
			StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			Method handler = subs.get("application_error");
			try {
				if (handler == null || (Boolean) handler.invoke(null, new B4AException(t), trace.toString())) printException(t, true);
			} catch (Exception e) {
				printException(e, true);
			}
			return null;
		}
	}

	/**
	 * allowDuringPause and throwErrorIfMissingSub are ignored here, so a missing sub just gives
	 * null, unlike B4J's BA, which throws when that flag is set and no sub is found.
	 */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		return raiseEvent(sender, event, params);
	}

	public void waitFor(String event, ResumableSub sub, Object sender) {
		waits.add(new Object[] {event.toLowerCase(), sender, sub});
	}

	public static void printException(Throwable t, boolean fullTrace) {
		t.printStackTrace();
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static long ObjectToLongNumber(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
	}

	public static boolean ObjectToBoolean(Object o) {
		return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean(String.valueOf(o).trim());
	}

	public static String NumberToString(int n) {
		return Integer.toString(n);
	}

	public static int switchObjectToInt(Object value, Object... options) {
		for (int i = 0; i < options.length; i++)
			if (Objects.equals(value, options[i])) return i;
		return -1;
	}

	public abstract static class ResumableSub {
		public int state;

		public abstract void resume(BA ba, Object[] result) throws Exception;
	}
}
