/*
 * Parcelable 731 dealer or seller that carries no data. The JSON constructor, the parcel
 * constructor and writeToParcel all do nothing, so a round trip through a Parcel yields a new
 * empty object.
 */
package net.zenvotro.component.protocol.p7xx.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 订单的经销商或销售员, 731回复的dealer/saler对象. 目前没有代码读取它的字段, 所以不解析内容
 */
public class Member731 implements Parcelable {

	public Member731(JSONObject obj) {
	}

	private Member731(Parcel p) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * Android rebuilds instances from a Parcel through CREATOR; what createFromParcel reads must
	 * match what writeToParcel writes.
	 */
	public static final Creator<Member731> CREATOR = new Creator<Member731>() {

		@Override
		public Member731 createFromParcel(Parcel source) {
			return new Member731(source);
		}

		@Override
		public Member731[] newArray(int size) {
			return new Member731[size];
		}
	};
}
