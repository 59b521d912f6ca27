package com.ibm.team.enterprise.internal.build.ui.dialogs;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.teami.filesystem.common.validators.IBMiLibraryValidator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for editing a single library name.
 * 
 *
 */
 @SuppressWarnings({"nls"})
 public class BaseLibraryListEntryDialog extends Dialog
 {

	private String fTitle;
	private Label fErrorMessageLabel;
	private Text fLibraryNameText;

	private String fLibraryListEntry;
	private boolean fIsNewEntry;
	private String name;
	// A name equal to the entry passed in is never reported as a duplicate, so an edited entry can
	// keep its own name.
	private String originalName;
	private List<String> baseLibraryListEntries;
	// Normalized forms of baseLibraryListEntries, kept in the same order, used only for duplicate
	// checks.
	private List<String> uppercaseLibraryNames = new ArrayList<String>();

	/**
	 * Creates a dialog instance. Note that the window will have no visual representation (no widgets) until it is told to open.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param title
	 *            the title of the dialog
	 * @param entry
	 *            the new or modified list entry
	 * @param libraryList
	 *            the current base library list entries
	 * @param isNewEntry
	 *            flag indicating the type of entry.
	 */
	public BaseLibraryListEntryDialog(Shell parentShell, String title, String entry, List<String> libraryList, boolean isNewEntry) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fTitle = title;
		fLibraryListEntry = entry;
		fIsNewEntry = isNewEntry;
		originalName = entry;
		baseLibraryListEntries = libraryList;
		generateUppercaseList();
	}

	/*
	 * generate a list of uppercase libraries names for validation comparisons
	 */
	private void generateUppercaseList()
	{
		if(baseLibraryListEntries==null)
			return;
		for(int i =0;i<baseLibraryListEntries.size();i++)
		{
			String libName = (String)baseLibraryListEntries.get(i);
			String uppercaseName = new String(libName);

			if(libName.startsWith("\""))  //$NON-NLS-1$
			{
				String tempLib = libName.substring(1, libName.length()-1);
				if(tempLib.equals(tempLib.toUpperCase()))
				{
					uppercaseName = tempLib;
				}
			}
			else
			{
				uppercaseName = libName.toUpperCase();
			}
			uppercaseLibraryNames.add(uppercaseName);
		}
	}

	// With suppressErrorMessage set, the text is hidden, but OK is still disabled for invalid
	// input. This lets the dialog open without showing an error on an empty field.
	private void validate(boolean suppressErrorMessage) {
		String errorMessage = getErrorMessage();
		if (errorMessage != null && !suppressErrorMessage) {
			fErrorMessageLabel.setText(errorMessage);
		} else {
			fErrorMessageLabel.setText(""); //$NON-NLS-1$
		}
		fErrorMessageLabel.redraw();
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(errorMessage == null);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// three-column layout for the header, the error message and the library name entry
		composite.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 350;
		composite.setLayoutData(gd);

		String message = Messages.LibraryListEntryDialog_HEADER;
		createLabel(composite, message, null);
		fErrorMessageLabel = createLabel(composite, "", JFaceColors.getErrorText(composite.getDisplay()));

		/**
		 * new line, all in 2 columns
		 */
		if (!fIsNewEntry)
		{
			// substring(0, length) is the whole entry. An existing entry must not be null here.
			fLibraryNameText = createText(composite, Messages.LibraryListControl_LIBRARY, fLibraryListEntry.substring(0, fLibraryListEntry.length()), 2);
		}
		else
		{
			fLibraryNameText = createText(composite, Messages.LibraryListControl_LIBRARY, "", 2);
		}
		// Set now so that getLibraryListEntry returns the initial text when the user never edits
		// it.
		name = fLibraryNameText.getText();
		
		fLibraryNameText.addModifyListener(getNameModifiedListener());
		applyDialogFont(composite);
		
		return composite;
	}
	
	private ModifyListener getNameModifiedListener() {
		return new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// name follows every edit, including invalid ones. Only the disabled OK button
				// keeps invalid text from being accepted.
				validate(false);
				name =  fLibraryNameText.getText();
			}
		};
	}

	/**
	 * Returns the base library name
	 * 
	 * @return name
	 */
	public String getLibraryListEntry()
	{
		return name;
	}

	protected Label createLabel(Composite composite, String text, Color color) {
		Label label = new Label(composite, SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		label.setLayoutData(gd);
		label.setText(text);
		label.setForeground(color);
		return label;
	}

	protected Text createText(Composite parent, String labelText, String defaultText, int textHorizontalSpan) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		label.setLayoutData(new GridData());
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setText(defaultText);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = textHorizontalSpan;
		text.setLayoutData(gd);
		return text;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(fTitle);
	}

	/*
	 * @see Dialog#create()
	 */
	public void create() {
		// The OK button exists only after super.create(), and validate needs it.
		super.create();
		validate(true);
	}

	/**
	 * Validate the input.
	 * 
	 * @return error message, or <code>null</code> if no error
	 */
	private String getErrorMessage() {
		// The checks run in order: empty, then duplicate, then name conformance. Only the first
		// failing message is shown.
		if (fLibraryNameText.getText().equals("")) 
		{
			return Messages.LibraryListEntryDialog_LIBRARY_NAME_REQUIRED;
		}
		else if(!fLibraryNameText.getText().equals(originalName) && isDuplicateLibraryName(fLibraryNameText.getText())) 
		{
			return Messages.LibraryListEntryDialog_DUPLICATE_ENTRY;
		}
		else if (!IBMiLibraryValidator.isValidLibraryName(fLibraryNameText.getText())) 
		{
			return NLS.bind(Messages.LibraryListControl_ERROR_LIB_NAME_CONFORMANCE, fLibraryNameText.getText());
		}		
		return null;
	}

	/**
	 * Checks whether the given library name is already in the list
	 * 
	 * @param libName
	 * @return true if already in the list, false if ok to use
	 */
	private boolean isDuplicateLibraryName(String libName)
	{
		// Uses the same normalization as generateUppercaseList, so "mylib" and "\"MYLIB\"" both
		// match a listed MYLIB. A lone quote character goes through the unquoted branch.
		String uppercaseName = new String(libName);
		if(libName.startsWith("\"") && libName.length() > 1)
		{
			String tempLib = libName.substring(1, libName.length()-1);
			if(tempLib.equals(tempLib.toUpperCase()))
			{
				uppercaseName = tempLib;
			}
			if( uppercaseLibraryNames.contains(uppercaseName) )
			{
				return true; // already in the list
			}
		}
		else
		{
			uppercaseName = libName.toUpperCase();
			if( uppercaseLibraryNames.contains(uppercaseName) )
			{
				return true; // already in the list
			}
		}
		return false;
	}

 }
