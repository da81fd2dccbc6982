/*
 * A Parcelable with no fields: writeToParcel writes nothing and createFromParcel reads nothing. A
 * copy read back from a parcel is therefore always a new, empty instance.
 */
package net.zenvotro.component.protocol.p2xx.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频条目, 以 "videoItem" 交给播放器(可选模块).
 */
public class M286Response implements Parcelable {

    public static final Creator<M286Response> CREATOR = new Creator<M286Response>() {
        @Override
        public M286Response createFromParcel(Parcel in) {
            // Has to read exactly what writeToParcel writes, which here is nothing, or the parcel
            // position would shift for any later values.
            return new M286Response();
        }

        @Override
        public M286Response[] newArray(int size) {
            return new M286Response[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
