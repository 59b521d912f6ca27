package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Output Build File Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 * </ul>
 *
 * @see com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage#getOutputBuildFileHandle()
 * @model
 * @generated
 */
public interface OutputBuildFileHandle extends AuditableHandle, IOutputBuildFileHandle {
} // OutputBuildFileHandle
