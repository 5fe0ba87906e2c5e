/*
 * Holds two maps keyed by resource key: one to the user's PersonalData and one to StatData counts.
 */
package com.ixvalix.movie.data.bean;

import java.util.Map;

/**
 * The user's state of several resources, by resource key.
 */
public class ResourcePersonalData extends BaseInfo {

    /**
     * Unlike statData1, this map has no default value, so it is null unless filled.
     */
    private Map<String, PersonalData> personalData1;
    /** The counts of the resources; the server may leave it out. */
    private Map<String, StatData> statData1 = new java.util.HashMap<>();

    public Map<String, StatData> getStatData1() {
        return statData1;
    }

    public Map<String, PersonalData> getPersonalData1() {
        return personalData1;
    }
}
