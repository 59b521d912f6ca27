/*
 * Auditable item type with two string attributes, each exposing get, set, unset and isSet; its
 * package feature ids are 20 and 21.
 */
package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.common.model.Auditable;

/**
 * Auditable Old Type 0
 */
public interface AuditableOldType0 extends Auditable, AuditableOldType0Handle {
    String getAttrib1();

    void setAttrib1(String value);

    void unsetAttrib1();

    boolean isSetAttrib1();

    String getAttrib2();

    void setAttrib2(String value);

    void unsetAttrib2();

    boolean isSetAttrib2();

} // AuditableOldType0
