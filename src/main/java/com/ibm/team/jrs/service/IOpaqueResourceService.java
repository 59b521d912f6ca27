package com.ibm.team.jrs.service;

/** 
 * This interface is used for resources that can be completely controlled by the executor.
 *
 */
public interface IOpaqueResourceService extends IAbstractResourceService {

}
