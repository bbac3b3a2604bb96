/*
 * Plain holder of the logged-in user's profile as strings. XRNetwork.login fills it from the
 * server's data object using optString.
 */
package cn.fendelia.mobile.test.business.api.domain;

/**
 * 当前登录用户的资料，登录成功时填入UserImpl.userProfile。各页面用equals比较这些值，
 * 所以字段默认为""而不是null。
 */
public class UserProfile {
	// 个人账号
	private String userAccount = "";
	// 昵称
	private String nikeName = "";
	// 性别："1"男，"0"女
	private String sex = "";
	// 出生日期 yyyy-MM-dd
	private String birthDate = "";
	// 是否有孩子："1"有，"0"无
	private String citizenKids = "";
	// 紧急联系人
	private String emergContacter = "";
	// 紧急联系电话
	private String emergPhone = "";
	// 是否咨询师："1"是
	private String isConsultor = "";

	public String getUserAccount() {
		return userAccount;
	}

	/**
	 * The setters store whatever they are given, including null; login passes optString results,
	 * which are empty strings for missing keys, so profiles it builds never hold null.
	 */
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getCitizenKids() {
		return citizenKids;
	}

	public void setCitizenKids(String citizenKids) {
		this.citizenKids = citizenKids;
	}

	public String getEmergContacter() {
		return emergContacter;
	}

	public void setEmergContacter(String emergContacter) {
		this.emergContacter = emergContacter;
	}

	public String getEmergPhone() {
		return emergPhone;
	}

	public void setEmergPhone(String emergPhone) {
		this.emergPhone = emergPhone;
	}

	public String getIsConsultor() {
		return isConsultor;
	}

	public void setIsConsultor(String isConsultor) {
		this.isConsultor = isConsultor;
	}
}
