/*
 * Holds one consultant's profile and lets it move between Android components as a Parcelable.
 * writeToParcel and readFromParcel move the same seventeen fields in the same order, with lat and
 * lon placed between intro and cloudStatus. CREATOR rebuilds an instance through the Parcel
 * constructor. Besides id, only star and the two coordinates are numeric; every other field is a
 * string with a plain getter and setter.
 */
package cn.fendelia.mobile.test.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Consultant implements Parcelable {
	// 服务者id
	private Integer id = -1;
	// 星级
	private int star;
	// 服务者姓名
	private String name;
	// 服务者缩略图地址
	private String thumbnailUrl;
	// 资历
	private String specialtyLevel;
	// 职称
	private String oraName;
	// 经验
	private String speciality;
	// 咨询方式
	private String consultingType;
	// 面对面价格
	private String interviewPrice;
	// 荣誉
	private String honour;
	// 简介
	private String intro;
	// 云咨询状态
	private String cloudStatus;
	// 云咨询电话
	private String cloudTel;
	// 当前状态
	private String curStatus;
	// 云咨询价格
	private String cloudPrice;
	// 纬度*1e6，未设置时为0
	private Integer lat = 0;
	// 经度*1e6，未设置时为0
	private Integer lon = 0;

	/**
	 * Android looks up this static field by name to rebuild Consultant objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Consultant> CREATOR = new Creator<Consultant>() {

		@Override
		public Consultant createFromParcel(Parcel src) {
			// The constructor does the reading, so fields are filled in the order that
			// writeToParcel wrote them.
			return new Consultant(src);
		}

		@Override
		public Consultant[] newArray(int size) {
			// Returns an array of null slots of the requested size, used when a parcel holds an
			// array of consultants.
			return new Consultant[size];
		}
	};

	/**
	 * Leaves id at -1, lat, lon and star at 0, and every string null until setters are called.
	 */
	public Consultant() {

	}

	/**
	 * The Parcel must be positioned at data written by writeToParcel, since readFromParcel reads
	 * it blindly in a fixed order.
	 */
	public Consultant(Parcel src) {
		readFromParcel(src);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * star is a primitive int, so this getter boxes it and the setter unboxes its argument.
	 */
	public Integer getStar() {
		return star;
	}

	public void setStar(Integer star) {
		this.star = star;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getSpecialtyLevel() {
		return specialtyLevel;
	}

	public void setSpecialtyLevel(String specialtyLevel) {
		this.specialtyLevel = specialtyLevel;
	}

	public String getOraName() {
		return oraName;
	}

	public void setOraName(String oraName) {
		this.oraName = oraName;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getConsultingType() {
		return consultingType;
	}

	public void setConsultingType(String consultingType) {
		this.consultingType = consultingType;
	}

	public String getInterviewPrice() {
		return interviewPrice;
	}

	public void setInterviewPrice(String interviewPrice) {
		this.interviewPrice = interviewPrice;
	}

	public String getHonour() {
		return honour;
	}

	public void setHonour(String honour) {
		this.honour = honour;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getCloudStatus() {
		return cloudStatus;
	}

	public void setCloudStatus(String cloudStatus) {
		this.cloudStatus = cloudStatus;
	}

	public String getCloudTel() {
		return cloudTel;
	}

	public void setCloudTel(String cloudTel) {
		this.cloudTel = cloudTel;
	}

	public String getCurtatus() {
		return curStatus;
	}

	public void setCurtatus(String curStatus) {
		this.curStatus = curStatus;
	}

	public String getCloudPrice() {
		return cloudPrice;
	}

	public void setCloudPrice(String cloudPrice) {
		this.cloudPrice = cloudPrice;
	}

	public Integer getLat() {
		return lat;
	}

	public void setLat(Integer lat) {
		this.lat = lat;
	}

	public Integer getLon() {
		return lon;
	}

	public void setLon(Integer lon) {
		this.lon = lon;
	}

	@Override
	public int describeContents() {

		// Zero means the parcel holds no file descriptors, only ints and strings.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// This sequence is the wire format: readFromParcel must read exactly the same ints and
		// strings in the same order, or every later field shifts.
		dest.writeInt(this.id);
		dest.writeInt(this.star);
		dest.writeString(this.name);
		dest.writeString(this.thumbnailUrl);
		dest.writeString(this.specialtyLevel);
		dest.writeString(this.oraName);
		dest.writeString(this.speciality);
		dest.writeString(this.consultingType);
		dest.writeString(this.interviewPrice);
		dest.writeString(this.honour);
		dest.writeString(this.intro);
		// Coordinates sit between intro and cloudStatus, so any new field must go at the same
		// position in both methods.
		dest.writeInt(this.lat);
		dest.writeInt(this.lon);
		dest.writeString(this.cloudStatus);
		dest.writeString(this.cloudTel);
		dest.writeString(this.curStatus);
		dest.writeString(this.cloudPrice);
	}

	private void readFromParcel(Parcel src) {
		// Mirrors writeToParcel step for step; reading a string where an int was written would
		// misalign everything after it.
		this.id = src.readInt();
		this.star = src.readInt();
		this.name = src.readString();
		this.thumbnailUrl = src.readString();
		this.specialtyLevel = src.readString();
		this.oraName = src.readString();
		this.speciality = src.readString();
		this.consultingType = src.readString();
		this.interviewPrice = src.readString();
		this.honour = src.readString();
		this.intro = src.readString();
		this.lat=src.readInt();
		this.lon=src.readInt();
		this.cloudStatus=src.readString();
		this.cloudTel=src.readString();
		this.curStatus=src.readString();
		this.cloudPrice=src.readString();
	}
}
