/*
 * Declares the accessors for a provider description: id, name, element name, icon, a
 * requires-configuration flag, a script class and lists of attribute types and attributes.
 * Instances come from DtoFactory.createProviderDescriptionDTO, and scalars support get, set, unset
 * and isSet.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for a provider description
 */
public interface ProviderDescriptionDTO {

    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    public String getName();
    public void setName(String name);
    public void unsetName();
    public boolean isSetName();
    public String getElementName();
    public void setElementName(String elementName);
    public void unsetElementName();
    public boolean isSetElementName();
    public String getIcon();
    public void setIcon(String icon);
    public void unsetIcon();
    public boolean isSetIcon();
    public boolean isRequiresConfiguration();
    public void setRequiresConfiguration(boolean newRequiresConfiguration);
    public void unsetRequiresConfiguration();
    public boolean isSetRequiresConfiguration();
    /**
     * Attribute types and attributes are lists with no setter, so callers edit the returned lists
     * in place. The raw List type does not state what they hold.
     */
    public List getAttributeTypes();
    public void unsetAttributeTypes();
    public boolean isSetAttributeTypes();
    public List getAttributes();
    public void unsetAttributes();
    public boolean isSetAttributes();
    public String getScriptClass();
    public void setScriptClass(String scriptClass);
    public void unsetScriptClass();
    public boolean isSetScriptClass();

}
