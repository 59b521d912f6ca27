/*
 * Declares the accessors for the presentations resource. It holds lists of presentation mappings,
 * editors, tabs and sections, plus the same final, provider URL and name, provider-final and
 * consumer-with-delta fields that AttributeTypesDTO declares. Instances come from
 * DtoFactory.createPresentationsDTO.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for a Presentations resource
 */
public interface PresentationsDTO {

    /**
     * None of the four lists has a setter, so callers add and remove entries on the returned
     * lists. The raw type leaves the element type unstated.
     */
    public List getPresentationMappings();
    public void unsetPresentationMappings();
    public boolean isSetPresentationMappings();
    public List getEditor();
    public void unsetEditor();
    public boolean isSetEditor();
    public List getTab();
    public void unsetTab();
    public boolean isSetTab();
    public List getSection();
    public void unsetSection();
    public boolean isSetSection();
    /**
     * Each boolean flag has an isSet test, since false from the getter alone cannot show whether a
     * value was given.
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
    public boolean isIsProcessConsumerWithDelta();
    public void setIsProcessConsumerWithDelta(boolean newIsProcessConsumerWithDelta);
    public void unsetIsProcessConsumerWithDelta();
    public boolean isSetIsProcessConsumerWithDelta();
    public String getProcessProviderName();
    public void setProcessProviderName(String newProcessProviderName);
    public void unsetProcessProviderName();
    public boolean isSetProcessProviderName();
}
