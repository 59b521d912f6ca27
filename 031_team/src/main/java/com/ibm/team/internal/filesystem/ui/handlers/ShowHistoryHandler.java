/*
 * Opens the history view for the first element selected in a change summary view. execute reads
 * the active window, the active part and the current selection, then hands the selected element to
 * createHistoryInput. A component entry gives a configuration history of that component's
 * namespace. An item entry gives a versionable history, built from the item's state and its
 * path-qualified name. Any other element, or an entry whose namespace the view cannot resolve,
 * ends in an ExecutionException that carries the element's text.
 */
package com.ibm.team.internal.filesystem.ui.handlers;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsComponentEntry;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemEntry;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractConfigurationHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractVersionableHistoryViewInput;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ShowHistoryHandler extends AbstractHandler {

	
	/**
	 * Joins the entry's directory path and name into a relative path, falling back to the fallback
	 * name and then to a fixed message when no name exists. Example: path "/src/a" and name
	 * "B.java" become "src/a/" and then "src/a/B.java". An empty path becomes "/" and then "", so
	 * the result is just the name. The slash is appended before the leading one is stripped, so
	 * charAt(0) never sees an empty string.
	 */
	private static String getFullyQualifiedName(CombinedChangeSetsItemEntry e) {
		String namespaceName = e.getName();
		if (namespaceName == null) {
			namespaceName = e.getFallbackName();
			if (namespaceName == null) {
				return Messages.CompareWithAction_6;
			}
		}
		String dirPath = e.getPath();
		if (dirPath == null) {
			return namespaceName;
		}
		if (!dirPath.endsWith("/")) {
			dirPath = dirPath + '/';
		}
		if (dirPath.charAt(0) == '/') {
			dirPath = dirPath.substring(1);
		}
		return dirPath + namespaceName;			
	}

	public final Object execute(ExecutionEvent event) throws ExecutionException {
	    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
	    // The handler requires the active part to be a ChangeSummaryView, since the namespaces are
	    // looked up through that view.
	    ChangeSummaryView changes = (ChangeSummaryView) HandlerUtil.getActivePartChecked(event);
	    Shell shell = window.getShell();
	    IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);
	    AbstractHistoryViewInput visibleInput;
	    Object selected = selection.getFirstElement();
        visibleInput = createHistoryInput(changes, selected);
        if (visibleInput != null) {
           HistoryViewUtil.showHistory(UIContext.createShellContext(shell), visibleInput);
        }
        return null;
	}

	/**
	 * An entry with no estimated final state is shown as the deleted state of its item. Otherwise
	 * the state is built from the item's type, its id and that estimated state.
	 */
	private StateId getStateId(CombinedChangeSetsItemEntry e) {
		UUID estimatedStateId = e.getEstimatedFinalState();
		IVersionableHandle vh = e.getVersionableHandle();
		UUID itemId = vh.getItemId();
		IItemType itemType = vh.getItemType();
		
		StateId stateId =estimatedStateId == null ? StateId.getDeletedState(itemType, itemId) : new StateId(itemType, itemId, estimatedStateId); 
		return stateId;
	}

	private AbstractHistoryViewInput createHistoryInput(ChangeSummaryView changes, Object selected) throws ExecutionException {
		AbstractHistoryViewInput visibleInput;
		if (selected instanceof CombinedChangeSetsComponentEntry) {
			CombinedChangeSetsComponentEntry componentEntry = (CombinedChangeSetsComponentEntry) selected;
        	// Component entries resolve their namespace by component id, and item entries by item
        	// id.
        	ItemNamespace namespace = changes.getItemNamespace(componentEntry.getComponentId());
            if (namespace == null) {
               throw new ExecutionException(selected.toString());
            }                        
            visibleInput = AbstractConfigurationHistoryViewInput.newConfigurationHistoryViewInput(namespace, null);
        } else if (selected instanceof CombinedChangeSetsItemEntry) {
        	CombinedChangeSetsItemEntry itemEntry = (CombinedChangeSetsItemEntry) selected;
        	ItemNamespace namespace = changes.getItemNamespace(itemEntry.getItemId());
            if (namespace == null) {
               throw new ExecutionException(selected.toString());
            }                
	        // The path name and the state id together identify the versionable wrapped for the
	        // history input.
	        String fqName = getFullyQualifiedName(itemEntry);
	        StateId stateId = getStateId(itemEntry);
            visibleInput = AbstractVersionableHistoryViewInput.newVersionableHistoryViewInput(AbstractFileSystemItemWrapper.newWrapper(stateId, fqName, namespace));                        
        } else {
        	throw new ExecutionException(selected.toString());
        }
		return visibleInput;
	}
	
	
}
