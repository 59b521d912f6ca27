/*
 * Collects everything needed to define one new language for a project: the project, a language
 * type, id, name, description, file patterns, folders, an allocation size and one of three ways to
 * seed build options. The project name listener validates the project, loads its properties into
 * the owning wizard and unlocks the type combo. Choosing a type fills the derived text fields, and
 * a valid details choice calls addPages and resetOptions to build the type's language wizard and
 * show its build options tree. validate runs every field check in a fixed order, and the first
 * failure sets the page error. getNextPage inserts the language pages once and then locks the
 * choices. The flags pagesBuilt, pagesAdded and started, the properties object and the
 * optionsTreeNodes list are shared across these listeners.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.common.ZBuilderNature;
import com.ibm.team.enterprise.common.ui.DialogItemCombo;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBrowse;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemClear;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.systemdefinition.client.builder.BuilderUtilities;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterAllocationSize;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;
import com.ibm.team.enterprise.systemdefinition.common.model.LanguageCode;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode;
import com.ibm.team.enterprise.systemdefinition.ui.IImporterLanguageWizardPage00;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.EmbeddedViewerTray;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderBuildOptionsContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderBuildOptionsLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.elements.BuilderBuildOptionsListener;
import com.ibm.team.enterprise.systemdefinition.ui.elements.ZComponentIResourceLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.foundation.common.text.XMLString;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogTray;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Specify a language definition.
 * 
 * @see IWizardPage
 */
@DebugGroup("zBuilder")
public class NewBuilderLanguageWizardPage00 extends AbstractImporterWizardPage implements IImporterLanguageWizardPage00 {

    /**
     * Class name and debugger passed to the Mnm enter/leave pair that brackets each control
     * builder and addPages.
     */
    private final String cls = this.getClass().getSimpleName();
    private final IDebugger dbg = new Debugger(this.getClass());

    /**
     * Error texts passed to validateNonBlank, which shows them when the matching required field is
     * empty.
     */
    private static final String NonEmpty_Type = Messages.NewBuilderLanguageWizardPage00_Error_NonEmpty_Type;
    private static final String NonEmpty_Size = Messages.NewBuilderLanguageWizardPage00_Error_NonEmpty_Size;
    private static final String NonEmpty_ProjectName = Messages.NewBuilderLanguageWizardPage00_Error_NonEmpty_ProjectName;
    private static final String NonEmpty_Id = Messages.NewBuilderLanguageWizardPage00_Error_NonEmpty_Id;
    private static final String NonEmpty_FolderPrimary = Messages.NewBuilderLanguageWizardPage00_Error_NonEmpty_FolderPrimary;
    private static final String NonEmpty_DefaultsPrefix = Messages.NewBuilderLanguageWizardPage00_Error_NonEmpty_DefaultsPrefix;
    private static final String NonEmpty_DefaultsFileName = Messages.NewBuilderLanguageWizardPage00_Error_NonEmpty_DefaultsFileName;

    /**
     * Shown by validateDefineNew when none of the three seeding buttons (define new, defaults,
     * defaults from file) is selected.
     */
    private static final String NonEmpty_Choice = Messages.NewBuilderLanguageWizardPage00_Error_NonEmpty_Choice;

    /**
     * Label and value widths passed to each group's create calls. The details group gives the
     * label more room (200) and the value less (300) than the other groups.
     */
    private static final int PROJECT_GROUP_LABEL_WIDTH = 150;
    private static final int PROJECT_GROUP_VALUE_WIDTH = 364;
    private static final int SPECIFY_GROUP_LABEL_WIDTH = 150;
    private static final int SPECIFY_GROUP_VALUE_WIDTH = 350;
    private static final int GENERAL_GROUP_LABEL_WIDTH = 150;
    private static final int GENERAL_GROUP_VALUE_WIDTH = 350;
    private static final int DETAILS_GROUP_LABEL_WIDTH = 200;
    private static final int DETAILS_GROUP_VALUE_WIDTH = 300;
    /**
     * Row count used for the options tree height hint. With an item height of 20 the hint is 20 +
     * 10 + 20 * 8 = 190, which fits a header, half a row of slack and eight rows.
     */
    private static final int OPTIONS_GROUP_VIEWER_ROWS = 8;

    /**
     * Each wrapper exposes its widget as item. Some also expose browse, clear, label, a deco
     * decoration, and mlnr, the stored modify listener that is detached while text is set by code.
     */
    private final DialogTextItemBrowse projectName = new DialogTextItemBrowse();
    private final DialogComboItem type = new DialogComboItem();
    private final DialogTextItem id = new DialogTextItem();
    private final DialogTextItem name = new DialogTextItem();
    private final DialogTextItem description = new DialogTextItem();
    private final DialogTextItemClear patternPrimary = new DialogTextItemClear();
    private final DialogTextItem patternAdditional = new DialogTextItem();
    private final DialogTextItem folderPrimary = new DialogTextItem();
    private final DialogTextItem folderAdditional = new DialogTextItem();
    private final DialogComboItem size = new DialogComboItem();

    /**
     * Three seeding choices that the selection listeners keep mutually exclusive. The prefix and
     * file name fields are shown only while defaultsFromFile is selected.
     */
    private final DialogButtonItem defineNew = new DialogButtonItem(false);
    private final DialogButtonItem defaults = new DialogButtonItem(false);
    private final DialogButtonItem defaultsFromFile = new DialogButtonItem(false);
    private final DialogTextItem defaultsPrefix = new DialogTextItem();
    private final DialogTextItemBrowse defaultsFileName = new DialogTextItemBrowse();

    /**
     * Stay null until createControlOptionsGroup runs, so resetOptions checks both before touching
     * them.
     */
    private Tree optionsTree = null;
    private TreeViewer optionsTreeViewer = null;

    /**
     * pagesBuilt is true after addPages succeeds. pagesAdded is true after getNextPage inserts the
     * language pages into the wizard. started is set by the first canFlipToNextPage call, and
     * isPageComplete reports false until then.
     */
    private boolean pagesAdded = false;
    private boolean pagesBuilt = false;
    private boolean started = false;

    /**
     * Created in createControl before the groups, because the details spacer, the options tree and
     * the restore link are all made through it.
     */
    private FormToolkit toolkit;
    /**
     * Preset project given through setProject. When it is set before createControl, setProjectName
     * fills in the project field and locks it.
     */
    private IProject project;
    /**
     * Project properties, loaded whenever the project name validates and reset to null when it
     * stops validating. The type and id listeners read its id to build the default name, and the
     * type combo becomes enabled only after the project listener has loaded this object.
     */
    private IImporterProperties properties;

    /**
     * Input list of the options tree viewer. resetOptions empties it and refills it in place with
     * at most one root node. getOptionsTreeNodes hands out this same list.
     */
    private final List<IImporterBuildOptionsTreeNode> optionsTreeNodes = new ArrayList<IImporterBuildOptionsTreeNode>();

    /**
     * Constructor.
     * 
     * @param pageName
     *            (input) page name
     */
    public NewBuilderLanguageWizardPage00(String pageName) {
        super(pageName);
        // The page starts incomplete. Completion is recomputed by every field listener once
        // controls exist.
        setPageComplete(false);
    }

    /**
     * Display this wizard page's help contents.
     */
    public final void performHelp() {
        // Uses the same help context id that createControl attaches to the page composite.
        PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language"); //$NON-NLS-1$
    }

    /**
     * Create the control.
     * 
     * @param parent
     *            (input) parent composite
     */
    public final void createControl(Composite parent) {
    	@SuppressWarnings("unused")
    	Mnm m = new Mnm(){}.enter(dbg,cls);

        // Keep only the first help listener on the shell
        Listener[] reporters = getShell().getListeners(SWT.Help);
        // Removes only the listener at index 1. If the shell has three or more help listeners, the
        // ones after the second stay attached.
        if (reporters.length > 1) {
            getShell().removeListener(SWT.Help, reporters[1]);
        }

        // The toolkit must exist before the details and options groups are built, because both
        // create widgets through it.
        toolkit = new FormToolkit(Display.getDefault());
        toolkit.setBackground(null);

        initializeDialogUnits(parent);

        Composite control = new Composite(parent, SWT.NONE);
        control.setFont(parent.getFont());
        control.setLayout(new GridLayout());
        // The page composite fills and grabs both directions, so the options group below can grow
        // with the wizard.
        control.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

        PlatformUI.getWorkbench().getHelpSystem().setHelp(control, "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language"); //$NON-NLS-1$

        // Groups
        createControlProjectGroup(control);
        // Groups are laid out top to bottom in call order. The listeners wired here refer to
        // widgets from later groups, but they only fire after all groups exist.
        createControlSpecifyGroup(control);
        createControlGeneralGroup(control);
        createControlDetailsGroup(control);
        createControlOptionsGroup(control);

        // Initialize variables
        setProjectName();
        // setProjectName above can fire the project listener, which computes completion and may
        // set an error. Forcing false and clearing both messages here presents a fresh page, and
        // setControl then registers the composite with the wizard.
        setPageComplete(false);
        setErrorMessage(null);
        setMessage(null);
        setControl(control);
    
        m.leave();
    }

    /**
     * Create the Project group of widgets.
     * 
     * @param parent
     *            (input) parent composite
     */
    private void createControlProjectGroup(final Composite parent) {
    	@SuppressWarnings("unused")
    	Mnm m = new Mnm(){}.enter(dbg,cls);

        final GridLayout layout = new GridLayout();
        // Every group uses this same three-column grid with 10 horizontal and 2 vertical spacing,
        // so rows line up across groups.
        layout.numColumns = 3;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 2;

        final Composite group = new Composite(parent, SWT.NONE);

        group.setLayout(layout);
        final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gridData);

        projectName.create(group, Messages.NewBuilderLanguageWizardPage00_Label_ProjectName, "", //$NON-NLS-1$
                Messages.NewBuilderLanguageWizardPage00_HelpLbl_ProjectName, Messages.NewBuilderLanguageWizardPage00_HelpTxt_ProjectName,
                PROJECT_GROUP_LABEL_WIDTH, PROJECT_GROUP_VALUE_WIDTH);

        // Runs on every change to the project text. When the name validates, properties are
        // reloaded and the project, name, properties and repository are pushed to the wizard. The
        // Specify and General fields are then unlocked, and resetDetails(true) discards any size
        // or choice picked for the previous project. When the name fails and properties were
        // loaded before, all of that is undone and the type goes back to index 0. When the name
        // fails and properties are already null, only completion is updated.
        projectName.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                if (validateProjectName()) {
                    // Fetched again on each valid edit, so switching from one valid project to
                    // another always reloads that project's properties.
                    properties = BuilderUtilities.getProjectProperties(getProjectHandle());
                    // gather info for advanced language pages
                    getOurWizard().setProject(getProjectHandle());
                    getOurWizard().setProjectName(getProjectName());
                    getOurWizard().setProperties(properties);
                    getOurWizard().setRepository();
                    type.item.setEnabled(true);
                    id.item.setEditable(true);
                    name.item.setEditable(true);
                    description.item.setEditable(true);
                    patternAdditional.item.setEditable(true);
                    folderAdditional.item.setEditable(true);
                    resetDetails(true);
                } else if (properties != null) {
                    properties = null;
                    // gather no info for advanced language pages
                    getOurWizard().setProject(null);
                    getOurWizard().setProjectName(null);
                    getOurWizard().setProperties(null);
                    // Index 0 is the entry that the type listener treats as no type chosen.
                    type.item.select(0);
                    type.item.setEnabled(false);
                    id.item.setEditable(false);
                    name.item.setEditable(false);
                    description.item.setEditable(false);
                    patternAdditional.item.setEditable(false);
                    folderAdditional.item.setEditable(false);
                    resetDetails(false);
                }

                // validate also sets or clears the page error message as a side effect, so the
                // message always tracks the current field values.
                setPageComplete(validate());
            }
        });

        // Lists the projects from BuilderUtilities in a single-selection dialog. A chosen
        // project's name is written into the text field, and that change goes through the modify
        // listener above, exactly as if typed.
        projectName.browse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent arg0) {
                ElementListSelectionDialog project_dialog = new ElementListSelectionDialog(getShell(),
                        new ZComponentIResourceLabelProvider());
                // Filtering in the dialog is case sensitive.
                project_dialog.setIgnoreCase(false);
                project_dialog.setTitle(Messages.NewBuilderLanguageWizardPage00_Select_Project_Label);
                project_dialog.setMessage(Messages.NewBuilderLanguageWizardPage00_Select_Project_Descritpion);
                project_dialog.setEmptyListMessage(Messages.NewBuilderLanguageWizardPage00_Select_Project_Empty);
                project_dialog.setMultipleSelection(false);

                project_dialog.setElements(BuilderUtilities.getProjects());
                project_dialog.open();

                // getFirstResult is null when the dialog is cancelled or nothing was chosen.
                // Otherwise the element is cast to IProject, as the dialog was filled with
                // projects.
                Object test = project_dialog.getFirstResult();
                if (test != null) {
                    projectName.item.setText(((IProject)test).getName());
                }
            }
        });
    
        m.leave();
    }

    /**
     * Create the Specify settings group of widgets.
     * 
     * @param parent
     *            (input) parent composite
     */
    private void createControlSpecifyGroup(final Composite parent) {
    	@SuppressWarnings("unused")
    	Mnm m = new Mnm(){}.enter(dbg,cls);

        GridTools.createSeparator(parent);

        final GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 2;

        final Composite group = new Composite(parent, SWT.NONE);

        group.setLayout(layout);
        final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gridData);

        // Combo labels come from LanguageCode.getLabels() with index 0 selected. getType maps the
        // selection index back through LanguageCode.getArray().
        type.create(group, Messages.NewBuilderLanguageWizardPage00_Label_Type, new DialogItemCombo(LanguageCode.getLabels(), 0),
                Messages.NewBuilderLanguageWizardPage00_HelpLbl_Type, Messages.NewBuilderLanguageWizardPage00_HelpTxt_Type, SPECIFY_GROUP_LABEL_WIDTH,
                SPECIFY_GROUP_VALUE_WIDTH);

        // Stays disabled until the project listener accepts a project.
        type.item.setEnabled(false);
        type.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // Any index other than 0 is a real type. Its code goes to the wizard and the
                // derived fields are filled while their listeners are detached, so setting id does
                // not rerun the id listener and validate once per field. The listeners are
                // attached again and resetDetails(true) clears earlier detail choices. Index 0
                // clears the code and the text fields and locks the details.
                if (type.item.getSelectionIndex() != 0) {
                    getOurWizard().setCode(getType());
                    id.item.removeModifyListener(id.mlnr);
                    name.item.removeModifyListener(name.mlnr);
                    description.item.removeModifyListener(description.mlnr);
                    patternPrimary.item.removeModifyListener(patternPrimary.mlnr);
                    folderPrimary.item.removeModifyListener(folderPrimary.mlnr);
                    // Example: a type whose name is "ABC" gives id "ABC", primary pattern "abc"
                    // and primary folder "ABC". The name and description are bound into the
                    // message patterns with the project properties id and the type literal.
                    id.item.setText(getType().getName());
                    name.item.setText(NLS.bind(Messages.NewBuilderLanguageWizardPage00_Pattern_Name, properties.getId(), id.item.getText().trim()));
                    description.item.setText(NLS.bind(Messages.NewBuilderLanguageWizardPage00_Pattern_Description, getType().getLiteral()));
                    patternPrimary.item.setText(id.item.getText().trim().toLowerCase());
                    folderPrimary.item.setText(id.item.getText().trim());
                    id.item.addModifyListener(id.mlnr);
                    name.item.addModifyListener(name.mlnr);
                    description.item.addModifyListener(description.mlnr);
                    patternPrimary.item.addModifyListener(patternPrimary.mlnr);
                    folderPrimary.item.addModifyListener(folderPrimary.mlnr);
                    resetDetails(true);
                } else {
                    getOurWizard().setCode(null);
                    id.item.removeModifyListener(id.mlnr);
                    name.item.removeModifyListener(name.mlnr);
                    description.item.removeModifyListener(description.mlnr);
                    patternPrimary.item.removeModifyListener(patternPrimary.mlnr);
                    folderPrimary.item.removeModifyListener(folderPrimary.mlnr);
                    id.item.setText(""); //$NON-NLS-1$
                    name.item.setText(""); //$NON-NLS-1$
                    description.item.setText(""); //$NON-NLS-1$
                    patternAdditional.item.setText(""); //$NON-NLS-1$
                    folderAdditional.item.setText(""); //$NON-NLS-1$
                    id.item.addModifyListener(id.mlnr);
                    name.item.addModifyListener(name.mlnr);
                    description.item.addModifyListener(description.mlnr);
                    patternPrimary.item.addModifyListener(patternPrimary.mlnr);
                    folderPrimary.item.addModifyListener(folderPrimary.mlnr);
                    // Disables size and the choices and empties the options tree, so no build
                    // options show without a type.
                    resetDetails(false);
                }

                // Set after the listeners are attached again, so completion reflects the final
                // field values.
                setPageComplete(validate());
            }
        });

        GridTools.createPlaceholder(group);

        id.create(group, Messages.NewBuilderLanguageWizardPage00_Label_Id, "", SPECIFY_GROUP_LABEL_WIDTH, //$NON-NLS-1$
                SPECIFY_GROUP_VALUE_WIDTH);

        id.addHelp(Messages.NewBuilderLanguageWizardPage00_HelpLbl_Id, Messages.NewBuilderLanguageWizardPage00_HelpTxt_Id);

        id.item.setEditable(false);
        // Ids are at most 8 characters, and validateId also requires isAlphaAlphaNumeric.
        id.item.setTextLimit(8);
        // Kept in id.mlnr so the type listener can detach it. Each id edit rewrites name, primary
        // pattern and primary folder, so manual edits to those three fields are lost when the id
        // changes. Example: id " ab1 " is trimmed to "ab1", which gives pattern "ab1" and folder
        // "ab1".
        id.item.addModifyListener(id.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                name.item.setText(NLS.bind(Messages.NewBuilderLanguageWizardPage00_Pattern_Name, properties.getId(), id.item.getText().trim()));
                patternPrimary.item.setText(id.item.getText().trim().toLowerCase());
                folderPrimary.item.setText(id.item.getText().trim());
                setPageComplete(validate());
            }
        });

        GridTools.createPlaceholder(group);

        name.create(group, Messages.NewBuilderLanguageWizardPage00_Label_Name, "", SPECIFY_GROUP_LABEL_WIDTH, //$NON-NLS-1$
                SPECIFY_GROUP_VALUE_WIDTH);

        name.addHelp(Messages.NewBuilderLanguageWizardPage00_HelpLbl_Name, Messages.NewBuilderLanguageWizardPage00_HelpTxt_Name);

        name.item.setEditable(false);
        // Name is capped at 250 characters and has no content check beyond validateClear.
        name.item.setTextLimit(250);
        name.item.addModifyListener(name.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                setPageComplete(validate());
            }
        });

        GridTools.createPlaceholder(group);

        description.create(group, Messages.NewBuilderLanguageWizardPage00_Label_Description, "", //$NON-NLS-1$
                SPECIFY_GROUP_LABEL_WIDTH, SPECIFY_GROUP_VALUE_WIDTH, 80);

        description.addHelp(Messages.NewBuilderLanguageWizardPage00_HelpLbl_Description, Messages.NewBuilderLanguageWizardPage00_HelpTxt_Description);

        description.item.setEditable(false);
        // Description is capped at 1000 characters. GetDescription returns it escaped as XML text.
        description.item.setTextLimit(1000);
        description.item.addModifyListener(description.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                setPageComplete(validate());
            }
        });

        GridTools.createPlaceholder(group);
    
        m.leave();
    }

    /**
     * Create the General settings group of widgets.
     * 
     * @param parent
     *            (input) parent composite
     */
    private void createControlGeneralGroup(final Composite parent) {
    	@SuppressWarnings("unused")
    	Mnm m = new Mnm(){}.enter(dbg,cls);

        GridTools.createSeparator(parent);

        final GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 2;

        final Composite group = new Composite(parent, SWT.NONE);

        group.setLayout(layout);
        final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gridData);

        patternPrimary.create(group, Messages.NewBuilderLanguageWizardPage00_Label_PatternPrimary,
                "", Messages.NewBuilderLanguageWizardPage00_HelpLbl_PatternPrimary, Messages.NewBuilderLanguageWizardPage00_HelpTxt_PatternPrimary, GENERAL_GROUP_LABEL_WIDTH, //$NON-NLS-1$
                GENERAL_GROUP_VALUE_WIDTH);

        // Read-only until the project listener makes the specify fields editable. Normally it is
        // filled from the id.
        patternPrimary.item.setEditable(false);
        patternPrimary.item.addModifyListener(patternPrimary.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                setPageComplete(validate());
            }
        });

        // Clear button empties the primary pattern and revalidates. validatePatternPrimary then
        // decides whether an empty pattern is accepted.
        patternPrimary.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent arg0) {
                patternPrimary.item.setText(""); //$NON-NLS-1$
                setPageComplete(validate());
            }
        });

        // Comma-separated extra patterns. validatePatternAdditional checks each element on its
        // own.
        patternAdditional.create(group, Messages.NewBuilderLanguageWizardPage00_Label_PatternAdditional, "", GENERAL_GROUP_LABEL_WIDTH, //$NON-NLS-1$
                GENERAL_GROUP_VALUE_WIDTH);

        patternAdditional.addHelp(Messages.NewBuilderLanguageWizardPage00_HelpLbl_PatternAdditional, Messages.NewBuilderLanguageWizardPage00_HelpTxt_PatternAdditional);

        patternAdditional.item.setEditable(false);
        // No mlnr is stored for this field. The type listener clears it with this listener still
        // attached, which triggers one extra validate.
        patternAdditional.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                setPageComplete(validate());
            }
        });

        GridTools.createPlaceholder(group);

        folderPrimary.create(group, Messages.NewBuilderLanguageWizardPage00_Label_FolderPrimary, "", //$NON-NLS-1$
                GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);

        folderPrimary.addHelp(Messages.NewBuilderLanguageWizardPage00_HelpLbl_FolderPrimary, Messages.NewBuilderLanguageWizardPage00_HelpTxt_FolderPrimary);

        // Read-only until the project listener enables editing, and normally derived from the id.
        folderPrimary.item.setEditable(false);
        folderPrimary.item.addModifyListener(folderPrimary.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                setPageComplete(validate());
            }
        });

        GridTools.createPlaceholder(group);

        // Comma-separated extra folders, checked one by one in validateFolderAdditional.
        folderAdditional.create(group, Messages.NewBuilderLanguageWizardPage00_Label_FolderAdditional, "", //$NON-NLS-1$
                GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);

        folderAdditional.addHelp(Messages.NewBuilderLanguageWizardPage00_HelpLbl_FolderAdditional, Messages.NewBuilderLanguageWizardPage00_HelpTxt_FolderAdditional);

        folderAdditional.item.setEditable(false);
        folderAdditional.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                setPageComplete(validate());
            }
        });

        GridTools.createPlaceholder(group);
    
        m.leave();
    }

    /**
     * Create the Details settings group of widgets.
     * 
     * @param parent
     *            (input) parent composite
     */
    private void createControlDetailsGroup(final Composite parent) {
    	@SuppressWarnings("unused")
    	Mnm m = new Mnm(){}.enter(dbg,cls);

        GridTools.createSeparator(parent);

        final GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 2;

        final Composite group = new Composite(parent, SWT.NONE);

        group.setLayout(layout);
        final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gridData);

        // Size labels come from AllocationSize.getLabels() with index 0 selected. getSize maps the
        // shown label back to the enum value.
        size.create(group, Messages.NewBuilderLanguageWizardPage00_Label_Size, new DialogItemCombo(
                IImporterAllocationSize.AllocationSize.getLabels(), 0), Messages.NewBuilderLanguageWizardPage00_HelpLbl_Size, Messages.NewBuilderLanguageWizardPage00_HelpTxt_Size,
                DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);

        size.item.setEnabled(false);
        // A size change rebuilds the language pages and the options tree, but only when the whole
        // page validates. When it does not, completion is left as it was, and validate has already
        // posted the error.
        size.item.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                if (validate()) {
                    setPageComplete(true);
                    addPages();
                    resetOptions(true);
                }
            }
        });

        GridTools.createPlaceholder(group);

        // Start second line
        GridTools.createSpacer(toolkit, group, 3, 3);

        defineNew.create(group, Messages.NewBuilderLanguageWizardPage00_Label_DefineNew, false,
                Messages.NewBuilderLanguageWizardPage00_HelpLbl_DefineNew, Messages.NewBuilderLanguageWizardPage00_HelpTxt_DefineNew, DETAILS_GROUP_LABEL_WIDTH,
                DETAILS_GROUP_VALUE_WIDTH);

        defineNew.item.setEnabled(false);
        // Selecting define new unchecks and disables the other two choices and hides the file
        // fields. Unselecting enables them again and empties the options tree. The rebuild below
        // then runs only if the page validates, and with no choice selected validateDefineNew
        // fails, so unselecting never rebuilds.
        defineNew.item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (defineNew.item.getSelection()) {
                    defaults.item.setSelection(false);
                    defaults.item.setEnabled(false);
                    setDefaultsFromFileOff();
                    defaultsFromFile.item.setSelection(false);
                    defaultsFromFile.item.setEnabled(false);
                } else {
                    defaults.item.setEnabled(true);
                    defaultsFromFile.item.setEnabled(true);
                    resetOptions(false);
                }

                if (validate()) {
                    setPageComplete(true);
                    addPages();
                    resetOptions(true);
                }
            }
        });

        GridTools.createPlaceholder(group);

        defaults.create(group, Messages.NewBuilderLanguageWizardPage00_Label_Defaults, false,
                Messages.NewBuilderLanguageWizardPage00_HelpLbl_Defaults, Messages.NewBuilderLanguageWizardPage00_HelpTxt_Defaults, DETAILS_GROUP_LABEL_WIDTH,
                DETAILS_GROUP_VALUE_WIDTH);

        defaults.item.setEnabled(false);
        // Same exclusive-choice handling as define new, applied to the use defaults button.
        defaults.item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (defaults.item.getSelection()) {
                    defineNew.item.setSelection(false);
                    defineNew.item.setEnabled(false);
                    setDefaultsFromFileOff();
                    defaultsFromFile.item.setSelection(false);
                    defaultsFromFile.item.setEnabled(false);
                } else {
                    defineNew.item.setEnabled(true);
                    defaultsFromFile.item.setEnabled(true);
                    resetOptions(false);
                }

                if (validate()) {
                    setPageComplete(true);
                    addPages();
                    resetOptions(true);
                }
            }
        });

        GridTools.createPlaceholder(group);

        defaultsFromFile.create(group, Messages.NewBuilderLanguageWizardPage00_Label_DefaultsFromFile, false,
                Messages.NewBuilderLanguageWizardPage00_HelpLbl_DefaultsFromFile, Messages.NewBuilderLanguageWizardPage00_HelpTxt_DefaultsFromFile, DETAILS_GROUP_LABEL_WIDTH,
                DETAILS_GROUP_VALUE_WIDTH);

        defaultsFromFile.item.setEnabled(false);
        // Selecting defaults from file shows the prefix and file name fields. The page stays
        // invalid until both are filled and valid, because their validators require them whenever
        // this choice is on.
        defaultsFromFile.item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (defaultsFromFile.item.getSelection()) {
                    defineNew.item.setSelection(false);
                    defineNew.item.setEnabled(false);
                    defaults.item.setSelection(false);
                    defaults.item.setEnabled(false);
                    setDefaultsFromFileOn();
                } else {
                    defineNew.item.setEnabled(true);
                    defaults.item.setEnabled(true);
                    // Hides and empties the prefix and file name again, and empties the options
                    // tree.
                    setDefaultsFromFileOff();
                    resetOptions(false);
                }

                if (validate()) {
                    setPageComplete(true);
                    addPages();
                    resetOptions(true);
                }
            }
        });

        GridTools.createPlaceholder(group);

        defaultsPrefix.create(group, Messages.NewBuilderLanguageWizardPage00_Label_DefaultsPrefix, "", //$NON-NLS-1$
                DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);

        defaultsPrefix.addHelp(Messages.NewBuilderLanguageWizardPage00_HelpLbl_DefaultsPrefix, Messages.NewBuilderLanguageWizardPage00_HelpTxt_DefaultsPrefix);

        // Hidden and disabled until the from-file choice is selected.
        defaultsPrefix.label.setEnabled(false);
        defaultsPrefix.label.setVisible(false);
        defaultsPrefix.item.setEnabled(false);
        defaultsPrefix.item.setVisible(false);
        // Kept in mlnr so the reset helpers can blank the field without triggering a rebuild. Each
        // valid edit calls addPages, which discards the previously built language wizard and
        // builds a new one.
        defaultsPrefix.item.addModifyListener(defaultsPrefix.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                if (validate()) {
                    setPageComplete(true);
                    addPages();
                    resetOptions(true);
                }
            }
        });

        GridTools.createPlaceholder(group);

        defaultsFileName.create(group, Messages.NewBuilderLanguageWizardPage00_Label_DefaultsFileName, "", //$NON-NLS-1$
                Messages.NewBuilderLanguageWizardPage00_HelpLbl_DefaultsFileName, Messages.NewBuilderLanguageWizardPage00_HelpTxt_DefaultsFileName, DETAILS_GROUP_LABEL_WIDTH,
                DETAILS_GROUP_VALUE_WIDTH);

        defaultsFileName.label.setEnabled(false);
        defaultsFileName.label.setVisible(false);
        defaultsFileName.item.setEnabled(false);
        defaultsFileName.item.setVisible(false);
        // Same rebuild-on-valid-edit behaviour as the prefix field. Its mlnr is detached by the
        // reset helpers.
        defaultsFileName.item.addModifyListener(defaultsFileName.mlnr = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                if (validate()) {
                    setPageComplete(true);
                    addPages();
                    resetOptions(true);
                }
            }
        });
        defaultsFileName.browse.setEnabled(false);
        defaultsFileName.browse.setVisible(false);
        // Writes the chosen path into the file name field, which fires its modify listener. It
        // then shows the file in an EmbeddedViewerTray on the dialog that hosts the wizard. Any
        // open tray is closed first, because TrayDialog.openTray refuses to open while another
        // tray is open. A cancelled dialog returns null and changes nothing.
        defaultsFileName.browse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent arg0) {
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                String result = dialog.open();
                if (result != null) {
                    defaultsFileName.item.setText(result);
                    // The shell's data is the dialog hosting this wizard, cast to TrayDialog to
                    // reach its tray.
                    TrayDialog trayDialog = (TrayDialog)getShell().getData();
                    DialogTray tray = trayDialog.getTray();
                    if (tray != null) {
                        trayDialog.closeTray();
                    }
                    tray = new EmbeddedViewerTray(result);
                    trayDialog.openTray(tray);
                }
            }
        });
    
        m.leave();
    }

    /**
     * Create the Options settings group of widgets.
     * 
     * @param parent
     *            (input) parent composite
     */
    private void createControlOptionsGroup(final Composite parent) {
    	@SuppressWarnings("unused")
    	Mnm m = new Mnm(){}.enter(dbg,cls);

        GridTools.createSeparator(parent);

        final GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 2;

        final Composite group = new Composite(parent, SWT.NONE);

        group.setLayout(layout);
        final GridData gridData = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gridData);

        // TreeColumnLayout splits the width by weight. The option column gets 30 of 90 parts, one
        // third, and each of the six flag columns gets 10 parts.
        TreeColumnLayout treeLayout = new TreeColumnLayout();

        Composite treeComposite = new Composite(group, SWT.NONE);
        treeComposite.setLayout(treeLayout);

        optionsTree = toolkit.createTree(treeComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        optionsTree.setLinesVisible(true);
        optionsTree.setHeaderVisible(true);
        optionsTree.setLayoutData(new GridData(GridData.FILL_BOTH));
        optionsTree.addListener(SWT.MouseDown, new BuilderBuildOptionsListener());

        GridData treeDataOptions = new GridData(GridData.FILL_BOTH);
        treeDataOptions.widthHint = 600;
        // Header plus half a row plus eight rows of items; with a width hint of 600 and a span of
        // all three grid columns.
        treeDataOptions.heightHint = optionsTree.getItemHeight() + (optionsTree.getItemHeight() / 2) + (optionsTree.getItemHeight() * OPTIONS_GROUP_VIEWER_ROWS);
        treeDataOptions.horizontalSpan = 3;
        treeComposite.setLayoutData(treeDataOptions);

        optionsTreeViewer = new TreeViewer(optionsTree);
        optionsTreeViewer.setContentProvider(new BuilderBuildOptionsContentProvider());
        // The viewer's input is the optionsTreeNodes list itself, so resetOptions can change the
        // list and then refresh the viewer.
        optionsTreeViewer.setInput(optionsTreeNodes);

        BuilderBuildOptionsLabelProvider columnsLbl = new BuilderBuildOptionsLabelProvider();

        TreeViewerColumn columnBuildOption = new TreeViewerColumn(optionsTreeViewer, SWT.LEFT, 0);
        columnBuildOption.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Options);
        columnBuildOption.setLabelProvider(columnsLbl);
        treeLayout.setColumnData(columnBuildOption.getColumn(), new ColumnWeightData(30));

        TreeViewerColumn columnBuildCompile = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 1);
        columnBuildCompile.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Compile);
        columnBuildCompile.setLabelProvider(columnsLbl);
        treeLayout.setColumnData(columnBuildCompile.getColumn(), new ColumnWeightData(10));

        TreeViewerColumn columnBuildInitial = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 2);
        columnBuildInitial.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Initial);
        columnBuildInitial.setLabelProvider(columnsLbl);
        treeLayout.setColumnData(columnBuildInitial.getColumn(), new ColumnWeightData(10));

        TreeViewerColumn columnBuildLibrary = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 3);
        columnBuildLibrary.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Library);
        columnBuildLibrary.setLabelProvider(columnsLbl);
        treeLayout.setColumnData(columnBuildLibrary.getColumn(), new ColumnWeightData(10));

        TreeViewerColumn columnBuildRefresh = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 4);
        columnBuildRefresh.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Refresh);
        columnBuildRefresh.setLabelProvider(columnsLbl);
        treeLayout.setColumnData(columnBuildRefresh.getColumn(), new ColumnWeightData(10));

        TreeViewerColumn columnBuildService = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 5);
        columnBuildService.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Service);
        columnBuildService.setLabelProvider(columnsLbl);
        treeLayout.setColumnData(columnBuildService.getColumn(), new ColumnWeightData(10));

        TreeViewerColumn columnBuildTest = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 6);
        columnBuildTest.getColumn().setText(Messages.NewBuilderLanguageWizardPage00_Viewer_Column_Testing);
        columnBuildTest.setLabelProvider(columnsLbl);
        treeLayout.setColumnData(columnBuildTest.getColumn(), new ColumnWeightData(10));

        optionsTreeViewer.refresh();
        optionsTreeViewer.expandAll();

        group.pack();

        Hyperlink linkRestoreOptions = toolkit.createHyperlink(group, Messages.NewBuilderLanguageWizard_Options_RestoreDefaults, SWT.WRAP);
        linkRestoreOptions.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                // Restore asks the language wizard for a freshly reset node, but only when a node
                // is already shown. With an empty tree it passes false and the tree stays empty.
                resetOptions(optionsTreeNodes.size() > 0, true);
            }
        });
        GridData optionsLink = new GridData(3);
        linkRestoreOptions.setLayoutData(optionsLink);

        // Two placeholders fill the remaining cells of the three-column row.
        GridTools.createPlaceholder(group);
        GridTools.createPlaceholder(group);
    
        m.leave();
    }

    /**
     * Add pages to wizard.
     */
    public final boolean addPages() {
    	@SuppressWarnings("unused")
    	Mnm m = new Mnm(){}.enter(dbg,cls);

        // A second build first drops the previous language wizard and its pages from the wizard,
        // so only one set of language pages exists at a time.
        if (pagesBuilt) {
            pagesBuilt = false;
            getOurWizard().setLanguageWizard(null);
            getOurWizard().clearLanguagePages();
        }

        // Looks up the language wizard registered for the selected type. When none is registered,
        // an error dialog is shown, the type is reset to index 0, the details are locked and false
        // is returned, leaving pagesBuilt false.
        ILanguageWizard nw = getOurWizard().getLanguageWizards().get(getType());
        if (nw == null) {
            Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", Messages.NewBuilderLanguageWizardPage00_Error_NotValid_Type); //$NON-NLS-1$
            getOurWizard().openErrorDialog(getShell(), status);
            type.item.select(0);
            resetDetails(false);
            return false;
        }

        // Lock the language type once pages are built
        type.item.setEnabled(false);

        // A new language wizard instance is made for each build and registered on the wizard
        // before its pages are added.
        ILanguageWizard wizard = nw.newInstance();
        getOurWizard().setLanguageWizard(wizard);

        try {
            // Only isSetDefaults is passed as a flag. The from-file choice reaches the language
            // wizard through the non-empty file name and prefix, while define new sends false with
            // empty strings.
            wizard.addPages(getOurWizard(), this, isSetDefaults(), getDefaultsFileName(), getDefaultsPrefix());
        } catch (Exception ex) {
            Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", Messages.NewBuilderLanguageWizardPage00_Error_Adding_Pages, ex); //$NON-NLS-1$
            ex.printStackTrace();

            getOurWizard().setLanguageWizard(null);
            getOurWizard().clearLanguagePages();
            getOurWizard().openErrorDialog(getShell(), status);
            type.item.select(0);
            resetDetails(false);
            return false;
        }

        pagesBuilt = true;
    
        // Reports the built flag to the debugger on exit.
        m.leave(pagesBuilt);
        return true;
    }

    /**
     * Can flip to the next page.
     * 
     * @return boolean flag
     * 
     * @see IWizardPage#canFlipToNextPage()
     */
    public final boolean canFlipToNextPage() {
        // Don't allow next if values are invalid
        if (!isStarted()) {
            // The first call only marks the page as started and answers false. Later calls defer
            // to isPageComplete, which runs the full validate.
            setStarted();
            return false;
        }

        return isPageComplete();
    }

    /**
     * Get defaults file name.
     * 
     * @return String
     */
    public final String getDefaultsFileName() {
        // Like the other getters below, this returns an empty string when the widget does not
        // exist yet, that is, before createControl. Otherwise it returns trimmed text.
        return defaultsFileName.item == null ? "" : defaultsFileName.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Get defaults dataset prefix.
     * 
     * @return String
     */
    public final String getDefaultsPrefix() {
        return defaultsPrefix.item == null ? "" : defaultsPrefix.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Get new definition description.
     * 
     * @return String
     */
    public final String GetDescription() {
        // Returns the trimmed description escaped as XML text.
        return description.item == null ? "" : XMLString.createFromPlainText(description.item.getText().trim()).toString(); //$NON-NLS-1$
    }

    /**
     * Get additional folder name(s).
     * 
     * @return String
     */
    public final String getFolderAdditional() {
        return folderAdditional.item == null ? "" : folderAdditional.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Get primary folder name.
     * 
     * @return String
     */
    public final String getFolderPrimary() {
        return folderPrimary.item == null ? "" : folderPrimary.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Get new definition id.
     * 
     * @return String
     */
    public final String getId() {
        return id.item == null ? "" : id.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Get new definition name.
     * 
     * @return String
     */
    public final String GetName() {
        return name.item == null ? "" : name.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Get additional pattern(s).
     * 
     * @return String
     */
    public final String getPatternAdditional() {
        return patternAdditional.item == null ? "" : patternAdditional.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Get primary pattern.
     * 
     * @return String
     */
    public final String getPatternPrimary() {
        return patternPrimary.item == null ? "" : patternPrimary.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Get allocation size.
     * 
     * @return AllocationSize
     */
    public final IImporterAllocationSize.AllocationSize getSize() {
        // Before the combo exists, the size at index 0 is returned. Otherwise the shown label is
        // looked up with getLabelIndex and mapped to its size.
        return size.item == null ? IImporterAllocationSize.AllocationSize.get(0) : IImporterAllocationSize.AllocationSize.get(IImporterAllocationSize.AllocationSize
                .getLabelIndex(size.item.getText().trim()));
    }

    /**
     * Get language type.
     * 
     * @return LanguageCode
     */
    public final LanguageCode getType() {
        // Relies on the combo holding the LanguageCode labels in the same order as
        // LanguageCode.getArray(). Index 0 maps to the first code, which the type listener treats
        // as no type.
        return type.item == null ? LanguageCode.get(0) : LanguageCode.getArray()[type.item.getSelectionIndex()];
    }

    /**
     * Get the next page.
     * 
     * @return IWizardPage
     * 
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    public final IWizardPage getNextPage() {
        // Wizard has only one page (pages not added yet)
        if (!pagesAdded && getOurWizard().getPageCount() <= 1) {
            // On the first forward move, while the wizard holds only this page, the language pages
            // are built if needed and inserted. The seeding choices are then locked, because the
            // inserted pages were built from them. Later calls just return the next page.
            if (!pagesBuilt) {
                addPages();
            }

            getOurWizard().addLanguagePages();
            pagesAdded = true;

            // Disable the choices since additional pages were added
            setChoicesOff();
        }

        return super.getNextPage();
    }

    /**
     * Get options tree nodes.
     * 
     * @return List<IImporterBuildOptionsTreeNode>
     */
    public final List<IImporterBuildOptionsTreeNode> getOptionsTreeNodes() {
        // Returns the live list backing the options tree, not a copy.
        return optionsTreeNodes;
    }

    /**
     * Get the wizard containing this page.
     * 
     * @return NewBuilderLanguageWizard
     */
    public final NewBuilderLanguageWizard getOurWizard() {
        // Assumes the page is hosted by a NewBuilderLanguageWizard.
        return (NewBuilderLanguageWizard)getWizard();
    }

    /**
     * Get project.
     * 
     * @return IProject
     */
    public final IProject getProjectHandle() {
        // Returns a workspace handle for the typed name. The project it names may not exist, and
        // validateProjectName checks that.
        return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
    }

    /**
     * Get project name.
     * 
     * @return String
     */
    public final String getProjectName() {
        return projectName.item == null ? "" : projectName.item.getText().trim(); //$NON-NLS-1$
    }

    /**
     * Get project properties.
     * 
     * @return IImporterProperties
     */
    public final IImporterProperties getProperties() {
        return properties;
    }

    /**
     * Get the completion status.
     * 
     * @return boolean
     * 
     * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
     */
    public final boolean isPageComplete() {
        // Don't allow next if values are invalid
        if (!isStarted()) {
            // Completion is recomputed on every call rather than taken from setPageComplete, and
            // it stays false until canFlipToNextPage has marked the page started.
            return false;
        }

        return validate();
    }

    /**
     * A choice was made?
     * 
     * @return boolean
     */
    public final boolean isSetChoice() {
        // True when any of the three seeding buttons is selected.
        if (isSetDefaults() || isSetDefaultsFromFile() || isSetDefineNew()) {
            return true;
        }

        return false;
    }

    /**
     * Use defaults?
     * 
     * @return boolean
     */
    public final boolean isSetDefaults() {
        // False before the button exists. The same holds for the two choice getters below.
        return defaults.item == null ? false : defaults.item.getSelection();
    }

    /**
     * Use defaults from file?
     * 
     * @return boolean
     */
    public final boolean isSetDefaultsFromFile() {
        return defaultsFromFile.item == null ? false : defaultsFromFile.item.getSelection();
    }

    /**
     * Define new?
     * 
     * @return boolean
     */
    public final boolean isSetDefineNew() {
        return defineNew.item == null ? false : defineNew.item.getSelection();
    }

    /**
     * Has the page been started?
     * 
     * @return boolean
     */
    public final boolean isStarted() {
        return started;
    }

    /**
     * Reset details.
     * 
     * @param flag
     *            (input) enabled flag
     */
    private void resetDetails(boolean flag) {
        // Back to the first size and no choice selected. The prefix and file name are emptied with
        // their listeners detached, so blanking them does not start a page rebuild. Programmatic
        // setSelection fires no selection event, so the choice listeners stay quiet.
        size.item.select(0);

        defineNew.item.setSelection(false);
        defaults.item.setSelection(false);
        defaultsFromFile.item.setSelection(false);

        defaultsPrefix.item.removeModifyListener(defaultsPrefix.mlnr);
        defaultsPrefix.item.setText(""); //$NON-NLS-1$
        defaultsPrefix.item.addModifyListener(defaultsPrefix.mlnr);

        defaultsFileName.item.removeModifyListener(defaultsFileName.mlnr);
        defaultsFileName.item.setText(""); //$NON-NLS-1$
        defaultsFileName.item.addModifyListener(defaultsFileName.mlnr);

        // true unlocks size and the three choices. In both branches the prefix, file name and
        // browse button stay disabled until the from-file choice turns them on. Visibility is not
        // touched here.
        if (flag) {
            size.item.setEnabled(true);
            defineNew.item.setEnabled(true);
            defaults.item.setEnabled(true);
            defaultsFromFile.item.setEnabled(true);
            defaultsPrefix.item.setEnabled(false);
            defaultsFileName.item.setEnabled(false);
            defaultsFileName.browse.setEnabled(false);
        } else {
            size.item.setEnabled(false);
            defineNew.item.setEnabled(false);
            defaults.item.setEnabled(false);
            defaultsFromFile.item.setEnabled(false);
            defaultsPrefix.item.setEnabled(false);
            defaultsFileName.item.setEnabled(false);
            defaultsFileName.browse.setEnabled(false);
        }

        // The options tree follows the same flag: it is filled when enabled and empty when locked.
        resetOptions(flag);
    }

    /**
     * Reset options.
     * 
     * @param flag
     *            (input) enabled flag
     */
    private void resetOptions(boolean flag) {
        resetOptions(flag, false);
    }

    /**
     * Reset options.
     * 
     * @param flag
     *            (input) enabled flag
     * @param reset
     *            (input) true - reset all options to defaults
     */
    private void resetOptions(boolean flag, boolean reset) {
        // The list is cleared first, so a false flag, or no language wizard yet, leaves the tree
        // empty. With both present, one root node is added, and reset true asks the language
        // wizard for default option values.
        optionsTreeNodes.clear();

        if (flag) {
            ILanguageWizard wizard = getOurWizard().getLanguageWizard();
            if (wizard != null) {
                optionsTreeNodes.add(wizard.getBuildOptionsTreeNode(reset));
            }
        }

        // Both checks guard calls made before createControlOptionsGroup has built the tree.
        if (optionsTreeViewer != null) {
            optionsTreeViewer.setInput(optionsTreeNodes);
            optionsTreeViewer.refresh();
            optionsTreeViewer.expandAll();
        }

        if (optionsTree != null) {
            optionsTree.redraw();
        }
    }

    /**
     * Turn off options switches.
     */
    private void setChoicesOff() {
        // Called once the language pages are inserted. Values are only disabled, not cleared, so
        // the pages built from them stay consistent with what the page shows.
        defineNew.item.setEnabled(false);
        defaults.item.setEnabled(false);
        defaultsFromFile.item.setEnabled(false);

        // The listener is detached while the field is disabled, and the same is done for the file
        // name below.
        defaultsPrefix.item.removeModifyListener(defaultsPrefix.mlnr);
        defaultsPrefix.item.setEnabled(false);
        defaultsPrefix.item.addModifyListener(defaultsPrefix.mlnr);

        defaultsFileName.item.removeModifyListener(defaultsFileName.mlnr);
        defaultsFileName.item.setEnabled(false);
        defaultsFileName.item.addModifyListener(defaultsFileName.mlnr);
        defaultsFileName.browse.setEnabled(false);
    }

    /**
     * Turn off defaults from file options.
     */
    private void setDefaultsFromFileOff() {
        // Hides both from-file fields and empties them with listeners detached, so clearing them
        // does not rebuild pages. The file name and prefix then read as empty for addPages.
        defaultsPrefix.label.setEnabled(false);
        defaultsPrefix.label.setVisible(false);

        defaultsPrefix.item.removeModifyListener(defaultsPrefix.mlnr);
        defaultsPrefix.item.setText(""); //$NON-NLS-1$
        defaultsPrefix.item.setEnabled(false);
        defaultsPrefix.item.setVisible(false);
        defaultsPrefix.item.addModifyListener(defaultsPrefix.mlnr);

        defaultsFileName.label.setEnabled(false);
        defaultsFileName.label.setVisible(false);

        defaultsFileName.item.removeModifyListener(defaultsFileName.mlnr);
        defaultsFileName.item.setText(""); //$NON-NLS-1$
        defaultsFileName.item.setEnabled(false);
        defaultsFileName.item.setVisible(false);
        defaultsFileName.item.addModifyListener(defaultsFileName.mlnr);
        defaultsFileName.browse.setEnabled(false);
        defaultsFileName.browse.setVisible(false);
    }

    /**
     * Turn on defaults from file options.
     */
    private void setDefaultsFromFileOn() {
        // Shows and enables both from-file fields and the browse button without changing their
        // text. The listeners are detached during the toggle.
        defaultsPrefix.label.setEnabled(true);
        defaultsPrefix.label.setVisible(true);

        defaultsPrefix.item.removeModifyListener(defaultsPrefix.mlnr);
        defaultsPrefix.item.setEnabled(true);
        defaultsPrefix.item.setVisible(true);
        defaultsPrefix.item.addModifyListener(defaultsPrefix.mlnr);

        defaultsFileName.label.setEnabled(true);
        defaultsFileName.label.setVisible(true);

        defaultsFileName.item.removeModifyListener(defaultsFileName.mlnr);
        defaultsFileName.item.setEnabled(true);
        defaultsFileName.item.setVisible(true);
        defaultsFileName.item.addModifyListener(defaultsFileName.mlnr);

        defaultsFileName.browse.setEnabled(true);
        defaultsFileName.browse.setVisible(true);
    }

    /**
     * @param project
     *            the project to set
     */
    public final void setProject(final IProject project) {
        // Takes effect in the UI only through setProjectName, which createControl calls, so it has
        // to be set before the control is created.
        this.project = project;
    }

    /**
     * Set project name.
     */
    public final void setProjectName() {
        // Fills in and locks the project field and its browse button. Setting the text fires the
        // project listener, which validates the project and loads its properties.
        if (project != null && projectName.item != null) {
            projectName.item.setText(project.getName());
            projectName.item.setEnabled(false);
            projectName.browse.setEnabled(false);
        }
    }

    /**
     * Set properties for a wizard project.
     * 
     * @param projectProperties
     *            (input) the project properties
     */
    public final void setProperties(final IImporterProperties projectProperties) {
        // Replaces the loaded properties. The project listener overwrites them again on the next
        // valid project edit.
        properties = projectProperties;
    }

    /**
     * Set return code indicating the page has been started.
     * 
     * @return boolean
     */
    public final boolean setStarted() {
        started = true;
        // Always returns true, the new value of started.
        return started;
    }

    /**
     * Set visible attribute.
     * 
     * @param visible
     *            (input) visible flag
     */
    public final void setVisible(boolean visible) {
        super.setVisible(visible);

        // Focus goes to the project field when no project was preset. Otherwise it goes to the
        // type combo, since the project field is already locked.
        if (visible) {
            if (project == null || projectName.item == null) {
                projectName.item.setFocus();
            } else {
                type.item.setFocus();
            }
        }
    }

    /**
     * Validate the page.
     * 
     * @return boolean
     */
    public final boolean validate() {
        // Checks run top to bottom in page order and stop at the first failure, so only the
        // topmost bad field's error is shown. Example: with an empty project and an empty id, the
        // project error is reported. Each validator sets its field decoration and the page error
        // on failure, and clears them through validateClear on success.
        if (!validateProjectName())
            return false;
        if (!validateType())
            return false;
        if (!validateId())
            return false;
        if (!validateName())
            return false;
        if (!validateDescription())
            return false;
        if (!validatePatternPrimary())
            return false;
        if (!validatePatternAdditional())
            return false;
        if (!validateFolderPrimary())
            return false;
        if (!validateFolderAdditional())
            return false;
        if (!validateSize())
            return false;
        if (!validateDefineNew())
            return false;
        if (!validateDefaultsPrefix())
            return false;
        if (!validateDefaultsFileName())
            return false;
        return true;
    }

    /**
     * Validate language type.
     * 
     * @return boolean
     */
    private boolean validateType() {
        // Checked through validateNonBlank with the selected LanguageCode and the type error text.
        return validateNonBlank(type, getType(), NonEmpty_Type);
    }

    /**
     * Validate defaults file name.
     * 
     * @return boolean
     */
    private boolean validateDefaultsFileName() {
        // When defaults come from a file, the name must be non-blank and then name a file that
        // File.canRead accepts, so a missing or unreadable path fails. With any other choice, the
        // field is only cleared of errors.
        if (isSetDefaultsFromFile()) {
            if (!validateNonBlank(defaultsFileName, getDefaultsFileName(), NonEmpty_DefaultsFileName)) {
                return false;
            }
        }

        if (isSetDefaultsFromFile() && getDefaultsFileName() != null) {
            File file = new File(getDefaultsFileName());
            if (!file.canRead()) {
                setItemMessage(defaultsFileName.deco, Messages.NewBuilderLanguageWizardPage00_Error_NotValid_DefaultsFileName);
                setErrorMessage(Messages.NewBuilderLanguageWizardPage00_Error_NotValid_DefaultsFileName);
                setMessage(null);
                return false;
            }
        }

        return validateClear(defaultsFileName);
    }

    /**
     * Validate defaults prefix.
     * 
     * @return boolean
     */
    private boolean validateDefaultsPrefix() {
        // When defaults come from a file, the prefix must be non-blank and pass
        // Verification.isDatasetName. A bad format reports the same non-empty message text.
        if (isSetDefaultsFromFile()) {
            if (!validateNonBlank(defaultsPrefix, getDefaultsPrefix(), NonEmpty_DefaultsPrefix)) {
                return false;
            }
        }

        if (isSetDefaultsFromFile()) {
            if (!Verification.isDatasetName(getDefaultsPrefix())) {
                setItemMessage(defaultsPrefix.deco, Messages.NewBuilderLanguageWizardPage00_Error_NonEmpty_DefaultsPrefix);
                setErrorMessage(Messages.NewBuilderLanguageWizardPage00_Error_NonEmpty_DefaultsPrefix);
                setMessage(null);
                return false;
            }
        }

        return validateClear(defaultsPrefix);
    }

    /**
     * Validate that one of the choices is selected.
     * 
     * @return boolean
     */
    private boolean validateDefineNew() {
        // Despite its name, this passes whenever any one of the three seeding choices is selected.
        return validateNonBlank(defineNew, isSetChoice(), NonEmpty_Choice);
    }

    /**
     * Validate description.
     * 
     * @return boolean
     */
    private boolean validateDescription() {
        // The description has no rule, so this only clears its decoration. The same holds for
        // validateName.
        return validateClear(description);
    }

    /**
     * Validate additional folder(s).
     * 
     * @return boolean
     */
    private boolean validateFolderAdditional() {
        // A blank value passes. Otherwise the text is split on commas and each piece must be
        // alphanumeric, so "A1,B2" is checked as "A1" and then "B2", and the first failing piece
        // stops the check.
        if (Verification.isNonBlank(getFolderAdditional())) {
            for (String folder : getFolderAdditional().split(",")) { //$NON-NLS-1$
                if (!Verification.isAlphaNumeric(folder)) {
                    setItemMessage(folderAdditional.deco, Messages.NewBuilderLanguageWizardPage00_Error_Alphanum_FolderAdditional);
                    setErrorMessage(Messages.NewBuilderLanguageWizardPage00_Error_Alphanum_FolderAdditional);
                    setMessage(null);
                    return false;
                }
            }
        }

        return validateClear(folderAdditional);
    }

    /**
     * Validate primary folder.
     * 
     * @return boolean
     */
    private boolean validateFolderPrimary() {
        // Required, and it must also be alphanumeric.
        if (!validateNonBlank(folderPrimary, getFolderPrimary(), NonEmpty_FolderPrimary)) {
            return false;
        }

        if (!Verification.isAlphaNumeric(getFolderPrimary())) {
            setItemMessage(folderPrimary.deco, Messages.NewBuilderLanguageWizardPage00_Error_Alphanum_FolderPrimary);
            setErrorMessage(Messages.NewBuilderLanguageWizardPage00_Error_Alphanum_FolderPrimary);
            setMessage(null);
            return false;
        }

        return validateClear(folderPrimary);
    }

    /**
     * Validate id.
     * 
     * @return boolean
     */
    private boolean validateId() {
        // Required, and it must pass isAlphaAlphaNumeric. The 8-character limit is enforced by the
        // text widget, not here.
        if (!validateNonBlank(id, getId(), NonEmpty_Id)) {
            return false;
        }

        if (!Verification.isAlphaAlphaNumeric(getId())) {
            setItemMessage(id.deco, Messages.NewBuilderLanguageWizardPage00_Error_Alphanum_Id);
            setErrorMessage(Messages.NewBuilderLanguageWizardPage00_Error_Alphanum_Id);
            setMessage(null);
            return false;
        }

        return validateClear(id);
    }

    /**
     * Validate name.
     * 
     * @return boolean
     */
    private boolean validateName() {
        return validateClear(name);
    }

    /**
     * Validate additional pattern(s).
     * 
     * @return boolean
     */
    private boolean validatePatternAdditional() {
        // Same comma-split rule as the additional folders, applied to patterns.
        if (Verification.isNonBlank(getPatternAdditional())) {
            for (String pattern : getPatternAdditional().split(",")) { //$NON-NLS-1$
                if (!Verification.isAlphaNumeric(pattern)) {
                    setItemMessage(patternAdditional.deco, Messages.NewBuilderLanguageWizardPage00_Error_Alphanum_PatternAdditional);
                    setErrorMessage(Messages.NewBuilderLanguageWizardPage00_Error_Alphanum_PatternAdditional);
                    setMessage(null);
                    return false;
                }
            }
        }

        return validateClear(patternAdditional);
    }

    /**
     * Validate primary pattern.
     * 
     * @return boolean
     */
    private boolean validatePatternPrimary() {
        // No non-blank check here. Whether an empty pattern passes depends on
        // Verification.isAlphaNumeric.
        if (!Verification.isAlphaNumeric(getPatternPrimary())) {
            setItemMessage(patternPrimary.deco, Messages.NewBuilderLanguageWizardPage00_Error_Alphanum_PatternPrimary);
            setErrorMessage(Messages.NewBuilderLanguageWizardPage00_Error_Alphanum_PatternPrimary);
            setMessage(null);
            return false;
        }

        return validateClear(patternPrimary);
    }

    /**
     * Validate project name.
     * 
     * @return boolean
     */
    private boolean validateProjectName() {
        // Rules in order: non-blank, no space, a valid project name for the workspace, the project
        // must exist, and it must not already carry ZBuilderNature.
        if (!validateNonBlank(projectName, getProjectName(), NonEmpty_ProjectName)) {
            return false;
        }

        if (getProjectName().indexOf(' ') > -1) {
            setItemMessage(projectName.deco, Messages.NewBuilderLanguageWizardPage00_Error_HasSpace_ProjectName);
            setErrorMessage(Messages.NewBuilderLanguageWizardPage00_Error_HasSpace_ProjectName);
            setMessage(null);
            return false;
        }

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IStatus nameStatus = workspace.validateName(getProjectName(), IResource.PROJECT);
        if (!nameStatus.isOK()) {
            setItemMessage(projectName.deco, nameStatus.getMessage());
            setErrorMessage(nameStatus.getMessage());
            setMessage(null);
            return false;
        }

        IProject project = getProjectHandle();
        if (!project.exists()) {
            setItemMessage(projectName.deco, Messages.NewBuilderLanguageWizardPage00_Error_NotExist_ProjectName);
            setErrorMessage(Messages.NewBuilderLanguageWizardPage00_Error_NotExist_ProjectName);
            setMessage(null);
            return false;
        }

        // hasNature throws CoreException for a project it cannot inspect, such as a closed one.
        // That case is logged and reported as the external-project error.
        try {
            if (project.hasNature(ZBuilderNature.ID)) {
                setItemMessage(projectName.deco, Messages.NewBuilderLanguageWizardPage00_Error_NotValid_ProjectName);
                setErrorMessage(Messages.NewBuilderLanguageWizardPage00_Error_NotValid_ProjectName);
                setMessage(null);
                return false;
            }
        } catch (CoreException ce) {
            Activator.log(ce);
            setItemMessage(projectName.deco, Messages.NewBuilderLanguageWizardPage00_Error_External_ProjectName);
            setErrorMessage(Messages.NewBuilderLanguageWizardPage00_Error_External_ProjectName);
            setMessage(null);
            return false;
        }

        return validateClear(projectName);
    }

    /**
     * Validate allocation size.
     * 
     * @return boolean
     */
    private boolean validateSize() {
        // Checked through validateNonBlank with the size from getSize and the size error text.
        return validateNonBlank(size, getSize(), NonEmpty_Size);
    }
}
