/*
 * Gives SCM report resource sets access to the SCM service and the SCM snapshot service, alongside
 * repository resource access.
 */
package com.ibm.team.reports.scm.service.rest.internal;

import com.ibm.team.datawarehouse.service.scm.IScmSnapshotService;
import com.ibm.team.reports.service.rest.IRepositoryResource;
import com.ibm.team.scm.common.IScmService;

public interface IScmResource extends IRepositoryResource {

    public IScmService getScmService();

    public IScmSnapshotService getScmSnapshotService();

}
