/*
 * Lets the user choose how authors from the source repository map to repository contributors:
 * prompt, no mapping, automatic matching of ids, or an entered list. updateMappingType writes the
 * selected radio button into the shared ImportConfiguration under AUTHOR_MAPPING_PROPERTY.
 * initControls reads that value back and adjusts it for admin rights and import mode. The page
 * also listens to the configuration, and when the repository property changes it recomputes admin
 * rights in the wizard container and reruns initControls. A listener on the mapping area's set
 * rechecks completeness, so the page is complete only when a non-entered mode is chosen or at
 * least one mapping exists.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class Author2ContributorMappingPage extends AbstractImportWizardPage implements IPropertyChangeListener {

    /**
     * Runs on every change to the mapping area's set, so adding the first mapping or removing the
     * last one switches the page between complete and incomplete.
     */
    private final class AuthorMappingListener implements ISetListener<Author2ContributorMapping> {
        public void changed(SetDiff<Author2ContributorMapping> diff) {
            updateEnablements();
        }
    }

    /**
     * Configuration key that holds the chosen mapping mode; each of the four constants below it is
     * the value stored for one radio button.
     */
    public static final String AUTHOR_MAPPING_PROPERTY = "PromptForAuthrMappings"; //$NON-NLS-1$
    public static final String PROMPT_FOR_MAPPINGS = "prompt"; //$NON-NLS-1$
    public static final String NO_MAPPING = "none"; //$NON-NLS-1$
    public static final String USE_PROVIDED_MAPPINGS = "provided"; //$NON-NLS-1$
    public static final String MAP_MATCHING_IDS = "auto"; //$NON-NLS-1$

    /**
     * Shared with the wizard's other pages; the constructor registers this page as a listener on
     * it, and dispose removes that registration.
     */
    private final ImportConfiguration configuration;
    private Button promptForMapping;
    private Button useEnteredMappings;
    private Button noMapping;
    private Author2ContributorMappingArea mappingArea;
    /**
     * When true, the prompt radio is not created and a stored "prompt" value is shown as
     * "provided", because prompting cannot be offered in the middle of an import.
     */
    private final boolean duringImport;
    /**
     * Not final because propertyChange recomputes it whenever the repository changes.
     */
    private boolean isAdmin;
    private Button autoMapping;


    public Author2ContributorMappingPage(String pageName, ImageDescriptor titleImage, ImportConfiguration configuration, boolean duringImport, boolean isAdmin) {
        super(pageName, SCMImportMessages.Author2ContributorMappingPage_4, titleImage);
        this.configuration = configuration;
        this.duringImport = duringImport;
        this.isAdmin = isAdmin;

        setDescription(NLS.bind(SCMImportMessages.Author2ContributorMappingPage_5, configuration.getSourceRepositoryKind()));

        // Balanced by the removal in dispose; without that call the configuration would keep a
        // reference to a disposed page.
        configuration.addPropertyChangeListener(this);
    }

	public void dispose() {
		super.dispose();
		configuration.removePropertyChangeListener(this);
	}


    @Override
    protected ImportConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void createPageAreas(Composite composite) {
        // Outside an import the prompt radio exists; during an import promptForMapping stays null,
        // so every later use of it checks for null first.
        if (!duringImport) {
            promptForMapping = new Button(composite, SWT.RADIO | SWT.WRAP);
            promptForMapping.setText(NLS.bind(SCMImportMessages.Author2ContributorMappingPage_6, configuration.getSourceRepositoryKind()));
	        promptForMapping.setToolTipText(NLS.bind(SCMImportMessages.Author2ContributorMappingPage_7, configuration.getSourceRepositoryKind()));
	        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
            data.horizontalSpan = 2;
            promptForMapping.setLayoutData(data);
            promptForMapping.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Every radio sends its selection to updateMappingType, which rereads all the
                    // buttons instead of relying on the state of the one that was clicked.
                    updateMappingType();
                }
            });
        }
        noMapping = new Button(composite, SWT.RADIO | SWT.WRAP);
        noMapping.setText(NLS.bind(SCMImportMessages.Author2ContributorMappingPage_8, configuration.getSourceRepositoryKind()));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        data.horizontalSpan = 2;
        noMapping.setLayoutData(data);
        noMapping.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                updateMappingType();
            }
        });
        autoMapping = new Button(composite, SWT.RADIO | SWT.WRAP);
        autoMapping.setText(NLS.bind(SCMImportMessages.Author2ContributorMappingPage_0, configuration.getSourceRepositoryKind()));
        autoMapping.setToolTipText(NLS.bind(SCMImportMessages.Author2ContributorMappingPage_1, configuration.getSourceRepositoryKind()));
        data = new GridData(SWT.FILL, SWT.FILL, true, false);
        data.horizontalSpan = 2;
        autoMapping.setLayoutData(data);
        autoMapping.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                updateMappingType();
            }
        });

        useEnteredMappings = new Button(composite, SWT.RADIO | SWT.WRAP);
        useEnteredMappings.setText(SCMImportMessages.Author2ContributorMappingPage_9);
        data = new GridData(SWT.FILL, SWT.FILL, true, false);
        data.horizontalSpan = 2;
        useEnteredMappings.setLayoutData(data);
        useEnteredMappings.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateMappingType();
            }
        });

        // The third argument makes the area editable only outside an import; the container and the
        // operation runner let the area run its own background work.
        mappingArea= new Author2ContributorMappingArea(composite, configuration, !duringImport, getContainer(), getUserOperationRunner());
        mappingArea.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Added only after mappingArea is assigned, because the listener calls updateEnablements,
        // which dereferences mappingArea.
        mappingArea.getAuthorMappings().addListener(new AuthorMappingListener());
    }

    @Override
    protected void initControls() {
        // The cast assumes that the property, when set, holds a String; when it is unset the value
        // is null and is handled below.
        String mappingType = (String)configuration.getProperty(AUTHOR_MAPPING_PROPERTY);
        // Example: an admin with no stored value gets "provided" during an import and "prompt"
        // otherwise, and a stored "prompt" becomes "provided" during an import. A non-admin always
        // gets "none", whatever value is stored.
        if(isAdmin) {
            if(mappingType == null) {
                mappingType = this.duringImport ? USE_PROVIDED_MAPPINGS : PROMPT_FOR_MAPPINGS;
            } else if(mappingType.equals(PROMPT_FOR_MAPPINGS)) {
                if(duringImport) {
                    mappingType= USE_PROVIDED_MAPPINGS;
                }
            }
            // Clears any earlier message, such as the non-admin warning, which updateEnablements
            // sets only while no message is shown.
            setMessage(null);
        } else {
            //force mapping type to none
            mappingType= NO_MAPPING;
        }
        if (promptForMapping != null) {
            promptForMapping.setSelection(mappingType.equals(PROMPT_FOR_MAPPINGS));
            promptForMapping.setEnabled(isAdmin);
        }
        if(autoMapping != null) {
            autoMapping.setSelection(mappingType.equals(MAP_MATCHING_IDS));
            autoMapping.setEnabled(isAdmin);
        }
        // noMapping stays enabled for non-admins, so the forced "none" selection is the only
        // choice they can keep.
        noMapping.setSelection(mappingType.equals(NO_MAPPING));
        useEnteredMappings.setSelection(mappingType.equals(USE_PROVIDED_MAPPINGS));
        useEnteredMappings.setEnabled(isAdmin);
        super.initControls();
        // Runs after the selections are applied so that completeness and the mapping area's
        // enablement reflect them.
        updateEnablements();
    }

    void updateMappingType() {
        // Buttons are checked in a fixed order: prompt, auto, none. If none of them is selected,
        // the type defaults to "provided", which is also the value stored when useEnteredMappings
        // is the selected radio.
        String type = USE_PROVIDED_MAPPINGS;
        if(promptForMapping != null && promptForMapping.getSelection()) {
            type= PROMPT_FOR_MAPPINGS;
        } else if(autoMapping != null && autoMapping.getSelection()) {
            type= MAP_MATCHING_IDS;
        } else if(noMapping.getSelection()) {
            type= NO_MAPPING;
        }
        configuration.setProperty(AUTHOR_MAPPING_PROPERTY, type);
        updateEnablements();
    }

    @Override
    public void updateEnablements() {
        // The superclass update runs only when the page is complete; otherwise the page is marked
        // incomplete directly.
        if (isComplete()) {
            super.updateEnablements();
        } else {
            setPageComplete(false);
        }
        // The mapping table can be edited only while the entered-mappings radio is selected.
        mappingArea.setEnabled(useEnteredMappings.getSelection());
        // Linking is deferred until the page is visible; setVisible performs the same link when
        // the page is shown.
        if (isVisible()) {
            if (useEnteredMappings.getSelection()) {
                mappingArea.linkInputToViewer(configuration.getRepository(), getUserOperationRunner());
            }
        }
        // The non-admin warning is set only when no other message is present, so it never replaces
        // one.
        if(!isAdmin && getMessage()==null) {
            setMessage(SCMImportMessages.Author2ContributorMappingPage_3, IMessageProvider.WARNING);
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

    public boolean isComplete() {
        // Because && binds tighter than ||, the page is incomplete either when the area is not yet
        // created or when the mappings are empty and none of prompt, auto or none is selected.
        // Example: entered mode with zero rows returns false, and switching to "none" returns
        // true.
        if (mappingArea == null || getAuthorMappings().isEmpty()
                && !(promptForMapping !=null && promptForMapping.getSelection())
                && !(autoMapping !=null && autoMapping.getSelection())
                && !noMapping.getSelection()) {
            return false;
        }
        return true;
    }

    public Collection<Author2ContributorMapping> getAuthorMappings() {
        // Entered mappings count only in entered mode; every other mode returns a new empty list,
        // so rows left in the table are ignored.
        if(useEnteredMappings.getSelection()) {
            return mappingArea.getAuthorMappings().toCollection();
        }
        return new ArrayList<Author2ContributorMapping>();
    }

    public void updateMappingsFor(Collection<String> authorsForSelectedFolders) {
        mappingArea.ensureAuthorIdsAreAvailable(authorsForSelectedFolders);
    }

    @Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (useEnteredMappings.getSelection()) {
				mappingArea.linkInputToViewer(configuration.getRepository(),
						getUserOperationRunner());
			}
		}
	}

    public void propertyChange(PropertyChangeEvent event) {
        // Only the repository property triggers work. isAdmin is reset to false first, so if the
        // repository is null or the check throws, the page falls back to non-admin mode.
        if(event.getProperty().equals("teamReposiotry")) { //$NON-NLS-1$
            try {
                isAdmin= false;
                // Runs on a separate thread (true) and cannot be cancelled (false). The permission
                // check sets isAdmin, and initControls reads it only after run returns.
                getContainer().run(true, false, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        ITeamRepository repository= configuration.getRepository();
                        if(repository != null) {
                            isAdmin= Author2ContributorMappingArea.hasJazzAdminPermissions(repository, monitor);
                        }
                    }
                });

            } catch (InvocationTargetException e) {
            } catch (InterruptedException e) {
            }
            // Reapplies the mapping mode and button enablement using the recomputed admin state.
            initControls();
        }

    }

    @Override
    protected String getHelpContextId() {
    	return "com.ibm.team.scm.client.importz.userMappingPage"; //$NON-NLS-1$
    }

}
