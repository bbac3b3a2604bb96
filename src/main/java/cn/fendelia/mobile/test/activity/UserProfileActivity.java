/*
 * Edits the cached user profile and saves it on a worker thread. onCreate binds the form views,
 * wires the save and back buttons, and then fills the form from UserImpl.userProfile. The save
 * button copies sex, kids and birth date into fields, checks the nickname and runs
 * UserImpl.upateUserInfo off the main thread. The worker stores the response in dataParser and
 * sends mHandler a code: -1 for no network, 1 for a response, 2 for no response. mHandler then
 * reports the outcome on the main thread.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.business.impl.UserImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * User Profile
 * 
 * Edits the cached user profile and saves it on a background thread, reporting the outcome
 * through mHandler.
 */
public class UserProfileActivity extends Activity {
	String username = null;
	String password = null;
	/**
	 * Values sent on save, as "1" or "0". They start empty and keep their previous value when
	 * neither radio button of a pair is checked.
	 */
	String sex      = "";
	String citizenKids = "";
	String birthDate = "";
	
	private EditText   editNikeName, editEmergContacter, editEmergPhone, editYear;
	private RadioButton radFemale, radMale, radHaveKid, radNoKid;
	private Spinner    spinMonth;
	private TextView   txtUserAccount;
	private Button     btnSave;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.xr_userprofile);
		
		// An exception anywhere here, including a null field in the cached profile read by
		// fetchUserProfile, is printed and the form is left partly filled.
		try {
			txtUserAccount     = (TextView) findViewById(R.id.txtUserAccount);
			editNikeName       = (EditText) findViewById(R.id.editNikeName);
			editEmergContacter = (EditText) findViewById(R.id.editEmergContacter);
			editEmergPhone     = (EditText) findViewById(R.id.editEmergPhone);
			editYear           = (EditText) findViewById(R.id.editYear);
			spinMonth          = (Spinner) findViewById(R.id.spinMonth);
			radFemale          = (RadioButton) findViewById(R.id.radFemale);
			radMale            = (RadioButton) findViewById(R.id.radMale);
			radHaveKid         = (RadioButton) findViewById(R.id.radHaveKid);
			radNoKid           = (RadioButton) findViewById(R.id.radNoKid);
			btnSave            = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// An expired session closes the screen with a toast before anything is sent.
					if(XRNetwork.isSessionTimeout()){
						Toast.makeText(UserProfileActivity.this, R.string.msg_session_timeout, Toast.LENGTH_LONG).show();
						finish();
						return;
					}
					
					if (radMale.isChecked())
						sex ="1";
					else 
						if (radFemale.isChecked())
							sex = "0";
					
					if (radHaveKid.isChecked())
						citizenKids ="1";
					else
						if (radNoKid.isChecked())
							citizenKids = "0";
					
					// The birth date is the year text, the spinner item's text and a fixed day;
					// for example, year 1990 with item "3" gives "1990-3-01".
					birthDate = editYear.getText() + "-" 
					          + spinMonth.getSelectedItem().toString() + "-" 
					          + "01";
					
					saveUserProfile();
				}
			});
			Button btnBack     = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					UserProfileActivity.this.finish();
				}
			});
			
			fetchUserProfile();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}    
    /*
     * Fill the form from the cached user profile
     */
    private void fetchUserProfile() {
    	
    	txtUserAccount.setText(UserImpl.userProfile.getUserAccount());
    	editNikeName.setText(UserImpl.userProfile.getNikeName());
    	editEmergContacter.setText(UserImpl.userProfile.getEmergContacter());
    	editEmergPhone.setText(UserImpl.userProfile.getEmergPhone());
    	    	
    	// Sex and kids values other than "1" or "0" leave both radio buttons in the state the
    	// layout gives them.
    	if(UserImpl.userProfile.getSex().equals("1"))
    		radMale.setChecked(true);
    	else
    		if(UserImpl.userProfile.getSex().equals("0"))
    			radFemale.setChecked(true);
    	
    	if(UserImpl.userProfile.getCitizenKids().equals("1"))
    		radHaveKid.setChecked(true);
    	else
    		if(UserImpl.userProfile.getCitizenKids().equals("0"))
    			radNoKid.setChecked(true);
    	
    	String inDate = UserImpl.userProfile.getBirthDate();
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
        	Calendar calendar = Calendar.getInstance();
        	// Calendar.MONTH is zero-based, so "1990-03-15" gives year 1990 and spinner position
        	// 2. A date that fails to parse is printed, and the year and month are left unset.
        	calendar.setTime(dateFormat.parse(inDate));
			editYear.setText(calendar.get(Calendar.YEAR) + "");
	    	spinMonth.setSelection(calendar.get(Calendar.MONTH));
		}
        catch (ParseException e) {
			e.printStackTrace();
		}
    	   	
    }
    /**
     * Holds the last save response; the worker thread writes it before sending message 1, and
     * mHandler reads it.
     */
    private JSONObject dataParser;
    public void saveUserProfile() {
    	// An empty nickname stops the save with a toast before any dialog or thread starts.
    	if ((editNikeName.getText().toString() == null) || 
    			editNikeName.getText().toString().equals("") ) {
    		Toast.makeText(UserProfileActivity.this, R.string.msg_nickname_invalid, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
		// Indeterminate dialog that the worker dismisses after sending its message on each
		// outcome.
		final ProgressDialog dialog = ProgressDialog.show(
				UserProfileActivity.this,"", getResources().getString(R.string.msg_saving),true);

		// start a new thread to process job
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Obtained up front so each of the three outcomes sends this one message with its
				// own code.
				Message msg = mHandler.obtainMessage();

				if(!XRNetwork.isNetworkConnected(UserProfileActivity.this)){
					msg.what = -1;
					msg.sendToTarget();
					dialog.dismiss();
					return;
				}

				// Sends the current form text together with sex, birthDate and citizenKids, which
				// the save button set just before.
				dataParser = UserImpl.upateUserInfo(editNikeName.getText().toString(), sex, 
						birthDate, citizenKids, editEmergContacter.getText().toString(), 
						editEmergPhone.getText().toString());
				
				if (dataParser == null) {
					msg.what = 2;
					msg.sendToTarget();
					dialog.dismiss();
				} else {
					msg.what = 1;
					msg.sendToTarget();
					dialog.dismiss();
				}
			}
		}).start();	
    }

	/**
	 * Created on the main thread during construction, so worker results are handled there, where
	 * toasts and finish may run.
	 */
	Handler mHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {	
				switch (msg.what) {
					case -1:
						XRNetwork.showNetworkError(UserProfileActivity.this);
						break;
					case 1 :
						// Response code "0" means saved: a short toast is shown and the screen
						// closes. Any other code shows the server's msg text and leaves the form
						// open. A missing key throws an exception, which is caught and printed.
						String status = dataParser.getString("code");
						String responseMsg = dataParser.getString("msg");
						if (status.equals("0")) {
							Toast.makeText(UserProfileActivity.this, R.string.msg_saving_success, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(UserProfileActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
						}
						break;
				
					case 2 :
						Toast.makeText(UserProfileActivity.this, R.string.msg_saving_fail, Toast.LENGTH_SHORT).show();
						break;				
				}
			} catch (Exception ex) {
				ex.printStackTrace();
		    }
			super.handleMessage(msg);
		}
	};   
}
