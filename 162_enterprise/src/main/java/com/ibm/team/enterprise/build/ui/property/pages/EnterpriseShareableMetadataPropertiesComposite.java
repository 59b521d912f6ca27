/*
 * Builds a properties panel that links one shared file to a language definition, an "always load"
 * flag, and build variables, and turns the user's edits into property additions and removals. The
 * constructor builds the widgets, and the panel stays mostly disabled until initialize() finds a
 * team repository for the shareable and reads its stored metadata. Background jobs and joined
 * threads fetch the language definition, its default, and its translators' variables, and hand
 * results back to the display thread. The variables table shows stored overrides merged with the
 * translator defaults. Callers should read getProperties() before getRemovedProperties(), because
 * the first call records the removal of an unset language definition.
 */
package com.ibm.team.enterprise.build.ui.property.pages;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.build.ui.metadata.core.api.Metadata;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.langdef.ui.dialogs.LanguageDefinitionLabelHelper;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.common.util.Constants;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionContext;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.CreateVariableDialog;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionDeferredContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.VariableContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.VariableLabelProvider;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Adds language-definition selection and a variables table to the base metadata panel. All state
 * lives in the fields below and is changed only by widget listeners, jobs and initialize().
 */
public class EnterpriseShareableMetadataPropertiesComposite extends EnterpriseMetadataPropertiesComposite {

    /**
     * <code>true</code> if we are using the default langdef,
     * <code>false</code> otherwise
     */
    private boolean isUsingDefault = false;

    /**
     * <code>true</code> if the always load flag is selected
     */
    private boolean isLoadAlways = false;
    
    /**
     * <code>true</code> if always load flag has changed from original setting
     */
    private boolean hasLoadChanged = false;

    /**
     * The hyperlink to the selected system definition
     */
    protected Link LDTitleLink;

    /**
     * A button to clear the shareable's link to a language definition
     */
    private Button clearButton;

    /**
     * The button to initiate selection of the language definition.
     */
    private Button browseButton;
    /**
     * The button to indicate all files should be loaded
     */
    protected Button loadButton;

    /**
     * The label to indicate that the default language definition is in use
     */
    private Label defaultLangDefLabel;

    /**
     * The text field showing the selected langdef
     */
    protected Text fLanguageDefField;

    /**
     * A UUID for the selected system definition
     */
    protected String fLanguageDefUUID;

    /**
     * The shareable represented by this control
     */
    private final IShareable fShareable;

    /**
     * The team repository for accessing the system definition
     */
    protected ITeamRepository fTeamRepository;

    /**
     * The potential error condition
     */
    private IStatus errorStatus;

    /**
     * The IItemType of the associated langdef
     */
    private IItemType fDefinitionType;

    /**
     * The filter applied to the langdef dialog
     */
    private ViewerFilter fDialogFilter;

    /**
     * An array of the system definition properties to fetch
     */
    private String[] fDialogFetchProperties;

    /**
     * A job to resolve a language definition and set the link to the langdef
     */
    private ResolveLangDefExtensionsJob resolveExtensions = null;

    private Button fAddVariableButton;
    private Button fRemoveVariableButton;
    private Button fEditVariableButton;
    private Button fRestoreDefaultButton;
    private TableViewer fVariableTableViewer;
    /**
     * Variables the user added or changed, or that were read from the stored metadata;
     * getProperties() writes each one as a variable property.
     */
    private List<IVariable> fNewOrChangedVariables = new ArrayList<IVariable>();
    /**
     * What the table shows: the entries of fNewOrChangedVariables followed by copies of the
     * translator defaults they do not override. It is also passed to the create and edit dialogs.
     */
    private List<IVariable> fMergedVariables = new ArrayList<IVariable>();
    /**
     * Variables whose property keys getRemovedProperties() reports for deletion; filled by the
     * remove, restore and rename paths.
     */
    private List<IVariable> fRemovedVariables = new ArrayList<IVariable>();
    /**
     * Non-reserved variables gathered from the current language definition's translators; stays
     * null until a lookup succeeds, and the override checks compare against it.
     */
    private List<IVariable> fDefaultTranslatorVariables;
    /**
     * Property keys to delete, collected by getProperties() when no explicit language definition
     * is chosen.
     */
    private List<String> fRemovedProperties = new ArrayList<String>();
    
    /**
     * One shared listener for both column headers, so a click on either header re-sorts the table.
     */
    private SelectionListener sortListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			handleSorting(event);
		}
	};

    /**
     * The language definition for this shareable
     */
    private ILanguageDefinition languageDefinition;

    /**
     * A job to resolve the langdef associated with this shareable
     */
    class ResolveLangDefExtensionsJob extends TeamBuildJob {
        /**
         * Starts as the caller's flag, and runProtected() may change it to true when it finds a
         * default definition; jobFinished() reads it to decide whether to fetch a label.
         */
        private boolean hasUUID;
        private String currentUUID;

        /**
         * Construct the job with an indication to use a language definition and its full UUID
         */
        ResolveLangDefExtensionsJob(boolean hasUUID, String currentUUID) {
            // The second argument is passed to TeamBuildJob unchanged; its effect is defined
            // there.
            super(Messages.ResolveLanguageDefinitionJob_JOB_LABEL, false);
            this.hasUUID = hasUUID;
            this.currentUUID = currentUUID;
        }

        @Override
        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
            // Looks up the default language definition for the shareable's local path, so
            // fTeamRepository must already be set, as updateDefaultLangDef() checks.
            ISystemDefinitionModelClient systemDefClient = (ISystemDefinitionModelClient)fTeamRepository.getClientLibrary(ISystemDefinitionModelClient.class);

            // check for default langdefs and update if necessary
            try {
                ILanguageDefinition defaultLD = systemDefClient.getDefaultLanguageDefinition(fShareable.getLocalPath().toString(), monitor);
                if(defaultLD != null) {
                    String langDefValueText = defaultLD.getItemId().getUuidValue();
                    // A default only counts when its item id gives a non-empty UUID; otherwise the
                    // flags passed in are left as they were.
                    hasUUID = (langDefValueText != null && langDefValueText.length() > 0);
                    if(hasUUID) {
                        isUsingDefault = true;
                        currentUUID = langDefValueText;
                        // syncExec makes this job wait until the table is rebuilt on the display
                        // thread, so the default's translator variables appear before
                        // jobFinished() runs.
                        getDisplay().syncExec(new Runnable() {
                            public void run() {
                                // refresh the variables using the default language definition
                                updateVariablesTable(null, currentUUID);
                            }
                        });
                    }
                }
            } catch (Exception e)
            {
                // Failures only print a trace; the job still reports OK, and jobFinished() then
                // leaves the field without a pending label.
                e.printStackTrace();
            }

            return Status.OK_STATUS;
        }

        @Override
        protected void jobFinished(IStatus status) {
            // Runs on the display thread. It re-enables the buttons that updateDefaultLangDef()
            // disabled before scheduling this job.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    loadButton.setEnabled(true);
                    browseButton.setEnabled(true);
                    defaultLangDefLabel.setVisible(isUsingDefault);
                    clearButton.setEnabled(!isUsingDefault);

                    if(hasUUID) {
                        fLanguageDefField.setText(Messages.EnterpriseMetadataPropertiesPage_PENDING);
                        setLDTitleLinkEnablement(false);
                        // When a default is in use the explicit UUID stays null, so
                        // getProperties() removes the stored key and nothing records the default
                        // as an explicit choice.
                        fLanguageDefUUID = isUsingDefault ? null : currentUUID;
                        LanguageDefinitionLabelHelper labelHelper = getLabelHelper();
                        ISystemDefinitionContext context = getLanguageDefinitionContext(currentUUID);
                        // The label helper later calls labelAvailable(), which replaces the
                        // pending text and enables the link.
                        labelHelper.getLanguageDefinitionLabelInBackground(context);
                    }
                }
            });
        }
    }

    /**
     * Finds the default language definition when no explicit one is chosen, so that clicking the
     * link can still open an editor.
     */
    class OpenDefaultLangDefJob extends TeamBuildJob {
        private String fResolvedUUID;

        OpenDefaultLangDefJob() {
            super(Messages.LanguageDefinitionLabelHelper_JOB_LABEL, false);
        }

        @Override
        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
            ISystemDefinitionModelClient systemDefClient = (ISystemDefinitionModelClient)fTeamRepository.getClientLibrary(ISystemDefinitionModelClient.class);

            try {
                ILanguageDefinition defaultLD = systemDefClient.getDefaultLanguageDefinition(fShareable.getLocalPath().toString(), monitor);
                if(defaultLD != null) {
                    // Stays null when there is no default or the lookup fails; jobFinished() then
                    // opens nothing.
                    fResolvedUUID = defaultLD.getItemId().getUuidValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return Status.OK_STATUS;
        }

        @Override
        protected void jobFinished(IStatus status) {
            if (fResolvedUUID != null) {
                // Opening the editor touches workbench UI, so it is posted to the display thread.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        openLDEditor(fResolvedUUID);
                    }
                });
            }
        }
    }

    /**
     * Construct the composite with the parent, shareable and platform type
     */
    public EnterpriseShareableMetadataPropertiesComposite(Composite parent, IShareable shareable, Class<? extends IPlatformObject> platform) {
        // Field defaults are set before createContents() runs because its listeners read them.
        // fTeamRepository stays null until initialize().
        super(parent);

        fShareable = shareable;
        errorStatus = null;
        fDefinitionType = ILanguageDefinition.ITEM_TYPE;
        // Sets what the browse dialog fetches by default; setDefinitionsFetchingProperties() can
        // replace it later.
        fDialogFetchProperties = SystemDefinitionDeferredContentProvider.MINIMUM_PROPERTIES;

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
        createContents(platform);
    }

    /**
     * Create the controls contained by this composite
     */
    protected void createContents(Class<? extends IPlatformObject> platform) {
        // Four columns: link, read-only field, browse and clear. The label, load checkbox and
        // variables group span all four.
        GridLayout layout = new GridLayout(4, false);
        setLayout(layout);

        GridData linkGridData = new GridData();
        linkGridData.horizontalAlignment = SWT.FILL;

		LDTitleLink = new Link(this, SWT.NONE);
        LDTitleLink.setText(Messages.EnterpriseMetadataPropertiesPage_LANGUAGE_DEFN);
        LDTitleLink.addSelectionListener(getLDLinkListener());
        LDTitleLink.setLayoutData(linkGridData);
        // The link stays disabled until a definition label is known, so a click cannot open an
        // editor with nothing to show.
        setLDTitleLinkEnablement(false);

        GridData gridData= new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        fLanguageDefField = new Text(this, SWT.SINGLE | SWT.BORDER);
        fLanguageDefField.setLayoutData(gridData);
        fLanguageDefField.setEditable(false);

        browseButton = new Button(this, SWT.NONE);
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Without a repository the dialog cannot query definitions, so the click does
                // nothing.
                if(fTeamRepository != null) {
                    SystemDefinitionSelectionDialog dialog = new SystemDefinitionSelectionDialog(getShell(), fTeamRepository, fDefinitionType, fDialogFilter, fDialogFetchProperties);
                    if(dialog.open() == Window.OK) {
                        // Only the first selected definition is used. A pick is explicit, so the
                        // default label is hidden and clear and load become enabled.
                        ISystemDefinition langDef = (ISystemDefinition)dialog.getFirstResult();
                        if (langDef != null) {
                            fLanguageDefUUID = langDef.getItemId().getUuidValue();
                            fLanguageDefField.setText(getLanguageDefFldText(langDef.getName(),(langDef.getProjectArea().getItemId())));
                            setLDTitleLinkEnablement(true);
                            defaultLangDefLabel.setVisible(false);
                            clearButton.setEnabled(true);
                            loadButton.setEnabled(true);
                            // Rebuilds the table with the new definition's translator variables,
                            // keeping the user's overrides on top.
                            updateVariablesTable(null, fLanguageDefUUID);
                        }
                    }
                }
            }
        });
        browseButton.setText(Messages.BUILD_SELECTION_BUTTON_LABEL);

        // The panel starts with an informational "not shared" status, and browse stays disabled
        // until initialize() finds a repository.
        errorStatus = new Status(Status.INFO, "com.ibm.team.enterprise.build.ui", Messages.BUILD_MEMBER_WIZARD_FILE_NOT_SHARED_WARNING);
        browseButton.setEnabled(false);

        clearButton = new Button(this, SWT.NONE);
        clearButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing drops the explicit UUID, which makes getProperties() remove the stored
                // key.
                fLanguageDefUUID = null;
                fLanguageDefField.setText(""); //$NON-NLS-1$
                // An empty UUID takes the no-UUID path, which schedules the job that looks for a
                // default definition.
                updateDefaultLangDef(false, new String());
                updateVariablesTable(null, fLanguageDefUUID);
            }
        });
        clearButton.setText(Messages.BUILD_CLEAR_BUTTON_LABEL);

        // Shown only while the field displays a default rather than an explicit definition.
        defaultLangDefLabel = new Label(this, SWT.NULL);
        GridData labelGridData = new GridData();
        labelGridData.horizontalAlignment = GridData.FILL;
        labelGridData.horizontalSpan = 4;
        defaultLangDefLabel.setLayoutData(labelGridData);
		defaultLangDefLabel.setText(Messages.EnterpriseFileMetadataPropertiesPage_DEFAULT_LANGDEF);
		defaultLangDefLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        defaultLangDefLabel.setVisible(false);

        // add a spacer
        createSpacer(this, 0, 4);

        // the button to indicate all files should be loaded
        loadButton = new Button(this, SWT.CHECK);
        GridData loadGridData = new GridData();
        loadGridData.horizontalAlignment = SWT.FILL;
        loadGridData.horizontalSpan = 4;
        loadButton.setLayoutData(loadGridData);            
        loadButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
            	// Checking the box asks for confirmation and undoes the check if the user
            	// declines. Unchecking needs no dialog.
            	if(loadButton.getSelection()) {
            		boolean rc = MessageDialog.openQuestion(loadButton.getShell(), Messages.WarningDialogTitle, Messages.AlwaysLoadDeprecatedWarning);
            		if(rc == false) {
            			loadButton.setSelection(false);
            		}
            	}
            	isLoadAlways = loadButton.getSelection();
            	// Set even when the user declines, so getProperties() then writes false
            	// explicitly.
            	hasLoadChanged = true;
			}
		});
        loadButton.setText(Messages.BUILD_LOAD_BUTTON_LABEL);

        createVariablesGroup(this);
    }

    /**
     * Builds the field text as the definition name followed by its project area name in
     * parentheses, for example "LD1 (Area)". The project area is fetched synchronously on the
     * caller's thread, and on a repository error the bare name is returned.
     */
    protected String getLanguageDefFldText(String languageDefName, UUID projectAreaUUID) {
        IItemManager itemManager = fTeamRepository.itemManager();
        String returnString = languageDefName;
        try {
            IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(projectAreaUUID, null);
            IProjectArea parentPA = (IProjectArea) itemManager.fetchCompleteItem(projectAreaHandle, IItemManager.DEFAULT, new NullProgressMonitor());
            String projectAreaName = parentPA.getName();
            returnString = languageDefName.concat(new StringBuilder(" (").append(projectAreaName).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }
        return returnString;
    }

    /**
     * Initialize the UI with the metadata
     */
    @Override
    public void initialize(IMetadata metadata) {
        // Resolving the repository here enables browse and clears the "not shared" status. If none
        // is found, updateDefaultLangDef() sets that status again.
        fTeamRepository = Utils.getTeamRepository(fShareable);
        if(fTeamRepository != null) {
            errorStatus = null;
            browseButton.setEnabled(true);
        }

        // A null metadata or a missing key gives no UUID, which leads to a lookup of the default
        // definition.
        String languagedefUUID = (metadata == null ? "" : metadata.getProperty("team.enterprise.language.definition")); //$NON-NLS-1$ //$NON-NLS-2$
        boolean hasUUID = (languagedefUUID != null && languagedefUUID.length() > 0);
        // Must run before updateVariablesTable(): with an explicit UUID it sets fLanguageDefUUID
        // at once, so the table loads that definition's translators. In the default case the job
        // reloads the table itself later.
        updateDefaultLangDef(hasUUID, languagedefUUID);
        updateVariablesTable(metadata, fLanguageDefUUID);
        
        // get the always load flag setting
        boolean loadAlways = (metadata == null ? false : Boolean.parseBoolean(metadata.getProperty("team.enterprise.build.alwaysload"))); //$NON-NLS-1$
        // Only the checkbox is set here; isLoadAlways and hasLoadChanged change only on user
        // clicks, so an untouched box writes no property.
        loadButton.setSelection(loadAlways);
    }
    
    /**
     * Get the variables from the langdef's translators
     * 
     * @param languageDefUUID the language definition uuid
     */
    private void getVariablesFromTranslators(final String languageDefUUID) {
    	
    	// The lookup runs on a new thread, but join() below makes the caller wait for it, so
    	// fDefaultTranslatorVariables is set when this method returns.
    	Thread thread = new Thread() {
    		public void run() {
    			
    			try {           
		    		List<IVariable> variables = new ArrayList<IVariable>();
		    		    		
		    		// With no UUID or repository the previous translator list is left in place.
		    		if (languageDefUUID != null && fTeamRepository != null) {
		    			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient)fTeamRepository.getClientLibrary(ISystemDefinitionModelClient.class);
		
		    			ILanguageDefinition langDef = (ILanguageDefinition)client.findSystemDefinitionComplete(languageDefUUID, null, ILanguageDefinition.ITEM_TYPE, new NullProgressMonitor());
		    			if (langDef != null) {
		    				List<ITranslatorEntry> translatorList = langDef.getTranslators();
		    				for (ITranslatorEntry entry : translatorList) {
		    					// Only entries of the translator kind are resolved; other entry
		    					// kinds add no variables.
		    					if (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.translator")) { //$NON-NLS-1$
		    						ITranslator translator = (ITranslator)client.findSystemDefinitionComplete(entry.getValue(), null, ITranslator.ITEM_TYPE, new NullProgressMonitor());
		    						if (translator != null) {
		    							List<IVariable> translatorVars = translator.getVariables();
		    							for (IVariable v : translatorVars) {
		    								// Reserved names are never listed, so the user cannot
		    								// see or override them through this table.
		    								if (!isReservedVariable(v)) {
		    									variables.add(v);
		    								}
		    							}
		    						}
		    					}
		    				}
		    			}
		    			
		    			// Replaced as a whole after all translators are read, so the field never
		    			// holds a half-built list.
		    			fDefaultTranslatorVariables = variables;
		    		}
		    		
    			} catch (Exception e) {
                    e.printStackTrace();
                }
    		}
    	};
    	
    	thread.start();
    	try {
    		thread.join();
    	} catch(InterruptedException e) {
    		e.printStackTrace();
    	}

    }
    
    /**
     * Is this a reserved variable
     * 
     * @param variable the variable
     */
    private boolean isReservedVariable(IVariable variable) {
    	
    	// Matches whole reserved names in any letter case, then reserved endings also in any case.
    	// A name that matches either list is reserved.
    	for (String reservedVar : Constants.reservedVariableNames) {
    		if (variable.getName().equalsIgnoreCase(reservedVar)) {
    			return true;
    		}
    	}
    	
    	for (String reservedSuffix : Constants.reservedVariableSuffixes) {
    		if (variable.getName().toUpperCase().endsWith(reservedSuffix.toUpperCase())) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Merge the variables from the default translator list with the variables from the metadata or the ui
     * 
     * @param defaultList the variables from default translator list
     * @param newOrChangedList the variables defined in the metadata or via the ui
     */
    private List<IVariable> mergeVariableLists(List<IVariable> defaultList, List<IVariable> newOrChangedList) {
    	
    	// With no defaults the overrides are returned unchanged; a null override list is returned
    	// as null.
    	if (defaultList == null || newOrChangedList == null) {
    		return newOrChangedList;
    	}
    	
    	List<IVariable> merged = new ArrayList<IVariable>();
    	List<IVariable> defaultListCopy = new ArrayList<IVariable>(); 
    	defaultListCopy.addAll(defaultList);
    	
		// Names are compared case-sensitively, and each override drops the default of the same
		// name. Example: defaults A=1, B=2 with overrides B=5, C=3 give B=5, C=3, A=1.
		for (IVariable defaultVar : defaultList) {
			for (IVariable changedVar : newOrChangedList) {
				if (changedVar.getName().equals(defaultVar.getName())) { // new or changed variable overrides default variable
					defaultListCopy.remove(defaultVar);
					break;
				}
			}
		}
    	
    	// Overrides come first, followed by the defaults that remain.
    	merged.addAll(newOrChangedList);
    	merged.addAll(defaultListCopy);
    	
    	return merged;
    }

    /**
     * Update the default system definition
     */
    private void updateDefaultLangDef(boolean hasUUID, String currentUUID) {
        // Without a repository nothing can be resolved, so only the "not shared" status is
        // recorded.
        if(fTeamRepository == null) {
            errorStatus = new Status(Status.INFO, "com.ibm.team.enterprise.build.ui", Messages.BUILD_MEMBER_WIZARD_FILE_NOT_SHARED_WARNING);
        } else {
            if(!hasUUID) {
                // With no explicit UUID, a job looks up the default. Clear, load and browse stay
                // disabled until its jobFinished() turns them back on.
                resolveExtensions = new ResolveLangDefExtensionsJob(hasUUID, currentUUID);
                resolveExtensions.schedule();

                clearButton.setEnabled(false);
                loadButton.setEnabled(false);
                browseButton.setEnabled(false);
            } else {
                // An explicit UUID is never the default, so the hint is hidden and clear is
                // enabled.
                isUsingDefault = false;
                defaultLangDefLabel.setVisible(isUsingDefault);
                clearButton.setEnabled(!isUsingDefault);

                if(hasUUID) {
                    fLanguageDefField.setText(Messages.EnterpriseMetadataPropertiesPage_PENDING);
                    // The UUID is set at once, before the label arrives, so getProperties() and
                    // the link already use it.
                    fLanguageDefUUID = isUsingDefault ? null : currentUUID;
                    LanguageDefinitionLabelHelper labelHelper = getLabelHelper();
                    ISystemDefinitionContext context = getLanguageDefinitionContext(currentUUID);
                    labelHelper.getLanguageDefinitionLabelInBackground(context);
                }
            }
        }
    }

    private void setLangDef(ILanguageDefinition languageDefinition) {
        this.languageDefinition = languageDefinition;
    }

    private ILanguageDefinition getLangDef() {
        return languageDefinition;
    }

    /**
     * The returned helper's callback loads the full definition so it can add the project area
     * name, then shows the label. It skips the work once the field is disposed.
     */
    protected LanguageDefinitionLabelHelper getLabelHelper() {
        return new LanguageDefinitionLabelHelper() {
            @Override
            public void labelAvailable(String label, String langdefUUID) {
                if (!fLanguageDefField.isDisposed()) {
                    if(langdefUUID != null) {
                        // Blocks until the definition is loaded, so getLangDef() on the next line
                        // sees the result of this fetch.
                        fetchLangdefInBackground(langdefUUID);
                        if(getLangDef() != null) {
                            label = getLanguageDefFldText(label,getLangDef().getProjectArea().getItemId());
                        }
                    }

                    // An empty label leaves the link as it was, so there is nothing to open from
                    // an unnamed definition.
                    if(label.length() > 0) {
                        setLDTitleLinkEnablement(true);
                    }

                    fLanguageDefField.setText(label);
                }
            }
        };
    }

    /**
     * Supplies the UUID and repository the label helper needs. The project area is left null.
     */
    protected ISystemDefinitionContext getLanguageDefinitionContext(final String langdefUUID) {
        return new ISystemDefinitionContext() {
            @Override
            public String getSystemDefinitionUUID() {
                return langdefUUID;
            }
            
            public IProjectAreaHandle getProjectArea() {
                return null;
            }

            @Override
            public ITeamRepository getTeamRepository() {
                return fTeamRepository;
            }
        };
    }

    /**
     * Get the resulting property updates from this control
     *
     * @return the properties
     */
    @Override
    public Properties getProperties() {
        // Builds only the properties to add or overwrite. When no explicit definition is chosen,
        // it queues the definition key for deletion as a side effect.
        Properties props = new Properties();
        if (fLanguageDefUUID != null) {
            props.put("team.enterprise.language.definition", fLanguageDefUUID); //$NON-NLS-1$
        } else {
            // Repeated calls add the key again, but getRemovedProperties() stores it in
            // Properties, so duplicates collapse into one entry.
            fRemovedProperties.add("team.enterprise.language.definition"); //$NON-NLS-1$
        }
        
        // The flag is written only after the user has clicked the checkbox.
        if (hasLoadChanged) {
        	props.put("team.enterprise.build.alwaysload", Boolean.toString(isLoadAlways)); //$NON-NLS-1$
        }

        for (IVariable var : fNewOrChangedVariables) {
        	// Each override becomes "team.enterprise.build.var." plus its name; a variable named
        	// OUT becomes key team.enterprise.build.var.OUT.
        	props.put(new StringBuilder("team.enterprise.build.var.").append(var.getName()).toString(), var.getValue()); //$NON-NLS-1$
        }

        return props;
    }

    /**
     * Get the resulting delete property updates from this control
     *
     * @return the delete properties
     */
    public Properties getRemovedProperties() {
        // Keys map to placeholder values; the variable keys use the same prefix as
        // getProperties().
        Properties props = new Properties();

        for (IVariable var : fRemovedVariables) {
        	props.put(new StringBuilder("team.enterprise.build.var.").append(var.getName()).toString(), var.getValue()); //$NON-NLS-1$
        }

        for (String prop: fRemovedProperties) {
        	// Plain keys, such as the definition key, get an empty value.
        	props.put(prop, ""); //$NON-NLS-1$
        }

        return props;
    }

    /**
     * Get the error status for this control
     *
     * @return the status
     */
    public IStatus getErrorStatus() {
        // Null once initialize() has found a repository; otherwise it holds the informational "not
        // shared" status.
        return errorStatus;
    }
    
    /**
     * Create the variable section.
     * @param subGroup
     */
	private final void createVariablesGroup(Composite subGroup) {

        // Vertical gap of height 5 between the load checkbox and the variables group.
        createSpacer(this, 5, 4);

		Group variableGroup = new Group(subGroup, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		GridData grid = new GridData(GridData.FILL_HORIZONTAL);
		grid.horizontalSpan= 4;
		variableGroup.setLayout(layout);
		variableGroup.setText(Messages.EnterpriseFileMetadataPropertiesComposite_VariablesGroupLabel);
		variableGroup.setLayoutData(grid);
		
		Label desc = new Label(variableGroup, SWT.NONE);
		desc.setText(Messages.EnterpriseFileMetadataPropertiesComposite_VariablesGroupDesc);
		desc.setLayoutData(grid);

		createVariableTable(variableGroup);
		
	}

	private void createVariableTable(Composite parent) {
		Composite tableComposite = new Composite(parent, SWT.NONE);
		// The table spans three of the group's four columns, and the button column takes the
		// fourth.
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(tableComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(tableComposite);

		Table table = new Table(tableComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// Asks for 200 pixels of width and room for 20 rows; the table grows beyond that when
		// space allows.
		GridDataFactory.fillDefaults().hint(200, table.getItemHeight() * 20).grab(true, true).applyTo(table);
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		String[] columnHeaders = new String[] {Messages.EnterpriseFileMetadataPropertiesComposite_NameColumn, Messages.EnterpriseFileMetadataPropertiesComposite_ValueColumn};
		// TableColumnLayout splits the width 50/50 between the name and value columns and keeps
		// that ratio when the table is resized.
		int[] columnWeights = new int[] {50, 50};
		
		TableColumnLayout tcl = new TableColumnLayout();
				
		fVariableTableViewer = new TableViewer(table);
		fVariableTableViewer.setContentProvider(new VariableContentProvider());
		fVariableTableViewer.setLabelProvider(new VariableLabelProvider());
		// Starts with the name column marked ascending, which matches the comparator set at the
		// end of this method.
		fVariableTableViewer.getTable().setSortDirection(SWT.UP);
		
		for (int i=0; i<columnHeaders.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnHeaders[i]);
			tcl.setColumnData(column, new ColumnWeightData(columnWeights[i]));
			if(i==0) {
				fVariableTableViewer.getTable().setSortColumn(column);
			}
			column.addSelectionListener(this.sortListener);
		}
		tableComposite.setLayout(tcl);
		
		fVariableTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateVariableButtonEnablement();
			}});
		
		// A double-click opens the same editor as the Edit button.
		fVariableTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (!(selection instanceof IStructuredSelection))
					return;
				Object element = ((IStructuredSelection)selection).getFirstElement();
				if (element instanceof IVariable) {
					IVariable variable = (IVariable)element;
					editVariable(variable);
				}

			}});
		

		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.swtDefaults().grab(false, false).applyTo(buttonComposite);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(buttonComposite);
		
		fAddVariableButton = new Button(buttonComposite, SWT.PUSH);
		fAddVariableButton.setText(Messages.EnterpriseFileMetadataPropertiesComposite_AddButton);
		fAddVariableButton.setEnabled(true);
		fAddVariableButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// do nothing
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				try {
					// The merged list goes to the dialog so it knows the variables already shown.
					CreateVariableDialog dialog = new CreateVariableDialog(getShell(), null, fMergedVariables, Messages.EnterpriseFileMetadataPropertiesComposite_CreateVariableTitle, Messages.EnterpriseFileMetadataPropertiesComposite_CreateVariableDescription);
					if (dialog.open() == Window.OK) {
						IVariable newVariable = dialog.getVariable();
						
						List<IVariable> currentList = ((VariableContentProvider)fVariableTableViewer.getContentProvider()).getVariableList();
						if (currentList != null) {
							// The new variable is added to the viewer's list as well as the
							// override list, so it shows at once without a rebuild. Any exception
							// from the dialog is ignored.
							currentList.add(newVariable);
							fNewOrChangedVariables.add(newVariable);
						}						

						fVariableTableViewer.refresh();				
					}
				} catch(Exception e) {
					
				}
				
			}});

		
		fEditVariableButton = new Button(buttonComposite, SWT.PUSH);
		fEditVariableButton.setText(Messages.EnterpriseFileMetadataPropertiesComposite_EditButton);
		fEditVariableButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// do nothing
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				IVariable initialVariable = null;
				// Only the first selected element is edited.
				Object tableSelection = ((StructuredSelection)fVariableTableViewer.getSelection()).getFirstElement();
				if (tableSelection instanceof IVariable) {
					initialVariable = (IVariable)tableSelection;
				}
				if (initialVariable != null)
					editVariable(initialVariable);
				
			}});
			
		fRemoveVariableButton = new Button(buttonComposite, SWT.PUSH);
		fRemoveVariableButton.setText(Messages.EnterpriseFileMetadataPropertiesComposite_RemoveButton);
		fRemoveVariableButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// do nothing
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				ISelection selection = fVariableTableViewer.getSelection();
				Object selectionObject = ((StructuredSelection)selection).getFirstElement();
				if (selectionObject instanceof IVariable) {
					IVariable variableObject = (IVariable)selectionObject;
					List<IVariable> variableList = ((VariableContentProvider)fVariableTableViewer.getContentProvider()).getVariableList();
					// Only variables in the override list can be removed. Removal also queues the
					// property key for deletion.
					if (variableList.contains(variableObject) && fNewOrChangedVariables != null && fNewOrChangedVariables.contains(variableObject)) {
						variableList.remove(variableObject);
						fNewOrChangedVariables.remove(variableObject);
						fRemovedVariables.add(variableObject);
						fVariableTableViewer.refresh();
					}
				}
				
			}});
			
		fRestoreDefaultButton = new Button(buttonComposite, SWT.PUSH);
		fRestoreDefaultButton.setText(Messages.EnterpriseFileMetadataPropertiesComposite_RestoreDefaultButton);
		fRestoreDefaultButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// do nothing
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				ISelection selection = fVariableTableViewer.getSelection();
				Object selectionObject = ((StructuredSelection)selection).getFirstElement();
				if (selectionObject instanceof IVariable) {
					IVariable variableObject = (IVariable)selectionObject;
					List<IVariable> variableList = ((VariableContentProvider)fVariableTableViewer.getContentProvider()).getVariableList();
					// Restore applies only when the selected variable's value differs from the
					// translator default of the same name, or no default with that name and value
					// exists.
					if (variableList.contains(variableObject) && overridesTranslatorVariable(variableObject)) {
						fNewOrChangedVariables.remove(variableObject);
						fRemovedVariables.add(variableObject);
						// The value is reset to the translator default, and the row is rebuilt
						// from the defaults once it leaves the override list.
						variableObject.setValue(getOriginalValue(variableObject));
						updateVariablesTable(null, fLanguageDefUUID);
						updateVariableButtonEnablement();
						fVariableTableViewer.refresh();
					}
				}
				
			}});
		
		// Runs once with an empty selection, so edit, remove and restore start disabled.
		updateVariableButtonEnablement();
		
		GC gc = new GC(fAddVariableButton);
		gc.setFont(fAddVariableButton.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		// All four buttons get the same width: the standard dialog button width or the widest
		// button's preferred width, whichever is larger.
		int maxWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
		Point minSize = fAddVariableButton.computeSize(-1, -1, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = fRemoveVariableButton.computeSize(-1, -1, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = fEditVariableButton.computeSize(-1, -1, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = fRestoreDefaultButton.computeSize(-1, -1, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		GridData gridData= new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fAddVariableButton.setLayoutData(gridData);
		gridData= new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fRemoveVariableButton.setLayoutData(gridData);
		gridData= new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fEditVariableButton.setLayoutData(gridData);
		gridData= new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fRestoreDefaultButton.setLayoutData(gridData);
		
		// The table starts sorted by name in ascending order.
		fVariableTableViewer.setComparator(new EnterpriseVariableComparator(createComparator(true), true));
	}

	private void updateVariableButtonEnablement() {

		IStructuredSelection selection = (IStructuredSelection)fVariableTableViewer.getSelection();
		// Edit and restore need exactly one row; remove starts from "any selection" and is
		// narrowed below.
		fEditVariableButton.setEnabled(selection.size() == 1);
		fRemoveVariableButton.setEnabled(!selection.isEmpty());
		fRestoreDefaultButton.setEnabled(selection.size() == 1);
		
		if (selection.getFirstElement() instanceof IVariable) {
			IVariable selectedVar = (IVariable)selection.getFirstElement();
			// Remove stays on only for a user-held variable whose name and value equal a
			// translator default; restore only when the first selected row differs from the
			// defaults.
			fRemoveVariableButton.setEnabled(fRemoveVariableButton.isEnabled() && fNewOrChangedVariables.contains(selectedVar) && !overridesTranslatorVariable(selectedVar));
			fRestoreDefaultButton.setEnabled(fRestoreDefaultButton.isEnabled() && overridesTranslatorVariable(selectedVar));
		}

	}
		

	private void editVariable(IVariable variable) {
		// The boolean passed to the dialog is true when the name belongs to a translator variable
		// or the value does not match a default.
		CreateVariableDialog dialog = new CreateVariableDialog(getShell(), variable, fMergedVariables, isTranslatorVariable(variable) || overridesTranslatorVariable(variable), Messages.EnterpriseFileMetadataPropertiesComposite_EditVariableTitle, Messages.EnterpriseFileMetadataPropertiesComposite_EditVariableDescription);
		if (dialog.open() == Window.OK) {
			IVariable var = dialog.getVariable();
			// The dialog's variable joins the override list once and leaves the removal list, so a
			// variable removed and then re-edited is written again.
			if (!fNewOrChangedVariables.contains(var)) {
				fNewOrChangedVariables.add(var);
			}
			
			fRemovedVariables.remove(var);

			// A rename, checked without regard to case, queues the old name's key for deletion so
			// the old property does not stay next to the new one.
			if (!dialog.getOriginalName().equalsIgnoreCase(var.getName())) {
				IVariable oldVar = ModelFactory.eINSTANCE.createVariable();
				oldVar.setName(dialog.getOriginalName());
				fRemovedVariables.add(oldVar);
			}
			
			// Rebuilding remerges the lists, so a renamed override stops hiding the default of its
			// old name.
			updateVariablesTable(null, fLanguageDefUUID);
			updateVariableButtonEnablement();
			fVariableTableViewer.refresh();
		}
	}
	
	/**
	 * True when a translator default has the same name; names are compared case-sensitively and
	 * values are ignored.
	 */
	private boolean isTranslatorVariable(IVariable variable) {
		String varName = variable.getName();
		boolean overrides = false;		
		if(fDefaultTranslatorVariables != null) {
			for(IVariable var : fDefaultTranslatorVariables) {
				if(var.getName().equals(varName)) {
					overrides = true;
					break;
				}
			}
		}
		
		return overrides;
	}

	private boolean overridesTranslatorVariable(IVariable variable) {
		String varName = variable.getName();
		String varValue = variable.getValue();
		// Starts as true, so a variable counts as an override unless a default matches both its
		// name and its value. Example: default X=1 against X=2 gives true, and against X=1 gives
		// false.
		boolean overrides = true;
		
		if(fDefaultTranslatorVariables != null) {
			for(IVariable var : fDefaultTranslatorVariables) {
				if(var.getName().equals(varName) && var.getValue().equals(varValue)) {
					overrides = false;
				}
			}
		}
		
		return overrides;
	}

	/**
	 * Returns the translator default's value for a changed variable, and the variable's own value
	 * when it is unchanged or no default has its name.
	 */
	private String getOriginalValue(IVariable variable) {
		if(overridesTranslatorVariable(variable)) {
			String varName = variable.getName();		
			if(fDefaultTranslatorVariables != null) {
				for(IVariable var : fDefaultTranslatorVariables) {
					if(var.getName().equals(varName)) {
						return var.getValue();
					}
				}
			}
		}
		
				
		return variable.getValue();
	}


	/**
	 * Create a list of IVariables using the metadata variable prefixed properties.
	 * The table input only understands IVariables and mapping them to properties
	 * ensures proper load/store ordering
	 *
	 * @param metadata
	 * @return list of IVariables constructed using the correct prefix, "team.enterprise.build.var" from the metadata
	 */
	private List<IVariable> getPropertyVariables(IMetadata metadata) {
		// Only Metadata instances carry versionable properties; any other metadata gives an empty
		// list.
		ArrayList<IVariable> variables = new ArrayList<IVariable>();
		if(metadata instanceof Metadata) {
			IMetadataProperties props = ((Metadata)metadata).getVersionableProperties();
			if(props !=  null) {
				Set<String> keys = props.getCurrentProperties().keySet();
				
				for(String key : keys) {
					if(key.startsWith("team.enterprise.build.var.")) { //$NON-NLS-1$
						IVariable variable = ModelFactory.eINSTANCE.createVariable();
						// Strips the prefix, so key team.enterprise.build.var.OUT becomes a
						// variable named OUT with that key's value.
						variable.setName(key.substring("team.enterprise.build.var.".length())); //$NON-NLS-1$
						variable.setValue(metadata.getProperty(key));
						
						variables.add(variable);
					}
				}
			}
		}
		
		return variables;
	}
	
	protected void createSpacer(Composite parent, int height, int horizontalSpan)  {
		Label label = new Label(parent, SWT.NONE);
		GridData tableWrapData = new GridData(1, horizontalSpan);
		tableWrapData.heightHint = height;
		label.setLayoutData(tableWrapData);
	}

	/**
	 * Rebuilds the whole table: it reloads overrides from metadata when given, refetches
	 * translator defaults, and merges them. Every edit path calls it again to keep the lists
	 * consistent.
	 */
	private void updateVariablesTable(IMetadata metadata, String langDefUUID) {
		
		if (metadata != null) {
			fNewOrChangedVariables = getPropertyVariables(metadata);
		}
		
		// A null argument falls back to the explicit UUID, so callers can pass null to mean "the
		// current definition".
		if (langDefUUID == null) {
			langDefUUID = fLanguageDefUUID;
		}

		getVariablesFromTranslators(langDefUUID);
		
		// The defaults are copied before merging so that edits made on table rows never change
		// fDefaultTranslatorVariables, which the override and restore checks compare against.
		fMergedVariables = mergeVariableLists(duplicateVariableList(fDefaultTranslatorVariables), fNewOrChangedVariables);
		
		fVariableTableViewer.setInput(fMergedVariables);
	}
	
	/**
	 * Returns an empty list, never null, so mergeVariableLists() always receives a default list
	 * here.
	 */
	private List<IVariable> duplicateVariableList(List<IVariable> varList) {
		
		ArrayList<IVariable> listCopy = new ArrayList<IVariable>();
		
		if (varList != null) {
			for (IVariable v : varList) {
				listCopy.add(newCopy(v));
			}
		} else {
			return listCopy;
		}
	
		return listCopy;
	}

    public String getContextHelpId() {
        return "com.ibm.team.build.ui.properties_enterpriseextensionsfile"; //$NON-NLS-1$
    }

    /**
     * Create the listener to open the langdef editor
     */
    protected SelectionListener getLDLinkListener() {
        return new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}
            public void widgetSelected(SelectionEvent e) {
                openLDEditor();
            }
        };
    }

    /**
     * Open the langdef editor
     */
    protected void openLDEditor() {
        // An explicit choice opens at once; otherwise the default is resolved first in a job.
        if(fLanguageDefUUID != null) {
            openLDEditor(fLanguageDefUUID);
        } else {
            // resolve the default langdef in a job, then open it
            OpenDefaultLangDefJob job = new OpenDefaultLangDefJob();
            job.schedule();
        }
    }

    /**
     * Open the langdef editor
     * 
     * @param uuid the uuid
     */
    private void openLDEditor(String uuid) {
        // get the selected langdef and open it in the editor
        if (uuid != null && !uuid.isEmpty()) {
            try {
                ISystemDefinitionModelClient client = (ISystemDefinitionModelClient)fTeamRepository.getClientLibrary(ISystemDefinitionModelClient.class);
                // A full fetch is needed to learn the concrete definition type and its project
                // area.
                ILanguageDefinition langDef = (ILanguageDefinition) client.findSystemDefinitionComplete(uuid, null, ILanguageDefinition.ITEM_TYPE, null);

                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (window != null) {
                    IWorkbenchPage page = window.getActivePage();

                    // get the project area for the lang def
                    String projectAreaUUID = langDef.getProjectArea().getItemId().getUuidValue();
                    IProjectAreaHandle itemHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(fTeamRepository, UUID.valueOf(projectAreaUUID), null);

                    // open the langdef editor
                    if (langDef instanceof IZosLanguageDefinition) {
                    	EditSystemDefinitionActionDelegate.run(langDef, itemHandle, page, true, true);
                    } else if (langDef instanceof IIBMiLanguageDefinition) {
                    	com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate.run(langDef, itemHandle, page, true, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the enablement on the link to the language definition
     *
     * @param enabled the state
     */
    private void setLDTitleLinkEnablement(boolean enabled) {
        LDTitleLink.setEnabled(enabled);
    }

    /**
	 * Create a copy of the variable with the same name and value
	 */
	private IVariable newCopy(IVariable v) {
		IVariable variable = ModelFactory.eINSTANCE.createVariable();
		variable.setName(v.getName());
		variable.setValue(v.getValue());
		return variable;
	}
	
    /**
     * Fetch the associated langdef item in a background thread and wait for it.
     * @param langdefUUID Item Id of the associated langdef
     */
    private void fetchLangdefInBackground (final String langdefUUID) {
        // The fetch runs on a new thread, and join() makes the caller wait, so setLangDef() has
        // run before this method returns.
        Thread thread = new Thread() {
            public void run() {
                try {
                        ISystemDefinitionModelClient sysDefClient = (ISystemDefinitionModelClient)fTeamRepository.getClientLibrary(ISystemDefinitionModelClient.class);
                        ILanguageDefinition ld = (ILanguageDefinition) sysDefClient.findSystemDefinitionComplete(langdefUUID, null, ILanguageDefinition.ITEM_TYPE, null);
                        setLangDef(ld);
                    }
                catch (TeamRepositoryException e)
                {
                    e.printStackTrace();
                    setLDTitleLinkEnablement(false);
                }
            }
        };
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the specific language definition item type for this UI
     *
     * @param itemType the item type
     */
    public void setDefinitionsItemType(IItemType itemType) {
        // Read when the browse dialog is created, so a change affects the next browse only.
        fDefinitionType = itemType;
    }

    /**
     * Set the filter for the system definitions shown by this UI
     *
     * @param filter the filter
     */
    public void setDefinitionsFilter(ViewerFilter filter) {
        fDialogFilter = filter;
    }

    /**
     * Set the properties to fetch from the server
     *
     * @param properties the properties to fetch
     */
    public void setDefinitionsFetchingProperties(String[] properties) {
        fDialogFetchProperties = properties;
    }

	/**
	 * Clears out the sort indicator.
	 */
	public void clearSorting() {
		// With no comparator the viewer shows rows in input order.
		if(this.fVariableTableViewer!=null) {
			this.fVariableTableViewer.setComparator(null);
		}
	}
	/**
	 * React to a column header's selection action
	 */
	private void handleSorting(SelectionEvent event) {
		final TableColumn sortColumn = ((TableColumn)event.widget);
		final boolean ascending = updateSortOrderIndication(sortColumn);
		
		Comparator<Object> comparator = createComparator(ascending);
		// The second argument is true only when the clicked header's text equals the name column
		// label.
		fVariableTableViewer.setComparator(new EnterpriseVariableComparator(comparator, sortColumn.getText().compareTo(Messages.EnterpriseFileMetadataPropertiesComposite_NameColumn) == 0));
	}
	
	/**
	 * Update the indicator of in which column the sorting is performed.
	 * @param sortColumn the column that was selected
	 * @return <code>true</code> if sort criteria is to be ascending, <code>false</code> if descending;
	 * <code>true</code> if the column is not found in the table.
	 */
	private boolean updateSortOrderIndication(Object sortColumn) {
		Table table = this.fVariableTableViewer.getTable();
		// The column sorted before this click, or null if none.
		final Object previous = table.getSortColumn() != null ? table.getSortColumn() : null;
		
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn tableColumn = table.getColumn(i);
			if(sortColumn != null && tableColumn != null) {
				if(sortColumn.equals(tableColumn)) {
					table.setSortColumn(tableColumn);
					if(previous != null && previous.equals(sortColumn)) {
						int direction = table.getSortDirection();
						// Clicking the same column again flips the order: UP becomes DOWN, and
						// DOWN or NONE becomes UP. A different column always starts at UP.
						table.setSortDirection(direction != SWT.DOWN && direction != SWT.NONE ? SWT.DOWN : SWT.UP);						
					} else {
						table.setSortDirection(SWT.UP);
					}
					return table.getSortDirection() == SWT.UP ? true : false;
				}
			}
		}
		
		
		// Reached only when the column is not in this table; ascending is the default.
		return true;
	}

	
	/**
	 * Create a comparator that compares two values with the default locale's collator.
	 * 
	 * @param ascending <code>true</code> for ascending order, <code>false</code> for descending order
	 * @return Comparator used in the org.eclipse.jface.viewers.ViewerComparator
	 * 
	 * @see org.eclipse.jface.viewers.ViewerComparator
	 */
	private Comparator<Object> createComparator(final boolean ascending) {
		Comparator<Object> comparator = new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				// A fresh collator for the default locale is taken on each comparison. Descending
				// order swaps the arguments rather than negating the result.
				Collator collator = Collator.getInstance(Locale.getDefault());
				return ascending ? collator.compare(o1, o2) : collator.compare(o2, o1);
			}
		};
		return comparator;
	}
    
}
