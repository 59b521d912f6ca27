/*
 * Marks package handles as auditable repository handles that also meet the public IPackageHandle
 * contract.
 */
package com.ibm.team.enterprise.packaging.common.internal.model;

import com.ibm.team.enterprise.packaging.common.model.IPackageHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

public interface PackageHandle extends AuditableHandle, IPackageHandle {

} // PackageHandle
