/*
 * Fetches pages of consultants from the JSON service and exposes a consultant image cache in one
 * fixed directory on external storage. Each query builds a form with method getConsultorList, a
 * params string of key:value conditions and a page number. It sends the form through
 * callJSONWebService and reads the list back from a fresh ConsultantXMLHandler. getInstance
 * creates one shared instance lazily. Failures are logged and produce a null result instead of an
 * exception.
 */
package cn.fendelia.mobile.test.business.impl;

import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.fendelia.mobile.test.business.api.ConsultantManager;
import cn.fendelia.mobile.test.business.api.domain.Consultant;
import cn.fendelia.mobile.test.business.impl.xml.ConsultantXMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ConsultantManagerImpl extends BaseManagerImpl implements ConsultantManager {
	private static ConsultantManagerImpl instance = null;
	
	private final String tag = ConsultantManagerImpl.class.getName();

	private ConsultantManagerImpl() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static ConsultantManagerImpl getInstance() {
		if (instance == null) {
			instance = new ConsultantManagerImpl();
		}

		return instance;
	}

	@Override
	public ArrayList<Consultant> getConsultant_ALL(String queryType,
			String queryValue, int queryPage) {
		ArrayList<Consultant> list = null;
	
			ConsultantXMLHandler handler = new ConsultantXMLHandler();
			// The handler is new, so lastPage is whatever it reports before any request. A
			// queryPage above that value returns null without contacting the service.
			int lastPage=handler.getLastPage();
			if(queryPage<=lastPage)
			{
			try {
				List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
				formParams.add(new BasicNameValuePair(
						"method", "getConsultorList"));

				String params = "";
				// Each type maps to one condition: province with value 12 sends params
				// province:12. The cloud type ignores queryValue and sends viewType:1, and an
				// unknown type returns null before any request.
				if (queryType.equals("area")) {
					params = "area:" + queryValue;

				} else if (queryType.equals("province")) {
					params = "province:" + queryValue;

				} else if (queryType.equals("consultationType")) {
					params = "constype:" + queryValue;

				} else if (queryType.equals("cloud")) {
					params = "viewType:" + "1";

				} else {
					return list;
				}
				
				formParams.add(new BasicNameValuePair("params", params));
				formParams.add(new BasicNameValuePair("page",
						"" + queryPage));

				callJSONWebService(formParams, handler, "post");

				list = handler.getConsultantList();
			} catch (Exception ex) {
				// Any failure, including a null argument reaching equals, is logged and leaves
				// list null.
				Log.e(tag, Log.getStackTraceString(ex));
			}}

		return list;
	}

	@Override
	public ArrayList<Consultant> getConsultant_ALL(String constype,
			String province, String name, String viewType, String orderType,
			int queryPage) {
		ArrayList<Consultant> list = null;
		

			ConsultantXMLHandler handler = new ConsultantXMLHandler();
			int lastPage=handler.getLastPage();
			if(queryPage<=lastPage)
			{
			try {
				List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
				formParams.add(new BasicNameValuePair(
						"method", "getConsultorList"));

				String params = "";

				// Empty strings drop their condition, and an empty orderType becomes 3. For
				// example, constype "", province "P", name "", viewType "1" and orderType "" give
				// province:P;viewType:1;orderType:3; with a trailing semicolon.
				if (!constype.equals("")) {
					params = "constype:" + constype + ";";
				}
				if (!province.equals("")) {
					params = params + "province:" + province + ";";
				}
				if (!name.equals("")) {
					params = params + "name:" + name + ";";
				}
				if (!viewType.equals("")) {
					params = params + "viewType:" + viewType + ";";
				}
				if (orderType.equals("")) {
					params = params + "orderType:" + 3 + ";";
				}else{
					params = params + "orderType:" + orderType + ";";
				}

				formParams.add(new BasicNameValuePair("params", params));
				formParams.add(new BasicNameValuePair("page",
						"" + queryPage));

				callJSONWebService(formParams, handler, "post");

				list = handler.getConsultantList();
			} catch (Exception ex) {
				// A null filter argument fails at equals and ends up here, so the caller gets
				// null.
				Log.e(tag, Log.getStackTraceString(ex));
			}}

		return list;
	}

	@Override
	public Boolean isCachedFileExists(String fileName) {
		// All three cache methods share this directory, which ends in a slash because the base
		// class appends the file name directly.
		return super.isCachedFileExists(fileName, "/sdcard/XRMobile/ALL/consultant/cache/");
	}

	@Override
	public void downloadFileToCache(String fileName, String fileUrl)
			throws Exception {
		super.downloadFileToCache(fileName, fileUrl, "/sdcard/XRMobile/ALL/consultant/cache/");
	}

	@Override
	public Drawable getCachedImage(String imageFileName, int inSampleSize) throws Exception {
		return super.getCachedImage(imageFileName, "/sdcard/XRMobile/ALL/consultant/cache/", inSampleSize);
	}

}
