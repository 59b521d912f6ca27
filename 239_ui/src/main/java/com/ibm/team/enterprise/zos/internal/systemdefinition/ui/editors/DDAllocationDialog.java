/*
 * Edits one DD allocation of a translator in a tabbed title-area dialog, working on a private copy
 * that the constructor builds from the caller's allocation. createDialogArea lays out the DD name
 * field and the data set, output, publishing and other-properties tabs, then initWidgetValues
 * selects the radio and fills the text that match the stored entry kind. Every listener writes its
 * change into the working copy fDD and calls validate, which keeps the first error, shows it in
 * the title area and enables OK only when there is none. patternErrorMessage carries the result of
 * the member-pattern checks in updateOutputNameOrPattern into validate, and the public getters
 * expose fDD to the caller.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.systemdefinition.common.internal.model.HFSDD;
import com.ibm.team.enterprise.systemdefinition.common.model.IConcatenation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDDAllocation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IHFSDD;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.OutputNameKind;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.common.util.VariableUtils;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.VariableSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.helper.ConditionValidator;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.mapping.api.MappingValidation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The dialog extends TitleAreaDialog so the header text, condition warnings and validation errors
 * all share the message area above the tabs.
 */
@SuppressWarnings({ "deprecation", "unchecked" })
public class DDAllocationDialog extends TitleAreaDialog {
    // The widgets are created by the create*Tab methods and stay null until createDialogArea has
    // run, so any method that touches them must be called after that.
    protected Button fBrowseButton;
    protected Button fCompactAlwaysButton;
    protected Button fCompactInheritButton;
    protected Button fCompactNeverButton;
    protected Button fConsolidateAlwaysButton;
    protected Button fConsolidateInheritButton;
    protected Button fConsolidateNeverButton;
    protected Button fConsolidateOnSuccessButton;
    protected Button fDataDefEntryInStreamButtonInput;
    protected Button fDataDefEntryKindButtonDataDef;
    protected Button fDataDefEntryKindButtonHfs;
    protected Button fDataDefEntryKindButtonInput;
    protected Button fDataDefEntryKindButtonSubParam;
    protected Button fDeployTypeBrowseButton;
    protected Button fEditDataDefEntryButton;
    protected Button fHfsOptsButton;
    protected Button fKeepButton;
    protected Button fMemberButton;
    protected Button fMemberNameButton;
    protected Button fModButton;
    protected Button fOutputButton;
    protected Button fPublishAlwaysButton;
    protected Button fPublishInheritButton;
    protected Button fPublishNeverButton;
    protected Button fPublishOnErrorButton;
    protected Button fSequentialFlagButton;
    protected Button fUsedAsInputFlagButton;
    protected Button fVariableBrowseButton;
    protected Composite fComposite;
    protected Composite publishComposite;
    protected Label fCompactLabel;
    protected Label fConsolidateLabel;
    protected Label fDeployTypeLabel;
    protected Label fExampleLabel;
    protected Label fMemberOutputNameLabel;
    protected Label fPublishLabel;
    // The four text modify listeners are kept in fields so updateEntryKindEnablement can detach
    // them while it clears the texts and attach them again afterwards.
    protected ModifyListener ddNameTextListener;
    protected ModifyListener hfsTextListener;
    protected ModifyListener inStreamTextListener;
    protected ModifyListener subParamTextListener;
    protected Shell fParentShell;
    protected TabFolder tabFolder;
    protected TabItem dataSetTab;
    protected TabItem otherPropertiesTab;
    protected TabItem outputTab;
    protected TabItem publishingTab;
    protected Text fConditionalText;
    protected Text fDDNameText;
    protected Text fDataDefinitionText;
    // Starts null and is created by createOutputTab; validate reads its enabled state to decide
    // whether the deploy type is checked at all.
    protected Text fDeployTypeText = null;
    protected Text fHfsText;
    protected Text fInStreamText;
    protected Text fMemberOutputName;
    protected Text fSubParamText;
    // Working copy that every listener edits; it is built from the caller's allocation in the
    // constructor, and all the getters read from it.
    private final IDDAllocation fDD;
    // May be null, in which case data set definitions are fetched through the repository client
    // instead of the cache.
    private final ISystemDefinitionCache definitionCache;
    private final ITeamRepository repository;
    // Supplies the DD name syntax check; validate treats any non-zero result of isValidDDName as
    // an invalid name.
    private final MappingValidation validator;
    // When false and the name is left as it was, nameConflict accepts the name without checking
    // for duplicates.
    private final boolean isNew;
    private final String fTitle;
    // Set by updateOutputNameOrPattern and the example-text helpers on a bad pattern and cleared
    // by them on success; validate reports it only while the member rename checkbox is selected
    // and enabled.
    private String patternErrorMessage;
    // Sample member name fed to MemberNamePattern so the example label can show what a pattern
    // would produce.
    private final String EXAMPLE_OBJECT = "ORDENTR";
    // Name the allocation had when the dialog opened; nameConflict compares the proposed name
    // against it.
    private final String fOriginalName;
    // Concatenations whose names are checked by nameConflict under the same rules as the existing
    // DDs.
    private final List<IConcatenation> fExistingConcatenations;
    private final List<IDDAllocation> fExistingDDs;
    // Translator variables used to resolve "&" references in the member pattern and the deploy
    // type, and listed by the variable selection dialog.
    private final List<IVariable> fTranslatorVars;

    // Copies each attribute of the given allocation into a freshly created allocation and data
    // definition entry, so the widgets edit the copy and not the caller's object. The given
    // allocation must carry a data definition entry, since its kind and value are read without a
    // null check, and the title must not be null.
    public DDAllocationDialog(final Shell parentShell, String title, IDDAllocation dd, List<IDDAllocation> existingDDs,
            List<IConcatenation> existingConcats, List<IVariable> translatorVariables, ITeamRepository repository,
            boolean isNew, ISystemDefinitionCache definitionCache, MappingValidation validator) {
        super(parentShell);

        ValidationHelper.validateNotNull("title", title); //$NON-NLS-1$

        // Adds SWT.RESIZE to the default shell style so the tabbed area can be enlarged.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        fTitle = title;
        fParentShell = parentShell;
        fExistingDDs = existingDDs;
        fExistingConcatenations = existingConcats;
        fTranslatorVars = translatorVariables;

        IDataDefinitionEntry dde = com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory.eINSTANCE
                .createDataDefinitionEntry();
        fDD = com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory.eINSTANCE.createDDAllocation();

        dde.setKind(dd.getDataDefinitionEntry().getKind());
        dde.setValue(dd.getDataDefinitionEntry().getValue());
        fDD.setDataDefinitionEntry(dde);
        fDD.setName(dd.getName());
        fDD.setUsedAsInput(dd.isUsedAsInput());
        fDD.setKeep(dd.isKeep());
        fDD.setMod(dd.isMod());
        fDD.setMember(dd.isMember());
        fDD.setOutput(dd.isOutput());
        fDD.setOutputName(dd.getOutputName());
        fDD.setOutputNameKind(dd.getOutputNameKind());
        fDD.setPublish(dd.isPublish());
        fDD.setDeployType(dd.getDeployType());
        fDD.setPublishType(dd.getPublishType());
        fDD.setConsolidateLog(dd.getConsolidateLog());
        fDD.setCompact(dd.getCompact());
        fDD.setCondition(dd.getCondition());

        fDD.setSequential(dd.isSequential());

        // Only a non-empty entry value can name a data set definition, so the background lookup of
        // the sequential flag is started only in that case.
        if (dde.getValue() != null && !dde.getValue().isEmpty()) {
            setSequentialInBackGround(repository, dde, dd);
        }

        this.repository = repository;
        this.isNew = isNew;
        this.definitionCache = definitionCache;

        this.validator = validator;

        // Taken from the caller's allocation rather than the copy, so later edits to fDD leave it
        // unchanged.
        this.fOriginalName = dd.getName();

        // The HFS settings get a deep copy: a new HFS object plus a new string helper for each
        // path option, so adding or editing options in the dialog does not touch the caller's
        // option list. Without HFS settings fDD has none until the HFS text or the properties
        // dialog creates one.
        if (dd.getHfs() != null) {
            IHFSDD currentHFS = dd.getHfs();
            IHFSDD workingCopy = ModelFactory.eINSTANCE.createHFSDD();

            workingCopy.setFileType(currentHFS.getFileType());
            workingCopy.setPath(currentHFS.getPath());
            workingCopy.setPathDisp(currentHFS.getPathDisp());
            workingCopy.setPathPerm(currentHFS.getPathPerm());

            List<IStringHelper> currentOptsList = currentHFS.getPathOpts();
            List<IStringHelper> listeWorking = workingCopy.getPathOpts();

            for (IStringHelper option : currentOptsList) {
                IStringHelper sh = ModelFactory.eINSTANCE.createStringHelper();
                sh.setValue(option.getValue());
                listeWorking.add(sh);
            }

            fDD.setHfs(workingCopy);
        }
    }

    // Schedules an unnamed Eclipse job that looks up the data set definition named by the entry
    // value away from the UI thread. It sets the sequential flag of the given allocation to true
    // only when that definition exists and its data set type is 1; a missing or unreadable
    // definition gives false. The job reports OK whatever the lookup found.
    private void setSequentialInBackGround(final ITeamRepository teamRepository, final IDataDefinitionEntry dde,
            final IDDAllocation dd) {
        final Job job = new Job("") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                IDataSetDefinition dataDef = getDataSetDefinition(dde.getValue());

                // data set type 1 is sequential
                dd.setSequential(dataDef != null && dataDef.getDsType() == 1);
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    // Runs the checks in a fixed order and keeps only the first error, since each later check is
    // guarded by errorMessage == null; so a later check never replaces an earlier message. A
    // condition warning is kept apart and shown only when no error was found. With
    // suppressErrorMessage true the header is restored and any previous error cleared before the
    // checks start. The OK button follows the result.
    protected void validate(boolean suppressErrorMessage) {
        if (suppressErrorMessage) {
            setMessage(Messages.DDAllocationDialog_HEADER);
            setErrorMessage(null);
        }

        String errorMessage = null;
        String warningMessage = null;
        // The name is trimmed first, so a name made only of blanks counts as empty and gets the
        // required-name message.
        String proposedName = fDDNameText.getText().trim();

        if (proposedName != null && !proposedName.isEmpty()) {
            // A syntactically valid name still has to pass nameConflict against the other DDs and
            // concatenations.
            if (validator.isValidDDName(proposedName) != 0) {
                errorMessage = NLS.bind(Messages.ConcatenationDialog_DD_NAME_INVALID, proposedName);
            } else {
                errorMessage = nameConflict(proposedName);
            }
        } else {
            errorMessage = Messages.DDAllocationDialog_DD_NAME_REQUIRED;
        }

        if (errorMessage == null && fDD.getDataDefinitionEntry() == null) {
            errorMessage = Messages.DDAllocationDialog_DATA_DEF_REQUIRED;
        }

        // Each kind the user fills in gets its own required message; the input constant kind
        // always carries a fixed value, and an HFS entry is checked through its path further down.
        if (errorMessage == null
                && (fDD.getDataDefinitionEntry().getValue() == null || fDD.getDataDefinitionEntry().getValue().trim()
                        .isEmpty())) {
            if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {
                errorMessage = Messages.DDAllocationDialog_DATA_DEF_SELECTION_REQUIRED;
            } else if (fDD.getDataDefinitionEntry().getKind()
                    .equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) {
                errorMessage = Messages.DDAllocationDialog_SUB_PARAM_REQUIRED;
            } else if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.constant.instream")) {
                errorMessage = Messages.DDAllocationDialog_INSTREAM_REQUIRED;
            }
        }
        // Spaces are checked before the general build property rule so the user sees the more
        // specific message; for example " MY VAR " trims to "MY VAR" and gets the no-spaces error.
        if (errorMessage == null
                && fDD.getDataDefinitionEntry().getKind()
                        .equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) {
            if (fSubParamText.getText().trim().indexOf(' ') > -1) {
                errorMessage = Messages.Common_NO_SPACES_IN_BUILD_PROPERTY;
            } else if (!AbstractSystemDefinitionEditor.isValidBuildProperty(fSubParamText.getText().trim())) {
                errorMessage = Messages.Common_INVALID_BUILD_PROPERTY_NAME;
            }
        }

        // A data set definition of usage type 1 used as output must be written as a member or as a
        // sequential data set; with output on and both of those flags off the entry is rejected.
        if (errorMessage == null
                && fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {
            IDataSetDefinition dataDef = getDataSetDefinition(fDD.getDataDefinitionEntry().getValue());
            if (dataDef != null && dataDef.getUsageType() == 1 && fDD.isOutput() && !fDD.isMember()
                    && !fDD.isSequential()) {
                errorMessage = Messages.Common_OUTPUT_MEMBER_COMPATIBILITY;
            }
        }
        // The path is read from the HFS settings, which the HFS text listener and the properties
        // dialog both keep up to date.
        if (errorMessage == null && fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.hfs")) {
            if (fDD.getHfs() == null || fDD.getHfs().getPath() == null || fDD.getHfs().getPath().isEmpty()) {
                errorMessage = Messages.Common_HFS_CANNOT_BE_EMPTY;
            }
        }

        // The deploy type text is enabled only while output is possible and selected, so the
        // variable check on it runs only then.
        if (errorMessage == null && fDeployTypeText.isEnabled()) {
            String deployText = fDeployTypeText.getText().trim();
            errorMessage = ZOSTranslatorValidator.getInstance().getErrorMsgVariableInDeployType(deployText,
                    fTranslatorVars, false);
        }

        // The pattern error is only reported while member renaming is active
        if (errorMessage == null && patternErrorMessage != null && fMemberNameButton.getSelection()
                && fMemberNameButton.isEnabled()) {
            errorMessage = patternErrorMessage;
        }

        // ConditionValidator returns a status: ERROR blocks OK, WARNING is shown only when no
        // error follows, and null or any other severity accepts the condition. An empty condition
        // is not validated.
        if (errorMessage == null && fConditionalText != null) {
            String con = fConditionalText.getText();
            if (con != null && !con.isEmpty()) {
                IStatus error = ConditionValidator.validate(con);
                if (error != null && error.matches(IStatus.ERROR)) {
                    errorMessage = error.getMessage();
                } else if (error != null && error.matches(IStatus.WARNING)) {
                    warningMessage = error.getMessage();
                }
            }
        }

        // An output data set definition whose data set name contains an Ant build property is
        // refused; the message names both the data set name and the definition.
        if (errorMessage == null && fDD.isOutput()
                && fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {
            String value = fDD.getDataDefinitionEntry().getValue();
            IDataSetDefinition dsd = getDataSetDefinition(value);
            if (dsd != null) {
                String dsName = dsd.getDsName();
                if (SystemDefinitionUtil.hasAntBuildProperty(dsName)) {
                    errorMessage = NLS.bind(Messages.DDAllocationDialog_BUILD_PROPERTY_DISALLOWED, new String[] { dsName, dsd.getName() });
                }
            }
        }

        
        // Clearing the error first lets the warning or the header show; the plain header replaces
        // any warning left from an earlier run.
        if (errorMessage == null) {
            setErrorMessage(null);
            if (warningMessage != null) {
                setMessage(warningMessage, IMessageProvider.WARNING);
            } else {
                setMessage(Messages.DDAllocationDialog_HEADER);
            }
        } else {
            // actual error message; the OK button is disabled below
            setErrorMessage(errorMessage);
        }

        // getButton returns null while the dialog area is still being built, before the button bar
        // exists, so validate calls made during initialization only update the messages.
        Button okButton = getButton(IDialogConstants.OK_ID);

        if (okButton != null) {
            okButton.setEnabled(errorMessage == null);
        }
    }

    // The dialog area holds a two-column grid: the DD name row, a spacer, and the tab folder
    // spanning both columns. initWidgetValues must run after createTabs because it reads and sets
    // widgets on every tab. The help context is attached to the parent so context help shows the
    // DD allocation topic.
    @Override
    protected Control createDialogArea(Composite parent) {
        fComposite = (Composite) super.createDialogArea(parent);

        Composite dialogComposite = new Composite(fComposite, SWT.NONE);
        dialogComposite.setLayout(new GridLayout(2, false));

        GridDataFactory.fillDefaults().grab(true, true).applyTo(dialogComposite);

        setTitle(fTitle);
        setMessage(Messages.DDAllocationDialog_HEADER);

        Label label = new Label(dialogComposite, SWT.NONE);
        label.setText(Messages.DDAllocationDialog_DD_NAME_LABEL);

        GridData gridData = new GridData();
        gridData.horizontalSpan = 1;
        label.setLayoutData(gridData);

        fDDNameText = new Text(dialogComposite, SWT.BORDER | SWT.SINGLE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 1;
        // A new allocation may have no name, and the text then stays empty.
        if (fDD.getName() != null) {
            fDDNameText.setText(fDD.getName());
        }
        fDDNameText.setLayoutData(gridData);
        // Adding the listener after setText keeps the initial name from triggering validate before
        // the other widgets exist.
        fDDNameText.addModifyListener(ddNameTextListener = getNameModifiedListener());

        // An empty label spanning both columns separates the name row from the tabs.
        createSpacer(dialogComposite, 5, 2);

        tabFolder = new TabFolder(dialogComposite, SWT.TOP | SWT.BORDER | SWT.FLAT);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(tabFolder);

        createTabs();

        // Initialize control states
        initWidgetValues();

        applyDialogFont(dialogComposite);

        fDDNameText.setFocus();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.build.ui.dialog_ddallocation"); //$NON-NLS-1$
        return fComposite;
    }

    // Tabs appear in creation order, and the data set tab is selected first. createOutputTab reads
    // the entry value and createPublishTab reads the publish, consolidate and compact values of
    // fDD, so the working copy must be complete before this runs.
    protected void createTabs() {
        createDataSetTab();
        createOutputTab();
        createPublishTab();
        createOtherPropertiesTab();
        tabFolder.setSelection(0);
    }

    // Lays out one row per entry kind in a three-column grid: a radio button, its value control,
    // and for data set definitions and HFS a push button. Every value control starts disabled;
    // updateEntryKindEnablement later enables the one for the chosen kind. Each text gets an
    // accessible name equal to its radio label, because the radio rather than a label describes
    // it.
    protected void createDataSetTab() {
        dataSetTab = new TabItem(tabFolder, SWT.NONE);
        dataSetTab.setText(Messages.DDAllocationDialog_DATA_SET_TAB_LABEL);

        Composite dsComposite = new Composite(tabFolder, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(5, 5, 5, 5).applyTo(dsComposite);
        dataSetTab.setControl(dsComposite);

        fDataDefEntryKindButtonDataDef = createKindRadioButton(dsComposite,
                Messages.DDAllocationDialog_KIND_DATA_DEF, Messages.DDAllocationDialog_KIND_DATA_DEF_TOOLTIP, false,
                SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fDataDefEntryKindButtonDataDef);

        fDataDefinitionText = new Text(dsComposite, SWT.BORDER | SWT.SINGLE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fDataDefinitionText);
        // Read-only because the entry value is the selected definition's UUID, set only through
        // the browse button; this text just shows the definition's name.
        fDataDefinitionText.setEditable(false);
        fDataDefinitionText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                e.result = Messages.DDAllocationDialog_KIND_DATA_DEF;
            }
        });

        GeneralTranslatorEditorPage.addTooltipWithWrapping(fDataDefinitionText,
                Messages.DDAllocationDialog_KIND_DATA_DEF_TOOLTIP, true);

        fBrowseButton = new Button(dsComposite, SWT.NONE);
        fBrowseButton.setText(Messages.DDAllocationDialog_BROWSE_BUTTON_WITH_ELLIPSIS);
        fBrowseButton.addSelectionListener(getEditButtonSelectionListener());
        // Enabled only once the data set definition kind is selected.
        fBrowseButton.setEnabled(false);

        fDataDefEntryKindButtonSubParam = createKindRadioButton(dsComposite,
                Messages.DDAllocationDialog_KIND_SUB_PARAM, Messages.DDAllocationDialog_KIND_SUB_PARAM_TOOLTIP, false,
                SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fDataDefEntryKindButtonSubParam);

        fSubParamText = new Text(dsComposite, SWT.BORDER | SWT.SINGLE);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(fSubParamText);
        fSubParamText.setEnabled(false);
        fSubParamText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                e.result = Messages.DDAllocationDialog_KIND_SUB_PARAM;
            }
        });

        // The listener is stored so it can be detached while the text is cleared.
        fSubParamText.addModifyListener(subParamTextListener = getSubParamModifiedListener());
        GeneralTranslatorEditorPage.addTooltipWithWrapping(fSubParamText,
                Messages.DDAllocationDialog_KIND_SUB_PARAM_TOOLTIP, true);

        fDataDefEntryKindButtonHfs = createKindRadioButton(dsComposite, Messages.DDAllocationDialog_HFSPATH_LABEL,
                Messages.DDAllocationDialog_HFSPATH_TOOLTIP, false, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fDataDefEntryKindButtonHfs);

        fHfsText = new Text(dsComposite, SWT.BORDER | SWT.SINGLE);
        GridDataFactory.fillDefaults().applyTo(fHfsText);
        fHfsText.setEnabled(false);
        fHfsText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                e.result = Messages.DDAllocationDialog_HFSPATH_LABEL;
            }
        });

        fHfsText.addModifyListener(hfsTextListener = getHfsListener());
        GeneralTranslatorEditorPage.addTooltipWithWrapping(fHfsText, Messages.DDAllocationDialog_HFSPATH_TOOLTIP, true);

        fHfsOptsButton = new Button(dsComposite, SWT.NONE);
        fHfsOptsButton.setText(Messages.DDAllocationDialog_PROPERTIES_BUTTON_LABEL);
        fHfsOptsButton.addSelectionListener(getHFSPropertiesButtonSelectionListener());
        fHfsOptsButton.setEnabled(false);
        
        // The input constant kind has no value control, so its radio spans all three columns.
        fDataDefEntryKindButtonInput = createKindRadioButton(dsComposite, Messages.DDAllocationDialog_KIND_INPUT,
                Messages.DDAllocationDialog_KIND_INPUT_TOOLTIP, false, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(fDataDefEntryKindButtonInput);

        // Unlike the other kind radios, this one passes true so its tooltip can take focus.
        fDataDefEntryInStreamButtonInput = createKindRadioButton(dsComposite,
                Messages.DDAllocationDialog_INSTREAM_DD, Messages.DDAllocationDialog_INSTREAM_DD_TOOLTIP, true,
                SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(fDataDefEntryInStreamButtonInput);

        fInStreamText = new Text(dsComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        // The in-stream text spans the full row below its radio with a height hint of 60 pixels so
        // several lines are visible.
        GridDataFactory.fillDefaults().span(3, -1).hint(-1, 60).grab(true, true).applyTo(fInStreamText);
        fInStreamText.setEnabled(false);
        fInStreamText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                e.result = Messages.DDAllocationDialog_INSTREAM_DD;
            }
        });

        fInStreamText.addModifyListener(inStreamTextListener = getInStreamListener());
        GeneralTranslatorEditorPage.addTooltipWithWrapping(fInStreamText,
                Messages.DDAllocationDialog_INSTREAM_DD_TOOLTIP, true);
    }

    // Builds the output checkbox, the used-as-input checkbox and a deploy type row with a text and
    // a variable browse button. The checkboxes start from the values in fDD; updateOutputControls,
    // run from initWidgetValues, then decides which of them are enabled.
    protected void createOutputTab() {
        outputTab = new TabItem(tabFolder, SWT.NONE);
        outputTab.setText(Messages.DDAllocationDialog_OUTPUT_TAB_LABEL);

        Composite outputsComposite = new Composite(tabFolder, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 5, 5, 5).applyTo(outputsComposite);
        outputTab.setControl(outputsComposite);

        fOutputButton = createCheckbox(outputsComposite, Messages.DDAllocationDialog_OUTPUT_LABEL, SWT.CHECK);
        GeneralTranslatorEditorPage.addTooltipWithWrapping(fOutputButton, Messages.DDAllocationDialog_OUTPUT_TOOLTIP,
                false);
        fOutputButton.setSelection(fDD.isOutput());
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        fOutputButton.setLayoutData(gridData);
        // Toggling output refreshes the dependent controls and stores the new flag through
        // updateOutputControls before validating, since validate reads fDD.isOutput().
        fOutputButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateOutputControls();
                validate(false);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        fUsedAsInputFlagButton = createCheckbox(outputsComposite, Messages.DDAllocationDialog_USEDASINPUT_LABEL,
                SWT.CHECK);
        GeneralTranslatorEditorPage.addTooltipWithWrapping(fUsedAsInputFlagButton,
                Messages.DDAllocationDialog_USEDASINPUT_TOOLTIP, false);
        fUsedAsInputFlagButton.setSelection(fDD.isUsedAsInput());
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        fUsedAsInputFlagButton.setLayoutData(gridData);
        // Writes the flag straight into fDD and revalidates.
        fUsedAsInputFlagButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fDD.setUsedAsInput(fUsedAsInputFlagButton.getSelection());
                validate(false);
            }
        });

        // data set definitions of usage type 2 cannot be used as output
        IDataSetDefinition dataDef = getDataSetDefinition(fDD.getDataDefinitionEntry().getValue());
        // The output flag is forced off both in the model and on the checkbox, so a stored output
        // setting on such a definition is dropped as soon as the dialog opens.
        if (dataDef != null && dataDef.getUsageType() == 2) {
            fDD.setOutput(false);
            fOutputButton.setSelection(false);
        }

        Composite fdeployTypeComposite = new Composite(outputsComposite, SWT.NONE);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(fdeployTypeComposite);
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(fdeployTypeComposite);
        fDeployTypeLabel = new Label(fdeployTypeComposite, SWT.NONE);
        fDeployTypeLabel.setText(Messages.DDAllocationDialog_DEPLOYTYPE_LABEL);
        gridData = new GridData();
        fDeployTypeLabel.setLayoutData(gridData);
        fDeployTypeText = new Text(fdeployTypeComposite, SWT.BORDER | SWT.SINGLE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        fDeployTypeText.setLayoutData(gridData);
        // A null deploy type is shown as empty text.
        fDeployTypeText.setText(fDD.getDeployType() != null ? fDD.getDeployType() : "");
        // Input is capped at 25 characters.
        fDeployTypeText.setTextLimit(25);
        // The information decoration explaining the field appears only while the text is active.
        addControlDecorator(fDeployTypeText, Messages.DDAllocationDialog_DEPLOYTYPE_DECORATORTEXT,
                SWT.RIGHT);
        // Passes true so any earlier error is cleared and the header restored before revalidating.
        fDeployTypeText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                fDD.setDeployType(fDeployTypeText.getText().trim());
                validate(true);
            }
        });

        fDeployTypeBrowseButton = new Button(fdeployTypeComposite, SWT.PUSH);
        fDeployTypeBrowseButton.setText(Messages.DDAllocationDialog_BROWSE_BUTTON_WITH_ELLIPSIS);
        // Setting the text fires the modify listener, which stores the "&"-prefixed variable name
        // as the deploy type and validates it.
        fDeployTypeBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String newVariableName = openVariableSelectionDialog();
                if (newVariableName != null) {
                    fDeployTypeText.setText(newVariableName);
                }
            }
        });
        GridDataFactory.fillDefaults().indent(5, 0).applyTo(fDeployTypeBrowseButton);
    }

    // Builds three rows of radio groups for publishing, log consolidation and compaction, each in
    // its own composite so SWT keeps one selection per group. The initial selection of each group
    // comes from the numeric value stored in fDD.
    protected void createPublishTab() {
        publishingTab = new TabItem(tabFolder, SWT.NONE);
        publishingTab.setText(Messages.DDAllocationDialog_PUBLISHING_TAB_LABEL);

        publishComposite = new Composite(tabFolder, SWT.NONE);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(publishComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 5, 5, 5).applyTo(publishComposite);
        publishingTab.setControl(publishComposite);

        fPublishLabel = new Label(publishComposite, SWT.NONE);
        fPublishLabel.setText(Messages.DDAllocationDialog_PUBLISH_LABEL);
        GeneralTranslatorEditorPage.addTooltipWithWrapping(fPublishLabel,
                Messages.DDAllocationDialog_PUBLISH_LABEL_TOOLTIP, false);
        GridDataFactory.fillDefaults().applyTo(fPublishLabel);

        Composite publishTypeComposite = new Composite(publishComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(publishTypeComposite);
        GridLayoutFactory.fillDefaults().numColumns(4).applyTo(publishTypeComposite);

        fPublishInheritButton = createPublishTypeRadioButton(publishTypeComposite,
                Messages.DDAllocationDialog_PUBLISH_INHERIT_LABEL,
                Messages.DDAllocationDialog_PUBLISH_INHERIT_LABEL_TOOLTIP, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fPublishInheritButton);

        fPublishNeverButton = createPublishTypeRadioButton(publishTypeComposite,
                Messages.DDAllocationDialog_PUBLISH_NEVER_LABEL,
                Messages.DDAllocationDialog_PUBLISH_NEVER_LABEL_TOOLTIP, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fPublishNeverButton);

        fPublishAlwaysButton = createPublishTypeRadioButton(publishTypeComposite,
                Messages.DDAllocationDialog_PUBLISH_ALWAYS_LABEL,
                Messages.DDAllocationDialog_PUBLISH_ALWAYS_LABEL_TOOLTIP, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fPublishAlwaysButton);

        fPublishOnErrorButton = createPublishTypeRadioButton(publishTypeComposite,
                Messages.DDAllocationDialog_PUBLISH_ON_ERROR_LABEL,
                Messages.DDAllocationDialog_PUBLISH_ON_ERROR_LABEL_TOOLTIP, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fPublishOnErrorButton);

        // Values map 1 to inherit, 2 to always and 3 to on error, the same mapping
        // updatePublishTypeControls writes back.
        switch (getDDPublishType()) {
        case 1:
            fPublishInheritButton.setSelection(true);
            break;
        case 2:
            fPublishAlwaysButton.setSelection(true);
            break;
        case 3:
            fPublishOnErrorButton.setSelection(true);
            break;
        // never and unknown values turn on the never button
        default:
            fPublishNeverButton.setSelection(true);
            break;
        }

        fConsolidateLabel = new Label(publishComposite, SWT.NONE);
        fConsolidateLabel.setText(Messages.DDAllocationDialog_CONSOLIDATE_LABEL);
        GeneralTranslatorEditorPage.addTooltipWithWrapping(fConsolidateLabel,
                Messages.DDAllocationDialog_CONSOLIDATE_LABEL_TOOLTIP, false);
        GridDataFactory.fillDefaults().applyTo(fConsolidateLabel);

        Composite consolidateComposite = new Composite(publishComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(consolidateComposite);
        GridLayoutFactory.fillDefaults().numColumns(4).applyTo(consolidateComposite);

        fConsolidateInheritButton = createPublishConsolidationRadioButton(consolidateComposite,
                Messages.DDAllocationDialog_CONSOLIDATE_INHERIT_LABEL,
                Messages.DDAllocationDialog_CONSOLIDATE_INHERIT_TOOLTIP, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fConsolidateInheritButton);

        fConsolidateNeverButton = createPublishConsolidationRadioButton(consolidateComposite,
                Messages.DDAllocationDialog_CONSOLIDATE_NEVER_LABEL,
                Messages.DDAllocationDialog_CONSOLIDATE_NEVER_TOOLTIP, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fConsolidateNeverButton);

        fConsolidateAlwaysButton = createPublishConsolidationRadioButton(consolidateComposite,
                Messages.DDAllocationDialog_CONSOLIDATE_ALWAYS_LABEL,
                Messages.DDAllocationDialog_CONSOLIDATE_ALWAYS_TOOLTIP, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fConsolidateAlwaysButton);

        fConsolidateOnSuccessButton = createPublishConsolidationRadioButton(consolidateComposite,
                Messages.DDAllocationDialog_CONSOLIDATE_ON_SUCCESS_LABEL,
                Messages.DDAllocationDialog_CONSOLIDATE_ON_SUCCESS_TOOLTIP, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fConsolidateOnSuccessButton);

        // Values map 1 to never, 2 to always and 3 to on success, mirroring
        // createPublishConsolidationRadioButton, which writes 0 for inherit.
        switch (fDD.getConsolidateLog()) {
        case 1:
            fConsolidateNeverButton.setSelection(true);
            break;
        case 2:
            fConsolidateAlwaysButton.setSelection(true);
            break;
        case 3:
            fConsolidateOnSuccessButton.setSelection(true);
            break;
        // inherit and unknown values turn on the inherit button
        default:
            fConsolidateInheritButton.setSelection(true);
            break;
        }

        fCompactLabel = new Label(publishComposite, SWT.NONE);
        fCompactLabel.setText(Messages.DDAllocationDialog_COMPACT_LABEL);
        GeneralTranslatorEditorPage.addTooltipWithWrapping(fCompactLabel,
                Messages.DDAllocationDialog_COMPACT_LABEL_TOOLTIP, false);
        GridDataFactory.fillDefaults().applyTo(fCompactLabel);

        Composite compatComposite = new Composite(publishComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(compatComposite);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(compatComposite);

        fCompactInheritButton = createPublishCompactRadioButton(compatComposite,
                Messages.DDAllocationDialog_COMPACT_INHERIT_LABEL,
                Messages.DDAllocationDialog_COMPACT_INHERIT_TOOLTIP, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fCompactInheritButton);

        fCompactNeverButton = createPublishCompactRadioButton(compatComposite,
                Messages.DDAllocationDialog_COMPACT_NEVER_LABEL,
                Messages.DDAllocationDialog_COMPACT_NEVER_TOOLTIP, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fCompactNeverButton);

        fCompactAlwaysButton = createPublishCompactRadioButton(compatComposite,
                Messages.DDAllocationDialog_COMPACT_ALWAYS_LABEL,
                Messages.DDAllocationDialog_COMPACT_ALWAYS_TOOLTIP, SWT.RADIO | SWT.LEFT);
        GridDataFactory.fillDefaults().applyTo(fCompactAlwaysButton);

        // Values map 1 to never and 2 to always, mirroring createPublishCompactRadioButton, which
        // writes 0 for inherit.
        switch (fDD.getCompact()) {
        case 1:
            fCompactNeverButton.setSelection(true);
            break;
        case 2:
            fCompactAlwaysButton.setSelection(true);
            break;
        // inherit and unknown values turn on the inherit button
        default:
            fCompactInheritButton.setSelection(true);
            break;
        }
    }

    // Builds the sequential, member, keep, mod and member rename checkboxes, the member name
    // pattern row with its example label, and the condition text. The pattern row's enablement is
    // set here from the stored output name and corrected later by updateMemberRenameControls.
    @SuppressWarnings("restriction")
    protected void createOtherPropertiesTab() {
        otherPropertiesTab = new TabItem(tabFolder, SWT.NONE);
        otherPropertiesTab.setText(Messages.DDAllocationDialog_OTHER_PROPERTIES_TAB_LABEL);

        Composite otherPropertiesComposite = new Composite(tabFolder, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 5, 5, 5).applyTo(otherPropertiesComposite);
        otherPropertiesTab.setControl(otherPropertiesComposite);

        fSequentialFlagButton = createCheckbox(otherPropertiesComposite,
                Messages.DDAllocationDialog_SEQUENTIAL_LABEL, SWT.CHECK);
        GeneralTranslatorEditorPage.addTooltipWithWrapping(fSequentialFlagButton,
                Messages.DDAllocationDialog_SEQUENTIAL_TOOLTIP, false);
        fSequentialFlagButton.setSelection(fDD.isSequential());
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        fSequentialFlagButton.setLayoutData(gridData);
        // The sequential flag changes how a member pattern is validated, so the pattern is
        // rechecked before the dialog is validated.
        fSequentialFlagButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                fDD.setSequential(fSequentialFlagButton.getSelection());
                updateOutputNameOrPattern();
                validate(false);
            }

        });

        fMemberButton = createCheckbox(otherPropertiesComposite, Messages.DDAllocationDialog_MEMBER_LABEL, SWT.CHECK);
        fMemberButton.setSelection(fDD.isMember());
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        fMemberButton.setLayoutData(gridData);
        // validate uses the member flag in the output compatibility check for definitions of usage
        // type 1.
        fMemberButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                fDD.setMember(fMemberButton.getSelection());
                validate(false);
            }

        });

        fKeepButton = createCheckbox(otherPropertiesComposite, Messages.DDAllocationDialog_KEEP_LABEL, SWT.CHECK);
        GeneralTranslatorEditorPage.addTooltipWithWrapping(fKeepButton, Messages.DDAllocationDialog_KEEP_TOOLTIP, false);
        fKeepButton.setSelection(fDD.isKeep());
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        fKeepButton.setLayoutData(gridData);
        // Keep and mod take part in no check, so their listeners only update the model.
        fKeepButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                fDD.setKeep(fKeepButton.getSelection());
            }

        });

        fModButton = createCheckbox(otherPropertiesComposite, Messages.DDAllocationDialog_MOD_LABEL, SWT.CHECK);
        fModButton.setSelection(fDD.isMod());
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        fModButton.setLayoutData(gridData);
        fModButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                fDD.setMod(fModButton.getSelection());
            }

        });

        fMemberNameButton = createCheckbox(otherPropertiesComposite, Messages.DDAllocationDialog_MEMBERNAME_LABEL,
                SWT.CHECK);
        GeneralTranslatorEditorPage.addTooltipWithWrapping(fMemberNameButton,
                Messages.DDAllocationDialog_MEMBERNAME_TOOLTIP, false);
        // Rename starts selected when the allocation already has a non-empty output name.
        fMemberNameButton.setSelection(fDD.getOutputName() != null && !fDD.getOutputName().isEmpty());
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        fMemberNameButton.setLayoutData(gridData);
        fMemberNameButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateMemberRenameControls();
                validate(false);
            }
        });

        Composite fPatternComposite = new Composite(otherPropertiesComposite, SWT.NONE);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(fPatternComposite);
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(fPatternComposite);
        fMemberOutputNameLabel = new Label(fPatternComposite, SWT.NONE);
        fMemberOutputNameLabel.setText(Messages.DDAllocationDialog_MEMBERNAMEPATTERN_LABEL);
        fMemberOutputNameLabel.setEnabled(fMemberNameButton.getSelection());
        gridData = new GridData();
        fMemberOutputNameLabel.setLayoutData(gridData);
        fMemberOutputName = new Text(fPatternComposite, SWT.BORDER | SWT.SINGLE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        fMemberOutputName.setEnabled(fMemberNameButton.getSelection());
        // The model stores a variable name without its "&", so the prefix is put back for display;
        // a stored variable name OUT shows as "&OUT". Any non-null output name also enables the
        // text, even with the checkbox off, until updateMemberRenameControls resets it.
        if (fDD.getOutputName() != null) {
            String existingPattern = fDD.getOutputName();
            fMemberOutputName.setText(fDD.getOutputNameKind() == OutputNameKind.USE_VARIABLE_LITERAL ? "&" //$NON-NLS-1$
                    + existingPattern : existingPattern);
            fMemberOutputName.setEnabled(true);
        }
        fMemberOutputName.setLayoutData(gridData);
        // Each edit reparses the pattern and revalidates.
        fMemberOutputName.addModifyListener(getOutputNameModifiedListener());
        addControlDecorator(fMemberOutputName, Messages.DDAllocationDialog_MEMBERNAMEPATTERN_DECORATORTEXT,
                SWT.RIGHT);

        fVariableBrowseButton = new Button(fPatternComposite, SWT.PUSH);
        fVariableBrowseButton.setText(Messages.DDAllocationDialog_BROWSE_BUTTON_WITH_ELLIPSIS);
        fVariableBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String newVariableName = openVariableSelectionDialog();
                if (newVariableName != null) {
                    fMemberOutputName.setText(newVariableName);
                }
            }
        });
        GridDataFactory.fillDefaults().indent(5, 0).applyTo(fVariableBrowseButton);

        @SuppressWarnings("unused") // empty cell placeholder in the grid
        Label fPlaceHolder = new Label(fPatternComposite, SWT.NONE);
        fExampleLabel = new Label(fPatternComposite, SWT.WRAP);
        // The label starts hidden with sample text; the example-text helpers replace it once a
        // pattern has been checked.
        String dummyExampleString = NLS.bind(Messages.DDAllocationDialog_RenameExampleLabel, EXAMPLE_OBJECT,
                "12345678"); //$NON-NLS-1$
        fExampleLabel.setText(dummyExampleString);
        fExampleLabel.setVisible(false);
        // It spans two columns and two rows, with a 40 by 40 hint so long wrapped text does not
        // widen the dialog.
        GridDataFactory.fillDefaults().grab(true, true).span(2, 2).hint(40, 40).applyTo(fExampleLabel);
        fExampleLabel.setForeground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

        Label conditionalLabel = new Label(otherPropertiesComposite, SWT.NONE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        conditionalLabel.setText(Messages.DDAllocationDialog_CONDITION);
        conditionalLabel.setLayoutData(gridData);
        fConditionalText = new Text(otherPropertiesComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        GridDataFactory.fillDefaults().span(2, -1).hint(-1, 10).grab(true, true).applyTo(fConditionalText);
        // The stored condition is loaded before the listener is added, so loading it does not run
        // validate.
        updateCondition();
        fConditionalText.addModifyListener(getConditionModifiedListener());
        Label conditionalInfoLabel = new Label(otherPropertiesComposite, SWT.WRAP);
        conditionalInfoLabel
                .setText(com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.Common_CONDITION_INFORMATIONAL);
        conditionalInfoLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
        GridDataFactory.fillDefaults().grab(true, false).span(2, -1).hint(100, -1).applyTo(conditionalInfoLabel);

    }

    // A null condition is shown as empty text.
    protected void updateCondition() {
        String text = "";
        if (fDD.getCondition() != null) {
            text = fDD.getCondition();
        }
        fConditionalText.setText(text);
    }

    // validate reads the condition from the text widget rather than from fDD, so storing the
    // trimmed condition after validation does not change the result.
    private ModifyListener getConditionModifiedListener() {
        return new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validate(false);
                fDD.setCondition(fConditionalText.getText().trim());
            }
        };
    }
    
    // Opens the HFS properties dialog and then revalidates, since the path may have changed.
    private SelectionListener getHFSPropertiesButtonSelectionListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                editHFSProperties();
                validate(false);
            }
        };
    }

    // Opens the data set definition chooser and revalidates with whatever value it stored.
    private SelectionListener getEditButtonSelectionListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                editDataDefinition();
                validate(false);
            }
        };
    }

    // Renaming members is offered only for data set definition and substitution variable entries.
    // The label, text and browse button are enabled only when the checkbox is both enabled and
    // selected; updateOutputNameOrPattern then stores either the parsed pattern or the
    // same-as-input setting.
    private void updateMemberRenameControls() {
        fMemberNameButton.setEnabled(fDataDefEntryKindButtonDataDef.getSelection()
                || fDataDefEntryKindButtonSubParam.getSelection());
        boolean isMemberName = fMemberNameButton.isEnabled() && fMemberNameButton.getSelection();
        fMemberOutputNameLabel.setEnabled(isMemberName);
        fMemberOutputName.setEnabled(isMemberName);
        fVariableBrowseButton.setEnabled(isMemberName);
        updateOutputNameOrPattern();
    }

    // Edits a copy of the HFS settings, or a blank set when there are none, in the HFS properties
    // dialog; only OK replaces the HFS settings of fDD, so Cancel discards the changes. The cast
    // requires the model factory to return the HFSDD implementation class.
    private void editHFSProperties() {
        IHFSDD workingCopy = ModelFactory.eINSTANCE.createHFSDD();
        IHFSDD currentHFS = fDD.getHfs();

        if (currentHFS != null) {
            workingCopy.setFileType(currentHFS.getFileType());
            workingCopy.setPath(currentHFS.getPath());
            workingCopy.setPathDisp(currentHFS.getPathDisp());
            workingCopy.setPathPerm(currentHFS.getPathPerm());

            List<IStringHelper> currentOptsList = currentHFS.getPathOpts();
            List<IStringHelper> listeWorking = workingCopy.getPathOpts();

            for (IStringHelper option : currentOptsList) {
                IStringHelper sh = ModelFactory.eINSTANCE.createStringHelper();
                sh.setValue(option.getValue());
                listeWorking.add(sh);
            }
        }

        HFSPropertiesDialog dialog = new HFSPropertiesDialog(fComposite.getShell(), (HFSDD)workingCopy);
        if (dialog.open() == Window.OK) {
            fDD.setHfs(workingCopy);
        }
    }

    // On OK with a selection, stores the definition's UUID string as the entry value and shows its
    // name. The sequential flag is derived from data set type 1 and locked, and usage type 2 turns
    // output off, before the output and publish controls are refreshed.
    private void editDataDefinition() {
        try {
            DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(fComposite.getShell(),
                    repository, null);

            if (dialog.open() == Window.OK) {
                ISystemDefinition dsdef = dialog.getSelectedSystemDefinition();
                if (dsdef != null) {
                    // The flag is derived from the definition, so the user can no longer toggle
                    // it.
                    fSequentialFlagButton.setEnabled(false);
                    IDataSetDefinition dataDef = getDataSetDefinition(dsdef);
                    fDD.getDataDefinitionEntry().setValue(dsdef.getItemId().getUuidValue());
                    // data set type 1 is sequential
                    fDD.setSequential(dataDef.getDsType() == 1);
                    fSequentialFlagButton.setSelection(fDD.isSequential());
                    // data set definitions of usage type 2 cannot be used as output
                    if (dataDef.getUsageType() == 2) {
                        fDD.setOutput(false);
                    }
                    fDataDefinitionText.setText(dsdef.getName());
                    updateOutputControls();
                    updatePublishControlEnablement();
                }
            }
        } catch (TeamRepositoryException e) {
        }
    }

    // The style argument decides the kind of button; every caller passes SWT.CHECK.
    private Button createCheckbox(Composite composite, String text, int check) {
        Button checkBox = new Button(composite, check);
        checkBox.setText(text);

        return checkBox;
    }

    // Selecting any publish radio recomputes the publish type from the states of all four buttons.
    private Button createPublishTypeRadioButton(Composite parent, String text, String tooltip, int style) {
        Button radioButton = new Button(parent, style);
        radioButton.setText(text);
        radioButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updatePublishTypeControls();
            }
        });
        GeneralTranslatorEditorPage.addTooltipWithWrapping(radioButton, tooltip, false);
        return radioButton;
    }

    // The value is derived from the states of all the group's buttons rather than from the event
    // source, so events from either the newly selected or the deselected radio store the same
    // result: 2 always, 1 never, 3 on success, otherwise 0 for inherit.
    private Button createPublishConsolidationRadioButton(Composite parent, String text, String tooltip, int style) {
        Button radioButton = new Button(parent, style);
        radioButton.setText(text);
        radioButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int value;
                if (fConsolidateAlwaysButton.getSelection()) {
                    value = 2;
                } else if (fConsolidateNeverButton.getSelection()) {
                    value = 1;
                } else if (fConsolidateOnSuccessButton.getSelection()) {
                    value = 3;
                } else {
                    // inherit
                    value = 0;
                }
                fDD.setConsolidateLog(value);
            }
        });
        GeneralTranslatorEditorPage.addTooltipWithWrapping(radioButton, tooltip, false);
        return radioButton;
    }

    // Same approach for compaction: 2 always, 1 never, otherwise 0 for inherit.
    private Button createPublishCompactRadioButton(Composite parent, String text, String tooltip, int style) {
        Button radioButton = new Button(parent, style);
        radioButton.setText(text);
        radioButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int value;
                if (fCompactAlwaysButton.getSelection()) {
                    value = 2;
                } else if (fCompactNeverButton.getSelection()) {
                    value = 1;
                } else { // inherit
                    value = 0;
                }
                fDD.setCompact(value);
            }
        });
        GeneralTranslatorEditorPage.addTooltipWithWrapping(radioButton, tooltip, false);
        return radioButton;
    }

    // Every entry kind radio routes its selection to handleKindUpdate; the focus flag decides
    // whether the tooltip can take focus.
    private Button createKindRadioButton(Composite parent, String text, String tooltip, boolean isTooltipFocusable,
            int style) {
        Button radioButton = new Button(parent, style);
        radioButton.setText(text);
        radioButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleKindUpdate();
            }
        });
        GeneralTranslatorEditorPage.addTooltipWithWrapping(radioButton, tooltip, isTooltipFocusable);
        return radioButton;
    }

    // Stores the publish type and flag for the selected radio: always (2), inherit (1) and on
    // error (3) set publish to true, never (0) sets it false. The other radios are deselected
    // explicitly. If no radio is selected nothing changes.
    protected void updatePublishTypeControls() {
        if (fPublishAlwaysButton.getSelection()) {
            fDD.setPublishType(2);
            fDD.setPublish(true);
            fPublishInheritButton.setSelection(false);
            fPublishOnErrorButton.setSelection(false);
            fPublishNeverButton.setSelection(false);
        } else if (fPublishInheritButton.getSelection()) {
            fDD.setPublishType(1);
            fDD.setPublish(true);
            fPublishAlwaysButton.setSelection(false);
            fPublishOnErrorButton.setSelection(false);
            fPublishNeverButton.setSelection(false);
        } else if (fPublishOnErrorButton.getSelection()) {
            fDD.setPublishType(3);
            fDD.setPublish(true);
            fPublishAlwaysButton.setSelection(false);
            fPublishInheritButton.setSelection(false);
            fPublishNeverButton.setSelection(false);
        } else if (fPublishNeverButton.getSelection()) {
            fDD.setPublishType(0);
            fDD.setPublish(false);
            fPublishAlwaysButton.setSelection(false);
            fPublishInheritButton.setSelection(false);
            fPublishOnErrorButton.setSelection(false);
        }
    }

    // publish, consolidate and compact controls are disabled for in-stream and constant entries
    protected void updatePublishControlEnablement() {
        // One flag drives the publish, consolidate and compact labels and buttons together.
        boolean enablement = true;
        if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.constant.instream")
                || fDD.getDataDefinitionEntry().getKind()
                        .equals("com.ibm.team.enterprise.systemdefinition.entry.constant")) {
            enablement = false;
        }
        fPublishLabel.setEnabled(enablement);
        fPublishAlwaysButton.setEnabled(enablement);
        fPublishNeverButton.setEnabled(enablement);
        fPublishOnErrorButton.setEnabled(enablement);
        fPublishInheritButton.setEnabled(enablement);
        fConsolidateLabel.setEnabled(enablement);
        fConsolidateAlwaysButton.setEnabled(enablement);
        fConsolidateNeverButton.setEnabled(enablement);
        fConsolidateOnSuccessButton.setEnabled(enablement);
        fConsolidateInheritButton.setEnabled(enablement);
        fCompactLabel.setEnabled(enablement);
        fCompactAlwaysButton.setEnabled(enablement);
        fCompactNeverButton.setEnabled(enablement);
        fCompactInheritButton.setEnabled(enablement);
    }

    // Ensures an entry exists, sets its kind from the selected radio and resets its value: empty
    // for kinds the user fills in, the fixed input constant for the input kind. Enablement
    // refreshes first, clearing the other texts with listeners detached; output, member rename and
    // publish controls follow, as they read the new kind; validate runs last. Switching from a
    // substitution variable to HFS thus drops the typed variable and leaves the value empty.
    protected void handleKindUpdate() {
        if (fDD.getDataDefinitionEntry() == null) {
            fDD.setDataDefinitionEntry(ModelFactory.eINSTANCE.createDataDefinitionEntry());
        }

        if (fDataDefEntryKindButtonDataDef.getSelection()) {
            fDD.getDataDefinitionEntry().setKind("com.ibm.teamz.langdef.entry.data_definition");
            fDD.getDataDefinitionEntry().setValue("");
        }

        else if (fDataDefEntryKindButtonSubParam.getSelection()) {
            fDD.getDataDefinitionEntry().setKind("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable");
            fDD.getDataDefinitionEntry().setValue("");
        }

        else if (fDataDefEntryKindButtonInput.getSelection()) {
            fDD.getDataDefinitionEntry().setKind("com.ibm.team.enterprise.systemdefinition.entry.constant");
            fDD.getDataDefinitionEntry().setValue("com.ibm.teamz.langdef.entry.constant.input");
        }

        else if (fDataDefEntryInStreamButtonInput.getSelection()) {
            fDD.getDataDefinitionEntry().setKind("com.ibm.teamz.langdef.entry.constant.instream");
            fDD.getDataDefinitionEntry().setValue("");
        }
        else if (fDataDefEntryKindButtonHfs.getSelection()) {
            fDD.getDataDefinitionEntry().setKind("com.ibm.teamz.langdef.entry.hfs");
            fDD.getDataDefinitionEntry().setValue("");
        }

        updateEntryKindEnablement();
        updateOutputControls();
        updateMemberRenameControls();
        updatePublishControlEnablement();
        validate(false);
    }

    // Restores the widgets from fDD once all tabs exist: selects the kind radio, fills that kind's
    // text and sets the sequential checkbox, then runs the same refreshes as handleKindUpdate.
    // Without an entry it returns before any refresh.
    protected void initWidgetValues() {
        if (fDD.getDataDefinitionEntry() == null) {
            return;
        }

        // Kinds are compared by their full identifier strings; an unknown kind selects no radio
        // but still runs the refreshes below.
        if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {
            fDataDefEntryKindButtonDataDef.setSelection(true);

            String value = fDD.getDataDefinitionEntry().getValue();
            if (value != null && !value.isEmpty()) {
                value = Messages.DDAllocationDialog_PENDING;

                // the label is filled in when it becomes available
                DataDefinitionEntryLabelHelper labelHelper = getLabelHelper();
                IModeledDataDefinitionEntryContext context = getDataDefinitionEntryContext(fDD.getDataDefinitionEntry());
                labelHelper.getDataDefinitionEntryValueLabelInBackground(context);
            }
            // For a definition the flag follows the data set type, so it is shown but locked.
            fSequentialFlagButton.setSelection(fDD.isSequential());
            fSequentialFlagButton.setEnabled(false);
        }

        else if (fDD.getDataDefinitionEntry().getKind()
                .equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) {
            fDataDefEntryKindButtonSubParam.setSelection(true);
            fSubParamText.setText(fDD.getDataDefinitionEntry().getValue() == null ? "" : fDD
                    .getDataDefinitionEntry().getValue());
            // A substitution variable gives no data set type, so the user sets the flag.
            fSequentialFlagButton.setEnabled(true);
        }

        else if (fDD.getDataDefinitionEntry().getKind()
                .equals("com.ibm.team.enterprise.systemdefinition.entry.constant")) {
            // The input constant has no value to show, and its sequential flag is locked.
            fDataDefEntryKindButtonInput.setSelection(true);
            fSequentialFlagButton.setEnabled(false);
        }

        else if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.constant.instream")) {
            fDataDefEntryInStreamButtonInput.setSelection(true);
            fInStreamText.setText(fDD.getDataDefinitionEntry().getValue() == null ? "" : fDD
                    .getDataDefinitionEntry().getValue());
            fSequentialFlagButton.setEnabled(false);
        }
        else if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.hfs")) {
            // The sequential checkbox is left as is here; updateEntryKindEnablement disables it
            // for HFS right after.
            fDataDefEntryKindButtonHfs.setSelection(true);
            fHfsText.setText(fDD.getDataDefinitionEntry().getValue() == null ? "" : fDD
                    .getDataDefinitionEntry().getValue());
        }

        updateEntryKindEnablement();
        updateOutputControls();
        updateMemberRenameControls();
    }

    /**
     * Whether or not output parameters can be changed depends on the data set definition associated with the DD.
     * <p>
     * Output is disabled for in-stream entries and for data set definitions that can't be retrieved or have usage
     * type 2.
     */
    protected void updateOutputControls() {
        // The enablement covers the output checkbox; used-as-input and the deploy type row also
        // need output to be selected.
        boolean enablement = true;
        if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {
            IDataSetDefinition dataDef = getDataSetDefinition(fDD.getDataDefinitionEntry().getValue());
            if (dataDef == null || dataDef.getUsageType() == 2) {
                enablement = false;
            }
        } else if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.constant.instream")) {
            enablement = false;
        }

        fOutputButton.setEnabled(enablement);
        // The checkbox state is read even when disabled, but output is stored only when the box is
        // enabled and checked; a checked box on a definition of usage type 2 stores false.
        boolean outputSelection = fOutputButton.getSelection();
        fUsedAsInputFlagButton.setEnabled(enablement && outputSelection);

        fDeployTypeLabel.setEnabled(enablement && outputSelection);
        fDeployTypeBrowseButton.setEnabled(enablement && outputSelection);
        fDeployTypeText.setEnabled(enablement && outputSelection);

        // Update model values
        fDD.setOutput(fOutputButton.isEnabled() && fOutputButton.getSelection());
        fDD.setUsedAsInput(fUsedAsInputFlagButton.getSelection());

        // A disabled deploy type is stored as empty.
        fDD.setDeployType(fDeployTypeText.isEnabled() ? fDeployTypeText.getText().trim() : "");
    }

    // Turns a stored entry value into a definition: a null or empty value, or one that
    // UUID.valueOf rejects, gives null; otherwise an item handle without a state id is built and
    // resolved by the handle overload.
    private IDataSetDefinition getDataSetDefinition(String uuidValue) {
        if (uuidValue != null && !uuidValue.isEmpty()) {
            UUID uuid = null;

            try {
                uuid = UUID.valueOf(uuidValue);
            } catch (IllegalArgumentException e) {
                return null;
            }

            IDataSetDefinitionHandle handle = (IDataSetDefinitionHandle) IDataSetDefinition.ITEM_TYPE.createItemHandle(
                    uuid, null);
            return getDataSetDefinition(handle);
        }
        return null;
    }

    // Resolves through the cache when one was given, otherwise fetches the complete definition
    // from the repository client on the calling thread. A repository error is logged and gives
    // null, as does a null handle; callers treat null as no definition.
    private IDataSetDefinition getDataSetDefinition(ISystemDefinitionHandle handle) {

        if (handle != null) {
            try {
                if (definitionCache != null) {
                    return (IDataSetDefinition) definitionCache.getSystemDefinition(handle, null);
                } else {
                    ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
                    return (IDataSetDefinition) client.fetchSystemDefinitionComplete(handle, false, null);
                }
            } catch (TeamRepositoryException e) {
                ZDefUIPlugin.log(e);
            }
        }

        return null;
    }

    // Only an HFS entry takes the text: the value and the HFS path both get it untrimmed, and an
    // HFS object is created when none exists so validate can find the path. For other kinds the
    // listener only revalidates.
    private ModifyListener getHfsListener() {
        return new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.hfs")) {
                    fDD.getDataDefinitionEntry().setValue(fHfsText.getText());
                    // make sure there is hfsdd obj available
                    if (fDD.getHfs() == null) {
						fDD.setHfs(ModelFactory.eINSTANCE.createHFSDD());
					}
                    fDD.getHfs().setPath(fHfsText.getText());
                }
                validate(false);
            }
        };
    }

    // Enables the value controls of the current kind and empties the texts of the other kinds.
    // Listeners are detached first so the clearing writes no empty values into fDD and runs no
    // validation; all four are attached again at the end whatever the kind. The sequential
    // checkbox is left enabled only for substitution variables.
    protected void updateEntryKindEnablement() {

        // listeners are removed so that resetting the texts below doesn't update the model
        fDDNameText.removeModifyListener(ddNameTextListener);

        fHfsText.removeModifyListener(hfsTextListener);

        fInStreamText.removeModifyListener(inStreamTextListener);

        fSubParamText.removeModifyListener(subParamTextListener);

        // The definition text keeps its content; the browse dialog or the label helper fills it.
        if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {
            fDataDefinitionText.setEnabled(true);
            fBrowseButton.setEnabled(true);
            fSubParamText.setEnabled(false);
            fSubParamText.setText("");
            fInStreamText.setEnabled(false);
            fInStreamText.setText("");
            fSequentialFlagButton.setEnabled(false);
            fHfsText.setText("");
            fHfsText.setEnabled(false);
            fHfsOptsButton.setEnabled(false);
        }

        else if (fDD.getDataDefinitionEntry().getKind()
                .equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) {
            // Switching to a substitution variable empties the definition text, so switching back
            // shows no label until a definition is chosen again.
            fDataDefinitionText.setText("");
            fDataDefinitionText.setEnabled(false);
            fBrowseButton.setEnabled(false);
            fSubParamText.setEnabled(true);
            fInStreamText.setEnabled(false);
            fInStreamText.setText("");
            fSequentialFlagButton.setEnabled(true);
            fHfsText.setText("");
            fHfsText.setEnabled(false);
            fHfsOptsButton.setEnabled(false);
        }

        else if (fDD.getDataDefinitionEntry().getKind()
                .equals("com.ibm.team.enterprise.systemdefinition.entry.constant")) {
            fDataDefinitionText.setText("");
            fDataDefinitionText.setEnabled(false);
            fBrowseButton.setEnabled(false);
            fSubParamText.setEnabled(false);
            fSubParamText.setText("");
            fInStreamText.setEnabled(false);
            fInStreamText.setText("");
            fSequentialFlagButton.setEnabled(false);
            fHfsText.setText("");
            fHfsText.setEnabled(false);
            fHfsOptsButton.setEnabled(false);
        }

        else if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.constant.instream")) {
            fDataDefinitionText.setText("");
            fDataDefinitionText.setEnabled(false);
            fBrowseButton.setEnabled(false);
            fSubParamText.setEnabled(false);
            fSubParamText.setText("");
            fInStreamText.setEnabled(true);
            fSequentialFlagButton.setEnabled(false);
            fHfsText.setText("");
            fHfsText.setEnabled(false);
            fHfsOptsButton.setEnabled(false);
        }
        else if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.hfs")) {
            fDataDefinitionText.setText("");
            fDataDefinitionText.setEnabled(false);
            fBrowseButton.setEnabled(false);
            fSubParamText.setEnabled(false);
            fSubParamText.setText("");
            fInStreamText.setEnabled(false);
            fSequentialFlagButton.setEnabled(false);
            fHfsText.setEnabled(true);
            fHfsOptsButton.setEnabled(true);
        }

        fDDNameText.addModifyListener(ddNameTextListener);

        fHfsText.addModifyListener(hfsTextListener);

        fInStreamText.addModifyListener(inStreamTextListener);

        fSubParamText.addModifyListener(subParamTextListener);
    }

    // validate reads the name straight from the text, so storing it in the model afterwards does
    // not affect the result.
    private ModifyListener getNameModifiedListener() {
        return new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validate(false);
                fDD.setName(fDDNameText.getText().trim());
            }
        };
    }

    private ModifyListener getOutputNameModifiedListener() {
        return new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                updateOutputNameOrPattern();
                validate(false);
            }
        };
    }

    // The value is stored trimmed and only while the kind is substitution variable, so changes to
    // this text under another kind leave the entry alone.
    private ModifyListener getSubParamModifiedListener() {
        return new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (fDD.getDataDefinitionEntry().getKind()
                        .equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) {
                    fDD.getDataDefinitionEntry().setValue(fSubParamText.getText().trim());
                }
                validate(false);
            }
        };
    }

    // In-stream content keeps its spacing and line breaks; it is stored only while the in-stream
    // kind is selected.
    private ModifyListener getInStreamListener() {

        return new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (fDD.getDataDefinitionEntry().getKind().equals("com.ibm.teamz.langdef.entry.constant.instream")) {
                    fDD.getDataDefinitionEntry().setValue(fInStreamText.getText());
                }
                validate(false);
            }
        };
    }

    // An empty wrapping label filling horizontalSpan columns creates the gap.
    private void createSpacer(Composite parent, int height, int horizontalSpan) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText("");
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = horizontalSpan;
        label.setLayoutData(gridData);
    }

    // The window title matches the title shown in the title area.
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(fTitle);
    }

    // The button bar exists only after super.create, so the pattern is parsed once more here; a
    // pattern error can now actually disable OK.
    @Override
    public void create() {
        super.create();
        updateOutputNameOrPattern();
        
    }

    // Returns null when the name may be used, otherwise an error message. An unchanged name of an
    // existing allocation is accepted at once. Otherwise a name shared with an existing DD or
    // concatenation is allowed only when both carry a non-empty condition: with an existing SYSIN
    // without condition, SYSIN gets the name-exists error; if that SYSIN has a condition but this
    // one does not, the condition-required error. Ampersands in the name are escaped for the
    // message.
    protected String nameConflict(String name) {

        // name could be the same as the fOriginalName if this was a name modification, not a creation

        if (!isNew && name.equals(fOriginalName)) {
            return null;
        }

        // Disallow name matches unless conditions are met!

        boolean thisHasCondition = !fConditionalText.getText().trim().isEmpty();
        // DDs are checked before concatenations, and the first blocking match decides the message.
        for (Object object : fExistingDDs) {
            IDDAllocation dd = (IDDAllocation) object;
            if (dd.getName().equals(name)) {// match, now check conditionals
                boolean otherHasCondition = !((dd.getCondition() == null) || dd.getCondition().isEmpty());
                if (!otherHasCondition) {
                    return NLS.bind(Messages.DDAllocationDialog_DD_NAME_EXISTS,
                            AbstractSystemDefinitionEditor.escapeAmpersands(name));
                }
                if (!thisHasCondition) {
                    return NLS.bind(Messages.DDAllocationDialog_DD_NAME_CONDITION_REQUIRED,
                            AbstractSystemDefinitionEditor.escapeAmpersands(name));
                }
            }
        }

        for (Object object : fExistingConcatenations) {
            IConcatenation concat = (IConcatenation) object;
            if (concat.getName().equals(name)) {// match, now check conditionals
                boolean otherHasCondition = !((concat.getCondition() == null) || concat.getCondition().isEmpty());
                if (!otherHasCondition) {
                    return NLS.bind(Messages.DDAllocationDialog_DD_NAME_EXISTS,
                            AbstractSystemDefinitionEditor.escapeAmpersands(name));
                }
                if (!thisHasCondition) {
                    return NLS.bind(Messages.DDAllocationDialog_DD_NAME_CONDITION_REQUIRED,
                            AbstractSystemDefinitionEditor.escapeAmpersands(name));
                }
            }
        }

        return null;
    }

    // Callbacks arrive after the background lookup finishes, possibly after the dialog has closed,
    // so each checks that its widget is not disposed. The label is written only while the data set
    // definition kind is still selected, so a late result does not fill the text after the user
    // switched kinds.
    protected DataDefinitionEntryLabelHelper getLabelHelper() {
        return new DataDefinitionEntryLabelHelper(definitionCache) {
            @Override
            public void labelAvailable(String label, IDataDefinitionEntry dataDefEntry) {
                if (!fDataDefinitionText.isDisposed() && fDataDefEntryKindButtonDataDef.getSelection()) {
                    fDataDefinitionText.setText(label);
                }
            }

            @Override
            public void sequentialAvailable(final Boolean isSequential, final IDataDefinitionEntry dataDefEntry) {
                // Only the checkbox is updated here; fDD keeps its own sequential flag.
                if (!fSequentialFlagButton.isDisposed()) {
                    fSequentialFlagButton.setSelection(isSequential);
                }
            }
        };
    }

    /**
     * @param entry
     *            the data definition entry to wrap with a modeled context
     * @return an anonymous class implementing IModeledDataDefinitionEntryContext around the entry
     */
    protected IModeledDataDefinitionEntryContext getDataDefinitionEntryContext(final IDataDefinitionEntry entry) {
        // The context hands the label helper the modeled entry and the repository; getEntry
        // returns null.
        return new IModeledDataDefinitionEntryContext() {

            @Override
            public IDataDefinitionEntry getModeledEntry() {
                return entry;
            }

            @Override
            public ITeamRepository getTeamRepository() {
                return repository;
            }

            @Override
            public com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry getEntry() {

                return null;
            }
        };

    }

    // Returns the list passed to the constructor itself.
    protected List<IDDAllocation> getExistingDDAllocations() {
        return fExistingDDs;
    }

    // The getters read the working copy, which the listeners update as the user edits, so they
    // report the edited state whether the dialog ended with OK or Cancel. Kind and value need a
    // data definition entry.
    public String getDataDefinitionEntryKind() {
        return fDD.getDataDefinitionEntry().getKind();
    }

    public String getDataDefinitionEntryValue() {
        return fDD.getDataDefinitionEntry().getValue();
    }

    public boolean getIsKeep() {
        return fDD.isKeep();
    }

    public boolean getIsMod() {
        return fDD.isMod();
    }

    public boolean getIsMember() {
        return fDD.isMember();
    }

    public String getName() {
        return fDD.getName();
    }

    public boolean getUsedAsInput() {
        return fDD.isUsedAsInput();
    }

    // Returns the same value as getPublishType; createPublishTab uses it to pick the initial
    // radio.
    public int getDDPublishType() {
        return fDD.getPublishType();
    }

    public boolean getIsOutput() {
        return fDD.isOutput();
    }

    public boolean getIsPublish() {
        return fDD.isPublish();
    }

    public String getOutputName() {
        return fDD.getOutputName();
    }

    public String getCondition() {
        return fDD.getCondition();
    }

    public OutputNameKind getOutputNameKind() {
        return fDD.getOutputNameKind();
    }

    public boolean getIsSequential() {
        return fDD.isSequential();
    }

    public String getDeployType() {
        return fDD.getDeployType();
    }

    public int getPublishType() {
        return fDD.getPublishType();
    }

    public int getConsolidateLog() {
        return fDD.getConsolidateLog();
    }

    public int getCompact() {
        return fDD.getCompact();
    }

    // Adds a hidden information image beside the control that appears on SWT.Activate and hides
    // again on SWT.Deactivate; Text controls get a 2-pixel margin.
    private void addControlDecorator(Control targetControl, String descriptionText, int style) {
        final ControlDecoration dec = new ControlDecoration(targetControl, style);
        if (targetControl instanceof Text) {
			dec.setMarginWidth(2);
		}
        dec.setDescriptionText(descriptionText);
        dec.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION)
                .getImage());
        dec.hide();
        Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.type == SWT.Activate) {
					dec.show();
				}
                if (event.type == SWT.Deactivate) {
					dec.hide();
				}
            }
        };
        targetControl.addListener(SWT.Activate, listener);
        targetControl.addListener(SWT.Deactivate, listener);
    }

    // Parses the member rename text and stores the output name kind and name in fDD; with rename
    // off or disabled it stores the same-as-input kind and no name. Text starting with "&" is a
    // variable literal stored without its prefix; anything else is a pattern literal stored as
    // typed. Sequential data sets use the stricter validator call and a dotted example; others
    // accept any status below ERROR.
    private void updateOutputNameOrPattern() {
        if (fMemberNameButton.isEnabled() && fMemberNameButton.getSelection()) {

            // We are trying to use the 'fMemberOutputNameField' as a member pattern (or variable literal)

            ZOSTranslatorValidator fTransValidator = ZOSTranslatorValidator.getInstance();
            String nameOrPattern = fMemberOutputName.getText().trim();

            // Sequential names are checked with the extra flag and only an OK status is accepted,
            // so a warning also blocks the pattern.
            if (fDD.isSequential()) {

                // Old messages in the shared validator instance are cleared before the new check.
                fTransValidator.clearErrorMessages();

                IStatus fTransValidatorStatus = fTransValidator.validatePatternOrVariable(nameOrPattern,
                        fTranslatorVars, true);

                if (fTransValidatorStatus.isOK()) {

                    if (nameOrPattern.length() != 0 && nameOrPattern.charAt(0) == '&') {
                        fDD.setOutputNameKind(OutputNameKind.USE_VARIABLE_LITERAL);
                        // The example uses the variable's value resolved from the translator
                        // variables, not its name.
                        updateExampleTextForSequential(VariableUtils.getVariableValue(nameOrPattern, fTranslatorVars));
                        String name = VariableUtils.getVariableNameWithoutPrefix(nameOrPattern);
                        if (name != null) {
                            fDD.setOutputName(name);
                        }
                    } else {
                        // update the name example with a data name based on the provided pattern
                        updateExampleTextForSequential(nameOrPattern);
                        fDD.setOutputNameKind(OutputNameKind.USE_PATTERN_LITERAL);
                        fDD.setOutputName(nameOrPattern);
                    }
                } else {
                    // A failed check stores the pattern error and shows the validator message
                    // under the pattern; the model keeps its previous output name.
                    patternErrorMessage = Messages.DDAllocationDialog_ERROR_INVALID_PATTERN;
                    fExampleLabel.setText(fTransValidatorStatus.getMessage());
                    fExampleLabel.setVisible(true);
                    validate(false);
                }
            }

            // not sequential: warnings are shown but don't block the pattern

            else {

                IStatus fTransValidatorStatus = fTransValidator.validatePatternOrVariable(nameOrPattern,
                        fTranslatorVars);

                // INFO and WARNING pass: the message is shown in the example label and
                // patternErrorMessage is cleared, so the pattern is stored and OK stays possible.
                if (fTransValidatorStatus.getSeverity() < IStatus.ERROR) {

                    if (nameOrPattern.length() != 0 && nameOrPattern.charAt(0) == '&') {
                        if (fTransValidatorStatus.isOK()) {
                            updateExampleText(VariableUtils.getVariableValue(nameOrPattern, fTranslatorVars));
                        } else {
                            patternErrorMessage = null;
                            fExampleLabel.setText(fTransValidatorStatus.getMessage());
                            fExampleLabel.setVisible(true);
                        }
                        fDD.setOutputNameKind(OutputNameKind.USE_VARIABLE_LITERAL);
                        String name = VariableUtils.getVariableNameWithoutPrefix(nameOrPattern);
                        if (name != null) {
                            fDD.setOutputName(name);
                        }
                    } else {
                        if (fTransValidatorStatus.isOK()) {
                            // update the name example with a data name based on the provided pattern
                            updateExampleText(nameOrPattern);
                        } else {
                            patternErrorMessage = null;

                            fExampleLabel.setText(fTransValidatorStatus.getMessage());
                            fExampleLabel.setVisible(true);

                        }
                        fDD.setOutputNameKind(OutputNameKind.USE_PATTERN_LITERAL);
                        fDD.setOutputName(nameOrPattern);
                    }
                } else {
                    // ERROR and above block: the pattern is flagged and the model keeps its
                    // previous output name.
                    patternErrorMessage = Messages.DDAllocationDialog_ERROR_INVALID_PATTERN;

                    fExampleLabel.setText(fTransValidatorStatus.getMessage());
                    fExampleLabel.setVisible(true);
                    validate(false);
                }
            }
        } else {
            // Same-as-input means the member keeps its input name, so no output name is stored.
            fDD.setOutputNameKind(OutputNameKind.SAME_AS_INPUT_LITERAL);
            fDD.setOutputName(null);
        }
    }

    /**
     * Shows an example data set name for a sequential data set. Date variables are substituted first, then each
     * dot-separated qualifier is converted with the example object name.
     * 
     * @param pattern
     *            the pattern to convert
     */
    private void updateExampleTextForSequential(String pattern) {
        if (pattern != null) {
            if (fExampleLabel != null) {
                try {
                    MemberNamePattern mnp = new MemberNamePattern(IZosPlatformObject.class);
                    String newPattern = mnp.substituteDateVars(pattern);
                    // The dot is escaped because split takes a regular expression; trailing empty
                    // strings are dropped, so "A.B." yields two qualifiers.
                    String[] subPatterns = newPattern.split("\\.");
                    String[] subResults = new String[subPatterns.length];
                    int i = 0;
                    for (String subPattern : subPatterns) {
                        subResults[i++] = mnp.convert(subPattern, EXAMPLE_OBJECT);
                    }
                    String result = null;
                    // While the result is still null or empty it is replaced rather than appended
                    // to, so an empty first conversion leaves no leading dot; "A.B" gives
                    // convert("A") + "." + convert("B").
                    for (String subResult : subResults) {
                        if (result == null || result.isEmpty()) {
                            result = subResult;
                        } else {
                            result += "." + subResult;
                        }
                    }
                    // An empty result leaves the previous label text in place.
                    if (result != null && !result.isEmpty()) {
                        fExampleLabel.setText(NLS.bind(Messages.DDAllocationDialog_RenameExampleLabel, EXAMPLE_OBJECT,
                                result));
                        fExampleLabel.setVisible(true);
                    }
                    patternErrorMessage = null;
                } catch (IllegalArgumentException e) {
                    // A conversion failure shows its message in parentheses and flags the pattern,
                    // which validate reports while rename is active.
                    fExampleLabel.setText("(" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                    fExampleLabel.setVisible(true);
                    patternErrorMessage = Messages.DDAllocationDialog_ERROR_INVALID_PATTERN;
                } finally {
                    // Validation runs whether or not conversion succeeded, so OK follows the
                    // latest pattern state.
                    validate(false);
                }
            }
        }
        else {
            // No pattern, hide the 'example label'
            fExampleLabel.setVisible(false);
        }
    }

    /**
     * Using the MemberNamePattern, creates an example label that indicates what a (likely) member name would be if
     * the pattern passed in were used to generate a member name.
     * 
     * @param pattern
     *            the pattern to convert
     */
    private void updateExampleText(String pattern) {
        if (pattern != null) {
            if (fExampleLabel != null) {
                try {
                    MemberNamePattern mnp = new MemberNamePattern(IZosPlatformObject.class);
                    // The whole pattern is converted at once, without date substitution or
                    // splitting into qualifiers.
                    String result = mnp.convert(pattern, EXAMPLE_OBJECT);
                    if (result != null && !result.isEmpty()) {
                        fExampleLabel.setText(NLS.bind(Messages.DDAllocationDialog_RenameExampleLabel, EXAMPLE_OBJECT,
                                result));
                        fExampleLabel.setVisible(true);
                    }
                    patternErrorMessage = null;
                } catch (IllegalArgumentException e) {
                    fExampleLabel.setText("(" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$

                    fExampleLabel.setVisible(true);

                    patternErrorMessage = Messages.DDAllocationDialog_ERROR_INVALID_PATTERN;
                } finally {
                    // Validation runs in every case, so a cleared or newly set pattern error
                    // reaches the OK button at once.
                    validate(false);
                }
            }
        }
        else {
            // No pattern, hide the 'example label'
            fExampleLabel.setVisible(false);
        }
    }

    /**
     * From the translator variables allowed into the dialog, we present a tree for the user to select a variable to
     * use. When the dialog closes, we return the variable name prefixed with "&" in order to use for member name.
     * 
     * @return the selected variable name prefixed with "&", or null if nothing was selected.
     */
    private String openVariableSelectionDialog() {

        // Lists the translator variables; only the first selected entry is used, returned with an
        // "&" prefix so the receiving text listener treats it as a variable.
        VariableSelectionDialog dialog = new VariableSelectionDialog(fComposite.getShell(), fTranslatorVars);
        if (dialog.open() == Window.OK) {
            Object[] dialogSelections = dialog.getResult();
            if (dialogSelections != null && dialogSelections.length > 0) {
                Object selectedItem = dialogSelections[0];
                return "&" + ((IVariable) selectedItem).getName();
            }
        }
        return null;
    }

    // Returns the working copy's HFS settings, null when none were ever set.
    public IHFSDD getHfs() {
        return fDD.getHfs();
    }

}
