/*
 * Builds and drives a JFace wizard page for defining a new packaging language in a workspace
 * project that carries the zPackaging nature. Entering or browsing to a valid project loads its
 * packaging properties, hands them to the owning NewPackagingLanguageWizard and unlocks the
 * general fields. Picking a language type fills the identifier, name, description, primary pattern
 * and primary folder. Once one of three setup choices is ticked and validate() passes, addPages()
 * asks the type's ILanguageWizard to build its own pages, and resetOptions() shows that wizard's
 * build options in a tree. getNextPage() appends the built pages to the wizard on the first move
 * forward and then locks the choices. Every field listener funnels into validate(), which runs the
 * field checks in a fixed order and leaves the page message to the first check that fails.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.DialogItemCombo;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBrowse;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemClear;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.ui.ILanguageWizard;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingBuildOptionsContentProvider;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingBuildOptionsLabelProvider;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingBuildOptionsListener;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingBuildOptionsTreeNode;
import com.ibm.team.enterprise.smpe.ui.elements.ZComponentIResourceLabelProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.repository.common.util.NLS;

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
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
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
 * Represents the Common Packaging new Language wizard page 00.
 * 
 */
public class NewPackagingLanguageWizardPage00 extends WizardPage {

	/**
	 * Label and value widths passed to the project group's create call.
	 */
	private final static int PROJECT_GROUP_LABEL_WIDTH = 150;
	private final static int PROJECT_GROUP_VALUE_WIDTH = 364;

	/**
	 * Label and value widths shared by every item in the general group.
	 */
	private final static int GENERAL_GROUP_LABEL_WIDTH = 150;
	private final static int GENERAL_GROUP_VALUE_WIDTH = 350;

	/**
	 * Label and value widths shared by every item in the details group.
	 */
	private final static int DETAILS_GROUP_LABEL_WIDTH = 200;
	private final static int DETAILS_GROUP_VALUE_WIDTH = 300;

	/**
	 * Number of tree rows the options tree is sized for, besides a header row and a half-row
	 * margin; see the height hint in createControlOptionsGroup.
	 */
	private final static int OPTIONS_GROUP_VIEWER_ROWS = 7;

	// Persistent items.
	protected final DialogTextItemBrowse projectName = new DialogTextItemBrowse();
	/**
	 * Combo over Itemtype labels; its selection index also indexes Itemtype.getArray(). Index 0 is
	 * handled as "no type" by the listener and is the value every reset selects.
	 */
	private final DialogComboItem languageType = new DialogComboItem();
	/**
	 * Editable only after a valid project; its stored listener rederives name, primary pattern and
	 * primary folder on each edit.
	 */
	private final DialogTextItem languageId = new DialogTextItem();
	private final DialogTextItem languageName = new DialogTextItem();
	private final DialogTextItem languageDescription = new DialogTextItem();
	/**
	 * Filled from the language id and never made editable by this class, so besides the id, only
	 * its clear button changes it.
	 */
	private final DialogTextItemClear languagePatternPrimary = new DialogTextItemClear();
	private final DialogTextItem languagePatternAdditional = new DialogTextItem();
	/**
	 * Also read-only; mirrors the trimmed language id in its original case.
	 */
	private final DialogTextItem languageFolderPrimary = new DialogTextItem();
	private final DialogTextItem languageFolderAdditional = new DialogTextItem();
	private final DialogComboItem languageSize = new DialogComboItem();
	/**
	 * The three choice check buttons are kept mutually exclusive by their listeners: ticking one
	 * unticks and disables the other two.
	 */
	private final DialogButtonItem languageDefineNew = new DialogButtonItem();
	private final DialogButtonItem languageDefaults = new DialogButtonItem();
	private final DialogButtonItem languageDefaultsFromFile = new DialogButtonItem();
	/**
	 * Prefix and file name inputs stay hidden until "defaults from file" is ticked, and are
	 * cleared whenever that choice is dropped.
	 */
	private final DialogTextItem languageDefaultsPrefix = new DialogTextItem();
	private final DialogTextItemBrowse languageDefaultsFileName = new DialogTextItemBrowse();

	// Non-persistent items not managed by a DialogItem.

	private Tree optionsTree;
	/**
	 * Viewer whose input is optionsTreeNodes; resetOptions re-sets that same list to make it
	 * re-read the content.
	 */
	private TreeViewer optionsTreeViewer;

	// Non-persistent local items.
	private boolean pagesAdded;
	/**
	 * True after a successful addPages; the next addPages call first discards the previous
	 * language wizard and its pages.
	 */
	private boolean pagesBuilt;

	// Non-persistent helpers items.
	private FormToolkit toolkit;

	// Non-persistent items squirreled away for the lifetime of this page.
	private IProject project;
	/**
	 * Non-null only after a project name has passed validation; the project listener uses it to
	 * undo the enabled state just once when the name turns invalid.
	 */
	private IPackagingProjectProperties projectProperties;
	/**
	 * Root nodes for the options tree; resetOptions clears it and adds the current language
	 * wizard's single node when one is available.
	 */
	private final List<PackagingBuildOptionsTreeNode> optionsTreeNodes = new ArrayList<PackagingBuildOptionsTreeNode>();

	/**
	 * Setup the Common Packaging new Language wizard page 00.
	 * 
	 * @param pageName the String containing the page name.
	 */
	public NewPackagingLanguageWizardPage00(final String pageName) {
		super(pageName);
		// A new page starts incomplete; only validate() results move it forward.
		setPageComplete(false);
	}

	@Override
	public final void createControl(final Composite parent) {

		// The toolkit must exist before the groups are built, because the details spacer, the
		// options tree and the restore link are all created through it.
		toolkit = new FormToolkit(Display.getDefault());
		toolkit.setBackground(null);

		// Dialog units must be computed from the parent font before any layout sizing that relies
		// on them.
		initializeDialogUnits(parent);

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Binds the page to its context help entry.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.enterprise.smpe.ui.wizard_zpackagingnewlanguagepage00");

		// All four groups must exist before setProjectName runs: filling the project name fires
		// its modify listener, which touches the type combo, the general fields, the details items
		// and the options tree.
		createControlProjectGroup(composite);
		createControlGeneralGroup(composite);
		createControlDetailsGroup(composite);
		createControlOptionsGroup(composite);
		setProjectName();
		// The listener fired by setProjectName may have completed the page or set messages; these
		// calls make the page always open incomplete and with no message.
		setPageComplete(false);
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);

	}

	/**
	 * Lays out the project row: a name field plus a browse button whose listeners publish the
	 * chosen project to the wizard.
	 */
	private final void createControlProjectGroup(final Composite parent) {

		GridLayout gridLayout;

		// Build the project group layout with three columns.
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;

		// Build the project group.
		final Composite projectGroup = new Composite(parent, SWT.NONE);
		projectGroup.setLayout(gridLayout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Build the project group content.
		projectName.create(projectGroup, Messages.NewPackagingLanguageWizardPage00_Label_ProjectName, "", PROJECT_GROUP_LABEL_WIDTH,
				PROJECT_GROUP_VALUE_WIDTH);

		// Add listeners.

		// This is the value for project name.
		projectName.item.addModifyListener(new ModifyListener() {
			// On a valid name, loads the project's packaging properties, pushes project, name and
			// properties to the wizard, unlocks the general fields and enables the details.
			// Primary pattern and folder stay read-only because they are derived from the id.
			public void modifyText(final ModifyEvent e) {
				if (validateProjectName()) {
					// Properties must be loaded before the language type listener runs, since it
					// reads the product id from them.
					projectProperties = PackagingUtilities.getProjectProperties(getProjectHandle());
					getOurWizard().setProject(getProjectHandle());
					getOurWizard().setProjectName(getProjectName());
					getOurWizard().setProjectProperties(projectProperties);
					languageType.item.setEnabled(true);
					languageId.item.setEditable(true);
					languageName.item.setEditable(true);
					languageDescription.item.setEditable(true);
					languagePatternAdditional.item.setEditable(true);
					languageFolderAdditional.item.setEditable(true);
					resetDetails(true);
				} else {
					// Runs the teardown only on the first transition from valid to invalid; while
					// already invalid each keystroke just revalidates.
					if (projectProperties != null) {
						projectProperties = null;
						getOurWizard().setProject(null);
						getOurWizard().setProjectName(null);
						getOurWizard().setProjectProperties(null);
						// Back to the "no type" entry so a later valid project starts from an
						// unselected type.
						languageType.item.select(0);
						languageType.item.setEnabled(false);
						languageId.item.setEditable(false);
						languageName.item.setEditable(false);
						languageDescription.item.setEditable(false);
						languagePatternAdditional.item.setEditable(false);
						languageFolderAdditional.item.setEditable(false);
						resetDetails(false);
					}
				}
				// Recomputed on every keystroke, valid or not, so the page cannot stay complete
				// after the name breaks.
				setPageComplete(validate());
			}
		});

		// This is the ellipsis for project name.
		projectName.browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Offers only the projects returned by PackagingUtilities.getPackagingProjects,
				// one at a time; cancel leaves the first result null and the field unchanged.
				final ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new ZComponentIResourceLabelProvider());
				// Filtering in the dialog is case-sensitive.
				dialog.setIgnoreCase(false);
				dialog.setTitle(Messages.NewPackagingLanguageWizardPage00_Select_Project_Label);
				dialog.setMessage(Messages.NewPackagingLanguageWizardPage00_Select_Project_Descritpion);
				dialog.setEmptyListMessage(Messages.NewPackagingLanguageWizardPage00_Select_Project_Empty);
				dialog.setMultipleSelection(false);
				dialog.setElements(PackagingUtilities.getPackagingProjects());
				dialog.open();
				final Object result = dialog.getFirstResult();
				if (result != null) {
					// Writing the text fires the modify listener above, so a picked project is
					// validated and loaded exactly like a typed one.
					projectName.item.setText(((IProject) result).getName());
				}
			}
		});

	}

	/**
	 * Builds the language type combo and the derived text fields; each field listener ends in a
	 * validate() call that sets page completion.
	 */
	private final void createControlGeneralGroup(final Composite parent) {

		// A separator sits between the project group and this group.
		GridTools.createSeparator(parent);

		GridLayout gridLayout;

		// Build the general group layout with three columns.
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;

		// Build the general group.
		final Composite generalGroup = new Composite(parent, SWT.NONE);
		generalGroup.setLayout(gridLayout);
		generalGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Build the general group content.
		languageType.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageType,
				new DialogItemCombo(Itemtype.getLabels(), SWT.NONE), Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageType,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageType, GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		// Stays disabled until the project listener sees a valid project.
		languageType.item.setEnabled(false);
		// This is the value for language type.
		languageType.item.addModifyListener(new ModifyListener() {
			// A real type fills id, name, description, primary pattern and primary folder in one
			// pass; index 0 empties the id, name, description and the additional fields and
			// disables the details.
			public void modifyText(final ModifyEvent e) {
				if (languageType.item.getSelectionIndex() != 0) {
					getOurWizard().setLanguageType(getLanguageType());
					// The stored listeners are detached first; otherwise setting the id would
					// rederive name, pattern and folder again, and every write would trigger its
					// own validate() with half-filled fields.
					languageId.item.removeModifyListener(languageId.mlnr);
					languageName.item.removeModifyListener(languageName.mlnr);
					languageDescription.item.removeModifyListener(languageDescription.mlnr);
					languagePatternPrimary.item.removeModifyListener(languagePatternPrimary.mlnr);
					languageFolderPrimary.item.removeModifyListener(languageFolderPrimary.mlnr);
					languageId.item.setText(getLanguageType().getName());
					// Requires projectProperties to be set; the combo is enabled only after the
					// project listener has loaded them.
					languageName.item.setText(NLS.bind(Messages.NewPackagingLanguageWizardPage00_Pattern_LanguageName, projectProperties
							.getProductId(), languageId.item.getText().trim()));
					languageDescription.item.setText(NLS.bind(Messages.NewPackagingLanguageWizardPage00_Pattern_LanguageDescription,
							getLanguageType().getLiteral()));
					// Example: an id of "Abc" gives primary pattern "abc" and primary folder
					// "Abc".
					languagePatternPrimary.item.setText(languageId.item.getText().trim().toLowerCase());
					languageFolderPrimary.item.setText(languageId.item.getText().trim());
					languageId.item.addModifyListener(languageId.mlnr);
					languageName.item.addModifyListener(languageName.mlnr);
					languageDescription.item.addModifyListener(languageDescription.mlnr);
					languagePatternPrimary.item.addModifyListener(languagePatternPrimary.mlnr);
					languageFolderPrimary.item.addModifyListener(languageFolderPrimary.mlnr);
					// Resets size, choices and the options tree for the new type and enables them.
					resetDetails(true);
				} else {
					getOurWizard().setLanguageType(null);
					languageId.item.removeModifyListener(languageId.mlnr);
					languageName.item.removeModifyListener(languageName.mlnr);
					languageDescription.item.removeModifyListener(languageDescription.mlnr);
					languagePatternPrimary.item.removeModifyListener(languagePatternPrimary.mlnr);
					languageFolderPrimary.item.removeModifyListener(languageFolderPrimary.mlnr);
					languageId.item.setText("");
					languageName.item.setText("");
					languageDescription.item.setText("");
					languagePatternAdditional.item.setText("");
					languageFolderAdditional.item.setText("");
					languageId.item.addModifyListener(languageId.mlnr);
					languageName.item.addModifyListener(languageName.mlnr);
					languageDescription.item.addModifyListener(languageDescription.mlnr);
					languagePatternPrimary.item.addModifyListener(languagePatternPrimary.mlnr);
					languageFolderPrimary.item.addModifyListener(languageFolderPrimary.mlnr);
					resetDetails(false);
				}
				// One validation after all writes, with the listeners reattached, decides
				// completion.
				setPageComplete(validate());
			}
		});

		// Pads the row to the three-column grid; items with their own button column, such as the
		// clearable pattern, are not followed by one.
		GridTools.createPlaceholder(generalGroup);

		languageId.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageId, "", GENERAL_GROUP_LABEL_WIDTH,
				GENERAL_GROUP_VALUE_WIDTH);
		languageId.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageId,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageId);
		// Read-only until a valid project is entered.
		languageId.item.setEditable(false);
		// This is the value for language id.
		languageId.item.addModifyListener(languageId.mlnr = new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				// Rederives name, primary pattern and primary folder from the trimmed id on every
				// edit; each write fires that field's own listener, which revalidates.
				languageName.item.setText(NLS.bind(Messages.NewPackagingLanguageWizardPage00_Pattern_LanguageName, projectProperties
						.getProductId(), languageId.item.getText().trim()));
				languagePatternPrimary.item.setText(languageId.item.getText().trim().toLowerCase());
				languageFolderPrimary.item.setText(languageId.item.getText().trim());
				setPageComplete(validate());
			}
		});

		GridTools.createPlaceholder(generalGroup);

		languageName.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageName, "", GENERAL_GROUP_LABEL_WIDTH,
				GENERAL_GROUP_VALUE_WIDTH);
		languageName.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageName,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageName);
		languageName.item.setEditable(false);
		// This is the value for language name.
		languageName.item.addModifyListener(languageName.mlnr = new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				setPageComplete(validate());
			}
		});

		GridTools.createPlaceholder(generalGroup);

		languageDescription.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageDescription, "",
				GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		languageDescription.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageDescription,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageDescription);
		languageDescription.item.setEditable(false);
		// This is the value for language description.
		languageDescription.item.addModifyListener(languageDescription.mlnr = new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				setPageComplete(validate());
			}
		});

		GridTools.createPlaceholder(generalGroup);

		languagePatternPrimary.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguagePatternPrimary, "",
				Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguagePatternPrimary,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguagePatternPrimary, GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		// Never made editable by this class; its value comes from the id or from the clear button.
		languagePatternPrimary.item.setEditable(false);
		// This is the value for language pattern primary.
		languagePatternPrimary.item.addModifyListener(languagePatternPrimary.mlnr = new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				setPageComplete(validate());
			}
		});
		// This is the clear button for language pattern primary.
		languagePatternPrimary.clear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Empties the pattern directly; validateLanguagePatternPrimary then decides
				// whether an empty pattern is accepted.
				languagePatternPrimary.item.setText("");
				setPageComplete(validate());
			}
		});

		languagePatternAdditional.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguagePatternAdditional, "",
				GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		languagePatternAdditional.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguagePatternAdditional,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguagePatternAdditional);
		languagePatternAdditional.item.setEditable(false);
		// This is the value for language pattern additional.
		languagePatternAdditional.item.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				setPageComplete(validate());
			}
		});

		GridTools.createPlaceholder(generalGroup);

		languageFolderPrimary.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageFolderPrimary, "",
				GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		languageFolderPrimary.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageFolderPrimary,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageFolderPrimary);
		// Read-only for the same reason as the primary pattern: it follows the id.
		languageFolderPrimary.item.setEditable(false);
		// This is the value for language folder primary.
		languageFolderPrimary.item.addModifyListener(languageFolderPrimary.mlnr = new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				setPageComplete(validate());
			}
		});

		GridTools.createPlaceholder(generalGroup);

		languageFolderAdditional.create(generalGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageFolderAdditional, "",
				GENERAL_GROUP_LABEL_WIDTH, GENERAL_GROUP_VALUE_WIDTH);
		languageFolderAdditional.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageFolderAdditional,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageFolderAdditional);
		languageFolderAdditional.item.setEditable(false);
		// This is the value for language folder additional.
		languageFolderAdditional.item.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				setPageComplete(validate());
			}
		});

		GridTools.createPlaceholder(generalGroup);

	}

	/**
	 * Builds the size combo, the three choice check buttons and the hidden from-file inputs; a
	 * valid page built here triggers addPages and fills the options tree.
	 */
	private final void createControlDetailsGroup(final Composite parent) {

		GridTools.createSeparator(parent);

		GridLayout gridLayout;

		// Build the details group layout with three columns.
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;

		// Build the details group.
		final Composite detailsGroup = new Composite(parent, SWT.NONE);
		detailsGroup.setLayout(gridLayout);
		detailsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Build the details group content.
		languageSize.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageSize,
				new DialogItemCombo(IPackagingVariables.LanguageSize.getLabels(), SWT.NONE), Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageSize,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageSize, DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);
		// Disabled until resetDetails(true) runs after a project or type becomes valid.
		languageSize.item.setEnabled(false);
		// This is the value for language size.
		languageSize.item.addModifyListener(new ModifyListener() {
			// Only a fully valid page builds language pages and refreshes the options; on failure
			// completion keeps whatever value it had before.
			public void modifyText(final ModifyEvent e) {
				if (validate()) {
					setPageComplete(true);
					addPages();
					resetOptions(true);
				}
			}
		});

		GridTools.createPlaceholder(detailsGroup);

		// Vertical gap before the choice buttons.
		GridTools.createSpacer(toolkit, detailsGroup, 3, 3);

		languageDefineNew.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageDefineNew, false,
				Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageDefineNew,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageDefineNew, DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);
		// Enabled only by resetDetails(true) or by unticking another choice.
		languageDefineNew.item.setEnabled(false);
		// This is the value for language define new.
		languageDefineNew.item.addSelectionListener(new SelectionAdapter() {
			// Ticking clears and disables the other two choices and hides the from-file inputs;
			// unticking re-enables the others and empties the options tree. Either way, a page
			// that still validates rebuilds its pages.
			public void widgetSelected(final SelectionEvent e) {
				if (languageDefineNew.item.getSelection()) {
					languageDefaults.item.setSelection(false);
					languageDefaults.item.setEnabled(false);
					// Clears prefix and file name with their listeners detached, so hiding them
					// does not trigger a validate or addPages.
					setDefaultsFromFileOff();
					languageDefaultsFromFile.item.setSelection(false);
					languageDefaultsFromFile.item.setEnabled(false);
				} else {
					languageDefaults.item.setEnabled(true);
					languageDefaultsFromFile.item.setEnabled(true);
					// With no choice left, validateLanguageDefineNew will fail, so the old options
					// are dropped here rather than by a rebuild.
					resetOptions(false);
				}
				if (validate()) {
					setPageComplete(true);
					addPages();
					// addPages discards the previously built pages first, so switching choices
					// always rebuilds from scratch.
					resetOptions(true);
				}
			}
		});

		GridTools.createPlaceholder(detailsGroup);

		languageDefaults.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageDefaults, false,
				Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageDefaults,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageDefaults, DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);
		languageDefaults.item.setEnabled(false);
		// This is the value for language defaults.
		languageDefaults.item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Same exclusion logic as define-new, with the defaults checkbox as the ticked
				// one.
				if (languageDefaults.item.getSelection()) {
					languageDefineNew.item.setSelection(false);
					languageDefineNew.item.setEnabled(false);
					setDefaultsFromFileOff();
					languageDefaultsFromFile.item.setSelection(false);
					languageDefaultsFromFile.item.setEnabled(false);
				} else {
					languageDefineNew.item.setEnabled(true);
					languageDefaultsFromFile.item.setEnabled(true);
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

		languageDefaultsFromFile.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageDefaultsFromFile, false,
				Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageDefaultsFromFile,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageDefaultsFromFile, DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);
		languageDefaultsFromFile.item.setEnabled(false);
		// This is the value for language defaults from file.
		languageDefaultsFromFile.item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Ticking shows the prefix and file name inputs; validation will then demand both,
				// so pages are not built until they are filled.
				if (languageDefaultsFromFile.item.getSelection()) {
					languageDefineNew.item.setSelection(false);
					languageDefineNew.item.setEnabled(false);
					languageDefaults.item.setSelection(false);
					languageDefaults.item.setEnabled(false);
					setDefaultsFromFileOn();
				} else {
					languageDefineNew.item.setEnabled(true);
					languageDefaults.item.setEnabled(true);
					// Hides and empties the inputs so a later choice does not see a stale prefix
					// or file name.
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

		languageDefaultsPrefix.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageDefaultsPrefix, "",
				DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);
		languageDefaultsPrefix.addHelp(Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageDefaultsPrefix,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageDefaultsPrefix);
		// Hidden and disabled until setDefaultsFromFileOn reveals it.
		languageDefaultsPrefix.label.setEnabled(false);
		languageDefaultsPrefix.label.setVisible(false);
		languageDefaultsPrefix.item.setEnabled(false);
		languageDefaultsPrefix.item.setVisible(false);
		// This is the value for language defaults prefix.
		languageDefaultsPrefix.item.addModifyListener(languageDefaultsPrefix.mlnr = new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				if (validate()) {
					setPageComplete(true);
					addPages();
					resetOptions(true);
				}
			}
		});

		GridTools.createPlaceholder(detailsGroup);

		languageDefaultsFileName.create(detailsGroup, Messages.NewPackagingLanguageWizardPage00_Label_LanguageDefaultsFileName, "",
				Messages.NewPackagingLanguageWizardPage00_HelpLbl_LanguageDefaultsFileName,
				Messages.NewPackagingLanguageWizardPage00_HelpTxt_LanguageDefaultsFileName, DETAILS_GROUP_LABEL_WIDTH, DETAILS_GROUP_VALUE_WIDTH);
		languageDefaultsFileName.label.setEnabled(false);
		languageDefaultsFileName.label.setVisible(false);
		languageDefaultsFileName.item.setEnabled(false);
		languageDefaultsFileName.item.setVisible(false);
		// Each edit to the path revalidates, which also checks that the file is readable.
		languageDefaultsFileName.item.addModifyListener(languageDefaultsFileName.mlnr = new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				if (validate()) {
					setPageComplete(true);
					addPages();
					resetOptions(true);
				}
			}
		});
		// The browse button is hidden together with its field.
		languageDefaultsFileName.browse.setEnabled(false);
		languageDefaultsFileName.browse.setVisible(false);
		// This is the ellipsis for language defaults file name.
		languageDefaultsFileName.browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Native open dialog; a cancelled dialog returns null and leaves the field as it
				// was.
				final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				final String result = dialog.open();
				if (result != null) {
					// Setting the text fires the file name listener, so a chosen file is validated
					// immediately.
					languageDefaultsFileName.item.setText(result);
				}
			}
		});

	}

	/**
	 * Builds the build-options tree with eight columns and a restore-defaults link; the tree's
	 * content comes from optionsTreeNodes.
	 */
	private final void createControlOptionsGroup(final Composite parent) {

		GridTools.createSeparator(parent);

		GridLayout gridLayout;

		// Build the options group layout with three columns.
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 2;

		// Build the options group.
		final Composite optionsGroup = new Composite(parent, SWT.NONE);
		optionsGroup.setLayout(gridLayout);
		// This group alone fills both directions so the tree absorbs spare height.
		optionsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Build the options group content.
		TreeColumnLayout treeLayout = new TreeColumnLayout();
		// TreeColumnLayout must own a composite that holds only the tree, which is why the tree
		// gets its own wrapper.
		Composite treeComposite = new Composite(optionsGroup, SWT.NONE);
		treeComposite.setLayout(treeLayout);
		optionsTree = toolkit.createTree(treeComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		optionsTree.setLinesVisible(true);
		optionsTree.setHeaderVisible(true);
		optionsTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Register the options listener for mouse down events.
		optionsTree.addListener(SWT.MouseDown, new PackagingBuildOptionsListener());

		// Tree should be given all the space
		final GridData optionsTreeLayoutData = new GridData(GridData.FILL_BOTH);
		optionsTreeLayoutData.widthHint = 600;
		// Half a row of margin, one header row and seven rows. Example: an item height of 20 gives
		// 10 + 20 + 140 = 170 pixels.
		optionsTreeLayoutData.heightHint = optionsTree.getItemHeight() / 2 + optionsTree.getItemHeight() + OPTIONS_GROUP_VIEWER_ROWS
				* optionsTree.getItemHeight();
		// Spans all three columns of the options group.
		optionsTreeLayoutData.horizontalSpan = 3;
		treeComposite.setLayoutData(optionsTreeLayoutData);

		optionsTreeViewer = new TreeViewer(optionsTree);
		optionsTreeViewer.setContentProvider(new PackagingBuildOptionsContentProvider());
		// The viewer holds this same list object; resetOptions mutates it and sets it again.
		optionsTreeViewer.setInput(optionsTreeNodes);
		final PackagingBuildOptionsLabelProvider labelProvider = new PackagingBuildOptionsLabelProvider();

		TreeViewerColumn column0 = new TreeViewerColumn(optionsTreeViewer, SWT.LEFT, 0);
		column0.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Options);
		column0.setLabelProvider(labelProvider);
		// Weights total 100 (30 here plus 10 for each of the seven other columns), so this column
		// takes 30% of the width and each other column 10%.
		treeLayout.setColumnData(column0.getColumn(), new ColumnWeightData(30));

		TreeViewerColumn column1 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 1);
		column1.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Compile);
		column1.setLabelProvider(labelProvider);
		treeLayout.setColumnData(column1.getColumn(), new ColumnWeightData(10));

		TreeViewerColumn column2 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 2);
		column2.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Library);
		column2.setLabelProvider(labelProvider);
		treeLayout.setColumnData(column2.getColumn(), new ColumnWeightData(10));

		TreeViewerColumn column3 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 3);
		column3.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Package);
		column3.setLabelProvider(labelProvider);
		treeLayout.setColumnData(column3.getColumn(), new ColumnWeightData(10));

		TreeViewerColumn column4 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 4);
		column4.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Product);
		column4.setLabelProvider(labelProvider);
		treeLayout.setColumnData(column4.getColumn(), new ColumnWeightData(10));

		TreeViewerColumn column5 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 5);
		column5.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Refresh);
		column5.setLabelProvider(labelProvider);
		treeLayout.setColumnData(column5.getColumn(), new ColumnWeightData(10));

		TreeViewerColumn column6 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 6);
		column6.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Service);
		column6.setLabelProvider(labelProvider);
		treeLayout.setColumnData(column6.getColumn(), new ColumnWeightData(10));

		TreeViewerColumn column7 = new TreeViewerColumn(optionsTreeViewer, SWT.CENTER, 7);
		column7.getColumn().setText(Messages.NewPackagingLanguageWizardPage00_Viewer_Column_Unitfvt);
		column7.setLabelProvider(labelProvider);
		treeLayout.setColumnData(column7.getColumn(), new ColumnWeightData(10));

		// The list is empty at this point unless a wizard was already set, so this mainly sets up
		// the empty tree.
		optionsTreeViewer.refresh();
		optionsTreeViewer.expandAll();
		optionsGroup.pack();

		// This is the restore defaults link for language options.
		final Hyperlink restoreDefaultsLink = toolkit.createHyperlink(optionsGroup, Messages.NewPackagingLanguageWizard_Options_RestoreDefaults,
				SWT.WRAP);
		restoreDefaultsLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// Rebuilds the options from the current language wizard only when the tree already
				// shows something; an empty tree stays empty.
				resetOptions(optionsTreeNodes.size() > 0);
			}
		});
		restoreDefaultsLink.setLayoutData(new GridData(3));

		// Two placeholders complete the link's row in the three-column grid.
		GridTools.createPlaceholder(optionsGroup);
		GridTools.createPlaceholder(optionsGroup);

	}

	/**
	 * Replaces any previous language pages with new ones for the selected type and returns whether
	 * that worked. Looks up the registered ILanguageWizard by type name, clones it via
	 * newInstance, and has it add pages using the defaults choice, the defaults file and the
	 * prefix. An unknown type or a failure while adding resets the type to index 0 and disables
	 * the details.
	 */
	public final boolean addPages() {

		// Start from scratch.
		if (pagesBuilt) {
			// Drops the earlier wizard and its pages so repeated calls, such as after each choice
			// change, never stack pages.
			pagesBuilt = false;
			getOurWizard().setLanguageWizard(null);
			getOurWizard().clearLanguagePages();
		}

		// The registry is keyed by the Itemtype name of the current combo selection.
		final ILanguageWizard wizardInstance = getOurWizard().getLanguageWizards().get(getLanguageType().getName());
		if (wizardInstance == null) {
			Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui",
					Messages.NewPackagingLanguageWizardPage00_Error_NotValid_LanguageType);
			getOurWizard().openErrorDialog(getShell(), status);
			// Returning the combo to index 0 and disabling details prevents another attempt with
			// the same unknown type.
			languageType.item.select(0);
			resetDetails(false);
			return false;
		}

		// Locks the type once a wizard exists; only a fresh valid project entry re-enables the
		// combo.
		languageType.item.setEnabled(false);

		// Spawn a new instance of the language wizard.
		final ILanguageWizard languageWizard = wizardInstance.newInstance();
		// The wizard must hold the new language wizard before its pages are added, since
		// resetOptions reads it back after this method returns.
		getOurWizard().setLanguageWizard(languageWizard);

		try {
			// Only the defaults flag is passed; file name and prefix are empty unless the
			// from-file choice is active, because hiding them clears their text.
			languageWizard.addPages(getOurWizard(), this, isSetDefaults(), getLanguageDefaultsFileName(), getLanguageDefaultsPrefix());
		} catch (Exception e) {
			final Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui",
					Messages.NewPackagingLanguageWizardPage00_Error_Adding_LanguagePages, e);
			// Rollback clears both the language wizard and any pages it added before failing, then
			// reports the exception with the status.
			getOurWizard().setLanguageWizard(null);
			getOurWizard().clearLanguagePages();
			getOurWizard().openErrorDialog(getShell(), status);
			languageType.item.select(0);
			resetDetails(false);
			return false;
		}

		// Set only on success, so a failed build leaves nothing for the next call to tear down.
		pagesBuilt = true;
		return true;
	}

	public final boolean canFlipToNextPage() {
		// Allows Next whenever the page is complete; the language pages are built and appended
		// lazily in getNextPage.
		return isPageComplete();
	}

	/*
	 * BEGIN getters ================================================
	 */

	public final String getLanguageDefaultsFileName() {
		// Each text getter returns "" before the controls exist and otherwise the trimmed text, so
		// callers never see null.
		return (languageDefaultsFileName.item == null ? "" : languageDefaultsFileName.item.getText().trim());
	}

	public final String getLanguageDefaultsPrefix() {
		return (languageDefaultsPrefix.item == null ? "" : languageDefaultsPrefix.item.getText().trim());
	}

	public final String getLanguageDescription() {
		return (languageDescription.item == null ? "" : languageDescription.item.getText().trim());
	}

	public final String getLanguageFolderAdditional() {
		return (languageFolderAdditional.item == null ? "" : languageFolderAdditional.item.getText().trim());
	}

	public final String getLanguageFolderPrimary() {
		return (languageFolderPrimary.item == null ? "" : languageFolderPrimary.item.getText().trim());
	}

	public final String getLanguageId() {
		return (languageId.item == null ? "" : languageId.item.getText().trim());
	}

	public final String getLanguageName() {
		return (languageName.item == null ? "" : languageName.item.getText().trim());
	}

	public final String getLanguagePatternAdditional() {
		return (languagePatternAdditional.item == null ? "" : languagePatternAdditional.item.getText().trim());
	}

	public final String getLanguagePatternPrimary() {
		return (languagePatternPrimary.item == null ? "" : languagePatternPrimary.item.getText().trim());
	}

	public final IPackagingVariables.LanguageSize getLanguageSize() {
		// Maps the combo text back to its label index and then to the enum; before the combo
		// exists it returns the first LanguageSize.
		return (languageSize.item == null ? IPackagingVariables.LanguageSize.get(0) : IPackagingVariables.LanguageSize.get(IPackagingVariables.LanguageSize
				.getLabelIndex(languageSize.item.getText().trim())));
	}

	public final Itemtype getLanguageType() {
		// Relies on the combo listing Itemtype labels in the same order as Itemtype.getArray();
		// before creation it returns Itemtype.get(0).
		return (languageType.item == null ? Itemtype.get(0) : Itemtype.getArray()[languageType.item.getSelectionIndex()]);
	}

	@Override
	public final IWizardPage getNextPage() {
		// Appends language pages only on the first forward move and only while the wizard holds no
		// more than this page; pages not yet built are built now.
		if (!pagesAdded && getOurWizard().getPageCount() <= 1) {
			if (!pagesBuilt) {
				addPages();
			}
			// After this call super.getNextPage can find the first language page that follows this
			// one.
			getOurWizard().addLanguagePages();
			pagesAdded = true;
			// With the pages in the wizard, changing the choice here would no longer match them,
			// so the choice inputs are disabled.
			setChoicesOff();
		}
		return super.getNextPage();
	}

	public final List<PackagingBuildOptionsTreeNode> getOptionsTreeNodes() {
		// Returns the live list used as the viewer input, not a copy.
		return optionsTreeNodes;
	}

	public final NewPackagingLanguageWizard getOurWizard() {
		// Assumes the hosting wizard is a NewPackagingLanguageWizard; any other host fails this
		// cast.
		return (NewPackagingLanguageWizard) getWizard();
	}

	public final IProject getProjectHandle() {
		// Always returns a handle, even for a project that does not exist; validateProjectName
		// checks existence separately.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}

	public final String getProjectName() {
		return (projectName.item == null ? "" : projectName.item.getText().trim());
	}

	public final IPackagingProjectProperties getProjectProperties() {
		// May be null until a valid project name is entered or setProjectProperties is called.
		return projectProperties;
	}

	public final boolean isSetDefaults() {
		// The choice getters return false before the buttons exist.
		return (languageDefaults.item == null ? false : languageDefaults.item.getSelection());
	}

	public final boolean isSetDefaultsFromFile() {
		return (languageDefaultsFromFile.item == null ? false : languageDefaultsFromFile.item.getSelection());
	}

	public final boolean isSetDefineNew() {
		return (languageDefineNew.item == null ? false : languageDefineNew.item.getSelection());
	}

	/*
	 * BEGIN Helper methods ================================================
	 */

	public final boolean isSetLanguageChoice() {
		// True when any of the three choices is ticked; the listeners keep at most one ticked at a
		// time.
		if (isSetDefaults() || isSetDefaultsFromFile() || isSetDefineNew()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the size combo to its first entry, unticks all choices and empties the from-file
	 * inputs, then enables or disables the size and choice widgets and rebuilds the options tree.
	 * Prefix, file name and browse are disabled in both branches; only setDefaultsFromFileOn turns
	 * them back on.
	 */
	private final void resetDetails(boolean enable) {

		languageSize.item.select(0);
		languageDefineNew.item.setSelection(false);
		languageDefaults.item.setSelection(false);
		languageDefaultsFromFile.item.setSelection(false);
		// Detaching around setText keeps the reset from triggering validate and addPages through
		// these listeners.
		languageDefaultsPrefix.item.removeModifyListener(languageDefaultsPrefix.mlnr);
		languageDefaultsPrefix.item.setText("");
		languageDefaultsPrefix.item.addModifyListener(languageDefaultsPrefix.mlnr);
		languageDefaultsFileName.item.removeModifyListener(languageDefaultsFileName.mlnr);
		languageDefaultsFileName.item.setText("");
		languageDefaultsFileName.item.addModifyListener(languageDefaultsFileName.mlnr);

		if (enable) {
			languageSize.item.setEnabled(true);
			languageDefineNew.item.setEnabled(true);
			languageDefaults.item.setEnabled(true);
			languageDefaultsFromFile.item.setEnabled(true);
			languageDefaultsPrefix.item.setEnabled(false);
			languageDefaultsFileName.item.setEnabled(false);
			languageDefaultsFileName.browse.setEnabled(false);
		} else {
			languageSize.item.setEnabled(false);
			languageDefineNew.item.setEnabled(false);
			languageDefaults.item.setEnabled(false);
			languageDefaultsFromFile.item.setEnabled(false);
			languageDefaultsPrefix.item.setEnabled(false);
			languageDefaultsFileName.item.setEnabled(false);
			languageDefaultsFileName.browse.setEnabled(false);
		}
		// With enable true the tree is refilled from any current language wizard; with false it
		// ends up empty.
		resetOptions(enable);
	}

	private final void resetOptions(boolean enable) {
		// The list is cleared first, so the tree never shows options from a previous wizard
		// alongside new ones.
		optionsTreeNodes.clear();
		if (enable) {
			final ILanguageWizard wizard = getOurWizard().getLanguageWizard();
			if (wizard != null) {
				// The wizard supplies one root node holding its options.
				optionsTreeNodes.add(wizard.getPackagingBuildOptionsTreeNodes());
			}
		}
		// The null guards let this run before createControlOptionsGroup has created the viewer and
		// tree.
		if (optionsTreeViewer != null) {
			// Setting the same list again makes the viewer re-read the mutated content before
			// refreshing and expanding.
			optionsTreeViewer.setInput(optionsTreeNodes);
			optionsTreeViewer.refresh();
			optionsTreeViewer.expandAll();
		}
		if (optionsTree != null) {
			optionsTree.redraw();
		}
	}

	/**
	 * Disables all choice inputs without changing their values, so the pages already appended keep
	 * matching the recorded choice.
	 */
	private final void setChoicesOff() {
		languageDefineNew.item.setEnabled(false);
		languageDefaults.item.setEnabled(false);
		languageDefaultsFromFile.item.setEnabled(false);
		languageDefaultsPrefix.item.removeModifyListener(languageDefaultsPrefix.mlnr);
		languageDefaultsPrefix.item.setEnabled(false);
		languageDefaultsPrefix.item.addModifyListener(languageDefaultsPrefix.mlnr);
		languageDefaultsFileName.item.removeModifyListener(languageDefaultsFileName.mlnr);
		languageDefaultsFileName.item.setEnabled(false);
		languageDefaultsFileName.item.addModifyListener(languageDefaultsFileName.mlnr);
		languageDefaultsFileName.browse.setEnabled(false);
	}

	/**
	 * Hides, disables and empties both from-file inputs and the browse button; listeners are
	 * detached while the text is cleared so no validate or page build runs mid-change.
	 */
	private final void setDefaultsFromFileOff() {
		languageDefaultsPrefix.label.setEnabled(false);
		languageDefaultsPrefix.label.setVisible(false);
		languageDefaultsPrefix.item.removeModifyListener(languageDefaultsPrefix.mlnr);
		languageDefaultsPrefix.item.setText("");
		languageDefaultsPrefix.item.setEnabled(false);
		languageDefaultsPrefix.item.setVisible(false);
		languageDefaultsPrefix.item.addModifyListener(languageDefaultsPrefix.mlnr);
		languageDefaultsFileName.label.setEnabled(false);
		languageDefaultsFileName.label.setVisible(false);
		languageDefaultsFileName.item.removeModifyListener(languageDefaultsFileName.mlnr);
		languageDefaultsFileName.item.setText("");
		languageDefaultsFileName.item.setEnabled(false);
		languageDefaultsFileName.item.setVisible(false);
		languageDefaultsFileName.item.addModifyListener(languageDefaultsFileName.mlnr);
		languageDefaultsFileName.browse.setEnabled(false);
		languageDefaultsFileName.browse.setVisible(false);
	}

	/**
	 * Shows and enables both inputs and the browse button; their text is already empty because the
	 * Off helper or resetDetails cleared it.
	 */
	private final void setDefaultsFromFileOn() {
		languageDefaultsPrefix.label.setEnabled(true);
		languageDefaultsPrefix.label.setVisible(true);
		languageDefaultsPrefix.item.removeModifyListener(languageDefaultsPrefix.mlnr);
		languageDefaultsPrefix.item.setEnabled(true);
		languageDefaultsPrefix.item.setVisible(true);
		languageDefaultsPrefix.item.addModifyListener(languageDefaultsPrefix.mlnr);
		languageDefaultsFileName.label.setEnabled(true);
		languageDefaultsFileName.label.setVisible(true);
		languageDefaultsFileName.item.removeModifyListener(languageDefaultsFileName.mlnr);
		languageDefaultsFileName.item.setEnabled(true);
		languageDefaultsFileName.item.setVisible(true);
		languageDefaultsFileName.item.addModifyListener(languageDefaultsFileName.mlnr);
		languageDefaultsFileName.browse.setEnabled(true);
		languageDefaultsFileName.browse.setVisible(true);
	}

	private final void setItemMessage(final ControlDecoration controlDecoration, final String message) {
		// Shorthand for a non-required message, which shows the error icon.
		setItemMessage(controlDecoration, message, false);
	}

	/**
	 * A null message removes the icon and tooltip text; otherwise the required icon marks a
	 * missing value and the error icon marks an invalid one. A null decoration is ignored.
	 */
	private final void setItemMessage(final ControlDecoration controlDecoration, final String message, final boolean required) {
		if (controlDecoration != null) {
			if (message != null) {
				// Margin in pixels between the control and its decoration icon.
				controlDecoration.setMarginWidth(8);
				if (required) {
					controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED)
							.getImage());
				} else {
					controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
							.getImage());
				}

				controlDecoration.setDescriptionText(message);
			} else {
				controlDecoration.setImage(null);
				controlDecoration.setDescriptionText(null);
			}
		}
	}

	public final void setProject(final IProject project) {
		// Must be called before createControl for the name to be prefilled and locked there.
		this.project = project;
	}

	/**
	 * Uses the last segment of the project path as the name; the text change runs the project
	 * listener, which loads properties. The field and browse button are then disabled so the
	 * preset project cannot be changed.
	 */
	public final void setProjectName() {
		if (project != null && projectName.item != null) {
			projectName.item.setText(project.getFullPath().lastSegment());
			projectName.item.setEnabled(false);
			projectName.browse.setEnabled(false);
		}
	}

	public final void setProjectProperties(final IPackagingProjectProperties projectProperties) {
		// Allows the wizard to preset properties; the project listener overwrites them on the next
		// valid name.
		this.projectProperties = projectProperties;
	}

	@Override
	public final void setVisible(final boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (project != null && projectName.item != null) {
			  languageType.item.setFocus();
			} else {
			  projectName.item.setFocus();
			}
		}
	}

	/*
	 * BEGIN Validation methods ================================================
	 */

	public final boolean validate() {
		// Checks run in field order and stop at the first failure; each check ends by setting or
		// clearing the page messages, so the message left showing comes from the first failing
		// check, or none when all pass. Missing values use setMessage; invalid values use
		// setErrorMessage.
		if (!validateProjectName()) {
			return false;
		}
		if (!validateLanguageType()) {
			return false;
		}
		if (!validateLanguageId()) {
			return false;
		}
		if (!validateLanguageName()) {
			return false;
		}
		if (!validateLanguageDescription()) {
			return false;
		}
		if (!validateLanguagePatternPrimary()) {
			return false;
		}
		if (!validateLanguagePatternAdditional()) {
			return false;
		}
		if (!validateLanguageFolderPrimary()) {
			return false;
		}
		if (!validateLanguageFolderAdditional()) {
			return false;
		}
		if (!validateLanguageSize()) {
			return false;
		}
		if (!validateLanguageDefineNew()) {
			return false;
		}
		if (!validateLanguageDefaultsPrefix()) {
			return false;
		}
		if (!validateLanguageDefaultsFileName()) {
			return false;
		}
		return true;
	}

	private final boolean validateLanguageDefineNew() {
		// Passes when any choice is ticked; otherwise marks the define-new button as required.
		if (isSetLanguageChoice()) {
			setItemMessage(languageDefineNew.deco, null);
			setErrorMessage(null);
			setMessage(null);
			return true;
		}
		setItemMessage(languageDefineNew.deco, Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageChoice, true);
		setErrorMessage(null);
		setMessage(Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageChoice);
		return false;
	}

	private final boolean validateLanguageDefaultsFileName() {
		// The file name is required only for the from-file choice.
		if (isSetDefaultsFromFile() && !Verification.isNonBlank(getLanguageDefaultsFileName())) {
			setItemMessage(languageDefaultsFileName.deco, Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageDefaultsFileName, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageDefaultsFileName);
			return false;
		}
		// The path must also be readable by this process, resolved by java.io.File from the
		// current working directory when it is relative.
		if (isSetDefaultsFromFile() && getLanguageDefaultsFileName() != null && !new File(getLanguageDefaultsFileName()).canRead()) {
			setItemMessage(languageDefaultsFileName.deco, Messages.NewPackagingLanguageWizardPage00_Error_NotValid_LanguageDefaultsFileName);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_NotValid_LanguageDefaultsFileName);
			setMessage(null);
			return false;
		}
		setItemMessage(languageDefaultsFileName.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private final boolean validateLanguageDefaultsPrefix() {
		// The prefix is required only for the from-file choice and must then also pass
		// Verification.isDatasetName.
		if (isSetDefaultsFromFile() && !Verification.isNonBlank(getLanguageDefaultsPrefix())) {
			setItemMessage(languageDefaultsPrefix.deco, Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageDefaultsPrefix, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageDefaultsPrefix);
			return false;
		}
		if (isSetDefaultsFromFile() && !Verification.isDatasetName(getLanguageDefaultsPrefix())) {
			setItemMessage(languageDefaultsPrefix.deco, Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageDefaultsPrefix);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageDefaultsPrefix);
			setMessage(null);
			return false;
		}
		setItemMessage(languageDefaultsPrefix.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private final boolean validateLanguageDescription() {
		// Description always passes; the call only clears any decoration and messages.
		setItemMessage(languageDescription.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private final boolean validateLanguageFolderAdditional() {

		// Accepts empty input; otherwise each comma-separated piece must be alphanumeric. Pieces
		// are not trimmed, so in "AB, C1" the piece checked is " C1" with its leading space.
		if (Verification.isNonBlank(getLanguageFolderAdditional())) {
			final String[] folders = getLanguageFolderAdditional().split(",");
			for (final String folder : folders) {
				if (!Verification.isAlphaNumeric(folder)) {
					setItemMessage(languageFolderAdditional.deco, Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_LanguageFolderAdditional);
					setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_LanguageFolderAdditional);
					setMessage(null);
					return false;
				}
			}
		}
		setItemMessage(languageFolderAdditional.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;

	}

	private final boolean validateLanguageFolderPrimary() {
		// The primary folder must be non-blank, then alphanumeric.
		if (!Verification.isNonBlank(getLanguageFolderPrimary())) {
			setItemMessage(languageFolderPrimary.deco, Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageFolderPrimary, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageFolderPrimary);
			return false;
		}
		if (!Verification.isAlphaNumeric(getLanguageFolderPrimary())) {
			setItemMessage(languageFolderPrimary.deco, Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_LanguageFolderPrimary);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_LanguageFolderPrimary);
			setMessage(null);
			return false;
		}
		setItemMessage(languageFolderPrimary.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private final boolean validateLanguageId() {
		// The id must be non-blank, then pass Verification.isAlphaAlphaNumeric.
		if (!Verification.isNonBlank(getLanguageId())) {
			setItemMessage(languageId.deco, Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageId, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageId);
			return false;
		}
		if (!Verification.isAlphaAlphaNumeric(getLanguageId())) { // SMPE is
			// alpha
			// based
			setItemMessage(languageId.deco, Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_LanguageId);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_LanguageId);
			setMessage(null);
			return false;
		}
		// Success clears the id decoration and both page messages.
		setItemMessage(languageId.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private final boolean validateLanguageName() {
		// Name always passes; the call only clears any decoration and messages.
		setItemMessage(languageName.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private final boolean validateLanguagePatternAdditional() {

		// Same rule as the additional folders: empty is fine, and each untrimmed comma-separated
		// piece must be alphanumeric.
		if (Verification.isNonBlank(getLanguagePatternAdditional())) {
			final String[] patterns = getLanguagePatternAdditional().split(",");
			for (final String pattern : patterns) {
				if (!Verification.isAlphaNumeric(pattern)) {
					setItemMessage(languagePatternAdditional.deco, Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_LanguagePatternAdditional);
					setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_LanguagePatternAdditional);
					setMessage(null);
					return false;
				}
			}
		}
		setItemMessage(languagePatternAdditional.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;

	}

	private final boolean validateLanguagePatternPrimary() {
		// Only the alphanumeric check applies here, with no separate non-blank check.
		if (!Verification.isAlphaNumeric(getLanguagePatternPrimary())) {
			setItemMessage(languagePatternPrimary.deco, Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_LanguagePatternPrimary);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_Alphanum_LanguagePatternPrimary);
			setMessage(null);
			return false;
		}
		setItemMessage(languagePatternPrimary.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private final boolean validateLanguageSize() {
		// Fails only when getLanguageSize yields null.
		if (getLanguageSize() == null) {
			setItemMessage(languageSize.deco, Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageSize, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageSize);
			return false;
		}
		setItemMessage(languageSize.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	private final boolean validateLanguageType() {
		// Fails only when getLanguageType yields null; index 0 is not rejected here.
		if (getLanguageType() == null) {
			setItemMessage(languageType.deco, Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageType, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_LanguageType);
			return false;
		}
		setItemMessage(languageType.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Checks the name in order: non-blank, no space, accepted by the workspace as a project name,
	 * existing, and carrying the zPackaging nature. Each failure decorates the field and sets a
	 * message.
	 */
	private final boolean validateProjectName() {

		// Fail if project name is blank.
		if (!Verification.isNonBlank(getProjectName())) {
			setItemMessage(projectName.deco, Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_ProjectName, true);
			setErrorMessage(null);
			setMessage(Messages.NewPackagingLanguageWizardPage00_Error_NonEmpty_ProjectName);
			return false;
		}

		// Fail if project name has space.
		if (getProjectName().indexOf(' ') > -1) {
			setItemMessage(projectName.deco, Messages.NewPackagingLanguageWizardPage00_Error_HasSpace_ProjectName);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_HasSpace_ProjectName);
			setMessage(null);
			return false;
		}

		// Fail up if workspace name is invalid (generic workspace project name
		// rules).
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The workspace name rules reject forms the earlier checks miss; its status message is
		// shown as is.
		final IStatus nameStatus = workspace.validateName(getProjectName(), IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setItemMessage(projectName.deco, nameStatus.getMessage());
			setErrorMessage(nameStatus.getMessage());
			setMessage(null);
			return false;
		}

		// Fail if project does not exist.
		final IProject project = getProjectHandle();
		if (!project.exists()) {
			setItemMessage(projectName.deco, Messages.NewPackagingLanguageWizardPage00_Error_NotExist_ProjectName);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_NotExist_ProjectName);
			setMessage(null);
			return false;
		}

		// Fail if project is not a Packaging project.
		try {
			// getNature returns null when the project lacks that nature and throws CoreException
			// when the nature cannot be read, for example on a closed project.
			if (project.getNature("com.ibm.team.enterprise.smpe.client.zPackaging") == null) {
				setItemMessage(projectName.deco, Messages.NewPackagingLanguageWizardPage00_Error_NotValid_ProjectName);
				setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_NotValid_ProjectName);
				setMessage(null);
				return false;
			}
		} catch (final CoreException ce) {
			// The exception is logged and the page shows a generic message instead.
			SmpeUIPlugin.log(ce);
			setItemMessage(projectName.deco, Messages.NewPackagingLanguageWizardPage00_Error_External_ProjectName);
			setErrorMessage(Messages.NewPackagingLanguageWizardPage00_Error_External_ProjectName);
			setMessage(null);
			return false;
		}

		setItemMessage(projectName.deco, null);
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

}
