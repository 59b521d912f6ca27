/*
 * Declares the accessors for one enumeration literal: id, name, external value, icon and icon URL,
 * and flags for default value, unassigned and archived. Every feature has a getter, a setter, an
 * unset and an isSet test, and instances come from DtoFactory.createLiteral.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines a DTO implementation of a Literal (used for defining new enumeration types)
 */
public interface Literal {

    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    public String getName();
    public void setName(String name);
    public void unsetName();
    public boolean isSetName();
    public String getExternalValue();
    public void setExternalValue(String externalValue);
    public void unsetExternalValue();
    public boolean isSetExternalValue();
    public String getIcon();
    public void setIcon(String icon);
    public void unsetIcon();
    public boolean isSetIcon();
    public String getIconUrl();
    public void setIconUrl(String iconUrl);
    public void unsetIconUrl();
    public boolean isSetIconUrl();
    /**
     * For each of the three boolean flags, pair the getter with its isSet test. False from the
     * getter alone does not show whether the flag was ever given.
     */
    public boolean isDefaultValue();
    public void setDefaultValue(boolean newDefaultValue);
    public void unsetDefaultValue();
    public boolean isSetDefaultValue();
    public boolean isUnassigned();
    public void setUnassigned(boolean newUnassigned);
    public void unsetUnassigned();
    public boolean isSetUnassigned();
    public boolean isArchived();
    public void setArchived(boolean newArchived);
    public void unsetArchived();
    public boolean isSetArchived();

}
