/*
 * Declares the contract for a bundle of workflow configuration: lists of workflow definitions and
 * state group definitions, final flags, and the process provider URL and name. Unlike the typed
 * list in WorkflowDefinition, both lists here are raw, so callers cast their elements.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

public interface WorkflowsDTO {
    List getWorkflowDefinitions();

    void unsetWorkflowDefinitions();

    boolean isSetWorkflowDefinitions();

    List getStateGroupDefinitions();

    void unsetStateGroupDefinitions();

    boolean isSetStateGroupDefinitions();

    boolean isIsFinal();

    void setIsFinal(boolean value);

    void unsetIsFinal();

    boolean isSetIsFinal();

    String getProcessProviderURL();

    void setProcessProviderURL(String value);

    void unsetProcessProviderURL();

    boolean isSetProcessProviderURL();

    boolean isIsProcessProviderFinal();

    void setIsProcessProviderFinal(boolean value);

    void unsetIsProcessProviderFinal();

    boolean isSetIsProcessProviderFinal();

    String getProcessProviderName();

    void setProcessProviderName(String value);

    void unsetProcessProviderName();

    boolean isSetProcessProviderName();
}
