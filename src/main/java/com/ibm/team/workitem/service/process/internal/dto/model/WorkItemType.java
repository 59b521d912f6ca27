/*
 * Declares the contract for a work item type record. Category, name, id, icon, icon URL, dimmed
 * icon and workflow id are strings with get, set, unset and isSet methods. Editor bindings and
 * aliases are raw lists that offer only get, unset and isSet.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

public interface WorkItemType {
    String getCategory();

    void setCategory(String value);

    void unsetCategory();

    boolean isSetCategory();

    String getName();

    void setName(String value);

    void unsetName();

    boolean isSetName();

    String getId();

    void setId(String value);

    void unsetId();

    boolean isSetId();

    String getIcon();

    void setIcon(String value);

    void unsetIcon();

    boolean isSetIcon();

    String getIconUrl();

    void setIconUrl(String value);

    void unsetIconUrl();

    boolean isSetIconUrl();

    String getDimmedicon();

    void setDimmedicon(String value);

    void unsetDimmedicon();

    boolean isSetDimmedicon();

    String getWorkflowId();

    void setWorkflowId(String value);

    void unsetWorkflowId();

    boolean isSetWorkflowId();

    /**
     * A raw List with no setter, so the interface fixes no element type and callers must cast the
     * elements.
     */
    List getEditorBindings();

    void unsetEditorBindings();

    boolean isSetEditorBindings();

    List getAliases();

    void unsetAliases();

    boolean isSetAliases();
}
