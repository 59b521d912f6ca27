/*
 * Memberless subtype of IJazzRestResource, implemented by ItemCountService in this package.
 */
package com.ibm.team.repository.debug;

import com.ibm.team.repository.service.IJazzRestResource;

public interface IItemCountService extends IJazzRestResource {
}
