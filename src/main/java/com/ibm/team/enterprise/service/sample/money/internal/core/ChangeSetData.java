/*
 * Holds a change set's id, properties and ordering, plus a package-visible sample context;
 * ChangeSetDataComparator sorts instances by ordering.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

import com.ibm.team.lpa.sample.sdk.service.ISampleContext;

import java.util.Properties;

public class ChangeSetData {

    ISampleContext fContext;
    String fId;
    Properties fProperties;
    /**
     * Defaults to 0, so instances never given an ordering tie with each other.
     */
    Integer fOrdering = Integer.valueOf(0);

    public String getId() {
        return fId;
    }

    public void setId(String id) {
        fId = id;
    }

    public Properties getProperties() {
        return fProperties;
    }

    public void setProperties(Properties p) {
        fProperties = p;
    }

    public Integer getOrdering() {
        return fOrdering;
    }

    public void setOrdering(Integer ordering) {
        fOrdering = ordering;
    }

    /**
     * Properties stay null until setProperties is called.
     */
    public ChangeSetData(String id, ISampleContext context) {
        fId = id;
        fContext = context;
    }
}
