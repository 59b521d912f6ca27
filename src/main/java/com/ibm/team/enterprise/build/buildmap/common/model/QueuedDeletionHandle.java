package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Queued Deletion Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 * </ul>
 *
 * @see com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage#getQueuedDeletionHandle()
 * @model
 * @generated
 */
public interface QueuedDeletionHandle extends SimpleItemHandle {
} // QueuedDeletionHandle
