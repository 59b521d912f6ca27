/*
 * Builds the editable General page for an IBM i translator definition as an Eclipse forms page. It
 * lays out five sections: general settings, outputs, variables, commands and search path. Each
 * control starts from a value in the translator working copy, and its listener writes edits
 * straight back into that same object and marks the page dirty. setWorkingCopy must hand in an
 * IIBMiTranslator before createContent runs, because the section builders read the working copy
 * without null checks. validate chains four checks (commands, deploy type, output name or pattern,
 * search path), and each check posts or clears error markers under fixed string keys.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.ibmi.internal.langdef.ui.dialogs.SearchPathEntryDialog;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.client.SystemDefinitionHandleCache;
import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPathHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.model.OutputNameKind;
import com.ibm.team.enterprise.systemdefinition.common.util.VariableUtils;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.CreateVariableDialog;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.VariableContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.VariableLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.VariableSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * The "General" page of the translator editor.
 */
public class TranslatorEditorGeneralPage extends AbstractSystemDefinitionEditorPage {

    /**
     * 
     * Content provider for the SearchPath list.
     * 
     */
    class AdditionalPathContentProvider implements IStructuredContentProvider {

    	/**
    	 * Holds the search-path entries, as UUID strings, copied from the latest List input. It
    	 * stays null until the first List arrives.
    	 */
    	List<String> pathList = null;

    	/**
    	 * Returns an empty array rather than null before any List input, so the viewer shows no
    	 * rows instead of failing.
    	 */
    	public Object[] getElements(Object inputElement) {
    		if (pathList != null) {
    			return pathList.toArray();
    		}
    		return new Object[] {};
    	}

    	/**
    	 * Empties the list but keeps the instance. A later inputChanged refills the same object.
    	 */
    	public void dispose() {
    		if (pathList != null && !pathList.isEmpty()) {
    			pathList.clear();
    		}
    	}

    	/**
    	 * Only List inputs are taken; any other input leaves the previous entries in place. The
    	 * elements are cast unchecked to String, so non-string entries only fail later, when the
    	 * label provider casts them.
    	 */
    	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    		if (newInput instanceof List) {
    			if (pathList == null) {
    				pathList = new ArrayList<String>();
    			}
    			// Clearing before addAll makes the list mirror the new input exactly, rather than
    			// appending to the old entries.
    			if (!pathList.isEmpty()) { // reset list if needed
    				pathList.clear();
    			}
    			pathList.addAll((List<String>) newInput);
    		}
    	}

		/**
		 * Returns the live list, not a copy, so callers that change it see the change on the next
		 * viewer refresh.
		 */
		public List<String> getPathList() {
			return pathList;
		}
    }

    /**
     * Label provider for the search path list.
     * 
     */
    class AdditionalPathLabelProvider extends LabelProvider {
    	/**
    	 * Resolves a UUID string into a library name by fetching the resource definition from the
    	 * repository with only its name property. Each call makes a repository round trip on the
    	 * calling thread. An empty label results when the item is not found or the fetch throws.
    	 */
    	@Override
    	public String getText(Object element) {
    		String libraryName = ""; //$NON-NLS-1$
    		// The element must be a String; any other type raises a ClassCastException here.
    		String libraryUUID = (String) element;

    		// need to retrieve resource Definition for name
    		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
    		IIBMiResourceDefinition libraryResource;
    		try {

    			// get handle to resource definition
    			IIBMiResourceDefinitionHandle handle = (IIBMiResourceDefinitionHandle) IIBMiResourceDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(libraryUUID), null);
    			// fetch resource definition for library
    			libraryResource = (IIBMiResourceDefinition) client.fetchSystemDefinition(handle, Arrays.asList(new String[] { ISystemDefinition.NAME_PROPERTY }),
    					null);
    			// set name if we found the referenced library
    			if (libraryResource != null) {
    				// The name is taken only when the fetch returned an item; otherwise the label
    				// stays empty.
    				libraryName = libraryResource.getName();
    			}

    		} catch (TeamRepositoryException e) {
    			// Failures go to standard output and do not stop rendering; the row simply shows
    			// an empty name.
    			System.out.println(Messages.SystemDefinitionEditor_LibraryNotFound + e.getLocalizedMessage());
    		}

    		// Returns the empty string whenever the definition could not be fetched.
    		return libraryName;

    	}

    }
    /**
     * The translator being edited. Every listener on this page writes into it, and setWorkingCopy
     * sets it only for IIBMiTranslator items.
     */
    private IIBMiTranslator fTranslatorWorkingCopy;

    /**
     * Stored by createContent before any section is built. The builders and getToolkit all read it
     * from here.
     */
    private FormToolkit fToolkit;

    private Section fGeneralSection;

    private Section fVariablesSection;
    private Section fCommandSection;

    private Section fOutputsSection;

    private Section fSearchPathSection;

    private Button fIntrospection;

    private Text fDescriptionText;

    private Button fNonImpactingCheckbox;
    private Button fOverrideSearchPathButton;
    private Button fSearchPathBrowseButton;

    private Text fSearchPathText;

    private Label fSearchPathLabel;

    /**
     * Build-property reference stored as the search path whenever the override checkbox is off.
     * The page decides the checkbox state by comparing the stored path to this text with equals.
     */
    private final String SEARCH_PATH_BUILD_PROPERTY = "${com.ibm.team.enterprise.ibmi.build.searchPath}"; //$NON-NLS-1$

    /**
     * Remembers the last overriding search path, so unchecking and then rechecking the override
     * restores it. createSearchPathSection initialises it, and the browse dialog updates it.
     */
    private String fLastSpecifiedSearchPath;

    private Button fAddVariableButton;

    private Button fRemoveVariableButton;
    private Button fEditVariableButton;
    private TableViewer fVariableTableViewer;
    private Text fExistCommandText;
    private Text fNonExistCommandText;

    private Button fUseSameCommand;
    private Text fObjectNameText;

    private Button fRenameOutputObject;

    private Label fNameLabel;

    private Label fExampleLabel;
    /**
     * Sample input name passed to MemberNamePattern.convert to build the rename preview shown in
     * fExampleLabel.
     */
    private final String EXAMPLE_OBJECT = "ORDENTR"; //$NON-NLS-1$
    /**
     * A leading ampersand in the output name field marks a variable reference rather than a
     * pattern. openVariableSelectionDialog adds the same prefix.
     */
    private final char AMPERSAND = '&';

    /**
     * Editable combo: the objTypes entries are only suggestions, and typed text is accepted up to
     * the 11-character limit set in createOutputsSection.
     */
    private Combo objTypeCombo;
    private final String[] objTypes = {
   		"*ALRTBL", //$NON-NLS-1$
			"*AUTL", //$NON-NLS-1$
			"*BNDDIR", //$NON-NLS-1$
			"*CFGL", //$NON-NLS-1$
			"*CHTFMT", //$NON-NLS-1$
			"*CLD", //$NON-NLS-1$
			"*CLS", //$NON-NLS-1$
			"*CMD", //$NON-NLS-1$
			"*CNNL", //$NON-NLS-1$
			"*COSD", //$NON-NLS-1$
			"*CSI", //$NON-NLS-1$
			"*CSPMAP", //$NON-NLS-1$
			"*CSPTBL", //$NON-NLS-1$
			"*CTLD", //$NON-NLS-1$
			"*CRG", //$NON-NLS-1$
			"*CRQD", //$NON-NLS-1$
			"*DEVD", //$NON-NLS-1$
			"*DOC", //$NON-NLS-1$
			"*DTAARA", //$NON-NLS-1$
			"*DTAQ", //$NON-NLS-1$
			"*EDTD", //$NON-NLS-1$
			"*EXITRG", //$NON-NLS-1$
			"*FCT", //$NON-NLS-1$
			"*FILE", //$NON-NLS-1$
			"*FLR", //$NON-NLS-1$
			"*FNTTBL", //$NON-NLS-1$
			"*FNTSRC", //$NON-NLS-1$
			"*FORMDF", //$NON-NLS-1$
			"*FTR", //$NON-NLS-1$
			"*GSS", //$NON-NLS-1$
			"*IMGCLG", //$NON-NLS-1$
			"*IPXD", //$NON-NLS-1$
			"*JOBD", //$NON-NLS-1$
			"*JOBQ", //$NON-NLS-1$
			"*JOBSCD", //$NON-NLS-1$
			"*JRN", //$NON-NLS-1$
			"*JRNRCV", //$NON-NLS-1$
			"*LIB", //$NON-NLS-1$
			"*LIND", //$NON-NLS-1$
			"*LOCALE", //$NON-NLS-1$
			"*MEDDFN", //$NON-NLS-1$
			"*MENU", //$NON-NLS-1$
			"*MODD", //$NON-NLS-1$
			"*MODULE", //$NON-NLS-1$
			"*MSGF", //$NON-NLS-1$
			"*MSGQ", //$NON-NLS-1$
			"*MGTCOL", //$NON-NLS-1$
			"*M36", //$NON-NLS-1$
			"*M36CFG", //$NON-NLS-1$
			"*NODL", //$NON-NLS-1$
			"*NODGRP", //$NON-NLS-1$
			"*NWID", //$NON-NLS-1$
			"*NWSD", //$NON-NLS-1$
			"*NTBD", //$NON-NLS-1$
			"*OUTQ", //$NON-NLS-1$
			"*OVL", //$NON-NLS-1$
			"*PAGDFN", //$NON-NLS-1$
			"*PAGSEG", //$NON-NLS-1$
			"*PDG", //$NON-NLS-1$
			"*PGM", //$NON-NLS-1$
			"*PNLGRP", //$NON-NLS-1$
			"*PRDDFN", //$NON-NLS-1$
			"*PRDLOD", //$NON-NLS-1$
			"*PSFCFG", //$NON-NLS-1$
			"*QMFORM", //$NON-NLS-1$
			"*QMQRY", //$NON-NLS-1$
			"*QRYDFN", //$NON-NLS-1$
			"*RCT", //$NON-NLS-1$
			"*SBSD", //$NON-NLS-1$
			"*SCHIDX", //$NON-NLS-1$
			"*SPADCT", //$NON-NLS-1$
			"*SQLPKG", //$NON-NLS-1$
			"*SQLUDT", //$NON-NLS-1$
			"*SRVPGM", //$NON-NLS-1$
			"*SVRSTG", //$NON-NLS-1$
			"*SSND", "*S36", "*TBL", "*USRIDX", "*USRPRF", "*USRQ", "*USRSPC", "*VLDL", "*WSCST" };

    /**
     * Deploy type entry. Each edit is stored trimmed and re-runs validate.
     */
    private Text fDeployTypeText = null;

    /**
     * Besides filling the deploy type, this button supplies the shell for
     * openVariableSelectionDialog, which both browse buttons use.
     */
    private Button fVariableBrowseButton = null;
	private Button fRenameVBrowseButton = null;

    /**
     * Read by the fail-on-error listener factories below, which toggle the matching severity label
     * and combo from its selection.
     */
    private Button fFailOnErrorButton;

    /**
     * Read by getFailOnErrorCommandSelectionListener to enable or disable the command severity
     * controls.
     */
    private Button fFailOnErrorCommandButton;

    private Label fFailOnErrorSeverityLabel;

    private Label fFailOnErrorCommandSeverityLabel;
	/**
	 * Enabled only while fFailOnErrorCommandButton is checked, through the listener from
	 * getFailOnErrorCommandSelectionListener.
	 */
	protected Combo fFailOnErrorCommandLevelCombo;
    /**
     * Enabled only while fFailOnErrorButton is checked, through the listener from
     * getFailOnErrorSelectionListener.
     */
    protected Combo fFailOnErrorLevelCombo;

    /**
     * Constructor.
     * @param elementId The page id
     * @param title The page title
     */
    public TranslatorEditorGeneralPage(String elementId, String title) {
        // Passes the page id and title to the base page unchanged.
        super(elementId, title);
    }

    @Override
	public void setWorkingCopy(ISystemDefinition item) {
    	// Items that are not IIBMiTranslator are ignored, which leaves any earlier working copy
    	// (or null) in place for createContent to use.
    	if(item instanceof IIBMiTranslator){
    		fTranslatorWorkingCopy = (IIBMiTranslator) item;
    	}
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.AbstractSystemDefinitionEditorPage#createContent(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
     */
    @Override
    public void createContent(Composite parent, FormToolkit toolkit) {
        // The toolkit must be stored first, because every section builder creates its widgets
        // through fToolkit.
        fToolkit = toolkit;
        // A FormLayout is needed because each section positions itself with FormAttachments to the
        // page edges or to sections built earlier.
        FormLayout formLayout = new FormLayout();
        parent.setLayout(formLayout);
         //clear cache and let the next call retrieve the results from server
		SystemDefinitionHandleCache.getInstance().deleteCache(this.getTeamRepository(), ISearchPath.ITEM_TYPE);

        // The build order matters: outputs attach below the general section, commands below
        // outputs, and the search path section attaches to the general section's right edge, so
        // those must already exist.
        createGeneralSection(parent);

        createOutputsSection(parent);

        createVariablesSection(parent);

        createCommandSection(parent);

        createSearchPathSection(parent);

        // Links the page to the help context returned by getContextHelpId.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
    }

    /**
     * Create the General Section of the Page
     * 
     * @param parent
     *            Composite
     */
    private void createGeneralSection(Composite parent) {

        // When the translator is archived, the whole section is disabled, so none of its controls
        // can be edited.
        fGeneralSection = fToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
        if(fTranslatorWorkingCopy != null && fTranslatorWorkingCopy.isArchived()) {
            fGeneralSection.setEnabled(false);
        }
        FormData data = new FormData();
        // The section sits 10 pixels from the top and left edges. The 50 percent right edge keeps
        // it in the left half, next to the search path section.
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        // set the General section to a 50% wide area to imitate a
        // 2 column format
        data.right = new FormAttachment(50);

        fGeneralSection.setLayoutData(data);
        fGeneralSection.setLayout(new GridLayout(1, false));
        fGeneralSection.setText(Messages.SystemDefinitionEditor_General);

        Composite composite = fToolkit.createComposite(fGeneralSection);
        // Fills the section client, whose four-column grid places labels, fields and full-width
        // checkboxes.
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout(4, false));
        fGeneralSection.setClient(composite);

        // Create Description label and text

        Label label = fToolkit.createLabel(composite, Messages.TranslatorEditorGeneralPage_DESCRIPTION_LABEL);
        label.setToolTipText(Messages.TranslatorEditorGeneralPage_DESCRIPTION_TOOLTIP);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(label);

        // Dereferences the working copy without a check, so setWorkingCopy must already have
        // supplied a translator.
        fDescriptionText = fToolkit.createText(composite, fTranslatorWorkingCopy.getDescription(), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        // Span two columns, but don't fill vertically.
        GridDataFactory.fillDefaults().span(2, SWT.DEFAULT).hint(SWT.DEFAULT, 60).grab(true, false).applyTo(fDescriptionText);
        fDescriptionText.addModifyListener(new ModifyListener() {
            @Override
			public void modifyText(ModifyEvent e) {
                // Trailing and leading spaces are trimmed before storing, so the saved description
                // can differ from what the field shows. Every keystroke marks the page dirty.
                fTranslatorWorkingCopy.setDescription(fDescriptionText.getText().trim());
                setDirty(true);
            }
        });

        // create the introspection button
        fIntrospection = fToolkit.createButton(composite, Messages.TranslatorEditorGeneralPage_IntrospectionButton, SWT.CHECK);

        // Spanning all four columns puts the checkbox on its own row.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 4;
        fIntrospection.setLayoutData(gridData);
        if (fTranslatorWorkingCopy != null) {
            // Shows the stored introspection flag. Without a working copy the checkbox starts
            // unchecked.
            fIntrospection.setSelection(fTranslatorWorkingCopy.isIntrospection());
        }

        fIntrospection.addSelectionListener(new SelectionListener() {

            @Override
			public void widgetSelected(SelectionEvent e) {
                if (fTranslatorWorkingCopy != null) {
                    // Stores the new checkbox state. The page is marked dirty even when there is
                    // no working copy to write to.
                    fTranslatorWorkingCopy.setIntrospection(fIntrospection.getSelection());
                }
                setDirty(true);
            }

            @Override
			public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // create non-impacting checkbox
        fNonImpactingCheckbox = fToolkit.createButton(composite, Messages.SystemDefinitionEditorPage_NON_IMPACT_LABEL, SWT.CHECK);
        fNonImpactingCheckbox.setToolTipText(Messages.SystemDefinitionEditorPage_NON_IMPACT_DESCRIPTION);
        GridDataFactory.fillDefaults().span(4, 1).grab(true, false).applyTo(fNonImpactingCheckbox);
        // Starts from the working copy's non-impacting flag. The listener below stores every
        // toggle and marks the page dirty.
        fNonImpactingCheckbox.setSelection(fTranslatorWorkingCopy.isNonImpacting());
        fNonImpactingCheckbox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fTranslatorWorkingCopy.setNonImpacting(fNonImpactingCheckbox.getSelection());
                setDirty(true);
            }
        });

    }

    /**
     * Create the Search Path Section of the Page
     * 
     * @param parent
     *            Composite
     */
    private void createSearchPathSection(Composite parent) {

        // Section.DESCRIPTION lets the section show the explanatory text set below its title.
        fSearchPathSection = fToolkit.createSection(parent, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
        if(fTranslatorWorkingCopy != null && fTranslatorWorkingCopy.isArchived()) {
            fSearchPathSection.setEnabled(false);
        }
        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        // The left edge attaches 10 pixels to the right of the general section, and the right edge
        // sits at full width plus 10 pixels, which forms the second column.
        data.left = new FormAttachment(fGeneralSection, 10);
        // set right to 100 so it appears in the 2nd column
        data.right = new FormAttachment(100, 10);


        fSearchPathSection.setLayoutData(data);
        fSearchPathSection.setLayout(new GridLayout(1, false));
        fSearchPathSection.setText(Messages.TranslatorEditorGeneralPage_SearchPathSectionTitle);
        fSearchPathSection.setDescription(Messages.TranslatorEditorGeneralPage_SearchPathSectionDescription);

        Composite composite = fToolkit.createComposite(fSearchPathSection);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        composite.setLayout(new GridLayout(1, false));
        fSearchPathSection.setClient(composite);

        // Create CheckboxButton (Override Search Path from Build Definition)
        fOverrideSearchPathButton = fToolkit.createButton(composite, Messages.TranslatorEditorGeneralPage_OverrideSearchPathFromBD, SWT.CHECK);

        // Unchecking saves the current path and stores the build property in its place. Rechecking
        // restores the saved path, unless it equals the build property. For example, with stored
        // path X: uncheck saves X and stores the property; recheck stores X again. If the page
        // opened without an override, the saved value is the property, so rechecking changes
        // nothing until the user browses. The text field is not updated by this listener.
        fOverrideSearchPathButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                // if the checkbox has been unchecked, we need to
                // use the Build Property value
                // but we must save the existing specified search path.
                if (!fOverrideSearchPathButton.getSelection()) {
                    fLastSpecifiedSearchPath = fTranslatorWorkingCopy.getSearchPath();
                    fTranslatorWorkingCopy.setSearchPath(SEARCH_PATH_BUILD_PROPERTY);
                } else {
                    // update to restore last value
                    if (!fLastSpecifiedSearchPath.equals(SEARCH_PATH_BUILD_PROPERTY)) {
                        fTranslatorWorkingCopy.setSearchPath(fLastSpecifiedSearchPath);
                    }
                }
                updateSearchPathButtonEnablement();
                setDirty(true);
            };

        });
		// Attaches an information hover to the checkbox that is visible only while the checkbox is
		// active.
		addControlDecorator(fOverrideSearchPathButton, Messages.TranslatorEditorGeneralPage_OverrideSearchPathHover, SWT.RIGHT);

        // Composite container for search path ui components
        Composite searchPathComposite = fToolkit.createComposite(composite);
        // The 15-pixel indent places the path controls visually under the override checkbox that
        // governs them.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalIndent = 15;
        searchPathComposite.setLayoutData(gd);
        searchPathComposite.setLayout(new GridLayout(3, false));

        // create the search path label and text field
        fSearchPathLabel = createLabel(fToolkit, searchPathComposite, Messages.TranslatorEditorGeneralPage_SearchPathLabel, ""); //$NON-NLS-1$
        // Chooses the displayed text. An empty, null or build-property path gives a blank field
        // and seeds fLastSpecifiedSearchPath with the property. A custom build property is shown
        // verbatim. Any other value is treated as a search path UUID and resolved to a name.
        if (fTranslatorWorkingCopy.getSearchPath() == null || fTranslatorWorkingCopy.getSearchPath().isEmpty() || fTranslatorWorkingCopy.getSearchPath().equals(SEARCH_PATH_BUILD_PROPERTY)) {
            fSearchPathText = createText(fToolkit, searchPathComposite, null, 1);
            fLastSpecifiedSearchPath = SEARCH_PATH_BUILD_PROPERTY;
        } else {
            fLastSpecifiedSearchPath = fTranslatorWorkingCopy.getSearchPath();

            // Custom build properties are not repository items, so they are shown as stored rather
            // than looked up.
            if (AbstractSystemDefinitionEditor.isValidBuildProperty(fTranslatorWorkingCopy.getSearchPath())) {
                // This value is a custom build property, simply use the value
                fSearchPathText = createText(fToolkit, searchPathComposite, fTranslatorWorkingCopy.getSearchPath(), 1);
            } else {
                // This is a blocking fetch. A null result, because the item is missing or the
                // fetch failed, shows the missing-path message instead of a name.
                ISystemDefinition searchPath = fetchSearchPath(fTranslatorWorkingCopy.getSearchPath());
                if (searchPath != null) {
                    String label = searchPath.getName();
                    if (searchPath.isArchived()) {
                        // Archived search paths get a visible suffix, so the user can tell the
                        // path is no longer active.
                        label += com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.SystemDefinition_ARCHIVED_SUFFIX;
                    }
                    fSearchPathText = createText(fToolkit, searchPathComposite, label, 1);
                } else {
                    fSearchPathText = createText(fToolkit, searchPathComposite, Messages.TranslatorEditorGeneralPage_searchPathMissing, 1);
                }
            }
        }
        // Ensure that the text field cannot be edited directly
        fSearchPathText.setEditable(false);
        // The field is both read-only and disabled, so only the browse dialog can change the
        // search path. validateSearchPath still reads its text.
        fSearchPathText.setEnabled(false);

        // Create browse button
        fSearchPathBrowseButton = fToolkit.createButton(searchPathComposite, Messages.SystemDefinitionEditor_BrowseButton, SWT.PUSH);

        fSearchPathBrowseButton.addSelectionListener(new SelectionListener() {

            @Override
			public void widgetDefaultSelected(SelectionEvent event) {
                // do nothing
            }

            @Override
			public void widgetSelected(SelectionEvent event) {
                // The stored path, which may be a UUID or a build property, is passed to the
                // dialog as its starting value.
                String searchPath = fTranslatorWorkingCopy.getSearchPath();

                SearchPathEntryDialog dialog = new SearchPathEntryDialog(getSite().getShell(), Messages.TranslatorEditorGeneralPage_SelectSearchPathDialogTitle,
                        searchPath, getTeamRepository(), null);
                dialog.setHelpAvailable(false);
                if (dialog.open() == Window.OK) {
                    String searchPathEntryValue = dialog.getSearchPathEntryValue();
                    // A build property is stored and shown as typed. Anything else is resolved as
                    // a search path UUID, so the field shows the item's name while the working
                    // copy stores its UUID string.
                    if (AbstractSystemDefinitionEditor.isValidBuildProperty(searchPathEntryValue)) {
                        // search path is a custom build property
                        fSearchPathText.setText(searchPathEntryValue);
                        fTranslatorWorkingCopy.setSearchPath(searchPathEntryValue);
                        fLastSpecifiedSearchPath = searchPathEntryValue;
                    } else {
                        ISystemDefinition resultSearchPath = fetchSearchPath(searchPathEntryValue);
                        // When the lookup fails, neither the field nor the working copy changes,
                        // yet the page is still marked dirty below because the dialog returned OK.
                        if (resultSearchPath != null) {
                            String searchPathName = resultSearchPath.getName();

                            fSearchPathText.setText(searchPathName);
                            fTranslatorWorkingCopy.setSearchPath(resultSearchPath.getItemId().getUuidValue());
                            fLastSpecifiedSearchPath = resultSearchPath.getItemId().getUuidValue();
                        }
                    }

                    // if the search path changed, indicate a change
                    setDirty(true);
                }
                // Enablement is refreshed after both OK and Cancel.
                updateSearchPathButtonEnablement();
            }
        });

        // now that all fields have been instantiated, set initial state
        if (fTranslatorWorkingCopy.getSearchPath() == null || fTranslatorWorkingCopy.getSearchPath().isEmpty()) {

            // An empty or null path is normalised to the build property here, after the text field
            // exists. This changes the working copy without marking the page dirty.
            fOverrideSearchPathButton.setSelection(false);
            fTranslatorWorkingCopy.setSearchPath(SEARCH_PATH_BUILD_PROPERTY);

        } else {

            if (fTranslatorWorkingCopy.getSearchPath().equals(SEARCH_PATH_BUILD_PROPERTY)) {
                // The checkbox is checked only when the stored value differs from the build
                // property, meaning a search path or custom property overrides it.
                fOverrideSearchPathButton.setSelection(false);
            } else {
                fOverrideSearchPathButton.setSelection(true);
            }
        }
        // Sets the initial label and browse button enablement from the checkbox state just chosen.
        updateSearchPathButtonEnablement();
    }

    /**
     * Looks up a search path by UUID string inside a Job, then joins it, so the caller waits for
     * the result. The one-element array carries the result out, because the anonymous Job can only
     * capture final locals. Only the name and archived properties are requested, and null comes
     * back when the fetch throws.
     */
    private ISystemDefinition fetchSearchPath(final String uuid) {

        final ISystemDefinition[] searchPath = new ISystemDefinition[1];

        // The empty job name is passed as given; the Job only wraps the repository fetch.
        Job job = new Job("") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
                    IIBMiSearchPathHandle handle = (IIBMiSearchPathHandle) IIBMiSearchPath.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
                    // Requesting just the name and archived flag limits what callers may rely on:
                    // other attributes of the returned item are not requested.
                    searchPath[0] = client.fetchSystemDefinition(handle, Arrays.asList(ISystemDefinition.NAME_PROPERTY, ISystemDefinition.ARCHIVED_PROPERTY), null);
                } catch (TeamRepositoryException e) {
                    e.printStackTrace();
                }
                // The status is OK even after an exception, so callers detect failure only through
                // a null result.
                return Status.OK_STATUS;
            }
        };

        job.schedule();
        try {
            // Joining turns the background job into a synchronous call. An interruption is
            // ignored, and whatever the array holds at that moment (possibly null) is returned.
            job.join();
        } catch (InterruptedException e1) {
        }
        return searchPath[0];

    }

    /**
     * Create the Variables section of the page
     * 
     * @param parent
     *            Composite
     */
    private void createVariablesSection(Composite parent) {
        // When the translator is archived, this section is disabled as well, so its table and
        // buttons cannot be used.
        fVariablesSection = fToolkit.createSection(parent, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
        if(fTranslatorWorkingCopy != null && fTranslatorWorkingCopy.isArchived()) {
            fVariablesSection.setEnabled(false);
        }
        FormData data = new FormData();
        data.top = new FormAttachment(fSearchPathSection, 150);
        // Attaching the left edge to the outputs section places the variables in the right column,
        // beside the outputs.
        data.left = new FormAttachment(fOutputsSection, 10);
        data.right = new FormAttachment(100, 10);
        fVariablesSection.setLayoutData(data);
        fVariablesSection.setLayout(new GridLayout(1, false));
        fVariablesSection.setText(Messages.TranslatorEditorGeneralPage_VariablesText);
        fVariablesSection.setDescription(Messages.TranslatorEditorGeneralPage_VariablesDescription);

        Composite composite = fToolkit.createComposite(fVariablesSection);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout(4, false));
        fVariablesSection.setClient(composite);

        // The table and its buttons share the section's four-column client composite.
        createVariableTable(composite);
    }

    /**
     * Builds a two-column name/value table over the working copy's variables, with Add, Edit and
     * Remove buttons sized to a common width. Add and Remove update both the content provider's
     * list and the working copy's list, then refresh the viewer.
     */
    private void createVariableTable(Composite parent) {
	    Composite composite = fToolkit.createComposite(parent);
	    // A width hint of 1 stops the table's preferred width from widening the section, while the
	    // grab flags let it fill the space it is given.
	    GridDataFactory.fillDefaults().grab(true, true).hint(1, SWT.DEFAULT).applyTo(composite);
	    GridLayoutFactory.fillDefaults().applyTo(composite);

		Composite tableComposite = fToolkit.createComposite(composite);
	    GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(tableComposite);
	    GridLayoutFactory.fillDefaults().numColumns(1).applyTo(tableComposite);

	    Table table = fToolkit.createTable(tableComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
	    // The height hint fixes the visible area at ten rows of the table's item height.
	    GridDataFactory.fillDefaults().hint(SWT.DEFAULT, table.getItemHeight() * 10).grab(true, false).applyTo(table);

	    table.setHeaderVisible(true);
	    table.setLinesVisible(true);

	    String[] columnHeaders = { Messages.TranslatorEditorGeneralPage_NameCol, Messages.TranslatorEditorGeneralPage_ValueCol };
	    int[] columnWeights = { 50, 50 };
	    // TableColumnLayout shares the table width by weight, so 50 and 50 give each column half.
	    // It must sit on the table's own parent, which is why the table has a dedicated composite.
	    TableColumnLayout tcl = new TableColumnLayout();
	    for (int i = 0; i < columnHeaders.length; i++) {
	        TableColumn column = new TableColumn(table, SWT.NONE);
	        column.setText(columnHeaders[i]);
	        tcl.setColumnData(column, new ColumnWeightData(columnWeights[i]));
	    }
	    tableComposite.setLayout(tcl);

	    fVariableTableViewer = new TableViewer(table);
	    fVariableTableViewer.setContentProvider(new VariableContentProvider());
	    fVariableTableViewer.setLabelProvider(new VariableLabelProvider());
	    // The viewer input is the working copy's variable list. Add and Remove reach that list
	    // both through the content provider and directly through the working copy.
	    fVariableTableViewer.setInput(fTranslatorWorkingCopy.getVariables());

	    // Selection and double-click listeners exist only on an editable page. Otherwise the
	    // buttons keep the enablement set by the first updateVariableButtonEnablement call.
	    if (isEditable()) {
	        fVariableTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
	            @Override
				public void selectionChanged(SelectionChangedEvent event) {
	                updateVariableButtonEnablement();
	            }
	        });

	        fVariableTableViewer.addDoubleClickListener(new IDoubleClickListener() {
	            @Override
				public void doubleClick(DoubleClickEvent event) {
	                ISelection selection = event.getSelection();
	                // Non-structured selections are ignored, so only a double-click on an
	                // IVariable row opens the edit dialog.
	                if (!(selection instanceof IStructuredSelection))
	                    return;
	                Object element = ((IStructuredSelection) selection).getFirstElement();
	                if (element instanceof IVariable) {
	                    IVariable variable = (IVariable) element;
	                    editVariable(variable);
	                }
	            }
	        });
	    }

	    Composite buttonComposite = new Composite(parent, SWT.NONE);
	    GridDataFactory.swtDefaults().grab(false, false).applyTo(buttonComposite);
	    GridLayoutFactory.swtDefaults().numColumns(1).applyTo(buttonComposite);

	    fAddVariableButton = fToolkit.createButton(buttonComposite, Messages.SystemDefinitionEditor_AddButton, SWT.PUSH);
	    fAddVariableButton.addSelectionListener(new SelectionListener() {

	        @Override
			public void widgetDefaultSelected(SelectionEvent event) {
	            // do nothing

	        }

	        @Override
			public void widgetSelected(SelectionEvent event) {
	            // null is passed where editVariable passes an existing variable. The current
	            // variable list goes to the dialog with it.
	            CreateVariableDialog dialog = new CreateVariableDialog(getSite().getShell(), null, fTranslatorWorkingCopy.getVariables(),
	                    Messages.TranslatorEditorGeneralPage_CreateVariableTitle, Messages.TranslatorEditorGeneralPage_CreateVariableDescription);
	            if (dialog.open() == Window.OK) {
	                IVariable newVariable = dialog.getVariable();
	                VariableContentProvider contentProvider = (VariableContentProvider) fVariableTableViewer.getContentProvider();
	                List<IVariable> currentList = contentProvider.getVariableList();
	                // The new variable reaches the working copy only when the provider has a list.
	                // The viewer is refreshed and the page marked dirty either way.
	                if (currentList != null) {
	                    currentList.add(newVariable);
	                    fTranslatorWorkingCopy.getVariables().add(newVariable);
	                }
	                fVariableTableViewer.refresh();
	                setDirty(true);
	            }
	        }
	    });

	    fEditVariableButton = fToolkit.createButton(buttonComposite, Messages.SystemDefinitionEditor_EditButton, SWT.PUSH);
	    fEditVariableButton.addSelectionListener(new SelectionListener() {
	        @Override
			public void widgetDefaultSelected(SelectionEvent event) {
	            // do nothing
	        }

	        @Override
			public void widgetSelected(SelectionEvent event) {
	            IVariable initialVariable = null;
	            // Only the first selected element is edited. Edit is enabled only when exactly one
	            // row is selected.
	            Object tableSelection = ((StructuredSelection) fVariableTableViewer.getSelection()).getFirstElement();
	            if (tableSelection instanceof IVariable) {
	                initialVariable = (IVariable) tableSelection;
	            }
	            if (initialVariable != null) {
	                editVariable(initialVariable);
	            }
	        }
	    });

	    fRemoveVariableButton = fToolkit.createButton(buttonComposite, Messages.SystemDefinitionEditor_RemoveButton, SWT.PUSH);
	    fRemoveVariableButton.addSelectionListener(new SelectionListener() {

	        @Override
			public void widgetDefaultSelected(SelectionEvent event) {
	            // do nothing

	        }

	        @Override
			public void widgetSelected(SelectionEvent event) {
	            ISelection selection = fVariableTableViewer.getSelection();
	            // Only the first selected variable is removed, even though Remove is enabled for
	            // any non-empty selection.
	            Object selectionObject = ((StructuredSelection) selection).getFirstElement();
	            if (selectionObject instanceof IVariable) {
	                IVariable variableObject = (IVariable) selectionObject;
	                VariableContentProvider contentProvider = (VariableContentProvider) fVariableTableViewer.getContentProvider();
	                List<IVariable> variableList = contentProvider.getVariableList();
	                // Removes from the provider list and the working copy only when the provider
	                // still holds the variable, then refreshes the buttons because the selection
	                // is gone.
	                if (variableList.contains(variableObject)) {
	                    variableList.remove(variableObject);
	                    fTranslatorWorkingCopy.getVariables().remove(variableObject);
	                    fVariableTableViewer.refresh();
	                    updateVariableButtonEnablement();
	                    setDirty(true);
	                }
	            }
	        }
	    });

	    // Nothing is selected yet at this point, so Edit and Remove start disabled and Add
	    // enabled.
	    updateVariableButtonEnablement();

	    // A GC is needed only to read the button font's metrics for the unit conversion below. It
	    // is disposed right away because it holds a native resource.
	    GC gc = new GC(fAddVariableButton);
  		gc.setFont(fAddVariableButton.getFont());
  		FontMetrics fontMetrics = gc.getFontMetrics();
  		gc.dispose();

  		// The common width is the largest of 61 dialog units converted to pixels and the preferred
  		// widths of the three buttons. For example, if 61 units come to 92 pixels and Remove needs
  		// 100, all three buttons get 100.
  		int maxWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 61);
   	    Point minSize = fAddVariableButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
   	    maxWidth = Math.max(maxWidth, minSize.x);

   	    minSize = fRemoveVariableButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
   	    maxWidth = Math.max(maxWidth, minSize.x);

   	    minSize = fEditVariableButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
   	    maxWidth = Math.max(maxWidth, minSize.x);

	    // Each button gets its own GridData, because SWT layout data objects must not be shared
	    // between controls.
	    GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
	    gridData.widthHint=maxWidth;
	    fAddVariableButton.setLayoutData(gridData);

	    gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
	    gridData.widthHint=maxWidth;
	    fRemoveVariableButton.setLayoutData(gridData);

	    gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
	    gridData.widthHint=maxWidth;
	    fEditVariableButton.setLayoutData(gridData);
   	}

    /**
     * The label and browse button follow the override checkbox. The path text field stays disabled
     * in every state.
     */
    private void updateSearchPathButtonEnablement() {
        fSearchPathLabel.setEnabled(fOverrideSearchPathButton.getSelection());
        fSearchPathBrowseButton.setEnabled(fOverrideSearchPathButton.getSelection());
    }

    private void updateVariableButtonEnablement() {
        // Returns early when the buttons do not exist yet, so calls made before
        // createVariableTable finishes do nothing.
        if(fEditVariableButton == null) return;

        IStructuredSelection selection = (IStructuredSelection) fVariableTableViewer.getSelection();
        fAddVariableButton.setEnabled(true);
        // Edit requires exactly one selected row; Remove accepts any non-empty selection; Add is
        // always available.
        fEditVariableButton.setEnabled(selection.size() == 1);
        fRemoveVariableButton.setEnabled(!selection.isEmpty());
    }

    /**
     * Opens the variable dialog on an existing variable. On OK it refreshes the table so the
     * edited values show and marks the page dirty; Cancel leaves everything unchanged.
     */
    private void editVariable(IVariable variable) {
        CreateVariableDialog dialog = new CreateVariableDialog(getSite().getShell(), variable, fTranslatorWorkingCopy.getVariables(), Messages.TranslatorEditorGeneralPage_EditVariableTitle,
                Messages.TranslatorEditorGeneralPage_EditVariableDescription);
        if (dialog.open() == Window.OK) {
            variable = dialog.getVariable();
            fVariableTableViewer.refresh();
            setDirty(true);
        }
    }

    private void createCommandSection(Composite parent) {
        // Holds the two build commands: one for when the output object already exists and one for
        // when it does not. A checkbox can mirror the first into the second.
        fCommandSection = fToolkit.createSection(parent, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
        if(fTranslatorWorkingCopy != null && fTranslatorWorkingCopy.isArchived()) {
            fCommandSection.setEnabled(false);
        }
        FormData data = new FormData();
        // Attached 15 pixels below the outputs section and stretched to the full page width, so it
        // spans both columns.
        data.top = new FormAttachment(fOutputsSection, 15);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100);
        fCommandSection.setLayoutData(data);
        fCommandSection.setLayout(new GridLayout(1, false));
        fCommandSection.setText(Messages.TranslatorEditorGeneralPage_CommandsText);
        fCommandSection.setDescription(Messages.TranslatorEditorGeneralPage_CommandsDescription);

        Composite composite = fToolkit.createComposite(fCommandSection);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout(2, false));

        fCommandSection.setClient(composite);
        createLabel(fToolkit, composite, Messages.TranslatorEditorGeneralPage_ExistCommandLabel, null);
        // The modify listener is added after the initial text is set, so it does not fire during
        // construction, while fUseSameCommand and fNonExistCommandText are still null.
        fExistCommandText = createText(fToolkit, composite, fTranslatorWorkingCopy.getCommandIfObjectExists(), 2);
        fExistCommandText.addModifyListener(new ModifyListener() {
            @Override
			public void modifyText(ModifyEvent e) {
                fTranslatorWorkingCopy.setCommandIfObjectExists(fExistCommandText.getText().trim());
                if (fUseSameCommand.getSelection()) {
                    // Mirroring sets the other field's text, which fires that field's own
                    // listener, and that listener stores the mirrored command in the working copy.
                    fNonExistCommandText.setText(fExistCommandText.getText().trim());
                }
                setDirty(true);
            }
        });

        // Adds a spacer 5 pixels high, spanning 4 columns, between the two command rows.
        createSpacer(fToolkit, composite, 5, 4);
        createLabel(fToolkit, composite, Messages.TranslatorEditorGeneralPage_NonExistCommandLabel, null);
        fUseSameCommand = fToolkit.createButton(composite, Messages.TranslatorEditorGeneralPage_NonExistSameCommandLabel, SWT.CHECK);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 4;
        fUseSameCommand.setLayoutData(gridData);

        String existCommand = fTranslatorWorkingCopy.getCommandIfObjectExists();
        String nonExistCommand = fTranslatorWorkingCopy.getCommandIfObjectDoesntExist();
        // The checkbox starts checked only when both commands are set and equal. If either is null
        // it stays unchecked.
        if (existCommand != null && nonExistCommand != null) {
            fUseSameCommand.setSelection(existCommand.equals(nonExistCommand));
        }

        fUseSameCommand.addSelectionListener(new SelectionListener() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                // Checking copies the current exist command and locks the second field. Unchecking
                // only re-enables the field and keeps its text.
                if (fUseSameCommand.getSelection()) {
                    fNonExistCommandText.setText(fExistCommandText.getText());
                    fNonExistCommandText.setEnabled(false);
                } else {
                    fNonExistCommandText.setEnabled(true);
                }
                setDirty(true);
            }

            @Override
			public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Created after the checkbox listener is registered. That listener runs only on user
        // clicks, by which time this field exists.
        fNonExistCommandText = createText(fToolkit, composite, fTranslatorWorkingCopy.getCommandIfObjectDoesntExist(), 2);
        // Matches the initial checkbox state: a mirrored command starts locked.
        if (fUseSameCommand.getSelection()) {
            fNonExistCommandText.setEnabled(false);
        }
        fNonExistCommandText.addModifyListener(new ModifyListener() {
            @Override
			public void modifyText(ModifyEvent e) {
                // Stores the trimmed text. This also runs when the exist-command listener or the
                // checkbox copies text into this field.
                fTranslatorWorkingCopy.setCommandIfObjectDoesntExist(fNonExistCommandText.getText().trim());
                setDirty(true);
            }
        });

    }

    private void createOutputsSection(Composite parent) {
        // When the translator is archived, the outputs section is disabled along with the other
        // sections.
        fOutputsSection = fToolkit.createSection(parent, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
        if(fTranslatorWorkingCopy != null && fTranslatorWorkingCopy.isArchived()) {
            fOutputsSection.setEnabled(false);
        }
        FormData data = new FormData();
        // Sits 15 pixels below the general section, with its right edge at half the page width,
        // keeping it in the left column.
        data.top = new FormAttachment(fGeneralSection, 15);
        data.left = new FormAttachment(0, 10);
        // anchor the right side of outputs to 50% of the page width
        data.right = new FormAttachment(50);
        fOutputsSection.setLayoutData(data);
        fOutputsSection.setLayout(new GridLayout(1, false));
        fOutputsSection.setText(Messages.TranslatorEditorGeneralPage_OutputsText);
        fOutputsSection.setDescription(Messages.TranslatorEditorGeneralPage_OutputsDescription);

        Composite composite = fToolkit.createComposite(fOutputsSection);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout(3, false));

        fOutputsSection.setClient(composite);
        createLabel(fToolkit, composite, Messages.TranslatorEditorGeneralPage_ObjectTypeLabel, null);

        // create the object type combo

        objTypeCombo = new Combo(composite, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        objTypeCombo.setLayoutData(gd);
        objTypeCombo.setItems(objTypes);
        // A null output type is shown as an empty combo rather than the text "null".
        objTypeCombo.setText(fTranslatorWorkingCopy.getOutputType() != null ? fTranslatorWorkingCopy.getOutputType() : ""); //$NON-NLS-1$
        // Entries are capped at 11 characters, whether picked from the list or typed.
        objTypeCombo.setTextLimit(11);
        objTypeCombo.setEnabled(true);
        new ControlDecoration(objTypeCombo, SWT.LEFT | SWT.TOP);

        objTypeCombo.addModifyListener(new ModifyListener() {
            @Override
			public void modifyText(ModifyEvent e) {
                // Stores the trimmed text on every change, including selections from the dropdown
                // list.
                fTranslatorWorkingCopy.setOutputType(objTypeCombo.getText().trim());
                setDirty(true);
            }
        });

        // Deploy Type
        createLabel(fToolkit, composite, Messages.TranslatorEditorGeneralPage_DeployTypeLabel, null);
        // Spans one column, leaving the third column of the row for the browse button.
        fDeployTypeText = new Text(composite, SWT.BORDER | SWT.FILL);
        GridData gdDeploy = new GridData(GridData.FILL_HORIZONTAL);
        gdDeploy.horizontalSpan = 1;
        fDeployTypeText.setLayoutData(gdDeploy);

         // sets the deploy type text
        fDeployTypeText.setText(fTranslatorWorkingCopy.getDeployType() != null ? fTranslatorWorkingCopy.getDeployType() : ""); //$NON-NLS-1$
        // Deploy type entries are capped at 25 characters.
        fDeployTypeText.setTextLimit(25);
        fDeployTypeText.setEnabled(true);
        addControlDecorator(fDeployTypeText, Messages.TranslatorEditorGeneralPage_DeployType_DECORATORTEXT, SWT.RIGHT);
        fDeployTypeText.addModifyListener(new ModifyListener() {
            @Override
			public void modifyText(ModifyEvent e) {
                // Stores the trimmed value, then runs the full page validate, so deploy type
                // markers and the other checks refresh on each keystroke.
                fTranslatorWorkingCopy.setDeployType(fDeployTypeText.getText().trim());
                validate();
                setDirty(true);
            }
        });

        fVariableBrowseButton = new Button(composite, SWT.PUSH);
        fVariableBrowseButton.setText(Messages.SearchPathEditorGeneralPage_BrowseButton);
        fVariableBrowseButton.addSelectionListener(new SelectionListener() {

            @Override
			public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }

            @Override
			public void widgetSelected(SelectionEvent e) {
                // A chosen variable is written as "&name". Setting the text fires the modify
                // listener, which stores and validates it. Cancel leaves the field unchanged.
                String newVariableName = openVariableSelectionDialog();
                if (newVariableName != null) {
                    fDeployTypeText.setText(newVariableName);
                }
            }
        });
        // Indents the browse button 5 pixels away from the deploy type field.
        GridDataFactory.fillDefaults().indent(5, 0).applyTo(fVariableBrowseButton);

        // rename object checkbox
        fRenameOutputObject = fToolkit.createButton(composite, Messages.TranslatorEditorGeneralPage_RenameCheckbox, SWT.CHECK);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        fRenameOutputObject.setLayoutData(gridData);

        // if the current OutputNameKind is the default literal,
        // the checkbox is not selected.
        fRenameOutputObject.setSelection(!(fTranslatorWorkingCopy.getOutputNameKind() == OutputNameKind.SAME_AS_INPUT_LITERAL));

        // when deselected, set OutputNameKind to the default literal.
        fRenameOutputObject.addSelectionListener(new SelectionListener() {

            // Unchecking resets the name kind to same-as-input but keeps the stored output name.
            // Checking leaves the kind as it is until the name field changes and
            // updateOutputNameOrPattern derives it.
            @Override
			public void widgetSelected(SelectionEvent e) {
                if (!fRenameOutputObject.getSelection()) {
                    fTranslatorWorkingCopy.setOutputNameKind(OutputNameKind.SAME_AS_INPUT_LITERAL);
                }
                updateRenameControlEnablement();
                setDirty(true);
            }

            @Override
			public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // createLabel must give the label GridData layout data, because the cast below reads it to
        // indent the label 15 pixels under the rename checkbox.
        fNameLabel = createLabel(fToolkit, composite, Messages.TranslatorEditorGeneralPage_PatternOrVariable, ""); //$NON-NLS-1$
        GridData gd2 = (GridData) fNameLabel.getLayoutData();
        gd2.horizontalIndent = 15;

        // Output Name or Pattern text input widget

        if (fTranslatorWorkingCopy.getOutputNameKind() == OutputNameKind.USE_VARIABLE_LITERAL) {
            // For the variable kind, the working copy stores the name without its prefix, so the
            // prefix is added back for display. If this returns null, the field is never created.
            String name = VariableUtils.getVariableNameWithPrefix(fTranslatorWorkingCopy.getOutputName());
            if (name != null) {
                fObjectNameText = createText(fToolkit, composite, name, 1);
            }
        } else {
            // Any other kind shows the stored output name verbatim, whether it is a pattern, a
            // plain name or null.
            fObjectNameText = createText(fToolkit, composite, fTranslatorWorkingCopy.getOutputName(), 1);
        }

        fObjectNameText.addModifyListener(new ModifyListener() {

            @Override
			public void modifyText(ModifyEvent e) {
                // Each edit re-derives the name kind and output name and refreshes the preview,
                // then marks the page dirty.
                updateOutputNameOrPattern();
                setDirty(true);
            }
        });

        // The information hover appears only while the name field is active.
        addControlDecorator(fObjectNameText, Messages.TranslatorEditorGeneralPage_HoverControlInfo, SWT.RIGHT);

        fRenameVBrowseButton = new Button(composite, SWT.PUSH);
        fRenameVBrowseButton.setText(Messages.SearchPathEditorGeneralPage_BrowseButton);
        fRenameVBrowseButton.addSelectionListener(new SelectionListener() {

            @Override
			public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }

            @Override
			public void widgetSelected(SelectionEvent e) {
                // Inserts "&name" into the name field, which fires its modify listener and
                // switches the kind to variable when validation allows.
                String newVariableName = openVariableSelectionDialog();
                if (newVariableName != null) {
                    fObjectNameText.setText(newVariableName);
                }
            }
        });
        GridDataFactory.fillDefaults().indent(5, 0).applyTo(fRenameVBrowseButton);


        // no visible widget for this
        fToolkit.createLabel(composite, "").setLayoutData(GridDataFactory.fillDefaults().create()); //$NON-NLS-1$


        // create example label for text field.
        String dummyExampleString = NLS.bind(Messages.TranslatorEditorGeneralPage_RenameExampleLabel, EXAMPLE_OBJECT, "1234567890"); //$NON-NLS-1$
        // The example label starts hidden with placeholder text and becomes visible only once
        // updateOutputNameOrPattern shows a preview or a warning. It spans two columns and two
        // rows.
        fExampleLabel = fToolkit.createLabel(composite, dummyExampleString, SWT.WRAP);
        fExampleLabel.setVisible(false);
        fExampleLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,2,2));

        // An invisible label fills the remaining grid cell so the rows after the example stay
        // aligned.
        fToolkit.createLabel(composite, "").setLayoutData(GridDataFactory.fillDefaults().create()); //$NON-NLS-1$

        // Syncs the initial state: with the rename box unchecked, this resets the kind to
        // same-as-input; with it checked, it re-derives the kind and name from the field.
        // Enablement is applied afterwards.
        updateOutputNameOrPattern();
        updateRenameControlEnablement();
    }

    /**
     * Offers the content provider's variables. It returns the first chosen variable's name with an
     * ampersand prefix, or null when the dialog is cancelled or returns nothing. Both callers
     * treat null as no change.
     */
    private String openVariableSelectionDialog() {
        VariableSelectionDialog dialog = new VariableSelectionDialog(fVariableBrowseButton.getShell(), //
                ((VariableContentProvider) fVariableTableViewer.getContentProvider()).getVariableList());

        if (dialog.open() == Dialog.OK) {
            Object[] dialogSelections = dialog.getResult();
            if (dialogSelections != null && dialogSelections.length > 0) {
                Object selectedItem = dialogSelections[0];
                return "&" + ((IVariable) selectedItem).getName(); //$NON-NLS-1$
            }
        }
        return null;
    }


    /**
     * Adds an information icon with hover text next to a control. The icon stays hidden except
     * between the control's Activate and Deactivate events. Text fields get a 2-pixel margin so
     * the icon does not touch the border.
     */
    private void addControlDecorator(Control targetControl, String descriptionText, int style) {
    	// Add field decorations
    	final ControlDecoration dec = new ControlDecoration(targetControl, style);
    	if (targetControl instanceof Text) {
    		dec.setMarginWidth(2);
    	}
    	dec.setDescriptionText(descriptionText);
    	dec.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
    	// Hidden at first; the listener below shows it only while the control is active.
    	dec.hide();
    	// Show field help only while the control is active
    	Listener listener = new Listener() {
    		public void handleEvent(Event event) {
    			if (event.type == SWT.Activate) {
    				dec.show();
    			}
    			if (event.type == SWT.Deactivate) {
    				dec.hide();
    			}
    		}
    	};
    	// The same listener serves both events and tells them apart by event type.
    	targetControl.addListener(SWT.Activate, listener);
    	targetControl.addListener(SWT.Deactivate, listener);


    }

    /**
     * Derives the output name kind and value from the name field. Unchecked means same as input.
     * When checked, a validation error leaves the working copy untouched and hides the preview.
     * Otherwise, text starting with an ampersand becomes the variable kind with the name stored
     * without its prefix, and any other text becomes a pattern stored verbatim. For example, a
     * pattern text sets the pattern kind and previews its conversion of ORDENTR.
     */
    private void updateOutputNameOrPattern() {
        if (!fRenameOutputObject.getSelection()) {

            fTranslatorWorkingCopy.setOutputNameKind(OutputNameKind.SAME_AS_INPUT_LITERAL);

        } else {

        	try{

	            String nameOrPattern = fObjectNameText.getText().trim();
	            // Runs without posting markers, but validateNameOrPattern still updates the page
	            // error indicator.
	            IStatus status = validateNameOrPattern(false);
	            // If severity is below ERROR, we continue updating the name/pattern
	            if(status.getSeverity() < IStatus.ERROR){
		            // Empty text falls to the pattern branch, which stores an empty pattern.
		            if (nameOrPattern.length() != 0 && nameOrPattern.charAt(0) == AMPERSAND ) {

		            	if(status.isOK()){
		            		// The preview uses the variable's value looked up in the working
		            		// copy's variables. A warning status shows its message in the example
		            		// label instead.
		            		updateExampleText(VariableUtils.getVariableValue(nameOrPattern, fTranslatorWorkingCopy.getVariables()));
		            	} else {
		            		fExampleLabel.setText(status.getMessage());
		            		fExampleLabel.setVisible(true);
		            	}
		                fTranslatorWorkingCopy.setOutputNameKind(OutputNameKind.USE_VARIABLE_LITERAL);

		                // The name is stored only when prefix stripping returns a value; otherwise
		                // the previous output name stays.
		                String name = VariableUtils.getVariableNameWithoutPrefix(nameOrPattern);
		                if (name != null) {
		                    fTranslatorWorkingCopy.setOutputName(name);
		                }

		            } else {
		            	if(status.isOK()){
		            		// A pattern with an OK status is converted for the preview; a warning
		            		// shows its message instead.
		            		updateExampleText(nameOrPattern);
		            	} else {
		            		fExampleLabel.setText(status.getMessage());
		            		fExampleLabel.setVisible(true);
		            	}

		                fTranslatorWorkingCopy.setOutputNameKind(OutputNameKind.USE_PATTERN_LITERAL);
		                fTranslatorWorkingCopy.setOutputName(nameOrPattern);

		            }

	            }
	            else{
	            	// At ERROR severity neither the kind nor the name is written; only the preview
	            	// is hidden.
	            	fExampleLabel.setVisible(false);
	            }

        	} catch(IllegalArgumentException e){

        	}

        }
    }

    /**
     * Shows the result of converting the sample object name through the pattern. A null pattern,
     * for example a variable with no value, hides the label. An empty or null conversion leaves
     * the label as it was. An IllegalArgumentException from the converter hides it.
     */
    private void updateExampleText(String pattern) {
        if (pattern != null) {

            if (fExampleLabel != null) {
            	try{
            		// The converter is built for IIBMiPlatformObject names and turns the pattern
            		// plus ORDENTR into the preview name.
            		MemberNamePattern mnp = new MemberNamePattern(IIBMiPlatformObject.class);
            		String result = mnp.convert(pattern, EXAMPLE_OBJECT);
            		if(result != null && !result.isEmpty()){
            			// Binds the sample name and its converted form into the example message.
            			fExampleLabel.setText(NLS.bind(Messages.TranslatorEditorGeneralPage_RenameExampleLabel, EXAMPLE_OBJECT, result));
            			fExampleLabel.setVisible(true);
            		}
            	} catch(IllegalArgumentException e){
            		// Patterns the converter rejects hide the preview rather than showing a stale
            		// one.
            		fExampleLabel.setVisible(false);
            	}
            }

        }
        else
        {
        	fExampleLabel.setVisible(false);
        }
    }

    private void updateRenameControlEnablement() {
        // The rename controls follow the checkbox. Null checks cover fields that the builder may
        // not have created.
        boolean isChecked = fRenameOutputObject.getSelection();
        if (fObjectNameText != null) {
            fObjectNameText.setEnabled(isChecked);
        }
        if (fRenameVBrowseButton != null) {
            fRenameVBrowseButton.setEnabled(isChecked);
        }
        if (fNameLabel != null ) {
            fNameLabel.setEnabled(isChecked);
        }
        if (fExampleLabel != null ) {
            fExampleLabel.setEnabled(isChecked);
        }
    }


    /**
     * Each call returns a new listener that revalidates the whole page and marks it dirty when the
     * severity level changes.
     */
    protected SelectionListener getFailOnErrorLevelSelectionListener() {
        return new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
                 validate();
                setDirty(true);
            }
        };
    }

    /**
     * Same behaviour as the level listener above, for the command severity combo.
     */
    protected SelectionListener getFailOnErrorCommandLevelSelectionListener() {
        return new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
                 validate();
                setDirty(true);
            }
        };
    }

    /**
     * Revalidates the page, then enables the severity label and combo only while the fail-on-error
     * checkbox is checked, and marks the page dirty. The fields are read when the event fires, not
     * when the listener is made.
     */
    protected SelectionListener getFailOnErrorSelectionListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                validate();
                if (fFailOnErrorButton.getSelection()) {
                    fFailOnErrorLevelCombo.setEnabled(true);
                    fFailOnErrorSeverityLabel.setEnabled(true);
                } else {
                    fFailOnErrorLevelCombo.setEnabled(false);
                    fFailOnErrorSeverityLabel.setEnabled(false);
                }
                setDirty(true);
            }
        };
    }

    /**
     * Mirrors getFailOnErrorSelectionListener, but for the command fail-on-error controls.
     */
    protected SelectionListener getFailOnErrorCommandSelectionListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                validate();
                if (fFailOnErrorCommandButton.getSelection()) {
                    fFailOnErrorCommandLevelCombo.setEnabled(true);
                    fFailOnErrorCommandSeverityLabel.setEnabled(true);
                } else {
                    fFailOnErrorCommandLevelCombo.setEnabled(false);
                    fFailOnErrorCommandSeverityLabel.setEnabled(false);
                }
                setDirty(true);
            }
        };
    }

    /**
     * Create an empty label within the parent composite to use as a spacer.
     *
     * @param parent the parent Composite
     * @param height the desired height
     * @param horizontalSpan the horizontal span to use
     */
    protected void createSpacer(Composite parent, int height, int horizontalSpan) {
        // Creates the label through getToolkit, so the toolkit must already be stored by
        // createContent.
        Label label = getToolkit().createLabel(parent, ""); //$NON-NLS-1$
        // TableWrapData with fill, middle alignment, 1 row and the given column span; the height
        // hint sets the gap.
        TableWrapData tableWrapData = new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, horizontalSpan);
        tableWrapData.heightHint = height;
        label.setLayoutData(tableWrapData);
    }

    @Override
    public boolean validate() {

        // The checks run left to right and stop at the first failure. A later check then does not
        // rerun, and its markers keep whatever state its last run left. Name or pattern warnings
        // pass; only ERROR severity fails.
        if (// General Page Content Validation
                validateCommands(true) && validateDeployType(true)
                && validateNameOrPattern(true).getSeverity() < IStatus.ERROR && validateSearchPath(true)) {
            // valid, return true
            return true;
        }
        // invalid as a result of input, return false
        return false;
    }

    /**
     * Validates the search path, if and only if the search path is being overridden.
     *
     * @param showErrors
     *            show the validation messages.
     * @return boolean true if search path overridden has content,
     *         false otherwise.
     */
    private boolean validateSearchPath(boolean showErrors) {

    	// start with valid
    	boolean isValid = true;

    	// remove previous error message
    	removeErrorMessage("BlankSearchPath", fSearchPathText); //$NON-NLS-1$

    	// Only an overriding search path is checked. Without an override the build property
    	// supplies the path and there is nothing to validate.
    	if (fOverrideSearchPathButton.getSelection()) {

    		// if user selected to override search path from build definition,
    		// search path text must not be blank

    		if (fSearchPathText.getText().isEmpty()) {
    			// A blank field fails. A field showing the missing-path message is not blank, so
    			// it passes.
    			isValid = false;
    			addErrorMessage("BlankSearchPath", Messages.TranslatorEditorGeneralPage_EmptySearchPathError, fSearchPathText); //$NON-NLS-1$
    		}
    	}

    	// The marker removed at the start is re-added only on failure, so fixing the path clears
    	// the error.
    	return isValid;

    }

    private boolean validateCommands(boolean showErrors){
    	// Both commands are checked separately, so each field can carry its own undefined-variable
    	// marker.
    	boolean isValid = true;

    	removeErrorMessage("ExistCommandTextUndefinedVariable", fExistCommandText); //$NON-NLS-1$
    	removeErrorMessage("NonExistCommandTextUndefinedVariable", fNonExistCommandText); //$NON-NLS-1$

    	List<IVariable> vars = fTranslatorWorkingCopy.getVariables();

    	// A non-null result lists the variable names used in the command that are not defined in
    	// the working copy. Null means every used variable is defined.
    	ArrayList<String> undefinedExistVars=VariableUtils.undefinedVariablesUsed(fExistCommandText.getText(),vars);

    	if(undefinedExistVars!=null){
    		isValid = false;
    		if(showErrors){
    			// The undefined names are joined by presentableList into one comma-separated list
    			// inside the message.
    			String errorMessage=NLS.bind(Messages.TranslatorEditorGeneralPage_UndefinedVariable, presentableList(undefinedExistVars));
    			addErrorMessage("ExistCommandTextUndefinedVariable", errorMessage, fExistCommandText); //$NON-NLS-1$
    		}
    	}
    	ArrayList<String> undefinedNonExistVars=VariableUtils.undefinedVariablesUsed(fNonExistCommandText.getText(),vars);
    	if(undefinedNonExistVars!=null){
    		isValid = false;
    		if(showErrors){
    			String errorMessage=NLS.bind(Messages.TranslatorEditorGeneralPage_UndefinedVariable, presentableList(undefinedNonExistVars));
    			addErrorMessage("NonExistCommandTextUndefinedVariable", errorMessage, fNonExistCommandText); //$NON-NLS-1$
    		}
    	}
    	// The page error indicator changes only when errors are shown, so a silent check does not
    	// affect it.
    	if (showErrors) {
			setPageErrorIndicator(!isValid);
		}

    	return isValid;
    }


    /**
     * Returns the validator's full status, so callers can tell OK, warning and error apart.
     * Unchecked renaming always yields OK. The page error indicator is set on every call, whether
     * or not errors are shown.
     */
    private IStatus validateNameOrPattern(boolean showErrors){
    	boolean isValid = true;
    	 IStatus result = Status.OK_STATUS;

    	removeErrorMessage("PatternOrVariableError", fObjectNameText); //$NON-NLS-1$

    	// No rename means no error
    	if(fRenameOutputObject.getSelection()){
    		result = IBMiTranslatorValidator.getInstance().validatePatternOrVariable(fObjectNameText.getText(), fTranslatorWorkingCopy.getVariables());
    		// Only ERROR severity counts as invalid; a warning still passes and gets no marker.
    		isValid = result.getSeverity() < IStatus.ERROR;
    		if(!isValid && showErrors){
    			addErrorMessage("PatternOrVariableError", result.getMessage(), fObjectNameText);	 //$NON-NLS-1$
    		}
    	}
    	setPageErrorIndicator(!isValid);
    	return result;
    }

    private boolean validateDeployType(boolean showErrors){
    	boolean isValid = true;

    	removeErrorMessage("DeployTypeError", fDeployTypeText); //$NON-NLS-1$
        // A non-null message means the deploy type refers to variables the working copy cannot
        // satisfy; that message becomes the marker text.
        String errorMsg = IBMiTranslatorValidator.getInstance().getErrorMsgVariableInDeployType(
               fDeployTypeText.getText(), fTranslatorWorkingCopy.getVariables(), true);

    	if(errorMsg !=null){

    		isValid=false;
    	}

    	if(!isValid && showErrors){
    		addErrorMessage("DeployTypeError", errorMsg, fDeployTypeText); //$NON-NLS-1$
    	}

    	// The page error indicator is updated on every call, even when markers are not shown.
    	setPageErrorIndicator(!isValid);
    	return isValid;
    }


   /**
    * Joins names with commas. For example, A and B give "A, B, ", trimming gives "A, B,", and
    * dropping the last comma gives "A, B". An empty list gives "".
    */
   private String presentableList(ArrayList<String> vars){
    	String s="" ; //$NON-NLS-1$
    	for(String v: vars){
    		s=s+v+", "; //$NON-NLS-1$
    	}
    	s=s.trim();
    	if(s.endsWith(",")) //$NON-NLS-1$
    	 {
    		s=s.substring(0,s.length()-1);
    	 }


    	return s;
    }


    @Override
    protected FormToolkit getToolkit() {
        // Exposes the toolkit stored by createContent; it is null before then.
        return fToolkit;
    }

    @Override
    protected String getContextHelpId() {
        // Help context id registered on the page's parent composite in createContent.
        return "com.ibm.team.build.ui.editor_ibmitranslator"; //$NON-NLS-1$
    }


}
