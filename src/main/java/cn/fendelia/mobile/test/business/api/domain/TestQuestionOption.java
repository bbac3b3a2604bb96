/*
 * Holds one answer option's ids, text and label along with a selected flag, and is Parcelable so a
 * selection survives being passed in a Bundle or inside a question's typed list. The fields are
 * written and read in one fixed order, and the boolean travels as the int 1 or 0.
 */
package cn.fendelia.mobile.test.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 测试题的选项；selected记录用户在答题页上的选择。
 */
public class TestQuestionOption implements Parcelable {
	// 选项id
	private String id;
	// 所属题目id
	private String questionId;
	// 选项内容
	private String name;
	// 选项标号，如A、B、C
	private String lable;
	// 是否已选
	private boolean selected = false;

	public static final Parcelable.Creator<TestQuestionOption> CREATOR = new Creator<TestQuestionOption>() {

		@Override
		public TestQuestionOption createFromParcel(Parcel src) {
			return new TestQuestionOption(src);
		}

		@Override
		public TestQuestionOption[] newArray(int size) {
			return new TestQuestionOption[size];
		}
	};

	/**
	 * A new option starts unselected, because the field defaults to false.
	 */
	public TestQuestionOption() {

	}

	public TestQuestionOption(Parcel src) {
		readFromParcel(src);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public boolean getSelected() {
		return selected;
	}

	/**
	 * Only the in-memory copy changes; an already written Parcel keeps the old value.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// 写入顺序必须与readFromParcel一致
		dest.writeString(this.id);
		dest.writeString(this.questionId);
		dest.writeString(this.name);
		dest.writeString(this.lable);
		dest.writeInt(this.selected ? 1 : 0);
	}

	private void readFromParcel(Parcel src) {
		this.id = src.readString();
		this.questionId = src.readString();
		this.name = src.readString();
		this.lable = src.readString();
		// Only exactly 1 reads back as selected; any other int gives false.
		this.selected = src.readInt() == 1;
	}
}
