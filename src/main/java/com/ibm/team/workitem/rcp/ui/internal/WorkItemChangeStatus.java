/*
 * A Status tied to one work item, whose message is formatted together with that item's id.
 * Construction from another status keeps its severity and code but takes the message from the
 * exception where there is one. convert pairs working copies with statuses index by index,
 * wrapping only statuses that are not already of this type.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.foundation.common.internal.util.TeamFoundationException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Overrides {@link #getMessage()} to return the id of the work
 * item in addition to the status message.
 */
public class WorkItemChangeStatus extends Status implements IBulkEditStatus {

	private final IWorkItem fWorkItem;
	
	/**
	 * The exception is not carried over. The message is replaced by the description of a
	 * TeamFoundationException, or by the message of any other exception.
	 */
	public WorkItemChangeStatus(IWorkItem workItem, IStatus status) {
		this(workItem, status.getSeverity(), status.getCode(), status.getMessage(), null);
		Throwable ex = status.getException();
		if(ex instanceof TeamFoundationException) {
			TeamFoundationException tfex = ((TeamFoundationException)ex);
			setMessage(tfex.getDescription());
		} else if(ex != null) {
			setMessage(ex.getMessage());
		}
	}
	
	public WorkItemChangeStatus(IWorkItem workItem, int severity, int code, String message, Throwable exception) {
		super(severity, "com.ibm.team.workitem.rcp.ui", code, message, exception); //$NON-NLS-1$
		fWorkItem = workItem;
	}

	public WorkItemChangeStatus(IWorkItem workItem, int severity, String message, Throwable exception) {
		super(severity, "com.ibm.team.workitem.rcp.ui", message, exception); //$NON-NLS-1$
		fWorkItem = workItem;
	}

	public WorkItemChangeStatus(IWorkItem workItem, int severity, String message) {
		super(severity, "com.ibm.team.workitem.rcp.ui", message); //$NON-NLS-1$
		fWorkItem = workItem;
	}
	
	/**
	 * An OK status without a message gets a success text; every message is then formatted with
	 * fWorkItem's id, so fWorkItem must not be null here.
	 */
	public String getMessage() {
		String message = super.getMessage();
		if(getSeverity() == Status.OK && message == null)
			message = Messages.ChangeWorkItemAttributeOperation_SUCCESS_STATUS;
		return NLS.bind(Messages.ChangeWorkItemAttributeOperation_WORK_ITEM_STATUS_FORMAT, fWorkItem.getId(), new Object[] { message });
	}
	
	/**
	 * Both arrays must be non-null and equally long. Entries already of this type are reused as
	 * they are, and the rest are wrapped with the work item of the working copy at the same index.
	 */
	public static WorkItemChangeStatus[] convert(WorkItemWorkingCopy[] workItems, IStatus[] statuses) {
		Assert.isNotNull(workItems);
		Assert.isNotNull(statuses);
		Assert.isTrue(workItems.length == statuses.length);
		WorkItemChangeStatus result[] = new WorkItemChangeStatus[workItems.length];
		for(int i = 0; i < workItems.length; i++) {
			if(statuses[i] instanceof WorkItemChangeStatus)
				result[i] = (WorkItemChangeStatus)statuses[i];
			else
				result[i] = new WorkItemChangeStatus(workItems[i].getWorkItem(), statuses[i]);
		}
		return result;
	}
}
