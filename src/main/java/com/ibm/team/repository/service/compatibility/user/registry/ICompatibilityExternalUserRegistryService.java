/*
 * Declares an interface that only inherits IExternalUserRegistryService and adds no members.
 */
package com.ibm.team.repository.service.compatibility.user.registry;

import com.ibm.team.repository.common.service.IExternalUserRegistryService;

public interface ICompatibilityExternalUserRegistryService extends IExternalUserRegistryService
{

}
