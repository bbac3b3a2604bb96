/*
 * Contract for listing test types, tests per type id and questions per test id, and for turning a
 * list of answer strings into a result, plus BaseManager's cache operations.
 */
package cn.fendelia.mobile.test.business.api;

import cn.fendelia.mobile.test.business.api.domain.Test;
import cn.fendelia.mobile.test.business.api.domain.TestQuestion;
import cn.fendelia.mobile.test.business.api.domain.TestResult;
import cn.fendelia.mobile.test.business.api.domain.TestType;

import java.util.ArrayList;

public interface TestManager extends BaseManager {
	public ArrayList<Test> getTestList(String typeID);

	public ArrayList<TestType> getTestTypeList();

	public ArrayList<TestQuestion> getTestQuestionList(String testId);
	
	public TestResult getTestResult(Test test ,ArrayList<String> answerList);
}
