/*
 * Shows one consultant's profile, taken from the parcelled Consultant in the intent, on a screen
 * with two tabs: an introduction scroll view and a cloud panel. onCreate fills every label, the
 * stars and the thumbnail from that Consultant, then picks the starting tab. onClick then switches
 * tabs, dials the cloud number or opens the appointment search. The cloud tab exists only when the
 * cloud status is "3", and the number can be dialled only when getCurtatus() is "1".
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.asynctask.ImageBatchUpdateTask;
import cn.fendelia.mobile.test.business.api.ConsultantManager;
import cn.fendelia.mobile.test.business.api.domain.Consultant;
import cn.fendelia.mobile.test.business.impl.ConsultantManagerImpl;

/**
 * Detail screen for one consultant, built from the parcelled Consultant under "response" in the
 * "fendelia.response" bundle extra.
 */
public class ConsultantDetailActivity extends Activity  implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * Set once in onCreate; onClick reads it again to build the appointment search, so the screen
	 * depends on this object staying set.
	 */
	private Consultant consultant;
	
	public String queryType = "consultant";
	/**
	 * Copied from getCloudTel() in onCreate; the dial case in onClick builds its "tel:" URI from
	 * this copy.
	 */
	private String phoneNum; 
	private final int pageSzie = 20;
	private int curPage = 1;
	private int queryId=-1;
	
	private ImageBatchUpdateTask imageUpdateTask;
	private boolean consultationListInitialized = false;
	private boolean cloudShownFirst = false;
	
	private TextView txtConsultantName;
	private TextView txtSpecialtyLevel;
	private TextView txtOraName;
	private TextView txtConsultingType;
	private TextView txtSpeciality;
	private TextView txtInterviewPrice;
	private TextView txtHonour;
	private TextView txtIntro;
	private TextView txtIntroduction;
	private TextView txtCloud;
	private TextView txtCloudPrice;
	private TextView txtCloudPhone;
	private LinearLayout llCloud;
	private ScrollView srvIntro;
	
	private ConsultantManager service  = ConsultantManagerImpl.getInstance();

	public ConsultantDetailActivity() {
		super();
		// Field initializers run after super() and before this body, so service is already set
		// when the image task is obtained here, before onCreate runs.
		imageUpdateTask = ImageBatchUpdateTask.getInstance(service,
				R.drawable.loading02, R.drawable.loading02, true);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xr_consultantdetail);
		// Any exception in the setup below, such as a missing bundle or extra, is printed. Views
		// not reached by then keep their layout defaults.
		try{
			Intent intent = getIntent();
			Bundle b = intent.getBundleExtra("fendelia.response");
			consultant = b.getParcelable("response");
			queryId = consultant.getId();	
			String cloudFirstShow = intent.getStringExtra("cloudShownFirst");
			// Only the exact string "yes" asks for the cloud tab first, and even then the check
			// further down also needs cloud status "3".
			if(cloudFirstShow.equals("yes"))
			{
				cloudShownFirst = true;
			}

			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtSpecialtyLevel = (TextView) findViewById(R.id.txtSpecialtyLevel);
			TextView txtConsultantCloudPhone = (TextView) findViewById(R.id.txtConsultantCloudPhone);
			
			txtTitle.setText(consultant.getName());
			txtSpecialtyLevel.setText(consultant.getSpecialtyLevel());
			txtConsultantCloudPhone.setText("云咨询号码: " + consultant.getCloudTel());
			
		    /* display the stars image */  
			int starNum = consultant.getStar();
			// A count of 0 is raised to 1, so at least one star is always lit.
			if (starNum == 0){
				starNum =1;
			}
			// Lights stars from the left: a count of 3 sets imgStar0 to imgStar2. Counts above 5
			// light all five, because indexes past 4 match no branch.
			for (int i =0; i< starNum; i++)
			{
				if (i == 0){
					ImageView imgStar0 = (ImageView) findViewById(R.id.imgStar0); 
					imgStar0.setBackgroundResource(R.drawable.xingxing); 
				}else if(i == 1) {
					ImageView imgStar1 = (ImageView) findViewById(R.id.imgStar1); 
					imgStar1.setBackgroundResource(R.drawable.xingxing);   
				}else if(i ==2) {
					ImageView imgStar2 = (ImageView) findViewById(R.id.imgStar2); 
					imgStar2.setBackgroundResource(R.drawable.xingxing); 
				} else if(i ==3) {
					ImageView imgStar3 = (ImageView) findViewById(R.id.imgStar3);
					imgStar3.setBackgroundResource(R.drawable.xingxing);
				} else if(i ==4){
					ImageView imgStar4 = (ImageView) findViewById(R.id.imgStar4);
					imgStar4.setBackgroundResource(R.drawable.xingxing);
				} 
			}
			
			
			ImageView iv_thumbnail = (ImageView) findViewById(R.id.iv_thumbnail);  
			
			String consultantThumbnail = consultant.getThumbnailUrl();
			// The shared image task loads the thumbnail URL into this view, and the same URL is
			// then kept as the view's tag.
			imageUpdateTask.addImageView(consultantThumbnail, iv_thumbnail);
			iv_thumbnail.setTag(consultantThumbnail);
			
			txtOraName=(TextView)findViewById(R.id.txtOraName);
			txtSpeciality=(TextView)findViewById(R.id.txtSpeciality);
			txtConsultingType=(TextView)findViewById(R.id.txtConsultingType);
			txtInterviewPrice=(TextView)findViewById(R.id.txtInterviewPrice);
			txtHonour=(TextView)findViewById(R.id.txtHonour);
			txtIntro=(TextView)findViewById(R.id.txtIntro);
			txtOraName.setText(consultant.getOraName());
			txtSpeciality.setText(consultant.getSpeciality());
			txtConsultingType.setText(consultant.getConsultingType());
			txtInterviewPrice.setText(consultant.getInterviewPrice()+ " 元/小时");
			txtHonour.setText(consultant.getHonour());
			txtIntro.setText(consultant.getIntro());

			findViewById(R.id.llBack).setOnClickListener(this);
			txtIntroduction=(TextView)findViewById(R.id.txtIntroduction);
			txtIntroduction.setOnClickListener(this);
			txtCloud=(TextView)findViewById(R.id.txtCloud);	
			txtCloud.setOnClickListener(this);
			
			llCloud = (LinearLayout)findViewById(R.id.llCloud);	
			txtCloudPrice=(TextView)findViewById(R.id.txtCloudPrice);
			txtCloudPrice.setText("云咨询单价: " + consultant.getCloudPrice() +" 元/分钟");	
			txtCloudPhone=(TextView)findViewById(R.id.txtCloudPhone);
			txtCloudPhone.setText(consultant.getCloudTel());	
			phoneNum = consultant.getCloudTel(); 
			findViewById(R.id.txtAvailableTimeSearch).setOnClickListener(this);
			// The click listener is registered only for status "1"; otherwise the number is greyed
			// out and onClick never receives its id.
			if (consultant.getCurtatus().equals("1")){
				findViewById(R.id.txtCloudPhone).setOnClickListener(this);
			} else {
				txtCloudPhone.setBackgroundColor(Color.GRAY);
			}
			
			srvIntro = (ScrollView)findViewById(R.id.srvIntro);	
			// Starting on the cloud tab hides the intro and swaps the two tab styles. In every
			// other case the cloud panel starts hidden and the intro shows.
			if(cloudShownFirst && consultant.getCloudStatus().equals("3"))
			{
				srvIntro.setVisibility(View.GONE);
				txtIntroduction.setTextColor(Color.WHITE);
				txtIntroduction.setBackgroundResource(R.color.doctor_menu_backgroud);
				txtCloud.setTextColor(Color.BLACK);
				txtCloud.setBackgroundResource(R.color.doctor_backgroud);
			}else
			{
				llCloud.setVisibility(View.GONE);
			}

			// Without cloud status "3" the cloud tab is hidden too, so the cloud panel cannot be
			// opened at all.
			if (!consultant.getCloudStatus().equals("3"))
			{
				txtCloud.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	public void onClick(View v) {
		// Either tab click first resets both tabs to the unselected style, so the second switch
		// only has to highlight the one that was clicked.
		switch (v.getId()) {
		case R.id.txtIntroduction:
		case R.id.txtCloud:
			txtIntroduction.setTextColor(Color.WHITE);		
			txtIntroduction.setBackgroundResource(R.color.doctor_menu_backgroud);
			txtCloud.setTextColor(Color.WHITE);			
			txtCloud.setBackgroundResource(R.color.doctor_menu_backgroud);
			break;	
		}

		switch (v.getId()) {
		//返回
		case R.id.llBack:
			finish();
			break;
		case R.id.txtIntroduction:
			txtIntroduction.setTextColor(Color.BLACK);	
			txtIntroduction.setBackgroundResource(R.color.doctor_backgroud);
			llCloud.setVisibility(View.GONE);
			srvIntro.setVisibility(View.VISIBLE);
			break;	
		case R.id.txtCloud:
			txtCloud.setTextColor(Color.BLACK);			
			txtCloud.setBackgroundResource(R.color.doctor_backgroud);
			llCloud.setVisibility(View.VISIBLE);
			srvIntro.setVisibility(View.GONE);
			break;
			
		case R.id.txtCloudPhone:
			// ACTION_DIAL opens the dialer with the number filled in; the call itself is left to
			// the user.
			Intent my_callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
			startActivity(my_callIntent);
			break;
		case R.id.txtAvailableTimeSearch:
			// Without a network the error is shown and no search screen opens.
			if (!XRNetwork.isNetworkConnected(this)) {
				XRNetwork.showNetworkError(this);
				break;
			}
			Intent intentSearch = new Intent(this,AppointmentDatetimeActivity.class);
			// The id is sent as a string, and "query" is set to "yes" for the target screen.
			intentSearch.putExtra("consultantId",""+consultant.getId());
			intentSearch.putExtra("query","yes");
			startActivity(intentSearch);	
			break;
			
		}
	}
}
