/*
 * A Parcelable holder for a package name, a URL, a string parameter map and a source tag, so it
 * can be passed in an Intent or Bundle. writeToParcel and CREATOR write and read the fields in the
 * same fixed order.
 */
package com.pelnovik.hezisdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class HzSDKAppLinksBean implements Parcelable{
    /**
     * source starts as an empty string, but after unparceling it holds whatever was written.
     * params and source have setters only.
     */
    private String source ="";
    private String packageName;
    private String url;
    private HashMap<String,String> params;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(packageName);
        parcel.writeString(url);
        parcel.writeMap(params);
        parcel.writeString(source);
    }

    public static final Creator<HzSDKAppLinksBean> CREATOR = new Creator<HzSDKAppLinksBean>() {

        @Override
        public HzSDKAppLinksBean createFromParcel(Parcel parcel) {
            HzSDKAppLinksBean appLinksBean = new HzSDKAppLinksBean();
            appLinksBean.packageName = parcel.readString();
            appLinksBean.url = parcel.readString();
            // The loader from HashMap.class is enough for String keys and values.
            appLinksBean.params = parcel.readHashMap(HashMap.class.getClassLoader());
            appLinksBean.source = parcel.readString();
            return appLinksBean;
        }

        @Override
        public HzSDKAppLinksBean[] newArray(int size) {
            // Used when arrays of this type are unparceled.
            return new HzSDKAppLinksBean[size];
        }
    };

}
