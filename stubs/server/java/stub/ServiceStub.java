package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's web service at http://service.example/ (resolved to 127.0.0.1 through
 * stubs/hosts). A JDK-only HTTP server on port 80 with its state in memory and its seed data in
 * stubs/data. Requests name their action in the form or query field "method"; each area's actions
 * are registered below. Other paths are served as files from stubs/data/files.
 */
public class ServiceStub {
	/** One action of the service. */
	public interface Action {
		void handle(Call call) throws Exception;
	}

	static final Map<String, Action> actions = new HashMap<>();
	static final File data = new File("stubs/data");
	// session id -> login name
	static final Map<String, String> sessions = new ConcurrentHashMap<>();
	private static HttpServer server;
	private static InetAddress address;

	static {
		actions.put("getClientList", AppActions::clientList);
		actions.put("getAccessKey", AppActions::accessKey);
		actions.put("getQuestionBankListXML", TestActions::bankList);
		actions.put("getQuestionsListXML", TestActions::questionList);
		actions.put("getTestResultXML", TestActions::result);
		actions.put("login", Users::login);
		actions.put("getProblemListForMobile", ProblemActions::problemList);
		actions.put("getProblemForMobile", ProblemActions::answerList);
		actions.put("addProblemForMobile", ProblemActions::addProblem);
		actions.put("saveReplyForMobile", ProblemActions::saveAnswer);
		actions.put("saveReply1ForMobile", ProblemActions::saveReply);
		actions.put("userRegister", AccountActions::register);
		actions.put("getMobileCheckCode", AccountActions::mobileCheckCode);
		actions.put("getCheckCode", AccountActions::mailCheckCode);
		actions.put("resetPwd", AccountActions::resetPassword);
		actions.put("modifyPwd", AccountActions::modifyPassword);
		actions.put("updateUserInfo", AccountActions::updateUserInfo);
		actions.put("getTelCardInfo", AccountActions::telCardInfo);
		actions.put("getCardRechargeInfo", AccountActions::cardRechargeInfo);
		actions.put("getCardTalkList", AccountActions::cardTalkList);
		actions.put("publishLifeIndex", LifeIndexActions::publishLifeIndex);
		actions.put("getConsultorList", ConsultantActions::list);
		actions.put("getConsultorDate", ConsultantActions::freeHours);
	}

	/** Starts the server once per JVM. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			address = InetAddress.getByName("service.example");
			server = HttpServer.create(new InetSocketAddress(address, 80), 20);
			server.createContext("/", ServiceStub::serve);
			server.start();
		} catch (IOException e) {
			throw new IllegalStateException("stand-in service cannot listen on " + address
					+ ":80; another run holds it? give this run its own address: README, -Dstub.hosts", e);
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		Call call = new Call(ex);
		try {
			String method = call.param("method");
			Action action = method == null ? null : actions.get(method);
			if (action != null) {
				action.handle(call);
			} else {
				File file = new File(data, "files" + ex.getRequestURI().getPath());
				if (file.isFile() && ex.getRequestURI().getPath().indexOf("..") < 0) {
					call.send(200, Files.readAllBytes(file.toPath()), "application/octet-stream");
				} else {
					call.send(404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			call.send(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	/** One request and its reply. */
	public static class Call {
		final HttpExchange ex;
		final Map<String, String> params = new HashMap<>();
		String sessionId;

		Call(HttpExchange ex) throws IOException {
			this.ex = ex;
			parse(ex.getRequestURI().getRawQuery());
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			parse(body.toString(StandardCharsets.UTF_8));
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String part : cookie.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv[0].equals("JSESSIONID") && kv.length == 2) {
						sessionId = kv[1];
					}
				}
			}
		}

		private void parse(String form) {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				if (!kv[0].isEmpty()) {
					params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		/** The login name of this request's session, or null. */
		public String user() {
			return sessionId == null ? null : sessions.get(sessionId);
		}

		/** Opens a session for the login name; its cookie goes with the reply. */
		public void startSession(String loginName) {
			sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, loginName);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
		}

		/** Replies {"code":..,"msg":..,"data":..}. */
		public void json(String code, String msg, Object data) throws IOException {
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("code", code);
			reply.put("msg", msg);
			reply.put("data", data == null ? new LinkedHashMap<>() : data);
			text(Json.write(reply), "application/json");
		}

		public void text(String body, String type) throws IOException {
			send(200, body.getBytes(StandardCharsets.UTF_8), type + "; charset=UTF-8");
		}

		void send(int status, byte[] body, String type) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Reads a tab-separated seed file of stubs/data: one row a line, '#' lines skipped. */
	public static List<String[]> rows(String name) {
		List<String[]> rows = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\t", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("seed data " + name, e);
		}
		return rows;
	}

	/** {"datalist":[rows],"paging":{"lastPage":..,"totalRecords":..}} */
	public static Map<String, Object> page(List<?> rows, int lastPage, int totalRecords) {
		Map<String, Object> paging = new LinkedHashMap<>();
		paging.put("lastPage", lastPage);
		paging.put("totalRecords", totalRecords);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("datalist", rows);
		data.put("paging", paging);
		return data;
	}

	/** A small JSON writer for maps, lists, arrays, strings, numbers, booleans and null. */
	public static class Json {
		public static String write(Object value) {
			StringBuilder sb = new StringBuilder();
			write(sb, value);
			return sb.toString();
		}

		private static void write(StringBuilder sb, Object v) {
			if (v == null) {
				sb.append("null");
			} else if (v instanceof Map) {
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					sb.append(sep);
					write(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
					sep = ",";
				}
				sb.append('}');
			} else if (v instanceof Object[] || v instanceof List) {
				List<?> list = v instanceof List ? (List<?>) v : Arrays.asList((Object[]) v);
				sb.append('[');
				for (int i = 0; i < list.size(); i++) {
					if (i > 0) {
						sb.append(',');
					}
					write(sb, list.get(i));
				}
				sb.append(']');
			} else if (v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else {
				sb.append('"');
				for (char c : v.toString().toCharArray()) {
					if (c == '"' || c == '\\') {
						sb.append('\\').append(c);
					} else if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
				sb.append('"');
			}
		}
	}
}
