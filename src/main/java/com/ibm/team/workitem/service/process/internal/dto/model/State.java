/*
 * Declares the accessors for one workflow state: id, name, icon and icon URL, group, description,
 * a show-resolution flag and a list of action ids. Instances come from DtoFactory.createState, and
 * scalars support get, set, unset and isSet.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for a State (i.e reference to a state within a Workflow)
 */
public interface State {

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
    public String getGroup();
    public void setGroup(String group);
    public void unsetGroup();
    public boolean isSetGroup();
    /**
     * Action ids have no setter, so callers edit the returned list. The raw List type leaves its
     * elements untyped.
     */
    public List getActionIds();
    public void unsetActionIds();
    public boolean isSetActionIds();
    public String getIconUrl();
    public void setIconUrl(String iconUrl);
    public void unsetIconUrl();
    public boolean isSetIconUrl();
    /**
     * Pair this with isSetShowResolution, since false alone does not show whether the flag was
     * given.
     */
    public boolean isShowResolution();
    public void setShowResolution(boolean showResolution);
    public void unsetShowResolution();
    public boolean isSetShowResolution();
    public String getDescription();
    public void setDescription(String description);
    public void unsetDescription();
    public boolean isSetDescription();

}
