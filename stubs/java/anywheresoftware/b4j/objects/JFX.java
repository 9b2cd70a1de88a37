// Stand-in for the B4J runtime's JFX: loads images from a folder or the assets.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.keywords.Common;
import java.io.IOException;
import java.io.InputStream;
import javafx.scene.image.Image;

public class JFX {
	public ImageViewWrapper.ImageWrapper LoadImage(String dir, String name) throws IOException {
		ImageViewWrapper.ImageWrapper wrapper = new ImageViewWrapper.ImageWrapper();
		try (InputStream in = Common.File.OpenInput(dir, name).getObject()) {
			wrapper.image = new Image(in);
		}
		return wrapper;
	}
}
