// Stand-in for the B4J runtime's SystemTrayWrapper: the java.awt.SystemTray, with tray icons whose
// popup menu raises <event>_menuclick(title) on the JavaFX thread.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

public class SystemTrayWrapper {
	private SystemTray tray;

	public void Initialize() {
		tray = SystemTray.getSystemTray();
	}

	public void AddTrayIcon(TrayIconWrapper icon) throws AWTException {
		tray.add(icon.icon);
	}

	public static class TrayIconWrapper {
		private TrayIcon icon;

		public void Initialize(BA ba, String event, Image image, List menuTitles) {
			PopupMenu menu = new PopupMenu();
			for (int i = 0; i < menuTitles.getSize(); i++) {
				String title = String.valueOf(menuTitles.Get(i));
				MenuItem item = new MenuItem(title);
				item.addActionListener(e -> Platform.runLater(() -> ba.raiseEvent(this, event + "_menuclick", title)));
				menu.add(item);
			}
			icon = new TrayIcon(SwingFXUtils.fromFXImage(image, null), null, menu);
			icon.setImageAutoSize(true);
		}

		public void setToolTip(String text) {
			icon.setToolTip(text);
		}

		public String getToolTip() {
			return icon.getToolTip();
		}

		public void SetImage(Image image) {
			icon.setImage(SwingFXUtils.fromFXImage(image, null));
		}
	}
}
