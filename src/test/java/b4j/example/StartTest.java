package b4j.example;

import static b4j.example.Program.app;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void startCopiesTheShippedSettingsAndShowsTheReadyTrayIcon() throws Exception {
		Program.start();
		// The asset is read from the class path under /Files, where the stubbed File also looks
		// for assets.
		assertArrayEquals(main.class.getResourceAsStream("/Files/mydata.ini").readAllBytes(), Files.readAllBytes(app.resolve("mydata.ini")));
		assertEquals(10000, main._intervalms);
		assertTrue(Files.exists(app.resolve("balloon.bat")) && Files.exists(app.resolve("readme.txt")));
		assertEquals("ACME SendInvoice - έτοιμο για χρήση.", Program.tooltip());
		PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		String[] items = new String[menu.getItemCount()];
		for (int i = 0; i < items.length; i++) items[i] = menu.getItem(i).getLabel();
		assertArrayEquals(new String[] {"Περί...", "Συνέχιση Αποστολής XML...", "Αλλαγή Επιλογών", "Δείτε τα τελευταία logs...", "Έξοδος από SendInvoice"}, items);
	}
}
