/*
 * Groups key-value pairs by the nodeId parameter of their key and by the local hour of their
 * timestamp. Each group is then replaced with one pair produced by the condenser. A group of one
 * is passed through as it is unless force is set.
 */
package com.ibm.team.integration.lqe.lib.kvstoreutils;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScrubberUtils {
    public static List<KeyValuePair> condense(List<KeyValuePair> allKvps, IKVPCondenser condenser) throws Exception {
        return condense(allKvps, condenser, false);
    }

    /**
     * Condenses the given key-value pairs per node and per hour.
     * 
     * @param force
     *            , condense even when a set has a single entry.
     */

    public static List<KeyValuePair> condense(List<KeyValuePair> allKvps, IKVPCondenser condenser, boolean force)
            throws Exception {
        if (allKvps == null) {
            throw new IllegalArgumentException("allKvps can not be null");
        }
        if (condenser == null) {
            throw new IllegalArgumentException("condenser can not be null");
        }
        if (allKvps.isEmpty()) {
            return Collections.emptyList();
        }

        // separate by node, then bucket by hour
        Map<String, Map<Date, List<KeyValuePair>>> sortedKvps = new HashMap<String, Map<Date, List<KeyValuePair>>>();
        for (KeyValuePair kvp : allKvps) {
            // A key with no nodeId parameter yields null, which HashMap accepts as a key, so all
            // such pairs share one group.
            String nodeId = StorageKeyFactory.getParamFromKey(kvp.key, "nodeId");

            Map<Date, List<KeyValuePair>> nodeList = sortedKvps.get(nodeId);
            if (nodeList == null) {
                nodeList = new HashMap<Date, List<KeyValuePair>>();
            }
            // Timestamps in the same hour map to equal Date keys; for example, 14:05 and 14:59
            // both become 14:00:00.000.
            Date time = normalize(kvp.timestamp.getTime());
            List<KeyValuePair> list = nodeList.get(time);
            if (list == null) {
                list = new ArrayList<KeyValuePair>(60);
            }
            list.add(kvp);
            // Putting the map and list back is needed only when they were just created; for
            // existing ones it changes nothing.
            nodeList.put(time, list);
            sortedKvps.put(nodeId, nodeList);
        }

        List<KeyValuePair> newKvps = new ArrayList<KeyValuePair>(25);

        // condense each node by hour
        for (Map<Date, List<KeyValuePair>> nodeList : sortedKvps.values()) {
            for (List<KeyValuePair> list : nodeList.values()) {
                if (!list.isEmpty()) {
                    if (list.size() == 1 && !force) {
                        // no need to condense just one value!
                        newKvps.add(list.get(0));
                    } else {
                        // condense it all into one
                        newKvps.add(condenser.condense(list));
                    }
                }
            }
        }

        // The order of the result follows HashMap iteration, so it is not sorted by node or by
        // time.
        return newKvps;
    }

    public static Date normalize(long time) {
        // Uses the default time zone, so hour boundaries are local hours; for example,
        // 14:37:12.345 becomes 14:00:00.000 on the same day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

}
