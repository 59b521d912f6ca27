/*
 * Extends a repository resource with the resource planning, process and snapshot services that the
 * APT resource sets call while they produce rows.
 */
package com.ibm.team.reports.apt.service.rest.internal;

import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.internal.common.rcp.ISnapshotService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.reports.service.rest.IRepositoryResource;

public interface IAptResource extends IRepositoryResource {
    public IResourcePlanningService getResourcePlanningService();
    public IProcessServerService getProcessService();
    public ISnapshotService getSnapshotService();
}
