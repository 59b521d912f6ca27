package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.repository.common.model.SimpleItem;

/**
 * Model item holding one class name. isSetClassName reports whether a value is set, and
 * unsetClassName clears that state.
 */
public interface LoggingClassDetails extends SimpleItem, LoggingClassDetailsHandle, ILoggingClassDetails {
    
    // Property: className
    public String getClassName();
    public void setClassName(String value);
    /**
     * Unsets the "className" value.
     */
    public void unsetClassName();
    /**
     * Returns whether the "className" value has been set.
     */
    public boolean isSetClassName();
}
