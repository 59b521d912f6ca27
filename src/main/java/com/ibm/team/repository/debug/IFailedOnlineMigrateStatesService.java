/*
 * Memberless subtype of IJazzRestResource, implemented by FailedOnlineMigrateStatesService.
 */
package com.ibm.team.repository.debug;

import com.ibm.team.repository.service.IJazzRestResource;

public interface IFailedOnlineMigrateStatesService extends IJazzRestResource {
}
