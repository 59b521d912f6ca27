/*
 * Edits one dependency type in a modal dialog with three parts: a read-only name combo, three
 * radio buttons for the translator level, and a checkbox table of the available translators. The
 * name and level are kept in fields that the widget listeners update, and the checked table rows
 * are copied into the selected-translator list; callers read these through getName, getLevel and
 * getTranslators once the dialog closes. Validation rejects an empty name, or a name that another
 * existing type already uses, and disables OK while an error stands. The radios and the table
 * follow each other: choosing all or none checks or unchecks every row and grays the table, and
 * checking a row switches to the partial level.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.ui.editors.DependencyTypesControl;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.TranslatorEntryLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DependencyTypeDialog extends TitleAreaDialog {

	private final ITeamRepository fTeamRepository;
	private final IProjectAreaHandle fProjectArea;
	private final String fTitle;
	/**
	 * Names offered in the combo, copied from the parser-provided list; it is empty when that list
	 * is null.
	 */
	private final String[] fDependencyTypeNameOptions;
	private final List<IDependencyType> fDefinedDependencyTypes;
	private final List<ITranslatorEntry> fAvailableTranslators;
	/**
	 * Working list of chosen translators. It is seeded from the edited type and rebuilt from the
	 * table's checked rows by updateTranslators, so it is what getTranslators reports.
	 */
	private final List<ITranslatorEntry> fSelectedTranslators;
	private final DependencyTypesControl fParentControl;

	// Dialog return properties
	private int fLevel;
	private String fName;
	/**
	 * Name the dialog opened with. getErrorMessage skips the duplicate check while fName still
	 * equals it, so keeping the current name does not clash with the type's own entry in the
	 * existing list.
	 */
	private final String fOriginalName;
	
	// Controls that we need to track across methods
	private final FormToolkit fToolkit;
	private Combo fNameCombo;
	private Button fTranslatorsAllButton;
	private Button fTranslatorsNoneButton;
	private Button fTranslatorsPartialButton;
	private CheckboxTableViewer fTranslatorsTableViewer;
	private Button fSelectAllTranslatorsButton;
	private Button fDeselectAllTranslatorsButton;
	
	/**
	 * title must be non-null or validation fails at once. dependencyType is dereferenced without a
	 * check, so it must be non-null too. The translators list is kept by reference and becomes the
	 * table input.
	 */
	public DependencyTypeDialog(Shell parentShell, FormToolkit toolkit, String title, IDependencyType dependencyType, List<String> parserProvidedTypes, List<ITranslatorEntry> translators, 
			List<IDependencyType> existingDependencyTypes, 
			ITeamRepository repository, IProjectAreaHandle projectArea, DependencyTypesControl parentControl) {
		super(parentShell);
		this.fParentControl = parentControl;
		ValidationHelper.validateNotNull("title", title); //$NON-NLS-1$
		// Adds resizing to the default dialog shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fTitle = title;		
		fTeamRepository = repository;
		fDefinedDependencyTypes = existingDependencyTypes;
		fSelectedTranslators = new ArrayList<ITranslatorEntry>();
		fAvailableTranslators = translators;
		fProjectArea = projectArea;
		
		this.fDependencyTypeNameOptions = new String[parserProvidedTypes != null ? parserProvidedTypes.size() : 0];
		int index = 0;
		if (parserProvidedTypes != null) {
			for (Object name : parserProvidedTypes) {
				this.fDependencyTypeNameOptions[index++] = (String) name;
			}
		}
		// Entries are added to a list the dialog owns, so the clears in updateTranslators never
		// touch the list held by the passed type.
		for (ITranslatorEntry translator : dependencyType.getTranslators()) {
			this.fSelectedTranslators.add(translator);
		}
		this.fLevel = dependencyType.getLevel();
		this.fName = dependencyType.getName();
		this.fOriginalName = this.fName;
		this.fToolkit = toolkit;
	}
	
	/**
	 * Errors come from getErrorMessage. suppressErrorMessage only hides the text; OK stays
	 * disabled either way. For example, a type with an empty name opens with OK greyed and no red
	 * message, and the message appears after the first combo change.
	 */
	protected void validate(boolean suppressErrorMessage) {
		String errorMessage = getErrorMessage();

		if (errorMessage != null && !suppressErrorMessage) {
			setErrorMessage(errorMessage);
		} else {
			setErrorMessage(null);
		}

		// getButton returns a button only after the button bar exists, which is why create calls
		// this after super.create.
		Button okButton = getButton(Dialog.OK);
		okButton.setEnabled(errorMessage == null);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(3, false));

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 300;
		composite.setLayoutData(gridData);

		setTitle(fTitle);
		setMessage(Messages.DependencyTypeDialog_HEADER);

		Composite nameComposite = new Composite(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		nameComposite.setLayoutData(gridData);
		nameComposite.setLayout(new GridLayout(3, false));
		
		Label nameLabel = this.fToolkit.createLabel(nameComposite, Messages.DependencyTypeDialog_NAME_LABEL);
		nameLabel.setToolTipText(Messages.DependencyTypeDialog_NAME_TOOLTIP);
		nameLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		nameLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		fNameCombo = new Combo(nameComposite, SWT.READ_ONLY);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 1;
		fNameCombo.setLayoutData(gridData);
		populateNameCombo();
		this.fNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// fName follows the combo text on each selection, and the dialog revalidates at
				// once so OK tracks the chosen name.
				DependencyTypeDialog.this.fName = DependencyTypeDialog.this.fNameCombo.getText();
				validate(false);
			}
		});
		
		Button createTypeButton = this.fToolkit.createButton(nameComposite, Messages.DependencyTypeDialog_CREATE_TYPE, SWT.PUSH);
		createTypeButton.setEnabled(true);
		createTypeButton.addSelectionListener(getCreateNewTypeListener());
		

		Composite radioComposite = new Composite(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		radioComposite.setLayoutData(gridData);
		radioComposite.setLayout(new GridLayout(1, false));

		this.fTranslatorsAllButton = createLevelRadioButton(radioComposite, Messages.DependencyTypeDialog_ALL, SWT.RADIO | SWT.LEFT);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		this.fTranslatorsAllButton.setLayoutData(gridData);
		
		this.fTranslatorsNoneButton = createLevelRadioButton(radioComposite, Messages.DependencyTypeDialog_NONE, SWT.RADIO | SWT.LEFT);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		this.fTranslatorsNoneButton.setLayoutData(gridData);

		this.fTranslatorsPartialButton = createLevelRadioButton(radioComposite, Messages.DependencyTypeDialog_PARTIAL, SWT.RADIO | SWT.LEFT);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		this.fTranslatorsPartialButton.setLayoutData(gridData);	
		// Selects the radio that matches fLevel. A level outside 0 to 2 leaves all three
		// unselected, and the table then behaves as if partial were not chosen.
		updateRadioButtonValues();
		
		Composite translatorComposite = new Composite(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		translatorComposite.setLayoutData(gridData);
		translatorComposite.setLayout(new GridLayout(2, false));

		Table table = this.fToolkit.createTable(translatorComposite, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
		gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
 		// Makes the table ten rows tall.
 		gridData.heightHint =  table.getItemHeight()* 10;
		table.setLayoutData(gridData);
		
		// Screen readers get the partial-level label as the name of the table when it has no rows.
		table.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			
			@Override
			public void getName(AccessibleEvent e) {
				Accessible accessible = (Accessible)e.getSource();
				if (accessible.getControl() instanceof Table) {
					if (((Table)accessible.getControl()).getItemCount() == 0)
						e.result = Messages.DependencyTypeDialog_PARTIAL;
				}
			}
		});
		
		this.fTranslatorsTableViewer = new CheckboxTableViewer(table);
		this.fTranslatorsTableViewer.setContentProvider(new ArrayContentProvider());
		this.fTranslatorsTableViewer.setLabelProvider(new TranslatorEntryLabelProvider(this.fTranslatorsTableViewer, fTeamRepository, fProjectArea, fParentControl));
		this.fTranslatorsTableViewer.setInput(this.fAvailableTranslators);
		// Rows are matched by getValue, not identity, because the selected entries may be
		// different objects from the available ones. A selected entry with no match is left
		// unchecked, and it drops out of the list the next time updateTranslators rebuilds it.
		List<ITranslatorEntry> availableClone = this.fSelectedTranslators;
		for (ITranslatorEntry selectedTranslator: availableClone) {
			for (ITranslatorEntry availableTranslator: this.fAvailableTranslators) {
				if (availableTranslator.getValue().equals(selectedTranslator.getValue())) {
					this.fTranslatorsTableViewer.setChecked(availableTranslator, true);
					break;
				}
			}
		}
		this.fTranslatorsTableViewer.addCheckStateListener(getCheckStateListener());
		// The all and none levels override the per-entry checks restored above. Only the partial
		// level keeps them.
		if (this.fTranslatorsAllButton.getSelection())
			this.fTranslatorsTableViewer.setAllChecked(true);
		else if (this.fTranslatorsNoneButton.getSelection())
			this.fTranslatorsTableViewer.setAllChecked(false);
		
		createButtons(translatorComposite);
		// Runs after the table and the buttons exist, because it grays rows and enables buttons
		// according to the partial radio.
		updateButtonEnablement();
			
		// With no translators the partial level can't be chosen, because no rows could be checked.
		this.fTranslatorsPartialButton.setEnabled(this.fAvailableTranslators.size() > 0);

		applyDialogFont(composite);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.enterprise.systemdefinition.ui.dialog_dependency_types");
		
		return composite;
	}

	private void populateNameCombo() {
		this.fNameCombo.setItems(this.fDependencyTypeNameOptions);
		// A null or empty name leaves the combo with no selection. A name missing from the options
		// is inserted at the top: options [A, B] with name C give [C, A, B] and select index 0.
		if (fName != null && !fName.equals("")) {
			int index = fNameCombo.indexOf(fName);
			if (index < 0) {
				index = 0;
				fNameCombo.add(this.fName, index);
			}
			fNameCombo.select(index);
		}
	}
	
	private void createButtons(Composite parent) {
		Composite buttonBar = this.fToolkit.createComposite(parent);
		buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		buttonBar.setLayout(new GridLayout(1, false));
		buttonBar.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		this.fSelectAllTranslatorsButton = this.fToolkit.createButton(buttonBar, Messages.DependencyTypeDialog_SELECT_ALL_TRANSLATORS, SWT.PUSH);
		// This enablement is provisional; updateButtonEnablement later turns both buttons off
		// unless partial is selected.
		this.fSelectAllTranslatorsButton.setEnabled(this.fAvailableTranslators.size() > 0);
		this.fSelectAllTranslatorsButton.addSelectionListener(getSelectAllTranslatorsListener());
		this.fDeselectAllTranslatorsButton = this.fToolkit.createButton(buttonBar, Messages.DependencyTypeDialog_DESELECT_ALL_TRANSLATORS, SWT.PUSH);
		this.fDeselectAllTranslatorsButton.setEnabled(this.fAvailableTranslators.size() > 0);
		this.fDeselectAllTranslatorsButton.addSelectionListener(getDeselectAllTranslatorsListener());
		
		setButtonLayoutData();		
	}

	/**
	 * Outside the partial level, the select/deselect buttons are disabled and every row is grayed.
	 * In partial, the buttons depend on there being any translators.
	 */
	private void updateButtonEnablement() {
		if (!this.fTranslatorsPartialButton.getSelection()) {
			this.fSelectAllTranslatorsButton.setEnabled(false);
			this.fDeselectAllTranslatorsButton.setEnabled(false);	
			fTranslatorsTableViewer.setAllGrayed(true);
		} else {
			this.fSelectAllTranslatorsButton.setEnabled(this.fAvailableTranslators.size() > 0);
			this.fDeselectAllTranslatorsButton.setEnabled(this.fAvailableTranslators.size() > 0);
			fTranslatorsTableViewer.setAllGrayed(false);
		}
	}

	/**
	 * Both buttons get one width: the larger of the standard dialog button width, converted from
	 * dialog units with the button font's metrics, and each button's preferred width. The GC is
	 * disposed as soon as the metrics are read.
	 */
	private void setButtonLayoutData() {
		GC gc = new GC(this.fSelectAllTranslatorsButton);
		gc.setFont(this.fSelectAllTranslatorsButton.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();

		int maxWidth = convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
		Point minSize = this.fSelectAllTranslatorsButton.computeSize(-1, -1, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = this.fDeselectAllTranslatorsButton.computeSize(-1, -1, true);
		maxWidth = Math.max(maxWidth, minSize.x);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		this.fSelectAllTranslatorsButton.setLayoutData(gridData);
		
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		this.fDeselectAllTranslatorsButton.setLayoutData(gridData);
	}

	protected SelectionAdapter getSelectAllTranslatorsListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DependencyTypeDialog.this.fTranslatorsTableViewer.setAllChecked(true);
				// The working list is rebuilt right after the bulk check so that getTranslators
				// matches the table.
				updateTranslators();
			}
		};
	}
	
	protected SelectionAdapter getDeselectAllTranslatorsListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DependencyTypeDialog.this.fTranslatorsTableViewer.setAllChecked(false);
				updateTranslators();
			}
		};
	}
	
	/**
	 * On OK the new type name goes to the top of the combo and is selected, then the dialog
	 * revalidates so the OK button reflects it.
	 */
	protected SelectionAdapter getCreateNewTypeListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				CreateDependencyTypeDialog dialog = getCreateDependencyTypeDialog();
				if (dialog.open() == Dialog.OK) {
					createDependencyType(dialog.getDependencyType());
					validate(false);
				}
			}
		};
	}

	private void createDependencyType(String type) {
		// Inserted at index 0, in the same way populateNameCombo places a name that is not among
		// the options.
		this.fNameCombo.add(type, 0);
		this.fNameCombo.select(0);
		this.fName = type;
	}

	/**
	 * The new-type dialog gets every current combo item, including names added earlier in this
	 * session, as its list of existing types.
	 */
	protected CreateDependencyTypeDialog getCreateDependencyTypeDialog() {
		ArrayList<String> existingTypes = new ArrayList<String>();
		for (String name: this.fNameCombo.getItems()) {
			existingTypes.add(name);
		}
		return new CreateDependencyTypeDialog(this.fNameCombo.getShell(), existingTypes);
	}

	/**
	 * Checking a row while all or none is selected switches to partial; unchecking never changes
	 * the level. The list is updated first, and handleLevelUpdate then rebuilds it again and
	 * ungrays the table. For example, under all, unchecking one row keeps level 0 but removes that
	 * row from the list.
	 */
	private ICheckStateListener getCheckStateListener() {
		return new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				updateTranslators();
				if (event.getChecked() && !DependencyTypeDialog.this.fTranslatorsPartialButton.getSelection()) {
					DependencyTypeDialog.this.fTranslatorsPartialButton.setSelection(true);
					DependencyTypeDialog.this.fTranslatorsAllButton.setSelection(false);
					DependencyTypeDialog.this.fTranslatorsNoneButton.setSelection(false);
					handleLevelUpdate();
				}
			}
		};
	}

	/**
	 * Order follows the viewer's checked elements; the old contents are always discarded first.
	 */
	private void updateTranslators() {
		Object[] translators = this.fTranslatorsTableViewer.getCheckedElements();
		this.fSelectedTranslators.clear();
		for (Object translator: translators) {
			this.fSelectedTranslators.add((ITranslatorEntry)translator);
		}
	}
	
	/**
	 * Returns a new array, so callers can't change the working list through it.
	 */
	public ITranslatorEntry[] getTranslators() {
		return this.fSelectedTranslators.toArray(new ITranslatorEntry[this.fSelectedTranslators.size()]);
	}

	public int getLevel() {
		return this.fLevel;
	}
	
	public String getName() {
		return this.fName;
	}
	
	/**
	 * Each level radio routes its selection to handleLevelUpdate. A radio change fires for both
	 * the button being cleared and the one being set, and the handler reads all three, so either
	 * event gives the same result.
	 */
	private Button createLevelRadioButton(Composite parent, String text, int style) {
		Button radioButton = new Button(parent, style);
		radioButton.setText(text);
		radioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleLevelUpdate();
			}
		});
		return radioButton;	
	}
	
	// Levels: 0 = all translators, 1 = no translators, 2 = selected translators
	private void handleLevelUpdate() {
		if (this.fTranslatorsAllButton.getSelection()) {
			this.fLevel = 0;
			this.fTranslatorsTableViewer.setAllChecked(true);
		} else if (this.fTranslatorsNoneButton.getSelection()) {
			this.fLevel = 1;
			this.fTranslatorsTableViewer.setAllChecked(false);
		} else { // partial is selected
			// Reached when neither all nor none is selected, including the case where no radio is
			// selected at all.
			this.fLevel = 2;
			updateTranslators();
		}	
		updateButtonEnablement();
	}
	
	/**
	 * Only sets a selection and never clears one; it relies on the buttons being freshly created.
	 */
	protected void updateRadioButtonValues() {
		if (this.fLevel == 0)
			this.fTranslatorsAllButton.setSelection(true);
		else if (this.fLevel == 1)
			this.fTranslatorsNoneButton.setSelection(true);
		else if (this.fLevel == 2)
			this.fTranslatorsPartialButton.setSelection(true);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The window title matches the title-area heading set in createDialogArea.
		newShell.setText(fTitle);
	}
	
	@Override
	public void create() {
		super.create();
		// Validation is quiet here, so the dialog opens without an error message but with OK
		// already matching the name's validity.
		validate(true);
	}

	/**
	 * Returns null when the name is valid. Names are compared with equals, so matching is
	 * case-sensitive. For example, opened on "COPY" with existing types COPY and LINK, choosing
	 * LINK returns the duplicate message, while returning to COPY passes.
	 */
	public String getErrorMessage() {
		String name = this.fName;

		if ((name == null) || (name.equals(""))) {
			return Messages.DependencyTypeDialog_NAME_REQUIRED;
		}

		if (!name.equals(this.fOriginalName)) {
			for (IDependencyType type: this.fDefinedDependencyTypes) {
				if (type.getName().equals(name)) {
					return Messages.DependencyTypeDialog_DUPLICATE_TYPE;
				}
			}
		}

		return null;
	}
}
