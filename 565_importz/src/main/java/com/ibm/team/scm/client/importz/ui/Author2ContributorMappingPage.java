/*
 * Wizard page that lets the user choose how source-repository authors map to repository
 * contributors: prompt for mappings later, apply no mapping, or use a list of entered mappings.
 * The chosen mode is stored in the shared ImportConfiguration under AUTHOR_MAPPING_PROPERTY by
 * updateMappingType. initControls reads it back, adjusted by the admin flag and by whether the
 * page is shown during an import. The radio listeners, the mapping area's set listener and
 * repository changes in propertyChange all lead to updateEnablements. That method recomputes
 * completeness, enables the mapping area only for entered mappings, and links the area to the
 * repository once the page is visible.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.SetDiff;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class Author2ContributorMappingPage extends AbstractImportWizardPage implements IPropertyChangeListener {

	/**
	 * Configuration key whose value is one of the three mode strings below.
	 */
	public static final String AUTHOR_MAPPING_PROPERTY = "PromptForAuthrMappings"; //$NON-NLS-1$

	public static final String PROMPT_FOR_MAPPINGS = "prompt"; //$NON-NLS-1$
	public static final String NO_MAPPING = "none"; //$NON-NLS-1$
	public static final String USE_PROVIDED_MAPPINGS = "provided"; //$NON-NLS-1$
	
	/**
	 * Shared with the other wizard pages; this page listens to it from the constructor until
	 * dispose.
	 */
	private final ImportConfiguration configuration;
	/**
	 * Stays null when duringImport is true, because this button is then never created; every use
	 * checks for null.
	 */
	private Button promptForMapping;
	private Button useEnteredMappings;
	private Button noMapping;
	private Author2ContributorMappingArea mappingArea;
	/**
	 * When true the prompt option is left out, and the negated value is passed to the mapping
	 * area.
	 */
	private final boolean duringImport;
	/**
	 * Not final: propertyChange recomputes it for a new repository, and it decides the default
	 * mode and which radios are enabled.
	 */
	private boolean isAdmin;

	public Author2ContributorMappingPage(String pageName, ImageDescriptor titleImage, ImportConfiguration configuration, boolean duringImport, boolean isAdmin) {
		super(pageName, SCMImportMessages.Author2ContributorMappingPage_4, titleImage);
		this.configuration = configuration;
		this.duringImport = duringImport;
		this.isAdmin = isAdmin;
		setDescription(NLS.bind(SCMImportMessages.Author2ContributorMappingPage_5, configuration.getSourceRepositoryKind()));
		// Paired with the removal in dispose, so the configuration stops notifying the page once
		// it is gone.
		configuration.addPropertyChangeListener(this);
	}

	@Override
	public void dispose() {
		super.dispose();
		configuration.removePropertyChangeListener(this);
	}
	
	@Override
	protected ImportConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	protected void createPageBody(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		
		// The prompt-for-mappings choice is offered only outside an import.
		if (!duringImport) {
			promptForMapping = new Button(parent, SWT.RADIO | SWT.WRAP);
			promptForMapping.setText(NLS.bind(SCMImportMessages.Author2ContributorMappingPage_6, configuration.getSourceRepositoryKind()));
			promptForMapping.setToolTipText(NLS.bind(SCMImportMessages.Author2ContributorMappingPage_7, configuration.getSourceRepositoryKind()));
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
			data.horizontalSpan = 2;
			promptForMapping.setLayoutData(data);
			promptForMapping.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					updateMappingType();
				};
			});
		}
		
		noMapping = new Button(parent, SWT.RADIO | SWT.WRAP);
		noMapping.setText(NLS.bind(SCMImportMessages.Author2ContributorMappingPage_8, configuration.getSourceRepositoryKind()));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 2;
		noMapping.setLayoutData(data);
		noMapping.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateMappingType();
			};
		});

		useEnteredMappings = new Button(parent, SWT.RADIO | SWT.WRAP);
		useEnteredMappings.setText(SCMImportMessages.Author2ContributorMappingPage_9);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 2;
		useEnteredMappings.setLayoutData(data);
		useEnteredMappings.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateMappingType();
			};
		});

		mappingArea = new Author2ContributorMappingArea(parent, configuration, !duringImport, getContainer(), getUserOperationRunner());
		mappingArea.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Adding or removing an entered mapping can change isComplete, so every change in the set
		// reruns updateEnablements.
		mappingArea.getAuthorMappings().addListener(new ISetListener<Author2ContributorMapping>() {

			@Override
			public void changed(SetDiff<Author2ContributorMapping> diff) {
				updateEnablements();
			}
		});

		// initControls must run first so that updateEnablements reads radio selections already
		// restored from the configuration.
		initControls();
		updateEnablements();
}

	/**
	 * An admin with no stored value gets provided during an import and prompt otherwise, and a
	 * stored prompt becomes provided during an import because that button is absent then. A
	 * non-admin is always shown none, with the other radios disabled. Only the widgets change
	 * here; the configuration property is not written back.
	 */
	private void initControls() {
		String property = (String) configuration.getProperty(AUTHOR_MAPPING_PROPERTY);
		if (isAdmin) {
			if (property == null) {
				property = duringImport ? USE_PROVIDED_MAPPINGS : PROMPT_FOR_MAPPINGS;
			} else {
				if (property.equals(PROMPT_FOR_MAPPINGS) && duringImport) {
					property = USE_PROVIDED_MAPPINGS;
				}
			}
			// Clears the non-admin warning that updateEnablements may have set, for example after
			// switching to a repository where the user is an admin.
			setMessage(null);
		} else {
			property = NO_MAPPING;
		}

		if (promptForMapping != null) {
			promptForMapping.setSelection(property.equals(PROMPT_FOR_MAPPINGS));
			promptForMapping.setEnabled(isAdmin);
		}
		noMapping.setSelection(property.equals(NO_MAPPING));
		useEnteredMappings.setSelection(property.equals(USE_PROVIDED_MAPPINGS));
		useEnteredMappings.setEnabled(isAdmin);
	}

	/**
	 * Checks prompt first, then none, and otherwise stores provided; if neither of the first two
	 * is selected the value is provided.
	 */
	void updateMappingType() {
		String value = USE_PROVIDED_MAPPINGS;
		if (promptForMapping != null && promptForMapping.getSelection()) {
			value = PROMPT_FOR_MAPPINGS;
		} else if (noMapping.getSelection()) {
			value = NO_MAPPING;
		}
		
		configuration.setProperty(AUTHOR_MAPPING_PROPERTY, value);
		updateEnablements();
	}

	@Override
	public void updateEnablements() {
		// The superclass is consulted only when this page's own check passes; otherwise the page
		// is forced incomplete.
		if (isComplete()) {
			super.updateEnablements();
		} else {
			setPageComplete(false);
		}
		mappingArea.setEnabled(useEnteredMappings.getSelection());
		
		// Linking to the repository waits until the page is shown, so building the wizard does not
		// start it; setVisible does the same when the page appears.
		if (isVisible()) {
			if (useEnteredMappings.getSelection()) {
				mappingArea.linkInputToViewer(configuration.getRepository(), getUserOperationRunner());
			}
		}
		
		if (!isAdmin) {
			// The warning is added only when no other message is showing, so it never replaces
			// one.
			if (getMessage() == null) {
				setMessage(SCMImportMessages.Author2ContributorMappingPage_3, IMessageProvider.WARNING);
			}
		}
	}

	@Override
	protected IStatus validatePageState() {
		return Status.OK_STATUS;
	}

	private boolean isVisible() {
		if (getControl() != null && getControl().isVisible()) {
			return true;
		}
		return false;
	}

	/**
	 * Complete when prompt or none is selected, or when at least one mapping exists, which
	 * getAuthorMappings reports only in entered-mappings mode. Before createPageBody, mappingArea
	 * is null and the page counts as incomplete.
	 */
	public boolean isComplete() {
		if (mappingArea != null) {
			if (!getAuthorMappings().isEmpty() || (promptForMapping != null && promptForMapping.getSelection()) || noMapping.getSelection()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Entered mappings count only in provided mode; any other mode returns a new empty list, so
	 * callers record nothing.
	 */
	public Collection<Author2ContributorMapping> getAuthorMappings() {
		if (useEnteredMappings.getSelection()) {
			return mappingArea.getAuthorMappings().toCollection();
		} else {
			return new ArrayList<Author2ContributorMapping>();
		}
	}

	/**
	 * Hands the authors of the selected folders to the mapping area so that it has an entry for
	 * each author id.
	 */
	public void updateMappingsFor(Collection<String> authorsForSelectedFolders) {
		mappingArea.ensureAuthorIdsAreAvailable(authorsForSelectedFolders);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (visible && useEnteredMappings.getSelection()) {
			mappingArea.linkInputToViewer(configuration.getRepository(), getUserOperationRunner());
		}
	}

	/**
	 * On a repository change, the admin flag is reset to false and then recomputed in a forked,
	 * non-cancelable container runnable. If the check throws or is interrupted the flag stays
	 * false, so the page behaves as for a non-admin. The controls are then rebuilt from the
	 * configuration.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals("teamReposiotry")) { //$NON-NLS-1$
			try {
				isAdmin = false;
				getContainer().run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						ITeamRepository repository = configuration.getRepository();
						if (repository != null) {
							isAdmin = Author2ContributorMappingArea.hasJazzAdminPermissions(repository);
						}
					}
				});
			} catch (InvocationTargetException e) {
			} catch (InterruptedException e) {
			}
			initControls();
			updateEnablements();
		}
	}

	@Override
	protected String getHelpContextId() {
		return "com.ibm.team.scm.client.importz.userMappingPage"; //$NON-NLS-1$
	}
}
