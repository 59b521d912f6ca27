/*
 * Model interface for a criterion that points at another subset through a handle, with a dynamic
 * flag, a label and a nested child criteria object. Every feature is unsettable: each getter and
 * setter is paired with unsetX(), which returns the feature to the unset state, and isSetX(),
 * which tells an explicit value apart from a default.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model;

import com.ibm.team.enterprise.buildablesubset.common.model.ICriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.repository.common.model.Helper;

/* ==========================================================================
 * 
 * CriteriaSubset
 * 
 * ========================================================================== */

public interface CriteriaSubset extends Helper, ICriteriaSubset
{
    @Override
    boolean isDynamic();

    @Override
    void setDynamic(boolean value);

    void unsetDynamic();

    @Override
    boolean isSetDynamic();

    String getLabel();

    void setLabel(String value);

    void unsetLabel();

    boolean isSetLabel();

    ISubsetHandle getSubset();

    @Override
    void setSubset(ISubsetHandle value);

    void unsetSubset();

    boolean isSetSubset();

    @Override
    ICriteria getChildCriteria();

    @Override
    void setChildCriteria(ICriteria value);

    void unsetChildCriteria();

    boolean isSetChildCriteria();
}
