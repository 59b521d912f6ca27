/*
 * Editor for a team area, built on the process-area editor. Its header holds a name part with a
 * navigator of three links and a refresher. After the overview page it always adds a links page,
 * and adds a process configuration page and a customization source page only while the working
 * copy has a process customization. Code below assumes those two sit at indices 2 and 3. Changes
 * to the working copy's "processCustomization" property add or remove the pair at runtime, hopping
 * onto the UI thread when needed. After a save, contributed save participants run and any non-OK
 * result is shown as the editor status.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.ShowInTeamOrganizationAction;
import com.ibm.team.process.internal.ide.ui.editors.form.ProcessConfigurationPage;
import com.ibm.team.process.internal.ide.ui.editors.form.TeamAreaLinksPage;
import com.ibm.team.process.internal.ide.ui.settings.ProcessCustomizationEditor;
import com.ibm.team.process.internal.ide.ui.settings.model.TeamCustomizationEditorModel;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorInput;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class TeamAreaEditor extends AbstractProcessAreaEditor {

	/**
	 * Header links; all three act on fWorkingCopy, which setInput assigns and clears.
	 */
	private class Navigator implements INavigator {
		private Link fOpenContainer;
		private Link fOpenParent;
		private Link fShowInExplorer;
		private ITeamAreaWorkingCopy fWorkingCopy;

		public void createControl(Composite navigatorContainer, FormToolkit toolkit) {
			RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
			navigatorContainer.setLayout(rowLayout);

			fShowInExplorer = new Link(navigatorContainer, SWT.NONE);
			fShowInExplorer
					.setText(NLS.bind("<a>{0}</a> ", Messages.TeamAreaEditor_1)); //$NON-NLS-1$
			fShowInExplorer.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					ShowInTeamOrganizationAction action = new ShowInTeamOrganizationAction(
							fWorkingCopy.getUnderlyingProcessArea(),
							TeamAreaEditor.this);
					action.run();
				}
			});

			fOpenParent = new Link(navigatorContainer, SWT.NONE);
			fOpenParent
					.setText(NLS.bind("<a>{0}</a> ", Messages.TeamAreaEditor_3)); //$NON-NLS-1$
			fOpenParent.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					final IWorkbenchPage workbenchPage = TeamAreaEditor.this.getSite().getPage();
					// Resolving the parent means fetching the complete project area from the
					// repository, which may block, so it runs in a user-visible Job; the parent
					// team area is opened if the hierarchy has one, otherwise the project area
					// itself.
					final Job job = new Job(Messages.TeamAreaEditor_4) {
						protected IStatus run(IProgressMonitor monitor) {
							// setInput may have cleared the working copy between scheduling and
							// running the job.
							if (fWorkingCopy != null) {
								try {
									final ITeamArea area = (ITeamArea) fWorkingCopy.getUnderlyingProcessArea();
									final ITeamRepository repository = (ITeamRepository) area.getOrigin();
									final IProjectArea projectArea = (IProjectArea) repository.itemManager().fetchCompleteItem(area.getProjectArea(), 0, monitor);
									ITeamAreaHandle parentHandle = projectArea.getTeamAreaHierarchy().getParent(area);
									if (parentHandle != null) {
										EditorUtilities.openProcessContainerEditor(workbenchPage, parentHandle);
									}
									else {
										EditorUtilities.openProcessContainerEditor(workbenchPage, projectArea);
									}
								} catch (TeamRepositoryException x) {
									// A repository failure is returned as an ERROR status so the
									// job framework reports it instead of it being thrown.
									return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, x.getMessage(), x); //$NON-NLS-1$
								}
							}
							return Status.OK_STATUS;
						}
					};
					job.setUser(true);
					job.schedule();
				}
			});

			fOpenContainer = new Link(navigatorContainer, SWT.NONE);
			fOpenContainer
					.setText(NLS.bind("<a>{0}</a> ", Messages.TeamAreaEditor_6)); //$NON-NLS-1$
			fOpenContainer.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					IProcessArea area = fWorkingCopy
							.getUnderlyingProcessArea();
					EditorUtilities.openProcessContainerEditor(TeamAreaEditor.this.getSite().getPage(), area.getProjectArea());
				}
			});
		}

		/**
		 * Resetting to null first means any input that is not a team area working copy clears the
		 * previous one and disables the links.
		 */
		public void setInput(Object workingCopy) {
			fWorkingCopy = null;
			if (workingCopy instanceof ITeamAreaWorkingCopy)
				fWorkingCopy = (ITeamAreaWorkingCopy) workingCopy;
			// setInput can arrive before createControl or after disposal; in those cases only the
			// field is updated.
			if (fOpenContainer != null && ! fOpenContainer.isDisposed()) {
				fOpenContainer.setEnabled(fWorkingCopy != null);
				fOpenParent.setEnabled(fWorkingCopy != null);
				fShowInExplorer.setEnabled(fWorkingCopy != null);
			}

		}
	}

	/**
	 * Reloads the editor according to the current input type: a loaded working copy is refreshed
	 * in place, a future that is still loading is left alone, and any other input is cast to the
	 * error input and reloaded from its handle.
	 */
	private class Refresher implements IRefreshable {
		public void refresh() {
			IEditorInput editorInput = getEditorInput();

			if (editorInput instanceof ProcessItemEditorInput) {
				final ProcessItemEditorInput input = (ProcessItemEditorInput) editorInput;
				final IProcessItemWorkingCopy wc = input.getWorkingCopy();
				if (wc != null) {
					// Unsaved edits would be lost by the refresh, so the user must confirm first;
					// cancelling aborts the whole refresh.
					if (isDirty())
						if (!MessageDialog.openConfirm(getEditorSite()
								.getShell(), Messages.TeamAreaEditor_11, Messages.TeamAreaEditor_12))
							return;
					asyncSetStatus((String) null, (IStatus)null);
					runLongOperation(new IRunnableWithProgress() {
						public void run(final IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							wc.asyncRefresh();
						}

					});
					// After the refresh the customization model is reconciled and the
					// configuration page redrawn, so both reflect the refreshed working copy;
					// either may be absent when the area is not customized.
					ProcessCustomizationEditor customizationEditor = (ProcessCustomizationEditor) getSourcePage();
					if (customizationEditor != null) {
						TeamCustomizationEditorModel model = customizationEditor.getCustomizationModelHandle();
						if (model != null) {
							model.reconcile();
						}
					}
					ProcessConfigurationPage configurationPage = getConfigurationPage();
					if (configurationPage != null) {
						configurationPage.updateUI();
					}
				}

			} else if (editorInput instanceof ProcessItemEditorInputFuture) {
				return;
			} else {
				// Error input: drop the extra pages and reload the team area from its handle.
				if (getPageCount() > 1) {
					// Always removing index 1 works because the remaining pages shift down after
					// each removal, leaving only the first page.
					while (pages.size() > 1) {
						removePage(1);
					}
				}

				ITeamAreaHandle teamAreaItemHandle = (ITeamAreaHandle) ((TeamAreaEditorErrorInput) editorInput)
						.getItemHandle();
				// An empty active page id is passed; the editor registers as loading listener so
				// it is notified when the future finishes.
				TeamAreaEditorInputFuture future = new TeamAreaEditorInputFuture(
						teamAreaItemHandle, ""); //$NON-NLS-1$
				asyncSetStatus((String) null, (IStatus)null);
				editorDirtyStateChanged();
				future.addLoadingListener(TeamAreaEditor.this);
			}
		}
	}

	/*
	 * @see AbstractProcessAreaEditor#createHeaderContents(IManagedForm)
	 */
	protected void createHeaderContents(IManagedForm headerForm) {
		// The name part is kept in the field before being wrapped, and the section is registered
		// with the header form so it takes part in the form's part lifecycle.
		fNamePart = createNamePart();
		NamePartSection section = new NamePartSection(fNamePart);
		Control control = TeamFormPartContainer.setup(section, headerForm,
				headerForm.getForm().getForm().getHead());
		headerForm.addPart(section);
		headerForm.getForm().setHeadClient(control);
	}

	protected NamePart createNamePart() {
		return new NamePart(Messages.TeamAreaEditor_8, new Navigator(), new Refresher(), this);
	}

	/*
	 * @see AbstractProcessAreaEditor#createOverviewPage()
	 */
	protected ProcessItemOverviewPage createOverviewPage() {
		// The page id must stay equal to the literal in getOverviewPageId, which is used to return
		// to this page when customization pages are removed.
		return new TeamAreaPage(this,
				"processAreaOverview", Messages.TeamAreaEditor_9); //$NON-NLS-1$
	}

	protected String getOverviewPageId() {
		return "processAreaOverview"; //$NON-NLS-1$
	}

	/*
	 * @see AbstractProcessAreaEditor#computeShowInTargetIds()
	 */
	protected String[] computeShowInTargetIds() {
		return new String[] { "com.ibm.team.process.projectAreaExplorer" }; //$NON-NLS-1$
	}

	/*
	 * @see ProcessItemEditor#createPageContainer(Composite)
	 */
	protected Composite createPageContainer(Composite parent) {
		// Registers the team area editor's context help id on the page container before the usual
		// container is built.
		HelpContextIds
				.hookHelpListener(
						parent,
						"com.ibm.team.process.ide.ui.csh_team_area_editor"); //$NON-NLS-1$
		return super.createPageContainer(parent);
	}

	/*
	 * @see AbstractProcessAreaEditor#addFormPages()
	 */
	protected void addFormPages() {
		// Assumes the editor input is a ProcessAreaEditorInput. If adding the links page fails,
		// the exception is only logged, and the customization pages are skipped as well.
		ProcessAreaEditorInput input = (ProcessAreaEditorInput) getEditorInput();
		try {
			addPage(new TeamAreaLinksPage(this, "links", Messages.TeamAreaEditor_2)); //$NON-NLS-1$
			//Add customization pages if team area is customized
			if(isCustomized(input)){
				addCustomizationPages();
			}
		} catch (PartInitException x) {
			ProcessIdeUIPlugin.getDefault().log(x.getStatus());
		}
	}
	
	/**
	 * The source page gets its input from the editor input's adapter (for TeamAreaEditorInput, the
	 * customization input it carries); setPageText(3) assumes the source page lands at index 3,
	 * right after the configuration page at 2.
	 */
	private void addCustomizationPages() {
		try {
			addPage(new ProcessConfigurationPage(this,	"processConfiguration", Messages.TeamAreaEditor_0)); //$NON-NLS-1$
			ProcessCustomizationEditor sourcePage = new ProcessCustomizationEditor();
			addPage(sourcePage, (ProcessCustomizationEditorInput) getEditorInput().getAdapter(ProcessCustomizationEditorInput.class));
			setPageText(3, Messages.TeamAreaEditor_10);
		} catch (PartInitException x) {
			ProcessIdeUIPlugin.getDefault().log(x.getStatus());
		}
	}

	/**
	 * A team area counts as customized exactly when its working copy reports a non-null process
	 * customization.
	 */
	private boolean isCustomized(ProcessAreaEditorInput input) {
		IProcessAreaWorkingCopy workingCopy = input.getProcessAreaWorkingCopy();
		if (workingCopy.getProcessCustomization() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Only the customization source page at index 3 supplies an outline, taken from the active
	 * editor's adapter; every other page gets null.
	 */
	protected IContentOutlinePage getContentOutlineForPage(int pageIndex) {
		if (pageIndex == 3)
			return (IContentOutlinePage) getActiveEditor().getAdapter(
					IContentOutlinePage.class);
		return null;
	}

	protected void handleWorkingCopyChangedEvent(WorkingCopyChangeEvent event) {
		if ("processCustomization".equals(event.getProperty())) { //$NON-NLS-1$
			// Display.getCurrent() is null off the UI thread; then the page change is posted
			// asynchronously without switching pages, and skipped if the editor shell is already
			// gone.
			if (Display.getCurrent() == null) {
				Shell shell = getEditorSite().getShell();
				if (shell == null || shell.isDisposed())
					return;
				// The flag is captured before posting because the runnable runs later.
				final boolean customized = event.getNewValue() != null;
				// Redisplay process specification page if customization was added or removed
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						handleProcessCustomizationChanged(customized, false);
					}
				});
			} else {
				// Redisplay process specification page if customization was added or removed
				handleProcessCustomizationChanged(event.getNewValue() != null, true);
			}
		} else {
			super.handleWorkingCopyChangedEvent(event);
		}
	}

	/**
	 * Adding appends the configuration and source pages and, if asked, activates page 2 and shows
	 * the source page's initial content. Removing first switches to the overview page so a page
	 * being removed is not active. It removes index 3 before 2 so index 2 still names the
	 * configuration page.
	 */
	private void handleProcessCustomizationChanged(boolean customized, boolean changeActivePage) {
		if (customized) {
			// Dynamically add form page.
			addCustomizationPages();
			if (changeActivePage) {
				setActivePage(2);
				ProcessCustomizationEditor editor = (ProcessCustomizationEditor) getSourcePage();

				editor.showInitialContent();
			}
		} else {
			// Dynamically remove form page.
			setActivePage(this.getOverviewPageId());
			removePage(3); // Remove customization source page.
			removePage(2); // Remove process configuration page.
		}
	}

	/**
	 * Returns early when the requested page is already active. If the id lookup finds no page and
	 * the id is the customization editor's, it falls back to selecting index 3, but only when at
	 * least four pages exist and 3 is not already active.
	 */
	public IFormPage setActivePage(String pageId) {
		IFormPage activePageInstance = getActivePageInstance();
		if (activePageInstance != null && activePageInstance.getId().equals(pageId))
			return activePageInstance;
		IFormPage formPage = super.setActivePage(pageId);
		if (formPage == null && pageId.equals("com.ibm.team.process.ProcessCustomizationEditor") && getActivePage() != 3 && getPageCount() > 3) //$NON-NLS-1$
			setActivePage(3);
		return formPage;
	}
	
    /**
     * Only a TeamAreaEditorInput triggers participants. Each contribution to the
     * "internalTeamAreaSaveParticipant" extension point is instantiated from its "class" attribute
     * and given 100 work units. With three contributions the task totals 300, and with none it
     * totals 0 and nothing else happens. A CoreException while creating one participant is logged
     * and the loop continues with the next.
     */
    protected void processItemSaved(IProgressMonitor monitor) {
    	IEditorInput input = getEditorInput();
    	if (input instanceof TeamAreaEditorInput) {
    		TeamAreaEditorInput teamAreaEditorInput = (TeamAreaEditorInput) input;
    		IProcessAreaWorkingCopy workingCopy = teamAreaEditorInput.getProcessAreaWorkingCopy();

    		ITeamArea teamArea = (ITeamArea) workingCopy.getUnderlyingProcessArea();
    		MultiStatus multiStatus = null;
    		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.team.process.ide.ui", "internalTeamAreaSaveParticipant"); //$NON-NLS-1$ //$NON-NLS-2$
			monitor.beginTask("", 100*configurationElements.length); //$NON-NLS-1$
    		try {
	    		for (int i = 0; i < configurationElements.length; ++i) {
	    			IConfigurationElement configurationElement = configurationElements[i];
					try {
						ITeamAreaSaveParticipant teamAreaSaveParticipant = (ITeamAreaSaveParticipant) configurationElement.createExecutableExtension("class"); //$NON-NLS-1$
						IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100);
						IStatus participantStatus = teamAreaSaveParticipant.teamAreaSaved(teamArea, subMonitor);
						subMonitor.done();
						if (participantStatus != null && !participantStatus.isOK()) {
							if (multiStatus == null) {
								// The wrapper takes the first failing participant's message; later
								// failures are merged into it.
								multiStatus = new MultiStatus("com.ibm.team.process.ide.ui", 1, participantStatus.getMessage(), null); //$NON-NLS-1$
							}
							multiStatus.merge(participantStatus);
						}
					} catch (CoreException e) {
						ProcessIdeUIPlugin.getDefault().log(e.getStatus());
					}
	    		} 
    		} finally {
    			monitor.done();
    		}
    		if (multiStatus != null) {
    			IStatus status = multiStatus;
    			IStatus[] children = multiStatus.getChildren();
    			// With exactly one failure that child status is shown directly instead of the
    			// wrapper; with several the combined MultiStatus is shown.
    			if (children != null && children.length == 1)
    				status = children[0];
    			setStatus(status.getMessage(), status);
    		}
    	}
    }
}
