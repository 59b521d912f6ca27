/*
 * Provides the hyperlink support for iteration plan records: recognising plan URIs, resolving
 * them, opening them in the plan editor, and building link references for plan handles. open2
 * resolves the URI on the calling thread, then posts the editor opening to the UI thread, and
 * returns a status code for each failure it can tell apart. createHyperlink fetches the plan's
 * name and iteration, then the iteration's display name, to build the label. Objects that are not
 * plan handles are passed on to the base handler.
 */
package com.ibm.team.apt.internal.ide.ui;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.util.Items;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IterationMigration;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.net.URI;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class IterationPlanRecordHyperlinkHandler extends HyperlinkHandler {

	/**
	 * Fixed statuses for the two failures that carry no exception; they are built once and
	 * returned as they are.
	 */
	private static final Status STATUS_UNKNOWN_OBJECT = new PlanningUIStatus(PlanningUIStatus.Codes.IterationPlanRecordHyperlinkHandler_UNKNOWN_OBJECT, Messages.IterationPlanRecordHyperlinkHandler_UNKNOWN_OBJECT);
	private static final Status STATUS_NO_WORKBENCH = new PlanningUIStatus(PlanningUIStatus.Codes.IterationPlanRecordHyperlinkHandler_NO_WORKBENCH, Messages.IterationPlanRecordHyperlinkHandler_NO_WORKBENCH);

	@Override
	public boolean handles(URI uri) {
		// Unlike resolves, handling also requires that URIService can map the URI to a repository,
		// so plan URIs from unknown repositories are left to other handlers.
		if (IIterationPlanRecord.ITEM_TYPE.equals(URIService.findItemType(uri))) {
			ITeamRepository repository = URIService.findTeamRepository(uri);
			if (repository != null) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean resolves(URI uri) {
		return IIterationPlanRecord.ITEM_TYPE.equals(URIService.findItemType(uri));
	}

	@Override
	public Object resolve(URI uri, ContextProvider context) throws TeamRepositoryException {
		return URIService.resolveObject(uri);
	}

	@Override
	public Object resolve(URI uri, ContextProvider context, IProgressMonitor progress) throws CoreException {
		try {
			return URIService.resolveObject(uri, progress);
		} catch (TeamRepositoryException e) {
			// Repository failures become error CoreExceptions with an empty message that keep the
			// cause.
			throw new CoreException(new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), "", e)); //$NON-NLS-1$
		}
	}

	@Override
	public IStatus open2(final URI uri, final ContextProvider context, final IProgressMonitor monitor) {
		try {
			final IWorkbenchWindow workbenchWindow = getWorkbenchWindow();
			if (workbenchWindow == null) {
				return STATUS_NO_WORKBENCH;
			}

			// Resolution runs on the calling thread with the caller's monitor; only opening the
			// editor is posted to the UI thread, so open2 returns before the editor appears.
			final Object object = URIService.resolveObject(uri, monitor);
			workbenchWindow.getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Anything that is not a plan handle is opened in the browser instead of
					// failing.
					if (object instanceof IIterationPlanRecordHandle) {
						PlanningUI.openIterationPlanEditor((IIterationPlanRecordHandle) object, workbenchWindow.getActivePage());

					} else {
						// something unexpected; open uri in browser as fallback
						WorkItemRCPUIPlugin.openInBrowser(uri);
					}
				}
			});
		} catch (ItemNotFoundException e) {
			// This clause precedes the TeamRepositoryException clause because it catches a
			// subclass of that exception; a missing plan gets its own code with no cause attached,
			// while other failures keep the exception.
			return new PlanningUIStatus(PlanningUIStatus.Codes.IterationPlanRecordHyperlinkHandler_PLAN_NOT_FOUND, Messages.IterationPlanRecordHyperlinkHandler_PLAN_NOT_FOUND);

		} catch (TeamRepositoryException e) {
			return new PlanningUIStatus(PlanningUIStatus.Codes.IterationPlanRecordHyperlinkHandler_ERROR_RESOLVING_PLAN, Messages.IterationPlanRecordHyperlinkHandler_ERROR_RESOLVING_PLAN, e);
		}

		// OK means only that the open was scheduled; it does not mean that the editor opened.
		return Status.OK_STATUS;
	}

	/**
	 * Prefers the active window, falls back to the first open window when none is active, and
	 * returns null only when no window exists.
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
	public URIReference createHyperlink(Object object) {
		if (object instanceof IIterationPlanRecordHandle) {
			IIterationPlanRecordHandle handle = (IIterationPlanRecordHandle) object;
			try {
				ITeamRepository teamRepository = PlanningClientPlugin.getTeamRepository(handle);
				IItemManager itemManager = teamRepository.itemManager();
				// Only the name and the iteration are fetched; a null record yields no reference.
				IIterationPlanRecord record = (IIterationPlanRecord) itemManager.fetchPartialItem(handle, 0, Arrays.asList(IIterationPlanRecord.NAME_PROPERTY, IIterationPlanRecord.ITERATION_PROPERTY), null);
				if (record == null) {
					return null;
				}
				IIteration iteration = (IIteration) itemManager.fetchPartialItem(record.getIteration(), 0, Iterations.UI_PROFILE.getProperties(), null);
				// The label and the details bind the same two values, plan name and iteration
				// name, into different messages; the location is derived from the record and made
				// absolute.
				return new URIReference(NLS.bind(Messages.IterationPlanRecordHyperlinkHandler_REFERENCE_NAME, record.getName(), IterationMigration.getName(iteration)),
						NLS.bind(Messages.IterationPlanRecordHyperlinkHandler_REFERENCE_DETAILS, record.getName(), IterationMigration.getName(iteration)), Items.createLocation(record)
						.toAbsoluteUri());
			} catch (IllegalStateException e) {
				// Both failure paths are logged and end in the null return below.
				PlanningUIPlugin.log("Could not create URI:", e); //$NON-NLS-1$
			} catch (TeamRepositoryException e) {
				PlanningUIPlugin.log("Exception while resolving iteration plan:", e); //$NON-NLS-1$
			}
			return null;
		}
		// Objects that are not plan handles get the base handler's reference, just as links defers
		// to the base class for them.
		return super.createHyperlink(object);
	}

	@Override
	public boolean links(Object object) {
		if (object instanceof IIterationPlanRecordHandle) {
			return true;
		}
		return super.links(object);
	}

}
