/*
 * Holds TRS descriptions and states in two static maps keyed by URL, filled through the static add
 * methods. getDataSources pairs them by URL, and remove drops both entries by the description's
 * URL. The maps are shared by all instances, so constructing one wipes earlier additions and adds
 * must follow construction.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.IDataSources;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BasicDataSources implements IDataSources {

    private static Map<String,ITRSDescription> descMap = new HashMap<String, ITRSDescription>();
    private static Map<String,ITRSState> stateMap = new HashMap<String, ITRSState>();

    public static void add(String url, ITRSDescription trsDescription) {
        descMap.put(url, trsDescription);
    }

    public static void add(String url, ITRSState trsState) {
        stateMap.put(url, trsState);
    }

    public BasicDataSources() {
        descMap.clear();
        stateMap.clear();
    }


    @Override
    public Map<ITRSDescription, ITRSState> getDataSources() throws IOException {
        Map<ITRSDescription,ITRSState> map = new HashMap<ITRSDescription,ITRSState>();
        for (String key : descMap.keySet()) {
            // A URL with a description but no state yet is left out of the result.
            if (stateMap.containsKey(key)) {
                map.put(descMap.get(key), stateMap.get(key));
            }
        }
        return map;
    }

    @Override
    public void remove(ITRSDescription trsDescription) {
        descMap.remove(trsDescription.getUrl());
        stateMap.remove(trsDescription.getUrl());
    }

}
