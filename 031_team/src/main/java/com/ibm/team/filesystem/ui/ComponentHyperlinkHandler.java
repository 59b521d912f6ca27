/*
 * Opens components from hyperlink URIs and builds hyperlinks for component handles. handles()
 * accepts a URI whose location resolves to the component item type. open2 resolves the repository,
 * fetches the full component, and schedules a workbench job that opens the component editor on the
 * UI thread. createHyperlink turns a component handle into a reference URI labelled with the
 * component's name. Any other object falls back to the base handler. A failure to resolve or fetch
 * becomes an ERROR status, or a logged exception.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditorInput;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.WorkbenchJob;

public class ComponentHyperlinkHandler extends HyperlinkHandler {
    /**
     * Resolving and fetching happen on the caller's thread; only opening the editor is deferred to
     * the UI job.
     */
    public IStatus open2(URI uri, ContextProvider cp, final IProgressMonitor monitor) {
        try {
            ComponentWrapper component = getWrapper(uri, monitor);
            if (component != null) {
                final ComponentEditorInput input=ComponentEditorInput.newForEdit(component);

                WorkbenchJob job = new WorkbenchJob(Messages.ComponentHyperlinkHandler_OpeningJobName) {                                
                    public IStatus runInUIThread(IProgressMonitor monitor1) {
                        IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
                        if (page != null) {
                            ComponentEditor.open(page, input);
                        }
                        return Status.OK_STATUS;
                    }
                };
                // Marks the job as user-initiated, so the platform may show its progress.
                job.setUser(true);
                job.schedule();
                // Returns OK as soon as the job is scheduled, before the editor has actually
                // opened.
                return Status.OK_STATUS;
            } 
            // Reached when the repository cannot be resolved; the message names the URI.
            return new Status(IStatus.ERROR, 
           		 "com.ibm.team.filesystem.ide.ui",
           		 NLS.bind(Messages.ComponentHyperlinkHandler_OpenComponentError, uri.toString())
            );
        } catch (TeamRepositoryException e) {
            return new Status(IStatus.ERROR, 
           		 "com.ibm.team.filesystem.ide.ui",
           		 NLS.bind(Messages.ComponentHyperlinkHandler_OpenComponentError, uri.toString()),
           		 e
            );
        }
    }

    /**
     * Get a component wrapper from a URI, or null if the repository cannot be resolved.
     */
	private ComponentWrapper getWrapper(URI uri, IProgressMonitor monitor) throws TeamRepositoryException  {
		// Two units of work: one for resolving the repository, one for fetching the component.
		SubMonitor subMonitor= SubMonitor.convert(monitor, 2);
		com.ibm.team.repository.common.Location location= Location.location(uri);
        ITeamRepository repo = AbstractDeliveryHyperlinkHandler.resolveTeamRepository(location, subMonitor.newChild(1));
        if (repo == null) {
            return null;
        }
        IComponent component= (IComponent) repo.itemManager().fetchCompleteItem(location, 0, subMonitor.newChild(1));
        return new ComponentWrapper(repo, component);
	}
	
	@Override
	public URIReference createHyperlink(Object feedbackObject, IProgressMonitor monitor) {
	    // Only component handles get a custom link; other objects, and handles whose fetch fails,
	    // go to the base implementation.
	    if (feedbackObject instanceof IComponentHandle) {
	        SubMonitor subMonitor = SubMonitor.convert(monitor);
	        try {
                IComponentHandle componentHandle = (IComponentHandle)feedbackObject;
                ITeamRepository repo = (ITeamRepository)componentHandle.getOrigin();
                // A repository that is not logged in yields null right away, skipping the
                // fallback.
                if (!repo.loggedIn())
                    return null;
                IComponent component = (IComponent)repo.itemManager().fetchCompleteItem(componentHandle, 0, subMonitor.newChild(1));
                Location resolve = Location.itemLocation(component, repo.getRepositoryURI());
                IReference hyper = IReferenceFactory.INSTANCE.createReferenceFromURI(resolve.toAbsoluteUri(),""); //$NON-NLS-1$
                return new URIReference(component.getName(), "", hyper.createURI()); //$NON-NLS-1$
            } catch (TeamRepositoryException e) {
                // Logs the failure and falls through to the base implementation.
                StatusUtil.log(this, e);
            }
	        // The base call gets a child of the converted monitor, so progress keeps accumulating
	        // on one monitor.
	        monitor = subMonitor.newChild(1);
	    }
	    return super.createHyperlink(feedbackObject, monitor);
	}
	
	public boolean handles(URI uri) {
	    try {
	        Location location=Location.location(uri);
	        IItemType type=location.getItemType();
	        // Item types are compared by identity; a URI that does not parse as a location fails
	        // and returns false.
	        if (type == IComponent.ITEM_TYPE)
	            return true;
	    } catch (TeamRepositoryException e) {
	    }
		return false;
	}

    @Override
    public boolean links(Object feedbackObject) {
        // Any component handle counts as linkable, even one whose repository turns out to be
        // logged out in createHyperlink.
        if(feedbackObject instanceof IComponentHandle) {
            return true;
        }
        return super.links(feedbackObject);
    }
}
