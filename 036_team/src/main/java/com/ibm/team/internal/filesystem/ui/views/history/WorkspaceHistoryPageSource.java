/*
 * Supplies history pages for workspace history inputs and hands every other object to the
 * inherited page source. One shared instance is created on first request.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceHistoryViewInput;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;

import org.eclipse.ui.part.Page;

public class WorkspaceHistoryPageSource extends FilesystemHistoryPageSource {

    private static WorkspaceHistoryPageSource instance;
    
    public static WorkspaceHistoryPageSource getInstance() {
        if (instance == null) {
            instance = new WorkspaceHistoryPageSource();
        }
        return instance;
    }
    
    protected WorkspaceHistoryPageSource() {
        super();
    }
    
    /**
     * Any object adaptable to WorkspaceHistoryViewInput is accepted before the superclass is
     * asked.
     */
    public boolean canShowHistoryFor(Object object) {
        // If it's one of our history pages, that's it!
        if (Adapters.hasAdapter(object, WorkspaceHistoryViewInput.class)) {
            return true;
        }
        return super.canShowHistoryFor(object);
    }
	
	public Page createPage(Object originalObject) {
        // If it's one of our history pages, that's it!
        Object adaptedObject = Adapters.getAdapter(originalObject, WorkspaceHistoryViewInput.class);
        if (adaptedObject != null) {
            // The adapted input, not the original object, becomes the page input, hosted in a
            // WorkspaceHistoryView part with this source passed along.
            return new HistoryPageHost(new PartFactory(WorkspaceHistoryView.class), adaptedObject, this);
        }
		return super.createPage(originalObject);
	}

}
