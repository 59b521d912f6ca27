/*
 * Editor for a project area: a form editor with an overview page, links, process configuration, a
 * process specification source page, access control and pages contributed through the
 * "internalProjectAreaEditorPages" extension point. The header's NamePart gets a Navigator, whose
 * links open the area in the team organization view or the web dashboard, and a Refresher, which
 * reloads the working copy or retries a failed load. The editor input drives everything: a
 * ProcessItemEditorInput means a loaded area, a ProjectAreaEditorInputFuture means loading is
 * still running, and anything else is treated as a ProjectAreaEditorErrorInput. Whenever a loaded
 * input is set, saved or refreshed, the remote process provider cache status is turned into a
 * warning or error in the status area.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectLinkListWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.client.workingcopies.ProcessProviderWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaWorkingCopy;
import com.ibm.team.process.internal.common.ProcessProviderCacheItem;
import com.ibm.team.process.internal.common.enterprise.util.ProcessProviderCacheMessageUtil;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.OpenDashboardAction;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.ShowInTeamOrganizationAction;
import com.ibm.team.process.internal.ide.ui.editors.form.AccessControlPage;
import com.ibm.team.process.internal.ide.ui.editors.form.ProcessConfigurationPage;
import com.ibm.team.process.internal.ide.ui.editors.form.ProjectAreaLinksPage;
import com.ibm.team.process.internal.ide.ui.settings.ProcessSpecificationEditor;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class ProjectAreaEditor extends AbstractProcessAreaEditor {

	/**
	 * The id of the Access Control page
	 */
	public static final String ACCESS_CONTROL_ID = "accessControl"; //$NON-NLS-1$
	
	/**
	 * Refresh action for the header's NamePart. Its behaviour depends on the current editor
	 * input's kind.
	 */
	private class Refresher implements IRefreshable {
		public void refresh() {
			IEditorInput editorInput = getEditorInput();
			if (editorInput instanceof ProcessItemEditorInput) {
				ProcessItemEditorInput input = (ProcessItemEditorInput) editorInput;
				final IProcessItemWorkingCopy wc = input.getWorkingCopy();
				if (wc != null) {
					// If the editor is dirty, ask for confirmation 
					if (isDirty()) {
						// Cancelling the confirmation leaves the working copy and any unsaved
						// edits untouched.
						if (!MessageDialog.openConfirm(getEditorSite().getShell(), Messages.ProjectAreaEditor_12, Messages.ProjectAreaEditor_13))
							return;
					}
					// clear out any messages from the status bar.
					asyncSetStatus(null, null);
					// The status is cleared before the refresh so a message from an earlier load
					// does not outlive it. The source page's model and the configuration page are
					// then brought in line with the refreshed working copy.
					runLongOperation(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException {
							wc.asyncRefresh();
						}
					});
					// The cast assumes the source page is always a ProcessSpecificationEditor. The
					// model may still be null, so reconcile is skipped in that case.
					ProcessSpecificationEditor specificationEditor = (ProcessSpecificationEditor) getSourcePage();
					ProcessSpecificationEditorModel model = specificationEditor.getSpecificationModelHandle();
					if (model != null) {
						model.reconcile();
					}
					
					ProcessConfigurationPage configurationPage = getConfigurationPage();
					if (configurationPage != null) {
						configurationPage.updateUI();
					}
					
					// The provider cache status can change with a refresh, so the remote process
					// message is recomputed here.
					checkForRemoteEnterpriseProcessMessage(wc);
				}
			} else if (editorInput instanceof ProcessItemEditorInputFuture) {
				// still waiting for an input - do nothing
				return;
			} else {
				// Any other input is the result of a failed load. Only the first page is kept
				// before a new load attempt starts.
				if (getPageCount() > 1) {
					// need to clear out the pages from the failed attempt
					// note, removePage() fires off a pageRemoved event - hence
					// need to use a while here, otherwise we screw up the index
					while (pages.size() > 1) {
						removePage(1);
					}
				}
				// The cast assumes the input is a ProjectAreaEditorErrorInput. The retry future
				// gets an empty active page id, so no particular page is requested on reload.
				IProjectAreaHandle projectItemHandle = (IProjectAreaHandle) ((ProjectAreaEditorErrorInput) editorInput).getItemHandle();				
				ProjectAreaEditorInputFuture future = new ProjectAreaEditorInputFuture(projectItemHandle, ""); //$NON-NLS-1$
				// clear out any messages from the status bar.
				asyncSetStatus(null, null);
				editorDirtyStateChanged();				
				// The editor registers as the future's loading listener, so the editor itself
				// picks up the result of the new load.
				future.addLoadingListener(ProjectAreaEditor.this);
			}
		}
	}
	
	/**
	 * Header links that act on the current project area working copy; setInput replaces that
	 * working copy.
	 */
	private class Navigator implements INavigator {
		private Link fShowInExplorer;
		private Link fOpenWebUI;
		private IProjectAreaWorkingCopy fWorkingCopy;
		
		public void createControl(Composite navigatorContainer, FormToolkit toolkit)
		{
			navigatorContainer.setLayout(new RowLayout(SWT.HORIZONTAL));

			fShowInExplorer = new Link(navigatorContainer, SWT.NONE);
			fShowInExplorer.setText(NLS.bind("<a>{0}</a> ", Messages.ProjectAreaEditor_1)); //$NON-NLS-1$
			fShowInExplorer.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{
					// The links are enabled only while fWorkingCopy is non-null, so the click
					// handlers can dereference it.
					ShowInTeamOrganizationAction action = 
						new ShowInTeamOrganizationAction(fWorkingCopy.getUnderlyingProcessArea(), 
							ProjectAreaEditor.this); 
					action.run();
				}
			});
			
			fOpenWebUI = new Link(navigatorContainer, SWT.NONE);
			fOpenWebUI.setText(NLS.bind("<a>{0}</a> ", Messages.ProjectAreaEditor_0)); //$NON-NLS-1$
			fOpenWebUI.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					OpenDashboardAction opener = new OpenDashboardAction((IProjectArea) fWorkingCopy.getUnderlyingProcessArea());
					opener.run(null);
				}
			});
		}

		/**
		 * Any input that is not an IProjectAreaWorkingCopy, including null, clears the working
		 * copy and disables both links. The disposal checks let setInput run before createControl
		 * or after the widgets are gone.
		 */
		public void setInput(Object workingCopy)
		{
			fWorkingCopy = null;
			if (workingCopy instanceof IProjectAreaWorkingCopy)
				fWorkingCopy = (IProjectAreaWorkingCopy)workingCopy;
			if (fShowInExplorer != null && !fShowInExplorer.isDisposed())
				fShowInExplorer.setEnabled(fWorkingCopy != null);
			if (fOpenWebUI != null && !fOpenWebUI.isDisposed())
				fOpenWebUI.setEnabled(fWorkingCopy != null);
		}
	}

	/**
	 * The name part is stored in fNamePart before it is wrapped in a section. The section's
	 * control is then installed as the form head client.
	 */
	protected void createHeaderContents(IManagedForm headerForm)
	{
		fNamePart = createNamePart();
		NamePartSection headerSection = new NamePartSection(fNamePart);
		Control headClient = TeamFormPartContainer.setup(headerSection, headerForm, headerForm.getForm().getForm().getHead());
		headerForm.addPart(headerSection);
		headerForm.getForm().setHeadClient(headClient);
	}
	
	protected NamePart createNamePart()
	{
		return new NamePart(Messages.ProjectAreaEditor_4, new Navigator(), new Refresher(), this); 
	}
	
	protected ProcessItemOverviewPage createOverviewPage() {
		return new ProjectAreaPage(this,"processAreaOverview",Messages.ProjectAreaEditor_5); //$NON-NLS-1$
	}

	protected String getOverviewPageId() {
		return "processAreaOverview"; //$NON-NLS-1$
	}
	
	protected String[] computeShowInTargetIds() {
		return new String[] {"com.ibm.team.process.projectAreaExplorer" }; //$NON-NLS-1$
	}
	
	@Override
	protected Composite createPageContainer(Composite parent) {
		HelpContextIds.hookHelpListener(parent,"com.ibm.team.process.ide.ui.csh_project_area_editor"); //$NON-NLS-1$
		return super.createPageContainer(parent);
	}
	
	/**
	 * The casts assume the input is a ProcessAreaEditorInput whose working copy wraps an
	 * IProjectArea. A PartInitException is logged, and any page not yet added when it is thrown is
	 * skipped.
	 */
	protected void addFormPages() {
		ProcessAreaEditorInput input = (ProcessAreaEditorInput) getEditorInput();
		try {
			addPage(new ProjectAreaLinksPage(this,"links",Messages.ProjectAreaEditor_2)); //$NON-NLS-1$
			addPage(new ProcessConfigurationPage(this,"processConfiguration",Messages.ProjectAreaEditor_6)); //$NON-NLS-1$
			addPage(new ProcessSpecificationEditor(),(ProcessSpecificationEditorInput) input.getAdapter(ProcessSpecificationEditorInput.class));
			addPage(new AccessControlPage(this,ACCESS_CONTROL_ID,Messages.ProjectAreaEditor_14));
			
			// Index 3 is assumed to hold the specification editor. getContentOutlineForPage and
			// setActivePage use the same index, so adding or reordering pages before it breaks all
			// three.
			setPageText(3, Messages.ProjectAreaEditor_7); 
			addContributedPages((IProjectArea)input.getProcessAreaWorkingCopy().getUnderlyingProcessArea());
		} catch (PartInitException x) {
			ProcessIdeUIPlugin.getDefault().log(x.getStatus());
		}
	}
	
	/**
	 * Creates one page per extension element, and each factory supplies both the editor and its
	 * input for this project area.
	 */
	private void addContributedPages(IProjectArea projectArea) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configurationElements = registry.getConfigurationElementsFor("com.ibm.team.process.ide.ui","internalProjectAreaEditorPages"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < configurationElements.length; i++) {
			IConfigurationElement configurationElement = configurationElements[i];
			try {
				// A CoreException from one factory or its page is logged, and that contribution
				// alone is skipped; the loop goes on with the rest.
				IProjectAreaEditorEditorPageFactory factory = (IProjectAreaEditorEditorPageFactory) configurationElement.createExecutableExtension("factoryClass"); //$NON-NLS-1$
				IEditorInput input = factory.createEditorInput(projectArea);
				IEditorPart page = factory.createEditor(this);
				int newlyAddedIndex = addPage(page,input);
				String name = configurationElement.getAttribute("name"); //$NON-NLS-1$
				// A contribution without a "name" attribute gets a generic tab label.
				if (name == null)
					name = Messages.ProjectAreaEditor_11; 
				setPageText(newlyAddedIndex,name);
			} catch (CoreException e) {
				// the extension failed to initialize, log it and ignore it
				ProcessIdeUIPlugin.getDefault().log(e.getStatus());
			}
		}
	}

	@Override
	protected IContentOutlinePage getContentOutlineForPage(int pageIndex) {
		// Only the specification page (index 3) has an outline, taken from the active nested
		// editor; every other page returns null.
		if (pageIndex == 3) {
			// delegate to the source page currently contained by the editor.
			return (IContentOutlinePage) getActiveEditor().getAdapter(IContentOutlinePage.class);
		}
		return null;
	}
	
	/**
	 * Returns the active page as is when it already has the requested id, which avoids a page
	 * switch.
	 */
	public IFormPage setActivePage(String pageId) {
		// if the input has changed, we may no longer contain the requested page,
		// need to check to see if the active page has changed
		IFormPage activePageInstance = getActivePageInstance();
		if (activePageInstance != null) {
			if (activePageInstance.getId().equals(pageId)) {
				return activePageInstance;
			}
		}
		// A null result means no form page has this id. For the specification editor's id, the
		// code falls back to index 3, provided at least four pages exist. The method still returns
		// null in that case.
		IFormPage formPage = super.setActivePage(pageId);
		if (formPage == null) {
			if (pageId.equals("com.ibm.team.process.ProcessSpecificationEditor")) { //$NON-NLS-1$
				if (getActivePage() != 3) {
					// if we are already on the page, don't bother trying to set it to be the active page
					 if (getPageCount() > 3) {
						 setActivePage(3);
					 }
				}
			}
		}
		return formPage;
	}
	
	/**
	 * A null save status is treated like a successful save. Only ERROR severity stops the
	 * follow-up checks; WARNING and INFO go on.
	 */
	protected void editorSaved(IStatus saveStatus) {
		super.editorSaved(saveStatus);
		if (saveStatus != null) {
			// nothing more to report after a failed save
			if (saveStatus.getSeverity() == IStatus.ERROR) {
				return;
			}
		}
		// The casts assume a loaded input always wraps a project area working copy.
		IEditorInput editorInput = getEditorInput();
		if (editorInput instanceof ProcessItemEditorInput) {
			ProcessItemEditorInput pdei = (ProcessItemEditorInput) editorInput;
			IProjectAreaWorkingCopy workingCopy = (IProjectAreaWorkingCopy) pdei.getWorkingCopy();
			IProjectLinkListWorkingCopy links = workingCopy.getLinks();
			IStatus linkSaveStatus = links.getBackLinkSaveStatus();
			if (linkSaveStatus != null) {
				setStatus(linkSaveStatus.getMessage(), linkSaveStatus);
			}
			// This runs after the back-link status is set. A cache status of 3 or 4 therefore
			// replaces the back-link message in the status area.
			checkForRemoteEnterpriseProcessMessage(workingCopy);
		}
	}
	
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		if (input instanceof ProcessItemEditorInput) {
			checkForRemoteEnterpriseProcessMessage(((ProcessItemEditorInput) input).getWorkingCopy());
		}
	}
	
	/**
	 * Acts only when the working copy's process provider is a ProcessProviderCacheItem. Status
	 * code 3 gives a warning and status code 4 gives an error, each carrying the message built
	 * from the cache item. Any other code leaves the current status unchanged.
	 */
	protected void checkForRemoteEnterpriseProcessMessage(IProcessItemWorkingCopy workingCopy) {
		if (workingCopy instanceof ProjectAreaWorkingCopy) {
			ProjectAreaWorkingCopy pawc = (ProjectAreaWorkingCopy) workingCopy;
			ProcessProviderWorkingCopy processProvider = pawc.getProcessProvider();
			if (processProvider != null) {
				if (processProvider.getProcessProvider() instanceof ProcessProviderCacheItem) {
					ProcessProviderCacheItem cache = (ProcessProviderCacheItem)processProvider.getProcessProvider();
					if (cache.getStatusCode() == 3) {
						String message = ProcessProviderCacheMessageUtil.getMessage(cache);
						setStatus(Messages.ProjectAreaEditor_15, new Status(IStatus.WARNING, "com.ibm.team.process.ide.ui", 0, message, null)); //$NON-NLS-1$
					} else if (cache.getStatusCode() == 4) {
						String message = ProcessProviderCacheMessageUtil.getMessage(cache);
						setStatus(Messages.ProjectAreaEditor_16, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, message, null)); //$NON-NLS-1$
					}
				}
			}
		}
	}
	
}
