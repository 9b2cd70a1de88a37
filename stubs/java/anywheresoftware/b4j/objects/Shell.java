// Stand-in for the B4J runtime's Shell: runs a program on a thread of its own and raises
// <event>_processcompleted(success, exit code, stdout, stderr) on the JavaFX thread.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;

public class Shell {
	private String event;
	private final ArrayList<String> command = new ArrayList<>();

	public void Initialize(String event, String executable, List args) {
		this.event = event;
		command.add(executable);
		for (int i = 0; i < args.getSize(); i++) command.add(String.valueOf(args.Get(i)));
	}

	public void Run(BA ba, long timeoutMs) {
		new Thread(() -> {
			Object[] result;
			try {
				Path out = Files.createTempFile("shell", ".out"), err = Files.createTempFile("shell", ".err");
				Process p = new ProcessBuilder(command).redirectOutput(out.toFile()).redirectError(err.toFile()).start();
				boolean done = p.waitFor(timeoutMs < 0 ? Long.MAX_VALUE : timeoutMs, TimeUnit.MILLISECONDS);
				if (!done) p.destroyForcibly();
				result = new Object[] {done, done ? p.exitValue() : -1, Files.readString(out), Files.readString(err)};
				Files.delete(out);
				Files.delete(err);
			} catch (Exception e) {
				result = new Object[] {false, -1, "", e.toString()};
			}
			Object[] completed = result;
			Platform.runLater(() -> ba.raiseEvent(this, event + "_processcompleted", completed));
		}).start();
	}
}
