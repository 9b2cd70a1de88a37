// Stand-in for the B4J runtime's File: files in folders, and the read-only assets, which are the
// class path resources under /Files (from the built classes or from a jar).
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

public class File {
	private static final String ASSETS = "AssetsDir";

	public String getDirAssets() {
		return ASSETS;
	}

	public String getDirApp() {
		return System.getProperty("user.dir");
	}

	public boolean Exists(String dir, String name) {
		return dir.equals(ASSETS) ? File.class.getResource("/Files/" + name) != null : new java.io.File(dir, name).exists();
	}

	public StreamWrapper<InputStream> OpenInput(String dir, String name) throws IOException {
		InputStream in = dir.equals(ASSETS) ? File.class.getResourceAsStream("/Files/" + name) : new FileInputStream(new java.io.File(dir, name));
		if (in == null) throw new IOException("Asset not found: " + name);
		return new StreamWrapper<>(in);
	}

	public StreamWrapper<OutputStream> OpenOutput(String dir, String name, boolean append) throws IOException {
		return new StreamWrapper<>(new FileOutputStream(new java.io.File(dir, name), append));
	}

	public void Copy(String dirSource, String nameSource, String dirTarget, String nameTarget) throws IOException {
		try (InputStream in = OpenInput(dirSource, nameSource).getObject()) {
			Files.copy(in, Path.of(dirTarget, nameTarget), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public Map ReadMap(String dir, String name) throws IOException {
		Properties p = new Properties();
		try (InputStream in = OpenInput(dir, name).getObject()) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return new Map(new HashMap<>(p));
	}

	public String ReadString(String dir, String name) throws IOException {
		try (InputStream in = OpenInput(dir, name).getObject()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public String Combine(String dir, String name) {
		return new java.io.File(dir, name).toString();
	}

	public boolean Delete(String dir, String name) {
		return new java.io.File(dir, name).delete();
	}

	public List ListFiles(String dir) {
		String[] names = new java.io.File(dir).list();
		return new List(names == null ? null : Arrays.asList(names));
	}

	public long LastModified(String dir, String name) {
		return new java.io.File(dir, name).lastModified();
	}

	public static class StreamWrapper<T> {
		private final T stream;

		StreamWrapper(T stream) {
			this.stream = stream;
		}

		public T getObject() {
			return stream;
		}
	}

	public static class TextReaderWrapper {
		private BufferedReader reader;

		public void Initialize2(InputStream in, String charset) throws IOException {
			reader = new BufferedReader(new InputStreamReader(in, charset));
		}

		public String ReadAll() throws IOException {
			StringWriter text = new StringWriter();
			reader.transferTo(text);
			return text.toString();
		}

		public String ReadLine() throws IOException {
			return reader.readLine();
		}

		public void Close() throws IOException {
			reader.close();
		}
	}

	public static class TextWriterWrapper {
		private Writer writer;

		public void Initialize2(OutputStream out, String charset) throws IOException {
			writer = new OutputStreamWriter(out, charset);
		}

		public void Write(String text) throws IOException {
			writer.write(text);
		}

		public void WriteLine(String text) throws IOException {
			writer.write(text + "\n");
		}

		public void Close() throws IOException {
			writer.close();
		}
	}
}
