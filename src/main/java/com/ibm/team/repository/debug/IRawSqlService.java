package com.ibm.team.repository.debug;

import com.ibm.team.repository.service.IJazzRestResource;

/**
 * This service allows the user to run queries and updates against the database
 * and view the results.
 */
public interface IRawSqlService extends IJazzRestResource {
}
