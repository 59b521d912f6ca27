/*
 * Declares the accessors for one workflow resolution: id, name, icon, icon URL, description and
 * group, all strings with get, set, unset and isSet. Instances come from
 * DtoFactory.createResolution, while ResolutionReference carries only the id and group.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines a DTO implementation for a Resolution within a Workflow
 */
public interface Resolution {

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
    public String getIconUrl();
    public void setIconUrl(String iconUrl);
    public void unsetIconUrl();
    public boolean isSetIconUrl();
    public String getDescription();
    public void setDescription(String description);
    public void unsetDescription();
    public boolean isSetDescription();
    public String getGroup();
    public void setGroup(String group);
    public void unsetGroup();
    public boolean isSetGroup();

}
