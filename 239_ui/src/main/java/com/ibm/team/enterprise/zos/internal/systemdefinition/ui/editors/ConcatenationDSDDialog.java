package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to add/edit a concatenation data definition entry of a concatenated
 * data set definition.
 * 
 */
public class ConcatenationDSDDialog extends TitleAreaDialog {

	// Title of this dialog
	protected String fTitle;

	// Data definition name field
	protected Text fDataDefinitionText;

	// Substitution variable field
	protected Text fSubParamText;

	// Browse button for data set definitions
	private Button fBrowseButton;

	// Kind radio button fields
	protected Button fDataDefEntryKindButtonDataDef;

	protected Button fDataDefEntryKindButtonSubParam;
	
	protected Button fMemberButton;

	// The data definition entry being edited
	protected IDataDefinitionEntry fConcatenationDSD;
	
	protected List<IDataDefinitionEntry> fConcatenationDSDList;

	// Handle to the team repository
	protected ITeamRepository fTeamRepository;

	// A flag indicating if this is a new concatenation entry
	// (as opposed to an existing concatenation entry)
	protected boolean fIsNew;
	
	// Shell that is the parent of this dialog
	protected Shell fParentShell;
	
	// The composite contained in the dialog.
	protected Composite fComposite;

	/**
	 * Constructor 
	 * 
	 * @param parentShell
	 *        the shell of the parent
	 * @param title
	 *        the dialog title
	 * @param concatDSD
	 *        the concatenation entry to be edited in the dialog
	 * @param isNew
	 *        <code>true</code>, if the <code>concatDSD</code> is a new
	 *        entry and <code>false</code>, if it is already in that
	 *        editor. Multiple data set definitions may only be selected
	 *        for a new entry
	 * @param repo
	 * 		  The repository
	 */
	public ConcatenationDSDDialog(Shell parentShell, String title, IDataDefinitionEntry concatDSD, boolean isNew, ITeamRepository repo) {
		super(parentShell);
		// concatDSD must not be null, because its fields are copied below. Only the title is
		// checked explicitly.
		ValidationHelper.validateNotNull("title", title); //$NON-NLS-1$
		// Make dialog resizable
		setShellStyle(getShellStyle() | SWT.RESIZE);

		fTitle = title;
		fParentShell = parentShell;
		
		// Work from a copy of the concatenation entry
		fConcatenationDSD = ModelFactory.eINSTANCE.createDataDefinitionEntry();
		// The dialog edits a copy, so Cancel leaves the caller's entry unchanged. Results are read
		// back through getConcatenationDSDs.
		fConcatenationDSD.setKind(concatDSD.getKind());
		fConcatenationDSD.setValue(concatDSD.getValue());
		fConcatenationDSD.setMember(concatDSD.isMember());
		fConcatenationDSDList = new ArrayList<IDataDefinitionEntry>();
		
		fIsNew = isNew;

		// Set the team repository
		fTeamRepository = repo;
	}

	/**
	 * Validate the contents of the dialog. <br>
	 * Show an error message if suppressErrorMessage is false and there is an
	 * error, otherwise clear the error message. <br>
	 * Enable the OK button if there are no errors, disable otherwise.
	 * 
	 * @param suppressErrorMessage
	 *        - suppress the error message if true
	 */
	protected void validate(boolean suppressErrorMessage) {
		String errorMessage = getErrorMessage();
		if (errorMessage != null && !suppressErrorMessage) {
			setErrorMessage(errorMessage);
		} else {
			// clear any error message
			setErrorMessage(null);
		}
		Button okButton = getButton(OK);
		// getErrorMessage returns null when no kind is selected. The radio check is what keeps OK
		// disabled until a kind is chosen.
		okButton.setEnabled((fDataDefEntryKindButtonDataDef.getSelection() || fDataDefEntryKindButtonSubParam.getSelection()) &&
							errorMessage == null  );
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 * @category TitleAreaDialog_OVERRIDE  
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);

		// create a composite for the dialog
		fComposite = new Composite(dialogAreaComposite, SWT.NONE);
		// The layout has two columns. Full-width rows span 2, and the data definition text spans 1
		// so it shares its row with the Browse button.
		fComposite.setLayout(new GridLayout(2, false));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fComposite);

		setTitle(fTitle);
		setMessage(Messages.DataDefinitionEntryDialog_HEADER);

		// data definition entry kind
		fDataDefEntryKindButtonDataDef = createKindRadioButton(fComposite,
								Messages.DataDefinitionEntryDialog_KIND_DATA_DEF,
								SWT.RADIO | SWT.LEFT);
		// Layout for the button
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fDataDefEntryKindButtonDataDef.setLayoutData(gridData);
		
		// data definition location text
		fDataDefinitionText = new Text(fComposite, SWT.SINGLE | SWT.BORDER);
		// Layout for the text
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		fDataDefinitionText.setLayoutData(gridData);
		// The field is read-only. It is filled only by Browse or by the background label lookup,
		// and getErrorMessage reads it to require a data definition.
		fDataDefinitionText.setEditable(false);
		
		// Allow Screen Reader to read the text box
		fDataDefinitionText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.DataDefinitionEntryDialog_KIND_DATA_DEF;
			}
		});

		fBrowseButton = new Button(fComposite, SWT.NONE);
		fBrowseButton.setText(Messages.DataDefinitionEntryDialog_BROWSE_BUTTON_WITH_ELLIPSIS);
		fBrowseButton.addSelectionListener(getEditButtonSelectionListener());
		// Browse stays disabled until the data definition kind is selected.
		// updateEntryKindEnablement turns it on.
		fBrowseButton.setEnabled(false);
		
		fDataDefEntryKindButtonSubParam = createKindRadioButton(fComposite,
								Messages.DataDefinitionEntryDialog_KIND_SUB_PARAM,
								SWT.RADIO | SWT.LEFT);
		// Layout for the button
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fDataDefEntryKindButtonSubParam.setLayoutData(gridData);

		// substitution variable text
		fSubParamText = new Text(fComposite, SWT.SINGLE | SWT.BORDER);
		// Layout for the text
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fSubParamText.setLayoutData(gridData);
		fSubParamText.setEnabled(false);
		fSubParamText.setEditable(false);
		
		// Allow Screen Reader to read the text box
		fSubParamText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.DataDefinitionEntryDialog_KIND_SUB_PARAM;
			}
		});
		
		// This selects the radio button and sets enablement from the copy's kind. It touches the
		// browse button and both texts, so it must run after all of them are created.
		updateEntryKindRadioButtonValues();
		// The listener is attached only after the initial values are set. Setting text fires
		// modifyText, which calls validate and getButton(OK). The button bar is created after
		// createDialogArea, so there is no OK button yet at this point.
		fSubParamText.addModifyListener(getSubParamModifiedListener());
		
		// create a small space
		createSpacer(fComposite, 2, 2);
		
		// Member checkbox
		fMemberButton = createCheckbox(fComposite, Messages.DDAllocationDialog_MEMBER_LABEL, SWT.CHECK);
		// Initialize the checkbox from the entry being edited
		fMemberButton.setSelection(fConcatenationDSD.isMember());
		// Make the box span the entire width
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fMemberButton.setLayoutData(gridData);
		// Listen for a change to the checkbox
		fMemberButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				fConcatenationDSD.setMember(fMemberButton.getSelection());
				// Entries created later by Browse take the member flag from fConcatenationDSD when
				// they are created.
				if (fConcatenationDSDList.size() > 0) {
					fConcatenationDSDList.get(0).setMember(fMemberButton.getSelection());
				}
			}

		});
		
		applyDialogFont(fComposite);

		// Initialize focus. The data definition kind button is the initial
		// focus when no kind is selected.
		if (fDataDefEntryKindButtonDataDef.getSelection()) {
			fBrowseButton.setFocus();
		}
		else if (fDataDefEntryKindButtonSubParam.getSelection()) {
			fSubParamText.setFocus();
			fSubParamText.selectAll();
		}
		else {
			fDataDefEntryKindButtonDataDef.setFocus();
		}
		
		// The help context is registered on the parent composite passed in.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.ibm.team.build.ui.dialog_datadefinition"); //$NON-NLS-1$

		return fComposite;
	}

	/**
	 * Create a radio button for to determine Kind for data definition entry.
	 * When the radio button is clicked, update the UI enablement and valids the
	 * content of the dialog.
	 * 
	 * @param parent
	 *        the parent Composite for the radio button
	 * @param text
	 *        the text contents for the label
	 * @param style
	 *        the style values for the radio button
	 * 
	 * @return the radio button
	 * 
	 */
	private Button createKindRadioButton(Composite parent, final String text,
			int style) {
		Button radioButton = new Button(parent, style);
		radioButton.setText(text);
		radioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleKindUpdate();
			}
		});
		return radioButton;
	}

	protected void handleKindUpdate() {
		if (fDataDefEntryKindButtonDataDef.getSelection()) {
			// Switching kind clears the value. An item id is never kept as a variable name, and a
			// variable name is never kept as an item id.
			fConcatenationDSD.setKind("com.ibm.teamz.langdef.entry.data_definition"); //$NON-NLS-1$
			fConcatenationDSD.setValue(""); //$NON-NLS-1$
		} else if (fDataDefEntryKindButtonSubParam.getSelection()) {
			fConcatenationDSD.setKind("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable"); //$NON-NLS-1$
			fConcatenationDSD.setValue(""); //$NON-NLS-1$
		}

		updateEntryKindEnablement();

		validate(false);
	}

	/**
	 * This first applies enablement for the copy's kind, then selects the matching radio and fills
	 * its field.
	 */
	protected void updateEntryKindRadioButtonValues() {

		// update the data definition entry kind button enablement
		updateEntryKindEnablement();

		// With no kind, neither radio is selected, and updateEntryKindEnablement has already
		// disabled and cleared the fields.
		if (fConcatenationDSD.getKind() == null || fConcatenationDSD.getKind().equals("")) { //$NON-NLS-1$
			return;
		}

		if (fConcatenationDSD.getKind().equals(
				"com.ibm.teamz.langdef.entry.data_definition")) { //$NON-NLS-1$
			fDataDefEntryKindButtonDataDef.setSelection(true);
			String value = fConcatenationDSD.getValue();
			if (value != null && !value.equals("")) { //$NON-NLS-1$
				// The entry has a value, which is the item id, so fetch
				// its label in the background
				value = Messages.DDAllocationDialog_PENDING;

				// The label lookup runs in the background. When it arrives, labelAvailable in
				// getLabelHelper fills the data definition text and revalidates.
				DataDefinitionEntryLabelHelper labelHelper = getLabelHelper();

				IModeledDataDefinitionEntryContext context = getDataDefinitionEntryContext(fConcatenationDSD);

				labelHelper
						.getDataDefinitionEntryValueLabelInBackground(context);
			}
		} else if (fConcatenationDSD.getKind().equals(
				"com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
			fDataDefEntryKindButtonSubParam.setSelection(true);
			fSubParamText
					.setText(fConcatenationDSD.getValue() == null ? "" : fConcatenationDSD.getValue() //$NON-NLS-1$
							); 
		}
	}

	/**
	 * For each kind this enables only its own input and clears the other kind's text, so only one
	 * value is ever shown.
	 */
	protected void updateEntryKindEnablement() {
		if (fConcatenationDSD.getKind() == null || fConcatenationDSD.getKind().equals("")) { //$NON-NLS-1$

			fBrowseButton.setEnabled(false);

			fSubParamText.setEnabled(false);
			fSubParamText.setEditable(false);
			fSubParamText.setText(""); //$NON-NLS-1$
			fDataDefinitionText.setText(""); //$NON-NLS-1$
            return;
		}

		if (fConcatenationDSD.getKind().equals(
				"com.ibm.teamz.langdef.entry.data_definition")) { //$NON-NLS-1$
			fBrowseButton.setEnabled(true);

			fSubParamText.setEnabled(false);
			fSubParamText.setEditable(false);
			fSubParamText.setText(""); //$NON-NLS-1$
		} else if (fConcatenationDSD.getKind().equals(
				"com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
			fSubParamText.setEnabled(true);
			fSubParamText.setEditable(true);

			fBrowseButton.setEnabled(false);
			fDataDefinitionText.setText(""); //$NON-NLS-1$
		} 
	}

	/**
	 * @return listener the listener that updates the concatenation entry
	 *         substitution parameter
	 */
	private ModifyListener getSubParamModifiedListener() {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// catch invalid input into the substitution parm field
				validate(false);

				// Clearing this field when switching to the data definition kind also fires this
				// listener. The kind check keeps that from overwriting the entry's value. The
				// stored value is trimmed.
				if (fConcatenationDSD.getKind().equals(
						"com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
					fConcatenationDSD.setValue(fSubParamText.getText().trim());
				}
			}
		};
	}

	/**
	 * Create a space
	 * 
	 * @param parent
	 *        the parent Composite for the space
	 * @param noOfLines
	 *        the height of the space
	 * @param horizontalSpan
	 *        the horizontal span of the space
	 * 
	 */
	protected void createSpacer(Composite parent, int noOfLines,
			int horizontalSpan) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(""); //$NON-NLS-1$
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = horizontalSpan;
		label.setLayoutData(gridData);
	}
	
	/**
	 * Creates a check box
	 * 
	 * @param composite
	 *        the parent Composite for the check box
	 * @param text
	 *        the text contents for the label
	 * @param style
	 *        the style values for the check box
	 * 
	 * @return button the check box
	 */
	private Button createCheckbox(Composite composite, String text, int style) {
		Button checkBox = new Button(composite, style);
		checkBox.setText(text);
		return checkBox;
	}

	protected Label createLabel(Composite composite, String text, Color color) {
		Label label = new Label(composite, SWT.WRAP);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		label.setLayoutData(gridData);
		label.setText(text);
		label.setForeground(color);
		return label;
	}

	/**
	 * @param parent
	 *        the parent Composite for the text
	 * @param labelText
	 *        the name displayed for the text control
	 * @param defaultText
	 *        the default text value, or null if there is no default value
	 * @param textHorizontalSpan
	 *        the horizontal span of the text control
	 * @return Text - the label and text
	 */
	protected Text createText(Composite parent, String labelText,
			String defaultText, int textHorizontalSpan) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		label.setLayoutData(new GridData());

		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		if (defaultText != null) {
			text.setText(defaultText);
		}

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = textHorizontalSpan;
		text.setLayoutData(gridData);

		return text;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 * @category Dialog_OVERRIDE
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// Set the title of the dialog
		newShell.setText(fTitle);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#create()
	 * @category Dialog_OVERRIDE
	 */
	@Override
	public void create() {
		// super.create() builds the dialog area and the button bar. validate can only run after
		// it, because it needs the OK button.
		super.create();

		// Display the error message. Suppress error if none exists.
		validate(true);
	}

	/**
	 * Returns the error message for this dialog that should be displayed on the
	 * dialog, or null, if there is no message to display. Because the OS
	 * controls the dialog's title bar, the error message indicates the first
	 * reason the dialog can't be OK'd.
	 * 
	 * @return The error message
	 */
	public String getErrorMessage() {
		
		// This overrides the TitleAreaDialog getter, so it derives the message from the field
		// contents rather than returning the one currently shown. For a substitution variable the
		// checks run in order: empty, then space, then build property name. The first failing
		// check wins.
		if(fDataDefEntryKindButtonDataDef.getSelection()) {
			String value = fDataDefinitionText.getText().trim();
			if (value == null || value.equals("")) { //$NON-NLS-1$
				return Messages.DataDefinitionEntryDialog_DATA_DEF_REQUIRED;
			}
			return null;
		} else if(fDataDefEntryKindButtonSubParam.getSelection()) {
			String value = fSubParamText.getText().trim();
			if (value == null || value.equals("")) { //$NON-NLS-1$
				return Messages.DataDefinitionEntryDialog_SUB_PARAM_REQUIRED;
			}
			// The value is already trimmed, so only interior spaces are caught here, as in "MY
			// VAR".
			if (value.indexOf(' ') > -1)
				return Messages.Common_NO_SPACES_IN_BUILD_PROPERTY;

			if (!AbstractSystemDefinitionEditor.isValidBuildProperty(value)) {
				return Messages.Common_INVALID_BUILD_PROPERTY_NAME;
			}
			return null;
		} 
		return null;
	}
	
	/**
	 * @return a selection listener to handle the &quot;Browse...&quot; button.
	 */
	private SelectionListener getEditButtonSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Select data set definitions
				editDataDefinition();
				validate(false);
			}
		};
	}
	
	/**
	 * Select the data set definitions for the concatenation data set
	 * definition entry
	 */
	private void editDataDefinition() {
		try {
			DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(fComposite.getShell(), fTeamRepository, null);
			
			// Several definitions can be picked only for a new entry. Editing an existing entry
			// selects one.
			dialog.setAllowMultiple(fIsNew);
			if (dialog.open() == Window.OK) {
				Object[] dsDefs = dialog.getSelectedSystemDefinitions();
				if (dsDefs != null && dsDefs.length > 0) {
					String datasetText = null;
					// Each selected definition becomes its own entry with the dialog's kind and
					// member flag. The text field shows their names joined by commas, for example
					// "A, B".
					for (Object dsdef : dsDefs) {
						ISystemDefinition datasetDef = (ISystemDefinition)dsdef;
						
						// Display comma separated list of concatenated data set definition
						if (datasetText == null) {
							datasetText = datasetDef.getName();
						} else {
							datasetText = datasetText.concat(", " + datasetDef.getName()); //$NON-NLS-1$
						}
						
						// Add each entry individually
						if (datasetText != null) {
							IDataDefinitionEntry entryItem = ModelFactory.eINSTANCE.createDataDefinitionEntry();
							entryItem.setKind(fConcatenationDSD.getKind());
							// The entry value is the definition's item UUID. The name is used only
							// for display.
							entryItem.setValue(datasetDef.getItemId().getUuidValue());
							entryItem.setMember(fConcatenationDSD.isMember());
							fConcatenationDSDList.add(entryItem);
						}
					}
					
					if (datasetText != null) {
						// Show the names of the selected data set definitions
						fDataDefinitionText.setText(datasetText);
					}
				}
			}
		} catch (TeamRepositoryException e) {
		}
	}

	/**
	 * Listens for the returned data definition label.
	 * 
	 * @return the helper class used to display the data definition label when
	 *         it is available
	 */
	protected DataDefinitionEntryLabelHelper getLabelHelper() {
		return new DataDefinitionEntryLabelHelper() {
			public void labelAvailable(String label, IDataDefinitionEntry dataDefEntry) {

				// The label can arrive after the dialog has closed. The disposed check keeps it
				// from writing to a disposed widget.
				if (!fDataDefinitionText.isDisposed()) {
					fDataDefinitionText.setText(label);
					// Reset error message
					validate(false);
				}
				return;
			}
		};
	}
	
	/**
	 * Creates a modeled data definition entry context object.
	 * 
	 * @param entry
	 *        the data definition entry the name is being retrieved for
	 * @return the context 
	 */
	protected IModeledDataDefinitionEntryContext getDataDefinitionEntryContext(
			final IDataDefinitionEntry entry) {
		return new IModeledDataDefinitionEntryContext() {
			public IDataDefinitionEntry getModeledEntry() {
				// Return the actual entry to make sure updates are made in the dialog copy
				return entry;
			}

			public com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry getEntry() {
				// This context supplies only the modeled entry. The other entry type is always
				// null.
				return null;
			}

			public ITeamRepository getTeamRepository() {
				return fTeamRepository;
			}
		};
	}
	
	/**
	 * @return fConcatenationDSDList return the concatenation data set
	 * definition entries that are being edited
	 */
	public List<IDataDefinitionEntry> getConcatenationDSDs() {
		// For a substitution variable, or when nothing was selected through Browse, the result is
		// the edited copy alone. Otherwise it is the entries built in editDataDefinition.
		if (fConcatenationDSD.getKind().equalsIgnoreCase("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable") || //$NON-NLS-1$
			fConcatenationDSDList.isEmpty()) {
			// substitution variable or no data set definition selected:
			// return the edited entry alone.
			fConcatenationDSDList.clear();
			fConcatenationDSDList.add(fConcatenationDSD);
		}
		
		return fConcatenationDSDList;
	}
}
