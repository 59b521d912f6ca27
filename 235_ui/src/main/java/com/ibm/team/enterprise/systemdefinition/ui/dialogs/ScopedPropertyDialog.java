package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IScopedProperty;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.helper.ConditionValidator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for adding a new or editing a {@link IScopedProperty}. The dialog extends the
 * {@link org.eclipse.jface.dialogs.TitleAreaDialog} class.
 */
public class ScopedPropertyDialog extends TitleAreaDialog {

  /**
   * title of the dialog
   */
  protected String fTitle;

  /**
   * {@link IScopedProperty} represented by the dialog
   */
  protected IScopedProperty fProp;

  /**
   * dialog main composite
   */
  protected Composite fComposite;

  /**
   * field to hold the property name
   */
  protected Text fNameText;

  /**
   * field to hold the property value
   */
  protected Text fValueText;

  /**
   * a field to hold the property condition
   */
  protected Text fConditionalText;

  /**
   * available {@link IScopedProperty} instances
   */
  protected List<IScopedProperty> fScopedProperties;

  /**
   * A property counts as new when it is null or has a null or empty name. Only an existing
   * property records its original name, which nameConflict uses to let the property match its own
   * list entry.
   */
  private final boolean fIsNew;
  private String fOriginalName;

  /**
   * Create a new ScopedPropertyDialog dialog instance
   * 
   * @param parentShell
   *          {@link Shell} parent shell
   * @param prop
   *          {@link IScopedProperty}s instance to be represented
   * @param title
   *          dialog title
   */
  public ScopedPropertyDialog(Shell parentShell, IScopedProperty prop, String title) {
    this(parentShell, prop, title, null);
  }

  /**
   * Create a new ScopedPropertyDialog dialog instance
   * 
   * @param parentShell
   *          {@link Shell} parent shell
   * @param prop
   *          {@link IScopedProperty}s instance to be represented
   * @param title
   *          dialog title
   * @param scopedProperties
   *          available properties, will be used for conflict checking
   */
  public ScopedPropertyDialog(Shell parentShell, IScopedProperty prop, String title,
      List<IScopedProperty> scopedProperties)
  {
    super(parentShell);
    this.fProp = prop;
    fIsNew = prop == null || prop.getName() == null || prop.getName().isEmpty();
    if (!fIsNew) {
      fOriginalName = prop.getName();
    }
    this.fTitle = title;
    fScopedProperties = scopedProperties;
    // RESIZE lets the user enlarge the dialog so the multi-line condition field has more room.
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    fComposite = (Composite) super.createDialogArea(parent);
    fComposite.setLayout(new GridLayout(1, false));
    setTitle(fTitle);
    setMessage(Messages.ScopedPropertyDialog_HEADER);
    Label l = new Label(fComposite, SWT.NONE);
    l.setText(Messages.ScopedPropertyDialog_NAME);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    l.setLayoutData(gridData);
    fNameText = new Text(fComposite, SWT.SINGLE | SWT.BORDER);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 1;
    fNameText.setLayoutData(gridData);
    fNameText.setEditable(true);
    fNameText.setText(fProp.getName() == null ? "" : fProp.getName()); //$NON-NLS-1$
    // The listener is added after setText. A ModifyEvent from the initial text would otherwise run
    // validate before the OK button exists, and getButton would return null.
    fNameText.addModifyListener(getNameModifiedListener());

    l = new Label(fComposite, SWT.NONE);
    l.setText(Messages.ScopedPropertyDialog_VALUE);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    l.setLayoutData(gridData);
    fValueText = new Text(fComposite, SWT.SINGLE | SWT.BORDER);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 1;
    fValueText.setLayoutData(gridData);
    fValueText.setEditable(true);
    fValueText.setText(fProp.getValue() == null ? "" : fProp.getValue()); //$NON-NLS-1$
    fValueText.addModifyListener(getValueModifiedListener());
    
    /*
     * add condition
     */
    Label conditionalLabel = new Label(fComposite, SWT.NONE);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 1;
    conditionalLabel.setText(Messages.ScopedPropertyDialog_CONDITION);
    conditionalLabel.setLayoutData(gridData);
    fConditionalText = new Text(fComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    gridData = new GridData(GridData.FILL_BOTH);
    gridData.horizontalSpan = 2;
    // Starts the condition field at five text lines high.
    gridData.heightHint = fConditionalText.getLineHeight() * 5;
    gridData.grabExcessVerticalSpace = true;
    fConditionalText.setLayoutData(gridData);
    fConditionalText.setText(fProp.getCondition() == null ? "" : fProp.getCondition()); //$NON-NLS-1$
    fConditionalText.addModifyListener(getConditionModifiedListener());
    
    Label conditionalInfo = new Label(fComposite, SWT.WRAP);
    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    gridData.horizontalSpan = 2;
    // A small width hint on the wrapping label lets it wrap within the dialog width instead of
    // widening the dialog to fit the message on one line.
    gridData.widthHint = 100;    
    conditionalInfo.setText(Messages.Common_CONDITION_INFORMATIONAL); 
    conditionalInfo.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
    conditionalInfo.setLayoutData(gridData);    
    
    applyDialogFont(fComposite);
    return fComposite;
  }

  /**
   * get ModifyListener for Conditional field
   * 
   * @return {@link ModifyListener}
   */
  private ModifyListener getConditionModifiedListener() {
    return new ModifyListener() {

      public void modifyText(ModifyEvent e) {
        // Validation runs first, and the trimmed text is then written to the property whatever the
        // result. The property therefore always holds the latest edit, valid or not.
        validate(false);
        fProp.setCondition(fConditionalText.getText().trim());
      }
    };
  }

  /**
   * get ModifyListener for Name field
   * 
   * @return {@link ModifyListener}
   */
  private ModifyListener getNameModifiedListener() {
    return new ModifyListener() {

      public void modifyText(ModifyEvent e) {
        validate(false);
        fProp.setName(fNameText.getText().trim());
      }
    };
  }

  /**
   * get ModifyListener for value field
   * 
   * @return {@link ModifyListener}
   */
  private ModifyListener getValueModifiedListener() {
    return new ModifyListener() {

      public void modifyText(ModifyEvent e) {
        validate(false);
        fProp.setValue(fValueText.getText().trim());
      }
    };
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#create()
   */
  public void create() {
    super.create();
    // Runs after super.create() because the OK button exists only then. Errors are suppressed so a
    // fresh dialog opens with the header message, yet OK is still disabled when the input is
    // invalid.
    validate(true);
  }

  /**
   * This method validates the given dialog and it's inputs.
   * <p>
   * It uses the <code>setMessage</code> and <code>setErrorMessage</code> methods to update
   * the message line with errors or informational messages
   * 
   * @param suppressErrorMessage
   *          do not show the error message string (only reenable and disable the action)
   */
  protected void validate(boolean suppressErrorMessage) {
    // Only one message is shown, so checks overwrite each other. A name error replaces the
    // missing-value error. The duplicate check runs only when value and name both pass, and the
    // condition is parsed only when no error was found.
    String errorMessage = null;

    // get the value string
    String value = fValueText.getText().trim();
    if (value != null && value.isEmpty()) {
      errorMessage = Messages.ScopedPropertyDialog_VALUE_REQUIRED;
    }

    // get the name string
    String name = fNameText.getText().trim();
    if (name != null && name.isEmpty()) {
      errorMessage = Messages.TranslatorEntryDialog_PROPERTY_REQUIRED;
    } else if (name.indexOf(' ') > -1) {
	    errorMessage = Messages.Common_NO_SPACES_IN_BUILD_PROPERTY;
    } else if (errorMessage == null) {
      // validate the name attribute; check if parm already exists
      errorMessage = nameConflict(name);
    }

    // validate the condition
    String warningMessage = null;
    if (errorMessage == null) {
      String con = fConditionalText.getText();
      if (con != null && !con.isEmpty()) {
        IStatus error = ConditionValidator.validate(con);
        // An ERROR status blocks OK. A WARNING is only displayed, and OK stays enabled.
        if (error != null && error.matches(IStatus.ERROR)) {
          errorMessage = error.getMessage();
        } else if (error != null && error.matches(IStatus.WARNING)) {
          warningMessage = error.getMessage();
        }
      }
    }
    
    // In suppressed mode the header is restored and any error is cleared, but the OK state below
    // still follows the real result.
    if (suppressErrorMessage) {
      setMessage(Messages.ScopedPropertyDialog_HEADER);
    	setErrorMessage(null);
    } else if (errorMessage == null) {
    	setErrorMessage(null);
      if(warningMessage != null) {
        setMessage(warningMessage, IMessageProvider.WARNING);
      } else {
        setMessage(Messages.ScopedPropertyDialog_HEADER);
      }
    } else {
      setErrorMessage(errorMessage);
    }
    Button okButton = getButton(IDialogConstants.OK_ID);
    // OK is enabled exactly when there is no error, in both modes.
    okButton.setEnabled(errorMessage == null);
  }

  /**
   * validate the proposed name of the property string, property names must be unique
   * 
   * @param proposedName
   *          the proposed name
   * @return a string indicating if the name conflicts, null if not
   */
  protected String nameConflict(String proposedName) {
    // Every property in the list must have a non-null name. The loop does not stop at the first
    // conflict, so the message from the last conflicting entry is returned.
    String message = null;
    if (fScopedProperties != null) {
      boolean alreadyMatchedSelf = false;
      for (IScopedProperty existingProperty : fScopedProperties) {
        if (existingProperty.getName().equals(proposedName)) {
          // OK if nothing has changed
          if (!fIsNew && proposedName.equals(fOriginalName)) {
            // An existing property whose name is unchanged skips its first match, which is taken
            // to be itself. A second entry with the same name is checked like any other. For
            // example, if the list holds "A" twice and "A" is being edited unchanged, the first
            // entry is skipped and the second entry is checked.
            if (!alreadyMatchedSelf) {
              alreadyMatchedSelf = true;
              continue;
            }
            // FALLTHRU - we matched self, and another name matched, so conflict
          }
          // A duplicate name is allowed only when both properties have a condition. If the other
          // property has no condition, that conflict is reported even when this one has a
          // condition. If only the other has a condition, the with-condition message is used.
          boolean thisHasCondition = !fConditionalText.getText().trim().isEmpty();
          boolean otherHasCondition = existingProperty.getCondition() != null && !existingProperty.getCondition().isEmpty();
          // If both have conditions, they're allowed to have the same name
          if (thisHasCondition && otherHasCondition) {
            // no conflict
          } else if (!otherHasCondition) {
            // Other one is catch-all
            message = NLS.bind(Messages.ScopedPropertyDialog_NameAlreadyExists, AbstractSystemDefinitionEditor.escapeAmpersands(proposedName));
          } else if (!thisHasCondition) {
            // This one is catch-all
            message = NLS.bind(Messages.ScopedPropertyDialog_NameAlreadyExistsWithCondition, AbstractSystemDefinitionEditor.escapeAmpersands(proposedName));
          }
        }
      }
    }
    return message;
  }

  /**
   * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
   */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(fTitle);
  }

}
