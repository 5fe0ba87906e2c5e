/*
 * The config answer as Gson fills it, where each part may be null when its key is missing. A key
 * absent from switches gives null from get, which throws if unboxed to int.
 */
package com.ixvalix.movie.data.bean;

import java.util.Map;

/**
 * The server's app configuration: switches by key, the newest version, the launch
 * advert and the dock bar skin (either may be absent).
 */
public class ConfigInfo extends BaseInfo {

    private Map<String, Integer> switches;
    private Map<String, String> values;
    private AppVersionInfo version;
    private AdvertisementInfo advert;
    private SkinConfigInfo skin;

    public Map<String, Integer> getSwitches() {
        return switches;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public AppVersionInfo getVersion() {
        return version;
    }

    public AdvertisementInfo getAdvert() {
        return advert;
    }

    public SkinConfigInfo getSkin() {
        return skin;
    }
}
