/*
 * Fetches a page of consultants from the shared ConsultantManager off the UI thread and hands the
 * list to the caller's Handler under "consultants" in the message data. The query form is chosen
 * by argument count: three arguments give area, attention and page, six add two filter values and
 * a search key.
 */
package cn.fendelia.mobile.test.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.fendelia.mobile.test.business.api.ConsultantManager;
import cn.fendelia.mobile.test.business.api.domain.Consultant;
import cn.fendelia.mobile.test.business.impl.ConsultantManagerImpl;

import java.util.ArrayList;

public class GetConsultantTask extends AsyncTask<Object, Object, ArrayList<Consultant>> {
    private final String tag = GetConsultantTask.class.getName();
    ConsultantManager service = ConsultantManagerImpl.getInstance();
    private Handler handler;

    public GetConsultantTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected ArrayList<Consultant> doInBackground(Object... args) {
        ArrayList<Consultant> result = null;
        // Arguments must come in this order with page as an Integer, or the cast throws; any count
        // other than 3 or 6 skips the service and yields null.
        if (args.length == 3) {
            String areaId = (String) args[0];
            String attentions = (String) args[1];
            int page = (Integer) args[2];

            result = service.getConsultant_ALL(areaId, attentions, page);
        } else if (args.length == 6) {
            String attentions_filter = (String) args[0];
            String areaId_filter = (String) args[1];
            String atttentions = (String) args[2];
            String areaId = (String) args[3];
            String searchKey = (String) args[4];
            int page = (Integer) args[5];

            result = service.getConsultant_ALL(attentions_filter, areaId_filter, atttentions, areaId, searchKey, page);
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Consultant> result) {
        // Runs on the UI thread; the message is sent with what left at 0 and the list, possibly
        // null, under the key.
        Message message = handler.obtainMessage();
        Bundle messageData = message.getData();
        messageData.putParcelableArrayList("consultants", result);
        handler.sendMessage(message);
    }

}
