/*
 * Declares the accessors for a resource listing attribute types. It holds lists of basic and
 * enumeration types plus fields about the process provider: a final flag, the provider's URL and
 * name, a provider-final flag and a consumer-with-delta flag. Instances come from
 * DtoFactory.createAttributeTypesDTO.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for an AttributTypes resource
 */
public interface AttributeTypesDTO {

    /**
     * Basic and enumeration types have no setters, so callers add entries to the returned lists.
     * Their raw type does not fix the element type.
     */
    public List getBasicTypes();
    public void unsetBasicTypes();
    public boolean isSetBasicTypes();
    public List getEnumerationTypes();
    public void unsetEnumerationTypes();
    public boolean isSetEnumerationTypes();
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
    public boolean isIsProcessConsumerWithDelta();
    public void setIsProcessConsumerWithDelta(boolean newIsProcessConsumerWithDelta);
    public void unsetIsProcessConsumerWithDelta();
    public boolean isSetIsProcessConsumerWithDelta();
    public String getProcessProviderName();
    public void setProcessProviderName(String newProcessProviderName);
    public void unsetProcessProviderName();
    public boolean isSetProcessProviderName();

}
