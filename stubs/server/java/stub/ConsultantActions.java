// Part of the stand-in for the app's web service (see ServiceStub); not the real service.
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Consultants: the paged list (getConsultorList) and a consultant's free hours for a date
 * (getConsultorDate). Seeded from stubs/data/consultants.tsv, consultant_schedule.tsv (free hours
 * per weekday) and consultant_booked.tsv (hours already booked on a date).
 */
class ConsultantActions {
	static final int PAGE_SIZE = 5;
	// consultants.tsv columns, named as the list's row indexes
	static final int ID = 0, PHOTO = 1, NAME = 2, PROVINCE = 3, AREA = 4, CONSTYPE = 5, JOIN_DATE = 10,
			STAR = 12, PRICE = 13, CLOUD_STATUS = 17, CUR_STATUS = 19;
	static final List<String[]> consultants = ServiceStub.rows("consultants.tsv");

	/**
	 * getConsultorList: params "key:value;..." (constype, province, name, viewType, orderType) or one
	 * "key:value" (area, province, constype, viewType), and page. viewType "1" keeps the consultants
	 * with the cloud service open (cloudStatus "3"). orderType 1 = most stars first, 2 = newest
	 * first, anything else (3) = online cloud consultants first; ties by id.
	 */
	static void list(ServiceStub.Call call) throws Exception {
		Map<String, String> p = new HashMap<>();
		for (String part : String.valueOf(call.param("params")).split(";")) {
			String[] kv = part.split(":", 2);
			if (kv.length == 2 && !kv[1].isEmpty()) {
				p.put(kv[0], kv[1]);
			}
		}
		List<String[]> found = new ArrayList<>();
		for (String[] c : consultants) {
			if (is(p, "area", c[AREA]) && is(p, "province", c[PROVINCE]) && is(p, "constype", c[CONSTYPE])
					&& (!p.containsKey("name") || c[NAME].contains(p.get("name")))
					&& (!"1".equals(p.get("viewType")) || c[CLOUD_STATUS].equals("3"))) {
				found.add(c);
			}
		}
		Comparator<String[]> order;
		String orderType = p.getOrDefault("orderType", "3");
		if (orderType.equals("1")) {
			order = Comparator.comparing((String[] c) -> -Integer.parseInt(c[STAR]));
		} else if (orderType.equals("2")) {
			order = Comparator.comparing((String[] c) -> c[JOIN_DATE]).reversed();
		} else {
			order = Comparator.comparing((String[] c) -> !(c[CLOUD_STATUS].equals("3") && c[CUR_STATUS].equals("1")));
		}
		found.sort(order.thenComparing(c -> Integer.parseInt(c[ID])));

		int page = Integer.parseInt(call.param("page"));
		int lastPage = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		List<Object[]> rows = new ArrayList<>();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++) {
			rows.add(row(found.get(i)));
		}
		call.json("0", "", ServiceStub.page(rows, lastPage, found.size()));
	}

	static boolean is(Map<String, String> p, String key, String value) {
		return !p.containsKey(key) || p.get(key).equals(value);
	}

	/** A seed line as the app's 27-value row; ints where the app reads ints (id, star, price). */
	static Object[] row(String[] c) {
		Object[] r = new Object[27];
		for (int i = 0; i < 27; i++) {
			r[i] = "";
		}
		for (int i = 0; i <= 11; i++) {
			r[i] = c[i];
		}
		// a consultant with no known location: lon and lat go out as JSON null
		if (c[7].isEmpty()) {
			r[7] = null;
			r[8] = null;
		}
		r[0] = Integer.parseInt(c[ID]);
		r[1] = "http://service.example/img/" + c[PHOTO];
		r[13] = Integer.parseInt(c[STAR]);
		r[14] = Integer.parseInt(c[PRICE]);
		r[17] = c[14];
		r[18] = c[15];
		r[22] = c[16];
		for (int i = 23; i <= 26; i++) {
			r[i] = c[i - 6];
		}
		return r;
	}

	/**
	 * getConsultorDate: consultorId, startDate (yyyy-MM-dd). One row of 24 values, "1" for an hour
	 * of the weekday's schedule not yet booked on that date, else "0".
	 */
	static void freeHours(ServiceStub.Call call) throws Exception {
		String id = call.param("consultorId");
		LocalDate date;
		try {
			date = LocalDate.parse(call.param("startDate"));
		} catch (Exception e) {
			call.json("-1", "日期格式错误", null);
			return;
		}
		String[] week = null;
		for (String[] s : ServiceStub.rows("consultant_schedule.tsv")) {
			if (s[0].equals(id)) {
				week = s;
			}
		}
		if (week == null) {
			call.json("-1", "该咨询师没有开放预约", null);
			return;
		}
		String[] hours = new String[24];
		Arrays.fill(hours, "0");
		for (String range : week[date.getDayOfWeek().getValue()].split(",")) {
			String[] se = range.split("-");
			if (se.length == 2) {
				for (int h = Integer.parseInt(se[0]); h < Integer.parseInt(se[1]); h++) {
					hours[h] = "1";
				}
			}
		}
		for (String[] b : ServiceStub.rows("consultant_booked.tsv")) {
			if (b[0].equals(id) && b[1].equals(date.toString())) {
				for (String h : b[2].split(",")) {
					hours[Integer.parseInt(h)] = "0";
				}
			}
		}
		List<Object[]> rows = new ArrayList<>();
		rows.add(hours);
		call.json("0", "", ServiceStub.page(rows, 1, 1));
	}
}
