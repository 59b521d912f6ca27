/*
 * Provides the typed view of a stored package by combining the auditable item contract, the
 * package handle and the public IPackage API. It adds unset and isSet for each of its eight
 * features, ModelPackage IDs 21 to 28, so callers can tell a value never assigned from one set to
 * a default.
 */
package com.ibm.team.enterprise.packaging.common.internal.model;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.packaging.common.model.IPackage;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

public interface Package extends Auditable, PackageHandle, IPackage {

    // Accessors and modifiers
    @Override
    public String getLabel();
    @Override
    public void setLabel(String label);
    public void unsetLabel();
    public boolean isSetLabel();

    @Override
    public long getTimestamp();
    @Override
    public void setTimestamp(long timestamp);
    /**
     * A timestamp of 0 is a legal value, so isSetTimestamp tells whether one was assigned, where a
     * zero check cannot. unsetTimestamp returns the feature to the never-set state.
     */
    public void unsetTimestamp();
    public boolean isSetTimestamp();

    @Override
    public boolean isMarkedForDeletion();
    @Override
    public void setMarkedForDeletion(boolean markedForDeletion);
    public void unsetMarkedForDeletion();
    public boolean isSetMarkedForDeletion();

    @Override
    public String getLocation();
    @Override
    public void setLocation(String location);
    public void unsetLocation();
    public boolean isSetLocation();

    /**
     * Containers come back as a raw List with no setter, so changes go through the returned list;
     * unsetContainers clears it back to unset.
     */
    @Override
    public List getContainers();
    public void unsetContainers();
    public boolean isSetContainers();

    /**
     * The three references from here on hold handles from the work item and build APIs, not full
     * items; each unset method clears back to no reference.
     */
    @Override
    public IWorkItemHandle getSummaryWorkItem();
    @Override
    public void setSummaryWorkItem(IWorkItemHandle summaryWorkItem);
    public void unsetSummaryWorkItem();
    public boolean isSetSummaryWorkItem();

    @Override
    public IBuildResultHandle getBuildResult();
    @Override
    public void setBuildResult(IBuildResultHandle buildResult);
    public void unsetBuildResult();
    public boolean isSetBuildResult();

    @Override
    public IBuildDefinitionHandle getBuildDefinition();
    @Override
    public void setBuildDefinition(IBuildDefinitionHandle buildDefinition);
    public void unsetBuildDefinition();
    public boolean isSetBuildDefinition();

} // Package
