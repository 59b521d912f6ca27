/*
 * Storable item that ties a component id string to a project move status handle, with its own
 * handle type as a supertype.
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;

/**
 * <!-- begin-model-doc -->
 * 
 * <!-- end-model-doc -->
 * 
 * 
 * @model kind="class" 
 *        superTypes="com.ibm.team.repository.common.model.SimpleItem com.ibm.team.projectmove.internal.projectmove.ProjectMoveComponentDescriptorHandle"
 * 
 */
public interface ProjectMoveComponentDescriptor extends com.ibm.team.repository.common.model.SimpleItem, com.ibm.team.projectmove.internal.projectmove.ProjectMoveComponentDescriptorHandle {

    String getComponentId();

    void setComponentId(String componentId);

    /**
     * Each field comes with unset and isSet, letting callers tell a cleared field from one set to
     * a value.
     */
    void unsetComponentId();

    boolean isSetComponentId();

    IProjectMoveStatusHandle getProjectMoveStatus();

    void setProjectMoveStatus(IProjectMoveStatusHandle projectMoveStatus);

    void unsetProjectMoveStatus();

    boolean isSetProjectMoveStatus();

} // ProjectMoveComponentDescriptor
