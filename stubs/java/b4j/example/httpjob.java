// Stand-in for B4J's HttpJob class module (compiled into the program's package by B4J): posts a
// string through java.net.http once the current event has finished, so that headers set after
// _poststring count, then raises jobdone(job) with the job as sender.
package b4j.example;

import anywheresoftware.b4a.BA;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import javafx.application.Platform;

public class httpjob {
	public boolean _success;
	private BA ba;
	private String name;
	private HttpRequest.Builder request;
	private String response = "";

	public String _initialize(BA ba, String name, Object target) throws Exception {
		this.ba = ba;
		this.name = name;
		return "";
	}

	public String _poststring(String link, String text) throws Exception {
		request = HttpRequest.newBuilder(URI.create(link)).POST(HttpRequest.BodyPublishers.ofString(text, StandardCharsets.UTF_8));
		Platform.runLater(() -> httputils2service._client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
				.whenComplete((answer, error) -> Platform.runLater(() -> {
					_success = error == null && answer.statusCode() / 100 == 2;
					response = error == null ? answer.body() : error.toString();
					if (!_success) System.out.println(name + " failed: " + response);
					ba.raiseEvent(this, "jobdone", this);
				})));
		return "";
	}

	public httpjob _getrequest() throws Exception {
		return this;
	}

	public void SetHeader(String header, String value) {
		request.header(header, value);
	}

	public String _getstring() throws Exception {
		return response;
	}
}
