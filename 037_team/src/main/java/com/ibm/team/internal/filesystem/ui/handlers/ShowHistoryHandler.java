/*
 * Opens a history view for the first element selected in a change summary view. `execute` takes
 * the window, the active part and the selection, and `createHistoryInput` turns the element into a
 * history input. A component entry gives a configuration history. An item entry gives a
 * versionable history, built from its state id and a slash-joined path. Any other element, or an
 * entry whose namespace the view can't resolve, raises `ExecutionException`.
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

/**
 * Opens the history view for the currently selected component or versionable
 */
public class ShowHistoryHandler extends AbstractHandler {

    /**
     * Picks the name first, then the fallback name, then a message string. If no name exists, that
     * message is returned and the path is not used. With a path, it forces one trailing slash and
     * drops one leading slash before the name. Example: path "/src/a" and name "B.java" give
     * "src/a/B.java", and a null path gives just "B.java".
     */
    private static String getFullyQualifiedName(CombinedChangeSetsItemEntry itemEntry) {
        String name = itemEntry.getName();
        if (name == null) {
        	name = itemEntry.getFallbackName();
        	if (name == null)
        		return Messages.CompareWithAction_6;
        }
        String path = itemEntry.getPath();
        if (path == null) {
        	return name;
        }
        if (!path.endsWith("/")) //$NON-NLS-1$
        	path = path + '/';
        // An empty path became "/" above, so `charAt(0)` can't fail here. The result for an empty
        // path is just the name.
        if (path.charAt(0) == '/')
        	path = path.substring(1);
        return path + name;
    }
    
	@Override
	public final Object execute(ExecutionEvent event) throws ExecutionException {
	    
	    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
	    // The active part must be a `ChangeSummaryView`, or this cast throws `ClassCastException`.
	    ChangeSummaryView part = (ChangeSummaryView) HandlerUtil.getActivePartChecked(event);
	    Shell shell = window.getShell();
	    
   	    IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);
	    
	    // Only the first selected element is used. Any further elements of a multi-selection are
	    // ignored.
	    Object input = selection.getFirstElement();
	    AbstractHistoryViewInput needsCollapsingToCommonInput = createHistoryInput(part, input);
		HistoryViewUtil.showHistory(UIContext.createShellContext(shell),
				needsCollapsingToCommonInput);
		return null;
	}
	
	/**
	 * With no estimated final state, the item is treated as deleted and gets the deleted state for
	 * its type and id. Otherwise its type and id are paired with that state UUID.
	 */
	private StateId getStateId(CombinedChangeSetsItemEntry itemEntry) {
        UUID aStateId = itemEntry.getEstimatedFinalState();
		IVersionableHandle handle = itemEntry.getVersionableHandle();
		UUID aItemId = handle.getItemId();
		IItemType aItemType = handle.getItemType();
		StateId stateId = aStateId == null ? StateId.getDeletedState(aItemType, aItemId) : new StateId(aItemType, aItemId, aStateId);
        return stateId;
	}

    private AbstractHistoryViewInput createHistoryInput(ChangeSummaryView part, Object input) throws ExecutionException {
	    if (input instanceof CombinedChangeSetsComponentEntry) {
	        CombinedChangeSetsComponentEntry componentEntry = (CombinedChangeSetsComponentEntry) input;
            // Component entries resolve their namespace by component id, item entries by item id.
            // A null result stops the command with the entry's text as the message.
            ItemNamespace itemNamespace = part.getItemNamespace(componentEntry.getComponentId());
            if (itemNamespace == null) {
                throw new ExecutionException(input.toString());
            }
            return AbstractConfigurationHistoryViewInput.newConfigurationHistoryViewInput(itemNamespace, null);
        } else if (input instanceof CombinedChangeSetsItemEntry) {
            CombinedChangeSetsItemEntry itemEntry = (CombinedChangeSetsItemEntry) input;
            ItemNamespace itemNamespace = part.getItemNamespace(itemEntry.getItemId());
            if (itemNamespace == null) {
                throw new ExecutionException(input.toString());
            }
            
            // The name and state come from the entry itself. The namespace only places them in the
            // view's context.
            String fullyQualifiedName = getFullyQualifiedName(itemEntry);
            StateId stateId = getStateId(itemEntry);
            return AbstractVersionableHistoryViewInput.newVersionableHistoryViewInput(AbstractFileSystemItemWrapper.newWrapper(stateId, fullyQualifiedName, itemNamespace));
        } else {
            throw new ExecutionException(input.toString());
        }
	}
}
