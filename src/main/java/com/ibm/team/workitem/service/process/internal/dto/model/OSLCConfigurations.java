/*
 * Declares the accessors for the OSLC configuration resource. It holds nested OSLCTypes and
 * OSLCStateGroups objects for type bindings and state groups, a final flag, and the process
 * provider's URL, name and final flag. Instances come from DtoFactory.createOSLCConfigurations.
 * Unlike the list holders here, the two nested parts have setters, so a whole object can be
 * replaced.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines a DTO implementation of an OSLCConfigurations resource (used for reading the current set of OSLC configuration settings)
 */
public interface OSLCConfigurations {

    public OSLCTypes getTypeBindings();
    public void setTypeBindings(OSLCTypes value);
    public void unsetTypeBindings();
    public boolean isSetTypeBindings();
    public OSLCStateGroups getStateGroups();
    public void setStateGroups(OSLCStateGroups value);
    public void unsetStateGroups();
    public boolean isSetStateGroups();
    /**
     * Unlike AttributeTypesDTO and PresentationsDTO, this resource declares no consumer-with-delta
     * flag.
     */
    public boolean isIsFinal();
    public void setIsFinal(boolean newIsFinal);
    public void unsetIsFinal();
    public boolean isSetIsFinal();
    public String getProcessProviderURL();
    public void setProcessProviderURL(String newProcessProviderURL);
    public void unsetProcessProviderURL();
    public boolean isSetProcessProviderURL();
    public boolean isIsProcessProviderFinal();
    public void setIsProcessProviderFinal(boolean newIsProcessProviderFinal);
    public void unsetIsProcessProviderFinal();
    public boolean isSetIsProcessProviderFinal();
    public String getProcessProviderName();
    public void setProcessProviderName(String newProcessProviderName);
    public void unsetProcessProviderName();
    public boolean isSetProcessProviderName();
}
