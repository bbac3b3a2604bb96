/*
 * Holds the input for the handler subclasses: an XML pull parser for XML replies, or a JSON reply
 * together with its paging figures. The page and record counts are static, so every handler
 * instance and both static getters see whatever the most recent setJSONParser call stored.
 */
package cn.fendelia.mobile.test.business.impl.xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class BaseXmlHandler {

	private static int lastPage = 1;
	// 记录总数（data.paging.totalRecords），同样由最近一次setJSONParser写入
	private static int lastestRecords = 0;
	
	protected XmlPullParser parser;
	protected JSONObject dataParser;
	
	public void setLastPage(int v){
		// A last page of 0 is stored as 1.
		lastPage = v == 0 ? 1 : v;
	}
	
	public int getLastPage(){
		return lastPage;
	}
	
	public static int getRunningListLastPage(){
		return lastPage;
	}
	
	public static int getLastestRecords(){
		return lastestRecords;
	}
	
	public void setXmlParser(XmlPullParser parser){
		this.parser = parser;
	}
	
	public void setJSONParser(JSONObject parser){
		try {
			// If paging or lastPage is missing, the exception skips both updates and the earlier
			// counts stay in place. dataParser is still set below.
			int last = parser.getJSONObject("data").getJSONObject("paging").getInt("lastPage");
			this.setLastPage(last);
			lastestRecords = parser.getJSONObject("data").getJSONObject("paging").getInt("totalRecords");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.dataParser = parser;
	}
}
