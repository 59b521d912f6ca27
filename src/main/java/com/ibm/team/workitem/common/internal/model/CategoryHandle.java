package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;

/**
 * The handle of a category.
 */
public interface CategoryHandle extends AuditableHandle, ICategoryHandle {
}
