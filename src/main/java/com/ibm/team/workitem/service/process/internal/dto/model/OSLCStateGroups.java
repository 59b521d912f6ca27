package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for OSLC state groups
 */
public interface OSLCStateGroups {

    /**
     * There is no setter, so state groups are added through the returned list.
     */
    public List getStateGroup();
    public void unsetStateGroup();
    public boolean isSetStateGroup();

}
