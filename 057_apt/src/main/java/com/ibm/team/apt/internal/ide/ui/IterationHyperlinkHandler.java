/*
 * Provides the hyperlink support for process iterations: recognising iteration URIs, resolving
 * them to objects, building link references for iteration handles, and opening such links.
 * Building a reference fetches a few iteration properties through the auditable client of the
 * handle's repository. Opening does not use the iteration itself. It reads the work item named by
 * the hyperlink context, loads it through a working copy, and runs the show-in-plan action on it
 * in a UI job. A workbench window lookup, shared with open, falls back when no window is active.
 */
package com.ibm.team.apt.internal.ide.ui;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.ide.ui.actions.ShowWorkItemInPlanAction;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.util.AuditablesHelper;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Implementation of {@link HyperlinkHandler} for iterations.
 */
public class IterationHyperlinkHandler extends HyperlinkHandler {

	/**
	 * Accepts a URI only when URIService derives the iteration item type from it; resolves applies
	 * the same test, so any URI this handler accepts it can also resolve.
	 */
	@Override
	public boolean handles(URI uri) {
		return IIteration.ITEM_TYPE.equals(URIService.findItemType(uri));
	}

	@Override
	public boolean resolves(URI uri) {
		return IIteration.ITEM_TYPE.equals(URIService.findItemType(uri));
	}
	
	@Override
	public boolean links(Object object) {
		return object instanceof IIterationHandle;
	}

	/**
	 * A repository failure is rethrown as an error-severity CoreException that keeps the original
	 * message and cause.
	 */
	@Override
	public Object resolve(URI uri, ContextProvider context, IProgressMonitor progress) throws CoreException {
		try {
			return URIService.resolveObject(uri, progress);
		} catch (TeamRepositoryException e) {
			throw new CoreException(new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), e.getMessage(), e));
		}
	}

	/**
	 * Passes a null monitor, so no progress is reported, and repository failures propagate
	 * unchanged.
	 */
	@Override
	public Object resolve(URI uri, ContextProvider context) throws TeamRepositoryException {
		return URIService.resolveObject(uri, null);
	}

	@Override
	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
		if (object instanceof IIterationHandle) {
			try {
				IIterationHandle iterationHandle= (IIterationHandle) object;
				// The handle's origin is cast to its repository, which supplies both the auditable
				// client and the repository URI used for the link location.
				ITeamRepository repo = (ITeamRepository) iterationHandle.getOrigin();
				IAuditableClient auditableClient = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
				// Only the name and the description summary are requested, which is all that the
				// label and the details below read.
				ItemProfile<IIteration> profile = ItemProfile.createProfile(IIteration.ITEM_TYPE,
						AuditablesHelper.getProcessPropertiesFromIds(IIteration.class, new String[] { "name", "descriptionSummary" })); //$NON-NLS-1$ //$NON-NLS-2$
				IIteration iteration= (IIteration) auditableClient.resolveAuditable(iterationHandle, profile, monitor);
				URI location= Location.itemLocation(iterationHandle, repo.getRepositoryURI()).toAbsoluteUri();
				String name= iteration.getName();
				// A null or whitespace-only name falls back to the iteration id; for example, a
				// name of two spaces makes the id the link text.
				if (name == null || "".equals(name.trim())) //$NON-NLS-1$
					name= iteration.getId();
				// The link text is the possibly substituted name, the details bind the name and
				// description summary into the summary message, and the type string marks the
				// reference as an iteration.
				return new URIReference(name, NLS.bind(Messages.IterationHyperlinkHandler_NAME_SUMMARY, iteration.getName(), iteration.getDescription().getSummary()), IIteration.class.getName(),
						location);
			} catch (TeamRepositoryException e) {
				// The failure is logged rather than thrown, and the method then returns null, as
				// it does for non-iteration objects.
				PlanningUIPlugin.log(Messages.IterationHyperlinkHandler_EXCEPTION_RESOLVING_ITERATION, e);
			}
		}
		return null;
	}

	@Override
	public void open(URI uri, ContextProvider context, IProgressMonitor monitor) {
		final IWorkbenchWindow workbenchWindow = getWorkbenchWindow();
		if (workbenchWindow == null) {
			return;
		}
		// What opens is decided by the context's reference alone; with no context or no reference,
		// open does nothing.
		URIReference workItemUri = null;
		if (context != null){
			workItemUri = context.getContext();
		}
		
		if (workItemUri != null) {
			try {
				URI workItumLocation= workItemUri.getURI();
				Location location= Location.location(workItumLocation);
				IItemHandle handle= location.getItemHandle();	
				
				ITeamRepository teamRepo= ClientURIUtils.findTeamRepository(workItumLocation);
				// Proceeds only when the context location names a work item in a repository the
				// client can find; any other item type is ignored silently.
				if (handle != null && teamRepo != null && IWorkItem.ITEM_TYPE.equals(handle.getItemType())) {
					IWorkItemCommon workItemCommon= (IWorkItemCommon) teamRepo.getClientLibrary(IWorkItemCommon.class);
					IWorkItemWorkingCopyManager wcm= ((IWorkItemClient)workItemCommon).getWorkItemWorkingCopyManager();
					IWorkItem workItem = null;
					try {
						// Connects with the small profile extended by the target property; the
						// finally block disconnects even if loading the working copy throws, so no
						// connection is left behind.
						wcm.connect((IWorkItemHandle) handle, IWorkItem.SMALL_PROFILE.createExtension(IWorkItem.TARGET_PROPERTY), monitor);
						workItem= wcm.getWorkingCopy((IWorkItemHandle) handle).getWorkItem();
					} finally {
						wcm.disconnect((IWorkItemHandle) handle);
					}
					if (workItem != null) {
						// The empty Action exists only so that the delegate can be given an active
						// part and a selection before it runs.
						final IAction action= new Action() {
						};
						final ShowWorkItemInPlanAction delegate= new ShowWorkItemInPlanAction();
						delegate.setActivePart(action, workbenchWindow.getPartService().getActivePart());
						delegate.selectionChanged(action, new StructuredSelection(workItem));
						// Running the delegate is handed to a UI job rather than being done inline
						// in open.
						new FoundationUIJob(Messages.IterationHyperlinkHandler_SHOW_WORKITEM_IN_PLAN) {
							@Override
							protected IStatus runProtectedInUI(IProgressMonitor progressMonitor) throws Exception {
								delegate.run(action);
								return Status.OK_STATUS;
							}
						}.schedule();
					}
				}
			} catch (TeamRepositoryException e) {
				// Repository failures are logged only; open has no way to report them to its
				// caller.
				PlanningClientPlugin.log(e);
			}
		}
	}

	/**
	 * Prefers the active window, falls back to the first open window when none is active, and
	 * returns null only when no window exists at all.
	 */
	private static IWorkbenchWindow getWorkbenchWindow() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		if (workbenchWindow == null) {
			if (workbench.getWorkbenchWindowCount() <= 0) {
				return null;
			}
			workbenchWindow = workbench.getWorkbenchWindows()[0];
		}
		return workbenchWindow;
	}
	@Override
	public IItemType guessItemType(URI uri) {
		// URIs whose text contains the plan-viewing marker are guessed to be plan records instead
		// of iterations; every other URI is left to the base class.
		String stringUri = uri.toString();
		if(stringUri.contains("com.ibm.team.apt.viewPlan")){
		    return IIterationPlanRecord.ITEM_TYPE; 
		}
		return super.guessItemType(uri);
		
	}
}
