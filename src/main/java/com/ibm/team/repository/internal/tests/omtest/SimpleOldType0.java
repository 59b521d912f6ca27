/*
 * Simple item type with two string attributes, each exposing get, set, unset and isSet, at package
 * feature ids 17 and 18.
 */
package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.common.model.SimpleItem;

/**
 * Simple Old Type
 */
public interface SimpleOldType0 extends SimpleItem, SimpleOldType0Handle {
    String getAttrib1();

    void setAttrib1(String value);

    void unsetAttrib1();

    boolean isSetAttrib1();

    String getAttrib2();

    void setAttrib2(String value);

    void unsetAttrib2();

    boolean isSetAttrib2();

} // SimpleOldType0
