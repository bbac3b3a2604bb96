// Part of the stand-in for the app's web service (see ServiceStub); not the real service.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Start-up actions: the client package list and the first-launch key. */
public class AppActions {
	/** Packages published while the service runs, in the columns of clients.tsv. */
	private static final List<String[]> published = new CopyOnWriteArrayList<>();

	/** For tests: publishes a package, as an operator would, until {@link #unpublishAll()}. */
	public static void publish(int appSeq, String appVersion, String appDesc, String appURL) {
		published.add(new String[] { "2", "3", appSeq + "", appVersion, appDesc, appURL });
	}

	public static void unpublishAll() {
		published.clear();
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
