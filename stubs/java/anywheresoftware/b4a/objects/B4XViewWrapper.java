// Stand-in for the B4J runtime's B4XViewWrapper: only its XUI part, with a message box that does
// not block. Nothing here reads the data folder, so setting it has no effect.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class B4XViewWrapper {
	public static class XUI {
		public void SetDataFolder(String folder) {
		}

		public Object MsgboxAsync(BA ba, String message, String title) {
			Alert box = new Alert(Alert.AlertType.INFORMATION, message, ButtonType.OK);
			box.setTitle(title);
			box.setHeaderText(null);
			box.show();
			return box;
		}
	}
}
