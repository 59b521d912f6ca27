/*
 * Simple item type with one string attribute exposing get, set, unset and isSet, at package
 * feature id 17.
 */
package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.common.model.SimpleItem;

/**
 * Simple New Type 0
 */
public interface SimpleNewType0 extends SimpleItem, SimpleNewType0Handle {
    String getCombinedAttrib();

    void setCombinedAttrib(String value);

    void unsetCombinedAttrib();

    boolean isSetCombinedAttrib();

} // SimpleNewType0
