/*
 * Collects Test objects from the pull parser. Each QuestionBank element becomes one Test whose id,
 * name, description, count and image come from the text of its child tags. A Test is appended only
 * when its closing QuestionBank tag is reached.
 */
package cn.fendelia.mobile.test.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.test.business.api.domain.Test;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TestXMLHandler extends BaseXmlHandler{
	
	private final static String tag = TestXMLHandler.class.getName();
	
	/**
	 * setXmlParser must be called first; with parser null the exception is caught and an empty
	 * list is returned.
	 */
	public ArrayList<Test> getTestList() {
		ArrayList<Test> result = new ArrayList<Test>();
		try {
			int eventType = parser.getEventType();
			Test temp = null;
			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equals("QuestionBank")) {
						temp = new Test();
					}else if(temp != null){
						if (name.equals("QuestionBankId")) {
							temp.setId(parser.nextText());
						}else if (name.equals("QuestionBankName")) {
							temp.setName(parser.nextText());
						}else if (name.equals("QuestionBankDesc")) {
							temp.setDesc(parser.nextText());
						}else if (name.equals("QuestionBankTestCount")) {
							// The count is kept as the tag's text and is not converted to a
							// number.
							temp.setCount(parser.nextText());
						}else if (name.equals("QuestionBankImgDir")) {
							temp.setImage(parser.nextText());
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equals("QuestionBank") && temp != null) {
						result.add(temp);
						temp = null;
					}
					break;
				}
				eventType = parser.next();
			}
			
		} catch (Exception ex) {
			Log.e(tag, "getTestTypeList failed");
			Log.e(tag, Log.getStackTraceString(ex));
			// On failure the tests completed before the error are returned, and one still open is
			// dropped.
			return result;
		}
		return result;
	}
	
}
