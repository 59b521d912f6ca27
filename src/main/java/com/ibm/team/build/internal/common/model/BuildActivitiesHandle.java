package com.ibm.team.build.internal.common.model;

import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The handle of the activities of a build result.
 */
public interface BuildActivitiesHandle extends AuditableHandle, IBuildActivitiesHandle {
}
