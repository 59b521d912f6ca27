/*
 * Wraps a map of string attributes as an IExternalFeature whose ID is the "id" attribute. Two
 * features are equal when their attribute maps hold the same key-value pairs, compared against any
 * IExternalFeature implementation, and the hash mixes each entry in the map's iteration order.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.service.IExternalFeature;

import java.util.Map;

public class ExternalFeature implements IExternalFeature {

    private final Map<String,String> attributeMappings; 

	public ExternalFeature(Map<String,String> attributeMappings) {
        this.attributeMappings = attributeMappings;
    }

    public Map<String,String> getAttributes() {
        return this.attributeMappings;
    }

    @Override
    public boolean equals(Object other) {
        // Object.equals is identity, so this only short-cuts the same instance.
        if (super.equals(other)) {
            return true;
        }
        if (!(other instanceof IExternalFeature)) {
            return false;
        }
        IExternalFeature otherFeature = (IExternalFeature)other;
        Map<String, String> otherMap = otherFeature.getAttributes();
        if (otherMap == null) {
            return attributeMappings == null;
        }
        if (attributeMappings == null) {
            return otherMap == null;
        }
        if (otherMap.size() != attributeMappings.size()) {
            return false;
        }
        // Sizes already match, so finding every entry of the other map here with an equal value
        // proves equality; a missing key returns null and fails, and so does a null value on the
        // other side.
        for (Map.Entry<String, String> entry : otherMap.entrySet()) {
            String value = attributeMappings.get(entry.getKey());
            if (value == null) {
                return false;
            }
            if (!value.equals(entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int prime = 37;
        int result = 23;
        // Each entry is folded in turn: with start 23 and prime 37, a single entry (k, v) gives
        // (23*37 + k.hashCode())*37 + v.hashCode().
        for (Map.Entry<String, String> e : attributeMappings.entrySet()) {
            result = result * prime + e.getKey().hashCode();
            result = result * prime + e.getValue().hashCode();
        }
        return result;
    }

    public String getId() {
        return (attributeMappings != null) ? attributeMappings.get("id") : null; //$NON-NLS-1$
    }
}
