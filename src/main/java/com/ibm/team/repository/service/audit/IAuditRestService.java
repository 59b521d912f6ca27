/*
 * Adds no members to IJazzRestResource; it serves only as a distinct type.
 */
package com.ibm.team.repository.service.audit;

import com.ibm.team.repository.service.IJazzRestResource;

public interface IAuditRestService extends IJazzRestResource {

}
