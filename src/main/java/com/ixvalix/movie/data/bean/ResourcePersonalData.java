package com.ixvalix.movie.data.bean;

import java.util.Map;

/**
 * The user's state of several resources, by resource key.
 */
public class ResourcePersonalData extends BaseInfo {

    private Map<String, PersonalData> personalData1;
    private Map<String, StatData> statData1;

    public Map<String, StatData> getStatData1() {
        return statData1;
    }

    public Map<String, PersonalData> getPersonalData1() {
        return personalData1;
    }
}
