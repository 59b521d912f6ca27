/*
 * Builds a two-column process configuration page: a tree of process aspects on the left and a
 * details section on the right for the selected aspect. Selecting an aspect retitles the details
 * section. If the aspect names a license operation, a background job checks the license against
 * the editor's repository and, when it is denied, writes a dark-red notice into the title. A
 * process model change listener only marks the page stale while another editor page is showing,
 * and the editor's page-changed listener then refreshes the details. dispose unregisters that
 * listener and disposes the model provider created in createFormContent.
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

/**
 * Form page to configure process.
 */
public class ProcessConfigurationPage extends TeamFormPage implements IProcessConfigurationPage {

    	
	static {
        /*
         * Restrict external schema access to platform and file URIs unless
         * a more restrictive value has already been set.
         */
        String accessExternalSchemaProp = System.getProperty("javax.xml.accessExternalSchema");
        // Runs once when the class loads and changes a JVM-wide system property: an unset value or
        // "all" becomes "platform,file", and any other value is left as it is.
        if (accessExternalSchemaProp == null || accessExternalSchemaProp.equals("all")) {
            System.setProperty("javax.xml.accessExternalSchema","platform,file");
        }
	}
    
	
	/**
	 * Title the details section shows when there is no single aspect selected; selectionChanged
	 * also compares against it, so returning to no selection restores this text.
	 */
	private static final String DEFAULT_DETAILS_TEXT = Messages.ProjectAreaProcessConfigurationPage_0;
	
	private ProcessAspectsPart fAspectsPart;
	private ProcessAspectDetailsPart fDetailsPart;
	private Composite fBody;
	private SpecificationModelProvider fSpecificationModelProvider;
	/**
	 * Set by the model listener only while another page is selected; cleared in updateUI, and only
	 * once the details part exists.
	 */
	private boolean fNeedsUpdate;
	
	private IProcessModelChangeListener fProcessModelChangeListener = new IProcessModelChangeListener() {
	
		public void modelChanged(ProcessModelChangeEvent event) {
			// Changes that arrive while this page is the selected one set no flag; only changes
			// seen while the user is on another page mark it stale.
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
		// Help context depends on the item handle type: a team area gets team customization help,
		// a process definition gets template help, and anything else keeps the default process
		// configuration id.
		String helpContextId = "com.ibm.team.process.ide.ui.csh_process_config";
		if (input instanceof AbstractItemEditorInput) {
			IItemHandle itemHandle = ((AbstractItemEditorInput) input).getItemHandle();
			if (itemHandle instanceof ITeamAreaHandle) {
				helpContextId = "com.ibm.team.process.ide.ui.csh_team_process_customization";
			} else if (itemHandle instanceof IProcessDefinitionHandle) {
				helpContextId = "com.ibm.team.process.ide.ui.csh_template_config";
			}
		}
		HelpContextIds.hookHelpListener(scrolledForm, helpContextId);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).spacing(10, 10).applyTo(fBody);
		// Fires on every page switch in the editor, not only switches to this page, so a stale
		// flag is consumed by whichever switch comes next.
		getEditor().addPageChangedListener(new IPageChangedListener() {

			public void pageChanged(PageChangedEvent event) {
				if (fNeedsUpdate) {
					updateUI();
				}
			}
		});
		
		
		// The cast requires the owning editor to be an AbstractProcessItemEditor. fBody is already
		// assigned at this point, which the model listener registered next passes to
		// DisplayHelper.
		fSpecificationModelProvider = new SpecificationModelProvider((AbstractProcessItemEditor) getEditor());
		fSpecificationModelProvider.getProcessModelHandle().addModelChangeListener(fProcessModelChangeListener);
		
		if (input instanceof ProjectAreaEditorInput) {
			((ProjectAreaEditorInput) input).removeProcessProviderWorkingCopyListener();
		}
		
		fAspectsPart = new ProcessAspectsPart(fSpecificationModelProvider);
		final TeamFormSectionPart aspectsSection = new TeamFormSectionPart(managedForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.ProjectAreaProcessConfigurationPage_1, 
				new TeamFormPart[] { fAspectsPart });
		// The aspects section grabs only vertical space, while the details section below grabs
		// both directions, so extra width goes to the details.
		GridDataFactory.fillDefaults().grab(false, true).applyTo(aspectsSection.getSection());
		addPart(aspectsSection);
		aspectsSection.setFormInput(getEditorInput());
		
		fDetailsPart = new ProcessAspectDetailsPart(managedForm);
		// The details part follows the aspects tree's selection provider, so the two parts share
		// one selection source.
		fDetailsPart.setSelectionProvider(fAspectsPart.getSelectionProvider());
		final TeamFormSectionPart detailsSection = new TeamFormSectionPart(managedForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, DEFAULT_DETAILS_TEXT, 
				new TeamFormPart[] { fDetailsPart }) {
			// Dirty state of the details section comes only from the details part, not from the
			// default section logic.
			@Override
			public boolean isDirty() {
				return fDetailsPart.isDirty();
			}
		};
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsSection.getSection());
		addPart(detailsSection);
		detailsSection.setFormInput(getEditorInput());
		// Any property change from the details part tells the managed form to recompute its dirty
		// state, which lets edits in an aspect editor mark the editor dirty.
		fDetailsPart.addPropertyChangeListener(new IPropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent event) {
				managedForm.dirtyStateChanged();
			}
		});
		fAspectsPart.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			// Counter bumped on every title change. A license result is applied only if its ticket
			// still matches. Example: select A (ticket 1, job starts), then select B (ticket 2);
			// when A's denial arrives carrying ticket 1, isCurrent(1) is false and B's title
			// stays.
			private int fTicket;
			class UITitleUpdater implements Runnable {
				private int fInvocationTicket;
				private String fText;
				private final TeamFormSectionPart detailsSection;
				private final IManagedForm managedForm;

				public UITitleUpdater(int invocationTicket, String text, TeamFormSectionPart detailsSection, IManagedForm managedForm) {
					this.detailsSection = detailsSection;
					this.managedForm = managedForm;
					fInvocationTicket = invocationTicket;
					fText = text;
				}
				
				public void run() {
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
			// Only a single selected AbstractProcessAspect yields its name; an empty selection, a
			// multiple selection or another element type yields the default text. If the text is
			// unchanged, for example when the same aspect is reselected, nothing happens: no
			// ticket bump and no license check.
			public void selectionChanged(final SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				AbstractProcessAspect processAspect = null;
				if (sel.size() == 1) {
					Object firstElement = sel.getFirstElement();
					if (firstElement instanceof AbstractProcessAspect) {
						processAspect = (AbstractProcessAspect) firstElement;
					}
				}
				String text = processAspect != null ? processAspect.getName() : DEFAULT_DETAILS_TEXT;
				final String oldText = detailsSection.getSection().getText();
				if (!text.equals(oldText)) {
					fTicket++;
					detailsSection.getSection().setText(text);
					// Resets the title colour to the aspects section's colour, clearing any dark
					// red left by a previously denied aspect.
					detailsSection.getSection().setTitleBarForeground(aspectsSection.getSection().getTitleBarForeground());
					detailsSection.getSection().layout();
					managedForm.reflow(true);
					
					// if the selection has changed then asynchronously
					// determine whether the new process aspect is licensed 
					if (processAspect != null) {
						asyncUpdateLicenseInformation(fTicket, processAspect);
					}
					
				}				
				
			}
			private void asyncUpdateLicenseInformation(int ticket, final AbstractProcessAspect processAspect) {
	           // Get the license operation ID from the processAspect.  If it is 
	            // not provided then we can simply return.
	            final String licenseOperationId = processAspect.getLicenseOperationId();
	            // No job is scheduled when the aspect has no license operation or no repository
	            // can be found, so the title keeps the plain aspect name.
	            if (licenseOperationId == null) return;

	            // get the team repository from the editor input
	            final ITeamRepository repository = getTeamRepository();
	            if (repository == null) return;
	            
	            Job licenseJob = new Job(Messages.ProcessConfigurationPage_0){

	                protected IStatus run(IProgressMonitor monitor) {
		                // check for license
		                ILicenseClient licenseClient = (ILicenseClient)repository.getClientLibrary(ILicenseClient.class);  
		                // Starts as granted so that only LicenseNotGrantedException marks a
		                // denial; any other TeamRepositoryException leaves the title untouched.
		                Boolean granted = Boolean.TRUE;
		                try{
		                	
		                    licenseClient.assertLicense(licenseOperationId, monitor);
		                }
		                catch(LicenseNotGrantedException e){
		                    granted = Boolean.FALSE;
		                }
		                catch(TeamRepositoryException e){
		                    // The license check failed, so we do no know if it is allowed we do nothing
		                }
		                if (!granted) {
	                		// The UI change is posted to the display of the details section and
	                		// carries the ticket captured when the job was created, so a newer
	                		// selection wins.
	                		DisplayHelper.asyncExec(detailsSection.getSection(), new UITitleUpdater(ticket, NLS.bind(Messages.ProcessConfigurationPage_1, new Object[] {processAspect.getName(), processAspect.getUnsupportedByLicenseMessage()}), detailsSection, managedForm));
		                }
	                    return Status.OK_STATUS;
	                }
	                
	            };
	            // A non-user job runs in the background without the progress dialog Eclipse shows
	            // for user jobs.
	            licenseJob.setUser(false);
	            licenseJob.schedule();
	            
	        }

			private ITeamRepository getTeamRepository() {
				FormEditor formEditor = getEditor();
				final IEditorInput input = formEditor.getEditorInput();
				// A repository is found only when the input is a ProcessContainerEditorInput whose
				// item handle origin is an ITeamRepository; in every other case this returns null.
				if (input instanceof ProcessContainerEditorInput) {
					ProcessContainerEditorInput pcei = (ProcessContainerEditorInput) input;
					Object origin = pcei.getItemHandle().getOrigin();
					if (origin instanceof ITeamRepository) {
						return (ITeamRepository) origin;
					}
				}
				return null;
			}

			
		});
		
		// Lays out the body once, after both sections have been added with their grid data.
		fBody.layout();
		
	}
	
    public void editorAboutToBeSaved() {
    	// Commits pending details edits before a save so that they are included; the null check
    	// covers a page whose content was never created.
    	if (fDetailsPart != null) {
    		fDetailsPart.commit();
    	}
    }
    
	public void selectAndReveal(List/* <IterationStructureProxyElement> */ iterationStructureProxyElementPath) {
		// Unlike the other accessors this has no null check, so it requires createFormContent to
		// have run first.
		fAspectsPart.selectAndReveal(iterationStructureProxyElementPath);
	}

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
	
	/**
	 * Also called from the page-changed listener whenever fNeedsUpdate is set.
	 */
	public void updateUI() {
		if (fDetailsPart != null) {
			fDetailsPart.updateUI();
			fNeedsUpdate = false;
		}
	}
	
	public void dispose() {
		// The null check covers a page that was disposed without its content ever being created.
		super.dispose();
		if (fSpecificationModelProvider != null) {
			fSpecificationModelProvider.getProcessModelHandle().removeModelChangeListener(fProcessModelChangeListener);
			fSpecificationModelProvider.dispose();
		}
	}

}
