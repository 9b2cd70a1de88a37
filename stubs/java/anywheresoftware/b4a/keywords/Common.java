// Stand-in for the B4J runtime's Common keywords: constants, File and DateTime, logging, lists,
// WaitFor, the end of a resumable sub and ExitApplication.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class Common {
	public static final boolean True = true, False = false;
	public static final String CRLF = "\n";
	public static final File File = new File();
	public static final DateTime DateTime = new DateTime();
	/** Nothing here scales by the screen's density, so it is not kept. */
	public static void setDensity(double dpi) {
	}

	public static void Log(String text) {
		System.out.println(text);
	}

	public static void LogDebug(String text) {
		Log(text);
	}

	public static boolean Not(boolean value) {
		return !value;
	}

	public static List ArrayToList(Object[] items) {
		return new List(Arrays.asList(items));
	}

	public static void ExitApplication() {
		System.exit(0);
	}

	public static void WaitFor(String event, BA ba, BA.ResumableSub sub, Object sender) {
		ba.waitFor(event, sub, sender);
	}

	/** Raises "complete" from the ended sub after the current event, once its caller waits for it. */
	public static void ReturnFromResumableSub(BA ba, BA.ResumableSub sub) {
		javafx.application.Platform.runLater(() -> ba.raiseEvent(sub, "complete"));
	}

	public static class DateTime {
		private String dateFormat = "MM/dd/yyyy", timeFormat = "HH:mm:ss";

		public void setDateFormat(String format) {
			dateFormat = format;
		}

		public void setTimeFormat(String format) {
			timeFormat = format;
		}

		public String Date(long ticks) {
			return new SimpleDateFormat(dateFormat).format(new Date(ticks));
		}

		public String Time(long ticks) {
			return new SimpleDateFormat(timeFormat).format(new Date(ticks));
		}

		public long getNow() {
			return System.currentTimeMillis();
		}

		public long DateParse(String date) throws ParseException {
			return new SimpleDateFormat(dateFormat).parse(date).getTime();
		}

		public int GetYear(long ticks) {
			return field(ticks, Calendar.YEAR);
		}

		public int GetMonth(long ticks) {
			return field(ticks, Calendar.MONTH) + 1;
		}

		private static int field(long ticks, int field) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(ticks);
			return c.get(field);
		}
	}
}
