/*
 * Lists consultants page by page for a query passed in the intent, starting on a loading screen.
 * onCreate maps the query to one filter field and runs GetConsultantTask with initHandler.
 * initHandler swaps in the list layout, builds the adapter and wires the search button, sort tabs
 * and two popups. Later pages and re-sorted lists go through addHandler: onScroll asks for the
 * next page when the bottom is reached, and onClick sets viewType and orderType before calling
 * freshList. newConsultants is the adapter's list and ends in one null entry after each shown
 * page; curPage and the freshList flag tell addHandler whether to append or replace.
 */
package cn.fendelia.mobile.test.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.XRNetwork;
import cn.fendelia.mobile.test.asynctask.GetConsultantTask;
import cn.fendelia.mobile.test.business.api.domain.Consultant;
import cn.fendelia.mobile.test.business.impl.xml.BaseXmlHandler;
import cn.fendelia.mobile.test.listadapter.ConsultantListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConsultantListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

	ListView lvConsultant;
	TextView txtDefault;
	TextView txtTime;
	TextView txtCloud; 
	TextView txtStar;
	TextView txtSearch;
	
	/**
	 * Also decides, in initHandler and onClick, whether the search button shows, what it opens and
	 * which viewType the sort tabs use.
	 */
	String queryType ="";//列表展示页面查询方式
	private String queryValue = "";//查询值
	String queryName ="";     
	/**
	 * constype, province, name, viewType and orderType are passed in this order, followed by
	 * curPage, to every GetConsultantTask run.
	 */
	private String constype = "";
	private String province = "";
	private String name = "";
	private String viewType = "";
	private String orderType = "";
	
	/**
	 * Page size that onScroll uses to tell a full page from a partial one.
	 */
	private final int pageSzie = 5;
	/**
	 * Last page requested. onScroll only asks for curPage + 1, and freshList resets it to 1.
	 */
	private int curPage=0;
	/**
	 * initHandler replaces this with the first page and hands it to the adapter. After that it is
	 * only changed in place, so notifyDataSetChanged sees each change.
	 */
	List<Consultant> newConsultants = new ArrayList<Consultant>();
	
	// set pop window
	private ListView lvProblem;
	
	private View areaPopupView;
	
	private ArrayList<JSONObject> areas = new ArrayList<JSONObject>();
	
	private View problemPopupView;
	private ArrayList<JSONObject> problems = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> subProblems = new ArrayList<JSONObject>();
	
	PopupWindow problemPopupWindow;
	PopupWindow areaPopupWindow;
	
	/**
	 * Set by freshList so addHandler knows the list was just cleared and has no trailing null to
	 * remove.
	 */
	private boolean freshList = false;
	
	/**
	 * Handles the first page only. An empty or missing result leaves the loading layout showing,
	 * and nothing else is set up.
	 */
	private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	final ConsultantListActivity activity = ConsultantListActivity.this;
        	ArrayList<Consultant> consultants = msg.getData().getParcelableArrayList("consultants");
            if (consultants != null && consultants.size() != 0) {
            	newConsultants = consultants;
            	try {
        			setContentView(R.layout.xr_consultantlist);

					// The total count goes to the list layout's label, once that layout is set.
					int records = BaseXmlHandler.getLastestRecords();
					String totalNum = "共有"+ records +"条数据";
					TextView txtSearchNum=(TextView)ConsultantListActivity.this.findViewById(R.id.txtSearchNum);
					txtSearchNum.setText(totalNum);
        			
            		lvConsultant = (ListView) findViewById(R.id.lvConsultant);
            		lvConsultant.setOnItemClickListener(ConsultantListActivity.this);
            		lvConsultant.setOnScrollListener(ConsultantListActivity.this);
                	
               		// The null added after each page stays the last element. addHandler removes it
               		// before adding the next page and appends it again afterwards.
               		newConsultants.add(null);
            		ConsultantListAdapter adapter = new ConsultantListAdapter(activity,newConsultants,queryType);
            		lvConsultant.setAdapter(adapter);
            		
            		ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
            		btnBack.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ConsultantListActivity.this.finish();
						}
					});
            		
            		txtSearch = (TextView) findViewById(R.id.txtSearch);
            		// viewType is always "1" here because only onCreate's task reaches this
            		// handler, so the button is hidden first. The next check shows it again for
            		// every queryType other than "name".
            		if (viewType!=null && viewType.equals("1")){
                		txtSearch.setVisibility(View.GONE);
            		}
            		if (!queryType.equals("name")){
            			txtSearch.setVisibility(View.VISIBLE);
            			txtSearch.setBackgroundResource(R.drawable.bp_help_background);
            			txtSearch. setOnClickListener (new View.OnClickListener() { 
            				@Override
            				public void onClick (View v) { 
	            				LinearLayout topBar = (LinearLayout) activity.findViewById(R.id.xr_all_topbar);
	            				// A "province" query opens the problem popup, a "consultationType"
	            				// query opens the area popup, and a "cloud" query opens the help
	            				// screen; other query types do nothing.
	            				if (queryType.equals("province")){
	        					    problemPopupWindow.showAsDropDown(topBar,0,0);	
	        					    problemPopupWindow.update();
	            				} else if ("consultationType".equals(queryType)) {
	            					areaPopupWindow.showAsDropDown(topBar,0,0);
	            					areaPopupWindow.update();
	            				} else if(queryType.equals("cloud")) {
	            				    Intent intentHelp = new Intent(ConsultantListActivity.this,AboutCloudConsultation.class);
	            				    ConsultantListActivity.this.startActivity(intentHelp);
	            				}
            				}
						});
            		}  
                	 
           		    txtDefault = (TextView)findViewById(R.id.txtDefault);
         		    txtDefault.setOnClickListener(ConsultantListActivity.this);
         		    txtTime = (TextView)findViewById(R.id.txtTime);
         		    txtTime.setOnClickListener(ConsultantListActivity.this);
         		    txtCloud = (TextView)findViewById(R.id.txtCloud);
         		    txtCloud.setOnClickListener(ConsultantListActivity.this);
         		    txtStar = (TextView)findViewById(R.id.txtStar);
         		    txtStar.setOnClickListener(ConsultantListActivity.this);
         		    //show the "problem" type popup
         		    /* Inflate the popupView    ---problemPopupView */
         		    problemPopupView = activity.getLayoutInflater().
         		                         inflate(R.layout.xr_problem_popup,(ViewGroup)activity.findViewById(R.id.llPopupProblemContent)); 
         		              
         		    /* Create a popupWindow   ---problemPopupWindow */
         		    //问题popupwindow
         		    problemPopupWindow  = new PopupWindow(problemPopupView,
         		    		                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
         		    // With outside touch enabled and a background drawable set, a tap outside the
         		    // window dismisses it. The true passed to the constructor makes the window
         		    // focusable, so its content can receive key events.
         		    problemPopupWindow.setOutsideTouchable(true);
         		    problemPopupWindow.setBackgroundDrawable(new BitmapDrawable());
         		    LinearLayout llPopupProblemContent = (LinearLayout)problemPopupView.findViewById(R.id.llPopupProblemContent);
         		    llPopupProblemContent.requestFocus();    //Content should request focus to respond to click event
         		    llPopupProblemContent.setFocusableInTouchMode(true);
         		    // keyCode is not checked, so any key that reaches the focused content
         		    // dismisses a showing popup and consumes the event. When the popup is closed,
         		    // the event is passed on.
         		    llPopupProblemContent.setOnKeyListener(new View.OnKeyListener(){
         			    @Override
         			    public boolean onKey(View v, int keyCode, KeyEvent event) {
         			    	// Back dismisses the popup; the window is kept for the next search click.
         			    	if (problemPopupWindow!= null && problemPopupWindow.isShowing())
         			    	{
         			    	    problemPopupWindow.dismiss();
         			    	    return true;
         			    	}	
         			        return false;
         			    }
         		    });
         		    //问题popup关闭按钮
                 	    TextView txtProblemColse = (TextView)problemPopupView.findViewById(R.id.txtProblemColse);
                	    // Dismisses the popup only if it is showing; a click when it is already
                	    // closed does nothing.
                	    txtProblemColse.setOnClickListener(new View.OnClickListener() {
                	 	    @Override
                		    public void onClick(View v) {
                			   if (problemPopupWindow != null && problemPopupWindow.isShowing())
                			   {
                			        problemPopupWindow.dismiss();
                			        return;
                			    }
                		    }
                	    });
                	    
                 	    //地区popup
                 	    areaPopupView = activity.getLayoutInflater().
          		                         inflate(R.layout.xr_area_popup,(ViewGroup)activity.findViewById(R.id.llPopupAreaContent)); 
          		              
          		        /* Create a popupWindow   ---areaPopupWindow */
          		        areaPopupWindow  = new PopupWindow(areaPopupView,
          		  		                           LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
          		        // Built the same way as the problem popup, with its own content view, key
          		        // listener and close label.
          		        areaPopupWindow.setOutsideTouchable(true);
          		        areaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
          		        LinearLayout llPopupAreaContent = (LinearLayout)areaPopupView.findViewById(R.id.llPopupAreaContent);
          		        llPopupAreaContent.requestFocus();    //Content should request focus to respond to click event
          		        llPopupAreaContent.setFocusableInTouchMode(true);
          		        llPopupAreaContent.setOnKeyListener(new View.OnKeyListener(){
          			          @Override
          			          public boolean onKey(View v, int keyCode, KeyEvent event) {
          			              if (areaPopupWindow!= null && areaPopupWindow.isShowing())
          				      {
          				           areaPopupWindow.dismiss();
          				           return true;
          				      }	
          			              return false;
          			          }
          			      });
          		          //地区popup关闭按钮
                      	  TextView txtAreaColse = (TextView)areaPopupView.findViewById(R.id.txtAreaColse);
                          txtAreaColse.setOnClickListener(new View.OnClickListener() {
                     	      @Override
               		          public void onClick(View v) {
               			          if (areaPopupWindow != null && areaPopupWindow.isShowing())
               			          {
               			              areaPopupWindow.dismiss();
               			              return;
               			          }
               		      }
                       });
        	} catch (Exception e) {
        		// A failure in the setup above shows a toast and sets the list layout again. That
        		// creates fresh views, dropping the listeners wired so far and leaving the list
        		// without an adapter.
        		Toast.makeText(ConsultantListActivity.this, R.string.msg_consultant_fetching_error,Toast.LENGTH_SHORT).show();
        		setContentView(R.layout.xr_consultantlist);
        	}
            }
        }
	};
	
	/**
	 * Reloads page 1 with the current filter and order into the same list. The list is cleared
	 * first, so the adapter shows nothing while the fetch runs, and the flag tells addHandler
	 * there is no trailing null to remove. Without a network it returns before changing anything.
	 */
	private void freshList(){
		if (!XRNetwork.isNetworkConnected(this)) {
			XRNetwork.showNetworkError(this);
			return;
		}

		freshList = true;
		newConsultants.clear();
		((ConsultantListAdapter) lvConsultant.getAdapter()).notifyDataSetChanged();
        GetConsultantTask addConsultantsTask = new GetConsultantTask(addHandler);
        curPage = 1;
        addConsultantsTask.execute(constype,province,name,viewType,orderType,curPage);
	}
	
	/**
	 * Handles later pages and refreshes. The loading message is hidden for every result, but an
	 * empty or missing result leaves the list unchanged.
	 */
	private Handler addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        	LinearLayout ll_loading_msg = (LinearLayout) findViewById(R.id.ll_loading_msg);
        	ll_loading_msg.setVisibility(View.INVISIBLE);
        	
        	final ConsultantListActivity activity = ConsultantListActivity.this;
        	ArrayList<Consultant> consultants = msg.getData().getParcelableArrayList("consultants");
            if (consultants != null && consultants.size() != 0) {
            	try {
                	// After a refresh the list was cleared, so there is no null to remove.
                	// Otherwise the last element is the null placeholder from the previous page.
                	if (freshList){
                		freshList = false;
                	} else {
                		newConsultants.remove(newConsultants.size()-1);
                	}
                	for (Consultant consultant : consultants){
                		newConsultants.add(consultant);
                	}
               		newConsultants.add(null);
                	ConsultantListAdapter adapterConsultant = (ConsultantListAdapter)lvConsultant.getAdapter();
                	adapterConsultant.notifyDataSetChanged();
            	} catch (Exception e) {
            		  
            	}
            }
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading layout stays until initHandler receives a non-empty first page.
		setContentView(R.layout.activity_loading_screen);
		try{
			Intent intent = getIntent();
			queryType = intent.getStringExtra("queryType");
			queryValue = intent.getStringExtra("queryValue");
			queryName = intent.getStringExtra("queryName");
			// The query extras give the filter that the fetches keep; the list always starts with
			// viewType "1".
			if ("province".equals(queryType)) {
				province = queryValue;
			} else if ("consultationType".equals(queryType)) {
				constype = queryValue;
			} else if ("name".equals(queryType)) {
				name = queryValue;
			}
			viewType = "1";
			curPage = 1;
			
	        // The task posts its result to initHandler, whose parcelable list "consultants"
	        // becomes the first page.
	        GetConsultantTask initConsultantsTask = new GetConsultantTask(initHandler);
	        initConsultantsTask.execute(constype,province,name,viewType,orderType,curPage); 
		}catch (Exception e){
			// A failure while reading the extras or starting the task shows the empty list layout
			// with an error toast.
			setContentView(R.layout.xr_consultantlist);
			Toast.makeText(ConsultantListActivity.this, R.string.msg_consultant_fetching_error,Toast.LENGTH_SHORT).show();
		} 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			// findViewById returns null until the list layout is set, so the adapter refresh only
			// runs then.
			ListView listView = (ListView)findViewById(R.id.lvConsultant);
			// When the list exists, the adapter resumes its image updates and redraws its rows
			// after the screen comes back.
			if (listView != null){
				ConsultantListAdapter adapter = (ConsultantListAdapter)listView.getAdapter();
				adapter.resumeUpdateImage();
				adapter.notifyDataSetChanged();
			}	
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Runs only when the last row is visible, that is, when the list is scrolled to its end.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
	   		// Full pages plus the trailing null leave a remainder of 1. For example, five
	   		// consultants and the null give 6; 6 % 5 is 1, and p = 6 / 5 + 1 = 2. A short last
	   		// page, such as three plus the null, gives 4 and stops loading.
	   		if (1==(totalItemCount%pageSzie)){
	   			int p = totalItemCount/pageSzie + 1;
		   		// p must not pass the last page that BaseXmlHandler reports for the running list.
		   		if (p <= BaseXmlHandler.getRunningListLastPage()){
		   			// curPage is moved to p before the fetch. Repeated scroll events while it runs
		   			// then find p equal to curPage, so no second request starts for the same page.
		   			if (p == curPage +1){
		   				if (!XRNetwork.isNetworkConnected(this)) {
		   					XRNetwork.showNetworkError(this);
		   					return;
		   				}
		            	LinearLayout ll_loading_msg = (LinearLayout) findViewById(R.id.ll_loading_msg);
		            	ll_loading_msg.setVisibility(View.VISIBLE);
		   				curPage = p;
		   				GetConsultantTask addConsultantsTask = new GetConsultantTask(addHandler);
		   				addConsultantsTask.execute(constype,province,name,viewType,orderType,curPage); 
		   			}
		   		}
	   		}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onClick(View v) {
		
		// All four tabs are reset first and only the clicked one is highlighted below. When the
		// network check fails, no tab stays highlighted.
		txtDefault.setTextColor(Color.WHITE);		
		txtDefault.setBackgroundResource(R.color.doctor_menu_backgroud);
		txtCloud.setTextColor(Color.WHITE);			
		txtCloud.setBackgroundResource(R.color.doctor_menu_backgroud);
		txtStar.setTextColor(Color.WHITE);			
		txtStar.setBackgroundResource(R.color.doctor_menu_backgroud);
		txtTime.setTextColor(Color.WHITE);	
		txtTime.setBackgroundResource(R.color.doctor_menu_backgroud);
	
		switch (v.getId()) {
		//返回
		case R.id.llBack:
			finish();
			break;
		// The cloud tab always keeps viewType "1". The other tabs use "1" only for a "cloud" query
		// and "" otherwise.
		case R.id.txtCloud:
		     if (!XRNetwork.isNetworkConnected(this)) {
		    	XRNetwork.showNetworkError(this);
			    break;
		    }
			txtCloud.setTextColor(Color.BLACK);			
			txtCloud.setBackgroundResource(R.color.doctor_backgroud);
			viewType = "1";
		    // orderType is "3" for the cloud and default tabs, "1" for stars and "2" for time;
		    // freshList reads both fields for its fetch.
		    orderType = "3";
			freshList();
			break;
		case R.id.txtDefault:
		    if (!XRNetwork.isNetworkConnected(this)) {
			    XRNetwork.showNetworkError(this);
				break;
		    }
			txtDefault.setTextColor(Color.BLACK);		
			txtDefault.setBackgroundResource(R.color.doctor_backgroud);
	    	if (queryType.equals("cloud")){
	    		viewType = "1";
	    	} else {
	    		viewType = "";
	    	}
		    orderType = "3";
    		freshList();
			break;
		case R.id.txtStar:
		    if (!XRNetwork.isNetworkConnected(this)) {
				XRNetwork.showNetworkError(this);
			    break;
		    }
		    txtStar.setTextColor(Color.BLACK);			
		    txtStar.setBackgroundResource(R.color.doctor_backgroud);
	    	if (queryType.equals("cloud")){
	    		viewType = "1";
	    	} else {
	    		viewType = "";
	    	}
	    	orderType = "1";
    		freshList();
    		break;
		case R.id.txtTime:
		    if (!XRNetwork.isNetworkConnected(this)) {
		    	XRNetwork.showNetworkError(this);
			    break;
		    }
			txtTime.setTextColor(Color.BLACK);	
			txtTime.setBackgroundResource(R.color.doctor_backgroud);
	    	if (queryType.equals("cloud")){
	    		viewType = "1";
	    	} else {
	    		viewType = "";
	    	}
	    	orderType = "2";
    		freshList();
			break;
		}
	}
}
