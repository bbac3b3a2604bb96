/*
 * Collects TestType objects from the pull parser. A DataPTScaleType start tag begins a new type,
 * the text of Id, Name and ImgDir fills it, and the matching end tag appends it to the list. Id,
 * Name and ImgDir tags met outside a DataPTScaleType are ignored.
 */
package cn.fendelia.mobile.test.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.test.business.api.domain.TestType;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TestTypeXMLHandler extends BaseXmlHandler{
	
	private final static String tag = TestTypeXMLHandler.class.getName();
	
	public ArrayList<TestType> getTestTypeList() {
		ArrayList<TestType> result = new ArrayList<TestType>();
		try {
			int eventType = parser.getEventType();
			TestType temp = null;
			boolean done = false;
			// Parsing runs to END_DOCUMENT, because done is never set to true.
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equals("DataPTScaleType")) {
						temp = new TestType();
					}else if(temp != null){
						if (name.equals("Id")) {
							temp.setId(parser.nextText());
						}else if (name.equals("Name")) {
							temp.setName(parser.nextText());
						}else if (name.equals("ImgDir")) {
							temp.setImage(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// A later DataPTScaleType start before this end tag replaces temp, so the
					// earlier unfinished type is lost.
					if (name.equals("DataPTScaleType") && temp != null) {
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
			// A parsing error returns the types completed so far; a type still open is dropped.
			return result;
		}
		return result;
	}
}
