/*
 * Declares paged consultant queries, either as one type-and-value condition or as several optional
 * filters combined, on top of BaseManager's cache operations.
 */
package cn.fendelia.mobile.test.business.api;

import cn.fendelia.mobile.test.business.api.domain.Consultant;

import java.util.ArrayList;

public interface ConsultantManager extends BaseManager {
	public ArrayList<Consultant> getConsultant_ALL(String queryType ,String queryValue ,int queryPage);
	
	//参数为空字符串时不加入查询条件，orderType为空时默认为3
	public ArrayList<Consultant> getConsultant_ALL(String constype ,String province ,String name ,String viewType ,String orderType ,int queryPage);
}
