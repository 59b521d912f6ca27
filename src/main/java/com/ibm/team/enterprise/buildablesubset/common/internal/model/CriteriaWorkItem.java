/*
 * Model interface for a criterion built from work items, with three flags (dynamic,
 * include-children and include-impacted) and two lists (work items and additional work items). The
 * flags have setters; the lists have none, so callers work on the returned List. Every feature
 * also has unsetX() and isSetX(), so an explicit false or empty value can be told apart from one
 * never set.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model;

import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaWorkItem;
import com.ibm.team.repository.common.model.Helper;

import java.util.List;

/* ==========================================================================
 * 
 * CriteriaWorkItem
 * 
 * ========================================================================== */

public interface CriteriaWorkItem extends Helper, ICriteriaWorkItem
{
    @Override
    boolean isDynamic();

    @Override
    void setDynamic(boolean value);

    void unsetDynamic();

    @Override
    boolean isSetDynamic();

    @Override
    boolean isIncludeChildren();

    @Override
    void setIncludeChildren(boolean value);

    void unsetIncludeChildren();

    boolean isSetIncludeChildren();

    @Override
    boolean isIncludeImpacted();

    @Override
    void setIncludeImpacted(boolean value);

    void unsetIncludeImpacted();

    boolean isSetIncludeImpacted();

    @Override
    List getWorkItems();

    void unsetWorkItems();

    boolean isSetWorkItems();

    @Override
    List getAdditionalWorkItems();

    void unsetAdditionalWorkItems();

    boolean isSetAdditionalWorkItems();
}
