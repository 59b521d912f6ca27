/*
 * Builds a two-column form page with an aspects section on the left and a details section on the
 * right that shows the aspect selected on the left. A selection change retitles the details
 * section and, when the aspect has a license operation id, starts a background job that checks the
 * license. If that check is denied, the title is shown in dark red with a message. A ticket
 * counter makes sure a late job result cannot overwrite the title of a newer selection. Model
 * changes that arrive while another page is showing set fNeedsUpdate, and the next page change
 * refreshes the details. dispose removes the model listener and disposes the provider.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.ide.ui.IProcessConfigurationPage;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInput;
import com.ibm.team.process.internal.ide.ui.editors.AbstractProcessItemEditor;
import com.ibm.team.process.internal.ide.ui.editors.ProcessContainerEditorInput;
import com.ibm.team.process.internal.ide.ui.editors.ProjectAreaEditorInput;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class ProcessConfigurationPage extends TeamFormPage implements
		IProcessConfigurationPage {
	
	private static final String DEFAULT_DETAILS_TEXT = Messages.ProjectAreaProcessConfigurationPage_0;

	private ProcessAspectsPart fAspectsPart;
	private ProcessAspectDetailsPart fDetailsPart;
	private Composite fBody;
	private SpecificationModelProvider fSpecificationModelProvider;
	/**
	 * Set when the model changes while another page is selected, and cleared by updateUI. It
	 * defers the refresh until a page switch.
	 */
	private boolean fNeedsUpdate;
	
	private IProcessModelChangeListener fProcessModelChangeListener = new IProcessModelChangeListener() {
		public void modelChanged(ProcessModelChangeEvent event) {
			// The check runs through DisplayHelper on fBody. The flag is set only when this page
			// is not the one showing.
			DisplayHelper.updateControl(fBody, new Runnable() {
				public void run() {
					if (getEditor().getSelectedPage() != ProcessConfigurationPage.this) {
						fNeedsUpdate = true;
					}					
				}
			});
		}	
	};

	public ProcessConfigurationPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	protected void createFormContent(final IManagedForm managedForm) {
		ScrolledForm scrolledForm = managedForm.getForm();
		fBody = scrolledForm.getBody();
		IEditorInput input = getEditorInput();

		// Default help context, replaced when the input's item is a team area or a process
		// definition.
		String helpContextId = "com.ibm.team.process.ide.ui.csh_process_config"; //$NON-NLS-1$
		if (input instanceof AbstractItemEditorInput) {
			IItemHandle itemHandle = ((AbstractItemEditorInput) input).getItemHandle();
			if (itemHandle instanceof ITeamAreaHandle) {
				helpContextId = "com.ibm.team.process.ide.ui.csh_team_process_customization"; //$NON-NLS-1$
			} else if (itemHandle instanceof IProcessDefinitionHandle) {
				helpContextId = "com.ibm.team.process.ide.ui.csh_template_config"; //$NON-NLS-1$
			}
		}
		
		HelpContextIds.hookHelpListener(scrolledForm, helpContextId);
		
		GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).spacing(10, 10).applyTo(fBody);
		
		// Fires on every page change of the editor but refreshes only when fNeedsUpdate is set,
		// for example after a model change made while another page was active.
		getEditor().addPageChangedListener(new IPageChangedListener() {
			public void pageChanged(PageChangedEvent event) {
				if (fNeedsUpdate) {
					updateUI();
				}
			}
		});
		
		fSpecificationModelProvider = new SpecificationModelProvider((AbstractProcessItemEditor) getEditor());
		// The listener is added to the provider's model handle, and dispose removes it from that
		// same handle before disposing the provider.
		fSpecificationModelProvider.getProcessModelHandle().addModelChangeListener(fProcessModelChangeListener);
		
		if (input instanceof ProjectAreaEditorInput) {
			// the editor input stops listening to the process provider working copy
			((ProjectAreaEditorInput)input).removeProcessProviderWorkingCopyListener();
		}
		
		fAspectsPart = new ProcessAspectsPart(fSpecificationModelProvider);

		final TeamFormSectionPart aspectsSection = new TeamFormSectionPart(managedForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.ProjectAreaProcessConfigurationPage_1, 
														new TeamFormPart[] { fAspectsPart });
		GridDataFactory.fillDefaults().grab(false, true).applyTo(aspectsSection.getSection());
		addPart(aspectsSection);
		aspectsSection.setFormInput(getEditorInput());
		
		fDetailsPart = new ProcessAspectDetailsPart(managedForm);
		// The details part follows the aspects part's selection provider, so fAspectsPart must be
		// created first.
		fDetailsPart.setSelectionProvider(fAspectsPart.getSelectionProvider());
		
		final TeamFormSectionPart detailsSection = new TeamFormSectionPart(managedForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, DEFAULT_DETAILS_TEXT, 
														new TeamFormPart[] { fDetailsPart }) {
			// The section reports dirty exactly when the details part has uncommitted edits.
			public boolean isDirty() {
				return fDetailsPart.isDirty();
			}
		};
		GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsSection.getSection());		
		addPart(detailsSection);
		detailsSection.setFormInput(getEditorInput());
		
		// Any property change in the details part makes the managed form recompute its dirty
		// state.
		fDetailsPart.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				managedForm.dirtyStateChanged();
			}			
		});
		
		fAspectsPart.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			// Incremented each time the details title changes. For example, select A (ticket 1,
			// job starts), then select B (ticket 2). A's job then reports a denial, but its
			// updater holds ticket 1, which is not 2, so the title keeps showing B.
			private int fTicket;
			
			class UITitleUpdater implements Runnable {
				
				private int fInvocationTicket;
				private String fText;

				public UITitleUpdater(int invocationTicket, String text) {
					fInvocationTicket = invocationTicket;
					fText = text;
				}

				public void run() {
					// A stale ticket means the user has selected something else since this job
					// started, so the update is dropped.
					if (isCurrent(fInvocationTicket)) {
						detailsSection.getSection().setText(fText);
						detailsSection.getSection().setTitleBarForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
						detailsSection.getSection().layout();
						managedForm.reflow(true);
					}
				}
				
			}

			private boolean isCurrent(int ticket) {
				if (ticket == fTicket) {
					return true;
				}
				return false;
			}

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				AbstractProcessAspect processAspect = null;
				// An empty selection, a multi-selection or a non-aspect element all leave
				// processAspect null, which shows the default title.
				if (sel.size() == 1) {
					Object firstElement = sel.getFirstElement();
					if (firstElement instanceof AbstractProcessAspect) {
						processAspect = (AbstractProcessAspect)firstElement;
					}
				} 
				
				String text = (processAspect == null) ? DEFAULT_DETAILS_TEXT : processAspect.getName();
				String oldText = detailsSection.getSection().getText();
				// If the title text is unchanged, nothing happens: the ticket is not bumped and no
				// license check runs. This applies when the same aspect is reselected, or when two
				// aspects share a name.
				if (!text.equals(oldText)) {
					fTicket ++;
					detailsSection.getSection().setText(text);
					// Copies the aspects section's colour, which undoes any dark-red title left by
					// an earlier denied license.
					detailsSection.getSection().setTitleBarForeground(aspectsSection.getSection().getTitleBarForeground());
					detailsSection.getSection().layout();
					managedForm.reflow(true);
					
					if (processAspect != null) {
						asyncUpdateLicenseInformation(fTicket, processAspect);
					}
				}
			}

			private void asyncUpdateLicenseInformation(final int ticket, final AbstractProcessAspect processAspect) {
				final String licenseOperationId = processAspect.getLicenseOperationId();
				// Aspects without a license operation id need no check.
				if (licenseOperationId == null) {
					return;
				}
				
				final ITeamRepository repository = getTeamRepository();
				if (repository == null) {
					return; // no repository, skip the license check
				}
				
				Job licenseJob = new Job(Messages.ProcessConfigurationPage_0) { 
					protected IStatus run(IProgressMonitor monitor) {				
						ILicenseClient licenseClient = (ILicenseClient)repository.getClientLibrary(ILicenseClient.class);
						// Starts as granted. Only LicenseNotGrantedException turns it false; other
						// repository exceptions are swallowed, so no warning is shown in that
						// case.
						Boolean granted = Boolean.TRUE;
						try {
							licenseClient.assertLicense(licenseOperationId, monitor);	
						} catch (LicenseNotGrantedException e) {
							granted = Boolean.FALSE;				
						} catch (TeamRepositoryException e) {				
						}
						if (!granted) {
							// The title update runs asynchronously through DisplayHelper on the
							// section, and it still has to pass the ticket check.
							DisplayHelper.asyncExec(detailsSection.getSection(), new UITitleUpdater(ticket, NLS.bind(Messages.ProcessConfigurationPage_1, new Object[] { processAspect.getName(), processAspect.getUnsupportedByLicenseMessage() }) ));
						}
						return Status.OK_STATUS;
					}
				};
		    	// A non-user job, so Eclipse opens no progress dialog for it.
		    	licenseJob.setUser(false);
		    	licenseJob.schedule();
			}

			/**
			 * @return the repository associated with this editor
			 */
			private ITeamRepository getTeamRepository() {
				// The repository is the origin of the input's item handle. Any other input type,
				// or a non-repository origin, yields null and skips the license check.
				FormEditor formEditor = getEditor();
				IEditorInput input = formEditor.getEditorInput();
				if (input instanceof ProcessContainerEditorInput) {
					ProcessContainerEditorInput pcei = (ProcessContainerEditorInput)input;
					Object origin = pcei.getItemHandle().getOrigin();
					if (origin instanceof ITeamRepository) {
						return (ITeamRepository)origin;
					}
				}
				return null;
			}
			
		});
			
		fBody.layout();
	}

	/**
	 * Commits pending detail edits so they become part of the save.
	 */
	public void editorAboutToBeSaved() {
		if (fDetailsPart != null) {
			fDetailsPart.commit();
		}
	}

	public void selectAndReveal(List iterationStructureProxyElementPath) {
		// fAspectsPart is assigned only in createFormContent, so this call depends on that method
		// having run first.
		fAspectsPart.selectAndReveal(iterationStructureProxyElementPath);
	}
	
	/**
	 * @see IProcessConfigurationPage#selectAndRevealAspect
	 */
	public void selectAndRevealAspect(List aspectPath) {
		if (fAspectsPart != null) {
			fAspectsPart.selectAndRevealAspect(aspectPath);
		}
	}

	public ProcessAspectEditor getCurrentAspectEditor() {
		if (fDetailsPart != null) {
			return fDetailsPart.getCurrentAspectEditor();
		}
		return null;
	}

	public void updateUI() {
		if (fDetailsPart != null) {
			// The flag is cleared only when the details part exists, so a pending update survives
			// until the form content has been created.
			fDetailsPart.updateUI();
			fNeedsUpdate = false;
		}
	}
	
	public void dispose() {
		// The provider is null if createFormContent never ran, hence the check before removing the
		// listener.
		super.dispose();
		if (fSpecificationModelProvider != null) {
			fSpecificationModelProvider.getProcessModelHandle().removeModelChangeListener(fProcessModelChangeListener);
			fSpecificationModelProvider.dispose();
		}
	}	

}
