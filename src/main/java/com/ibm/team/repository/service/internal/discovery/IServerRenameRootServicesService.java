/*
 * Declares a distinct service type that adds no members to IBaseRootServicesService.
 */
package com.ibm.team.repository.service.internal.discovery;

public interface IServerRenameRootServicesService extends IBaseRootServicesService {

}
