/*
 * Fetches psychology test categories, tests, questions and results from a remote XML service, and
 * keeps test images in a fixed SD-card cache directory. A single shared instance comes from
 * getInstance. Each fetch method fills the placeholder in one URL template, then passes that URL
 * and a new parsing handler to the inherited callXMLWebService. It then reads the parsed list or
 * result back from the handler. Any exception is logged and turned into a null return.
 */
package cn.fendelia.mobile.test.business.impl;

import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.fendelia.mobile.test.business.api.TestManager;
import cn.fendelia.mobile.test.business.api.domain.Test;
import cn.fendelia.mobile.test.business.api.domain.TestQuestion;
import cn.fendelia.mobile.test.business.api.domain.TestResult;
import cn.fendelia.mobile.test.business.api.domain.TestType;
import cn.fendelia.mobile.test.business.impl.xml.TestQuestionXMLHandler;
import cn.fendelia.mobile.test.business.impl.xml.TestResultXMLHandler;
import cn.fendelia.mobile.test.business.impl.xml.TestTypeXMLHandler;
import cn.fendelia.mobile.test.business.impl.xml.TestXMLHandler;

import java.util.ArrayList;

public class TestManagerImpl extends BaseManagerImpl implements TestManager {
	/**
	 * Log tag, the fully qualified class name.
	 */
	private final String tag = TestManagerImpl.class.getName();
	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static TestManagerImpl instance = null;

	/**
	 * Each bracketed token in these templates is swapped in with String.replace, which replaces
	 * every literal occurrence; the inserted values are not URL-encoded here.
	 */
	private final String get_test_types_url = "http://service.example/psychologyTestAction.do?method=getDataScaleTypeListXML";
	private final String get_tests_url = "http://service.example/psychologyTestAction.do?method=getQuestionBankListXML&scaleTypeId=[testTypeId]";
	private final String get_questions_url = "http://service.example/psychologyTestAction.do?method=getQuestionsListXML&childId=[testId]";
	private final String send_answer_url = "http://service.example/psychologyTestAction.do?method=getTestResultXML&childId=[testId]&checkedSelects=([answers])";

	/**
	 * Private so that callers must go through getInstance.
	 */
	private TestManagerImpl() {
	}

	public static TestManagerImpl getInstance() {
		if (instance == null)
			instance = new TestManagerImpl();
		return instance;
	}


	@Override
	public Boolean isCachedFileExists(String imageFileName) {
		// The three cache methods all pass the same directory, so a file saved by
		// downloadFileToCache is found by isCachedFileExists and getCachedImage.
		return super.isCachedFileExists(imageFileName, "/sdcard/XRMobile/ALL/test/cache/");
	}

	@Override
	public void downloadFileToCache(String imageFileName, String imageFileUrl) throws Exception {
		super.downloadFileToCache(imageFileName, imageFileUrl,"/sdcard/XRMobile/ALL/test/cache/");
	}

	@Override
	public Drawable getCachedImage(String imageFileName, int inSampleSize)
			throws Exception {
		return super.getCachedImage(imageFileName, "/sdcard/XRMobile/ALL/test/cache/", inSampleSize);
	}

	@Override
	public ArrayList<TestType> getTestTypeList() {
		TestTypeXMLHandler xmlHandler = new TestTypeXMLHandler();
		try {
			// The handler is filled while the service call runs, so its list is read only after
			// the call returns.
			this.callXMLWebService(get_test_types_url, xmlHandler);
			return xmlHandler.getTestTypeList();
		} catch (Exception ex) {
			Log.e(tag, "getLevel1List failed");
			Log.e(tag, Log.getStackTraceString(ex));
		}
		// Null means the request or the parsing threw, so callers must check for it.
		return null;
	}

	@Override
	public ArrayList<Test> getTestList(String testTypeId) {
		TestXMLHandler xmlHandler = new TestXMLHandler();
		try {
			this.callXMLWebService(get_tests_url.replace("[testTypeId]",
					testTypeId), xmlHandler);

			return xmlHandler.getTestList();
		} catch (Exception ex) {
			Log.e(tag, "getLevel1List failed");
			Log.e(tag, Log.getStackTraceString(ex));
		}
		return null;
	}

	@Override
	public ArrayList<TestQuestion> getTestQuestionList(String testId) {
		TestQuestionXMLHandler xmlHandler = new TestQuestionXMLHandler();
		try {
			this.callXMLWebService(get_questions_url.replace("[testId]",
					testId), xmlHandler);

			return xmlHandler.getTestQuestionList();
		} catch (Exception ex) {
			Log.e(tag, "getLevel1List failed");
			Log.e(tag, Log.getStackTraceString(ex));
		}
		return null;
	}

	@Override
	public TestResult getTestResult(Test test, ArrayList<String> answers) {
		// Joins the answer ids with commas; for example ["3","7"] builds "3,7," and the trailing
		// comma is then removed to give "3,7".
		StringBuffer answers_string = new StringBuffer();
		for (String id : answers) {
			answers_string.append(id);
			answers_string.append(',');
		}
		// An empty answer list leaves the buffer empty, so there is nothing to trim.
		if (answers_string.length() > 1)
			answers_string.deleteCharAt(answers_string.length() - 1);

		TestResultXMLHandler xmlHandler = new TestResultXMLHandler();
		try {
			// The two replaces are chained, and the joined ids end up inside the parentheses of
			// the template, e.g. checkedSelects=(3,7).
			this.callXMLWebService(send_answer_url.replace("[testId]",
					test.getId()).replace("[answers]", answers_string), xmlHandler);

			return xmlHandler.getTestResult();
		} catch (Exception ex) {
			Log.e(tag, "getTestResult failed");
			Log.e(tag, Log.getStackTraceString(ex));
		}
		return null;
	}
	
}
