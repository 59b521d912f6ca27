/*
 * Prepares a compare between one local change and its before state as a queued repository
 * operation. It builds the file change model, reports any problems found, and works out the local
 * shareable and a right-side label. It then hands these to OpenShareableInCompareEditorRunnable on
 * the display thread to open the editor, passing the editor and listener through unchanged.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.internal.filesystem.ui.patches.actions.CompareWithAction;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IReusableEditor;

class OpenShareableInCompareOperation extends RepositoryOperation {
	private final ILocalChange change;
	private final Display display;
	private final UIContext context;
	private final IReusableEditor editor;
	private final ICompareEditorListener listener;
	
	OpenShareableInCompareOperation(ILocalChange change, Display display, UIContext context, IReusableEditor editor, ICompareEditorListener listener) {
		super();
		this.change = change;
		this.display = display;
		this.context = context;
		this.editor = editor;
		this.listener = listener;
	}
	
	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<IStatus> problemsFound = new ArrayList<IStatus>();
		boolean getVersionIds = OpenInCompareAction.showVersionIdForCompare();
		
		// Most of the progress, 85 of 100 ticks, goes to building the change model for this single
		// local change; problems gathered while building are forwarded to the collector rather
		// than stopping the operation.
		ConfigurationChange configChange = ConfigurationChangeFactory.createChange(Collections.singletonList(change), true, problemsFound, getVersionIds, progress.newChild(85));
		if (!problemsFound.isEmpty()) {
			for (IStatus toReport: problemsFound) {
				problems.reportProblem(toReport);
			}
		}
		// No file change for this local change means there is nothing to compare, so no editor is
		// opened.
		if (configChange.getChanges().isEmpty()) {
			return;
		}
		FileChange diff = configChange.getChanges().iterator().next();
		final FileState before = diff.getInitial();

		IShareable after = null;
		String customLabel = null;
		IShareable shareable = change.getShareable();
		// Without a shareable, both the after side and the label stay null.
		if (shareable != null) {
			ResourceType resourceType = shareable.getResourceType(progress.newChild(5));
			// A resource that is neither a file nor a symbolic link and is not openable only gets
			// a label from the change's path name, leaving the after side null. Otherwise the
			// shareable itself becomes the after side and its local file name feeds the label;
			// both labels include the share's connection name.
			if (resourceType != ResourceType.FILE && resourceType != ResourceType.SYMBOLIC_LINK && !OpenShareableInCompareAction.isOpenable(change)) {
				customLabel= CompareWithAction.computeRemoteFilename(change.getPath().getName(), shareable.getShare(progress.newChild(10)).getSharingDescriptor().getConnectionName());
			} else {
				after = shareable;					
				customLabel= CompareWithAction.computeRemoteFilename(after.getLocalPath().getName(), shareable.getShare(progress.newChild(10)).getSharingDescriptor().getConnectionName());
			}
		}
		
		final IShareable finalShareable = after;	
		final String customRightLabel = customLabel;
		// Opening editors touches SWT widgets, so the work is posted to the display thread and
		// this method returns without waiting.
		display.asyncExec(new OpenShareableInCompareEditorRunnable(this, context, finalShareable, before, customRightLabel, editor, listener));
	}

}
