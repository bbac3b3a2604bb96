/*
 * Turns the JSON reply stored by setJSONParser into Consultant objects. Each entry of
 * data.datalist is a positional array whose fixed indexes map to consultant fields. Any exception
 * stops the loop and is logged, and the consultants built so far are returned.
 */
package cn.fendelia.mobile.test.business.impl.xml;

import android.util.Log;

import cn.fendelia.mobile.test.Util;
import cn.fendelia.mobile.test.business.api.domain.Consultant;

import java.util.ArrayList;

import org.json.JSONArray;

public class ConsultantXMLHandler extends BaseXmlHandler{
	
	private final static String tag = ConsultantXMLHandler.class.getName();
	
	/**
	 * setJSONParser must run first; with dataParser null the exception is caught and an empty list
	 * is returned.
	 */
	public ArrayList<Consultant> getConsultantList() {
		ArrayList<Consultant> result = new ArrayList<Consultant>();
		try {
			JSONArray array = dataParser.getJSONObject("data").getJSONArray("datalist");
			for (int i = 0; i < array.length(); i++) {
				JSONArray temp = array.getJSONArray(i);
				
				String photoUrl = temp.getString(1);
				String name = temp.getString(2);
				
				// The raw title text goes through Util.fetchSpecialtyName before it is stored.
				String titleName = Util.fetchSpecialtyName(temp.getString(11));
				
				String oraName = temp.getString(22);
				String speciality = temp.getString(9);
				String consultingType = temp.getString(6);
				int star = temp.getInt(13);
				// The price is read as an int and stored as text: 120 becomes "120", and 120.5 (a
				// number or a string) is cut to "120".
				String interviewPrice = temp.getInt(14)+"";
				String honour = temp.getString(18);
				String intro = temp.getString(17);
				
				String strLon = temp.getString(7);
				String strLat = temp.getString(8);
				
				// coordinates are kept as integer micro-degrees
				int lon = 0;
				int lat = 0;
				// A null or blank coordinate leaves 0; for example "116.5" becomes 116500000.
				if(!temp.isNull(7) && !strLon.trim().equals("")){
					// Text that is not a number throws NumberFormatException, which ends the whole
					// loop rather than skipping this row.
					double dLon = Double.valueOf(strLon.trim());
					lon = (int) (dLon*1E6);
				}
				if(!temp.isNull(8) && !strLat.trim().equals("")){
					double dLat = Double.valueOf(strLat.trim());
					lat = (int)(dLat*1E6);
				}
				
				// Indexes run up to 26, so a row with fewer than 27 entries throws here and ends
				// parsing.
				String cloudStatus = temp.getString(23);
				String cloudTel = temp.getString(24);
				String curStatus = temp.getString(25);
				String cloudPrice = temp.getString(26);
				
				Consultant consultant = new Consultant();
				consultant.setId(temp.getInt(0));
				consultant.setName(name);
				consultant.setThumbnailUrl(photoUrl);
				consultant.setSpecialtyLevel(titleName);
				consultant.setOraName(oraName);
				consultant.setSpeciality(speciality);
				consultant.setConsultingType(consultingType);
				consultant.setStar(star);
				consultant.setInterviewPrice(interviewPrice);
				consultant.setHonour(honour);
				consultant.setIntro(intro);
				consultant.setLat(lat);
				consultant.setLon(lon);
				consultant.setCloudStatus(cloudStatus);
				consultant.setCloudPrice(cloudPrice);
				consultant.setCloudTel(cloudTel);
				consultant.setCurtatus(curStatus);
				result.add(consultant);
			}
		} catch (Exception ex) {
			Log.e(tag, Log.getStackTraceString(ex));
		}
		return result;
	}
	
}
