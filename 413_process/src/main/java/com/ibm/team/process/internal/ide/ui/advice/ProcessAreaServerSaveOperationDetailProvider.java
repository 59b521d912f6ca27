/*
 * Builds the HTML detail text shown for a report about saving a team or project area. The area is
 * first looked up from the save runnable of the nearest report in the parent chain. If that fails,
 * the name and handle are rebuilt from the report's four data strings. An error report whose area
 * is known, while the force-override system property is set, gets a link that saves the area again
 * in a background job. Otherwise the text gets a details section that links the area name to its
 * editor. Editors are opened later on the UI thread through asyncExec.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.client.ProcessItemSaveRunnable;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Provides the details for a process area save operation report.
 */
public class ProcessAreaServerSaveOperationDetailProvider extends ProcessReportDetailProvider {

	/**
	 * The report is held by the superclass as fElement, which createDetailText casts back to
	 * IOperationReport.
	 */
	public ProcessAreaServerSaveOperationDetailProvider(IOperationReport report) {
		super(report);
	}

	/**
	 * The steps run in a fixed order: header, state, then either the override text or the area
	 * details, then the explain link. The closing tags come last, so every section lands inside
	 * the single table cell.
	 */
	protected String createDetailText() {
		IOperationReport report = (IOperationReport)fElement;
		StringBuffer buffer = new StringBuffer();
			
		appendBodyAndTableStart(buffer, report);

		appendReportState(report, buffer);

		IProcessArea area = getProcessAreaFromRunnable(report);
		// All three conditions are needed for the override text. Only the presence of the system
		// property is checked, so any value, even an empty one, turns it on. A known area without
		// the property, or with a severity other than ERROR, still reaches the details branch
		// below.
		if (area != null && System.getProperty("com.ibm.team.process.enableForceOverride") != null && report.getSeverity() == IStatus.ERROR) {
			appendForceOverrideDetailText(report, area, buffer);
		}
		else {
			String name = null;
			IProcessAreaHandle processAreaHandle = null;
			if (area != null) {
				name = area.getName();
				processAreaHandle = area;
			}
			else {
				// The fallback expects exactly four strings: name, kind, area UUID and repository
				// UUID. With any other length, name and handle stay null and no details section is
				// written.
				String[] data = report.getData();
				if (data.length == 4) {
					name = data[0];

					// determine the team area handle from the team area handle data
					UUID uuid = null;
					ITeamRepository teamAreaRepo = null;
					// A malformed UUID string ends in the empty catch. Then uuid or teamAreaRepo
					// stays null and no handle is built, so the details section is skipped.
					try {
						uuid = UUID.valueOf(data[2]);
						UUID repoID = UUID.valueOf(data[3]);
						// Only repositories already known to the platform are searched. One with a
						// null root is skipped, and the first whose root item id equals the given
						// repository id is used.
						ITeamRepository teamRepositories[] = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
						for (int i = 0; i < teamRepositories.length; i++) {
							ITeamRepository teamRepository = teamRepositories[i];
							IRepositoryRoot root = teamRepository.root();
							if (root != null && root.getItemId().equals(repoID)) {
								teamAreaRepo = teamRepository;
								break;
							}
						}
					}
					catch (IllegalArgumentException e) {}
					if (uuid != null && teamAreaRepo != null) {
						// Only the exact string "teamarea" gives a team area handle; any other
						// kind value is treated as a project area.
						if (data[1].equals("teamarea")) { //$NON-NLS-1$
							processAreaHandle = (IProcessAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(teamAreaRepo, uuid, null);	
						}
						else {
							processAreaHandle = (IProcessAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(teamAreaRepo, uuid, null);	
						}
					}
				}
			}
			// On the runnable path both values are always set, because area is non-null there.
			if (name != null && processAreaHandle != null) {
				// The anonymous Runnable below can only capture a final local, hence this copy of
				// the handle.
				final IProcessAreaHandle finalHandle = processAreaHandle;
				String detailsTitle = Messages.ProcessAreaServerSaveOperationDetailProvider_0;
				buffer.append("<br><br><b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b><br>", detailsTitle)); //$NON-NLS-1$ //$NON-NLS-2$
				// The link is built in its own buffer so it can be inserted as the {0} argument of
				// the team-area or project-area message.
				StringBuffer areaLink = new StringBuffer();
				// The name goes through convertToHtml before it becomes link text. The Runnable
				// handed to appendHyperlink opens the area's editor.
				appendHyperlink(convertToHtml(name), Messages.ProcessAreaServerSaveOperationDetailProvider_1, areaLink, new Runnable() {
					public void run() {
						openEditor(finalHandle);
					}
				});

				// A team area handle selects message 3; every other handle, including a project
				// area, selects message 4.
				buffer.append(NLS.bind(processAreaHandle instanceof ITeamAreaHandle ? Messages.ProcessAreaServerSaveOperationDetailProvider_3 : Messages.ProcessAreaServerSaveOperationDetailProvider_4, areaLink)); 
			}
		}			
		
		appendExplainOperationLink(report, buffer);
		
		buffer.append("</td></tr></table></body>"); //$NON-NLS-1$
		return buffer.toString();
	}
	
	/**
	 * getActiveWorkbenchWindow returns null when called off the UI thread or with no active
	 * window, so the first open window is used instead. Nothing happens if there is no window or
	 * no active page. The caller must pass a team or project area handle, since anything else is
	 * cast to IProjectAreaHandle.
	 */
	protected void openEditor(final IProcessAreaHandle area) {
		IWorkbenchWindow window= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) { // fall back
			IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (workbenchWindows.length > 0) {
				window= workbenchWindows[0];
			}
		}
		if (window != null) {
			final IWorkbenchPage page= window.getActivePage();
			if (page != null) {
				// The editor is opened through the window's display so that it runs on the UI
				// thread, whatever thread calls this method.
				window.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (area instanceof ITeamAreaHandle) {
							EditorUtilities.openTeamAreaEditor(page, (ITeamAreaHandle)area, "processAreaOverview"); //$NON-NLS-1$
						} else {
							EditorUtilities.openProjectAreaEditor(page, (IProjectAreaHandle)area, "processAreaOverview"); //$NON-NLS-1$
						}
					}
				});
			}
		}
	}
	
	/**
	 * @param report - IOperationReport
	 * @param buffer - StringBuffer containing basic reportDetails
	 */
	private void appendForceOverrideDetailText(final IOperationReport report, final IProcessArea area, StringBuffer buffer) {	
		// A project area selects message 5 as the document name; a team area selects message 6.
		String documentName = area instanceof IProjectArea
				? Messages.ProcessAreaServerSaveOperationDetailProvider_5
				: Messages.ProcessAreaServerSaveOperationDetailProvider_6;
		
		buffer.append("<br>"); //$NON-NLS-1$
		final String errorMessage = NLS.bind(Messages.ProcessAreaServerSaveOperationDetailProvider_7, documentName);
		buffer.append(errorMessage); 
		buffer.append("<br>"); //$NON-NLS-1$

		// Hyperlink for overwriting the existing process area
		String label = Messages.ProcessAreaServerSaveOperationDetailProvider_8;
		String description = Messages.ProcessAreaServerSaveOperationDetailProvider_9;
		// Clicking the link does not save at once; it schedules the job below.
		appendHyperlink(label, description, buffer, new Runnable() { 
			public void run() {
				// The area's origin is cast to ITeamRepository, and its process client library to
				// the internal ProcessClientService, to reach save.
				ITeamRepository repository = (ITeamRepository) area.getOrigin();
				final ProcessClientService processService = (ProcessClientService) repository.getClientLibrary(IProcessClientService.class);	
				// The save runs off the UI thread. Cancellation is swallowed and repository errors
				// are only logged. The job always returns OK_STATUS, so a failure shows only in
				// the log.
				final Job job = new Job(Messages.ProcessAreaServerSaveOperationDetailProvider_10) {
					protected IStatus run(IProgressMonitor monitor) {
						try {
							processService.save(area, true, monitor);
						} catch (TeamOperationCanceledException e) {
						} catch (TeamRepositoryException e) {
							ProcessIdeUIPlugin.getDefault().log(e);
						}
						return Status.OK_STATUS;
					}
				};
				// A user job is reported to the user as a user-initiated operation, with its
				// progress visible.
				job.setUser(true);
				job.schedule();
			}
		});		
	}
	
	/**
	 * The loop walks up the parent chain until it finds a report that is an IOperationReport with
	 * a non-null runnable. The nearest runnable wins: if it is not a ProcessItemSaveRunnable for a
	 * process area, null is returned and no ancestor further up is checked.
	 */
	private IProcessArea getProcessAreaFromRunnable(IProcessReport report) {
		ProcessRunnable runnable = null;
		while (report != null && runnable == null) {
			if(report instanceof IOperationReport){
				runnable = ((IOperationReport)report).getRunnable();
			}
			report = report.getParentReport();
		}
		if (runnable instanceof ProcessItemSaveRunnable) {
			IProcessItem item = ((ProcessItemSaveRunnable)runnable).getItemToSave();
			if (item instanceof IProcessArea) {
				return (IProcessArea)item;
			}
		}
		return null;
	}
}
