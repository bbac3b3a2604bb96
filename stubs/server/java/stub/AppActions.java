package stub;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Start-up actions: the client package list and the first-launch key. */
public class AppActions {
	/** Packages published while the service runs, in the columns of clients.tsv. */
	private static final List<String[]> published = new CopyOnWriteArrayList<>();

	/**
	 * For tests: publishes a package, as an operator would, until {@link #unpublishAll()}. Goes to
	 * the running service over HTTP, since it may run in another test sandbox's copy of this class.
	 */
	public static void publish(int appSeq, String appVersion, String appDesc, String appURL) throws Exception {
		operate("publishClient&clientType=2&clientCode=3&appSeq=" + appSeq + "&appVersion="
				+ URLEncoder.encode(appVersion, "UTF-8") + "&appDesc=" + URLEncoder.encode(appDesc, "UTF-8")
				+ "&appURL=" + URLEncoder.encode(appURL, "UTF-8"));
	}

	public static void unpublishAll() throws Exception {
		operate("unpublishClients");
	}

	private static void operate(String query) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://service.example/mobileAction.do?method="
				+ query).openConnection();
		if (conn.getResponseCode() != 200) {
			throw new IllegalStateException("stand-in service refused " + query);
		}
		conn.disconnect();
	}

	static void publishClient(ServiceStub.Call call) throws Exception {
		published.add(new String[] { call.param("clientType"), call.param("clientCode"), call.param("appSeq"),
				call.param("appVersion"), call.param("appDesc"), call.param("appURL") });
		call.json("0", "", null);
	}

	static void unpublishClients(ServiceStub.Call call) throws Exception {
		published.clear();
		call.json("0", "", null);
	}

	/** getClientList: the packages of a client (clientType, clientCode), newest first. */
	static void clientList(ServiceStub.Call call) throws Exception {
		List<Object[]> rows = new ArrayList<>();
		// clients.tsv: clientType, clientCode, appSeq, appVersion, appDesc, appURL
		List<String[]> all = new ArrayList<>(ServiceStub.rows("clients.tsv"));
		all.addAll(published);
		for (String[] r : all) {
			if (r[0].equals(call.param("clientType")) && r[1].equals(call.param("clientCode"))) {
				rows.add(new Object[] { Integer.parseInt(r[2]), r[3], r[4], r[5] });
			}
		}
		rows.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
		call.json("0", "", ServiceStub.page(rows, 1, rows.size()));
	}

	/**
	 * The first-launch authorization is a licence-type check: this stand-in can issue no key and
	 * always refuses.
	 */
	static void accessKey(ServiceStub.Call call) throws Exception {
		call.text("NO", "text/plain");
	}
}
