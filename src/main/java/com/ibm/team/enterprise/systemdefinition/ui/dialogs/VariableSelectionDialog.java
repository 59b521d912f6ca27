/*
 * Shows a filterable list of translator variables from which the user picks entries. The
 * constructor only stores the supplied list and sets the title and message text. The list is read
 * later, when createDialogArea builds the controls, so the widgets exist before any elements or
 * selection are applied.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Dialog to display all available translator variables  
* selection dialog
 */

public class VariableSelectionDialog extends ElementListSelectionDialog{  

    /**
     * Holds the caller's list as given until the dialog area is built.
     */
    private List<IVariable> translatorVariables = null; 
    /**
     * No check is made here, but the list must be non-null by the time the dialog opens, because
     * createDialogArea calls toArray on it.
     */
    public VariableSelectionDialog(Shell parentShell, List<IVariable> input) {
      super(parentShell, new VariableListLabelProvider());
      translatorVariables = input;
      setTitle(Messages.VariableSelectionDialog_Title);
      setMessage(Messages.VariableSelectionDialog_Message); 
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite contents= new Composite(parent, SWT.NONE);
        GridLayout layout= new GridLayout();
        // Margins and spacing are converted from dialog units, so they scale with the dialog font.
        layout.marginHeight= convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth= convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.verticalSpacing= convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        layout.horizontalSpacing= convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        contents.setLayout(layout);
        contents.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        applyDialogFont(contents);

        // The message, the filter field and then the list are created in display order; the
        // filtered list must exist before elements are set on it.
        createMessageArea(contents);
        
        createFilterText(contents);
        createFilteredList(contents);

        setListElements(translatorVariables.toArray());
        // Initial selections are applied only after the elements are loaded, so they can match
        // entries in the list.
        setSelection(getInitialElementSelections().toArray());

        return contents;
    }

}
