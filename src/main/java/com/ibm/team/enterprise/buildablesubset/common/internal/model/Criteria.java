/*
 * Model interface for a criteria helper object that holds an unsettable list of references;
 * unsetReferences() clears that state and isSetReferences() tests whether the list has been set.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model;

import com.ibm.team.enterprise.buildablesubset.common.model.ICriteria;
import com.ibm.team.repository.common.model.Helper;

import java.util.List;

/* ==========================================================================
 * 
 * Criteria
 * 
 * ========================================================================== */

public interface Criteria extends Helper, ICriteria
{
    @Override
    List getReferences();

    void unsetReferences();

    boolean isSetReferences();
}
