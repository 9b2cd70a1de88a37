// Stand-in for B4J's HttpUtils2 service module (compiled into the program's package by B4J): holds
// the one HTTP client that every httpjob sends through.
package b4j.example;

import java.net.http.HttpClient;

public class httputils2service {
	public static HttpClient _client;

	public static String _process_globals() throws Exception {
		_client = HttpClient.newHttpClient();
		return "";
	}
}
