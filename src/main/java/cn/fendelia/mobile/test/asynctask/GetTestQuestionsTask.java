/*
 * Loads the question list for one test execution from the shared TestManager off the UI thread and
 * posts it to the caller's Handler under "testQuestions".
 */
package cn.fendelia.mobile.test.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.test.business.api.TestManager;
import cn.fendelia.mobile.test.business.api.domain.TestQuestion;
import cn.fendelia.mobile.test.business.impl.TestManagerImpl;

import java.util.ArrayList;

public class GetTestQuestionsTask extends AsyncTask<String, Object, ArrayList<TestQuestion>> {
    private final String tag = GetTestQuestionsTask.class.getName();
    TestManager service = TestManagerImpl.getInstance();
    private Handler handler;

    public GetTestQuestionsTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected ArrayList<TestQuestion> doInBackground(String... args) {
        ArrayList<TestQuestion> result = null;
        // Exactly one argument, the execution id, is needed; any other count leaves the result
        // null, and that null list is still posted.
        if (args.length == 1) {
            String executionId = args[0];
            result = service.getTestQuestionList(executionId);
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<TestQuestion> result) {
        // obtainMessage binds the message to this handler, so it is delivered on the handler's own
        // thread.
        Message message = handler.obtainMessage();
        Bundle messageData = message.getData();
        messageData.putParcelableArrayList("testQuestions", result);
        handler.sendMessage(message);
    }
}
