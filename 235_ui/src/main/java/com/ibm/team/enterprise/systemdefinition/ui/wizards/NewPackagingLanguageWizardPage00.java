/*
 * Wizard page that collects a project, a packaging language type, an identifier, a name, a
 * description, file patterns and folders, an allocation size and a choice of how defaults are
 * supplied, then uses those choices to build and attach language-specific wizard pages. SWT
 * listeners on each control pass edits through the page in a fixed path. A valid project name
 * loads the project's properties and unlocks the general fields. Picking a type fills the id,
 * name, description, pattern and folder. Every later change runs validate(), which stops at the
 * first failing field and shows its message. Whenever a size, choice, prefix or file change leaves
 * the page valid, addPages() discards any language wizard built before and builds a new one, and
 * resetOptions() shows that wizard's build options tree; the language pages are appended to the
 * wizard once, on the first getNextPage() call, after which the choice controls are locked.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.common.ZPackagingNature;
import com.ibm.team.enterprise.common.ui.DialogItemCombo;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBrowse;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemClear;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterAllocationSize;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.IImporterBuildOptionsTreeNode;
import com.ibm.team.enterprise.systemdefinition.ui.IImporterLanguageWizardPage00;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.elements.PackagingBuildOptionsContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.elements.PackagingBuildOptionsLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.elements.PackagingBuildOptionsListener;
import com.ibm.team.enterprise.systemdefinition.ui.elements.ZComponentIResourceLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Wizard Page 00 gathers:
 * <ol>
 * <li>Project Selected
 * <li>Package Type selected
 * <li>Package Pattern(s) and Folder(s)
 * <li>Package Allocation Size
 * <li>Default Details if necessary (optional)
 * <li>Package Build Options (read-only)
 * </ol>
 */
@SuppressWarnings("nls")
@DebugGroup("zPackaging")
public class NewPackagingLanguageWizardPage00 extends AbstractImporterWizardPage implements IImporterLanguageWizardPage00 {

	/** Class Name */
	private final String cls = getClass().getSimpleName();
	/** Debugger */
	private final IDebugger dbg = new Debugger(getClass());

	/** Error message: Choice - Not given. */
	private final static String NonEmpty_Choice = Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_Choice;
	/** Error message: Default File Name - Not given. */
	private final static String NonEmpty_DefaultsFileName = Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_DefaultsFileName;
	/** Error message: Default Prefix - Not given. */
	private final static String NonEmpty_DefaultsPrefix = Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_DefaultsPrefix;
	/** Error message: Folder Primary Folder - Not given. */
	private final static String NonEmpty_FolderPrimary = Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_FolderPrimary;
	/** Error message: Packaging Id - Not given. */
	private final static String NonEmpty_Id = Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_Id;
	/** Error message: Project Name - Not given. */
	private final static String NonEmpty_ProjectName = Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_ProjectName;
	/** Error message: Allocation Size - Not given. */
	private final static String NonEmpty_Size = Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_Size;
	/** Error message: Packaging Language - Not given. */
	private final static String NonEmpty_Type = Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_Type;

	/** GUI - Project Group: Width of field labels in pixels */
	private static final int PROJECT_GROUP_LABEL_WIDTH = 150;
	/** GUI - Project Group: Width of field values in pixels */
	private static final int PROJECT_GROUP_VALUE_WIDTH = 364;
	/** GUI - General Group: Width of field labels in pixels */
	private static final int GENERAL_GROUP_LABEL_WIDTH = 150;
	/** GUI - General Group: Width of field values in pixels */
	private static final int GENERAL_GROUP_VALUE_WIDTH = 350;
	/** GUI - Details Group: Width of field labels in pixels */
	private static final int DETAILS_GROUP_LABEL_WIDTH = 200;
	/** GUI - Details Group: Width of field values in pixels */
	private static final int DETAILS_GROUP_VALUE_WIDTH = 300;

	/** GUI - Options Group: Viewer Height in number of rows */
	private static final int OPTIONS_GROUP_VIEWER_ROWS = 8;

	/** Fixed Project Name: Project Group */
	protected final DialogTextItemBrowse projectName = new DialogTextItemBrowse();

	/** Packaging Language Type */
	private final DialogComboItem type = new DialogComboItem();
	/** Packaging Identifier */
	private final DialogTextItem id = new DialogTextItem();
	/** Packaging Name */
	private final DialogTextItem name = new DialogTextItem();
	/** Packaging Description */
	private final DialogTextItem description = new DialogTextItem();

	/** Packaging Pattern: Primary Pattern */
	private final DialogTextItemClear patternPrimary = new DialogTextItemClear();
	/** Packaging Pattern: Additional Patterns (Comma Seperated List) */
	private final DialogTextItem patternAdditional = new DialogTextItem();
	/** Packaging Folder: Primary Folder */
	private final DialogTextItem folderPrimary = new DialogTextItem();
	/** Packaging Folder: Additional Folders (Comma Seperated List) */
	private final DialogTextItem folderAdditional = new DialogTextItem();

	/** "Default" Details: Packaging Allocation Size */
	private final DialogComboItem size = new DialogComboItem();

	/** "Default" Details: Define New Packaging */
	private final DialogButtonItem defineNew = new DialogButtonItem(false);
	/** "Default" Details: Define Default Packaging */
	private final DialogButtonItem defaults = new DialogButtonItem(false);
	/** "Default" Details: Define Defaults from File */
	private final DialogButtonItem defaultsFromFile = new DialogButtonItem(false);

	/** "Default" Details: Packaging Defaults Data Set Prefix */
	private final DialogTextItem defaultsPrefix = new DialogTextItem();
	/** "Default" Details: Packaging Defaults File */
	private final DialogTextItemBrowse defaultsFileName = new DialogTextItemBrowse();

	/** Packaging Build Options Tree Viewer: Tree */
	private Tree optionsTree;
	/** Packaging Build Options Tree Viewer: TreeViewer */
	private TreeViewer optionsTreeViewer;

	/** Flag: Additional Pages have been added */
	private boolean pagesAdded;
	/** Flag: Additional Pages have been built */
	private boolean pagesBuilt;

	/** Common Toolkit */
	private FormToolkit toolkit;

	/**
	 * Project handed in through setProject. When it is set before setProjectName runs, the project
	 * field is filled and locked, and setVisible moves focus to the type combo. It is kept apart
	 * from the project the wizard receives from the project-name listener.
	 */
	private IProject project;
	/** Packaging Properties specified in Project */
	private IImporterProperties properties;
	/** Model: Packaging Build Options */
	private final List<IImporterBuildOptionsTreeNode> optionsTreeNodes = new ArrayList<>();

	/**
	 * Constructor
	 * 
	 * @param pageName
	 *            Specifies the name Eclipse uses to display this page within the wizard.
	 */
	public NewPackagingLanguageWizardPage00(String pageName) {
		super(pageName);

		// Start incomplete. Later, completeness comes from validate() through the isPageComplete
		// override, and each setPageComplete call below only reports the latest result.
		setPageComplete(false);
	}

	/**
	 * A mandatory method required by a derivative of a WizardPage that constructs the page.
	 */
	@Override
	public final void createControl(Composite parent) {
		final Mnm mnm = new Mnm() {
		}.enter(dbg, cls);

		// The toolkit must exist before the groups are built, because the details group uses it
		// for a spacer and the options group uses it for its tree and its restore-defaults
		// hyperlink.
		toolkit = new FormToolkit(Display.getDefault());
		toolkit.setBackground(null);

		// Dialog units are taken from the parent's font before any control is created, so the
		// page's unit conversion helpers have a font to work from.
		initializeDialogUnits(parent);

		final Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.enterprise.systemdefinition.ui.wizard_zpackaging_language");

		// The groups are stacked top to bottom in this order inside the single-column grid of the
		// composite.
		createControlProjectGroup(composite);
		createControlGeneralGroup(composite);
		createControlDetailsGroup(composite);
		createControlOptionsGroup(composite);

		// This must run after all four groups exist. When a project was preset, filling its name
		// fires the project-name listener, which enables the type combo, resets the details and
		// refreshes the options tree, and all of these touch the controls created above.
		setProjectName();
		// The listener's validate() fails at the type and leaves an error on the page. The page is
		// forced incomplete and both messages are cleared, so a freshly shown page carries no
		// error before the user has done anything.
		setPageComplete(false);
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);

		mnm.leave();
	}

	/**
	 * Creates and initializes the Project Group controls.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createControlProjectGroup(Composite parent) {
		final Mnm mnm = new Mnm() {
		}.enter(dbg, cls);

		// Project Name
		final GridLayout gridLayout = new GridLayout();
		// Three columns per row. In the general and details groups, fields without a button of
		// their own are followed by GridTools.createPlaceholder, while patternPrimary, which has a
		// clear button, is not; this keeps each field on whole rows.
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;

		final Composite projectGroup = new Composite(parent, SWT.NONE);
		projectGroup.setLayout(gridLayout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		projectName.create(projectGroup, Messages.NewPackagingLanguageWizardPage00_Label_ProjectName, "", Messages.NewPackagingLanguageWizardPage00_HelpLbl_ProjectName, Messages.NewPackagingLanguageWizardPage00_HelpTxt_ProjectName, PROJECT_GROUP_LABEL_WIDTH,
				PROJECT_GROUP_VALUE_WIDTH);
		// Fires on every edit, including the setText calls from setProjectName and from the browse
		// dialog. A valid name loads the project's packaging properties, pushes the project, name
		// and properties to the wizard, and unlocks type, id, name, description and the additional
		// lists. The primary pattern and folder stay read-only.
		projectName.item.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (validateProjectName()) {
					properties = PackagingUtilities.getProjectProperties(getProjectHandle());
					getOurWizard().setProject(getProjectHandle());
					getOurWizard().setProjectName(getProjectName());
					getOurWizard().setProperties(properties);

					type.item.setEnabled(true);
					id.item.setEditable(true);
					name.item.setEditable(true);
					description.item.setEditable(true);

					patternAdditional.item.setEditable(true);
					folderAdditional.item.setEditable(true);

					// Size, choices, prefix and file name are cleared and the size and choice
					// controls enabled, so details entered for one project never carry over to
					// another.
					resetDetails(true);
				} else {
					// Only the change from valid to invalid does work here. properties is non-null
					// only after a valid name was seen, so later keystrokes on a name that is
					// already invalid just revalidate.
					if (properties != null) {
						properties = null;

						getOurWizard().setProject(null);
						getOurWizard().setProjectName(null);
						getOurWizard().setProperties(null);

						// The type goes back to entry 0, which the type listener treats as no
						// type, and the general fields are locked again.
						type.item.select(0);
						type.item.setEnabled(false);
						id.item.setEditable(false);
						name.item.setEditable(false);
						description.item.setEditable(false);

						patternAdditional.item.setEditable(false);
						folderAdditional.item.setEditable(false);

						resetDetails(false);
					}
				}
				// Runs in both branches. validate() also puts the first failing field's message on
				// the page.
				setPageComplete(validate());
			}
		});

		// Offers PackagingUtilities.getProjects() in a single-selection list. Choosing one writes
		// its name into the field, which fires the modify listener above. When nothing was chosen
		// the first result is null and the field is left as it was.
		projectName.browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new ZComponentIResourceLabelProvider());
				// Filtering in the dialog matches case exactly.
				dialog.setIgnoreCase(false);
				dialog.setTitle(Messages.NewPackagingLanguageWizardPage00_Select_Project_Label);
				dialog.setMessage(Messages.NewPackagingLanguageWizardPage00_Select_Project_Descritpion);
				dialog.setEmptyListMessage(Messages.NewPackagingLanguageWizardPage00_Select_Project_Empty);
				dialog.setMultipleSelection(false);
				dialog.setElements(PackagingUtilities.getProjects());
				dialog.open();

				Object result = dialog.getFirstResult();

				if (result != null) {
					projectName.item.setText(((IProject) result).getName());
				}
			}
		});

		mnm.leave();
	}

	/**
	 * Creates and initializes the General Group controls.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createControlGeneralGroup(Composite parent) {
		final Mnm mnm = new Mnm() {
		}.enter(dbg, cls);

		GridTools.createSeparator(parent);

		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;

		final Composite generalGroup = new Composite(parent, SWT.NONE);
		generalGroup.setLayout(gridLayout);
		generalGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The combo lists Itemtype.getLabels(), and getType() uses the selection index directly
		// into Itemtype.getArray(). The two must therefore keep the same order, with entry 0
		// standing for no type.
		type.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_Type, new DialogItemCombo(Itemtype.getLabels(), SWT.NONE), Messages.NewPackagingLanguageWizardPage00_HelpLbl_Type,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_Type, GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		// Stays disabled until the project-name listener sees a valid project.
		type.item.setEnabled(false);
		type.item.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Any non-zero index is a real type. Example: a type named ABC sets the id to ABC,
				// the name from the name pattern with the properties id and ABC, the description
				// from the type's literal, the primary pattern to abc and the primary folder to
				// ABC.
				if (type.item.getSelectionIndex() != 0) {
					getOurWizard().setType(getType());

					// Detach the listeners of the fields about to be overwritten. Otherwise
					// setting id would fire id's listener, which rewrites name, pattern and folder
					// by itself, and every setText would run validate again. With them detached,
					// each field is written once in this order and validation runs once at the
					// end.
					id.item.removeModifyListener(id.mlnr);
					name.item.removeModifyListener(name.mlnr);
					description.item.removeModifyListener(description.mlnr);
					patternPrimary.item.removeModifyListener(patternPrimary.mlnr);
					folderPrimary.item.removeModifyListener(folderPrimary.mlnr);

					id.item.setText(getType().getName());
					name.item.setText(NLS.bind(Messages.NewPackagingLanguageWizardPage00_Pattern_Name, properties.getId(), id.item.getText().trim()));
					description.item.setText(NLS.bind(Messages.NewPackagingLanguageWizardPage00_Pattern_Description, getType().getLiteral()));
					patternPrimary.item.setText(id.item.getText().trim().toLowerCase());
					folderPrimary.item.setText(id.item.getText().trim());

					// Reattached so that later user edits of id keep deriving the dependent
					// fields.
					id.item.addModifyListener(id.mlnr);
					name.item.addModifyListener(name.mlnr);
					description.item.addModifyListener(description.mlnr);
					patternPrimary.item.addModifyListener(patternPrimary.mlnr);
					folderPrimary.item.addModifyListener(folderPrimary.mlnr);

					// A type change makes earlier details and choices stale, so they are cleared
					// and re-enabled.
					resetDetails(true);
				} else {
					// Entry 0 clears the wizard's type and empties the general fields.
					getOurWizard().setType(null);

					// Detached for the same reason as above. If this branch runs from the project
					// listener's select(0), properties is already null, and id's listener would
					// dereference it.
					id.item.removeModifyListener(id.mlnr);
					name.item.removeModifyListener(name.mlnr);
					description.item.removeModifyListener(description.mlnr);
					patternPrimary.item.removeModifyListener(patternPrimary.mlnr);
					folderPrimary.item.removeModifyListener(folderPrimary.mlnr);

					id.item.setText("");
					name.item.setText("");
					description.item.setText("");
					patternAdditional.item.setText("");
					folderAdditional.item.setText("");

					id.item.addModifyListener(id.mlnr);
					name.item.addModifyListener(name.mlnr);
					description.item.addModifyListener(description.mlnr);
					patternPrimary.item.addModifyListener(patternPrimary.mlnr);
					folderPrimary.item.addModifyListener(folderPrimary.mlnr);

					// Details and options are cleared and locked until a type is picked again.
					resetDetails(false);
				}
				setPageComplete(validate());
			}
		});
		GridTools.createPlaceholder(generalGroup);

		id.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_Id, "", GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		id.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_Id, Messages.NewPackagingLanguageWizardPage00_HelpTxt_Id);
		id.item.setEditable(false);
		// Kept in id.mlnr so it can be detached during updates made by the code. Each edit of id
		// derives the name, the primary pattern in lower case and the primary folder; for example,
		// typing Abc gives pattern abc and folder Abc. It needs properties to be loaded.
		id.item.addModifyListener(id.mlnr = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				name.item.setText(NLS.bind(Messages.NewPackagingLanguageWizardPage00_Pattern_Name, properties.getId(), id.item.getText().trim()));
				patternPrimary.item.setText(id.item.getText().trim().toLowerCase());
				folderPrimary.item.setText(id.item.getText().trim());
				setPageComplete(validate());
			}
		});
		GridTools.createPlaceholder(generalGroup);

		name.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_Name, "", GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		name.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_Name, Messages.NewPackagingLanguageWizardPage00_HelpTxt_Name);
		name.item.setEditable(false);
		name.item.addModifyListener(name.mlnr = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});
		GridTools.createPlaceholder(generalGroup);

		description.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_Description, "", GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		description.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_Description, Messages.NewPackagingLanguageWizardPage00_HelpTxt_Description);
		description.item.setEditable(false);
		description.item.addModifyListener(description.mlnr = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});
		GridTools.createPlaceholder(generalGroup);

		patternPrimary.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_PatternPrimary, "", Messages.NewPackagingLanguageWizardPage00_HelpLbl_PatternPrimary, Messages.NewPackagingLanguageWizardPage00_HelpTxt_PatternPrimary,
				GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		// Read-only throughout. It is only set from the type and id or emptied by the clear
		// button.
		patternPrimary.item.setEditable(false);
		patternPrimary.item.addModifyListener(patternPrimary.mlnr = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});
		// The clear button empties the primary pattern. validatePatternPrimary has no separate
		// non-blank check, so whether an empty pattern is accepted rests on
		// Verification.isAlphaNumeric alone.
		patternPrimary.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				patternPrimary.item.setText("");
				setPageComplete(validate());
			}
		});

		// A free comma-separated list. It becomes editable once a valid project is loaded, and
		// each entry is checked in validatePatternAdditional.
		patternAdditional.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_PatternAdditional, "", GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		patternAdditional.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_PatternAdditional, Messages.NewPackagingLanguageWizardPage00_HelpTxt_PatternAdditional);
		patternAdditional.item.setEditable(false);
		patternAdditional.item.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});
		GridTools.createPlaceholder(generalGroup);

		folderPrimary.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_FolderPrimary, "", GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		folderPrimary.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_FolderPrimary, Messages.NewPackagingLanguageWizardPage00_HelpTxt_FolderPrimary);
		// Read-only throughout. It follows the id through id's listener and the type listener.
		folderPrimary.item.setEditable(false);
		folderPrimary.item.addModifyListener(folderPrimary.mlnr = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});
		GridTools.createPlaceholder(generalGroup);

		folderAdditional.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_FolderAdditional, "", GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		folderAdditional.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_FolderAdditional, Messages.NewPackagingLanguageWizardPage00_HelpTxt_FolderAdditional);
		// A free comma-separated list, editable once a project is valid. Its entries are checked
		// in validateFolderAdditional.
		folderAdditional.item.setEditable(false);
		folderAdditional.item.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(validate());
			}
		});
		GridTools.createPlaceholder(generalGroup);

		mnm.leave();
	}

	/**
	 * Creates and initializes the Details Group controls.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createControlDetailsGroup(Composite parent) {
		final Mnm mnm = new Mnm() {
		}.enter(dbg, cls);

		GridTools.createSeparator(parent);

		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;

		final Composite detailsGroup = new Composite(parent, SWT.NONE);
		detailsGroup.setLayout(gridLayout);
		detailsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The allocation size labels come from AllocationSize.getLabels(). getSize() maps the
		// selected text back to its enum through getLabelIndex.
		size.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_Size, new DialogItemCombo(IImporterAllocationSize.AllocationSize.getLabels(), SWT.NONE), Messages.NewPackagingLanguageWizardPage00_HelpLbl_Size,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_Size, DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);
		// Stays disabled until resetDetails(true) runs after a valid project or a type is chosen.
		size.item.setEnabled(false);
		// Whenever a size change leaves the whole page valid, the language pages are rebuilt for
		// the current settings and the options tree is refreshed. When validate fails nothing is
		// rebuilt, and pages built earlier remain until the next valid change.
		size.item.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (validate()) {
					setPageComplete(true);
					addPages();
					resetOptions(true);
				}
			}
		});
		GridTools.createPlaceholder(detailsGroup);

		GridTools.createSpacer(toolkit, detailsGroup, 3, 3);

		defineNew.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_DefineNew, false, Messages.NewPackagingLanguageWizardPage00_HelpLbl_DefineNew, Messages.NewPackagingLanguageWizardPage00_HelpTxt_DefineNew, DETAILS_GROUP_LABEL_WIDTH,
				DETAILS_GROUP_VALUE_WIDTH);
		defineNew.item.setEnabled(false);
		// The three choice buttons form one exclusive choice by hand. Checking one unchecks and
		// disables the other two; unchecking it re-enables them and empties the options tree. A
		// setSelection call made by the code sends no selection event in SWT, so the other
		// buttons' listeners do not run.
		defineNew.item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (defineNew.item.getSelection()) {
					defaults.item.setSelection(false);
					defaults.item.setEnabled(false);

					// Leaving the from-file choice clears and hides the prefix and file fields.
					setDefaultsFromFileOff();
					defaultsFromFile.item.setSelection(false);
					defaultsFromFile.item.setEnabled(false);
				} else {
					defaults.item.setEnabled(true);
					defaultsFromFile.item.setEnabled(true);
					// With no choice left, validateDefineNew fails and no rebuild happens, so the
					// tree is emptied here instead.
					resetOptions(false);
				}
				// Example: with project, type and size valid, checking define-new passes validate,
				// so the pages are built with isSetDefaults() false and an empty prefix and file
				// name.
				if (validate()) {
					setPageComplete(true);
					addPages();
					resetOptions(true);
				}
			}
		});
		GridTools.createPlaceholder(detailsGroup);

		defaults.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_Defaults, false, Messages.NewPackagingLanguageWizardPage00_HelpLbl_Defaults, Messages.NewPackagingLanguageWizardPage00_HelpTxt_Defaults, DETAILS_GROUP_LABEL_WIDTH,
				DETAILS_GROUP_VALUE_WIDTH);
		defaults.item.setEnabled(false);
		defaults.item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern as define-new. Here addPages passes isSetDefaults() true to the
				// language wizard.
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
		GridTools.createPlaceholder(detailsGroup);

		defaultsFromFile.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_DefaultsFromFile, false, Messages.NewPackagingLanguageWizardPage00_HelpLbl_DefaultsFromFile, Messages.NewPackagingLanguageWizardPage00_HelpTxt_DefaultsFromFile,
				DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);
		defaultsFromFile.item.setEnabled(false);
		defaultsFromFile.item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking this shows the prefix and file fields, which start empty because they
				// were cleared when last hidden. validate therefore fails, and no pages are built,
				// until a valid prefix and a readable file are both given.
				if (defaultsFromFile.item.getSelection()) {
					defineNew.item.setSelection(false);
					defineNew.item.setEnabled(false);

					defaults.item.setSelection(false);
					defaults.item.setEnabled(false);

					setDefaultsFromFileOn();
				} else {
					defineNew.item.setEnabled(true);
					defaults.item.setEnabled(true);

					// Unchecking clears the two fields, so values typed earlier are not reused if
					// the choice is checked again.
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
		GridTools.createPlaceholder(detailsGroup);

		defaultsPrefix.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_DefaultsPrefix, "", DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);
		defaultsPrefix.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_DefaultsPrefix, Messages.NewPackagingLanguageWizardPage00_HelpTxt_DefaultsPrefix);
		// The prefix and file rows are hidden and disabled until the from-file choice is checked.
		defaultsPrefix.label.setEnabled(false);
		defaultsPrefix.label.setVisible(false);
		defaultsPrefix.item.setEnabled(false);
		defaultsPrefix.item.setVisible(false);
		// Each edit that leaves the page valid rebuilds the language pages, so typing into an
		// already valid prefix rebuilds them on every keystroke. The listener is kept in mlnr so
		// it can be detached while the text is cleared by the code.
		defaultsPrefix.item.addModifyListener(defaultsPrefix.mlnr = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (validate()) {
					setPageComplete(true);
					addPages();
					resetOptions(true);
				}
			}
		});
		GridTools.createPlaceholder(detailsGroup);

		defaultsFileName.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_DefaultsFileName, "", Messages.NewPackagingLanguageWizardPage00_HelpLbl_DefaultsFileName, Messages.NewPackagingLanguageWizardPage00_HelpTxt_DefaultsFileName,
				DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);
		defaultsFileName.label.setEnabled(false);
		defaultsFileName.label.setVisible(false);
		defaultsFileName.item.setEnabled(false);
		defaultsFileName.item.setVisible(false);
		// Same rebuild-on-valid rule as the prefix. A path only passes once it names a file that
		// can be read.
		defaultsFileName.item.addModifyListener(defaultsFileName.mlnr = new ModifyListener() {
			@Override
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
		defaultsFileName.browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Native open dialog. A chosen path is written into the field, which fires the
				// listener above; when the dialog is cancelled it returns null and the field is
				// left as it was.
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				String result = dialog.open();
				if (result != null) {
					defaultsFileName.item.setText(result);
				}
			}
		});

		mnm.leave();
	}

	/**
	 * Creates and initializes the Options Group controls.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createControlOptionsGroup(Composite parent) {
		final Mnm mnm = new Mnm() {
		}.enter(dbg, cls);

		GridTools.createSeparator(parent);

		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;

		final Composite optionsGroup = new Composite(parent, SWT.NONE);
		optionsGroup.setLayout(gridLayout);
		// FILL_BOTH lets the options group, and with it the tree, take the height left over by the
		// groups above.
		optionsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// TreeColumnLayout works on a composite that holds only the tree, so the tree gets its own
		// composite. The column weights below are set on that layout.
		final TreeColumnLayout treeLayout = new TreeColumnLayout();
		final Composite treeComposite = new Composite(optionsGroup, SWT.NULL);
		treeComposite.setLayout(treeLayout);

		optionsTree = toolkit.createTree(treeComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		optionsTree.setLinesVisible(true);
		optionsTree.setHeaderVisible(true);
		optionsTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Mouse-down handling on the tree is given to PackagingBuildOptionsListener.
		optionsTree.addListener(SWT.MouseDown, new PackagingBuildOptionsListener());

		final GridData optionsTreeLayoutData = new GridData(GridData.FILL_BOTH);
		optionsTreeLayoutData.widthHint = 600;
		// One and a half item heights plus OPTIONS_GROUP_VIEWER_ROWS items. Example: with a
		// 20-pixel item height, 20 + 10 + 20 × 8 = 190 pixels. Integer division drops half a pixel
		// for odd heights, so 21 gives 21 + 10 + 168 = 199.
		optionsTreeLayoutData.heightHint = optionsTree.getItemHeight() + optionsTree.getItemHeight() / 2 + optionsTree.getItemHeight() * OPTIONS_GROUP_VIEWER_ROWS;
		// Spans all three grid columns of the options group.
		optionsTreeLayoutData.horizontalSpan = 3;
		treeComposite.setLayoutData(optionsTreeLayoutData);

		optionsTreeViewer = new TreeViewer(optionsTree);
		optionsTreeViewer.setContentProvider(new PackagingBuildOptionsContentProvider());
		// The viewer is bound to the same optionsTreeNodes list that resetOptions clears and
		// refills.
		optionsTreeViewer.setInput(optionsTreeNodes);

		// One label provider instance serves all nine columns.
		final PackagingBuildOptionsLabelProvider labelProvider = new PackagingBuildOptionsLabelProvider();

		final TreeViewerColumn optionsColumn = new TreeViewerColumn(optionsTreeViewer, SWT.LEFT, 0);
		optionsColumn.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Options);
		optionsColumn.setLabelProvider(labelProvider);
		// The weights add up to 100, 20 for this column and 10 for each of the eight columns that
		// follow. The options column takes a fifth of the width and each of the others a tenth.
		treeLayout.setColumnData(optionsColumn.getColumn(), new ColumnWeightData(20));

		final TreeViewerColumn compileColumn = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 1);
		compileColumn.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Compile);
		compileColumn.setLabelProvider(labelProvider);
		treeLayout.setColumnData(compileColumn.getColumn(), new ColumnWeightData(10));

		final TreeViewerColumn initialColumn = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 2);
		initialColumn.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Library);
		initialColumn.setLabelProvider(labelProvider);
		treeLayout.setColumnData(initialColumn.getColumn(), new ColumnWeightData(10));

		final TreeViewerColumn libraryColumn = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 3);
		libraryColumn.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Library);
		libraryColumn.setLabelProvider(labelProvider);
		treeLayout.setColumnData(libraryColumn.getColumn(), new ColumnWeightData(10));

		final TreeViewerColumn packageColumn = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 4);
		packageColumn.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Package);
		packageColumn.setLabelProvider(labelProvider);
		treeLayout.setColumnData(packageColumn.getColumn(), new ColumnWeightData(10));

		final TreeViewerColumn productColumn = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 5);
		productColumn.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Product);
		productColumn.setLabelProvider(labelProvider);
		treeLayout.setColumnData(productColumn.getColumn(), new ColumnWeightData(10));

		final TreeViewerColumn refreshColumn = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 6);
		refreshColumn.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Refresh);
		refreshColumn.setLabelProvider(labelProvider);
		treeLayout.setColumnData(refreshColumn.getColumn(), new ColumnWeightData(10));

		final TreeViewerColumn serviceColumn = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 7);
		serviceColumn.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Service);
		serviceColumn.setLabelProvider(labelProvider);
		treeLayout.setColumnData(serviceColumn.getColumn(), new ColumnWeightData(10));

		final TreeViewerColumn testingColumn = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 8);
		testingColumn.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Testing);
		testingColumn.setLabelProvider(labelProvider);
		treeLayout.setColumnData(testingColumn.getColumn(), new ColumnWeightData(10));

		// The list is empty at this point, so the tree starts with no rows.
		optionsTreeViewer.refresh();
		optionsTreeViewer.expandAll();

		optionsGroup.pack();

		final Hyperlink restoreDefaultsLink = toolkit.createHyperlink(optionsGroup, Messages.NewPackagingLanguageWizard_Options_RestoreDefaults, SWT.WRAP);
		restoreDefaultsLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(final HyperlinkEvent e) {
				// Restore-defaults clears the list and fetches the node again from the language
				// wizard's getBuildOptionsTreeNode when the tree is showing one. An empty tree
				// stays empty.
				resetOptions(optionsTreeNodes.size() > 0);
			}
		});
		restoreDefaultsLink.setLayoutData(new GridData(GridData.END));

		GridTools.createPlaceholder(optionsGroup);
		GridTools.createPlaceholder(optionsGroup);

		mnm.leave();
	}

	/**
	 * Called to add the Packaging Language specific pages.
	 * 
	 * @return True if these pages have been added
	 */
	@Override
	public final boolean addPages() {
		final Mnm mnm = new Mnm() {
		}.enter(dbg, cls);

		// A build made earlier is discarded first, so each call starts from no language wizard and
		// no language pages.
		if (pagesBuilt) {
			pagesBuilt = false;
			getOurWizard().setLanguageWizard(null);
			getOurWizard().clearLanguagePages();
		}

		// Language wizards are looked up by the selected Itemtype. newInstance() on the entry
		// found gives this page its own wizard object.
		final ILanguageWizard wizardInstance = getOurWizard().getLanguageWizards().get(getType());
		// A type with no registered wizard is refused. An error dialog is shown, the type is reset
		// to entry 0, and the details are cleared and locked.
		if (wizardInstance == null) {
			Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", Messages.NewPackagingLanguageWizardPage00_Error_NotValid_Type);
			getOurWizard().openErrorDialog(getShell(), status);

			type.item.select(0);
			resetDetails(false);
			return false;
		}

		// The type is locked once a wizard exists for it, so later rebuilds use the same type.
		type.item.setEnabled(false);

		final ILanguageWizard languageWizard = wizardInstance.newInstance();
		getOurWizard().setLanguageWizard(languageWizard);
		try {
			// The language wizard receives the wizard, this page, the defaults choice, the
			// defaults file name and the prefix. The last two are empty unless the from-file
			// choice is set, because the fields are cleared when that choice is left.
			languageWizard.addPages(getOurWizard(), this, isSetDefaults(), getDefaultsFileName(), getDefaultsPrefix());
		} catch (Exception e) {
			// Any exception while adding pages undoes the partial build before it is reported, so
			// no half-registered language wizard remains attached.
			Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", Messages.NewPackagingLanguageWizardPage00_Error_Adding_Pages, e);
			getOurWizard().setLanguageWizard(null);
			getOurWizard().clearLanguagePages();
			getOurWizard().openErrorDialog(getShell(), status);

			type.item.select(0);
			resetDetails(false);
			return false;
		}

		// Marks the build, so getNextPage does not repeat it and the next addPages call discards
		// it first.
		pagesBuilt = true;

		mnm.leave(pagesBuilt);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean canFlipToNextPage() {
		// Next is offered exactly when the full validation passes.
		return isPageComplete();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getDefaultsFileName() {
		// Empty before the control is created, trimmed text afterwards. The other text getters
		// below follow the same rule.
		return defaultsFileName.item == null ? "" : defaultsFileName.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getDefaultsPrefix() {
		return defaultsPrefix.item == null ? "" : defaultsPrefix.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String GetDescription() {
		return description.item == null ? "" : description.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getFolderAdditional() {
		return folderAdditional.item == null ? "" : folderAdditional.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getFolderPrimary() {
		return folderPrimary.item == null ? "" : folderPrimary.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getId() {
		return id.item == null ? "" : id.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String GetName() {
		return name.item == null ? "" : name.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getPatternAdditional() {
		return patternAdditional.item == null ? "" : patternAdditional.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getPatternPrimary() {
		return patternPrimary.item == null ? "" : patternPrimary.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IImporterAllocationSize.AllocationSize getSize() {
		// Maps the combo text to its label index and then to the enum. Before the combo exists,
		// entry 0 is returned.
		return size.item == null ? IImporterAllocationSize.AllocationSize.get(0) : IImporterAllocationSize.AllocationSize.get(IImporterAllocationSize.AllocationSize.getLabelIndex(size.item.getText().trim()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Itemtype getType() {
		// The selection index is used directly into Itemtype.getArray(). Index 0 stands for no
		// type, as in the type listener.
		return type.item == null ? Itemtype.get(0) : Itemtype.getArray()[type.item.getSelectionIndex()];
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The language pages are built if necessary and added only once, after which the choice controls are disabled.
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	@Override
	public final IWizardPage getNextPage() {
		// Does work only until the language pages are added. If the wizard already holds more than
		// one page, the inherited next page is returned and the flag stays unset, so this check
		// runs again on the next call.
		if (!pagesAdded) {
			if (getOurWizard().getPageCount() > 1) {
				return super.getNextPage();
			}

			// Pages are normally built already by a listener that saw a valid page. This covers
			// the case where none did.
			if (!pagesBuilt) {
				addPages();
			}

			// Once the language pages are appended, the choice and defaults controls are locked to
			// what the pages were built with.
			getOurWizard().addLanguagePages();
			pagesAdded = true;
			setChoicesOff();
		}
		return super.getNextPage();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<IImporterBuildOptionsTreeNode> getOptionsTreeNodes() {
		// Returns the list the tree is showing, which resetOptions clears and refills in place.
		return optionsTreeNodes;
	}

	/**
	 * Returns the wizard I am assigned.
	 * 
	 * @return NewPackagingLanguageWizard
	 */
	public final NewPackagingLanguageWizard getOurWizard() {
		// The cast fails with ClassCastException if the page is hosted by any other wizard type.
		return (NewPackagingLanguageWizard) getWizard();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IProject getProjectHandle() {
		// Builds a workspace handle from the trimmed name. A handle can refer to a project that
		// does not exist, which validateProjectName checks separately.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getProjectName() {
		return projectName.item == null ? "" : projectName.item.getText().trim(); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IImporterProperties getProperties() {
		return properties;
	}

	/**
	 * Returns True if this page has validated complete.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isPageComplete() {
		// Every completeness query runs the whole validation again, and that also rewrites the
		// page's error message.
		return validate();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isSetChoice() {
		// True when any of the three choice buttons is checked. Before the buttons exist, each of
		// them reports false.
		if (isSetDefaults() || isSetDefaultsFromFile() || isSetDefineNew()) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isSetDefaults() {
		return defaults.item == null ? false : defaults.item.getSelection();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isSetDefaultsFromFile() {
		return defaultsFromFile.item == null ? false : defaultsFromFile.item.getSelection();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isSetDefineNew() {
		return defineNew.item == null ? false : defineNew.item.getSelection();
	}

	/**
	 * Resets the Details and Options Group controls depending on whether the project is valid.
	 * 
	 * @param enable
	 *            if the elements are to be enabled controls or not
	 */
	private final void resetDetails(boolean enable) {
		// The combo and button selections are reset directly. A setSelection call made by the code
		// sends no selection event, so the choice listeners do not rebuild pages here.
		size.item.select(0);

		defineNew.item.setSelection(false);
		defaults.item.setSelection(false);
		defaultsFromFile.item.setSelection(false);

		// The prefix and file listeners are detached while the text is cleared, so the empty text
		// does not trigger validate and addPages.
		defaultsPrefix.item.removeModifyListener(defaultsPrefix.mlnr);
		defaultsPrefix.item.setText("");
		defaultsPrefix.item.addModifyListener(defaultsPrefix.mlnr);
		defaultsFileName.item.removeModifyListener(defaultsFileName.mlnr);
		defaultsFileName.item.setText("");
		defaultsFileName.item.addModifyListener(defaultsFileName.mlnr);

		// Enabling opens up the size and the three choices. The prefix and file name stay disabled
		// until the from-file choice is checked.
		if (enable) {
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
		// The options tree follows the same flag. Enabling shows the current language wizard's
		// node, if there is one.
		resetOptions(enable);
	}

	/**
	 * Reset the Build Options view from the Language Specific Wizard, if it has been identified.
	 * 
	 * @param enable
	 *            if the Options Group Tree View is to be enabled or not
	 */
	private final void resetOptions(boolean enable) {
		// The list is always cleared first. With enable false, or with no language wizard yet, the
		// tree ends up empty.
		optionsTreeNodes.clear();
		if (enable) {
			ILanguageWizard wizard = getOurWizard().getLanguageWizard();
			if (wizard != null) {
				// Only the single root node from the language wizard is added.
				optionsTreeNodes.add(wizard.getBuildOptionsTreeNode());
			}
		}

		// The null checks let this run before the options group has been created.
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
	 * Disables the choice controls once the language pages have been added.
	 */
	private final void setChoicesOff() {
		// Only disables the controls. Selections and text are kept, because they were already
		// passed to the language wizard.
		defineNew.item.setEnabled(false);
		defaults.item.setEnabled(false);
		defaultsFromFile.item.setEnabled(false);

		defaultsPrefix.item.removeModifyListener(defaultsPrefix.mlnr);
		defaultsPrefix.item.setEnabled(false);
		defaultsPrefix.item.addModifyListener(defaultsPrefix.mlnr);

		defaultsFileName.item.removeModifyListener(defaultsFileName.mlnr);
		defaultsFileName.item.setEnabled(false);
		defaultsFileName.item.addModifyListener(defaultsFileName.mlnr);
		defaultsFileName.browse.setEnabled(false);
	}

	/**
	 * Clears and hides the "Default" Details for "Default from File"
	 */
	private final void setDefaultsFromFileOff() {
		// The text is cleared with the listener detached, so clearing does not start a validation
		// and rebuild. Label, field and browse button are hidden and disabled together.
		defaultsPrefix.label.setEnabled(false);
		defaultsPrefix.label.setVisible(false);
		defaultsPrefix.item.removeModifyListener(defaultsPrefix.mlnr);
		defaultsPrefix.item.setText("");
		defaultsPrefix.item.setEnabled(false);
		defaultsPrefix.item.setVisible(false);
		defaultsPrefix.item.addModifyListener(defaultsPrefix.mlnr);

		defaultsFileName.label.setEnabled(false);
		defaultsFileName.label.setVisible(false);
		defaultsFileName.item.removeModifyListener(defaultsFileName.mlnr);
		defaultsFileName.item.setText("");
		defaultsFileName.item.setEnabled(false);
		defaultsFileName.item.setVisible(false);
		defaultsFileName.item.addModifyListener(defaultsFileName.mlnr);
		defaultsFileName.browse.setEnabled(false);
		defaultsFileName.browse.setVisible(false);
	}

	/**
	 * Enables and shows the "Default" Details for "Default from File"
	 */
	private final void setDefaultsFromFileOn() {
		// Shows the fields without clearing them. Their text was emptied when they were last
		// hidden or by resetDetails.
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
	 * {@inheritDoc}
	 */
	@Override
	public final void setProject(IProject p) {
		// Takes effect when setProjectName runs, which createControl does once the controls exist.
		project = p;
	}

	/**
	 * Sets the Project Name and initiates the validation for page completeness.
	 */
	@Override
	public final void setProjectName() {
		// Does nothing until both a preset project and the field exist. Setting the text fires the
		// project-name listener; the field and browse button are then disabled so the preset
		// project cannot be changed.
		if (project != null && projectName.item != null) {
			projectName.item.setText(project.getName());
			projectName.item.setEnabled(false);
			projectName.browse.setEnabled(false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setProperties(IImporterProperties p) {
		properties = p;
	}

	/**
	 * Set Focus on this Wizard Page
	 * 
	 * @param visible
	 *            True if the page becomes visible
	 */
	@Override
	public final void setVisible(final boolean visible) {
		super.setVisible(visible);

		// Focus goes to the type combo when a project was preset, and otherwise to the project
		// name.
		if (visible) {
			if (project != null && projectName.item != null) {
				type.item.setFocus();
			} else {
				projectName.item.setFocus();
			}
		}
	}

	/**
	 * Returns True if all the elements of the pges have been validated as "Complete".
	 * 
	 * @return boolean True if all elements are within specification, otherwise False.
	 */
	@Override
	public final boolean validate() {

		// Checks run in the order of the page and stop at the first failure, so only that field's
		// message is shown and the fields after it are not checked.
		if (!validateProjectName()) {
			return false;
		}

		// Type, then the general fields, then the details. A choice, and for the from-file choice
		// a prefix and a readable file, must be present before the page counts as complete.
		if (!validateType()) {
			return false;
		}
		if (!validateId()) {
			return false;
		}
		if (!validateName()) {
			return false;
		}
		if (!validateDescription()) {
			return false;
		}
		if (!validatePatternPrimary()) {
			return false;
		}
		if (!validatePatternAdditional()) {
			return false;
		}
		if (!validateFolderPrimary()) {
			return false;
		}
		if (!validateFolderAdditional()) {
			return false;
		}

		if (!validateSize()) {
			return false;
		}
		if (!validateDefineNew()) {
			return false;
		}
		if (!validateDefaultsPrefix()) {
			return false;
		}
		if (!validateDefaultsFileName()) {
			return false;
		}

		return true;
	}

	/**
	 * Validate "Default" Details: Defaults File Name
	 * 
	 * @return boolean
	 */
	private final boolean validateDefaultsFileName() {
		// Checked only when the from-file choice is set: first non-blank, then the path must name
		// a file that can be read. Example: a path to a missing file passes the non-blank check,
		// fails canRead and shows the not-valid message.
		if (isSetDefaultsFromFile() && !validateNonBlank(defaultsFileName, getDefaultsFileName(), NonEmpty_DefaultsFileName)) {
			return false;
		}
		if (isSetDefaultsFromFile() && getDefaultsFileName() != null && !(new File(getDefaultsFileName()).canRead())) {
			setItemMessage(defaultsFileName.deco, Messages.NewPackagingLanguageWizardPage00_Error_NotValid_DefaultsFileName);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_NotValid_DefaultsFileName);
			setMessage(null);
			return false;
		}
		return validateClear(defaultsFileName);
	}

	/**
	 * Validate "Default" Details: Packaging Defaults Prefix
	 * 
	 * @return boolean
	 */
	private final boolean validateDefaultsPrefix() {
		// Checked only when the from-file choice is set: non-blank first, then
		// Verification.isDatasetName on the trimmed prefix.
		if (isSetDefaultsFromFile() && !validateNonBlank(defaultsPrefix, getDefaultsPrefix(), NonEmpty_DefaultsPrefix)) {
			return false;
		}
		if (isSetDefaultsFromFile() && !Verification.isDatasetName(getDefaultsPrefix())) {
			setItemMessage(defaultsPrefix.deco, Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_DefaultsPrefix);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_DefaultsPrefix);
			setMessage(null);
			return false;
		}
		return validateClear(defaultsPrefix);
	}

	/**
	 * Validate "Default" Details: Define New Packaging vs Defaults or Defaults in File
	 * 
	 * @return boolean
	 */
	private final boolean validateDefineNew() {
		// Fails unless one of the three choices is checked. The boolean from isSetChoice() is the
		// value handed to validateNonBlank.
		return validateNonBlank(defineNew, isSetChoice(), NonEmpty_Choice);
	}

	/**
	 * Validate Packaging Description
	 * <p>
	 * Does: Pass-thru
	 * 
	 * @return boolean
	 */
	private final boolean validateDescription() {
		return validateClear(description);
	}

	/**
	 * Validate Packaging Folder: Additional Folders (Comma Separated List)
	 * 
	 * @return boolean
	 */
	private final boolean validateFolderAdditional() {
		// A blank list means no additional folders and passes. Otherwise each comma-separated
		// piece must pass isAlphaNumeric. String.split drops trailing empty pieces, so src,lib, is
		// checked as src and lib.
		if (Verification.isNonBlank(getFolderAdditional())) {
			String[] folders = getFolderAdditional().split(",");
			for (String folder : folders) {
				if (!Verification.isAlphaNumeric(folder)) {
					setItemMessage(folderAdditional.deco, Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_FolderAdditional);
					setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_FolderAdditional);
					setMessage(null);
					return false;
				}
			}
		}
		return validateClear(folderAdditional);
	}

	/**
	 * Validate Packaging Folder: Primary Folder
	 * 
	 * @return boolean
	 */
	private final boolean validateFolderPrimary() {
		// Non-blank first, then Verification.isAlphaNumeric on the whole trimmed value.
		if (!validateNonBlank(folderPrimary, getFolderPrimary(), NonEmpty_FolderPrimary)) {
			return false;
		}
		if (!Verification.isAlphaNumeric(getFolderPrimary())) {
			setItemMessage(folderPrimary.deco, Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_FolderPrimary);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_FolderPrimary);
			setMessage(null);
			return false;
		}
		return validateClear(folderPrimary);
	}

	/**
	 * Validate Packaging Identifier
	 * <p>
	 * Does: Alphanumeric
	 * 
	 * @return boolean
	 */
	private final boolean validateId() {
		// Non-blank first, then Verification.isAlphaAlphaNumeric on the trimmed id.
		if (!validateNonBlank(id, getId(), NonEmpty_Id)) {
			return false;
		}
		if (!Verification.isAlphaAlphaNumeric(getId())) {
			setItemMessage(id.deco, Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_Id);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_Id);
			setMessage(null);
			return false;
		}
		return validateClear(id);
	}

	/**
	 * Validate Packaging Name
	 * <p>
	 * Does: Pass-thru
	 * 
	 * @return boolean
	 */
	private final boolean validateName() {
		// Any name is accepted, and the result of validateClear is returned.
		return validateClear(name);
	}

	/**
	 * Validate Packaging Pattern: Additional Patterns (Comma Separated List)
	 * 
	 * @return boolean
	 */
	private final boolean validatePatternAdditional() {
		// Same rule as the additional folders. A blank list passes, and each comma-separated piece
		// must pass isAlphaNumeric.
		if (Verification.isNonBlank(getPatternAdditional())) {
			String[] patterns = getPatternAdditional().split(",");
			for (String pattern : patterns) {
				if (!Verification.isAlphaNumeric(pattern)) {
					setItemMessage(patternAdditional.deco, Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_PatternAdditional);
					setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_PatternAdditional);
					setMessage(null);
					return false;
				}
			}
		}
		return validateClear(patternAdditional);
	}

	/**
	 * Validate Packaging Pattern: Primary
	 * 
	 * @return boolean
	 */
	private final boolean validatePatternPrimary() {
		// The only check is Verification.isAlphaNumeric on the trimmed pattern.
		if (!Verification.isAlphaNumeric(getPatternPrimary())) {
			setItemMessage(patternPrimary.deco, Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_PatternPrimary);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_PatternPrimary);
			setMessage(null);
			return false;
		}
		return validateClear(patternPrimary);
	}

	/**
	 * Validate Project Name
	 * <p>
	 * Does: non-blank, cannot have spaces, valid project name, must be an existing Eclipse Project without the packaging nature
	 * 
	 * @return boolean
	 */
	private final boolean validateProjectName() {
		// Checks run in this order: blank, spaces, workspace name rules, existence, then the
		// packaging nature. The handle is only created once the name is legal.
		if (!validateNonBlank(projectName, getProjectName(), NonEmpty_ProjectName)) {
			return false;
		}
		// Example: the name my project fails here, before the workspace name check runs.
		if (getProjectName().indexOf(' ') > -1) {
			setItemMessage(projectName.deco, Messages.NewPackagingLanguageWizardPage00_Error_HasSpace_ProjectName);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_HasSpace_ProjectName);
			setMessage(null);
			return false;
		}
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IStatus nameStatus = workspace.validateName(getProjectName(), IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setItemMessage(projectName.deco, nameStatus.getMessage());
			setErrorMessage(nameStatus.getMessage());
			setMessage(null);
			return false;
		}

		// This local variable hides the field of the same name. It is the handle for the typed
		// name, not the preset project.
		final IProject project = getProjectHandle();
		if (!project.exists()) {
			setItemMessage(projectName.deco, Messages.NewPackagingLanguageWizardPage00_Error_NotExist_ProjectName);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_NotExist_ProjectName);
			setMessage(null);
			return false;
		}
		try {
			// A project that already has the packaging nature is refused.
			if (project.hasNature(ZPackagingNature.ID)) {
				setItemMessage(projectName.deco, Messages.NewPackagingLanguageWizardPage00_Error_NotValid_ProjectName);
				setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_NotValid_ProjectName);
				setMessage(null);
				return false;
			}
		} catch (CoreException ce) {
			Activator.log(ce);
			setItemMessage(projectName.deco, Messages.NewPackagingLanguageWizardPage00_Error_External_ProjectName);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_External_ProjectName);
			setMessage(null);
			return false;
		}
		return validateClear(projectName);
	}

	/**
	 * Validate "Default" Details: Packaging Allocation Size
	 * 
	 * @return boolean
	 */
	private final boolean validateSize() {
		// The enum from getSize() is the value handed to validateNonBlank.
		return validateNonBlank(size, getSize(), NonEmpty_Size);
	}

	/**
	 * Validate Packaging Language Type
	 * 
	 * @return boolean
	 */
	private final boolean validateType() {
		// The Itemtype from getType() is the value handed to validateNonBlank.
		return validateNonBlank(type, getType(), NonEmpty_Type);
	}

}
