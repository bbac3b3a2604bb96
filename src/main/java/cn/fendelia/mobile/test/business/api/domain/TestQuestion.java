/*
 * Holds one question's ids, number and text together with its options, and is Parcelable so a
 * whole question can be passed between screens. The four strings are written first and the options
 * last through writeTypedList, and each option uses its own writeToParcel. readFromParcel mirrors
 * that order and rebuilds the list with TestQuestionOption.CREATOR.
 */
package cn.fendelia.mobile.test.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 测试题，由TestQuestionXMLHandler读出；选项列表随题目一起经Parcel传递。
 */
public class TestQuestion implements Parcelable {
	// 题目id
	private String id;
	// 所属题库id
	private String testId;
	// 题号
	private String number;
	// 题目内容
	private String name;
	// 选项，题目没有Selects元素时为空列表
	private ArrayList<TestQuestionOption> options = new ArrayList<TestQuestionOption>();

	public static final Parcelable.Creator<TestQuestion> CREATOR = new Creator<TestQuestion>() {

		@Override
		public TestQuestion createFromParcel(Parcel src) {
			return new TestQuestion(src);
		}

		@Override
		public TestQuestion[] newArray(int size) {
			return new TestQuestion[size];
		}
	};

	public TestQuestion() {

	}

	public TestQuestion(Parcel src) {
		readFromParcel(src);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, so changes to the options or to their selected flags change this
	 * question.
	 */
	public ArrayList<TestQuestionOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<TestQuestionOption> options) {
		this.options = options;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// 写入顺序必须与readFromParcel一致，选项列表放在最后
		dest.writeString(this.id);
		dest.writeString(this.testId);
		dest.writeString(this.number);
		dest.writeString(this.name);
		// Writes the size and then each element; a null list is written as a marker and reads back
		// as null, not as an empty list.
		dest.writeTypedList(this.options);
	}

	private void readFromParcel(Parcel src) {
		this.id = src.readString();
		this.testId = src.readString();
		this.number = src.readString();
		this.name = src.readString();
		// Replaces the initial empty list with a freshly built one, and each option's selected
		// flag comes back as it was written.
		this.options = src.createTypedArrayList(TestQuestionOption.CREATOR);
	}
}
