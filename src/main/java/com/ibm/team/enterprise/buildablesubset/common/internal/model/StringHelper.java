/*
 * Model interface for a helper object that holds one unsettable string value.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model;

import com.ibm.team.enterprise.buildablesubset.common.model.IStringHelper;
import com.ibm.team.repository.common.model.Helper;

/* ==========================================================================
 * 
 * StringHelper
 * 
 * ========================================================================== */

public interface StringHelper extends Helper, IStringHelper
{
    /**
     * Reads the value feature; the getter is named getValue_2, while the setter and unset methods
     * use the plain Value name.
     */
    @Override
    String getValue_2();

    @Override
    void setValue(String value);

    void unsetValue();

    boolean isSetValue();
}
