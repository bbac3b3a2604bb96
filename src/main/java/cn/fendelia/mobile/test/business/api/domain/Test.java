/*
 * Carries one test bank's id, name, description, count and image address as strings, and is
 * Parcelable so it can travel in Bundles and Intents. writeToParcel and readFromParcel move the
 * five fields in the same fixed order, and CREATOR rebuilds each instance through the Parcel
 * constructor. Any field may be null; writeString and readString carry null through unchanged.
 */
package cn.fendelia.mobile.test.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 测试（题库），由TestXMLHandler从QuestionBank元素读出，经Bundle在各页面之间传递。
 */
public class Test implements Parcelable {
	// 题库id
	private String id;
	// 题库名称
	private String name;
	// 简介
	private String desc;
	// 测试人数
	private String count;
	// 图片地址
	private String image;

	/**
	 * Android finds this static field by the name CREATOR when unmarshalling, and newArray serves
	 * typed arrays.
	 */
	public static final Parcelable.Creator<Test> CREATOR = new Creator<Test>() {

		@Override
		public Test createFromParcel(Parcel src) {
			return new Test(src);
		}

		@Override
		public Test[] newArray(int size) {
			return new Test[size];
		}
	};

	public Test() {

	}

	public Test(Parcel src) {
		readFromParcel(src);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// 写入顺序必须与readFromParcel一致
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.desc);
		dest.writeString(this.count);
		dest.writeString(this.image);
	}

	private void readFromParcel(Parcel src) {
		this.id = src.readString();
		// All five fields are strings, so reading in a different order would swap values without
		// any error.
		this.name = src.readString();
		this.desc = src.readString();
		this.count = src.readString();
		this.image = src.readString();
	}
}
