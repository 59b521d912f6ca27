/*
 * Configuration item view, combining its handle type with the simple-item contract. ITEM_TYPE is
 * resolved once from the model's Configuration class name in the "com.ibm.team.vvc" namespace.
 * Only name and description can be set; the parent, component, change set, subconfigurations and
 * kind checks are read-only.
 */
package com.ibm.team.repository.service.vvc.model;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import java.sql.Timestamp;
import java.util.List;

public interface IConfiguration extends IConfigurationHandle, ISimpleItem {
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
                                                  VvcmodelPackage.eINSTANCE.getConfiguration()
                                                  .getName(), "com.ibm.team.vvc");

    String getName();

    void setName(String s);

    String getDescription();

    void setDescription(String s);

    IConfigurationHandle getParent();

    IChangeSetHandle getChangeSet();

    Timestamp getCreationTime();

    boolean isStream();

    boolean isBaseline();

    boolean isAggregateStream();

    boolean isAggregateBaseline();

    /**
     * Combined checks: this one accepts both plain and aggregate streams, and the next accepts
     * both plain and aggregate baselines.
     */
    boolean isStreamOrAggregateStream();

    boolean isBaselineOrAggregateBaseline();

    boolean isChangeSet();

    boolean isMutableChangeSet();

    boolean isImmutableConfiguration();

    boolean isArchived();

    IComponentHandle getComponent();

    /**
     * Subconfigurations are returned as handles, not full items, so they must be fetched before
     * their properties can be read.
     */
    List<IConfigurationHandle> getSubconfigurations();
}
