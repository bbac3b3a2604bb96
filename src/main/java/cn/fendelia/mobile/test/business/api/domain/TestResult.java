/*
 * Holds a test's score, conclusion and detailed conclusion as strings, and is Parcelable so a
 * result can be passed in a Bundle or Intent. The three strings are written and read in one order
 * with the score first, and CREATOR rebuilds each instance through the Parcel constructor.
 */
package cn.fendelia.mobile.test.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 测试结果，由TestResultXMLHandler读出：Score为得分，ResultEl为结论，Result为结论详情。
 */
public class TestResult implements Parcelable {
	// 得分
	private String score;
	// 结论
	private String result;
	// 结论详情
	private String resultDetail;

	public static final Parcelable.Creator<TestResult> CREATOR = new Creator<TestResult>() {

		@Override
		public TestResult createFromParcel(Parcel src) {
			return new TestResult(src);
		}

		@Override
		public TestResult[] newArray(int size) {
			return new TestResult[size];
		}
	};

	public TestResult() {

	}

	public TestResult(Parcel src) {
		readFromParcel(src);
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResultDetail() {
		return resultDetail;
	}

	public void setResultDetail(String resultDetail) {
		this.resultDetail = resultDetail;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// 写入顺序必须与readFromParcel一致
		dest.writeString(this.score);
		dest.writeString(this.result);
		dest.writeString(this.resultDetail);
	}

	private void readFromParcel(Parcel src) {
		// All three fields are strings, so a changed order would swap score and text without any
		// error.
		this.score = src.readString();
		this.result = src.readString();
		this.resultDetail = src.readString();
	}
}
