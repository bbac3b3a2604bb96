/*
 * Fetches all test types from the shared TestManager off the UI thread and posts the list to the
 * caller's Handler under "testTypes".
 */
package cn.fendelia.mobile.test.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.test.business.api.TestManager;
import cn.fendelia.mobile.test.business.api.domain.TestType;
import cn.fendelia.mobile.test.business.impl.TestManagerImpl;

import java.util.ArrayList;

public class GetTestTypesTask extends AsyncTask<String, Object, ArrayList<TestType>> {
    private final String tag = GetTestTypesTask.class.getName();
    TestManager service = TestManagerImpl.getInstance();
    private Handler handler;

    public GetTestTypesTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected ArrayList<TestType> doInBackground(String... args) {
        // Arguments passed to execute are ignored; the service call is made whatever their count.
        return service.getTestTypeList();
    }

    @Override
    protected void onPostExecute(ArrayList<TestType> result) {
        // The list goes into the message's data bundle and the message is sent with what left at
        // 0.
        Message message = handler.obtainMessage();
        Bundle messageData = message.getData();
        messageData.putParcelableArrayList("testTypes", result);
        handler.sendMessage(message);
    }

}
