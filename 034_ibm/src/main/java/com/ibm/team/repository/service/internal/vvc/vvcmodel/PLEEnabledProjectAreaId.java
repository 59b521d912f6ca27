/*
 * Holds one project area UUID as a simple item that can stand in for its own handle, through get,
 * set, unset and isSet.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.SimpleItem;

public interface PLEEnabledProjectAreaId extends SimpleItem, PLEEnabledProjectAreaIdHandle {
    UUID getProjectAreaId();

    void setProjectAreaId(UUID projectAreaId);

    void unsetProjectAreaId();

    boolean isSetProjectAreaId();
}
