/*
 * Provides a script environment that starts with the Dojo features and the common work item
 * features. It can then load project-area script attachments into the shared scope. Callers
 * construct it with an auditable client and a project area, then call
 * initializeProjectAttachmentScripts. That call checks whether process scripts are allowed,
 * queries the attachments stored under the script path prefix, resolves them, and defines each one
 * inside a single execute call.
 */
package com.ibm.team.workitem.shared.common.internal;

import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.environment.FeatureScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.DojoFeature;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.util.ItemQueryIterator;
import com.ibm.team.workitem.common.internal.util.WorkItemQueries;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.shared.common.CommonScriptFeatures;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class WorkItemCommonScriptEnvironment extends FeatureScriptEnvironment {

	/**
	 * Only process attachments whose path starts with this prefix are loaded as shared scripts.
	 */
	private static final String PROCESS_ATTACHMENT_PATH_PREFIX = "/workitem/scripts/common/"; //$NON-NLS-1$
	
	private final IAuditableCommon fAuditableCommon;
	private final IProjectAreaHandle fProjectArea;
	
	public WorkItemCommonScriptEnvironment(IAuditableCommon auditableCommon, IProjectAreaHandle projectArea) {
		// Dojo features are passed first and the common work item and configuration features
		// second, so both sets are available before any attachment script is defined.
		super(DojoFeature.DOJO_FEATURES, CommonScriptFeatures.ALL_FEATURES);
		fAuditableCommon = auditableCommon;
		fProjectArea = projectArea;
	}
	
	/**
	 * Does nothing when process scripts are disallowed. Otherwise it loads every matching
	 * attachment for the project area given at construction.
	 */
	public void initializeProjectAttachmentScripts(IProgressMonitor monitor) throws TeamRepositoryException {
		// The cast assumes the peer is the concrete WorkItemCommon, because allowProcessScripts is
		// called on that class.
		WorkItemCommon workItemCommon = (WorkItemCommon) fAuditableCommon.getPeer(IWorkItemCommon.class);
		if(workItemCommon.allowProcessScripts(monitor)) {
			ItemQueryIterator<IProcessAttachmentHandle> query = WorkItemQueries.processAttachmentsByPathPrefix(fAuditableCommon, fProjectArea, PROCESS_ATTACHMENT_PATH_PREFIX);
			// The query first yields handles only; resolving them with the default process
			// attachment profile fetches the attachment content that define needs.
			List<IProcessAttachment> processAttachments = 
					fAuditableCommon.resolveAuditables(query.toList(monitor), ItemProfile.PROCESS_ATTACHMENT_DEFAULT, monitor);
			define(processAttachments);
		}
	}
	
	/**
	 * All attachments are defined within one execute call, so they share a single Context and
	 * scope.
	 */
	private void define(final List<IProcessAttachment> processAttachments) {
		execute(new IScriptRunnable<Void, RuntimeException>() {
			public Void run(Context cx, Scriptable scope) throws RuntimeException {
				for(IProcessAttachment processAttachment : processAttachments) {
					ProcessAttachmentScriptFeature feature = new ProcessAttachmentScriptFeature(processAttachment, fAuditableCommon) ;
					// Each feature defines its script into this environment's scope in list order,
					// so an attachment can rely on ones defined before it.
					feature.define(cx, scope, WorkItemCommonScriptEnvironment.this);
				}
				return null;
			}
		});
	}

}
