package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;

/**
 * A component operation (add, drop or replace) as it travels to the scm service.
 */
public interface ComponentOperationDescriptor extends Virtual, IComponentOpDescriptor {
	void setKind(int value);

	void setComponent(IComponentHandle value);

	void setReplaceOrAddSeed(IContextHandle value);

	void setRequiresDetailedReport(boolean value);
}
