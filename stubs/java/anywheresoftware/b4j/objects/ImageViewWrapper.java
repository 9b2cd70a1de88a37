// Stand-in for the B4J runtime's ImageViewWrapper: only its ImageWrapper, holding a JavaFX Image.
package anywheresoftware.b4j.objects;

import javafx.scene.image.Image;

public class ImageViewWrapper {
	public static class ImageWrapper {
		Image image;

		public Image getObject() {
			return image;
		}
	}
}
