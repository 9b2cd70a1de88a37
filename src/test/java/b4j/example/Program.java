package b4j.example;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javafx.application.Application;
import javafx.application.Platform;

/** Starts the program as it starts itself, in an app folder of its own, beside the myDATA stand-in. */
class Program {
	static final String INVOICE = "<InvoicesDoc><invoice><counterpart><name>Πελάτης Α.Ε.</name></counterpart></invoice></InvoicesDoc>";
	/**
	 * Collects every byte printed to System.out and System.err once start has replaced them with
	 * tee streams. output() decodes it as UTF-8.
	 */
	static final ByteArrayOutputStream output = new ByteArrayOutputStream();
	static Path app, sendxml;

	/** With settings, writes mydata.ini for the stand-in on a free port; without, the program copies its own. */
	static void start(String... settings) throws Exception {
		app = Files.createTempDirectory("sendinvoice");
		sendxml = Path.of(app + "\\sendxml");
		if (settings.length > 0) {
			int port;
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
			Process mydata = new ProcessBuilder("java", "stubs/mydata/MyData.java", "" + port, "acme", "acme-key")
					.redirectErrorStream(true).redirectOutput(Files.createTempFile("mydata", ".log").toFile()).start();
			Runtime.getRuntime().addShutdownHook(new Thread(mydata::destroy));
			String url = "http://127.0.0.1:" + port;
			// Extra settings are appended as further lines after the defaults, so
			// start("intervalms=500") ends the file with intervalms=500.
			Files.writeString(app.resolve("mydata.ini"), String.join("\n", "username=acme", "ikey=acme-key", "sendinvoice=" + url + "/SendInvoices",
					"cancelinvoice=" + url + "/CancelInvoice?mark", "sendevery=interval", "continueaftererror=false", "path=", String.join("\n", settings)));
			Files.createDirectories(sendxml);
			await(() -> {
				try (Socket s = new Socket("127.0.0.1", port)) {
					return true;
				} catch (Exception e) {
					return false;
				}
			});
		}
		// The stubbed File.getDirApp reads user.dir, so the program treats the temporary folder as
		// its own.
		System.setProperty("user.dir", app.toString());
		// The console still shows everything, while output() can search it, including stack traces
		// that BA.printException writes to System.err.
		System.setOut(tee(System.out));
		System.setErr(tee(System.err));
		// Application.launch blocks until the JavaFX application exits. It therefore runs on its
		// own daemon thread, which does not keep the JVM alive.
		Thread fx = new Thread(() -> Application.launch(main.class));
		fx.setDaemon(true);
		fx.start();
		// A single tray icon is the sign that the program's start code has added its icon.
		await(() -> SystemTray.getSystemTray().getTrayIcons().length == 1);
		set(() -> {}); // appstart has finished
	}

	/**
	 * Each byte goes to the original console and then to the shared buffer. Autoflush is on and
	 * the encoding is UTF-8, matching how output() decodes it.
	 */
	private static PrintStream tee(PrintStream console) {
		return new PrintStream(new OutputStream() {
			public synchronized void write(int b) {
				console.write(b);
				output.write(b);
			}
		}, true, StandardCharsets.UTF_8);
	}

	static String output() {
		return output.toString(StandardCharsets.UTF_8);
	}

	/**
	 * The condition is checked before each deadline test, so a condition that is already true
	 * returns at once. Otherwise it polls every 20 ms and fails with "timed out" once 20 seconds
	 * have passed.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20))
			if (System.currentTimeMillis() > end) fail("timed out");
	}

	/** Changes what the program read from mydata.ini at start, between two timer ticks. */
	static void set(Runnable setting) throws InterruptedException {
		// Runs the change on the JavaFX thread, where the timer ticks and menu events also run,
		// and blocks until it has run. The next step of a test therefore sees the change applied.
		// With an empty Runnable, as in start, it only waits for the events queued before it.
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			setting.run();
			done.countDown();
		});
		done.await();
	}

	static void drop(String name, String xml, long lastModified) throws Exception {
		Path file = sendxml.resolve(name + ".xml");
		// Encodes the XML as ISO-8859-7, so the Greek name in INVOICE is stored as one byte per
		// letter, not as UTF-8.
		Files.write(file, xml.getBytes(Charset.forName("ISO-8859-7")));
		// A value of 0 or less keeps the timestamp the write gave.
		// holdsBackInvoicesUntilTheyAreDue passes either now or 200 days back.
		if (lastModified > 0) Files.setLastModifiedTime(file, FileTime.fromMillis(lastModified));
	}

	static boolean exists(String name) {
		return Files.exists(sendxml.resolve(name));
	}

	/**
	 * Any failure, such as a file not yet written, gives "", so callers can poll without catching.
	 */
	static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Waits until the file has content, not merely until it exists, then reads it again for the
	 * return value.
	 */
	static String awaitFile(String name) throws InterruptedException {
		await(() -> !read(sendxml.resolve(name)).isEmpty());
		return read(sendxml.resolve(name));
	}

	static String log() {
		return read(app.resolve("errors.log"));
	}

	/** Whether a program that the test started runs with arguments that match. */
	static boolean running(Predicate<List<String>> arguments) {
		// Looks at every descendant of the test JVM, direct or not, whose argument list the OS
		// reports, not counting the executable. A process whose arguments are hidden never
		// matches.
		return ProcessHandle.current().descendants().anyMatch(p -> p.info().arguments().map(a -> arguments.test(List.of(a))).orElse(false));
	}

	static String tooltip() {
		// Reads the first tray icon, which start has already waited for.
		return SystemTray.getSystemTray().getTrayIcons()[0].getToolTip();
	}

	/** Clicks an item of the tray icon's popup menu. */
	static void click(String title) {
		PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		// Each item with a matching label gets an ACTION_PERFORMED event dispatched to it, which
		// runs its listener. A title with no matching item does nothing.
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i).getLabel().equals(title)) menu.getItem(i).dispatchEvent(new ActionEvent(menu.getItem(i), ActionEvent.ACTION_PERFORMED, title));
	}
}
