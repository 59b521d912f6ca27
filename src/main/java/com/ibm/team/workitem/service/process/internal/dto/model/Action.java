/*
 * Declares the accessors for one workflow action: id, display name, icon and icon URL,
 * description, target state and a list of resolutions. Each string has a getter, a setter, an
 * unset and an isSet test, and instances come from DtoFactory.createAction.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interfaces defines a DTO implementation for an Action (i.e the definitions of an action within a workflow)
 */
public interface Action {

    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    public String getName();
    public void setName(String name);
    public void unsetName();
    public boolean isSetName();
    public String getIcon();
    public void setIcon(String icon);
    public void unsetIcon();
    public boolean isSetIcon();
    public String getState();
    public void setState(String state);
    public void unsetState();
    public boolean isSetState();
    /**
     * Resolutions have no setter, so callers change the returned list itself. The raw List type
     * does not state what that list holds.
     */
    public List getResolutions();
    public void unsetResolutions();
    public boolean isSetResolutions();
    public String getIconUrl();
    public void setIconUrl(String iconUrl);
    public void unsetIconUrl();
    public boolean isSetIconUrl();
    public String getDescription();
    public void setDescription(String description);
    public void unsetDescription();
    public boolean isSetDescription();

}
