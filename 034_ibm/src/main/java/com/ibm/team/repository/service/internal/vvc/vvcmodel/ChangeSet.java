/*
 * Declares the full change set item, which can be passed wherever a ChangeSetHandle is expected.
 * It holds an ID, a state, a name, a parent stream, a user-created flag, a creation time, a
 * creator and a dependencies-computed flag, plus two list features. Each of these scalar features
 * has a getter, a setter, an unset and an isSet method. The two lists, dependents and mergedFrom,
 * have only a getter, an unset and an isSet method, so this interface offers no way to replace
 * either list as a whole.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.List;

public interface ChangeSet extends SimpleItem, ChangeSetHandle, IChangeSet {
    /*
     * ChangeSet ID
     */
    public String getId();
    public void setId( String id);
    public void unsetId();
    public boolean isSetId();

    /*
     * ChangeSet state
     */
    public ChangeSetState getState();
    public void setState( ChangeSetState state);
    public void unsetState();
    public boolean isSetState();

    /*
     * ChangeSet name 
     */
    public String getName();
    public void setName( String name);
    public void unsetName();
    public boolean isSetName();

    /*
     * ChangeSet parent stream handle
     */
    public IConfigurationHandle getParentStream();
    public void setParentStream( IConfigurationHandle parentStream);
    public void unsetParentStream();
    public boolean isSetParentStream();

    /*
     * List of ChangeSet's dependent change sets
     */
    public List getDependents();
    /**
     * The lists are raw List types, so their element type is not stated here, and code that reads
     * them must cast each element.
     */
    public void unsetDependents();
    public boolean isSetDependents();

    /*
     * List of ChangeSet's merged from change sets
     */
    public List getMergedFrom();
    public void unsetMergedFrom();
    public boolean isSetMergedFrom();
    
    /*
     * User created attribute
     */
    public boolean isUserCreated();
    public void setUserCreated( boolean userCreated);
    public void unsetUserCreated();
    public boolean isSetUserCreated();

    /*
     * Creation time of the ChangeSet
     */
    public Timestamp getCreationTime();
    public void setCreationTime( Timestamp creationTime);
    public void unsetCreationTime();
    public boolean isSetCreationTime();

    /*
     * Handle of the creator of the ChangeSet 
     */
    public IContributorHandle getCreator();
    public void setCreator( IContributorHandle creator);
    public void unsetCreator();
    public boolean isSetCreator();

    /**
     * This getter returns a primitive boolean, so it cannot signal absence by null;
     * isSetDependenciesComputed is the member that tells a never-given value from a stored false.
     */
    public boolean isDependenciesComputed();
    public void setDependenciesComputed(boolean dependenciesComputed);
    public void unsetDependenciesComputed();
    public boolean isSetDependenciesComputed();
}
