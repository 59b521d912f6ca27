/*
 * Edits a list of file extensions for a language definition check and stores the list in a memento
 * as one comma-separated string. restoreState keeps the memento child. createControl builds the
 * list with add and remove buttons, then loads the stored extensions into it. saveState writes the
 * list back and then keeps the new child. New entries go through an input dialog that accepts only
 * non-empty strings of ASCII letters and digits that are not already in the list. Each add or
 * remove calls setDirty.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LangDefinitionCheckEditor extends OperationDetailsAspectEditor {

	/**
	 * Child memento read by loadSettings. It is set by restoreState, which saveState also calls at
	 * its end, and it is null until then.
	 */
	private IMemento requireLangDefCheckMemento;
	private List fileExtensionList;
	private Button buttonAdd;
	private Button buttonDel;
	private final String COMA = ","; //$NON-NLS-1$
	private final String EMPTY = ""; //$NON-NLS-1$
	private final String TAG_LANG_DEF_CHECK = "requireLangDefCheck"; //$NON-NLS-1$
	private final String TAG_FILE_EXTENSIONS = "fileExtensions"; //$NON-NLS-1$
	/**
	 * Matched against the whole input, this accepts any mix of ASCII letters and digits, such as
	 * cbl or f90, and rejects dots and other signs. It also matches the empty string, which the
	 * validator rejects separately.
	 */
	private final String REX_VALID_FILE_EXTENSION = "^(([a-zA-Z])*([0-9])*)+"; //$NON-NLS-1$
	
	public LangDefinitionCheckEditor() {
	}

	
	/**
	 * Must run after the list widget exists. With no memento or no stored value, the list stays
	 * empty. For example, a stored value of cbl,cpy adds the items cbl and cpy in that order.
	 */
	private void loadSettings() {
		if (requireLangDefCheckMemento != null) {
			IMemento fileExtensionsElement = requireLangDefCheckMemento.getChild(TAG_FILE_EXTENSIONS);
			if (fileExtensionsElement != null) {
				String fileExtensionStr = fileExtensionsElement
						.getString("value"); //$NON-NLS-1$
				if (fileExtensionStr != null && !EMPTY.equals(fileExtensionStr)) {
					String[] fileExtensions = fileExtensionStr.split(COMA);
					if (fileExtensions != null) {
						for (int i=0; i<fileExtensions.length; i++) {
							fileExtensionList.add(fileExtensions[i]);
						}
					}
				}
			}
		}
		// Lays out the parent again whether or not any items were added.
		fileExtensionList.getParent().layout();
	}

	/**
	 * Needs createControl to have run first. Joins the items with commas, so the items cbl and cpy
	 * become cbl,cpy, and an empty list stores an empty string. It then calls restoreState on the
	 * same memento so the held child is the one just written. It always returns true.
	 */
	public boolean saveState(IMemento memento) {
		IMemento requireLangDefCheckElement = memento
				.createChild(TAG_LANG_DEF_CHECK);
		IMemento fileExtensionsElement = requireLangDefCheckElement
				.createChild(TAG_FILE_EXTENSIONS);
		fileExtensionList.getItems();
		StringBuilder extensions = new StringBuilder();
		for (int i = 0; i < fileExtensionList.getItemCount(); i++) {
			if (i != 0)
				extensions.append(COMA);
			extensions.append(fileExtensionList.getItem(i));
		}
		fileExtensionsElement.putString("value", extensions.toString()); //$NON-NLS-1$
		restoreState(memento);
	    return true;
	   
	}

	
	/**
	 * Only keeps the child here; the list is filled later, when createControl calls loadSettings.
	 */
	public void restoreState(IMemento memento) {
		requireLangDefCheckMemento = memento.getChild(TAG_LANG_DEF_CHECK);
	}

	private Font getBoldFont()
	{
	  FontRegistry fontRegistry = JFaceResources.getFontRegistry();
	  return fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
	}
	
	public void createControl(Composite parent, FormToolkit toolkit) {
	    GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(parent);
	    // A composite dispalying file extension names
	    Composite outerComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(outerComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(outerComposite);
		
		// Set a label
		Label descrption = toolkit.createLabel(outerComposite, Messages.LangDefinitionCheckEditor_FILE_EXTENSIONS, SWT.WRAP);
		descrption.pack();
		// The narrow width hint together with SWT.WRAP lets the label wrap inside its column
		// instead of widening the row.
		GridDataFactory.fillDefaults().grab(true, false).hint(35, SWT.DEFAULT).applyTo(descrption);
		descrption.setFont(getBoldFont());
		
		// Set a list of file extension names
		fileExtensionList = new List(outerComposite, SWT.BORDER | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 80)
				.applyTo(fileExtensionList);
	 
		// Set two buttons: add and remove
		Composite innnerComposite = toolkit.createComposite(outerComposite);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(innnerComposite);
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.FILL, SWT.BEGINNING).applyTo(innnerComposite);
		
		buttonAdd = toolkit.createButton(innnerComposite,
				Messages.RequireSubsetAspectEditor_10, SWT.PUSH);
		buttonDel = toolkit.createButton(innnerComposite,
				Messages.RequireSubsetAspectEditor_11, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(buttonAdd);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(buttonDel);
		// Handle the adding action
		buttonAdd.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Pop up a dialog box inputting file extension name;
				InputDialog inputDlg = new InputDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
						Messages.LangDefinitionCheckEditor_INPUT_DIALOG_TITLE,
						Messages.LangDefinitionCheckEditor_INPUT_DIALOG_DESCRIPTION, 
						EMPTY, 
						new IInputValidator() {
					
							// Returning null accepts the text and enables OK, while a returned
							// message is shown and blocks OK. The duplicate check runs only on
							// text that has already passed the pattern.
							public String isValid(String extName) {
								Pattern pattern = Pattern.compile(REX_VALID_FILE_EXTENSION);
								Matcher match   = pattern.matcher(extName);
								if (!EMPTY.equals(extName) && match.matches()) {
		                            //Check if there is any duplicated extension name
									if (isDuplicateExtension(extName)) {
										return Messages.LangDefinitionCheckEditor_INPUT_DIALOG_DUPLCATE_EXTENSION;
									} else {
										return null;
									}
								}
								else {
									return Messages.LangDefinitionCheckEditor_INPUT_DIALOG_INVALID_EXTENSION;
								}
							}
				});
				// OK can only be pressed once the validator has accepted the value, so it is added
				// without another check.
				if (inputDlg.open() == InputDialog.OK) {
					fileExtensionList.add(inputDlg.getValue());
					setDirty();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Handle the remove action
		buttonDel.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex returns -1 when nothing is selected; in that case the click
				// does nothing and setDirty is not called.
				if (-1 != fileExtensionList.getSelectionIndex()) {
					fileExtensionList.remove(fileExtensionList.getSelectionIndex());
					setDirty();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// Stored extensions are appended after the widgets exist, and they are not run through the
		// validator.
		loadSettings();
	}

	private boolean isDuplicateExtension(String extName) {
		for (int i = 0; i < fileExtensionList.getItemCount(); i++) {
			// Exact, case-sensitive comparison, so cbl and CBL count as different extensions.
			if (fileExtensionList.getItem(i).equals(extName)) {
				return true;
		}
	}
		return false;
	}


	public void dispose() {
	}

}
