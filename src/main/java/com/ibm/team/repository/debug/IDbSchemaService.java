package com.ibm.team.repository.debug;

import com.ibm.team.repository.service.IJazzRestResource;

/**
 * This service allows the user to view the database schema.
 */
public interface IDbSchemaService extends IJazzRestResource {
}
