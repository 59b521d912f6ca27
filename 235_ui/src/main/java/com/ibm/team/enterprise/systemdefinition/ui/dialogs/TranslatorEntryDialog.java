/*
 * Lets a user edit one translator entry in a resizable title-area dialog. The constructor copies
 * the entry's kind, value, condition and step name into a new working entry, and callers read the
 * results back through the getters. createDialogArea builds two kind radio buttons: one for a data
 * definition, with a read-only name field and a Browse button, and one for a build property, with
 * a text field. It also builds a multi-line condition field and an eight-character step name
 * field, and fills them all from the working copy. Selection and modify listeners write each edit
 * back into the copy and call validate, which sets the title-area message and enables OK only when
 * a kind is chosen and no error was found.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.IModeledTranslatorEntryContext;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.helper.ConditionValidator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.mapping.api.MappingValidation;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**Dialog to display translator entry editing what includes translator name, 
 * entry kind (Property/DataDefinition), condition, step name.
 * 
 */
public class TranslatorEntryDialog extends TitleAreaDialog {
  /**
   * Shown both as the title-area title and as the shell text.
   */
  protected String fTitle;
  
  // Data Definition Section
  protected Text fTranslatorText;
 
  // Property Section
  protected Text fPropertyText;
  
  // Condition Section
  protected Text fConditionalText;

  // Step Name Section
  protected Text fStepNameText;

  // Buttons
  private Button fBrowseButton;
  protected Button fTranslatorEntryKindButtonTranslator;
  protected Button fTranslatorEntryKindButtonProperty;
  
  /**
   * Working copy edited by every listener; its value holds a translator ID for the translator
   * kind, or a property name for the substitution-variable kind.
   */
  protected ITranslatorEntry fTranslatorEntry;
  
  protected ITeamRepository fTeamRepository;
  protected IProjectAreaHandle fProjectArea;
  protected boolean fIsNew;
  protected Shell fParentShell;
  
  // outer dialog composite
  protected Composite fComposite;

  // Translator type, passed in from caller
  protected IItemType fTranslatorType;
  
  /**
   * Display name of the chosen translator, kept apart from the entry value, which holds the
   * translator's ID; it is reset to empty whenever the kind leaves the translator case.
   */
  private String fTranslatorEntryName;

  /**
   * Caller-supplied map from translator IDs to display names, used only to show the name of a
   * translator already stored in the entry.
   */
  private final Map<String, String> fTranslatorCache;
  
  /**
   * @param parentShell The parent shell.
   * @param title Title string
   * @param translatorEntry The translator entry
   * @param isNew Boolean value if entry is new
   * @param translatorType Translator type
   * @param repo The team repository
   * @param projectArea The project area
   * @param existingTranslators Map translator names keyed by translator IDs
   */
  public TranslatorEntryDialog(final Shell parentShell, 
                               final String title, 
                               final ITranslatorEntry translatorEntry, 
                               final boolean isNew,
                               final IItemType translatorType, 
                               ITeamRepository repo, 
                               IProjectAreaHandle projectArea, 
                               final Map<String, String> existingTranslators) {
    super(parentShell);
    // The title is the only argument checked here; translatorEntry must also be non-null because
    // its fields are read below.
    ValidationHelper.validateNotNull("title", title);
    // Adds resizing to the default shell style.
    setShellStyle(getShellStyle() | SWT.RESIZE);
    fTitle = title;
    fParentShell = parentShell;
    
    // Only kind, value, condition and step name are copied, so the dialog never writes to the
    // caller's entry.
    fTranslatorEntry = ModelFactory.eINSTANCE.createTranslatorEntry();
    fTranslatorEntry.setKind(translatorEntry.getKind());
    fTranslatorEntry.setValue(translatorEntry.getValue());
    fTranslatorEntry.setCondition(translatorEntry.getCondition());
    fTranslatorEntry.setStepName(translatorEntry.getStepName());
    fIsNew = isNew;
    fTeamRepository = repo;
    fProjectArea = projectArea;
    fTranslatorType = translatorType;
    fTranslatorCache = existingTranslators;
  }

  /**
   * Checks the field for the selected kind, then the condition, then the step name, and reads the
   * OK button. It must therefore run only after the dialog area and button bar exist. A later
   * failing check replaces an earlier error, so a bad step name shows instead of a bad property
   * name. With suppressErrorMessage true only the header message is shown, but OK is still
   * disabled when an error was found.
   */
  protected void validate(boolean suppressErrorMessage) {
    String errorMessage = null;
    String warningMessage = null;

    // Validate the translator
    if (fTranslatorEntryKindButtonTranslator.getSelection()) {
      String value = fTranslatorText.getText().trim();
      if (value == null || value.equals("")) { //$NON-NLS-1$
        errorMessage = Messages.TranslatorEntryDialog_TRANSLATOR_REQUIRED;
      }
    } else if (fTranslatorEntryKindButtonProperty.getSelection()) {
      String value = fPropertyText.getText().trim();
      if (value == null || value.equals("")) { //$NON-NLS-1$
        errorMessage = Messages.TranslatorEntryDialog_PROPERTY_REQUIRED;
      }
      else if (value.indexOf(' ') > -1) {
        errorMessage = Messages.Common_NO_SPACES_IN_BUILD_PROPERTY;
      } else if (!AbstractSystemDefinitionEditor.isValidBuildProperty(value)){
        errorMessage = Messages.Common_INVALID_BUILD_PROPERTY_NAME;
      }
    }

    // Validate the condition if specified
    String con = fConditionalText.getText();
    if (con != null && !con.isEmpty()) {
      IStatus error = ConditionValidator.validate(con);
      // A null status counts as valid; an error status outranks a warning.
      if (error != null && error.matches(IStatus.ERROR)) {
        errorMessage = error.getMessage();
      } else if (error != null && error.matches(IStatus.WARNING)){
        warningMessage = error.getMessage();
      }      
    }
    
    // An empty step name is allowed; only a non-empty one is checked.
    String stepName = fStepNameText.getText().trim();
    if (stepName != null && !stepName.isEmpty()){
      MappingValidation fValidator = new MappingValidation();
      // Any nonzero result from isValidDSName counts as invalid.
      if (fValidator.isValidDSName(stepName) != 0){        
        errorMessage = Messages.Translator_INVALID_STEP_NAME;
      }
    }
    
    if (suppressErrorMessage) {
      setMessage(Messages.TranslatorEntryDialog_HEADER);
      setErrorMessage(null);
    } else {
      // A warning is shown only when there is no error, and it replaces the header message.
      if(errorMessage == null) {
        setErrorMessage(null);
        if (warningMessage != null) {
          setMessage(warningMessage, IMessageProvider.WARNING);
        } else {
          setMessage(Messages.TranslatorEntryDialog_HEADER);
        }
      } else {
        setErrorMessage(errorMessage);
      }
    }

    // Enable/disable ok button 
    Button okButton = getButton(IDialogConstants.OK_ID);
    // Needs a selected kind as well as no error; for example, a new entry with an empty kind
    // leaves both radios unselected, so OK stays disabled even though no error is set.
    okButton.setEnabled(
        (fTranslatorEntryKindButtonTranslator.getSelection() || 
        fTranslatorEntryKindButtonProperty.getSelection()) &&
        errorMessage == null);
  }

  // (non-Javadoc)
  // @see
  // org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
  @Override
  protected Control createDialogArea(final Composite parent) {
    
    Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);
    int nbGridCols = 2;
    GridData gridData = null;

    // Main composite for the dialog
    fComposite = new Composite(dialogAreaComposite, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(fComposite);
    // Two columns: the translator name and Browse share one row, and most other widgets span both
    // columns.
    fComposite.setLayout(new GridLayout(nbGridCols, false));

    setTitle(fTitle);
    setMessage(Messages.TranslatorEntryDialog_HEADER);

    fTranslatorEntryKindButtonTranslator = createKindRadioButton(fComposite, 
                                                                 Messages.TranslatorEntryDialog_KIND_DATA_DEF, 
                                                                 SWT.RADIO | SWT.LEFT);
    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    gridData.horizontalSpan = nbGridCols;
    fTranslatorEntryKindButtonTranslator.setLayoutData(gridData);

    // Data Definition (Translator) Entry Section
    fTranslatorText = new Text(fComposite, SWT.BORDER | SWT.SINGLE);  
    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    gridData.horizontalSpan = nbGridCols - 1;
    fTranslatorText.setLayoutData(gridData);
    // The name can only change through Browse.
    fTranslatorText.setEditable(false);

    fBrowseButton = new Button(fComposite, SWT.PUSH | SWT.CENTER);
    fBrowseButton.setText(Messages.TranslatorEntryDialog_BROWSE_BUTTON_WITH_ELLIPSIS);
    fBrowseButton.addSelectionListener(getBrowseButtonSelectionListener());
    // Enabled later by updateEntryKindEnablement once the kind is the translator kind.
    fBrowseButton.setEnabled(false);
    gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
    fBrowseButton.setLayoutData(gridData);

    // Properties Entry Section
    fTranslatorEntryKindButtonProperty = createKindRadioButton(fComposite, 
                                                               Messages.TranslatorEntryDialog_KIND_SUB_PARAM, 
                                                               SWT.RADIO | SWT.LEFT);
    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    // This radio gets no span, so it fills one cell, and the full-width property field below
    // starts on the next row.
    fTranslatorEntryKindButtonProperty.setLayoutData(gridData);

    // Property Entry Section
    fPropertyText = new Text(fComposite, SWT.BORDER | SWT.SINGLE);
    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    gridData.horizontalSpan = nbGridCols;
    fPropertyText.setLayoutData(gridData);
    fPropertyText.setEnabled(false);
    fPropertyText.setEditable(false);

    // Runs before any modify listener is attached, so filling the fields does not call validate
    // before the OK button exists.
    updateEntryKindRadioButtonValues();
    fPropertyText.addModifyListener(getPropertyModifiedListener());      
    
    // Condition Section
    Label conditionalLabel = new Label(fComposite, SWT.NONE);
    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    gridData.horizontalSpan = nbGridCols;
    conditionalLabel.setText(Messages.TranslatorEntryDialog_CONDITION);
    conditionalLabel.setLayoutData(gridData);

    fConditionalText = new Text(fComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
    gridData = new GridData(GridData.FILL_BOTH);
    gridData.horizontalSpan = nbGridCols;
    // Both the preferred and the minimum height equal five text lines.
    gridData.heightHint = gridData.minimumHeight = 5 * fConditionalText.getLineHeight();
    gridData.grabExcessVerticalSpace = true;
    fConditionalText.setLayoutData(gridData);
    updateCondition();
    fConditionalText.addModifyListener(getConditionModifiedListener());
    
    Label conditionalInfo = new Label(fComposite, SWT.WRAP);
    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    gridData.horizontalSpan = nbGridCols;
    // A width hint lets the wrapping label wrap inside the dialog instead of widening it to the
    // length of its text.
    gridData.widthHint = 100;
    conditionalInfo.setText(Messages.Common_CONDITION_INFORMATIONAL);
    conditionalInfo.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
    conditionalInfo.setLayoutData(gridData);
    
    // Step Name
    Label stepNameLabel = new Label(fComposite, SWT.NONE);
    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    gridData.horizontalSpan = nbGridCols;
    stepNameLabel.setText(Messages.TranslatorEntryDialog_STEPNAME);
    stepNameLabel.setLayoutData(gridData);
    
    fStepNameText = new Text(fComposite, SWT.BORDER | SWT.SINGLE);
    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    gridData.horizontalSpan = nbGridCols;
    // Step names are limited to eight characters at input.
    fStepNameText.setTextLimit(8);
    fStepNameText.setLayoutData(gridData);
    updateStepName();
    fStepNameText.addModifyListener(getStepNameModifiedListener());
    
    applyDialogFont(fComposite);

    // Focus goes to the control the user will most likely change next; with no kind chosen, it
    // goes to the first radio.
    if (fTranslatorEntryKindButtonTranslator.getSelection()) {
      fBrowseButton.setFocus();
    } else if (fTranslatorEntryKindButtonProperty.getSelection()) {
      fPropertyText.setFocus();
      fPropertyText.selectAll();
    } else {
      fTranslatorEntryKindButtonTranslator.setFocus();
    }

    // Attaches the context-help ID to the parent composite.
    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.enterprise.systemdefinition.ui.dialog_translator_selection"); //$NON-NLS-1$
    return fComposite;
  }

  /**  Create buttons. 
   * @param parent Parent object
   * @param label Button label
   * @param style Button style
   * @return Button created
   */
  private Button createKindRadioButton(final Composite parent, final String label, final int style) {
    // Each radio notifies handleKindUpdate, which reads the current selections instead of the
    // event, so the order of events from the deselected and the newly selected button does not
    // matter.
    final Button radioButton = new Button(parent, style);
    radioButton.setText(label);
    radioButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        handleKindUpdate();
      }
    });
    return radioButton;
  }

  /**
   * Changing kind clears the entry value, so a translator or property chosen earlier is dropped;
   * enablement then clears the other field and validate refreshes the message and the OK button.
   */
  protected void handleKindUpdate() {
    if (fTranslatorEntryKindButtonTranslator.getSelection()) {
      fTranslatorEntry.setKind("com.ibm.team.enterprise.systemdefinition.entry.translator"); //$NON-NLS-1$
      fTranslatorEntry.setValue(""); //$NON-NLS-1$
    } else if (fTranslatorEntryKindButtonProperty.getSelection()) {
      fTranslatorEntry.setKind("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable"); //$NON-NLS-1$
      fTranslatorEntry.setValue(""); //$NON-NLS-1$
    }
    updateEntryKindEnablement();
    validate(false);
  }
  
  /**
   * Enablement runs first, then the matching radio is checked; an empty or null kind leaves both
   * radios unselected.
   */
  protected void updateEntryKindRadioButtonValues() {
    updateEntryKindEnablement();

    // determine which radio button to check
    if (fTranslatorEntry.getKind() == null || fTranslatorEntry.getKind().equals("")) { //$NON-NLS-1$
      return;
    }
    if (fTranslatorEntry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.translator")) { //$NON-NLS-1$
      fTranslatorEntryKindButtonTranslator.setSelection(true);
      String value = fTranslatorEntry.getValue();
      if (value != null && !value.equals("")) { //$NON-NLS-1$
        // The stored value is a translator ID, turned here into its display name through the
        // cache.
        value = fTranslatorCache.get(value);
        if (!fTranslatorText.isDisposed()) {
          fTranslatorText.setText(value);
          fTranslatorEntryName = value;
        }
      }
    } else if (fTranslatorEntry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
      fTranslatorEntryKindButtonProperty.setSelection(true);
      // A null value shows as an empty field.
      fPropertyText.setText(fTranslatorEntry.getValue() == null ? "" : fTranslatorEntry.getValue()); //$NON-NLS-1$
    }
  }

  /**
   * A null condition shows as empty text.
   */
  protected void updateCondition() {
    String text = ""; //$NON-NLS-1$
    if (fTranslatorEntry.getCondition() != null) {
      text = fTranslatorEntry.getCondition();
    }
    fConditionalText.setText(text);
  }

  /**
   * A null step name shows as empty text.
   */
  protected void updateStepName(){
    String text = ""; //$NON-NLS-1$
    if (fTranslatorEntry.getStepName() != null) {
      text = fTranslatorEntry.getStepName();
    }
    fStepNameText.setText(text);
  }

 
  /**
   * Sets the controls for three cases: no kind (everything off and cleared), translator (Browse
   * on, property cleared) or substitution variable (property editable, translator name cleared).
   * Any other kind changes nothing.
   */
  protected void updateEntryKindEnablement() {
    if (fTranslatorEntry.getKind() == null || fTranslatorEntry.getKind().equals("")) { //$NON-NLS-1$
      fBrowseButton.setEnabled(false);
      fPropertyText.setEnabled(false);
      fPropertyText.setEditable(false);
      fPropertyText.setText(""); //$NON-NLS-1$
      fTranslatorText.setText(""); //$NON-NLS-1$     
      fTranslatorEntryName = ""; //$NON-NLS-1$
    } else if (fTranslatorEntry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.translator")) { //$NON-NLS-1$
      fBrowseButton.setEnabled(true);
      fPropertyText.setEnabled(false);
      fPropertyText.setEditable(false);
      fPropertyText.setText(""); //$NON-NLS-1$
    } else if (fTranslatorEntry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
      fPropertyText.setEnabled(true);
      fPropertyText.setEditable(true);
      fBrowseButton.setEnabled(false);
      fTranslatorText.setText(""); //$NON-NLS-1$      
      fTranslatorEntryName = ""; //$NON-NLS-1$
    }
  }

  /**
   * Validates first, then stores the trimmed text. The kind guard matters: when the kind switches
   * to translator, updateEntryKindEnablement clears this field, and without the guard that change
   * would overwrite the translator entry's value.
   */
  private ModifyListener getPropertyModifiedListener(){
    return new ModifyListener() {      
      @Override
      public void modifyText(ModifyEvent e) {
        validate(false);
        if (fTranslatorEntry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
          fTranslatorEntry.setValue(fPropertyText.getText().trim()); 
        }        
      }      
    };    
  }

  private ModifyListener getConditionModifiedListener(){
    return new ModifyListener() {      
      @Override
      public void modifyText(ModifyEvent e) {
        validate(false);
        // The condition is stored trimmed even though validate checked the untrimmed text.
        fTranslatorEntry.setCondition(fConditionalText.getText().trim());
      }      
    };    
  }
  
  private ModifyListener getStepNameModifiedListener(){
    return new ModifyListener() {      
      @Override
      public void modifyText(ModifyEvent e) {
        validate(false);
        // Stored trimmed; the eight-character limit applies to the raw text.
        fTranslatorEntry.setStepName(fStepNameText.getText().trim());
      }      
    };    
  }

  // (non-Javadoc)
  // @see
  // org.eclipse.jface.dialogs.TitleAreaDialog#configureShell(org.eclipse.swt
  // .widgets.Shell)
  @Override
  protected void configureShell(final Shell newShell) {
    super.configureShell(newShell);
    // The window title matches the title-area title.
    newShell.setText(fTitle);
  }

  // (non-Javadoc)
  // @see org.eclipse.jface.dialogs.Dialog#create()
  @Override
  public void create() {
    // super.create builds the dialog area and the buttons, so the OK button exists when validate
    // runs. Quiet mode opens without an error banner but still disables OK for an invalid starting
    // state.
    super.create();
    validate(true);
  }

  /**
   * Adds a listener for the browse button. The selection listener opens the
   * translator selection dialog and revalidates the dialog.
   * 
   * @return SelectionListener for the "Browse" button
   */
  private SelectionListener getBrowseButtonSelectionListener() {
    return new SelectionAdapter() {
      public void widgetSelected(final SelectionEvent e) {
        // Validates after the selection dialog closes, whether it returned a translator or not.
        editTranslator();
        validate(false);
      }
    };
  }

  /**
   * Opens the translator selection dialog and sets the selected translator to the model.
   */
  private void editTranslator() {
    try {
        // No project area is passed; if a TeamRepositoryException occurs, the entry and fields
        // stay as they were.
        TranslatorSelectionDialog dialog = new TranslatorSelectionDialog(
                fComposite.getShell(), fTeamRepository, null, fTranslatorType);
        final int rc = dialog.open();
        // Cancel or no selection leaves everything unchanged; on OK the entry value gets the
        // item's UUID string, while the field and fTranslatorEntryName get its display name.
        if (rc == Window.OK) {
          ISystemDefinition translator = dialog.getSelectedSystemDefinition();
          if(translator != null){
            // The translator selection dialog sends back the selected translator
            fTranslatorEntry.setValue(translator.getItemId().getUuidValue());
            fTranslatorText.setText(translator.getName());
            fTranslatorEntryName = translator.getName();
          }
        }
    } catch (TeamRepositoryException e) {
    }
  }
  
  /**
   * Factory method for creating an {@link IModeledTranslatorEntryContext}
   * from this dialog's current state.
   *  
   * @return The created {@link IModeledTranslatorEntryContext}
   */
  protected IModeledTranslatorEntryContext getTranslatorEntryContext(final ITranslatorEntry entry) {
    // Wraps the given entry together with this dialog's repository and project area;
    // getTranslatorEntry, typed with the common package's entry interface, returns null, so only
    // getModeledTranslatorEntry gives the entry.
    return new IModeledTranslatorEntryContext() {
      @Override
      public ITranslatorEntry getModeledTranslatorEntry() {
        return entry;
      }
      @Override
      public ITeamRepository getTeamRepository() {
        return fTeamRepository;
      }
      @Override
      public IProjectAreaHandle getProjectArea() {
        return fProjectArea;
      }

      @Override
      public com.ibm.team.enterprise.systemdefinition.common.ITranslatorEntry getTranslatorEntry() {
        return null;
      }
    };
  }

  /**
   * @return The entry kind
   */
  public String getTranslatorEntryKind(){
    // All getters read the working copy, so they reflect every edit made while the dialog was
    // open.
    return fTranslatorEntry.getKind();
  }
  
  /**
   * @return The entry value
   */
  public String getTranslatorEntryValue(){
    return fTranslatorEntry.getValue();
  }
  
  /**
   * @return The Translator entry name
   */
  public String getTranslatorEntryName() {
    // Unlike getTranslatorEntryValue, this returns the translator's display name, and only for the
    // translator kind.
    return fTranslatorEntryName;
  }
  /**
   * @return The condition
   */
  public String getTranslatorEntryCondition() {
    return fTranslatorEntry.getCondition();
  }
  
  /**
   * @return The stepName
   */
  public String getTranslatorEntryStepName() {
    return fTranslatorEntry.getStepName();
  }
}
