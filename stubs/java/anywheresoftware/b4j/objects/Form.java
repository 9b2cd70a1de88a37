// Stand-in for the B4J runtime's Form: a JavaFX Stage with a root pane that loads layouts from the
// assets (layout "1" is 1.fxml). Closing it only hides it; the program goes on.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import java.io.IOException;
import java.io.InputStream;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class Form {
	private Stage stage;
	private final RootPane root = new RootPane();

	public void initWithStage(BA ba, Stage stage, double width, double height) {
		Platform.setImplicitExit(false);
		this.stage = stage;
		stage.setScene(new Scene(root.pane, width, height));
	}

	public void setResizable(boolean resizable) {
		stage.setResizable(resizable);
	}

	public RootPane getRootPane() {
		return root;
	}

	public void setIcon(Image icon) {
		stage.getIcons().setAll(icon);
	}

	public void Show() {
		stage.show();
	}

	public static class RootPane {
		final AnchorPane pane = new AnchorPane();

		public void LoadLayout(BA ba, String layout) throws IOException {
			try (InputStream in = Common.File.OpenInput(Common.File.getDirAssets(), layout + ".fxml").getObject()) {
				pane.getChildren().add(new FXMLLoader().<Node>load(in));
			}
		}
	}
}
