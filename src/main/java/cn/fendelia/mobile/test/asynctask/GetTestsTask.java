/*
 * Loads the tests belonging to one test type from the shared TestManager off the UI thread and
 * posts them to the caller's Handler under "tests".
 */
package cn.fendelia.mobile.test.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.test.business.api.TestManager;
import cn.fendelia.mobile.test.business.api.domain.Test;
import cn.fendelia.mobile.test.business.impl.TestManagerImpl;

import java.util.ArrayList;

public class GetTestsTask extends AsyncTask<String, Object, ArrayList<Test>> {
    private final String tag = GetTestsTask.class.getName();
    TestManager service = TestManagerImpl.getInstance();
    private Handler handler;

    public GetTestsTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected ArrayList<Test> doInBackground(String... args) {
        ArrayList<Test> result = null;
        // Only a single argument, the type id, runs the query; none or several leave the result
        // null, which is posted as is.
        if (args.length == 1) {
            String testTypeId = args[0];
            result = service.getTestList(testTypeId);
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Test> result) {
        // Runs on the UI thread once doInBackground returns, passing the list to whichever thread
        // owns the handler.
        Message message = handler.obtainMessage();
        Bundle messageData = message.getData();
        messageData.putParcelableArrayList("tests", result);
        handler.sendMessage(message);
    }

}
