package com.ibm.team.integration.lqe.lib.kvstore.utils;

import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A utility class which holds methods highly specific to scrubbing
 *
 */
public class ScrubberUtils {
    /**
     * Condense allKvps so that all kvps for the same node and same hour are combined
     * @param allKvps the entry set of the full list of hash values from get all
     * @param condenser how the key-value pairs are combined
     * @return a list of key and value pairs
     * @throws IllegalArgumentException for parameters
     */
    public static List<KeyValuePair> condense(List<KeyValuePair> allKvps, IKVPCondenser condenser) throws Exception{
        // With force false, a group holding a single pair is returned as-is and is not passed to
        // the condenser.
        return condense(allKvps, condenser, false);
    }
    
    /**
     * Condense allKvps so that all kvps for the same node and same hour are combined.  It basically 
     * runs through all entries and reorganizes them by nodeId key param and hour.
     * @param allKvps the entry set of the full list of hash values from get all
     * @param condenser how the key-value pairs are combined
     * @param force if true, groups with a single entry are also passed through the condenser; if false
     *        such entries are returned unchanged
     * @return a list of key and value pairs
     * @throws IllegalArgumentException for parameters
     */
    public static List<KeyValuePair> condense(List<KeyValuePair> allKvps, IKVPCondenser condenser, boolean force) throws Exception{
        if (allKvps == null) {
            throw new IllegalArgumentException("allKvps can not be null");
        }
        if (condenser == null) {
            throw new IllegalArgumentException("condenser can not be null");
        }
        // An empty input returns an immutable empty list, so callers must not add to the result.
        if (allKvps.isEmpty()) {
            return Collections.emptyList();
        }
        
        //first separate all entries by node and hour
        final Map<String, Map<Date, List<KeyValuePair>>> sortedKvps = new HashMap<>();
        // Pairs are grouped by the nodeId parameter of their key and by their timestamp truncated
        // to the hour. Keys without a nodeId yield null, and HashMap puts all of those into one
        // group.
        for (KeyValuePair kvp : allKvps) {
            //first get info from key
            final String nodeId = StorageKeyFactory.getParamFromKey(kvp.key, "nodeId");
            
            //set up node if necessary
            Map<Date, List<KeyValuePair>> nodeList = sortedKvps.get(nodeId);
            if (nodeList == null) {
                nodeList = new HashMap<Date, List<KeyValuePair>>();
            }
            
            //set up hour if necessary or normalize it
            Date time = ScrubberUtils.normalize(kvp.timestamp.getTime());
            List<KeyValuePair> list = nodeList.get(time);
            if (list == null) {
                // The capacity of 60 only sizes the list; groups can grow past it.
                list = new ArrayList<KeyValuePair>(60);
            }
            
            //add or replace entry as necessary
            list.add(kvp);
            
            //save changes
            nodeList.put(time, list);
            sortedKvps.put(nodeId, nodeList);
        }
        
        //condenser all entries
        final List<KeyValuePair> newKvps = new ArrayList<KeyValuePair>(25);
        // The output order follows HashMap iteration, not input order or time order.
        for (Map<Date, List<KeyValuePair>> nodeList : sortedKvps.values()) {
            for (List<KeyValuePair> list : nodeList.values()) {
                if (list.isEmpty()) {
                    continue;
                } else if (list.size() == 1 && !force) {
                    newKvps.add(list.get(0));
                } else {
                    // Without force, the condenser only ever receives groups of two or more pairs.
                    newKvps.add(condenser.condense(list));
                }
            }
        }
        
        return newKvps;
    }
    
    /**
     * Take a time in milliseconds and remove the minutes, seconds, and milliseconds
     * @param time the time to normalize
     * @return the normalized time
     */
    public static Date normalize(long time) {
        // Calendar.getInstance uses the default time zone, so buckets start on local hours. For
        // example, 14:25:37.120 becomes 14:00:00.000.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
