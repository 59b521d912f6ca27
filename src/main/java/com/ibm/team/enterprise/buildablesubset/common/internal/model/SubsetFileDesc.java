/*
 * Model interface describing one file entry: the component handle and versionable file handle that
 * locate it, an always-build flag and a list of criteria references. Each feature has unsetX() and
 * isSetX(), so an unset always-build flag can be told apart from one set to false.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model;

import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.List;

/* ==========================================================================
 * 
 * SubsetFileDesc
 * 
 * ========================================================================== */

public interface SubsetFileDesc extends Helper, ISubsetFileDesc
{
    @Override
    IComponentHandle getComponent();

    @Override
    void setComponent(IComponentHandle value);

    void unsetComponent();

    boolean isSetComponent();

    @Override
    IVersionableHandle getFileItem();

    @Override
    void setFileItem(IVersionableHandle value);

    void unsetFileItem();

    boolean isSetFileItem();

    @Override
    boolean isAlwaysBuild();

    @Override
    void setAlwaysBuild(boolean value);

    void unsetAlwaysBuild();

    boolean isSetAlwaysBuild();

    /**
     * Raw list with no setter; callers change it through the returned List.
     */
    @Override
    List getCriteriaRefs();

    void unsetCriteriaRefs();

    boolean isSetCriteriaRefs();
}
