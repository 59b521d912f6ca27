/*
 * Holds a set of URI strings to ignore and converts it to and from a compact JSON object of the
 * form {"ignoreList":[...]}. The byte-array constructor reads what toBytes writes, so a round trip
 * gives an equal instance. Equality and hashing depend only on the set's contents.
 */
package com.ibm.team.jis.lqe.config.pojo;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class UserPreferences implements IUserPreferences {

    /**
     * A HashSet, so adding the same URI twice keeps one entry, and the order is not kept.
     */
    private final Set<String> ignoreList;

    public UserPreferences() {
        ignoreList = new HashSet<String>();
    }

    public UserPreferences(byte[] serialized) throws JSONException {
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null");
        }

        JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
        ignoreList = new HashSet<String>();

        // A missing key yields null here, which leaves the list empty.
        JSONArray arr = json.optJSONArray("ignoreList");

        // the ignore list is optional in the serialized form
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                addToIgnoreList(arr.getString(i));
            }
        }
    }

    @Override
    public void addToIgnoreList(String trsUri) {
        ignoreList.add(trsUri);
    }

    @Override
    public void removeFromIgnoreList(String trsUri) {
        ignoreList.remove(trsUri);
    }

    @Override
    public boolean isInIgnoreList(String trsUri) {
        return ignoreList.contains(trsUri);
    }

    @Override
    public Set<String> getIgnoreList() {
        // A read-only view that still shows later adds and removes.
        return Collections.unmodifiableSet(ignoreList);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For an empty set, the set hash is 0, so the result is 31 * 1 + 0 = 31.
        result = prime * result + ((ignoreList == null) ? 0 : ignoreList.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Only set contents are compared, so the same URIs in any order are equal.
        UserPreferences other = (UserPreferences) obj;
        if (ignoreList == null) {
            if (other.ignoreList != null) {
                return false;
            }
        } else if (!ignoreList.equals(other.ignoreList)) {
            return false;
        }
        return true;
    }

    public byte[] toBytes() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray arr = new JSONArray(ignoreList.size());
        for (String value : ignoreList) {
            arr.add(value);
        }
        json.put("ignoreList", arr);
        // Writes compact JSON without indentation, encoded with the platform default charset.
        return json.toString(false).getBytes();
    }
}
