package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.common.service.IContextManagerService;

/**
 * Internal interface that combines IContextManagerService and IInternalContextManagerService.
 */
public interface IInternalDbContextManagerService extends IContextManagerService, IInternalContextManagerService
{

}
