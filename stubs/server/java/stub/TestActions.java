// Part of the stand-in for the app's web service (see ServiceStub); not the real service.
package stub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Psychological tests (psychologyTestAction.do, XML replies): the tests of a type, a test's
 * questions with their options, and the result worked out from the chosen options. Seeded from
 * stubs/data/tests; the takers of each test are counted in memory.
 */
class TestActions {
	static final String base = "http://service.example/";
	// banks.tsv: id, typeId, name, takers, image, desc
	static final List<String[]> banks = ServiceStub.rows("tests/banks.tsv");
	// questions.tsv: id, bankId, num, name
	static final List<String[]> questions = ServiceStub.rows("tests/questions.tsv");
	// options.tsv: id, questionId, lable, name, score
	static final List<String[]> options = ServiceStub.rows("tests/options.tsv");
	// bands.tsv: bankId, min, max, name, text
	static final List<String[]> bands = ServiceStub.rows("tests/bands.tsv");
	static final Map<String, Integer> takers = new HashMap<>();

	static {
		for (String[] b : banks) {
			takers.put(b[0], Integer.parseInt(b[3]));
		}
	}

	/** getQuestionBankListXML: the tests of scaleTypeId (none: an empty list). */
	static void bankList(ServiceStub.Call call) throws Exception {
		StringBuilder xml = new StringBuilder("<QuestionBankList>");
		for (String[] b : banks) {
			if (b[1].equals(call.param("scaleTypeId"))) {
				xml.append("<QuestionBank>").append(el("QuestionBankId", b[0]))
						.append(el("QuestionBankName", b[2])).append(el("QuestionBankDesc", b[5]))
						.append(el("QuestionBankTestCount", String.valueOf(takers.get(b[0]))))
						.append(el("QuestionBankImgDir", base + b[4])).append("</QuestionBank>");
			}
		}
		reply(call, xml.append("</QuestionBankList>"));
	}

	/** getQuestionsListXML: the questions of test childId, each with its options. */
	static void questionList(ServiceStub.Call call) throws Exception {
		StringBuilder xml = new StringBuilder("<QuestionList>");
		for (String[] q : questions) {
			if (q[1].equals(call.param("childId"))) {
				xml.append("<Question>").append(el("QuestionId", q[0])).append(el("QuestionBankId", q[1]))
						.append(el("QuestionNum", q[2])).append(el("QuestionName", q[3])).append("<Selects>");
				for (String[] o : options) {
					if (o[1].equals(q[0])) {
						xml.append("<Select>").append(el("SelectId", o[0])).append(el("SelectName", o[3]))
								.append(el("SelectLable", o[2])).append("</Select>");
					}
				}
				xml.append("</Selects></Question>");
			}
		}
		reply(call, xml.append("</QuestionList>"));
	}

	/**
	 * getTestResultXML: childId, checkedSelects "(id,id,...)". The score is the sum of the chosen
	 * options' scores; the band of the test whose range holds it gives ResultEl and Result.
	 */
	static void result(ServiceStub.Call call) throws Exception {
		String test = call.param("childId");
		List<String> chosen = Arrays.asList(call.param("checkedSelects").replaceAll("[()\\s]", "").split(","));
		int score = 0;
		for (String[] o : options) {
			if (chosen.contains(o[0]) && test.equals(bankOf(o[1]))) {
				score += Integer.parseInt(o[4]);
			}
		}
		StringBuilder xml = new StringBuilder("<TestResult>").append(el("Score", String.valueOf(score)));
		for (String[] b : bands) {
			if (b[0].equals(test) && Integer.parseInt(b[1]) <= score && score <= Integer.parseInt(b[2])) {
				xml.append(el("ResultEl", b[3])).append(el("Result", b[4]));
			}
		}
		synchronized (takers) {
			takers.computeIfPresent(test, (k, n) -> n + 1);
		}
		reply(call, xml.append("</TestResult>"));
	}

	static String bankOf(String questionId) {
		for (String[] q : questions) {
			if (q[0].equals(questionId)) {
				return q[1];
			}
		}
		return null;
	}

	static String el(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	static void reply(ServiceStub.Call call, StringBuilder xml) throws Exception {
		call.text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml, "text/xml");
	}
}
