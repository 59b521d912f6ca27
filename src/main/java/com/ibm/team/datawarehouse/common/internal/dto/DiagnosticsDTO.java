/*
 * Declares a diagnostics record holding a name, a location and a validity flag, each with get,
 * set, unset and isSet methods.
 */
package com.ibm.team.datawarehouse.common.internal.dto;

public interface DiagnosticsDTO {

    public abstract String getName();

    public abstract void setName(String name);

    public abstract void unsetName();

    public abstract boolean isSetName();

    public abstract String getLocation();

    public abstract void setLocation(String location);

    public abstract void unsetLocation();

    public abstract boolean isSetLocation();

    /**
     * Returns a primitive, so use isSetValid to tell an unset flag from an explicit false.
     */
    public abstract boolean isValid();

    public abstract void setValid(boolean valid);

    public abstract void unsetValid();

    public abstract boolean isSetValid();

}
