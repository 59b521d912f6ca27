package com.ibm.team.process.ide.ui;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.client.workingcopies.ProcessProviderWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaWorkingCopy;
import com.ibm.team.process.internal.common.enterprise.IProcessProvider;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.editors.form.AbstractProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.ConfigurationDataAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.ConfigurationDataModel;
import com.ibm.team.process.internal.ide.ui.editors.form.RootAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.XMLUtil;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base editor for a configuration data aspect. It shows either the editing controls (the final
 * checkbox plus subclass controls) or a warning, depending on whether the data comes from a
 * process provider or has a delta in this project.
 */
public abstract class AbstractConfigurationDataAspectEditor extends ProcessAspectEditor {
	
    /**
     * Shared zero-length result, so callers can loop over related ids without a null check.
     */
    private static final String[] EMPTY_ARRAY = new String[0];

	/**
	 * Checkbox to mark this configuration as final/non-final
	 */
	private Button fFinalCheckbox;

	/**
	 * Widget container for controls that apply to this page. This container can be
	 * enabled/disabled as appropriate.
	 */
	private Composite fContainer;

	/**
	 * Container that houses specific, subclass-created controls
	 */
	private Composite fControlsContainer;

	/**
	 * Model for managing state for this page
	 */
	private ConfigurationDataModel fModel;

	/**
	 * Indicates that the current process element
	 * consumes configuration data from a process provider (enterprise pattern). This value determines
	 * how the control is initialized.
	 */
	private boolean fIsProcessConsumer;

	/**
	 * Indicates that the element (aspect) containing this editor has been
	 * configured in this project.
	 */
	private boolean fIsConfiguredInThisProject;

	/**
	 * Whether or not the containing aspect has configuration data delta
	 */
	private boolean fHasConfigDataDeltaInThisProject;
	
	/**
	 * Whether or not the containing aspect is configured in its parent process provider
	 */
	private boolean fIsConfigured;

	/**
	 * Parent of editor
	 */
	private Composite fParent;

	/**
	 * Form toolkit for creating controls
	 */
	private FormToolkit fToolkit;

	/**
	 * Process provider
	 */
	private IProcessProvider fProcessProvider;

	private boolean fIsProcessProviderRemote;

	private String fRemoteServerTitle;

	@Override
	public void createControls(Composite parent, FormToolkit toolkit) {
		// Parent and toolkit are kept so the controls can be disposed and rebuilt later by
		// revertAll and overrideProcessProvider.
		fParent = parent;
		fToolkit = toolkit;

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		parent.setLayout(layout);

		// Container at the top that holds the final checkbox or the warning message
		fContainer = toolkit.createComposite(parent);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 5;
		fContainer.setLayout(layout);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fContainer);

		// The controls container that holds per-page controls
		fControlsContainer = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fControlsContainer);

		// Reads the flags from computeAspectCharacteristics. Until that runs they are all false,
		// so the editor controls are built.
		if (shouldShowWarning()) {
			createWarningMessage();
		} else {
			createEditorControls();
		}
	}

	/**
	 * Returns <code>true</code> if the warning message should be shown, rather than editor controls
	 * 
	 * @return <code>true</code> if the warning message should be shown
	 */
	private boolean shouldShowWarning() {
		// A delta always wins: the warning is shown even when the project consumes no provider.
		if (fHasConfigDataDeltaInThisProject) {
			return true;
		}
		
		// A consumer with no local element for this aspect, whose provider does have data, sees
		// the warning and an override link instead of controls.
		if (fIsProcessConsumer && !fIsConfiguredInThisProject && fIsConfigured) {
			return true;
		}

		return false;
	}

	/**
	 * Creates the controls for editing
	 */
	private void createEditorControls() {
		// The checkbox lives in fContainer, where the warning also goes, so disposeControls clears
		// either form.
		createFinalCheckbox(fContainer, fToolkit);
		createControl(fControlsContainer, fToolkit);
	}

	/**
	 * Enables or disables the containers, the final checkbox and all controls
	 * nested in the control container.
	 * 
	 * @param enable
	 *            whether controls should be enabled.
	 */
	private void enableControls(boolean enable) {
		fContainer.setEnabled(enable);
		if (fFinalCheckbox != null) {
			fFinalCheckbox.setEnabled(enable);
		}
		fControlsContainer.setEnabled(enable);
		// Disabling a composite blocks input to its children but does not grey them out, so each
		// descendant is set explicitly.
		enableControls(fControlsContainer.getChildren(), enable);
	}

	private void enableControls(Control[] childControls, boolean enable) {
		for (Control control : childControls) {
			control.setEnabled(enable);
			if (control instanceof Composite) {
				enableControls(((Composite) control).getChildren(), enable);
			}
		}
	}

	/**
	 * Subclasses override this to return the set of ids for which the specific controls on the editor
	 * manage configuration data delta.
	 * 
	 * @return a list of ids, where each id is managed by the controls in this page
	 */
    public String[] getRelatedDataIds() {
        return EMPTY_ARRAY;
    }

	public boolean isProcessConsumer() {
		return fIsProcessConsumer;
	}

	@Override
	public void initAll(IProcessAspectEditorSite site, ProcessAspect aspect) {
		// fModel must exist before restoreState, which uses it. Subclass init runs only when
		// controls will be shown; otherwise it runs later in revertAll or overrideProcessProvider.
		super.init(site, aspect);
		
		fModel = new ConfigurationDataModel((ConfigurationDataAspect) aspect);
		restoreState();
		
		computeAspectCharacteristics(aspect);
		
		// Init specifics if we're not showing the warning
		if (!shouldShowWarning()) {
			init(site, aspect);
		}
	}

	private void computeAspectCharacteristics(ProcessAspect aspect) {
		// True when the site has data for this id, even if this project has no element of its own.
		fIsConfigured = getSite().getConfigurationData(getAspect().getId()) != null;
		fIsConfiguredInThisProject = aspect.getConfigurationElement() != null;
		fHasConfigDataDeltaInThisProject = hasConfigurationDataDelta(aspect);
		fIsProcessConsumer = false;
		
		IProcessContainerWorkingCopy container = aspect.getProcessContainerWorkingCopy();
		if (container instanceof IProjectAreaWorkingCopy) {
			// Assumes every IProjectAreaWorkingCopy here is a ProjectAreaWorkingCopy; any other
			// implementation makes this cast throw.
			ProcessProviderWorkingCopy pp = ((ProjectAreaWorkingCopy) container).getProcessProvider();
			if (pp != null) {
				fProcessProvider = pp.getProcessProvider();
				fIsProcessConsumer = pp.getUsesProcessProvider();
				fIsProcessProviderRemote = pp.isProcessProviderRemote();
				fRemoteServerTitle = pp.getRemoteServerTitle();
			}
		} else {
			fIsProcessConsumer = false;
		}
	}

	private boolean hasConfigurationDataDelta(ProcessAspect aspect) {
		if (!(aspect instanceof ConfigurationDataAspect)) {
			return false;
		}
		return ((ConfigurationDataAspect) aspect).hasConfigurationDataDeltaElement();
	}

	/**
	 * Sets the configuration data for the aspect represented by this page
	 */
	private void updateModel() {
		ModelElement modelElement = getSite().getConfigurationData(getAspect().getId());
		if (modelElement != null) {
			// Copies the provider's data into this project's aspect as XML, making it a local
			// configuration.
			getAspect().update(((ConfigurationDataElement) modelElement).toXML("", getLineDelimiter()), true); //$NON-NLS-1$
		}
		
		// Check for related configuration data
		String[] relatedDataIds = getRelatedDataIds();
		// Related ids are copied the same way. Ids with no data, or with no matching aspect in the
		// tree, are skipped.
		for (String id : relatedDataIds) {
			modelElement = getSite().getConfigurationData(id);
			if (modelElement != null) {
				ProcessAspect aspect = findAspectForId(id, getAspect());
				if (aspect != null) {
					aspect.update(((ConfigurationDataElement) modelElement).toXML("", getLineDelimiter()), true); //$NON-NLS-1$
				}
			}
		}
		
		// With a local element, shouldShowWarning no longer reports the consumer case.
		fIsConfiguredInThisProject = true;
	}
	
	private ProcessAspect findAspectForId(String id, ProcessAspect startingAspect) {
		if (startingAspect instanceof AbstractProcessAspect) {
			RootAspect rootAspect = ((AbstractProcessAspect) startingAspect).getRootAspect();
			return findChildForId(id, rootAspect);
		}
		return null;
	}

	/**
	 * Depth-first search from the root; the first match wins, and null means no aspect has this
	 * id.
	 */
	private ProcessAspect findChildForId(String id, AbstractProcessAspect rootAspect) {
		ProcessAspect foundAspect = rootAspect.getChildAspect(id);
		if (foundAspect != null) {
			return foundAspect;
		}
		
		for (AbstractProcessAspect child : rootAspect.getChildren()) {
			foundAspect = findChildForId(id, child);
			if (foundAspect != null) {
				return foundAspect;
			}
		}
		return null;
	}

	@Override
	public void revertAll() {
		// The model is reset first, and the old flags are captured before they are recomputed, so
		// the transitions below compare before and after.
		restoreState();
		boolean wasProcessConsumer = fIsProcessConsumer;
		boolean wasShowingWarning = shouldShowWarning();
		boolean hadConfigDataDelta = fHasConfigDataDeltaInThisProject;

		computeAspectCharacteristics(getAspect());
		
		if (!wasShowingWarning && shouldShowWarning()) {
			// Transitioning to showing the warning
			disposeControls();

			createWarningMessage();
			reLayout();
		} else if (wasShowingWarning && !shouldShowWarning()) {
			// Transitioning away from showing the warning (from warning to showing controls)
			disposeControls();
			
			// Subclass init did not run while the warning was shown, so it must run before its
			// controls are created.
			init(getSite(), getAspect());
			
			createEditorControls();
			reLayout();
		} else if (!wasShowingWarning && !shouldShowWarning()) {
			// Revert individual controls
			setFinalSelection();
			revert();
			
			// Controls are re-enabled once the project stops consuming a provider.
			if (wasProcessConsumer && !fIsProcessConsumer) {
				enableControls(true);
			}
		} else if (fHasConfigDataDeltaInThisProject != hadConfigDataDelta) {
			// Regardless of current state, we need to toggle the warning message
			disposeControls();

			// A warning was shown before and after. It is rebuilt only when the delta flag
			// changed, because that selects a different message and decides whether the override
			// link appears.
			createWarningMessage();
			reLayout();
		}
		
		// Every branch ends with a clean page.
		setDirty(false);
	}
	
	/**
	 * Restores state of the aspect and configures controls
	 */
	private void restoreState() {
		ModelElement element = getAspect().getConfigurationElement();
		// With no local element the model returns to its initial state; an element of any other
		// type leaves the model unchanged.
		if (element == null) {
			fModel.init();
		} else if (element instanceof ConfigurationDataElement) {
			IMemento memento = XMLUtil.elementToMemento((ConfigurationDataElement) element);
			fModel.restoreState(memento);
		}
	}

	/**
	 * Disposes all controls
	 */
	private void disposeControls() {
		// Only the children are disposed; the two containers and their layout data stay for the
		// rebuild.
		for (Control control : fContainer.getChildren()) {
			control.dispose();
		}
		for (Control control : fControlsContainer.getChildren()) {
			control.dispose();
		}
	}

	/**
	 * Relays out the page
	 */
	private void reLayout() {
		// layout(true, true) flushes cached sizes of all descendants, which is needed after
		// controls are replaced. reflow lets the site resize the form.
		fParent.layout(true, true);
		getSite().reflow();
	}

	/**
	 * Creates a warning message
	 */
	private void createWarningMessage() {
		String message;
		// The delta message uses the aspect name and id. The other messages need fProcessProvider
		// to be set.
		if (fHasConfigDataDeltaInThisProject) {
			message = NLS.bind(Messages.AbstractConfigurationDataAspectEditor_5, getAspect().getName(), getAspect()
					.getId());
		} else {
			if (fIsProcessProviderRemote) {
				// The remote server title is used only when it is non-null and non-empty.
				if (fRemoteServerTitle != null && !fRemoteServerTitle.equals("")) { //$NON-NLS-1$
					message = NLS.bind(Messages.AbstractConfigurationDataAspectEditor_4, fProcessProvider.getName(),
							fRemoteServerTitle);
				} else {
					message = NLS.bind(Messages.AbstractConfigurationDataAspectEditor_3, fProcessProvider.getName());
				}
			} else {
				message = NLS.bind(Messages.AbstractConfigurationDataAspectEditor_1, fProcessProvider.getName());
			}
		}
		
		createConfigurationDataMessage(fContainer, fToolkit, message);
		// The override link is offered only for provider data, never for a delta.
		if (!fHasConfigDataDeltaInThisProject) {
			Link overrideLink = new Link(fContainer, SWT.NONE);
			overrideLink.setText(NLS.bind("<a>{0}</a> ", Messages.AbstractConfigurationDataAspectEditor_2)); //$NON-NLS-1$
			GridDataFactory.fillDefaults().applyTo(overrideLink);
			
			overrideLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					overrideProcessProvider();
				}
			});
		}
	}

	/**
	 * Creates the configuration data message link
	 * 
	 * @param parent
	 * @param toolkit
	 * @param message
	 */
	private void createConfigurationDataMessage(Composite parent, FormToolkit toolkit, String message) {
		Link link = new Link(parent, SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		link.setText(message);
		link.setFont(getBoldFont());
		// A width hint of 100 lets the wrapping text follow the form width instead of widening the
		// form to the full message length.
		GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT).grab(true, false).applyTo(link);
		
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the provider's project area editor only when the provider is a project
				// area and a workbench page is active; otherwise the click does nothing.
				if (fProcessProvider instanceof IProjectArea) {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							EditorUtilities.openProjectAreaEditor(page, (IProjectArea) fProcessProvider,
									"processAreaOverview"); //$NON-NLS-1$
						}
					}
				}
			}
		});
	}

	/**
	 * Overrides the process provider's configuration data in this project area
	 */
	private void overrideProcessProvider() {
		// Data is copied in first so that subclass init sees the local configuration before the
		// controls are rebuilt.
		updateModel();
		
		init(getSite(), getAspect());
		disposeControls();
		createEditorControls();
		reLayout();
	}

	/**
	 * Returns the bold font that user's have chosen for their default font.
	 * 
	 * @return bold font
	 */
	private Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	/**
	 * Creates a checkbox to mark this configuration as final
	 */
	private void createFinalCheckbox(Composite parent, FormToolkit toolkit) {
		// When a subclass hides the checkbox, fFinalCheckbox stays null; hence the null checks
		// elsewhere.
		if (!isShowFinalCheckbox()) {
			return;
		}
		
		fFinalCheckbox = toolkit.createButton(parent, Messages.AbstractConfigurationDataAspectEditor_0, SWT.CHECK);
		GridDataFactory.fillDefaults().applyTo(fFinalCheckbox);
		fFinalCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleFinalToggle();
			}
		});
		setFinalSelection();
	}

	/**
	 * Sets the selection of the "final" checkbox to initial state.
	 */
	private void setFinalSelection() {
		if (fFinalCheckbox != null) {
			fFinalCheckbox.setSelection(fModel.isFinal());
		}
	}

	/**
	 * Sets the final property when the user toggles the check box.
	 */
	private void handleFinalToggle() {
		fModel.setFinal(fFinalCheckbox.getSelection());
		setDirty();
	}

	@Override
	protected boolean saveAllState(IMemento memento) {
		// The final flag is written first. The result comes only from the subclass saveState.
		saveFinal(memento);
		return saveState(memento);
	}

	/**
	 * Saves the state of the "final" checkbox to the given memento
	 * 
	 * @param memento
	 */
	private void saveFinal(IMemento memento) {
		fModel.saveState(memento);
	}

	/**
	 * Subclasses may override this to prevent the final checkbox from being displayed
	 * for their data. The default is <code>true</code>, indicating the final checkbox
	 * will be displayed.
	 * @return <code>true</code> if the final checkbox should be displayed
	 */
	protected boolean isShowFinalCheckbox() {
		return true;
	}

}
