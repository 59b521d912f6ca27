/*
 * Looks up the ClearCase links that target the first work item reported by an input find job. It
 * uses the activity link type for UCM and the version link type otherwise. Its result replaces the
 * base collection rather than being added to it.
 */
package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.common.ClearCaseWorkItemLink;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FindLinksByTargetJob extends FindJobBase {

	AbstractFindWorkItemJob input;
	boolean isUCM;
	
	public FindLinksByTargetJob(String name, AbstractFindWorkItemJob input, boolean isUCM) {
		super(name);
		this.input = input;
		this.isUCM = isUCM;
	}

	protected IStatus run(IProgressMonitor monitor) {
		IWorkItemHandle handle = null;
		if (input != null){
			List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
			IStatus status = input.getFindResult(handles);
			// A missing or failed input status is reported as cancel rather than error. An input
			// that returns no work item ends with OK and leaves the previous result untouched.
			if (status == null || !status.isOK()){
				return Status.CANCEL_STATUS;
			}
			if (handles.size() > 0){
				handle = handles.get(0);
			}
			else{
				return Status.OK_STATUS;
			}
		}
		try {
			m_result = ClearCaseWorkItemOps.findLinksByTarget(handle, isUCM ? ClearCaseWorkItemLink.ACT_WI_LINK_TYPE : ClearCaseWorkItemLink.VER_WI_LINK_TYPE, monitor);
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.ibm.team.connector.ccbridge.ide.ui", Messages.TaskProviderHandler_ERROR_FIND_ASSOCIATED_CC_RESOURCE_JOB, e); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
}
