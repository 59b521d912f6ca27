package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for the OSLC work item types
 */
public interface OSLCTypes {

    /**
     * There is no setter, so bindings are added through the returned list.
     */
    public List getTypeBinding();
    public void unsetTypeBinding();
    public boolean isSetTypeBinding();

}
