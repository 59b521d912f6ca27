/*
 * Declares read access to a work item tied to a remote activity: its handle, the loaded auditable
 * item, a summary string and a link.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;

public interface IFileSystemWorkItem extends IModelAccessor {

	IRemoteActivity getActivity();

	IAuditableHandle getWorkItemHandle();

	IAuditable getWorkItem();
	
	String getSummary();
	
	ILink getLink();
	
}
