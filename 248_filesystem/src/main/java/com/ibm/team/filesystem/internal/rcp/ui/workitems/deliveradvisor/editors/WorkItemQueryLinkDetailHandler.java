/*
 * Handles links to work item queries that appear in advisor detail text. start() reads the query's
 * UUID and name from the link tag's attributes into a WorkItemQueryMemento. When the link is
 * clicked, showClickResult() builds a query handle from the memento's repository and that UUID. It
 * then opens the query editor later on the window's UI thread.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.process.providers.AbstractLinkDetailHandler;
import com.ibm.team.filesystem.ide.ui.process.providers.AbstractLinkMemento;
import com.ibm.team.filesystem.ide.ui.process.providers.ITagDetailHandlerContext;
import com.ibm.team.filesystem.ide.ui.process.providers.ITagMemento;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.xml.sax.Attributes;

/**
 * Creates mementos for links to work item queries and opens the linked
 * query in the query editor when the link is clicked.
 */
public class WorkItemQueryLinkDetailHandler extends AbstractLinkDetailHandler {

    /**
     * Called for each query link tag; the tag's uuid and name attributes fill the query-specific
     * fields.
     */
    @Override
    public ITagMemento start(ITagDetailHandlerContext ctx, String uri, String localName, String qName, Attributes attr) {

        WorkItemQueryMemento memento = new WorkItemQueryMemento(this);

        memento.queryId = UUID.valueOf(attr.getValue("uuid")); //$NON-NLS-1$
        memento.name = attr.getValue("name"); //$NON-NLS-1$

        // The same attributes are then passed to the base memento's extract.
        memento.extract(attr);

        return memento;
    }

    @Override
    public void showClickResult(AbstractLinkMemento memento,
                                IWorkbenchWindow window,
                                SubMonitor monitor) throws FileSystemException {

        // Without a window there is no page to open the editor in, so the click does nothing.
        if (window == null) {
            return;
        }

        final IWorkbenchPage page = window.getActivePage();

        // The cast assumes the memento came from start() in this handler; any other memento type
        // fails here with ClassCastException.
        final IQueryDescriptorHandle query = (IQueryDescriptorHandle) IQueryDescriptor.ITEM_TYPE
                .createItemHandle(memento.getRepository(), ((WorkItemQueryMemento) memento).queryId, null);

        final Shell shell = window.getShell();
        // A missing or disposed shell has no display to post work to, so the method returns before
        // scheduling anything.
        if (shell == null || shell.isDisposed()) {
            return;
        }

        final Display display = shell.getDisplay();
        // asyncExec queues the editor opening on the UI thread and returns at once, so this method
        // does not wait for the editor to appear.
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                QueriesUI.editQuery(page, query);
            }
        });
    }

}
