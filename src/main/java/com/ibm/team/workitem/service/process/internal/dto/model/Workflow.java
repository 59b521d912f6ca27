/*
 * Declares the contract for one workflow. Its name, its description, the ids of its reopen,
 * resolve and start actions and its duplicate resolution id are strings with get, set, unset and
 * isSet. Its resolutions, actions and states are raw lists without setters.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

public interface Workflow {
    String getName();

    void setName(String value);

    void unsetName();

    boolean isSetName();

    /**
     * The reopen, resolve and start actions are held as plain id strings, and nothing in the
     * interface ties them to entries of getActions.
     */
    String getReopenActionId();

    void setReopenActionId(String value);

    void unsetReopenActionId();

    boolean isSetReopenActionId();

    String getResolveActionId();

    void setResolveActionId(String value);

    void unsetResolveActionId();

    boolean isSetResolveActionId();

    String getStartActionId();

    void setStartActionId(String value);

    void unsetStartActionId();

    boolean isSetStartActionId();

    List getResolutions();

    void unsetResolutions();

    boolean isSetResolutions();

    List getActions();

    void unsetActions();

    boolean isSetActions();

    List getStates();

    void unsetStates();

    boolean isSetStates();

    String getDescription();

    void setDescription(String value);

    void unsetDescription();

    boolean isSetDescription();

    String getDuplicateResolutionId();

    void setDuplicateResolutionId(String value);

    void unsetDuplicateResolutionId();

    boolean isSetDuplicateResolutionId();
}
