/*
 * Describes an app update: a force code, version name, APK download URL and detail text. It
 * implements Parcelable so an instance can be written to an Android Parcel and rebuilt from one.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * CREATOR connects that constructor to the framework.
 */
package com.calmevex.student4.entity;

import android.os.Parcel;
import android.os.Parcelable;

/****
 * apk内部更新信息
 */

public class UpdateInfoBean  implements Parcelable {

    /**
     * Both constructors assign this field, so the -1 start value never survives construction.
     */
    private int forceCode = -1;
    private String versionName;
    private String apkUrl;
    private String updateDetail;

    public UpdateInfoBean(int forceCode, String versionName, String apkUrl, String updateDetail) {
        this.forceCode = forceCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.updateDetail = updateDetail;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public int getForceCode() {
        return forceCode;
    }

    public String getUpdateDetail() {
        return updateDetail;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setForceCode(int forceCode) {
        this.forceCode = forceCode;
    }

    public void setUpdateDetail(String updateDetail) {
        this.updateDetail = updateDetail;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "UpdateInfoBean{" +
                "forceCode=" + forceCode +
                ", versionName='" + versionName + '\'' +
                ", apkUrl='" + apkUrl + '\'' +
                ", updateDetail='" + updateDetail + '\'' +
                '}';
    }

    /**
     * The framework looks up this static field by the name CREATOR when unparceling;
     * createFromParcel delegates to the Parcel constructor, and newArray allocates an array filled
     * with null.
     */
    public static final Creator<UpdateInfoBean> CREATOR = new Creator<UpdateInfoBean>() {
        @Override
        public UpdateInfoBean createFromParcel(Parcel source) {
            return new UpdateInfoBean(source);
        }

        @Override
        public UpdateInfoBean[] newArray(int size) {
            return new UpdateInfoBean[size];
        }
    };

    /**
     * Zero means no file descriptors or other special objects are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is the int first, then versionName, apkUrl and updateDetail. The Parcel
     * constructor reads them back in that order, so reordering either side puts values into the
     * wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.forceCode);
        dest.writeString(this.versionName);
        dest.writeString(this.apkUrl);
        dest.writeString(this.updateDetail);
    }

    public UpdateInfoBean(Parcel in) {
        this.forceCode = in.readInt();
        this.versionName = in.readString();
        this.apkUrl = in.readString();
        this.updateDetail = in.readString();
    }
}
