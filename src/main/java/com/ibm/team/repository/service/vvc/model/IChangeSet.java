/*
 * Read and write view of a change set item, combining its handle type with the simple-item
 * contract. ITEM_TYPE is resolved once, when the interface is initialized, by looking up the
 * registered item type whose name is the model's ChangeSet class name in the "com.ibm.team.vvc"
 * namespace. Name and id can be set; most other properties are exposed read-only here.
 */
package com.ibm.team.repository.service.vvc.model;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import java.sql.Timestamp;
import java.util.List;

public interface IChangeSet extends IChangeSetHandle, ISimpleItem {
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
                                                  VvcmodelPackage.eINSTANCE.getChangeSet()
                                                  .getName(), "com.ibm.team.vvc");

    String getName();

    void setName(String s);

    String getId();

    void setId(String s);

    Timestamp getCreationTime();

    IContributorHandle getCreator();

    /**
     * getDependents and getMergedFrom return raw Lists, so their element type is not declared by
     * this interface.
     */
    List getDependents();

    List getMergedFrom();

    IConfigurationHandle getParentStream();

    ChangeSetState getState();

    boolean isDependenciesComputed();

    IConfigurationHandle getConfiguration();

    boolean isUserCreated();

    /**
     * userCreated is one of the few properties with a setter besides name and id.
     */
    void setUserCreated(boolean userCreated);
}
