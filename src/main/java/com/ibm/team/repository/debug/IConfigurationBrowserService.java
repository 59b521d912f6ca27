/*
 * Declares no members; only a distinct subtype of IJazzRestResource.
 */
package com.ibm.team.repository.debug;

import com.ibm.team.repository.service.IJazzRestResource;

public interface IConfigurationBrowserService extends IJazzRestResource {
}
