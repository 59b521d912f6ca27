/*
 * Pairs one ComponentDTO with a list of its service statuses. The list has a raw element type and
 * no setter.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.List;

public interface ComponentStatusDTO {

    List getServiceStatuses();

    void unsetServiceStatuses();

    boolean isSetServiceStatuses();

    ComponentDTO getComponent();

    void setComponent(ComponentDTO value);

    void unsetComponent();

    boolean isSetComponent();

}
