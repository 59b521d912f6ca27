/*
 * Opens file-item hyperlinks. handles accepts a URI only when it parses to a Location whose item
 * type is the file item type. open2 turns such a location into either an editor on one file state
 * or a compare editor between two states, chosen by the query parameters path, beforeState and
 * afterState. When the location names both a workspace and a component, they supply a namespace
 * for the wrappers. Both opening paths need an active workbench page from getUIContext and open
 * nothing without one.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.ui.editor.PartUtil;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.actions.CompareFilesAction;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.StateId;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class FileItemHyperlinkHandler extends AbstractFilesystemHyperLinkHandler {
	
	/**
	 * Query parameter names read from the location by open2: the two state parameters carry UUID
	 * strings and path carries a display path hint.
	 */
	private static final String BEFORE_STATE = "beforeState"; //$NON-NLS-1$;
	private static final String AFTER_STATE = "afterState"; //$NON-NLS-1$;
	private static final String PATH = "path"; //$NON-NLS-1$
	/**
	 * For a given uri, used supports/handles a hyperlink if the uri
	 * is of the appropriate form.
	 * @param uri the uri to be treated as a link
	 * @return boolean indicating if handled.
	 */
	public boolean handles(URI uri) {
		// Any failure to parse the URI or read its item type counts as not handled instead of
		// propagating.
		try {
			Location location = Location.location(uri);
			IItemType type = location.getItemType();
			if(type != null && type.equals(IFileItem.ITEM_TYPE))
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Open the hyperlink for the given uri
	 */
	public IStatus open2(URI uri, ContextProvider provider, IProgressMonitor monitor) {
		try {
			// Ten ticks, split evenly between the two extractItem lookups below.
			SubMonitor progress = SubMonitor.convert(monitor, 10);
			Location location = Location.location(uri);
			IVersionableHandle handle = (IVersionableHandle) location.getItemHandle();
			//Get path
			String pathHint = getQueryParam(location,PATH);
			//Get RHS ID
			String before = getQueryParam(location,BEFORE_STATE);
			//Get LHS ID
			String after = getQueryParam(location,AFTER_STATE);
			
			// Defaulting to the empty string means the wrappers always receive a non-null path
			// hint.
			if (pathHint == null)
				pathHint = ""; //$NON-NLS-1$
			
			UUID beforeId = (before != null) ? UUID.valueOf(before) : null;
			UUID afterId = (after != null) ? UUID.valueOf(after) : null;
			IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) extractItem(IWorkspace.ITEM_TYPE, location, progress.newChild(5));
			IComponentHandle componentHandle = (IComponentHandle) extractItem(IComponent.ITEM_TYPE, location, progress.newChild(5));
			// The namespace stays null unless both the workspace and the component were found in
			// the location; the wrappers then get null.
			ItemNamespace namespace = null;
			if(workspaceHandle != null && componentHandle != null)
				namespace = WorkspaceNamespace.create(workspaceHandle, componentHandle);
			
			// With neither state parameter, the handle's own state id picks the single version to
			// open in an editor. If the handle has no state id either, neither branch runs and
			// nothing opens.
			if (beforeId == null && afterId == null && handle.hasStateId()) {
				StateId<IFileItem> fileState = new StateId<IFileItem>(IFileItem.ITEM_TYPE, handle.getItemId(), handle.getStateId());
				FileItemWrapper fileItemWrapper = (FileItemWrapper) FileItemWrapper.newWrapper(fileState, pathHint, namespace);
				UIContext context = getUIContext();
				if(context != null)
					PartUtil.openEditor(context, fileItemWrapper);
			} else if(beforeId != null || afterId != null){
				// A missing side is treated as the deleted state. For example, a link with only
				// afterState compares a deleted before state against that after state.
				beforeId = (beforeId == null) ? StateId.STATE_DELETED : beforeId;
				afterId = (afterId == null) ? StateId.STATE_DELETED : afterId;
			
				StateId<IFileItem> beforeState = new StateId<IFileItem>(IFileItem.ITEM_TYPE, handle.getItemId(), beforeId);
				StateId<IFileItem> afterState = new StateId<IFileItem>(IFileItem.ITEM_TYPE, handle.getItemId(), afterId);
				FileItemWrapper beforeWrapper = (FileItemWrapper) FileItemWrapper.newWrapper(beforeState, pathHint, namespace);
				FileItemWrapper afterWrapper = (FileItemWrapper) FileItemWrapper.newWrapper(afterState, pathHint, namespace);
					
				UIContext context = getUIContext();
				// Without an active page the compare is skipped silently.
				if(context != null){
					CompareFilesAction action = new CompareFilesAction();
					runAction(action, afterWrapper, beforeWrapper, context.getPage(), context.getShell());
				}
			}
			
		} catch (TeamRepositoryException e) {
			StatusUtil.log(this, e);
		}
		// Returns OK even when a TeamRepositoryException was logged or nothing was opened.
		return Status.OK_STATUS;
	}

	/**
	 * Defers the compare to the UI thread through asyncExec. openCompareEditor receives right
	 * before left, so with open2's arguments the before state is passed first and the after state
	 * second.
	 */
	private static void runAction(final AbstractActionDelegate actionDelegate, final FileItemWrapper left, final FileItemWrapper right, final IWorkbenchPage page, Shell shell) {
		Display display = shell.getDisplay();
		// Nothing is scheduled once the display is disposed.
		if (!display.isDisposed()) {
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					CompareFilesAction.openCompareEditor(page, right, left, Messages.OpenAction_0, Messages.OpenAction_1);
				}
			});
		}
	}
	
	/**
	 * Get a UI context of the current active page
	 */
	private UIContext getUIContext(){
		// Returns null when there is no active page or window, and open2 treats null as the signal
		// to open nothing.
		IWorkbenchPage activePage = JFaceUtils.getWorkbenchPage();
		if (activePage != null && activePage.getWorkbenchWindow() != null) {
			IWorkbenchWindow workbenchWindow= activePage.getWorkbenchWindow();
			return UIContext.createPageContext(workbenchWindow.getShell().getDisplay(), workbenchWindow.getShell(), activePage);
		}
		return null;
	}
}
