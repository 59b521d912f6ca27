/*
 * Storable item that records a component id and a marker string against a project move status
 * handle. It matches ProjectMoveComponentDescriptor but adds the marker field.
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
 *        superTypes="com.ibm.team.repository.common.model.SimpleItem com.ibm.team.projectmove.internal.projectmove.ProjectMoveDataDescriptorHandle"
 * 
 */
public interface ProjectMoveDataDescriptor extends com.ibm.team.repository.common.model.SimpleItem, com.ibm.team.projectmove.internal.projectmove.ProjectMoveDataDescriptorHandle {

    String getComponentId();

    void setComponentId(String componentId);

    void unsetComponentId();

    boolean isSetComponentId();

    String getMarker();

    void setMarker(String marker);

    /**
     * The unsetMarker and isSetMarker methods let callers test whether a marker was set before
     * reading it, as with the other two fields.
     */
    void unsetMarker();

    boolean isSetMarker();

    IProjectMoveStatusHandle getProjectMoveStatus();

    void setProjectMoveStatus(IProjectMoveStatusHandle projectMoveStatus);

    void unsetProjectMoveStatus();

    boolean isSetProjectMoveStatus();

} // ProjectMoveDataDescriptor
