/*
 * Builds TestQuestion objects, each with its options, from the pull parser set by setXmlParser. A
 * mode field switches between reading question fields and option fields: a Selects start tag
 * enters option mode and its end tag returns to question mode. A question is added on its closing
 * Question tag, and each closing Select attaches the current option to the current question.
 */
package cn.fendelia.mobile.test.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.test.business.api.domain.TestQuestion;
import cn.fendelia.mobile.test.business.api.domain.TestQuestionOption;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TestQuestionXMLHandler extends BaseXmlHandler{
	
	private final static String tag = TestQuestionXMLHandler.class.getName();
	
	/**
	 * The mode is not reset when getTestQuestionList starts, so an earlier call that failed inside
	 * Selects leaves this instance in option mode.
	 */
	private Mode mode = Mode.question;
	
	enum Mode {
		question, option
	};
	
	public ArrayList<TestQuestion> getTestQuestionList() {
		ArrayList<TestQuestion> result = new ArrayList<TestQuestion>();
		try {
			int eventType = parser.getEventType();
			TestQuestion temp = null;
			TestQuestionOption option = null;
			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					switch (mode) {
					case question:
						// Child tags met before any Question start tag are ignored because temp is
						// still null.
						if (name.equals("Question")) {
							temp = new TestQuestion();
						} else if (temp != null) {
							if (name.equals("QuestionId")) {
								temp.setId(parser.nextText());
							} else if (name.equals("QuestionBankId")) {
								temp.setTestId(parser.nextText());
							} else if (name.equals("QuestionNum")) {
								temp.setNumber(parser.nextText());
							} else if (name.equals("QuestionName")) {
								temp.setName(parser.nextText());
							} else if (name.equals("Selects")) {
								temp.setOptions(new ArrayList<TestQuestionOption>());
								mode = Mode.option;
							}
						}
						break;
					case option:
						if (name.equals("Select")) {
							option = new TestQuestionOption();
							// The option copies the question's id as it is at this point, so a
							// QuestionId that comes after Selects is not seen here.
							option.setQuestionId(temp.getId());
						} else if (option != null) {
							if (name.equals("SelectId")) {
								option.setId(parser.nextText());
							} else if (name.equals("SelectName")) {
								option.setName(parser.nextText());
							} else if (name.equals("SelectLable")) {
								option.setLable(parser.nextText());
							}
						}
						break;
					}
					
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equals("Question") && temp != null) {
						result.add(temp);
						temp = null;
					}
					if (name.equals("Select")) {
						// If temp is null here, the NullPointerException ends parsing and the
						// questions finished so far are returned.
						temp.getOptions().add(option);
						option = null;
					}
					if(name.equals("Selects")){
						mode = Mode.question;
					}
					break;
				}
				eventType = parser.next();
			}
			
		} catch (Exception ex) {
			Log.e(tag, "getTestTypeList failed");
			Log.e(tag, Log.getStackTraceString(ex));
			// The questions completed before the failure are returned; a question still open is
			// dropped.
			return result;
		}
		return result;
	}
	
}
