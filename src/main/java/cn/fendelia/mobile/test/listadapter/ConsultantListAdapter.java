/*
 * Lists Consultant objects in xr_consultant_cell rows. Each row gets a thumbnail queued through a
 * shared ImageBatchUpdateTask, star icons, the name and level, and then either cloud price and
 * number when queryType is "cloud" or the specialty otherwise. Tapping a row opens
 * ConsultantDetailActivity with cloudShownFirst "no". Tapping the phone icon either dials the
 * cloud number or opens the same screen with "yes". cancelUpdateImage finishes the image task and
 * resumeUpdateImage fetches a new one, so callers pair them around pauses.
 */
package cn.fendelia.mobile.test.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.activity.ConsultantDetailActivity;
import cn.fendelia.mobile.test.asynctask.ImageBatchUpdateTask;
import cn.fendelia.mobile.test.business.api.ConsultantManager;
import cn.fendelia.mobile.test.business.api.domain.Consultant;
import cn.fendelia.mobile.test.business.impl.ConsultantManagerImpl;

import java.util.List;

public class ConsultantListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private List<Consultant> consultants;
	private static String tag = ConsultantListAdapter.class.getName();
	
	/**
	 * An empty value selects the non-cloud layout; the two-argument constructor leaves it empty.
	 */
	private String queryType = "";
	private ConsultantManager service = ConsultantManagerImpl.getInstance();
	/**
	 * Obtained at construction with loading02 as both image resources; resumeUpdateImage later
	 * replaces it with the same arguments.
	 */
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask.getInstance(
			service,R.drawable.loading02 ,R.drawable.loading02,true);

	public ConsultantListAdapter(Context context, List<Consultant> consultants) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.consultants = consultants;	
	}
	
	public ConsultantListAdapter(Context context, List<Consultant> consultants, String queryType) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.consultants = consultants;	
		this.queryType = queryType;
	}
	
	@Override
	public int getCount() {
		return consultants == null ? 0 : consultants.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The whole binding is inside this try; an exception leaves a partly bound row. If it is
		// thrown before the inflate, convertView is still the caller's argument, and that is what
		// gets returned after the catch.
		try {
			Consultant consultant = consultants.get(position);
			if (consultant == null) {
				// Returns early, so a null consultant's row skips the transparent background.
				return inflater.inflate(R.layout.xr_empty_cell, null);
			} else {
				convertView = inflater.inflate(R.layout.xr_consultant_cell, null);	
				
				//缩略图
				ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
				String consultantThumbnail = consultant.getThumbnailUrl();
				// The URL is queued only when the ImageView's tag differs from it, and it is
				// stored afterwards so the same URL is not queued twice for one view.
				if (iv_thumbnail.getTag() == null || !iv_thumbnail.getTag().equals(consultantThumbnail)) {
					imageUpdateTask.addImageView(consultantThumbnail, iv_thumbnail);
					iv_thumbnail.setTag(consultantThumbnail);	
				}
				
				//星级
				int starNum = consultant.getStar();
				// Zero stars still shows one. For example, 3 lights imgStar0 to imgStar2; values
				// above 5 light only five, since larger i matches no branch, and negative values
				// light none.
				if (starNum == 0) { 
					starNum = 1; 
				}
				for (int i = 0; i < starNum; i++) {
    		        if (i == 0) {
    		        	ImageView img0 = (ImageView) convertView.findViewById(R.id.imgStar0);
    		        	img0.setBackgroundResource(R.drawable.xingxing);    		        	
    		        } else if(i == 1) {
    		        	ImageView img1 = (ImageView) convertView.findViewById(R.id.imgStar1);
    		        	img1.setBackgroundResource(R.drawable.xingxing);
    		        } else if(i == 2) {
    		        	ImageView img2 = (ImageView) convertView.findViewById(R.id.imgStar2);
    		        	img2.setBackgroundResource(R.drawable.xingxing);
    		        } else if(i == 3) {
    		        	ImageView img3 = (ImageView) convertView.findViewById(R.id.imgStar3);
    		        	img3.setBackgroundResource(R.drawable.xingxing);
    		        } else if(i == 4) {
    		        	ImageView img4 = (ImageView) convertView.findViewById(R.id.imgStar4);
    		        	img4.setBackgroundResource(R.drawable.xingxing);
    		        }
				}
				
				//专家名称
				TextView tv_consultantname = (TextView)convertView.findViewById(R.id.tv_consultantname);
				tv_consultantname.setText(consultant.getName());
				
				//专家等级
				TextView tv_specialtylevel = (TextView)convertView.findViewById(R.id.tv_specialtylevel);
				tv_specialtylevel.setText(consultant.getSpecialtyLevel());
				
				//预约
				Button btnOrder = (Button)convertView.findViewById(R.id.btnOrder);
				// Both buttons get the position as a tag, but their listeners are empty.
				btnOrder.setTag(position);
				btnOrder.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				//会诊
				Button btnConsultation = (Button) convertView.findViewById(R.id.btnConsultation);
				btnConsultation.setTag(position);
				btnConsultation.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				
				TextView txtConsultingTypeOrFee = (TextView)convertView.findViewById(R.id.txtConsultingTypeOrFee);
				TextView txtPhone = (TextView)convertView.findViewById(R.id.txtPhone);
				// In cloud mode, both buttons are hidden and the phone number line is shown;
				// otherwise the number line is hidden and the specialty is shown.
				if(queryType.equals("cloud")){
					txtConsultingTypeOrFee.setText("云咨询单价: " + consultant.getCloudPrice() + "元/分钟");
					txtPhone.setText("云咨询号码: " + consultant.getCloudTel());
					btnOrder.setVisibility(View.GONE);
					btnConsultation.setVisibility(View.GONE);
				}else{
				    txtConsultingTypeOrFee.setText("擅长: " + consultant.getConsultingType());
				    txtPhone.setVisibility(View.GONE);
				}
				
				ImageView imgPhone = (ImageView)convertView.findViewById(R.id.imgPhoneDetail);
				// Only a cloudStatus of "3" shows the phone icon, online when curtatus is "1" and
				// offline otherwise; any other status hides both the phone icon and the cloud tag.
				if(consultant.getCloudStatus().equals("3")) {
					if (consultant.getCurtatus().equals("1"))
				  	     imgPhone.setImageResource(R.drawable.doctor_phone_online); //在线
					else
				  	     imgPhone.setImageResource(R.drawable.doctor_phone_offline); //离线
				}else{
			   	     imgPhone.setVisibility(View.GONE);
				     ImageView imgCloud = (ImageView)convertView.findViewById(R.id.imgCloudTag);
			    	 imgCloud.setVisibility(View.GONE);
				}
				imgPhone.setTag(position);
				imgPhone.setOnClickListener(new View.OnClickListener(){
		        	   @Override
		        	   public void onClick(View v) {
		        		  Integer position = (Integer)v.getTag(); //position
		        		  Consultant consultant = consultants.get(position);
		        		  // Dialing needs both cloud mode and curtatus "1". ACTION_DIAL opens the
		        		  // dialer pre-filled and does not place the call.
		        		  if(queryType.equals("cloud") && consultant.getCurtatus().equals("1")){ // 专家云在线
		                     // 打电话
		                     Intent dialIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + consultant.getCloudTel())); 
		        		     context.startActivity(dialIntent);
		        		  }else{
             			     Bundle bundle = new Bundle(); 
			        		 // The consultant goes in under "response" inside a bundle, which is
			        		 // stored under "fendelia.response"; onClick below uses the same keys.
			        		 bundle.putParcelable("response", consultant);
					   	     Intent intent = new Intent(context, ConsultantDetailActivity.class);
							 intent.putExtra("fendelia.response", bundle);
							 intent.putExtra("cloudShownFirst", "yes");
							 context.startActivity(intent);
		        		  }
		        	   }
		        });	
				
				// The row's tag is the position that onClick reads back.
				convertView.setTag(position);
				convertView.setOnClickListener(this);
			}		
			
		} catch (Exception e) {}
		
		// Runs for bound rows and also after a swallowed exception.
		convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}

	public void cancelUpdateImage()
	{
		// resumeUpdateImage must run before more rows bind, or later thumbnails are queued on the
		// task that Finish was called on.
		imageUpdateTask.Finish();
	}

	public void resumeUpdateImage()
	{
		imageUpdateTask = ImageBatchUpdateTask.getInstance(service, R.drawable.loading02, R.drawable.loading02, true);
	}
	
	@Override
	public void onClick(View view) {
		// Only the row view sets this listener, so the tag is the row position set in getView.
		Integer position = (Integer)view.getTag();
		Consultant consultant = consultants.get(position);
		Bundle bundle = new Bundle(); 
		bundle.putParcelable("response", consultant);
		Intent intent = new Intent(context, ConsultantDetailActivity.class);
		intent.putExtra("fendelia.response", bundle);
		intent.putExtra("cloudShownFirst", "no");
		context.startActivity(intent);		
	}

}
