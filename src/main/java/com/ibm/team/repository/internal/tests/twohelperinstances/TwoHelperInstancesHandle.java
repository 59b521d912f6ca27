package com.ibm.team.repository.internal.tests.twohelperinstances;

import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * Handle type for TwoHelperInstances, which also extends it.
 *
 * @see com.ibm.team.repository.internal.tests.twohelperinstances.TwohelperinstancesPackage#getTwoHelperInstancesHandle()
 */
public interface TwoHelperInstancesHandle extends AuditableHandle {
} // TwoHelperInstancesHandle
