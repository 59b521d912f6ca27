/*
 * Shows a category's available states by name in a single-selection list, with the state passed in
 * preselected. On OK, the chosen StateElement becomes a one-element selection result, or an empty
 * array when nothing is selected, and the status line reports an error while no state is chosen.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.common.common.process.CategoryElement;
import com.ibm.team.enterprise.internal.common.common.process.StateElement;
import com.ibm.team.enterprise.internal.process.ui.nls.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

public class EditWorkItemStateDialog extends SelectionStatusDialog {

  private boolean hasMadeSelection = false;
  private List stateList;
  private CategoryElement category;
  private StateElement selectedState;

  public EditWorkItemStateDialog(Shell parent, CategoryElement category, String title,
      StateElement state) {
    super(parent);
    this.category = category;
    setTitle(title);
    this.selectedState = state;
  }
  
  /**
   * @see org.eclipse.ui.dialogs.SelectionStatusDialog#computeResult()
   */
  protected void computeResult() {
  }

  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite)super.createDialogArea(parent);
    
    GridLayoutFactory.fillDefaults().spacing(SWT.DEFAULT, 10)
    .margins(10, 10).applyTo(composite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
    
    // Add instructions label
    Label label = new Label (composite, SWT.LEFT);
    label.setText(Messages.EditWorkItemStateDialog_DESCRIPTION_2);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

    stateList = new List(composite, SWT.SINGLE | SWT.BORDER);
    GridDataFactory.fillDefaults().grab(true, true).minSize(300, 250).applyTo(stateList);
    
    if(category != null) {
      // Each state is stored as widget data under its name. Two states with the same name share
      // one key, so the later one wins on lookup.
      for(StateElement stateElement: category.getAvailableStates()) {
        stateList.add(stateElement.getName());
        stateList.setData(stateElement.getName(), stateElement);
      }
    }
    if(selectedState != null) {
      // Preselection goes by name; a name not in the list selects nothing.
      stateList.setSelection(new String[]{selectedState.getName()});
    }
    // Sets the initial status at once, so the dialog opens with an empty list selection reported
    // through updateStatus.
    validateSelection();
    return composite;
  }

  protected void validateSelection() {
    if (stateList.getSelection().length == 0) {
      updateStatus(new Status(IStatus.ERROR, "com.ibm.team.enterprise.process.ui", Messages.RequiredWorkItemsStateEditor_NO_STATE_SELECTION_ERROR)); //$NON-NLS-1$
    } else {
      updateStatus(new Status(IStatus.OK, "com.ibm.team.enterprise.process.ui", "")); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }
  
  protected void updateStatus(IStatus status) {
    // Don't show an error initially, until something is selected
    if (hasMadeSelection || status == null) {
      super.updateStatus(status);
    } else {
      // The plugin id, code and exception are kept, but the severity is forced to OK and the
      // message emptied.
      Status newStatus = new Status(IStatus.OK, status.getPlugin(), status.getCode(), "", status.getException());//$NON-NLS-1$
      super.updateStatus(newStatus);
    }
  }
  
  protected void okPressed() {
    StateElement[] states;
    String[] selection = stateList.getSelection();
    if(selection.length > 0) {
      states = new StateElement[1];
      // The selected name is turned back into its StateElement through the data stored when the
      // list was filled.
      states[0] = (StateElement)stateList.getData(selection[0]);
    } else {
      states = new StateElement[0];
    }
    setSelectionResult(states);
    super.okPressed();
  }
  
}
