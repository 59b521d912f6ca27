package com.ibm.team.repository.service.internal.discovery;

/**
 * The root services values of a server that is not being renamed.
 */
public interface IDefaultRootServiceService extends IBaseRootServicesService {

}
