package com.ibm.team.repository.debug;

import com.ibm.team.repository.service.IJazzRestResource;

/**
 * Basic information about JVM, database and product.
 */
public interface IInfoService extends IJazzRestResource {
}
