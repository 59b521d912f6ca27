/*
 * Converts baseline sets (snapshots) into JSON: forSnapshots walks the collection in iteration
 * order and hands each element to forSnapshot, which builds one object.
 */
package com.ibm.team.rtc.relm.internal;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.scm.common.IBaselineSet;

import java.util.Collection;

class JsonResult {

    public static JSONArray forSnapshots(Collection<? extends IBaselineSet> snapshots) {
        // The array is pre-sized to the collection size, and an empty collection gives an empty
        // array.
        JSONArray jsonSnapshots = new JSONArray(snapshots.size());
        for (IBaselineSet snapshot : snapshots) {
            jsonSnapshots.add(forSnapshot(snapshot));
        }
        return jsonSnapshots;
    }
    
    
    public static JSONObject forSnapshot(IBaselineSet snapshot) {
        JSONObject jsonSnapshot = new JSONObject();
        jsonSnapshot.put("name", snapshot.getName());
        jsonSnapshot.put("type", snapshot.getItemType().getName());
        // Creation time is stored as epoch milliseconds, a number rather than a formatted date.
        jsonSnapshot.put("creationDateMillis", snapshot.getCreationDate().getTime());
        jsonSnapshot.put("uuid", snapshot.getItemId().getUuidValue());
        return jsonSnapshot;
    }
    
    
}
