package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.ide.ui.editors.ProcessDefinitionEditorInputFuture;
import com.ibm.team.process.internal.ide.ui.editors.ProjectAreaEditorInputFuture;
import com.ibm.team.process.internal.ide.ui.editors.TeamAreaEditorInputFuture;
import com.ibm.team.process.internal.ide.ui.editors.contributor.ContributorEditorInputFuture;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.common.IContributorHandle;

import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Provides auxiliary method to open editors in the Process IDE.
 */
@SuppressWarnings("restriction" )
public class EditorUtilities {

	/**
	 * Because this is a utility class, it should not be instantiated.
	 */
	private EditorUtilities() {}

	/**
	 * Team and project areas open on the "processAreaOverview" page, and definitions on
	 * "processDefinitionOverview". Any other handle type, including null, opens nothing.
	 */
	public static void openProcessContainerEditor(IWorkbenchPage page, IProcessContainerHandle processContainerHandle) {
		if (processContainerHandle instanceof ITeamAreaHandle) {
			EditorUtilities.openTeamAreaEditor(page, (ITeamAreaHandle) processContainerHandle, "processAreaOverview"); //$NON-NLS-1$
		} else if (processContainerHandle instanceof IProjectAreaHandle) {
			EditorUtilities.openProjectAreaEditor(page, (IProjectAreaHandle) processContainerHandle, "processAreaOverview"); //$NON-NLS-1$
		} else if (processContainerHandle instanceof IProcessDefinitionHandle) {
			EditorUtilities.openProcessDefinitionEditor(page, (IProcessDefinitionHandle) processContainerHandle, "processDefinitionOverview"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Opens the editor for this team area in the UI. The editor is only
	 * activated if OpenStrategy#activateOnOpen() returns true.
	 * 
	 * @param workbenchPage the page to open the editor in
	 * @param teamAreaHandle the team area to fetch and display
	 */
	public static void openTeamAreaEditor(IWorkbenchPage workbenchPage, ITeamAreaHandle teamAreaHandle, String activePageId) {
		// A null page is replaced by one found in the workbench. If none exists, nothing opens and
		// no error is reported.
		final IWorkbenchPage page = EditorUtilities.getPage(workbenchPage);
		if (page != null) {
			final IEditorInput editorInput = new TeamAreaEditorInputFuture(teamAreaHandle, activePageId);
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						// An editor already showing an equal input is brought forward instead of
						// opening a second one.
						IEditorPart editor = page.findEditor(editorInput);
						if (editor != null) // found editor so show it
							page.activate(editor);
						else { // did not find editor so open it
							boolean activate = OpenStrategy.activateOnOpen();
							editor = page.openEditor(editorInput, "com.ibm.team.process.TeamAreaEditor", activate); //$NON-NLS-1$
						}
					} catch (PartInitException x) {
						ProcessIdeUIPlugin.getDefault().log(Messages.EditorUtilities_0 , x);
					}
				}
			};
			// A null current display means the caller is off the UI thread. The work is then
			// queued asynchronously, so this method may return before the editor exists. On the UI
			// thread it runs at once.
			if (Display.getCurrent() == null)
				DisplayHelper.asyncExec(page.getWorkbenchWindow().getShell(), runnable);
			else
				runnable.run();
		}
	}
	
	/**
	 * Opens the editor for this contributor in the UI. The editor is only
	 * activated if OpenStrategy#activateOnOpen() returns true.
	 * 
	 * @param workbenchPage the page to open the editor in
	 * @param contributorHandle the contributor to fetch and display
	 */
	public static void openContributorEditor(IWorkbenchPage workbenchPage, IContributorHandle contributorHandle, String activePageId) {
		// Opens an existing contributor, so the input is not flagged as new.
		openContributorEditor(workbenchPage, contributorHandle, activePageId, false);
	}
	
	/**
	 * Opens the editor for creating a new contributor in the UI. The editor is only
	 * activated if OpenStrategy#activateOnOpen() returns true.
	 * 
	 * @param workbenchPage the page to open the editor in
	 * @param contributorHandle the new contributor to display
	 */
	public static void openCreateContributorEditor(IWorkbenchPage workbenchPage, IContributorHandle contributorHandle) {
		// No start page is given, and the input is flagged as a new contributor.
		openContributorEditor(workbenchPage, contributorHandle, null, true);
	}
	
	/**
	 * Opens the editor for this contributor in the UI. The editor is only
	 * activated if OpenStrategy#activateOnOpen() returns true.
	 * 
	 * @param workbenchPage the page to open the editor in
	 * @param contributorHandle the contributor to fetch and display
	 */
	private static void openContributorEditor(IWorkbenchPage workbenchPage, IContributorHandle contributorHandle, String activePageId, boolean newContributor) {
		// Same page resolution, find-or-open logic and thread handling as openTeamAreaEditor.
		final IWorkbenchPage page = EditorUtilities.getPage(workbenchPage);
		if (page != null) {
			final ContributorEditorInputFuture editorInput = new ContributorEditorInputFuture(contributorHandle, activePageId);
			// Set before the runnable runs, so the flag is on the input whether it executes now or
			// later.
			editorInput.setIsNewContributor(newContributor);
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						IEditorPart editor = page.findEditor(editorInput);
						if (editor != null) // found editor so show it
							page.activate(editor);
						else { // did not find editor so open it
							boolean activate = OpenStrategy.activateOnOpen();
							editor = page.openEditor(editorInput, "com.ibm.team.process.ContributorEditor", activate); //$NON-NLS-1$
						}
					} catch (PartInitException x) {
						ProcessIdeUIPlugin.getDefault().log(Messages.EditorUtilities_1 , x);
					}
				}
			};
			if (Display.getCurrent() == null)
				DisplayHelper.asyncExec(page.getWorkbenchWindow().getShell(), runnable);
			else
				runnable.run();
		}
	}
	
	/**
	 * Opens the editor for this project area in the UI. The editor is only
	 * activated if OpenStrategy#activateOnOpen() returns true.
	 * 
	 * @param workbenchPage the page to open the editor in
	 * @param projectAreaHandle the project area to fetch and display
	 */
	public static void openProjectAreaEditor(IWorkbenchPage workbenchPage, IProjectAreaHandle projectAreaHandle, String activePageId) {
		// Same page resolution, find-or-open logic and thread handling as openTeamAreaEditor.
		final IWorkbenchPage page = EditorUtilities.getPage(workbenchPage);
		if (page != null) {
			final IEditorInput editorInput = new ProjectAreaEditorInputFuture(projectAreaHandle, activePageId);
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						IEditorPart editor = page.findEditor(editorInput);
						if (editor != null) // found editor so show it
							page.activate(editor);
						else { // did not find editor so open it
							boolean activate = OpenStrategy.activateOnOpen();
							editor = page.openEditor(editorInput, "com.ibm.team.process.ProjectAreaEditor", activate); //$NON-NLS-1$
						}
					} catch (PartInitException x) {
						ProcessIdeUIPlugin.getDefault().log(Messages.EditorUtilities_2 , x);
					}
				}
			};
			if (Display.getCurrent() == null)
				DisplayHelper.asyncExec(page.getWorkbenchWindow().getShell(), runnable);
			else
				runnable.run();
		}
	}

	/**
	 * Opens the editor for this process definition in the UI. The editor is only
	 * activated if OpenStrategy#activateOnOpen() returns true.
	 * 
	 * @param workbenchPage the page to open the editor in
	 * @param processDefinitionHandle the process definition to fetch and display
	 */
	public static void openProcessDefinitionEditor(IWorkbenchPage workbenchPage, IProcessDefinitionHandle processDefinitionHandle, String activePageId) {
		// Same page resolution, find-or-open logic and thread handling as openTeamAreaEditor.
		final IWorkbenchPage page = EditorUtilities.getPage(workbenchPage);
		if (page != null) {
			final IEditorInput editorInput = new ProcessDefinitionEditorInputFuture(processDefinitionHandle, activePageId);
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						IEditorPart editor = page.findEditor(editorInput);
						if (editor != null) // found editor so show it
							page.activate(editor);
						else { // did not find editor so open it
							boolean activate = OpenStrategy.activateOnOpen();
							editor = page.openEditor(editorInput, "com.ibm.team.process.ProcessDefinitionEditor", activate); //$NON-NLS-1$
						}
					} catch (PartInitException x) {
						ProcessIdeUIPlugin.getDefault().log(Messages.EditorUtilities_3 , x);
					}
				}
			};
			if (Display.getCurrent() == null)
				DisplayHelper.asyncExec(page.getWorkbenchWindow().getShell(), runnable);
			else
				runnable.run();
		}
	}

	/**
	 * Fallback order: the given page; otherwise the active window, else the first window. From
	 * that window it takes the active page, else its first page. Returns null when there are no
	 * windows or pages.
	 */
	private static IWorkbenchPage getPage(IWorkbenchPage page) {
		if (page == null) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window == null) {
				IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
				if (windows.length > 0)
					window = windows[0];
			}
			if (window != null) {
				page = window.getActivePage();
				if (page == null) {
					IWorkbenchPage[] pages = window.getPages();
					if (pages.length > 0)
						page = pages[0];
				}
			}
		}
		return page;
	}
}
