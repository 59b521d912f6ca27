package com.ibm.team.enterprise.buildablesubset.common.internal.model;

import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/* ==========================================================================
 * 
 * SubsetHandle
 * 
 * ========================================================================== */

public interface SubsetHandle extends AuditableHandle, ISubsetHandle
{}
