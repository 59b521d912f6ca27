/*
 * Empty interface that types the counters resource as an IJazzRestResource.
 */
package com.ibm.team.repository.service.internal.counters.rest;

import com.ibm.team.repository.service.IJazzRestResource;

public interface ICountersRestService extends IJazzRestResource {

}
