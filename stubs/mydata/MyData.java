// Stand-in for the myDATA REST API of the Greek tax service, to try ACME SendInvoice on this
// machine (JDK only): java stubs/mydata/MyData.java [port] [user] [key], on 127.0.0.1.
// POST /SendInvoices issues a new mark for each invoice of an InvoicesDoc; POST /CancelInvoice?mark=M
// cancels an issued mark. Both answer 401 unless aade-user-id and ocp-apim-subscription-key match.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.function.BiFunction;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class MyData {
	/**
	 * Issued and cancelled marks live only in memory, so after a restart, cancelling an earlier
	 * mark answers code 103, unlike myDATA, which keeps every mark it has issued.
	 */
	static final HashSet<String> issued = new HashSet<>(), cancelled = new HashSet<>();
	static long lastMark = 400000000000000L;
	static String user, key;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		user = args.length > 1 ? args[1] : "acme";
		key = args.length > 2 ? args[2] : "acme-key";
		// Plain HTTP on the loopback address only, whereas myDATA is reached over HTTPS.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/SendInvoices", e -> answer(e, MyData::send));
		server.createContext("/CancelInvoice", e -> answer(e, MyData::cancel));
		server.start();
		System.out.println("myDATA stand-in listening on http://127.0.0.1:" + port + "/");
	}

	static void answer(HttpExchange e, BiFunction<String, String, String> handler) throws IOException {
		String body = new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean allowed = "POST".equals(e.getRequestMethod()) && user.equals(e.getRequestHeaders().getFirst("aade-user-id"))
				&& key.equals(e.getRequestHeaders().getFirst("ocp-apim-subscription-key"));
		String reply = allowed ? "<ResponseDoc>" + handler.apply(e.getRequestURI().getQuery(), body) + "</ResponseDoc>" : "Access denied: wrong user or subscription key.";
		System.out.println(e.getRequestMethod() + " " + e.getRequestURI() + " -> " + (allowed ? 200 : 401) + " " + reply);
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", allowed ? "application/xml; charset=utf-8" : "text/plain; charset=utf-8");
		e.sendResponseHeaders(allowed ? 200 : 401, bytes.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String send(String query, String body) {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
		} catch (Exception x) {
			return error("XMLSyntaxError", x.getMessage(), 101);
		}
		if (!"InvoicesDoc".equals(doc.getDocumentElement().getLocalName())) return error("ValidationError", "The root element must be InvoicesDoc", 102);
		// Only the number of invoice elements counts: each one gets a fresh mark and Success
		// whatever it holds, unlike myDATA, which validates each invoice and can reject it.
		int invoices = doc.getElementsByTagNameNS("*", "invoice").getLength();
		if (invoices == 0) return error("ValidationError", "InvoicesDoc holds no invoice", 102);
		StringBuilder responses = new StringBuilder();
		for (int i = 1; i <= invoices; i++) {
			String mark = String.valueOf(++lastMark);
			issued.add(mark);
			responses.append("<response><index>" + i + "</index><invoiceMark>" + mark + "</invoiceMark><statusCode>Success</statusCode></response>");
		}
		return responses.toString();
	}

	static String cancel(String query, String body) {
		String mark = query != null && query.startsWith("mark=") ? query.substring(5) : "";
		if (!issued.contains(mark)) return error("ValidationError", "No invoice was issued with mark " + mark, 103);
		if (!cancelled.add(mark)) return error("ValidationError", "The invoice with mark " + mark + " is already cancelled", 104);
		return "<response><cancellationMark>" + ++lastMark + "</cancellationMark><statusCode>Success</statusCode></response>";
	}

	static String error(String status, String message, int code) {
		String text = String.valueOf(message).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<response><statusCode>" + status + "</statusCode><errors><error><message>" + text
				+ "</message><code>" + code + "</code></error></errors></response>";
	}
}
