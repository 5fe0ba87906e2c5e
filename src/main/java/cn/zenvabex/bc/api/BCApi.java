/*
 * Holds the request parameters for the ad backend in one process-wide object and builds URLs for
 * ad resources. getInstance creates the single instance lazily and keeps the first Context passed,
 * and the constructor gathers device and app fields into mUserInfoParams once. Either setParams
 * overload replaces mAllParams and writes it to a cache file as JSON on a background thread, while
 * getParams refreshes the OAID entry before returning the live map. buildApiUrl needs setApiEnd to
 * have been called first; getImageUrl and getMediaUrl choose a content URL from BCData, falling
 * back to basePath plus file name.
 */
package cn.zenvabex.bc.api;

import android.content.Context;
import android.net.Uri;

import cn.zenvabex.bc.constant.BCConstant.BCAppConstant;
import cn.zenvabex.bc.constant.BCConstant.BCFileConstant;
import cn.zenvabex.bc.constant.BCConstant.BCStyleCode;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.model.BCNameValuePair;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.FileUtils;
import cn.zenvabex.bc.utils.StringUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BCApi {

    /**
     * Set through setApiEnd; empty values are ignored and keep the earlier endpoint.
     */
    private String mApiEndpointUrl;

    private final Context mContext;
    private final ArrayList<BCNameValuePair> mUserInfoParams;//用户信息参数
    /**
     * A ConcurrentHashMap rejects null keys and values: the list overload filters them out, but
     * the HashMap overload copies without checks, so a null there throws NullPointerException.
     */
    private final ConcurrentHashMap<String, String> mAllParams = new ConcurrentHashMap<>();
    private static BCApi sInstance;


    /**
     * User info is gathered once here, so values such as network type reflect the moment the
     * singleton was created.
     */
    protected BCApi(Context context) {
        mContext = context;
        mUserInfoParams = new ArrayList<>();
        buildUserInfo();
    }

    /**
     * Appends the OAID to the caller's own list when it is available, after the caller's entries,
     * so it wins over any OAID already in the list. Entries with an empty name or value are
     * dropped, and a later duplicate name overwrites an earlier one: [a=1, a=2, b=""] gives {a=2}.
     * A null or empty list leaves the map untouched but still triggers a save.
     */
    public void setParams(ArrayList<BCNameValuePair> list) {

        if (list != null && list.size() > 0) {
            if (!StringUtils.getInstance().isNullOrEmpty(BCConfigUtils.getOaid())) {
                list.add(new BCNameValuePair(BCAppConstant.OAID, BCConfigUtils.getOaid()));
            }
            mAllParams.clear();
            for (BCNameValuePair nameValuePair : list) {
                if (nameValuePair != null) {
                    String name = nameValuePair.getName();
                    String value = nameValuePair.getValue();
                    if (!StringUtils.getInstance().isNullOrEmpty(name) && !StringUtils.getInstance().isNullOrEmpty(value)) {
                        mAllParams.put(name, value);
                    }
                }
            }
        }
        saveParamsToLocal();
    }

    /**
     * Each call starts its own thread, and the map is serialized when that thread runs rather than
     * at call time; an empty map writes nothing.
     */
    private void saveParamsToLocal() {
        if (mAllParams != null && mAllParams.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String bcParams = new Gson().toJson(mAllParams);
                    if (!StringUtils.getInstance().isNullOrEmpty(bcParams)) {
                        FileUtils.saveStringToCache(mContext, BCFileConstant.FILE_CONSTANT_PARAMS, bcParams);
                    }
                }
            }).start();
        }
    }

    /**
     * Returns the live shared map rather than a copy, so changes made by callers reach later
     * saves.
     */
    public ConcurrentHashMap<String, String> getParams() {
        if (!StringUtils.getInstance().isNullOrEmpty(BCConfigUtils.getOaid())) {
            mAllParams.put(BCAppConstant.OAID, BCConfigUtils.getOaid());
        }
        return mAllParams;
    }

    /**
     * The first Context passed is kept for as long as the instance lives; later arguments are
     * ignored.
     */
    public static BCApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BCApi(context);
        }
        return sInstance;
    }


    /**
     * Unlike the list overload, this one neither filters entries nor adds the OAID; getParams adds
     * the OAID later.
     */
    public void setParams(HashMap<String, String> hashMap) {
        if (hashMap != null && hashMap.size() > 0) {
            mAllParams.clear();
            mAllParams.putAll(hashMap);
        }
        saveParamsToLocal();
    }

    /**
     * 设置广告请求接口地址
     *
     */
    public void setApiEnd(String apiEnd) {
        if (!StringUtils.getInstance().isNullOrEmpty(apiEnd)) {
            mApiEndpointUrl = apiEnd;
        }
    }

    public String buildApiUrl(String endPoint) {
        String uri = mApiEndpointUrl + endPoint;
        // Plain concatenation with no separator added: base "X/" and endpoint "ad" give "X/ad",
        // which Uri.parse and build return as a string.
        return Uri.parse(uri).buildUpon().build().toString();
    }

    /**
     * Returns "" when both parts are empty and the url alone when only basePath is empty;
     * otherwise basePath and url are joined with no separator inserted.
     */
    private String buildResUrl(String basePath, String url) {
        String resPath = "";
        if (StringUtils.getInstance().isNullOrEmpty(basePath) && StringUtils.getInstance().isNullOrEmpty(url)) {
            resPath = "";
        } else if (StringUtils.getInstance().isNullOrEmpty(basePath)) {
            resPath = Uri.parse(url).buildUpon().build().toString();
        } else {
            resPath = Uri.parse(basePath + url).buildUpon().build().toString();
        }
        return resPath;
    }

    private void buildUserInfo() {
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.OS, BCConfigUtils.getOs()));
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.BRAND, BCConfigUtils.getBrand()));
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.OSV, BCConfigUtils.getOsVersion(mContext)));
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.CAR, BCConfigUtils.getCar(mContext)));
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.NET, BCConfigUtils.getNet(mContext)));
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.SDKV, BCAppConstant.SDK_VERSION));
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.WIDTH, String.valueOf(BCConfigUtils.getScreenWidth())));
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.HEIGHT, String.valueOf(BCConfigUtils.getScreenHeight())));
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.VERSION, BCConfigUtils.getVersionInfo(mContext)));
        // The OAID is captured at construction and may be empty; later values reach requests only
        // through setParams or getParams.
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.OAID, BCConfigUtils.getOaid()));
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.BC_TOKEN, BCConfigUtils.getBCToken(mContext)));
        mUserInfoParams.add(new BCNameValuePair(BCAppConstant.SOURCE, "0"));
        BCConfigUtils.getUa(mContext);
    }

    public ArrayList<BCNameValuePair> getUserInfoParams() {
        return mUserInfoParams;
    }

    /**
     * For MP4 style the cover file is resolved against basePath, and the result is null if there
     * is no cover. For other styles content.url is used as is, then fileName resolved against
     * basePath, then null.
     */
    public String getImageUrl(BCData data) {
        String url = null;
        if (data != null && data.content != null) {
            if (data.adStyle.equals(BCStyleCode.MP4)) {
                url = StringUtils.getInstance().isNullOrEmpty(data.content.coverFile) ? null : buildResUrl(data.basePath, data.content.coverFile);
            } else {
                if (!StringUtils.getInstance().isNullOrEmpty(data.content.url)) {
                    url = data.content.url;
                } else if (!StringUtils.getInstance().isNullOrEmpty(data.content.fileName)) {
                    url = buildResUrl(data.basePath, data.content.fileName);
                }
            }
        }
        return url;
    }

    /**
     * Order of choice is content.url, then basePath + fileName, then fileName alone, else null.
     * Example: empty url, basePath "p/" and fileName "v.mp4" give "p/v.mp4", joined without Uri
     * parsing.
     */
    public String getMediaUrl(BCData data) {
        String url = null;
        if (data != null && data.content != null) {
            if (!StringUtils.getInstance().isNullOrEmpty(data.content.url)) {
                url = data.content.url;
            } else if (!StringUtils.getInstance().isNullOrEmpty(data.content.fileName) && !StringUtils.getInstance().isNullOrEmpty(data.basePath)) {
                url = data.basePath + data.content.fileName;
            } else if (!StringUtils.getInstance().isNullOrEmpty(data.content.fileName)) {
                url = data.content.fileName;
            }
        }
        return url;
    }
}
