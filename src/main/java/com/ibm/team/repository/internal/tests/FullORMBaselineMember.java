/*
 * Helper pairing a description with an auditable item handle and a UUID state id.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;

public interface FullORMBaselineMember extends Helper
{

    public String getDescription();

    public void setDescription(String description);

    public void unsetDescription();

    public boolean isSetDescription();

    /**
     * Stores a handle rather than the item, and is set and cleared separately from stateId, so one
     * can be present without the other.
     */
    public IAuditableHandle getItem();

    public void setItem(IAuditableHandle item);

    public void unsetItem();

    public boolean isSetItem();

    public UUID getStateId();

    public void setStateId(UUID stateId);

    public void unsetStateId();

    public boolean isSetStateId();

}
