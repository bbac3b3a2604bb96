// Part of the stand-in for the app's web service (see ServiceStub); not the real service.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The daily life index the app publishes. */
public class LifeIndexActions {
	/** userId -> the indexes it published, each {lifeIndex (Double), eventId (Integer)}, oldest first. */
	public static final Map<String, List<Object[]>> published = new ConcurrentHashMap<>();

	/**
	 * publishLifeIndex (GET): userId, access, lifeIndex (0.5..5), eventId (1..20). Plain text "TRUE", or
	 * "FALSE" for a request it cannot take.
	 */
	static void publishLifeIndex(ServiceStub.Call call) throws Exception {
		String userId = call.param("userId");
		String access = call.param("access");
		double lifeIndex;
		int eventId;
		try {
			lifeIndex = Double.parseDouble(call.param("lifeIndex"));
			eventId = Integer.parseInt(call.param("eventId"));
		} catch (RuntimeException e) {
			lifeIndex = eventId = 0;
		}
		if (userId == null || userId.isEmpty() || access == null || access.isEmpty()
				|| lifeIndex < 0.5 || lifeIndex > 5 || eventId < 1 || eventId > 20) {
			call.text("FALSE", "text/plain");
			return;
		}
		published.computeIfAbsent(userId, k -> new ArrayList<>()).add(new Object[] { lifeIndex, eventId });
		call.text("TRUE", "text/plain");
	}
}
