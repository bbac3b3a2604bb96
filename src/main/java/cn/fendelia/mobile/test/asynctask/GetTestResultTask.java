/*
 * Asks the shared TestManager to work out a result for a test and the user's answers off the UI
 * thread, then posts it to the caller's Handler as a Parcelable under "testResult".
 */
package cn.fendelia.mobile.test.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.test.business.api.TestManager;
import cn.fendelia.mobile.test.business.api.domain.Test;
import cn.fendelia.mobile.test.business.api.domain.TestResult;
import cn.fendelia.mobile.test.business.impl.TestManagerImpl;

import java.util.ArrayList;

public class GetTestResultTask extends AsyncTask<Object, Object, TestResult> {
    private final String tag = GetTestResultTask.class.getName();
    TestManager service = TestManagerImpl.getInstance();
    private Handler handler;

    public GetTestResultTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected TestResult doInBackground(Object... args) {
        TestResult result = null;
        // Expects the Test first and an ArrayList of answer strings second; the list cast is not
        // checked for its element type, and any other argument count posts null.
        if (args.length == 2) {
            Test test = (Test) args[0];
            ArrayList<String> answers = (ArrayList<String>) args[1];

            result = service.getTestResult(test, answers);
        }

        return result;
    }

    @Override
    protected void onPostExecute(TestResult result) {
        Message message = handler.obtainMessage();
        Bundle messageData = message.getData();
        messageData.putParcelable("testResult", result);
        handler.sendMessage(message);
    }
}
