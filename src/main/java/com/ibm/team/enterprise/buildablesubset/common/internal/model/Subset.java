/*
 * Model interface for a stored subset item. It extends the auditable item type and SubsetHandle
 * and adds a label, a description, build definition and owner handles, a visibility, a transient
 * flag, a criteria object, a list of file descriptions and a properties map. Every added feature
 * is unsettable, with unsetX() and isSetX() beside its accessors; the list and map features have
 * no setter and are edited through the returned collection.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Auditable;

import java.util.List;
import java.util.Map;

/* ==========================================================================
 * 
 * Subset
 * 
 * ========================================================================== */

public interface Subset extends Auditable, SubsetHandle, ISubset
{
    @Override
    String getLabel();

    @Override
    void setLabel(String value);

    void unsetLabel();

    boolean isSetLabel();

    @Override
    String getDescription();

    @Override
    void setDescription(String value);

    void unsetDescription();

    boolean isSetDescription();

    @Override
    IBuildDefinitionHandle getBuildDefinition();

    @Override
    void setBuildDefinition(IBuildDefinitionHandle value);

    void unsetBuildDefinition();

    boolean isSetBuildDefinition();

    @Override
    IContributorHandle getOwner();

    @Override
    void setOwner(IContributorHandle value);

    void unsetOwner();

    boolean isSetOwner();

    /**
     * Visibility is the two-value enum in this package, PUBLIC or PRIVATE.
     */
    @Override
    Visibility getVisibility();

    @Override
    void setVisibility(Visibility value);

    void unsetVisibility();

    boolean isSetVisibility();

    @Override
    boolean isTransientSubset();

    @Override
    void setTransientSubset(boolean value);

    void unsetTransientSubset();

    boolean isSetTransientSubset();

    @Override
    ICriteria getCriteria();

    @Override
    void setCriteria(ICriteria value);

    void unsetCriteria();

    boolean isSetCriteria();

    @Override
    List getFileDescs();

    void unsetFileDescs();

    boolean isSetFileDescs();

    /**
     * Raw Map with no type arguments, so keys and values are not checked at compile time.
     */
    @Override
    Map getProperties();

    void unsetProperties();

    boolean isSetProperties();
}
