/*
 * Opens the targets of selected OSLC link wrappers. run hands the selection to open, which copies
 * each wrapper's target URI into a list and enqueues a user operation. That operation opens all
 * the URIs with the hyperlink support in the background, with a progress monitor.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenChangeRequestAction extends AbstractActionDelegate {

    @Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
    	// Every selected element is assumed to be an OslcLinkWrapper; any other element fails when
    	// the list is iterated in open.
    	@SuppressWarnings("unchecked")
		List<OslcLinkWrapper> wrappers = ss.toList();
    	open(getContext(), wrappers);
    }

	public static void open(final UIContext context, List<OslcLinkWrapper> wrappers) {
		// The URIs are gathered before enqueueing, so the queued operation reads only this list
		// and not the wrappers.
		final List<URI> uris = new ArrayList<URI>();
		for (OslcLinkWrapper wrapper : wrappers) {
			URI uri = wrapper.getTargetRef().getURI();
			uris.add(uri);
		}
    	context.getUserOperationRunner().enqueue(Messages.OpenChangeSetChangeRequestsAction_1, new Operation() {
			@Override
			public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
				// All URIs are opened in one call, using a standard context provider built with
				// null.
				Hyperlinks.open(uris, new StandardContextProvider(null), monitor);
			}
    	});
	}

}
