/*
 * Holds an ordered list of external features for one provider type, tagged with a UUID generated
 * when the set is created. Features are found by ID with a linear scan, and getNextFeature returns
 * the feature that follows a given ID, so callers can step through features in insertion order.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IExternalFeature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExternalFeatureSet {
    private List<IExternalFeature> featureList = new ArrayList<IExternalFeature>();
    private final String providerType;
    private final String _id = UUID.generate().getUuidValue();

    public ExternalFeatureSet(String providerType) {
        this.providerType = providerType;
    }

    public String getProviderType() {
        return providerType;
    }

    public void addFeature(IExternalFeature feature) {
        featureList.add(feature);
    }

    /**
     * Returns the live list, so changes made by a caller alter this set.
     */
    public List<IExternalFeature> getExternalFeatures() {
        return featureList;
    }

    public IExternalFeature first() {
        return (featureList.size() > 0) ? featureList.get(0) : null;
    }

    /**
     * The first match wins if IDs repeat; null when no feature has the ID.
     */
    public IExternalFeature get(String featureId) {
        for (IExternalFeature feature : featureList) {
            if (feature.getId().equals(featureId))
                return feature;
        }
        return null;
    }

    public String getId() {
        return _id;
    }

    /**
     * Example: for features with IDs "a", "b", "c", getNextFeature("b") returns "c", while "c" or
     * an unknown ID gives null.
     */
    public IExternalFeature getNextFeature(String featureId) {
        Iterator<IExternalFeature> featureIter = featureList.iterator();
        while (featureIter.hasNext()) {
            IExternalFeature feature = featureIter.next();
            if (feature.getId().equals(featureId)) {
                if (featureIter.hasNext())
                    return featureIter.next();
                return null;
            }
        }
        return null;
    }
}
