/*
 * Pairs a configuration's UUID with its dangling item handles;
 * IScmSanityReport.getCorruptConfigurations returns a list of these.
 */
package com.ibm.team.scm.admin.common;

import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.UUID;

import java.util.List;

public interface ICorruptConfigurationReport {

	public abstract UUID getConfigurationId();

	public abstract List<IUnmanagedItemHandle> getDanglingHandles();

}
