/*
 * Auditable component item, combining its handle type with the auditable contract. ITEM_TYPE is
 * resolved once from the model's Component class name in the "com.ibm.team.vvc" namespace. Name,
 * id, description and project area id can be set here.
 */
package com.ibm.team.repository.service.vvc.model;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

public interface IComponent extends IAuditable, IComponentHandle {
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
                                                  VvcmodelPackage.eINSTANCE.getComponent()
                                                  .getName(), "com.ibm.team.vvc");

    String getName();

    void setName(String s);

    String getId();

    void setId(String s);

    String getDescription();

    void setDescription(String s);

    UUID getProjectAreaId();

    void setProjectAreaId(UUID uuid);

    /**
     * The archived flag can be read but this interface offers no setter for it.
     */
    boolean isArchived();
}
