package com.ibm.team.projectmove.internal.projectmove;

/**
 * <!-- begin-model-doc -->
 * 
 * <!-- end-model-doc -->
 * 
 * 
 * @model kind="class" 
 *        superTypes="com.ibm.team.repository.common.model.SimpleItemHandle"
 * 
 */
public interface ProjectMoveComponentDescriptorHandle extends com.ibm.team.repository.common.model.SimpleItemHandle {
} // ProjectMoveComponentDescriptorHandle
