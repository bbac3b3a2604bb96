/*
 * Reads one TestResult from the pull parser, copying the text of the Score, ResultEl and Result
 * tags into score, result and result detail. A repeated tag overwrites the earlier value. Other
 * tags, including TestResult itself, change nothing.
 */
package cn.fendelia.mobile.test.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.test.business.api.domain.TestResult;

import org.xmlpull.v1.XmlPullParser;

public class TestResultXMLHandler extends BaseXmlHandler{
	
	private final static String tag = TestResultXMLHandler.class.getName();
	
	public TestResult getTestResult() {
		TestResult result = new TestResult();
		try {
			int eventType = parser.getEventType();
			boolean done = false;
			// The loop ends only at END_DOCUMENT, because done is never set.
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if(name.equals("TestResult")){
						
					}else if (name.equals("Score")) {
						result.setScore(parser.nextText());
					}else if(name.equals("ResultEl")){
						result.setResult(parser.nextText());
					}else if(name.equals("Result")){
						result.setResultDetail(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equals("TestResult")) {
						
					}
					break;
				}
				eventType = parser.next();
			}
			
		} catch (Exception ex) {
			Log.e(tag, "getTestResult failed");
			Log.e(tag, Log.getStackTraceString(ex));
			// A failure returns the partly filled result, never null.
			return result;
		}
		return result;
	}
	
}
