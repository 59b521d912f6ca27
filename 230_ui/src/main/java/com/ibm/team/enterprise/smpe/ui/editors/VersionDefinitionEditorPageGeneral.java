/*
 * Builds the General tab of the version definition editor: five form sections of text fields,
 * checkboxes, two function combos and a scoped property table, all bound to one IPackagingVersion
 * working copy. Each widget is filled from that working copy when created, writes its value back
 * on every change and then calls setDirty(true). initialize must supply the editor and
 * setWorkingCopy the working copy before createContent runs, because the section builders read
 * both fields directly. The function combos reload from the editor's function list when this page
 * is selected, when the editor is activated and when a combo gains focus. validate checks the
 * stored values and reports errors against the matching fields.
 */
package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IScopedProperty;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingVersion;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.ScopedPropertyDialog;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.util.ScopedPropertiesLabelProvider;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * VersionDefinition Model Editor - General Tab
 *
 */
public class VersionDefinitionEditorPageGeneral extends AbstractVersionDefinitionEditorPageItem {

	/**
	 * Upper bound in pixels on the width of both function combos. It is applied as the maxWidth of
	 * their TableWrapData, so they stay narrow when the details column is wide.
	 */
	private static final int comboboxMaxWidth = 240;
	/**
	 * Number of rows the property table is sized for. Its height hint is the row height times this
	 * value, so rows of 18 pixels give a 144-pixel table even when there are no properties.
	 */
	private static final int tableItemMinimum = 8;

	/**
	 * Editor downcast in initialize. createContent, the listeners and validate all read it, so
	 * initialize must run before createContent.
	 */
	private VersionDefinitionEditor editor;
	/**
	 * Parent composite saved by createContent. Its shell owns the add and edit property dialogs.
	 */
	private Composite parent;
	/**
	 * Toolkit saved by createContent so the section builders, which take only the parent, can
	 * create their widgets with it.
	 */
	private FormToolkit toolkit;
	/**
	 * The version being edited, set by setWorkingCopy. Every widget reads its initial value from
	 * here and every listener writes straight back into it. The builders dereference it without a
	 * null check, so it must be set before createContent.
	 */
	private IPackagingVersion packagingVersionWorkingCopy;

	/**
	 * The sections are kept as fields because the FormData of later sections attaches to earlier
	 * ones. For example, every details section anchors its left edge to generalSection.
	 */
	protected Section detailsSection;
	protected Section detailsSectionCombo;
	protected Section detailsSectionMcsSup;
	protected Section generalSection;
	protected Section propertySection;

	/**
	 * Each item pairs a label with its control (Combo, Text or check Button) and, for some, the
	 * TableWrapData used to size it. The controls stay null until their builder runs, and the
	 * combo refresh methods check for that.
	 */
	protected final DialogComboItem baseFunctionItem = new DialogComboItem();			 // baseFunction
	protected final DialogComboItem defaultFunctionItem = new DialogComboItem();		 // defaultFunction
	protected final DialogTextItem changeTeamItem = new DialogTextItem();				 // changeTeam
	protected final DialogTextItem componentIdItem = new DialogTextItem();				 // componentId
	protected final DialogTextItem copyrightItem = new DialogTextItem();				 // copyright
	protected final DialogTextItem mcsSupFileItem = new DialogTextItem();				 // levelSupFile
	protected final DialogTextItem mcsSupTextItem = new DialogTextItem();				 // levelSupList
	protected final DialogTextItem systemReleaseItem = new DialogTextItem();			 // systemRelease
	protected final DialogTextItem usermodPrefixItem = new DialogTextItem();			 // usermodPrefix
	protected final DialogButtonItem generallyAvailableItem = new DialogButtonItem();	 // generallyAvailable
	protected final DialogButtonItem extendedServiceItem = new DialogButtonItem();		 // extendedService
	protected final DialogButtonItem neverSupItem = new DialogButtonItem();				 // neverSup
	protected final DialogButtonItem nonImpactingItem = new DialogButtonItem();			 // nonImpacting
	protected final DialogButtonItem outOfServiceItem = new DialogButtonItem();			 // outOfService
	protected final DialogButtonItem singleFunctionItem = new DialogButtonItem();		 // singleFunction
	/**
	 * These three belong to the General section. idItem and releaseIdItem get typing limits of 4
	 * and 8 characters when they are created.
	 */
	protected final DialogTextItem descriptionItem = new DialogTextItem();
	protected final DialogTextItem idItem = new DialogTextItem();
	protected final DialogTextItem releaseIdItem = new DialogTextItem();

	/**
	 * Buttons beside the property table. updateEnablement sets their enabled state from the
	 * current selection, so all five must exist before it first runs.
	 */
	protected Button addButton;
	protected Button downButton;
	protected Button editButton;
	protected Button removeButton;
	protected Button upButton;

	/**
	 * The SWT table and the JFace viewer that wraps it. After each change to the property list,
	 * the viewer's input is reset to the working copy's scoped properties and the viewer is
	 * refreshed.
	 */
	protected Table table;
	protected TableViewer tableViewerProperties;

	/**
	 * Constructor
	 */
	public VersionDefinitionEditorPageGeneral() {
		// Takes the tab id and title from the message bundle.
		super(Messages.VersionDefinition_EditorGeneralPage_TabId, Messages.VersionDefinition_EditorGeneralPage_Title);
	}

	/**
	 * Constructor
	 * @param elementId
	 * @param title
	 */
	public VersionDefinitionEditorPageGeneral(String elementId, String title) {
		// Lets a caller supply its own tab id and title.
		super(elementId, title);
	}

	@Override
	public void initialize(AbstractSystemDefinitionEditor editor) {
		// The superclass set-up runs first. The downcast then gives this page the version-specific
		// editor methods it uses: the function lists, the id-changed flag, the version ids and
		// error reporting. An editor of any other type fails here with a ClassCastException.
		super.initialize(editor);
		this.editor = (VersionDefinitionEditor) editor;
	}

	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {

		// Parent and toolkit are saved first because the section builders and the property dialogs
		// use the fields, not parameters.
		this.parent = parent;
		this.toolkit = toolkit;
		FormLayout formLayout = new FormLayout();
		// FormLayout lets each section be placed by attachments, either to the page edges or to
		// sections built before it.
		parent.setLayout(formLayout);

		// Order matters. The general section must exist before the details sections anchor their
		// left edge to it. Each details section anchors its top to the one built before it, and
		// the property section anchors its top to the level-supersession section, so each field
		// must be set before an attachment uses it.
		createContentGeneralSection(parent);
		createContentDetailsSection(parent);
		createContentDetailsSectionCombo(parent);
		createContentDetailsSectionMcsSup(parent);
		createContentPropertySection(parent);

		/*
		 * handlers
		 */

		// update function comboboxes when the page becomes visible
		editor.addPageChangedListener(new IPageChangedListener() {
			public void pageChanged(PageChangedEvent event) {
				// The selected page is matched by type, so selecting any page of this class
				// triggers the refresh. The combos then show the editor's current function list
				// rather than the list read when they were created.
				if (event.getSelectedPage() instanceof VersionDefinitionEditorPageGeneral) {
					updateBaseFunction();
					updateDefaultFunction();
				}
			}
		});

		// update function comboboxes when the editor becomes active
		editor.getSite().getWorkbenchWindow().getPartService().addPartListener(new IPartListener2() {
			// Called whenever any part in the window is activated. It acts only when the workbench
			// page's active editor is this editor, so returning to it from another editor or view
			// reloads both combos.
			public void partActivated(IWorkbenchPartReference partRef) {
				IEditorPart part = partRef.getPage().getActiveEditor();
				if (part != null && part.equals(editor)) {
					updateBaseFunction();
					updateDefaultFunction();
				}
			}

			// The remaining callbacks are required by IPartListener2 and do nothing.
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
				// no-op
			}

			public void partClosed(IWorkbenchPartReference partRef) {
				// no-op
			}

			public void partDeactivated(IWorkbenchPartReference partRef) {
				// no-op
			}

			public void partHidden(IWorkbenchPartReference partRef) {
				// no-op
			}

			public void partInputChanged(IWorkbenchPartReference partRef) {
				// no-op
			}

			public void partOpened(IWorkbenchPartReference partRef) {
				// no-op
			}

			public void partVisible(IWorkbenchPartReference partRef) {
				// no-op
			}
		});
	}

	/**
	 * Create the Details portion of the editor form.
	 * 
	 * @param parent
	 */
	private void createContentDetailsSection(Composite parent) {

		detailsSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived()) {
				detailsSection.setEnabled(false);
		}

		// Placed 10 pixels below the page top, from 10 pixels right of the general section to 10
		// pixels short of the right edge. It therefore fills the right half beside the general
		// section.
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(generalSection, 10);
		formData.right = new FormAttachment(100, -10);

		detailsSection.setLayoutData(formData);
		detailsSection.setLayout(new GridLayout(1, false));
		detailsSection.setText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Header);
		detailsSection.setDescription(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Description);
		Composite composite = toolkit.createComposite(detailsSection);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		// Two columns: each label takes the first and its field the second. Every field must be
		// created right after its label to keep the pairs on one row.
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		detailsSection.setClient(composite);

		createSpacer(toolkit, composite, 5, 2);

		componentIdItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Label_ComponentId);
		componentIdItem.label.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_ComponentId);
		// createText starts the field with the working copy's current component id. The modify
		// listener added next handles later edits.
		componentIdItem.item = toolkit.createText(composite, packagingVersionWorkingCopy.getComponentId());
		componentIdItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		componentIdItem.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The text is trimmed before storing, and the prefix is then derived from the
				// stored id on every change, overwriting the previous prefix. Math.min keeps
				// substring in range for short ids: ABCDEFGHI gives ABCD, and AB gives AB.
				packagingVersionWorkingCopy.setComponentId(componentIdItem.item.getText().trim());
				// prefix defaults to the first four characters of the componentId
				packagingVersionWorkingCopy.setComponentPrefix(packagingVersionWorkingCopy.getComponentId().substring(0,
						Math.min(4, packagingVersionWorkingCopy.getComponentId().length())));
				// Each modify handler on this page passes its own control twice to
				// removeErrorMessage and then calls setDirty(true).
				removeErrorMessage(componentIdItem.item, componentIdItem.item);
				setDirty(true);
			}
		});
		// The help key on the field opens a question-icon message box with this field's help title
		// and text. Every control on the page has a listener like this.
		componentIdItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(componentIdItem.item.getShell(), SWT.ICON_QUESTION
						| SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_ComponentId);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_ComponentId);
				helpDialog.open();
			}
		});

		systemReleaseItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Label_SystemRelease);
		systemReleaseItem.label.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_SystemRelease);
		systemReleaseItem.item = toolkit.createText(composite, packagingVersionWorkingCopy.getSystemRelease());
		systemReleaseItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		systemReleaseItem.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Stored trimmed. validate requires exactly four alphanumeric characters, but
				// nothing here limits what can be typed.
				packagingVersionWorkingCopy.setSystemRelease(systemReleaseItem.item.getText().trim());
				removeErrorMessage(systemReleaseItem.item, systemReleaseItem.item);
				setDirty(true);
			}
		});
		systemReleaseItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(systemReleaseItem.item.getShell(), SWT.ICON_QUESTION
						| SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_SystemRelease);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_SystemRelease);
				helpDialog.open();
			}
		});

		usermodPrefixItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Label_UsermodPrefix);
		usermodPrefixItem.label.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_UsermodPrefix);
		usermodPrefixItem.item = toolkit.createText(composite, packagingVersionWorkingCopy.getUsermodPrefix());
		usermodPrefixItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		usermodPrefixItem.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Stored trimmed. validate requires exactly two alphanumeric characters for this
				// value.
				packagingVersionWorkingCopy.setUsermodPrefix(usermodPrefixItem.item.getText().trim());
				removeErrorMessage(usermodPrefixItem.item, usermodPrefixItem.item);
				setDirty(true);
			}
		});
		usermodPrefixItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(usermodPrefixItem.item.getShell(), SWT.ICON_QUESTION
						| SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_UsermodPrefix);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_UsermodPrefix);
				helpDialog.open();
			}
		});

		changeTeamItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Label_ChangeTeam);
		changeTeamItem.label.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_ChangeTeam);
		changeTeamItem.item = toolkit.createText(composite, packagingVersionWorkingCopy.getChangeTeam());
		changeTeamItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		changeTeamItem.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The change team value is stored trimmed, and validate does not check it.
				packagingVersionWorkingCopy.setChangeTeam(changeTeamItem.item.getText().trim());
				removeErrorMessage(changeTeamItem.item, changeTeamItem.item);
				setDirty(true);
			}
		});
		changeTeamItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(changeTeamItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_ChangeTeam);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_ChangeTeam);
				helpDialog.open();
			}
		});

		copyrightItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Label_Copyright);
		copyrightItem.label.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_Copyright);
		copyrightItem.wrap = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1);
		copyrightItem.wrap.heightHint = 102;
		copyrightItem.item = toolkit.createText(composite, packagingVersionWorkingCopy.getCopyright(), SWT.MULTI
				| SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		copyrightItem.item.setLayoutData(copyrightItem.wrap);
		copyrightItem.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Trimming a multi-line value also strips leading and trailing line breaks, not
				// only spaces.
				packagingVersionWorkingCopy.setCopyright(copyrightItem.item.getText().trim());
				removeErrorMessage(copyrightItem.item, copyrightItem.item);
				setDirty(true);
			}
		});
		copyrightItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(copyrightItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_Copyright);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_Copyright);
				helpDialog.open();
			}
		});
	}

	/**
	 * Create the Details combo portion of the editor form.
	 * 
	 * @param parent
	 */
	private void createContentDetailsSectionCombo(Composite parent) {

		// Untitled section placed directly under the details section, at offset 0, so the two
		// function combos read as part of it. It is inset 16 pixels on each side instead of 10.
		detailsSectionCombo = toolkit.createSection(parent, Section.NO_TITLE);
		if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived()) {
			detailsSectionCombo.setEnabled(false);
		}

		FormData formData = new FormData();
		formData.top = new FormAttachment(detailsSection, 0);
		formData.left = new FormAttachment(generalSection, 16);
		formData.right = new FormAttachment(100, -16);

		detailsSectionCombo.setLayoutData(formData);
		detailsSectionCombo.setLayout(new GridLayout(1, false));
		Composite composite = toolkit.createComposite(detailsSectionCombo);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		detailsSectionCombo.setClient(composite);

		baseFunctionItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Label_BaseFunction);
		baseFunctionItem.label.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_BaseFunction);
		baseFunctionItem.label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		// FILL without grab plus the 240-pixel maxWidth keeps the combo narrow, while the label
		// gets the grabbing layout data instead.
		baseFunctionItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
		baseFunctionItem.wrap.maxWidth = comboboxMaxWidth;
		// READ_ONLY restricts the user to picking one of the editor's function items.
		baseFunctionItem.item = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Items come from the editor's item strings, and the initial selection is the index
		// Packaging.getFunctionIndex finds for the stored base function in the editor's function
		// list. The code relies on these two lists lining up by index.
		baseFunctionItem.item.setItems(editor.getPackagingFunctionItems());
		baseFunctionItem.item.select(Packaging.getFunctionIndex(editor.getPackagingFunctions(),
				packagingVersionWorkingCopy.getBaseFunction()));
		baseFunctionItem.item.setLayoutData(baseFunctionItem.wrap);
		baseFunctionItem.item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Maps the selected index back through the same editor list, so entry n of the
				// combo stores entry n of getPackagingFunctions.
				packagingVersionWorkingCopy.setBaseFunction(Packaging.getFunctionValue(editor.getPackagingFunctions(),
						baseFunctionItem.item.getSelectionIndex()));
				removeErrorMessage(baseFunctionItem.item, baseFunctionItem.item);
				setDirty(true);
			}
		});
		// Reloads items and selection each time the combo gains focus, in addition to the page and
		// part listeners.
		baseFunctionItem.item.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				updateBaseFunction();
			}
			public void focusLost(FocusEvent e) {
			}
		});
		baseFunctionItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(baseFunctionItem.item.getShell(), SWT.ICON_QUESTION
						| SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_BaseFunction);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_BaseFunction);
				helpDialog.open();
			}
		});

		// Same pattern as the base function combo, bound to the default function property.
		defaultFunctionItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Label_DefaultFunction);
		defaultFunctionItem.label.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_Tooltip_DefaultFunction);
		defaultFunctionItem.label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 1));
		defaultFunctionItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
		defaultFunctionItem.wrap.maxWidth = comboboxMaxWidth;
		defaultFunctionItem.item = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		defaultFunctionItem.item.setItems(editor.getPackagingFunctionItems());
		defaultFunctionItem.item.select(Packaging.getFunctionIndex(editor.getPackagingFunctions(),
				packagingVersionWorkingCopy.getDefaultFunction()));
		defaultFunctionItem.item.setLayoutData(defaultFunctionItem.wrap);
		defaultFunctionItem.item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				packagingVersionWorkingCopy.setDefaultFunction(Packaging.getFunctionValue(editor.getPackagingFunctions(),
						defaultFunctionItem.item.getSelectionIndex()));
				removeErrorMessage(defaultFunctionItem.item, defaultFunctionItem.item);
				setDirty(true);
			}
		});
		defaultFunctionItem.item.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				updateDefaultFunction();
			}
			public void focusLost(FocusEvent e) {
			}
		});
		defaultFunctionItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(defaultFunctionItem.item.getShell(), SWT.ICON_QUESTION
						| SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpLbl_DefaultFunction);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_DetailsSection_HelpTxt_DefaultFunction);
				helpDialog.open();
			}
		});
	}

	/**
	 * Create the Details Level-Supersession portion of the editor form.
	 * 
	 * @param parent
	 */
	private void createContentDetailsSectionMcsSup(Composite parent) {

		// TWISTIE makes this level-supersession section collapsible. It sits 10 pixels below the
		// combo section with the same side margins as the details section.
		detailsSectionMcsSup = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE);
		if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived()) {
			detailsSectionMcsSup.setEnabled(false);
		}
		
		FormData formData = new FormData();
		formData.top = new FormAttachment(detailsSectionCombo, 10);
		formData.left = new FormAttachment(generalSection, 10);
		formData.right = new FormAttachment(100, -10);
		
		detailsSectionMcsSup.setLayoutData(formData);
		detailsSectionMcsSup.setLayout(new GridLayout(1, false));
		detailsSectionMcsSup.setText(Messages.VersionDefinition_EditorGeneralPage_DetailsSectionMcsSup_Header);
		detailsSectionMcsSup.setDescription(Messages.VersionDefinition_EditorGeneralPage_DetailsSectionMcsSup_Description);
		Composite composite = toolkit.createComposite(detailsSectionMcsSup);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		detailsSectionMcsSup.setClient(composite);

		createSpacer(toolkit, composite, 5, 2);

		mcsSupFileItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Label_McsSupFile);
		mcsSupFileItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Tooltip_McsSupFile);
		// The file field and the multi-line list below both store trimmed text in the working
		// copy. validate checks neither of them.
		mcsSupFileItem.item = toolkit.createText(composite, packagingVersionWorkingCopy.getLevelSupFile());
		mcsSupFileItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
		mcsSupFileItem.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				packagingVersionWorkingCopy.setLevelSupFile(mcsSupFileItem.item.getText().trim());
				removeErrorMessage(mcsSupFileItem.item, mcsSupFileItem.item);
				setDirty(true);
			}
		});
		mcsSupFileItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(mcsSupFileItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpLbl_McsSupFile);
				helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpTxt_McsSupFile);
				helpDialog.open();
			}
		});
		
		mcsSupTextItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Label_McsSupText);
		mcsSupTextItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Tooltip_McsSupText);
		// The list field fills its column and is 120 pixels tall, scrolling vertically when its
		// text is longer.
		mcsSupTextItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
		mcsSupTextItem.wrap.heightHint = 120;
		mcsSupTextItem.item = toolkit.createText(composite, packagingVersionWorkingCopy.getLevelSupList(), SWT.MULTI
				| SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		mcsSupTextItem.item.setLayoutData(mcsSupTextItem.wrap);
		mcsSupTextItem.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				packagingVersionWorkingCopy.setLevelSupList(mcsSupTextItem.item.getText().trim());
				removeErrorMessage(mcsSupTextItem.item, mcsSupTextItem.item);
				setDirty(true);
			}
		});
		mcsSupTextItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(mcsSupTextItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpLbl_McsSupText);
				helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpTxt_McsSupText);
				helpDialog.open();
			}
		});
	}
	
	/**
	 * Create the General section of the editor form.
	 * 
	 * @param parent
	 */
	private void createContentGeneralSection(Composite parent) {

		// Holds the id, release id, description and six checkboxes.
		generalSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived()) {
			generalSection.setEnabled(false);
		}

		// Occupies the left half of the page: 10 pixels from the top and left, with its right edge
		// at 50% of the width. The details sections use that right edge as their left anchor.
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(50);

		generalSection.setLayoutData(formData);
		generalSection.setLayout(new GridLayout(1, false));
		generalSection.setText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Header);
		generalSection.setDescription(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Description);
		Composite composite = toolkit.createComposite(generalSection);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		generalSection.setClient(composite);

		createSpacer(toolkit, composite, 5, 2);

		idItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Label_Id);
		idItem.label.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_Id);
		idItem.item = toolkit.createText(composite, packagingVersionWorkingCopy.getId());
		// LEFT alignment keeps the id field at its own size instead of stretching it across the
		// column.
		idItem.item.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 1));
		// At most 4 characters can be typed. validate separately checks that the id is present,
		// alphanumeric and not a duplicate.
		idItem.item.setTextLimit(4);
		idItem.item.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent arg0) {
			}

			// After each resize, the field is set back to the size computed for a 40-pixel width
			// hint, so layout changes do not widen it.
			public void controlResized(ControlEvent arg0) {
				idItem.item.setSize(idItem.item.computeSize(40, SWT.DEFAULT));
			}
		});
		idItem.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				packagingVersionWorkingCopy.setId(idItem.item.getText().trim());
				removeErrorMessage(idItem.item, idItem.item);
				// Sets the editor's id-changed flag. validate runs the duplicate-id check only
				// while editor.isIdChanged() is true.
				editor.setIdChanged(true);
				setDirty(true);
			}
		});
		idItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(idItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_Id);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_Id);
				helpDialog.open();
			}
		});

		releaseIdItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Label_ReleaseId);
		releaseIdItem.label.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_ReleaseId);
		releaseIdItem.item = toolkit.createText(composite, packagingVersionWorkingCopy.getReleaseId());
		releaseIdItem.item.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 1));
		// A typing limit of 8 matches the maximum length validate accepts for the release id.
		releaseIdItem.item.setTextLimit(8);
		releaseIdItem.item.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent arg0) {
			}

			public void controlResized(ControlEvent arg0) {
				// Same resize rule as the id field, with an 80-pixel width hint.
				releaseIdItem.item.setSize(releaseIdItem.item.computeSize(80, SWT.DEFAULT));
			}
		});
		releaseIdItem.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				packagingVersionWorkingCopy.setReleaseId(releaseIdItem.item.getText().trim());
				removeErrorMessage(releaseIdItem.item, releaseIdItem.item);
				// A release id change also sets the id-changed flag, so editing only the release
				// id still makes validate run the duplicate check on the id.
				editor.setIdChanged(true);
				setDirty(true);
			}
		});
		releaseIdItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(releaseIdItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_ReleaseId);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_ReleaseId);
				helpDialog.open();
			}
		});

		descriptionItem.label = toolkit.createLabel(composite,
				Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Label_Description);
		descriptionItem.label.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_Description);
		descriptionItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
		// Multi-line description with a 120-pixel height hint. It is stored trimmed and is not
		// validated.
		descriptionItem.wrap.heightHint = 120;
		descriptionItem.item = toolkit.createText(composite, packagingVersionWorkingCopy.getDescription(), SWT.MULTI
				| SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		descriptionItem.item.setLayoutData(descriptionItem.wrap);
		descriptionItem.item.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				packagingVersionWorkingCopy.setDescription(descriptionItem.item.getText().trim());
				removeErrorMessage(descriptionItem.item, descriptionItem.item);
				setDirty(true);
			}
		});
		descriptionItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(descriptionItem.item.getShell(), SWT.ICON_QUESTION
						| SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_Description);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_Description);
				helpDialog.open();
			}
		});

		createSpacer(toolkit, composite, 5, 2);

		// The checkboxes have no separate label; each button carries its own text. Each spans both
		// columns (row span 1, column span 2), giving one checkbox per row.
		singleFunctionItem.item = toolkit.createButton(composite,
				Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Label_SingleFunction, SWT.CHECK);
		singleFunctionItem.item.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_SingleFunction);
		singleFunctionItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		singleFunctionItem.item.setSelection(packagingVersionWorkingCopy.isSingleFunction());
		singleFunctionItem.item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The check state goes straight into the boolean property. validate checks none of
				// the six checkboxes.
				packagingVersionWorkingCopy.setSingleFunction(singleFunctionItem.item.getSelection());
				removeErrorMessage(singleFunctionItem.item, singleFunctionItem.item);
				setDirty(true);
			}
		});
		singleFunctionItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(singleFunctionItem.item.getShell(), SWT.ICON_QUESTION
						| SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_SingleFunction);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_SingleFunction);
				helpDialog.open();
			}
		});

		generallyAvailableItem.item = toolkit.createButton(composite,
				Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Label_GenerallyAvailable, SWT.CHECK);
		generallyAvailableItem.item.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_GenerallyAvailable);
		generallyAvailableItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		generallyAvailableItem.item.setSelection(packagingVersionWorkingCopy.isGenerallyAvailable());
		generallyAvailableItem.item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				packagingVersionWorkingCopy.setGenerallyAvailable(generallyAvailableItem.item.getSelection());
				removeErrorMessage(generallyAvailableItem.item, generallyAvailableItem.item);
				setDirty(true);
			}
		});
		generallyAvailableItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(generallyAvailableItem.item.getShell(), SWT.ICON_QUESTION
						| SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_GenerallyAvailable);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_GenerallyAvailable);
				helpDialog.open();
			}
		});

		outOfServiceItem.item = toolkit.createButton(composite,
				Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Label_OutOfService, SWT.CHECK);
		outOfServiceItem.item.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_OutOfService);
		outOfServiceItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		outOfServiceItem.item.setSelection(packagingVersionWorkingCopy.isOutOfService());
		outOfServiceItem.item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				packagingVersionWorkingCopy.setOutOfService(outOfServiceItem.item.getSelection());
				removeErrorMessage(outOfServiceItem.item, outOfServiceItem.item);
				setDirty(true);
			}
		});
		outOfServiceItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(outOfServiceItem.item.getShell(), SWT.ICON_QUESTION
						| SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_OutOfService);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_OutOfService);
				helpDialog.open();
			}
		});

		extendedServiceItem.item = toolkit.createButton(composite,
				Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Label_ExtendedService, SWT.CHECK);
		extendedServiceItem.item.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_ExtendedService);
		extendedServiceItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		extendedServiceItem.item.setSelection(packagingVersionWorkingCopy.isExtendedService());
		extendedServiceItem.item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				packagingVersionWorkingCopy.setExtendedService(extendedServiceItem.item.getSelection());
				removeErrorMessage(extendedServiceItem.item, extendedServiceItem.item);
				setDirty(true);
			}
		});
		extendedServiceItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(extendedServiceItem.item.getShell(), SWT.ICON_QUESTION
						| SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_ExtendedService);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_ExtendedService);
				helpDialog.open();
			}
		});

		neverSupItem.item = toolkit.createButton(composite,
				Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Label_NeverSupersede, SWT.CHECK);
		neverSupItem.item.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_NeverSupersede);
		neverSupItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		neverSupItem.item.setSelection(packagingVersionWorkingCopy.isNeverSup());
		neverSupItem.item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				packagingVersionWorkingCopy.setNeverSup(neverSupItem.item.getSelection());
				removeErrorMessage(neverSupItem.item, neverSupItem.item);
				setDirty(true);
			}
		});
		neverSupItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(neverSupItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_NeverSupersede);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_NeverSupersede);
				helpDialog.open();
			}
		});

		nonImpactingItem.item = toolkit.createButton(composite,
				Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Label_NonImpacting, SWT.CHECK);
		nonImpactingItem.item.setToolTipText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_Tooltip_NonImpacting);
		nonImpactingItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
		nonImpactingItem.item.setSelection(packagingVersionWorkingCopy.isNonImpacting());
		nonImpactingItem.item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				packagingVersionWorkingCopy.setNonImpacting(nonImpactingItem.item.getSelection());
				removeErrorMessage(nonImpactingItem.item, nonImpactingItem.item);
				setDirty(true);
			}
		});
		nonImpactingItem.item.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				MessageBox helpDialog = new MessageBox(nonImpactingItem.item.getShell(), SWT.ICON_QUESTION
						| SWT.OK);
				helpDialog.setText(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpLbl_NonImpacting);
				helpDialog.setMessage(Messages.VersionDefinition_EditorGeneralPage_GeneralSection_HelpTxt_NonImpacting);
				helpDialog.open();
			}
		});

		createSpacer(toolkit, composite, 5, 2);
	}

	/**
	 * Create the Property section of the editor form.
	 * 
	 * @param parent
	 */
	private void createContentPropertySection(Composite parent) {

		// Spans the full width under the level-supersession section. With its bottom attached to
		// the page bottom, it takes the remaining height.
		propertySection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived()) {
			propertySection.setEnabled(false);
		}

		FormData formData = new FormData();
		formData.top = new FormAttachment(detailsSectionMcsSup, 16);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(100, -10);
		formData.bottom = new FormAttachment(100, 0);

		propertySection.setLayoutData(formData);
		propertySection.setLayout(new GridLayout(1, false));
		propertySection.setText(Messages.VersionDefinition_EditorGeneralPage_PropertySection_Header);
		propertySection.setDescription(Messages.VersionDefinition_EditorGeneralPage_PropertySection_Description);
		Composite composite = toolkit.createComposite(propertySection);
		// Two columns: the table composite on the left and the button column on the right.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));

		Composite tableComposite = toolkit.createComposite(composite);
		GridData tableGrid = new GridData(SWT.FILL, SWT.FILL, true, true);
		table = toolkit.createTable(tableComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Changes the border style the shared toolkit applies to controls it creates after this
		// call, including the property buttons below.
		toolkit.setBorderStyle(SWT.BORDER);
		// A width hint of 1 stops the table's contents from widening the grid, and the grab flags
		// then stretch it to the available space.
		tableGrid.widthHint = 1;
		// Reserves tableItemMinimum rows of height; for example, a 20-pixel item height gives 8 ×
		// 20 = 160 pixels.
		tableGrid.heightHint = table.getItemHeight() * tableItemMinimum;
		tableComposite.setLayoutData(tableGrid);
		tableComposite.setLayout(new FillLayout());
		// TableColumnLayout shares the width by weight. Weights 30, 30 and 40 give the property,
		// value and condition columns 150, 150 and 200 pixels of a 500-pixel table.
		TableColumnLayout tableLayout = new TableColumnLayout();

		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(30, true));
		tableColumn.setText(Messages.VersionDefinition_EditorGeneralPage_PropertySection_Table_Column_Property);
		tableColumn = new TableColumn(table, SWT.NONE);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(30, true));
		tableColumn.setText(Messages.VersionDefinition_EditorGeneralPage_PropertySection_Table_Column_Value);
		tableColumn = new TableColumn(table, SWT.NONE);
		tableLayout.setColumnData(tableColumn, new ColumnWeightData(40, true));
		tableColumn.setText(Messages.VersionDefinition_EditorGeneralPage_PropertySection_Table_Column_Condition);
		// The column layout replaces the FillLayout set above as the composite's layout. It must
		// be installed after the column data is registered.
		tableComposite.setLayout(tableLayout);

		tableViewerProperties = new TableViewer(table);
		tableViewerProperties.setContentProvider(new ListContentProvider());
		tableViewerProperties.setLabelProvider(new ScopedPropertiesLabelProvider());
		tableViewerProperties.setInput(packagingVersionWorkingCopy.getScopedProperties());
		// Any selection change recomputes which property buttons are enabled.
		tableViewerProperties.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablement();
			}
		});

		// Opening a row, by double-click or the default selection key, edits it just like the Edit
		// button.
		tableViewerProperties.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				editProperty();
			}
		});

		Composite buttonComposite = toolkit.createComposite(composite);
		// The button column sits on the right and is centred vertically. Each button below fills
		// the column's width at the top of its cell.
		buttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
		buttonComposite.setLayout(new GridLayout(1, false));

		addButton = toolkit.createButton(buttonComposite,
				Messages.VersionDefinition_EditorGeneralPage_PropertySection_Table_Button_Add, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(addButton);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addProperty();
			}
		});

		editButton = toolkit.createButton(buttonComposite,
				Messages.VersionDefinition_EditorGeneralPage_PropertySection_Table_Button_Edit, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(editButton);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editProperty();
			}
		});

		removeButton = toolkit.createButton(buttonComposite,
				Messages.VersionDefinition_EditorGeneralPage_PropertySection_Table_Button_Remove, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(removeButton);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeProperty();
			}
		});

		upButton = toolkit.createButton(buttonComposite,
				Messages.VersionDefinition_EditorGeneralPage_PropertySection_Table_Button_Up, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(upButton);
		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveUpProperty();
			}
		});

		downButton = toolkit.createButton(buttonComposite,
				Messages.VersionDefinition_EditorGeneralPage_PropertySection_Table_Button_Down, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(downButton);
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveDownProperty();
			}
		});

		// Sets the initial button state once all five buttons exist. With nothing selected yet,
		// only Add is enabled.
		updateEnablement();
		propertySection.setClient(composite);
	}

	/**
	 * Add button pressed - create a new ScopedProperty and display a dialog to allow editing of the new ScopedProperty.
	 */
	private void addProperty() {

		// The fresh property is added to the working copy only if the dialog returns 0; any other
		// result discards it.
		IScopedProperty newProperty = ModelFactory.eINSTANCE.createScopedProperty();
		ScopedPropertyDialog dialog = new ScopedPropertyDialog(parent.getShell(), newProperty,
				Messages.ScopedPropertyDialog_Title_Add, packagingVersionWorkingCopy.getScopedProperties());
		if (dialog.open() == 0) {
			PackagingFactory.addScopedProperty(packagingVersionWorkingCopy, newProperty);
			// The viewer input is reset and refreshed, and the new row is selected by its index in
			// the updated list. Selecting through the table does not fire the viewer's selection
			// listener, so updateEnablement is called explicitly.
			tableViewerProperties.setInput(packagingVersionWorkingCopy.getScopedProperties());
			tableViewerProperties.refresh();
			tableViewerProperties.getTable().setSelection(
					packagingVersionWorkingCopy.getScopedProperties().indexOf(newProperty));
			updateEnablement();
			setDirty(true);
		}
	}

	/**
	 * Edit button pressed - display a dialog to allow editing of the selected ScopedProperty.
	 */
	private void editProperty() {

		// Needs a non-empty selection. The Edit button is enabled only with exactly one row
		// selected, and the open event comes from a row. With an empty selection getFirstElement
		// returns null, and the next lines would fail.
		IStructuredSelection selection = (IStructuredSelection) tableViewerProperties.getSelection();
		IScopedProperty property = (IScopedProperty) selection.getFirstElement();

		// Edits a copy of the selected property, so cancelling the dialog leaves the original
		// unchanged. On confirmation the three fields are copied back into the same object, which
		// keeps its place in the list.
		IScopedProperty newProperty = ModelFactory.eINSTANCE.createScopedProperty();
		newProperty.setCondition(property.getCondition());
		newProperty.setName(property.getName());
		newProperty.setValue(property.getValue());

		ScopedPropertyDialog dialog = new ScopedPropertyDialog(parent.getShell(), newProperty,
				Messages.ScopedPropertyDialog_Title_Edit, packagingVersionWorkingCopy.getScopedProperties());
		if (dialog.open() == 0) {
			property.setCondition(newProperty.getCondition());
			property.setName(newProperty.getName());
			property.setValue(newProperty.getValue());
			tableViewerProperties.setInput(packagingVersionWorkingCopy.getScopedProperties());
			tableViewerProperties.refresh();
			// The edited object is still in the list at the same position, so indexOf finds it for
			// reselection.
			tableViewerProperties.getTable().setSelection(
					packagingVersionWorkingCopy.getScopedProperties().indexOf(property));
			updateEnablement();
			setDirty(true);
		}
	}

	/**
	 * Down button pressed - move the selected ScopedProperty in the list down 1 position.
	 */
	private void moveDownProperty() {
		// Only the first selected property moves when several rows are selected.
		IStructuredSelection selection = (IStructuredSelection) tableViewerProperties.getSelection();
		IScopedProperty property = (IScopedProperty) selection.getFirstElement();
		// Moves by removal and reinsertion. For [A, B, C] with B selected, index is 1, removal
		// leaves [A, C], and insertion at 2 gives [A, C, B]. The Down button is disabled for the
		// last row, which keeps index + 1 within the shortened list.
		int index = packagingVersionWorkingCopy.getScopedProperties().indexOf(property);
		PackagingFactory.removeScopedProperty(packagingVersionWorkingCopy, property);
		PackagingFactory.addScopedProperty(packagingVersionWorkingCopy, index + 1, property);
		tableViewerProperties.setInput(packagingVersionWorkingCopy.getScopedProperties());
		tableViewerProperties.refresh();
		// The saved selection still holds the same object, so it reselects the moved row at its
		// new position.
		tableViewerProperties.setSelection(selection);
		updateEnablement();
		setDirty(true);
	}

	/**
	 * Up button pressed - move the selected ScopedProperty in the list up 1 position.
	 */
	private void moveUpProperty() {
		// Only the first selected property moves when several rows are selected.
		IStructuredSelection selection = (IStructuredSelection) tableViewerProperties.getSelection();
		IScopedProperty property = (IScopedProperty) selection.getFirstElement();
		// For [A, B, C] with B selected, index is 1, removal leaves [A, C], and insertion at 0
		// gives [B, A, C]. The Up button is disabled for the first row, so index - 1 is not
		// negative when this is reached from the button.
		int index = packagingVersionWorkingCopy.getScopedProperties().indexOf(property);
		PackagingFactory.removeScopedProperty(packagingVersionWorkingCopy, property);
		PackagingFactory.addScopedProperty(packagingVersionWorkingCopy, index - 1, property);
		tableViewerProperties.setInput(packagingVersionWorkingCopy.getScopedProperties());
		tableViewerProperties.refresh();
		tableViewerProperties.setSelection(selection);
		updateEnablement();
		setDirty(true);
	}

	/**
	 * Remove button pressed - remove the selected ScopedProperty.
	 */
	private void removeProperty() {

		// Removes the first selected property. The viewer is then reset to the shortened list, and
		// the button state is recomputed for the new selection.
		IStructuredSelection selection = (IStructuredSelection) tableViewerProperties.getSelection();
		IScopedProperty property = (IScopedProperty) selection.getFirstElement();
		PackagingFactory.removeScopedProperty(packagingVersionWorkingCopy, property);
		tableViewerProperties.setInput(packagingVersionWorkingCopy.getScopedProperties());
		tableViewerProperties.refresh();
		updateEnablement();
		setDirty(true);
	}

	/**
	 * Update button enablements - based upon the selected object and the state of the table.
	 */
	private void updateEnablement() {

		IStructuredSelection selection = (IStructuredSelection) tableViewerProperties.getSelection();
		boolean haveData = !packagingVersionWorkingCopy.getScopedProperties().isEmpty();

		// Add is always available. Edit needs exactly one selected row and Remove at least one,
		// and both also need a non-empty list.
		addButton.setEnabled(true);
		editButton.setEnabled(haveData && selection.size() == 1);
		removeButton.setEnabled(haveData && !selection.isEmpty());

		if (selection.isEmpty()) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		} else {
			// Up and Down follow the position of the first selected element. With 3 properties and
			// index 2, Up is enabled and Down disabled; with index 0 it is the reverse. A single
			// property disables both, because index 0 is also size - 1.
			Object first = selection.getFirstElement();
			int size = packagingVersionWorkingCopy.getScopedProperties().size();
			int index = packagingVersionWorkingCopy.getScopedProperties().indexOf(first);
			if (size == 0 || index == 0) {
				upButton.setEnabled(false);
			} else {
				upButton.setEnabled(true);
			}
			if (size == 0 || index == size - 1) {
				downButton.setEnabled(false);
			} else {
				downButton.setEnabled(true);
			}
		}
	}

	/**
	 * Get up-to-date packaging functions for the base function Combo.
	 */
	private void updateBaseFunction() {
		// Does nothing until the combo has been created.
		if (baseFunctionItem.item != null) {
			// a base function that maps to the first entry of the function list is cleared
			if (packagingVersionWorkingCopy.hasBaseFunction() 
					&& Packaging.getFunctionIndex(editor.getPackagingFunctions(), 
							packagingVersionWorkingCopy.getBaseFunction()) == 0) {
				// The clearing is written into the working copy and marks the page dirty, so a
				// refresh alone can make the editor dirty.
				packagingVersionWorkingCopy.setBaseFunction(null);
				removeErrorMessage(baseFunctionItem.item, baseFunctionItem.item);
				setDirty(true);
			}
			// Items are reloaded before reselecting, so the selection index is computed against
			// the editor's current function list, not the list read at creation.
			baseFunctionItem.item.setItems(editor.getPackagingFunctionItems());
			baseFunctionItem.item.select(Packaging.getFunctionIndex(editor.getPackagingFunctions(),
					packagingVersionWorkingCopy.getBaseFunction()));
		}
	}
	
	/**
	 * Get up-to-date packaging functions for the default function Combo.
	 */
	private void updateDefaultFunction() {
		// Same refresh and clearing rule as updateBaseFunction, applied to the default function
		// combo.
		if (defaultFunctionItem.item != null) {
			// a default function that maps to the first entry of the function list is cleared
			if (packagingVersionWorkingCopy.hasDefaultFunction()
					&& Packaging.getFunctionIndex(editor.getPackagingFunctions(), 
							packagingVersionWorkingCopy.getDefaultFunction()) == 0) {
				packagingVersionWorkingCopy.setDefaultFunction(null);
				removeErrorMessage(defaultFunctionItem.item, defaultFunctionItem.item);
				setDirty(true);
			}
			defaultFunctionItem.item.setItems(editor.getPackagingFunctionItems());
			defaultFunctionItem.item.select(Packaging.getFunctionIndex(editor.getPackagingFunctions(),
					packagingVersionWorkingCopy.getDefaultFunction()));
		}
	}
	
	@Override
	protected String getContextHelpId() {
		// Fixed identifier string, excluded from translation by the NON-NLS marker.
		return "com.ibm.team.enterprise.smpe.ui.editor_versiondefinitiongeneral"; //$NON-NLS-1$
	}

	@Override
	public void setWorkingCopy(ISystemDefinition item) {
		// The item must be an IPackagingVersion; any other ISystemDefinition fails the cast. It
		// must be called before createContent, since the builders read this field.
		packagingVersionWorkingCopy = (IPackagingVersion) item;
	}

	@Override
	public boolean validate() {
		// Every field check runs even after one fails, so all messages are shown together. Failure
		// branches set ok to the value editor.setErrorMessage returns. Success branches clear the
		// field's message without touching ok, so an earlier failure still stands.
		boolean ok = true;
		if (!packagingVersionWorkingCopy.hasId()) {
			ok = editor.setErrorMessage(idItem.item, Messages.VersionDefinition_Validation_Required_Id);
		} else if (!Verification.isAlphaNumeric(packagingVersionWorkingCopy.getId())) {
			ok = editor.setErrorMessage(idItem.item, Messages.VersionDefinition_Validation_Alphanum_Id);
		} else if (editor.isIdChanged()
				&& !packagingVersionWorkingCopy.getId().equals(editor.getOriginalDefinition().getId())
				&& editor.getPackagingVersionIds().contains(packagingVersionWorkingCopy.getId())) {
			// The duplicate check applies only when the id-changed flag is set, the id differs
			// from the original definition's, and the editor's version ids contain it. Renaming V1
			// to an existing V2 fails, while renaming back to V1 passes because it matches the
			// original.
			ok = editor.setErrorMessage(idItem.item, Messages.VersionDefinition_Validation_Original_Id);
		} else {
			editor.setErrorMessage(idItem.item, null);
		}
		// Release id: required, alphanumeric and at most 8 characters.
		if (!packagingVersionWorkingCopy.hasReleaseId()) {
			ok = editor.setErrorMessage(releaseIdItem.item, Messages.VersionDefinition_Validation_Required_ReleaseId);
		} else if (!Verification.isAlphaNumeric(packagingVersionWorkingCopy.getReleaseId())) {
			ok = editor.setErrorMessage(releaseIdItem.item, Messages.VersionDefinition_Validation_Alphanum_ReleaseId);
		} else if (packagingVersionWorkingCopy.getReleaseId().length() > 8) {
			ok = editor.setErrorMessage(releaseIdItem.item, Messages.VersionDefinition_Validation_LengthIs_ReleaseId);
		} else {
			editor.setErrorMessage(releaseIdItem.item, null);
		}
		// The component id must be exactly 9 alphanumeric characters: ABC123456 passes, while
		// ABC12345 fails with the length message.
		if (!packagingVersionWorkingCopy.hasComponentId()) {
			ok = editor.setErrorMessage(componentIdItem.item, Messages.VersionDefinition_Validation_Required_ComponentId);
		} else if (!Verification.isAlphaNumeric(packagingVersionWorkingCopy.getComponentId())) {
			ok = editor.setErrorMessage(componentIdItem.item, Messages.VersionDefinition_Validation_Alphanum_ComponentId);
		} else if (packagingVersionWorkingCopy.getComponentId().length()!=9) {
			ok = editor.setErrorMessage(componentIdItem.item, Messages.VersionDefinition_Validation_LengthIs_ComponentId);
		} else {
			editor.setErrorMessage(componentIdItem.item, null);
		}
		// The system release must be exactly 4 alphanumeric characters, and the usermod prefix
		// below must be exactly 2.
		if (!packagingVersionWorkingCopy.hasSystemRelease()) {
			ok = editor.setErrorMessage(systemReleaseItem.item, Messages.VersionDefinition_Validation_Required_SystemRelease);
		} else if (!Verification.isAlphaNumeric(packagingVersionWorkingCopy.getSystemRelease())) {
			ok = editor.setErrorMessage(systemReleaseItem.item, Messages.VersionDefinition_Validation_Alphanum_SystemRelease);
		} else if (packagingVersionWorkingCopy.getSystemRelease().length()!=4) {
			ok = editor.setErrorMessage(systemReleaseItem.item, Messages.VersionDefinition_Validation_LengthIs_SystemRelease);
		} else {
			editor.setErrorMessage(systemReleaseItem.item, null);
		}
		if (!packagingVersionWorkingCopy.hasUsermodPrefix()) {
			ok = editor.setErrorMessage(usermodPrefixItem.item, Messages.VersionDefinition_Validation_Required_UsermodPrefix);
		} else if (!Verification.isAlphaNumeric(packagingVersionWorkingCopy.getUsermodPrefix())) {
			ok = editor.setErrorMessage(usermodPrefixItem.item, Messages.VersionDefinition_Validation_Alphanum_UsermodPrefix);
		} else if (packagingVersionWorkingCopy.getUsermodPrefix().length()!=2) {
			ok = editor.setErrorMessage(usermodPrefixItem.item, Messages.VersionDefinition_Validation_LengthIs_UsermodPrefix);
		} else {
			editor.setErrorMessage(usermodPrefixItem.item, null);
		}
		// If a base function is set, some FMID item's function must match it. If none is set, some
		// FMID item must be flagged as base. With no FMID items, either branch fails.
		if (packagingVersionWorkingCopy.hasBaseFunction() && !validateBaseFound()) {
			ok = editor.setErrorMessage(baseFunctionItem.item, Messages.VersionDefinition_Validation_Required_BaseFmid);
		} else if (!packagingVersionWorkingCopy.hasBaseFunction() && !validateBase()) {
			ok = editor.setErrorMessage(baseFunctionItem.item, Messages.VersionDefinition_Validation_Required_Base);
		} else {
			editor.setErrorMessage(baseFunctionItem.item, null);
		}
		// Passes the inverse of the combined result to setPageErrorIndicator.
		if (ok) {
			setPageErrorIndicator(false);
		} else {
			setPageErrorIndicator(true);
		}
		return ok;
	}

	/**
	 * Returns true at the first FMID item flagged as base, and false when none is flagged or the
	 * list is empty.
	 */
	private boolean validateBase() {
		for (IFmidItemDefinition fmid : packagingVersionWorkingCopy.getFmidItems()) {
			if (fmid.isBase()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares each FMID item's function with the stored base function through sameItemId. It
	 * returns true at the first match, and false when nothing matches or there are no FMID items.
	 */
	private boolean validateBaseFound() {
		for (IFmidItemDefinition fmid : packagingVersionWorkingCopy.getFmidItems()) {
			if (fmid.getFunction().sameItemId(packagingVersionWorkingCopy.getBaseFunction())) {
				return true;
			}
		}
		return false;
	}
	
}
