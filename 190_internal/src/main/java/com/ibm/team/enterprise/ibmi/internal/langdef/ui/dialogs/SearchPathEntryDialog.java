/*
 * Lets the user edit one search path entry. Its value is either the UUID of a search path
 * definition picked in a selection dialog, or a build property reference typed into a text field.
 * The constructor resolves an existing UUID to its name. createDialogArea picks the starting radio
 * button from the current value. The radio, text and browse listeners keep fSearchPath,
 * fSearchPathUUID and fSearchPathName in step. validate turns getErrorMessage into the displayed
 * message and the OK button's enablement, and getSearchPathEntryValue exposes the resulting
 * fSearchPath.
 */
package com.ibm.team.enterprise.ibmi.internal.langdef.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPathHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SearchPathSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog to edit individual Search Path entry.
 * 
 * 
 */
public class SearchPathEntryDialog extends TitleAreaDialog {
	
	/**
	 * The two forms an entry value can take; getSearchPathEntryKind returns null when neither
	 * applies.
	 */
	private enum SearchPathEntryKind {
		searchPath,
		property
	}
	
	/**
	 * A value equal to this reference is classified as neither kind, so the dialog opens in
	 * search-path mode with an empty field.
	 */
	private final String SEARCH_PATH_BUILD_PROPERTY = "${com.ibm.team.enterprise.ibmi.build.searchPath}"; //$NON-NLS-1$
	
	protected String fTitle;

	protected Text fSearchPathText;
	protected Text fPropertyText;
	private Button fBrowseButton;
	protected Button fSearchPathEntryKindButtonSearchPath;
	protected Button fSearchPathEntryKindButtonProperty;
	
	/**
	 * Current entry value: a UUID string in search-path mode or the trimmed property text in
	 * property mode.
	 */
	protected String fSearchPath;
	protected String fSearchPathName;
	/**
	 * Last UUID recorded in search-path mode, used to restore fSearchPath when the user switches
	 * back from property mode.
	 */
	protected String fSearchPathUUID;
	
	protected ITeamRepository fTeamRepository;
	protected IProjectAreaHandle fProjectArea;
	protected boolean fIsNew;
	
	protected Shell fParentShell;
	protected Composite fComposite;
	
	/**
	 * Open a dialog to edit one search path entry
	 * 
	 * @param parentShell
	 * @param title
	 * @param searchPath
	 * @param repo
	 * @param handle
	 */
	public SearchPathEntryDialog(Shell parentShell, String title, String searchPath,
			ITeamRepository repo, IProjectAreaHandle handle) {
		super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
		fTitle = title;
		fParentShell = parentShell;		
		fSearchPath = searchPath;
		fTeamRepository = repo;
		fProjectArea = handle;
		
		if (isValidUUID(fSearchPath)) {
			try {
				IIBMiSearchPathHandle programRef = (IIBMiSearchPathHandle) IIBMiSearchPath.ITEM_TYPE.createItemHandle(UUID.valueOf(fSearchPath), null);
	            // Only the name property is fetched, since that is all the dialog shows. If the
	            // fetch fails the error is printed and fSearchPathName stays null. The field then
	            // opens empty and getErrorMessage reports that a search path is required.
	            ISystemDefinition sysDef = ClientFactory.getSystemDefinitionModelClient(fTeamRepository)
	            	.fetchSystemDefinition(programRef, Arrays.asList(new String[]{ISystemDefinition.NAME_PROPERTY}), null);
	            if (sysDef != null) {
	            	fSearchPathName = sysDef.getName();
	            }									
			} catch (Exception e) {
				e.printStackTrace();				
			}										
		}	
	}

	/**
	 * The OK button stays disabled while any error exists, even when suppressErrorMessage hides
	 * the message. getButton returns null until the button bar is built, so this must only run
	 * after create has built it.
	 */
	protected void validate(boolean suppressErrorMessage) {
		
		String errorMessage = getErrorMessage();
		if (errorMessage != null && !suppressErrorMessage) {
			setErrorMessage(errorMessage);	
		} else {
			setErrorMessage(null);
		}
		
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled((fSearchPathEntryKindButtonSearchPath.getSelection() || fSearchPathEntryKindButtonProperty.getSelection()) && errorMessage == null);
	}
	
	@Override
    protected Control createDialogArea(Composite parent) {
		fComposite = (Composite)super.createDialogArea(parent);
		// Two columns: the radio buttons and property field span both, while the search path field
		// shares a row with the browse button.
		fComposite.setLayout(new GridLayout(2, false));

		setTitle(fTitle);
		setMessage(Messages.SearchPathEntryDialog_Description);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());				
				
		fSearchPathEntryKindButtonSearchPath = createKindRadioButton(fComposite, Messages.SearchPathEntryDialog_SearchPathLabel, SWT.RADIO | SWT.LEFT);		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fSearchPathEntryKindButtonSearchPath.setLayoutData(gridData);

		fSearchPathText= new Text(fComposite, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;			
		fSearchPathText.setLayoutData(gridData);
		// Not editable; this field is filled only from the name fetched in the constructor or
		// chosen through the browse dialog.
		fSearchPathText.setEditable(false);

		fBrowseButton = new Button(fComposite, SWT.NONE);
		fBrowseButton.setText(Messages.TranslatorEntryDialog_BROWSE_BUTTON_WITH_ELLIPSIS);
		fBrowseButton.addSelectionListener(getBrowseButtonSelectionListener());
		fBrowseButton.setEnabled(false);
		
		fSearchPathEntryKindButtonProperty = createKindRadioButton(fComposite, Messages.TranslatorEntryDialog_KIND_SUB_PARAM, SWT.RADIO | SWT.LEFT);		
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fSearchPathEntryKindButtonProperty.setLayoutData(gridData);

		fPropertyText= new Text(fComposite, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;			
		fPropertyText.setLayoutData(gridData);
		fPropertyText.setEnabled(false);
		fPropertyText.setEditable(false);
		
		// A valid build property starts in property mode with its text preloaded and selected. A
		// UUID starts in search-path mode showing the fetched name. A null or empty value, or the
		// default reference, starts in search-path mode with nothing filled in.
		SearchPathEntryKind kind = getSearchPathEntryKind();

		if (kind == null) {
			fSearchPathEntryKindButtonSearchPath.setSelection(true);
			fSearchPathEntryKindButtonSearchPath.setFocus();
		} else if (kind.equals(SearchPathEntryKind.searchPath)) {
			fSearchPathEntryKindButtonSearchPath.setSelection(true);
			if (fSearchPathName != null) {
				fSearchPathText.setText(fSearchPathName);					
			}
			fBrowseButton.setFocus();					
		} else if (kind.equals(SearchPathEntryKind.property)) {
			fSearchPathEntryKindButtonProperty.setSelection(true);
			if (fSearchPath != null) {
				fPropertyText.setText(fSearchPath);
			}
			fPropertyText.setFocus();
			fPropertyText.selectAll();
		}		
		
		updateControlEnablement();
		// The listener is added only after the initial text is set. updateSearchPathValue calls
		// validate, which needs the OK button, and that button does not exist yet while the dialog
		// area is being built.
		fPropertyText.addModifyListener(getPropertyModifiedListener());
		
		applyDialogFont(fComposite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, null);			
		return fComposite;
    }

	
	private Button createKindRadioButton(Composite parent, String text, int style) {
		
		Button radioButton= new Button(parent, style);
		radioButton.setText(text);
		// Each radio change re-enables controls, reconciles fSearchPath with the new mode and
		// revalidates.
		radioButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateControlEnablement();
				updateSearchPathValue();
				validate(false);
			}
		});
		
		return radioButton;	
	}
	
	
	private void updateControlEnablement(){
		fSearchPathText.setEnabled(fSearchPathEntryKindButtonSearchPath.getSelection());
		fPropertyText.setEnabled(fSearchPathEntryKindButtonProperty.getSelection());
		fPropertyText.setEditable(fSearchPathEntryKindButtonProperty.getSelection());
		fBrowseButton.setEnabled(fSearchPathEntryKindButtonSearchPath.getSelection());
	}	
	
	/**
	 * In property mode, fSearchPath takes the trimmed text only when it is a valid build property,
	 * so invalid typing keeps the last valid value. In search-path mode, a UUID value is recorded
	 * in fSearchPathUUID. Any other value, such as a property left from property mode, is replaced
	 * with the recorded UUID, which may be null.
	 */
	private void updateSearchPathValue() {
		validate(false);		
		if (fSearchPathEntryKindButtonProperty.getSelection()) {
			if (AbstractSystemDefinitionEditor.isValidBuildProperty(fPropertyText.getText().trim())) {
				fSearchPath = fPropertyText.getText().trim();
			}			
		} else if (fSearchPathEntryKindButtonSearchPath.getSelection()) {
			if (isValidUUID(fSearchPath)) {
				fSearchPathUUID = fSearchPath;	
			} else {
				fSearchPath = fSearchPathUUID;
			}
		}
	}
	
	private ModifyListener getPropertyModifiedListener() {
		return new ModifyListener() {
            public void modifyText(ModifyEvent e) {
            	updateSearchPathValue();
            }
        };
	}	
	
	@Override
    protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(fTitle);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#create()
	 */
	@Override
    public void create() {
		super.create();
		// Runs after super.create so the OK button exists. Suppressing the message opens the
		// dialog without an error banner, while OK is still disabled for empty input.
		validate(true);
	}
	
	/**
	 * Checks only the selected mode's field. For example, in property mode "a b" yields the
	 * no-spaces message, blank text yields the property-required message, and text failing
	 * isValidBuildProperty yields the invalid-name message.
	 */
	public String getErrorMessage() {
		
		if (fSearchPathEntryKindButtonSearchPath.getSelection()) {
			String value = fSearchPathText.getText().trim();
			if (value != null && !value.equals("")) { //$NON-NLS-1$
				return null;				
			}
			return Messages.SearchPathEntryDialog_ErrorSearchPathRequired;
		}
		
		if (fSearchPathEntryKindButtonProperty.getSelection()) {
			String value = fPropertyText.getText().trim();
			if (value != null && !value.equals("")) { //$NON-NLS-1$
				if(value.indexOf(' ') > -1) { //name cannot have space
					return Messages.Common_NO_SPACES_IN_BUILD_PROPERTY;
				} else if(!AbstractSystemDefinitionEditor.isValidBuildProperty(value)) {
					return Messages.Common_INVALID_BUILD_PROPERTY_NAME;	
				}
			} else {
				return Messages.TranslatorEntryDialog_PROPERTY_REQUIRED;
			}
		}	
		
		return null;
	}

	
	private SelectionListener getBrowseButtonSelectionListener() {
		SelectionListener selectionListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                editSearchPath();
                validate(false);
            }
        };
        return selectionListener;
	}
	
    private void editSearchPath() {
        try {
			SearchPathSelectionDialog dialog = new SearchPathSelectionDialog(fComposite.getShell(), fTeamRepository, null);
			if (dialog.open() == IDialogConstants.OK_ID) {
	            ISystemDefinition searchPath = dialog.getSelectedSystemDefinition();
	            if (searchPath != null) {
	                // Stores the chosen item's UUID as both the value and the recorded UUID and
	                // shows its name. Cancelling or a null selection changes nothing.
	                fSearchPath = searchPath.getItemId().getUuidValue();
	                fSearchPathUUID = fSearchPath;
	                fSearchPathText.setText(searchPath.getName());	
	                fSearchPathName = searchPath.getName();
	            }		
			}
		} catch (TeamRepositoryException e) {
		}
    }

	private SearchPathEntryKind getSearchPathEntryKind() {
		if (fSearchPath != null && !fSearchPath.isEmpty() && !fSearchPath.equals(SEARCH_PATH_BUILD_PROPERTY)) {			
			// The build property check runs before the UUID check.
			if (AbstractSystemDefinitionEditor.isValidBuildProperty(fSearchPath)) {			
				return SearchPathEntryKind.property;
			} else if (isValidUUID(fSearchPath)) {	 		
				return SearchPathEntryKind.searchPath;
			}			
		}
		return null;		
	}
	
	/**
	 * Returns false only when UUID.valueOf throws IllegalArgumentException for fSearchPath;
	 * otherwise true.
	 */
	private boolean isValidUUID(String uuid) {
		try {
			UUID.valueOf(fSearchPath);	
		} catch (IllegalArgumentException e) {
			//invalid UUID string
			return false;
		}
		 return true;
	}
	
	public String getSearchPathEntryValue() {
		return fSearchPath;
	}
	
    private String getContextHelpId() {
    		return "com.ibm.team.build.ui.dialog_searchpathentryselection"; //$NON-NLS-1$
    }
}
