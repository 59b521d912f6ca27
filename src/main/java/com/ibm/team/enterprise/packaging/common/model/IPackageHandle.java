package com.ibm.team.enterprise.packaging.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * Handle for the IPackage model object.
 * 
 */
public interface IPackageHandle extends IAuditableHandle {

}
