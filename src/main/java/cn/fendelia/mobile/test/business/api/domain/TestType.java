/*
 * Holds a test category's id, name and image address, and is Parcelable so it can be passed in a
 * Bundle or Intent. The three strings are written and read in the same fixed order, and CREATOR
 * rebuilds each instance through the Parcel constructor.
 */
package cn.fendelia.mobile.test.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 测试分类，由TestTypeXMLHandler从DataPTScaleType元素读出。
 */
public class TestType implements Parcelable {
	// 分类id
	private String id;
	// 分类名称
	private String name;
	// 图片地址
	private String image;

	public static final Parcelable.Creator<TestType> CREATOR = new Creator<TestType>() {

		@Override
		public TestType createFromParcel(Parcel src) {
			return new TestType(src);
		}

		@Override
		public TestType[] newArray(int size) {
			return new TestType[size];
		}
	};

	public TestType() {

	}

	public TestType(Parcel src) {
		readFromParcel(src);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// 写入顺序必须与readFromParcel一致
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.image);
	}

	private void readFromParcel(Parcel src) {
		// The read order mirrors writeToParcel; because every field is a string, a mismatch would
		// go unnoticed.
		this.id = src.readString();
		this.name = src.readString();
		this.image = src.readString();
	}
}
