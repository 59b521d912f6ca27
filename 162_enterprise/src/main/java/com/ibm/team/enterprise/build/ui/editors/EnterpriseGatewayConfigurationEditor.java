/*
 * Builds the Enterprise Gateway section of a build definition editor: a check box turns the
 * gateway on or off, and five text fields hold its values, each stored as a configuration property
 * of the build definition working copy under one element id. The editor framework must call
 * setWorkingCopy and initialize before createContent, because createContent reads the working copy
 * and the validators use the editor and the project configuration gathered in initialize. Each
 * text field's modify listener runs that field's validator and writes the trimmed text back only
 * when it passes, then marks the editor dirty. The shared enabled flag drives both which text
 * controls are editable and whether any validation rule applies, and validate() runs every field
 * check at once.
 */
package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditor;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.client.EnterpriseConfigurationCache;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Editor for the Enterprise Gateway configuration fragment of the Enterprise build configuration editor.
 * 
 */
@SuppressWarnings({"nls", "restriction"})
public class EnterpriseGatewayConfigurationEditor extends AbstractConfigurationElementEditor {

  // EDITOR
  private BuildDefinitionEditor buildDefinitionEditor;

  // REPRESENTATIONS
  private IBuildDefinition buildDefinitionWorkingCopy;

  // UI ITEMS
  private IDialogItem<Boolean, Button> enabledItem;
  // Procname field; its modify listener and validateProcname both read the text from this item
  // after createContent has built it.
  private IDialogItem<String, Text> procnameItem;
  // Account number field, checked against the national characters from the project's enterprise
  // configuration.
  private IDialogItem<String, Text> acctnumItem;
  // Group id field, checked with the same member-name rule as procname.
  private IDialogItem<String, Text> groupidItem;
  // Region size field; it is the only text field without the upper-casing verify listener, so its
  // text is stored as typed.
  private IDialogItem<String, Text> regionszItem;
  // Colon-separated list of dataset names; it has no length limit, only a maximum width hint.
  private IDialogItem<String, Text> steplibItem;

  // DIALOG DATA
  private IProcessArea processArea;
  // Project area handle of the definition's process area, used as the key into the enterprise
  // configuration cache.
  private IProjectAreaHandle projectAreaHandle;
  // Project enterprise configuration; validateAcctnum reads its national characters, so it must be
  // loaded by initialize before any account number check runs with enabled true.
  private IEnterpriseConfiguration configuration;

  // MODELS
  private Boolean enabled = false;

  // LISTENERS
  private final VerifyListener verifyListener = e -> e.text = e.text.toUpperCase();

  // The element id and title are passed unchanged to the superclass.
  public EnterpriseGatewayConfigurationEditor(String elementId, String title) {
    super(elementId, title);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor#initialize(com.ibm.team.build.
   * internal.ui.editors.builddefinition.BuildDefinitionEditor)
   */
  @Override
  public final void initialize(BuildDefinitionEditor editor) {
    // The superclass is initialized first, then the editor reference is kept for the
    // isSaveAttempted checks made by every validator.
    super.initialize(editor);
    this.buildDefinitionEditor = editor;

    // DIALOG DATA
    this.processArea = buildDefinitionEditor.getProcessArea();
    // Resolves the project area from the process area the editor works in; the project area is
    // needed because the configuration cache is keyed by project, not by team area.
    this.projectAreaHandle = processArea.getProjectArea();
    // Loads the project's enterprise configuration once here rather than on each keystroke in
    // validateAcctnum.
    this.configuration = EnterpriseConfigurationCache.getInstance().get(projectAreaHandle);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor#createContent(org.eclipse.swt.
   * widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
   */
  @Override
  public void createContent(Composite parent, FormToolkit toolkit) {
    // CREATE SECTION
    parent.setLayout(new TableWrapLayout());
    // A title-bar section with no focus box holds a two-column composite in which each dialog item
    // lays out its label and value.
    Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.NO_TITLE_FOCUS_BOX);
    section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    section.setLayout(new TableWrapLayout());
    section.setText(Messages.EnterpriseGatewayConfigurationEditor_SECTION_TITLE);
    section.setDescription(Messages.EnterpriseGatewayConfigurationEditor_SECTION_DESCRIPTION);
    // Adds 10 pixels between the section description and its client composite.
    section.clientVerticalSpacing = 10;

    // CREATE COMPOSITE
    final Composite composite = toolkit.createComposite(section);
    composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    TableWrapLayout layout = new TableWrapLayout();
    // Two columns let each item place its label and value side by side; the check box item spans
    // both columns through valueSpanC 2.
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;
    composite.setLayout(layout);
    // The composite becomes the section's client so it is shown beneath the title and description.
    section.setClient(composite);

    // CREATE FIELDS
    enabled =
        Boolean.parseBoolean(buildDefinitionWorkingCopy.getConfigurationPropertyValue(
            "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
            "team.enterprise.gateway.enabled", "false"));

    // Check box whose initial state comes from the stored property, defaulting to "false" when the
    // property is absent, so a new definition starts with the gateway off.
    enabledItem =
        new DialogButtonItem(toolkit).set(enabled)
            .set(IDialogItem.labelText, Messages.EnterpriseGatewayConfigurationEditor_LABEL_ENABLED_TEXT)
            .set(IDialogItem.labelHelp, Messages.EnterpriseGatewayConfigurationEditor_LABEL_ENABLED_HELP)
            .set(IDialogItem.valueGrabH, false).set(IDialogItem.valueSpanC, 2)
            .set(IDialogItem.valueStyle, IDialogItem.Style.CHECK.getStyle())
            .set(IDialogItem.helpLbl, Messages.EnterpriseGatewayConfigurationEditor_HELP_ENABLED_LABEL)
            .set(IDialogItem.helpTxt, Messages.EnterpriseGatewayConfigurationEditor_HELP_ENABLED_TEXT)
            .set(IDialogItem.selectionListener, SelectionListener.widgetSelectedAdapter(e -> {
              // MODEL
              enabled = ((Button) enabledItem.getControl()).getSelection();
              // Stores the flag as "true" or "false", the same text form Boolean.parseBoolean
              // reads back when the content is created again.
              this.buildDefinitionWorkingCopy.setConfigurationProperty(
                  "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
                  "team.enterprise.gateway.enabled",
                  Boolean.toString(enabled));

              // CHECK CONTROLS
              enableWidgets(enabled);
              // Toggling the check box updates editability but does not rerun the field
              // validators; their messages are refreshed on the next edit or on validate().
              setDirty(true);
            })).build();
    // create places the label and check box into the composite; getControl and getItem on this
    // item are used only after this call.
    enabledItem.create(composite);

    // Procname starts from its stored property, or empty when unset, with typing upper-cased by
    // the shared verify listener and a value limit of 8.
    procnameItem =
        new DialogTextItem(toolkit).set(buildDefinitionWorkingCopy.getConfigurationPropertyValue(
            "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
            "team.enterprise.gateway.procname", ""))
            .set(IDialogItem.labelText, Messages.EnterpriseGatewayConfigurationEditor_LABEL_PROCNAME_TEXT)
            .set(IDialogItem.labelHelp, Messages.EnterpriseGatewayConfigurationEditor_LABEL_PROCNAME_HELP)
            .set(IDialogItem.valueHintW, 40).set(IDialogItem.valueLimit, 8)
            .set(IDialogItem.helpLbl, Messages.EnterpriseGatewayConfigurationEditor_HELP_PROCNAME_LABEL)
            .set(IDialogItem.helpTxt, Messages.EnterpriseGatewayConfigurationEditor_HELP_PROCNAME_TEXT)
            .set(IDialogItem.verifyListener, verifyListener)
            .set(IDialogItem.modifyListener, (ModifyListener) e -> {
              // VALIDATE
              if (validateProcname()) {
                // REPRESENTATION
                buildDefinitionWorkingCopy.setConfigurationProperty(
                    "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
                    "team.enterprise.gateway.procname", ((Text) procnameItem.getItem())
                        .getText().trim());
                // Only a value that passed validation reaches the working copy and marks the
                // editor dirty; while the text is invalid, the property keeps its last accepted
                // value.
                setDirty(true);
              }
              // Redraws on every edit, accepted or not, so changes the validator made to messages
              // and decorations appear at once.
              composite.redraw();
            }).build();
    // The item must exist before enableWidgets runs at the end of createContent, because
    // enableWidgets dereferences every text item.
    procnameItem.create(composite);

    // Account number allows up to 40 characters, with a width hint of 200 and a maximum width of
    // 300.
    acctnumItem =
        new DialogTextItem(toolkit).set(buildDefinitionWorkingCopy.getConfigurationPropertyValue(
            "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
            "team.enterprise.gateway.acctnum", ""))
            .set(IDialogItem.labelText, Messages.EnterpriseGatewayConfigurationEditor_LABEL_ACCTNUM_TEXT)
            .set(IDialogItem.labelHelp, Messages.EnterpriseGatewayConfigurationEditor_LABEL_ACCTNUM_HELP)
            .set(IDialogItem.valueHintW, 200).set(IDialogItem.valueMaxW, 300).set(IDialogItem.valueLimit, 40)
            .set(IDialogItem.helpLbl, Messages.EnterpriseGatewayConfigurationEditor_HELP_ACCTNUM_LABEL)
            .set(IDialogItem.helpTxt, Messages.EnterpriseGatewayConfigurationEditor_HELP_ACCTNUM_TEXT)
            .set(IDialogItem.verifyListener, verifyListener)
            .set(IDialogItem.modifyListener, (ModifyListener) e -> {
              // VALIDATE
              if (validateAcctnum()) {
                // REPRESENTATION
                buildDefinitionWorkingCopy.setConfigurationProperty(
                    "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
                    "team.enterprise.gateway.acctnum", ((Text) acctnumItem.getItem())
                        .getText().trim());
                // As with procname, an invalid account number leaves the stored property
                // unchanged.
                setDirty(true);
              }
              composite.redraw();
            }).build();
    // Adds the account number label and field to the composite after procname, which sets their
    // order in the layout.
    acctnumItem.create(composite);

    // Group id uses the same 8-character limit, 40-wide hint and upper-casing as procname.
    groupidItem =
        new DialogTextItem(toolkit).set(buildDefinitionWorkingCopy.getConfigurationPropertyValue(
            "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
            "team.enterprise.gateway.groupid", ""))
            .set(IDialogItem.labelText, Messages.EnterpriseGatewayConfigurationEditor_LABEL_GROUPID_TEXT)
            .set(IDialogItem.labelHelp, Messages.EnterpriseGatewayConfigurationEditor_LABEL_GROUPID_HELP)
            .set(IDialogItem.valueHintW, 40).set(IDialogItem.valueLimit, 8)
            .set(IDialogItem.helpLbl, Messages.EnterpriseGatewayConfigurationEditor_HELP_GROUPID_LABEL)
            .set(IDialogItem.helpTxt, Messages.EnterpriseGatewayConfigurationEditor_HELP_GROUPID_TEXT)
            .set(IDialogItem.verifyListener, verifyListener)
            .set(IDialogItem.modifyListener, (ModifyListener) e -> {
              // VALIDATE
              if (validateGroupid()) {
                // REPRESENTATION
                buildDefinitionWorkingCopy.setConfigurationProperty(
                    "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
                    "team.enterprise.gateway.groupid", ((Text) groupidItem.getItem())
                        .getText().trim());
                // The group id is written back trimmed, so surrounding spaces are never stored.
                setDirty(true);
              }
              composite.redraw();
            }).build();
    // Adds the group id label and field to the composite after the account number.
    groupidItem.create(composite);

    // Region size allows up to 7 characters and has no verify listener, so letters typed here keep
    // their case and are then rejected by the integer check.
    regionszItem =
        new DialogTextItem(toolkit).set(buildDefinitionWorkingCopy.getConfigurationPropertyValue(
            "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
            "team.enterprise.gateway.regionsz", ""))
            .set(IDialogItem.labelText, Messages.EnterpriseGatewayConfigurationEditor_LABEL_REGIONSZ_TEXT)
            .set(IDialogItem.labelHelp, Messages.EnterpriseGatewayConfigurationEditor_LABEL_REGIONSZ_HELP)
            .set(IDialogItem.valueHintW, 200).set(IDialogItem.valueLimit, 7)
            .set(IDialogItem.helpLbl, Messages.EnterpriseGatewayConfigurationEditor_HELP_REGIONSZ_LABEL)
            .set(IDialogItem.helpTxt, Messages.EnterpriseGatewayConfigurationEditor_HELP_REGIONSZ_TEXT)
            .set(IDialogItem.modifyListener, (ModifyListener) e -> {
              // VALIDATE
              if (validateRegionsz()) {
                // REPRESENTATION
                buildDefinitionWorkingCopy.setConfigurationProperty(
                    "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
                    "team.enterprise.gateway.regionsz", ((Text) regionszItem.getItem())
                        .getText().trim());
                // Stored as the trimmed text, not as a parsed number.
                setDirty(true);
              }
              composite.redraw();
            }).build();
    // Adds the region size label and field to the composite after the group id.
    regionszItem.create(composite);

    // Steplib shows an initial width of 200 and grows to at most 800, and has no value limit since
    // it may hold several dataset names.
    steplibItem =
        new DialogTextItem(toolkit).set(buildDefinitionWorkingCopy.getConfigurationPropertyValue(
            "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
            "team.enterprise.gateway.steplib", ""))
            .set(IDialogItem.labelText, Messages.EnterpriseGatewayConfigurationEditor_LABEL_STEPLIB_TEXT)
            .set(IDialogItem.labelHelp, Messages.EnterpriseGatewayConfigurationEditor_LABEL_STEPLIB_HELP)
            .set(IDialogItem.valueHintW, 200).set(IDialogItem.valueMaxW, 800)
            .set(IDialogItem.helpLbl, Messages.EnterpriseGatewayConfigurationEditor_HELP_STEPLIB_LABEL)
            .set(IDialogItem.helpTxt, Messages.EnterpriseGatewayConfigurationEditor_HELP_STEPLIB_TEXT)
            .set(IDialogItem.verifyListener, verifyListener)
            .set(IDialogItem.modifyListener, (ModifyListener) e -> {
              // VALIDATE
              if (validateSteplib()) {
                // REPRESENTATION
                buildDefinitionWorkingCopy.setConfigurationProperty(
                    "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement",
                    "team.enterprise.gateway.steplib", ((Text) steplibItem.getItem())
                        .getText().trim());
                // Accepted only when every colon-separated dataset name passes validateSteplib.
                setDirty(true);
              }
              composite.redraw();
            }).build();
    // Steplib is the last item created; enableWidgets then sets all five text controls to match
    // the stored flag.
    steplibItem.create(composite);

    // UI CONTROLS
    enableWidgets(enabled);
  }

  // == MODEL + UI UPDATES ===================================

  /**
   * Enable and disable certain widgets depending on the state of "enabled"
   */
  private void enableWidgets(Boolean enabled) {
    // All five text controls follow the flag together; the check box itself is never disabled, so
    // the gateway can always be switched back on.
    procnameItem.getControl().setEnabled(enabled);
    acctnumItem.getControl().setEnabled(enabled);
    groupidItem.getControl().setEnabled(enabled);
    regionszItem.getControl().setEnabled(enabled);
    steplibItem.getControl().setEnabled(enabled);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor#setWorkingCopy(com.ibm.team.build
   * .common.model.IBuildDefinition)
   */
  @Override
  public void setWorkingCopy(IBuildDefinition buildDefinition) {
    // Only stores the reference; the fields built by createContent read and write this object
    // directly, so it must be set before createContent runs.
    this.buildDefinitionWorkingCopy = buildDefinition;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor#getFocusControl()
   */
  @Override
  public Control getFocusControl() {
    // Stays null until createContent has built the items.
    Control result = null;
    if (enabledItem != null && procnameItem != null) {
      // When the gateway is on, focus goes to the first text field, procname; when it is off, the
      // text fields are disabled, so focus goes to the check box.
      result = ((Button) enabledItem.getItem()).getSelection() ? procnameItem.getControl() : enabledItem.getControl();
    }
    return result;
  }

  // == VALIDATION + UI UPDATES ===================================

  /**
   * Validates all fields and updates the UI.
   * 
   * @return {@code true} iff all validation succeeds.
   * 
   * @see com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor#validate()
   */
  @Override
  public boolean validate() {
    // Every validator runs even after one fails, so each invalid field gets its own message
    // instead of only the first.
    boolean isValid = true;
    if (!validateProcname()) {
      isValid = false;
    }
    if (!validateAcctnum()) {
      isValid = false;
    }
    if (!validateGroupid()) {
      isValid = false;
    }
    if (!validateRegionsz()) {
      isValid = false;
    }
    if (!validateSteplib()) {
      isValid = false;
    }
    // True only when all five checks pass; each returns true when its item is not yet built or
    // when the gateway is off, except that region size and steplib never flag an empty value.
    return isValid;
  }

  /**
   * Validates the "procname" text control and updates the UI.
   * 
   * @return {@code true} iff validation of "procname" succeeds.
   */
  public boolean validateProcname() {

    // VALIDATE
    if (procnameItem != null) {
      // Clears any earlier message and decoration first, so a field that has become valid loses
      // its old error.
      removeMessage(procnameItem, procnameItem.getControl());
      if (procnameItem.getDecoration() != null) {
        procnameItem.getDecoration().setDescriptionText(null);
        procnameItem.getDecoration().setImage(null);
      }
      // Validation uses the trimmed text, matching what the modify listener would store.
      String procname = ((Text) procnameItem.getItem()).getText().trim();

      // TEST FOR EMPTY ON ATTEMPTED SAVE
      if (enabled && buildDefinitionEditor.isSaveAttempted() && Verification.isBlank(procname)) {
        // Empty is an error only once a save has been attempted and the gateway is on, so fields
        // are not flagged as required while the user is still filling them in.
        this.addErrorMessageForRequiredField(procnameItem,
            Messages.EnterpriseGatewayConfigurationEditor_PROCNAME_REQUIRED, procnameItem.getControl());
        return false;
      }

      // TEST FOR MEMBERNAME
      if (enabled && !Verification.isBlank(procname) && !Verification.isMemberName(procname)) {
        // A non-empty procname must pass Verification.isMemberName; an empty one skips this test,
        // leaving emptiness to the required check.
        this.addErrorMessage(procnameItem, Messages.EnterpriseGatewayConfigurationEditor_PROCNAME_MEMBERNAME,
            procnameItem.getControl());
        return false;
      }
    }

    // VALIDATION SUCCEEDED
    return true;
  }

  /**
   * Validates the "acctnum" text control and updates the UI.
   * 
   * @return {@code true} iff validation of "acctnum" succeeds.
   */
  public boolean validateAcctnum() {

    // VALIDATE
    if (acctnumItem != null) {
      // Same reset as procname: old message and decoration are removed before the new checks.
      removeMessage(acctnumItem, acctnumItem.getControl());
      if (acctnumItem.getDecoration() != null) {
        acctnumItem.getDecoration().setDescriptionText(null);
        acctnumItem.getDecoration().setImage(null);
      }
      String acctnum = ((Text) acctnumItem.getItem()).getText().trim();

      // TEST FOR EMPTY ON ATTEMPTED SAVE
      if (enabled && buildDefinitionEditor.isSaveAttempted() && Verification.isBlank(acctnum)) {
        // Required only when enabled and after a save attempt, as for procname.
        this.addErrorMessageForRequiredField(acctnumItem,
            Messages.EnterpriseGatewayConfigurationEditor_ACCTNUM_REQUIRED, acctnumItem.getControl());
        return false;
      }

      // TEST FOR ALPHANUM
      if (enabled) {
        // The national characters come from the configuration loaded in initialize and are passed
        // to the account number check along with the text.
        String nc = configuration.getNationalCharacters();
        if (!Verification.isBlank(acctnum) && !Verification.isAccountNumber(acctnum, nc)) {
          // A non-empty account number that fails Verification.isAccountNumber under those
          // national characters is reported as an alphanumeric error.
          this.addErrorMessage(acctnumItem, Messages.EnterpriseGatewayConfigurationEditor_ACCTNUM_ALPHANUM,
              acctnumItem.getControl());
          return false;
        }
      }

    }

    // VALIDATION SUCCEEDED
    return true;
  }

  /**
   * Validates the "groupid" text control and updates the UI.
   * 
   * @return {@code true} iff validation of "groupid" succeeds.
   */
  public boolean validateGroupid() {

    // VALIDATE
    if (groupidItem != null) {
      // Clears the previous group id message and decoration before checking again.
      removeMessage(groupidItem, groupidItem.getControl());
      if (groupidItem.getDecoration() != null) {
        groupidItem.getDecoration().setDescriptionText(null);
        groupidItem.getDecoration().setImage(null);
      }
      String acctnum = ((Text) groupidItem.getItem()).getText().trim();

      // TEST FOR EMPTY ON ATTEMPTED SAVE
      if (enabled && buildDefinitionEditor.isSaveAttempted() && Verification.isBlank(acctnum)) {
        // Required-field error for an empty group id, raised only when enabled and after a save
        // attempt.
        this.addErrorMessageForRequiredField(groupidItem,
            Messages.EnterpriseGatewayConfigurationEditor_GROUPID_REQUIRED, groupidItem.getControl());
        return false;
      }

      // TEST FOR MEMBERNAME
      if (enabled && !Verification.isBlank(acctnum) && !Verification.isMemberName(acctnum)) {
        // Reuses the member-name rule from procname; a blank value is left to the required check.
        this.addErrorMessage(groupidItem, Messages.EnterpriseGatewayConfigurationEditor_GROUPID_MEMBERNAME,
            groupidItem.getControl());
        return false;
      }

    }

    // VALIDATION SUCCEEDED
    return true;
  }

  /**
   * Validates the "regionsz" text control and updates the UI.
   * 
   * @return {@code true} iff validation of "regionsz" succeeds.
   */
  public boolean validateRegionsz() {

    // VALIDATE
    if (regionszItem != null) {
      // Clears the previous region size message and decoration before checking again.
      removeMessage(regionszItem, regionszItem.getControl());
      if (regionszItem.getDecoration() != null) {
        regionszItem.getDecoration().setDescriptionText(null);
        regionszItem.getDecoration().setImage(null);
      }
      String regionsz = ((Text) regionszItem.getItem()).getText().trim();

      // TEST FOR EMPTY ON ATTEMPTED SAVE
      if (enabled && buildDefinitionEditor.isSaveAttempted() && Verification.isBlank(regionsz)) {
        // Required-field error for an empty region size, raised only when enabled and after a save
        // attempt.
        this.addErrorMessageForRequiredField(regionszItem,
            Messages.EnterpriseGatewayConfigurationEditor_REGIONSZ_REQUIRED, regionszItem.getControl());
        return false;
      }

      // TEST FOR INTEGER
      if (enabled && !Verification.isBlank(regionsz)) {
        // The integer test runs before parseInt, so non-numeric text is reported as a number error
        // here rather than reaching the range check.
        if (!Verification.isInteger(regionsz)) {
          this.addErrorMessage(regionszItem, Messages.EnterpriseGatewayConfigurationEditor_REGIONSZ_NUM,
              regionszItem.getControl());
          return false;
        }

        // TEST RANGE
        if (Integer.parseInt(regionsz) < 0 || Integer.parseInt(regionsz) > 2096128) {
          this.addErrorMessage(regionszItem, Messages.EnterpriseGatewayConfigurationEditor_REGIONSZ_VALUE_RANGE,
              regionszItem.getControl());
          return false;
        }
      }

    }

    // VALIDATION SUCCEEDED
    return true;
  }

  /**
   * Used to validate the steplib datasets
   */
  public boolean validateSteplib() {
    // VALIDATE
    if (steplibItem != null) {
      // Clears the previous steplib message and decoration; steplib has no required check, so an
      // empty value is always accepted.
      removeMessage(steplibItem, steplibItem.getControl());
      if (steplibItem.getDecoration() != null) {
        steplibItem.getDecoration().setDescriptionText(null);
        steplibItem.getDecoration().setImage(null);
      }
      String steplib = ((Text) steplibItem.getItem()).getText().trim();

      if (enabled && !Verification.isBlank(steplib)) {
        // String.split drops trailing empty strings, so "A.B:C.D:" yields the two names "A.B" and
        // "C.D".
        String[] datasets = steplib.split(":");
        for (String dataset : datasets) {
          // Each name is checked with Verification.isDatasetName, and the first failure stops the
          // loop with one error message for the whole field.
          if (!Verification.isDatasetName(dataset)) {
            this.addErrorMessage(steplibItem, Messages.EnterpriseGatewayConfigurationEditor_STEPLIB_DATASET,
                steplibItem.getControl());
            return false;
          }
        }
      }
    }
    // VALIDATION SUCCEEDED
    return true;
  }

}
