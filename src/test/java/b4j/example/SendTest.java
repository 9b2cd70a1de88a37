package b4j.example;

import static b4j.example.Program.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SendTest {
	/**
	 * Label of the tray item that resumes sending. Tests also click it after restoring a setting
	 * or a folder.
	 */
	static final String CONTINUE = "Συνέχιση Αποστολής XML...";

	@BeforeAll
	static void start() throws Exception {
		// At 500 ms, the 1500 ms sleeps in the tests span about three timer ticks.
		Program.start("intervalms=500");
	}

	@Test
	void sendsEachInvoiceOnceAndResubmitsOneWithoutItsMark() throws Exception {
		// The name a&b has an ampersand: the sent list keeps it, while the notification text below
		// has it removed.
		drop("a&b", INVOICE, 0);
		drop("c", INVOICE, 0);
		// The .sent file holds the mark, and trim drops whatever line end follows it.
		String mark = awaitFile("a&b.sent");
		awaitFile("c.sent");
		assertTrue(read(sendxml.resolve("a&b.xmlresponse")).contains("<invoiceMark>" + mark.trim() + "</invoiceMark>"));
		// The file named "sent." lists each sent name followed by "|" and a line end.
		String sent = awaitFile("sent.");
		assertTrue(sent.contains("a&b|\n") && sent.contains("c|\n"));
		// Three ticks later neither file has changed, so an invoice that has a .sent file is not
		// sent again.
		Thread.sleep(1500);
		assertEquals(mark, read(sendxml.resolve("a&b.sent")));
		assertEquals(sent, read(sendxml.resolve("sent.")));

		// Deleting the mark makes the program send a&b again. It gets a new mark, the sent list is
		// not extended, and the resubmission is logged.
		Files.delete(sendxml.resolve("a&b.sent"));
		assertNotEquals(mark, awaitFile("a&b.sent"));
		assertEquals(sent, read(sendxml.resolve("sent.")));
		assertTrue(log().contains("a&b - έγινε Επαναυποβολή !!!"));
		// the notification: balloon.bat gets body, info and title, cleaned for cmd.exe
		String body = "ab - έγινε Επαναυποβολή !!!";
		// The notification runs through cmd /c with balloon.bat. The body passes the log text with
		// the & removed.
		List<String> balloon = List.of("/c", app.resolve("balloon.bat").toString(), body, "Error", body);
		// Only the last five arguments are compared, so any leading arguments of the process do
		// not matter.
		await(() -> running(a -> a.size() > balloon.size() && a.subList(a.size() - balloon.size(), a.size()).equals(balloon)));
		// Only console output after this point is searched, so an earlier line ending in true
		// cannot satisfy the wait.
		int from = output().length();
		await(() -> output().substring(from).contains("true\n"));
	}

	@Test
	void holdsBackInvoicesUntilTheyAreDue() throws Exception {
		// For each sendevery rule, an invoice dated 200 days back (200 × 86,400,000 ms) is sent
		// while one dated now stays held. Switching to weekly then lets all three held ones
		// through before interval is restored.
		long now = System.currentTimeMillis();
		for (String rule : List.of("month20", "3month20", "nextday")) {
			set(() -> main._sendevery = rule);
			drop(rule + "-new", INVOICE, now);
			drop(rule + "-old", INVOICE, now - 200 * 86400000L);
			awaitFile(rule + "-old.sent");
			Thread.sleep(1500);
			assertFalse(exists(rule + "-new.sent"));
		}
		set(() -> main._sendevery = "weekly");
		for (String rule : List.of("month20", "3month20", "nextday")) awaitFile(rule + "-new.sent");
		set(() -> main._sendevery = "interval");
	}

	@Test
	void rejectedInvoiceIsLoggedAndStopsSendingUntilContinued() throws Exception {
		set(() -> { // a cancellation is found in the same pass
			try {
				drop("bad", "<InvoicesDoc><invoice>", 0);
				Files.writeString(sendxml.resolve("cancelinvoice"), "999\n");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		await(() -> tooltip().equals("Προσοχή δεν Απεστάλει Παραστατικό XML..."));
		// The log keeps the parser message cut short with "...", as the expected text shows.
		assertTrue(log().contains("bad\nΔεν αποστάλθηκε στο MYDATA, λόγος: XMLSyntaxError\nΜήνυμα: XML document structures must s...\nΚωδικός Λάθους: 101"));
		// After the halt, neither a new invoice nor the pending cancellation is processed.
		drop("held", INVOICE, 0);
		Thread.sleep(1500);
		assertFalse(exists("held.sent"));
		assertTrue(exists("cancelinvoice"));

		set(() -> main._continueaftererror = true);
		// With continueaftererror on, Continue lets a pass log bad again and still send held and
		// the cancellation. bad.xml is then deleted so it cannot stop the later tests.
		click(CONTINUE);
		await(() -> log().contains("bad\n"));
		awaitFile("held.sent");
		await(() -> !exists("cancelinvoice"));
		Files.delete(sendxml.resolve("bad.xml"));
		set(() -> main._continueaftererror = false);
		// With the setting back to false, this click resumes normal sending for the next test.
		click(CONTINUE);
	}

	@Test
	void wrongKeyIsLoggedAndStopsSending() throws Exception {
		set(() -> main._ikey = "wrong");
		drop("k", INVOICE, 0);
		await(() -> tooltip().equals("Λάθος όνομα χρήστη/κωδικός/secretkey..."));
		String entry = "k\nΔεν αποστάλθηκε στο MYDATA, λόγος: Λάθος όνομα χρήστη/κωδικός/secretkey...";
		assertTrue(log().contains(entry));
		Thread.sleep(1500);
		// The entry appears only once although three more ticks pass, so a halted program does not
		// retry on its own.
		assertEquals(log().indexOf(entry), log().lastIndexOf(entry));
		set(() -> main._ikey = "acme-key");
		// With the right key restored, Continue sends k.
		click(CONTINUE);
		awaitFile("k.sent");
	}

	@Test
	void cancellationIsSentAndItsFileDeleted() throws Exception {
		drop("m", INVOICE, 0);
		String mark = awaitFile("m.sent").trim();
		set(() -> main._ikey = "wrong");
		// A mark written to sendxml/cancelinvoice asks for its cancellation. With the wrong key it
		// fails, is logged, and the file stays for the retry.
		Files.writeString(sendxml.resolve("cancelinvoice"), mark + "\n");
		await(() -> tooltip().equals("Πρόβλημα στην Αποστολή Ακυρωτικού XML - " + mark + "..."));
		assertTrue(log().contains(mark + "\nδεν ακυρώθηκε..."));
		assertTrue(exists("cancelinvoice"));
		set(() -> main._ikey = "acme-key");
		click(CONTINUE);
		await(() -> tooltip().equals("Όλα καλά με την Αποστολή Ακυρωτικού XML - " + mark + "..."));
		assertFalse(exists("cancelinvoice"));
	}

	@Test
	void optionsAndLogsPauseSendingAndOpenNotepad() throws Exception {
		// Each menu item should start a process whose arguments contain the full path of its file,
		// and it should pause sending until Continue is clicked.
		for (String[] item : List.of(new String[] {"Αλλαγή Επιλογών", "mydata.ini"}, new String[] {"Δείτε τα τελευταία logs...", "errors.log"})) {
			String file = app.resolve(item[1]).toString();
			Files.writeString(app.resolve("errors.log"), "\n");
			click(item[0]);
			await(() -> running(a -> a.contains(file)));
			// The name holds a space and a dot, for example "paused mydata.ini.xml".
			drop("paused " + item[1], INVOICE, 0);
			Thread.sleep(1500);
			assertFalse(exists("paused " + item[1] + ".sent"));
			click(CONTINUE);
			awaitFile("paused " + item[1] + ".sent");
		}
	}

	@Test
	void aboutShowsTheForm() throws Exception {
		click("Περί...");
		// The about form is recognized by its scene size of 340 by 80.
		await(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w.getScene().getWidth() == 340 && w.getScene().getHeight() == 80));
	}

	@Test
	void errorInAnEventReachesApplicationErrorAndTheProgramGoesOn() throws Exception {
		// With sendxml moved away, a timer tick fails, and its stack trace, which names
		// main._timer1_tick, reaches the console. Once the folder is back and Continue is clicked,
		// a new invoice is sent, so the program went on.
		Path away = app.resolve("away");
		Files.move(sendxml, away);
		await(() -> output().contains("at b4j.example.main._timer1_tick"));
		Files.move(away, sendxml);
		drop("after", INVOICE, 0);
		click(CONTINUE);
		awaitFile("after.sent");
	}
}
