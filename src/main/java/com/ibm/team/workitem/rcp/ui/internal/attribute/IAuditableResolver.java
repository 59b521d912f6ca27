/*
 * Defines one operation that turns an auditable handle into a resolved object, using a profile and
 * monitor.
 */
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.workitem.common.model.ItemProfile;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IAuditableResolver {

	public Object resolve(IAuditableHandle auitable, ItemProfile profile, IProgressMonitor monitor);
}
