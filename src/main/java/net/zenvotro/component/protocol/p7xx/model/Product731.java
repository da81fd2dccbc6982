/*
 * Parcelable 731 order product that carries no data. The JSON constructor, the parcel constructor
 * and writeToParcel all do nothing, so a round trip through a Parcel yields a new empty object.
 */
package net.zenvotro.component.protocol.p7xx.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 订单中的商品, 731回复products中的一项. 目前没有代码读取它的字段, 所以不解析内容
 */
public class Product731 implements Parcelable {

	public Product731(JSONObject obj) {
	}

	private Product731(Parcel p) {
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
	public static final Creator<Product731> CREATOR = new Creator<Product731>() {

		@Override
		public Product731 createFromParcel(Parcel source) {
			return new Product731(source);
		}

		@Override
		public Product731[] newArray(int size) {
			return new Product731[size];
		}
	};
}
