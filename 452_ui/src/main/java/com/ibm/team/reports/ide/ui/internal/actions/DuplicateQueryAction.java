/*
 * run opens the duplicate dialog for the stored query on the active workbench page. The static
 * duplicateQuery does the copying in a background user job: it builds a new descriptor with the
 * given name and copies the source's description, report, folder and every parameter entry. It
 * then saves the copy and fetches the saved item in full. duplicateQuery needs no action instance,
 * only the source descriptor and the new name.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.dialogs.DuplicateQueryDialog;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

public class DuplicateQueryAction extends Action {

	private final IWorkbenchPartSite site;
	/**
	 * The query to duplicate. run passes it to the dialog unchanged.
	 */
	private final IReportQueryDescriptor queryDescriptor;

	public DuplicateQueryAction(IWorkbenchPartSite site, IReportQueryDescriptor queryDescriptor) {
		super(Messages.getString("DuplicateQueryAction.0")); //$NON-NLS-1$

		this.site = site;
		this.queryDescriptor = queryDescriptor;
	}

	@Override
	public void run() {
		// A site may have no window, or a window no active page. In either case run does nothing.
		IWorkbenchWindow workbenchWindow = this.site.getWorkbenchWindow();
		IWorkbenchPage page = null;
		if (workbenchWindow != null)
			page = workbenchWindow.getActivePage();
		if (page != null) {
			DuplicateQueryDialog.open(page, this.queryDescriptor);
		}
	}

	/**
	 * newName is used as given. The copy lands in the same folder as the source, so two queries
	 * can end up side by side there.
	 */
	public static void duplicateQuery(final IReportQueryDescriptor queryDescriptor, final String newName) {
		Job job = new Job(Messages.getString("DuplicateQueryAction.1")) { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {

						try {
							// The task is declared as two units of work.
							monitor.beginTask(Messages.getString("DuplicateQueryAction.1"), 2); //$NON-NLS-1$

							// The copy is saved through the source query's own repository.
							ITeamRepository repository = (ITeamRepository) queryDescriptor.getOrigin();
							// A new, unsaved item of the query type is created, not a working copy
							// of the source.
							IReportQueryDescriptor newDescriptor = (IReportQueryDescriptor) IReportQueryDescriptor.ITEM_TYPE.createItem();
							newDescriptor.setName(newName);
							newDescriptor.setDescription(queryDescriptor.getDescription());
							newDescriptor.setReport(queryDescriptor.getReport());
							newDescriptor.setFolder(queryDescriptor.getFolder());
							// The loop puts every key/value pair of the source's map into the new
							// item's map. For example, two parameters on the source give the copy
							// the same two keys and values.
							Map newParameterMap = newDescriptor.getParameters();
							Map parameterMap = queryDescriptor.getParameters();
							Set parameterKeys = parameterMap.keySet();
							for (Iterator iter = parameterKeys.iterator(); iter.hasNext();) {
								Object key = iter.next();
								newParameterMap.put(key, parameterMap.get(key));
							}

							IReportManager reportClient = (IReportManager) repository.getClientLibrary(IReportManager.class);
							reportClient.saveQueryDescriptor(newDescriptor, false, new SubProgressMonitor(monitor, 1));
							// Loads the stored state of the new item right after the save.
							repository.itemManager().fetchCompleteItem(newDescriptor.getItemHandle(), 1, new SubProgressMonitor(monitor, 20));

							return Status.OK_STATUS;
						} catch (TeamRepositoryException e) {
							// The failure is reported with a localized message, and the repository
							// exception is attached as the cause.
							return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("DuplicateQueryAction.3"), e); //$NON-NLS-1$ //$NON-NLS-2$
						} finally {
							monitor.done();
						}
					}

				};
		job.setUser(true);
		job.schedule();
	}
}
