/*
 * Builds the z/OS page of the dependency build definition editor: it extends the inherited
 * advanced area with checkboxes and text fields for reusing the ISPF session, HFS output, bpxwdyn
 * options and pre/post-build scripts, plus a conditional build checkbox and a process-count
 * spinner. Each widget is seeded from a build or configuration property of the working copy when
 * it is created, and its listener writes the edited value back, usually calls validate and marks
 * the editor dirty. Validation adds one rule: HFS enabled needs a non-blank output directory. The
 * remaining overrides supply z/OS-specific ids, the language definition dialog and the platform
 * class.
 */
package com.ibm.team.enterprise.zos.build.ui.editors;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.enterprise.build.ui.editors.AbstractCompoundDependencyBuildConfigurationEditor;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * The build definition configuration editor for the CompoundDependencyBuild engine in
 * the build definition editor.
 */
public class ZosCompoundDependencyBuildConfigurationEditor extends AbstractCompoundDependencyBuildConfigurationEditor implements SelectionListener,
    ModifyListener, ISelectionChangedListener {

  /**
   * Widget fields are assigned only while the advanced widgets and sections are created, so
   * listeners and platformSpecificValidation assume that creation has already run.
   */
  protected Button buildMapsButton;
  protected Button reuseISPFButton;
  
  protected Text bpxwdynOptionsText;

  /**
   * The HFS checkbox drives the enabled state of the output directory label and text below it.
   */
  protected Button enableHFSButton;
  protected Label hfsOutputsDirLabel;
  protected Text hfsOutputsDirText;
  
  protected Text preBuildFileText;
  protected Text postBuildFileText;
  protected Button alwaysRunPostBuildButton;
  /**
   * Holds the process count in the range 1 to 50; its value is stored in the dependency
   * ProcessCount configuration property.
   */
  protected Spinner fnbProcessFreSpinner;

  public ZosCompoundDependencyBuildConfigurationEditor(String elementId, String title) {
    super(elementId, title);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void createAdvancedWidgets(Composite parent) {
    // The inherited advanced widgets are created first; the z/OS widgets go into a separate
    // composite appended after them in the same parent.
    super.createAdvancedWidgets(parent);
    
    Composite advancedWidgetsComposite = getToolkit().createComposite(parent);
    TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
    advancedWidgetsComposite.setLayoutData(layoutData);
    TableWrapLayout layout = new TableWrapLayout();
    // Two columns let a label sit beside its text field, while full-width checkboxes use colspan
    // 2.
    layout.numColumns = 2;
    layout.leftMargin = 0;
    layout.topMargin = 0;
    advancedWidgetsComposite.setLayout(layout);
    
    IBuildProperty buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.reuseISPFSession"); //$NON-NLS-1$
    reuseISPFButton = getToolkit().createButton(advancedWidgetsComposite, Messages.EnterpriseConfigurationEditor_BUTTON_REUSEISPF, SWT.CHECK);    
    TableWrapData wrapData = new TableWrapData(TableWrapData.FILL_GRAB);
    wrapData.colspan = 2;
    reuseISPFButton.setLayoutData(wrapData);
    // A missing reuseISPFSession property leaves the box unchecked; the property is only created
    // when the user toggles the box.
    if (buildProperty != null) { 
      boolean reuseISPFSession = Boolean.parseBoolean(buildProperty.getValue());
      reuseISPFButton.setSelection(reuseISPFSession);
    } else {
      reuseISPFButton.setSelection(false); // Toggle Default
    }
    reuseISPFButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent event) {
        // Stores the checkbox state as the string "true" or "false" via setProperty, which also
        // covers the case where the property did not exist yet.
        getWorkingCopy().setProperty("team.enterprise.build.ant.reuseISPFSession",  //$NON-NLS-1$
            Boolean.toString(reuseISPFButton.getSelection()));
        setDirty(true);
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent event) {
        return;
      }
    });
    
    // HFS attributes
    buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.hfsEnabled"); //$NON-NLS-1$
    // HFS counts as enabled only when the property exists and parses as true; an absent property
    // or any other text means disabled.
    boolean isHFSEnabled = buildProperty != null && Boolean.parseBoolean(buildProperty.getValue());
    enableHFSButton = getToolkit().createButton(advancedWidgetsComposite, Messages.EnterpriseConfigurationEditor_ENABLE_HFS_LABEL, SWT.CHECK);
    enableHFSButton.setToolTipText(Messages.EnterpriseConfigurationEditor_ENABLE_HFS_TOOLTIP);
    wrapData = new TableWrapData(TableWrapData.FILL_GRAB);
    wrapData.colspan = 2;
    enableHFSButton.setLayoutData(wrapData);
    enableHFSButton.setSelection(isHFSEnabled);
    enableHFSButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // validate runs before the property is written, which is fine because
        // platformSpecificValidation reads the checkbox and text widgets, not the stored property.
        validate();
        boolean selected = enableHFSButton.getSelection();
        fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.hfsEnabled", Boolean.toString(selected)); //$NON-NLS-1$
        // The property is fetched again after setProperty so it can be marked as not generically
        // editable.
        fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.hfsEnabled").setGenericEditAllowed(false); //$NON-NLS-1$
        // Disabling HFS greys out the directory field but keeps its stored value.
        hfsOutputsDirLabel.setEnabled(selected);
        hfsOutputsDirText.setEnabled(selected);
        setDirty(true);
      }
    });
    hfsOutputsDirLabel = getToolkit().createLabel(advancedWidgetsComposite, Messages.EnterpriseConfigurationEditor_HFS_OUTPUTS_DIR_LABEL);
    hfsOutputsDirLabel.setEnabled(isHFSEnabled);
    wrapData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE);
    // The 15-pixel indent places the directory label visually under the HFS checkbox.
    wrapData.indent = 15; 
    hfsOutputsDirLabel.setLayoutData(wrapData);
    
    buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.hfs.outputdir"); //$NON-NLS-1$
    // An absent outputdir property shows an empty field; with HFS enabled this empty field fails
    // validation.
    hfsOutputsDirText = getToolkit().createText(advancedWidgetsComposite, buildProperty != null ? buildProperty.getValue() : ""); //$NON-NLS-1$
    hfsOutputsDirText.setToolTipText(Messages.EnterpriseConfigurationEditor_HFS_OUTPUTS_DIR_TOOLTIP);
    hfsOutputsDirText.setLayoutData(new TableWrapData(TableWrapData.FILL));
    hfsOutputsDirText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        validate();
        fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.hfs.outputdir", hfsOutputsDirText.getText()); //$NON-NLS-1$
        fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.hfs.outputdir").setGenericEditAllowed(false); //$NON-NLS-1$
        setDirty(true);
      }
    });
    // The initial enabled state mirrors the stored HFS flag, since the checkbox listener only
    // fires on user changes.
    hfsOutputsDirText.setEnabled(isHFSEnabled);
    
    // add the update frequency configuration 
    createUpdateFrequnceConfiguration(advancedWidgetsComposite, 2);
    
    // The spacer spans both columns to separate the update frequency block from the bpxwdyn
    // options row.
    createSpacer(advancedWidgetsComposite, 5, 2);
    
    buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.bpxwdyn.options"); //$NON-NLS-1$
    getToolkit().createLabel(advancedWidgetsComposite, Messages.EnterpriseConfigurationEditor_LABEL_BPXWDYNOPTIONS);
    bpxwdynOptionsText = getToolkit().createText(advancedWidgetsComposite, buildProperty != null ? buildProperty.getValue() : ""); //$NON-NLS-1$
    bpxwdynOptionsText.setLayoutData(new TableWrapData(TableWrapData.FILL));
    bpxwdynOptionsText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        validate();
        // This listener updates the existing property object in place rather than calling
        // setProperty, storing the trimmed text.
        IBuildProperty buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.bpxwdyn.options"); //$NON-NLS-1$
        buildProperty.setValue(bpxwdynOptionsText.getText().trim());
        setDirty(true);
      }
    });

    createPrePostScriptWidgets(advancedWidgetsComposite);
  }

  /**
   * Adds pre-build and post-build script fields and the always-run checkbox to the two-column
   * composite; the always-run checkbox depends on the post-build text, so the text field must
   * exist before the checkbox is set up.
   */
  private void createPrePostScriptWidgets(Composite parent) {
    IBuildProperty buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.preBuildFile"); //$NON-NLS-1$
    getToolkit().createLabel(parent, Messages.EnterpriseConfigurationEditor_LABEL_PRE_BUILD_FILE);
    preBuildFileText = getToolkit().createText(parent, buildProperty != null ? buildProperty.getValue() : ""); //$NON-NLS-1$
    preBuildFileText.setLayoutData(new TableWrapData(TableWrapData.FILL));
    preBuildFileText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        validate();
        IBuildProperty buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.preBuildFile"); //$NON-NLS-1$
        // Leading and trailing blanks are trimmed before storing, so "  pre.xml " is saved as
        // "pre.xml" while the field keeps what the user typed.
        buildProperty.setValue(preBuildFileText.getText().trim());
        setDirty(true);
      }
    });
    
    buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.postBuildFile"); //$NON-NLS-1$
    getToolkit().createLabel(parent, Messages.EnterpriseConfigurationEditor_LABEL_POST_BUILD_FILE);
    postBuildFileText = getToolkit().createText(parent, buildProperty != null ? buildProperty.getValue() : ""); //$NON-NLS-1$
    postBuildFileText.setLayoutData(new TableWrapData(TableWrapData.FILL));
    postBuildFileText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        validate();
        IBuildProperty buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.postBuildFile"); //$NON-NLS-1$
        buildProperty.setValue(postBuildFileText.getText().trim());
        setDirty(true);
        // The button is still null while this listener is being attached, and it may already be
        // disposed when the editor closes, so both cases skip the syncing.
        if (alwaysRunPostBuildButton != null && ! alwaysRunPostBuildButton.isDisposed()) {
          boolean enableState = !postBuildFileText.getText().equalsIgnoreCase(""); //$NON-NLS-1$
          alwaysRunPostBuildButton.setEnabled(enableState);
          // Clearing the post-build file forces alwaysRun to false; typing a file again with the
          // box still checked sets it back to true, so the checkbox state survives an emptied
          // field.
          if (!enableState) {
            fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.alwaysRunPostBuildFile").setValue(Boolean.toString(false)); //$NON-NLS-1$
          } else if (enableState && alwaysRunPostBuildButton.getSelection()) {
            fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.alwaysRunPostBuildFile").setValue(Boolean.toString(true)); //$NON-NLS-1$
          }
        }
      }
    });
    
    buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.alwaysRunPostBuildFile"); //$NON-NLS-1$
    alwaysRunPostBuildButton = getToolkit().createButton(parent, Messages.EnterpriseConfigurationEditor_LABEL_ALWAYS_RUN_POST_BUILD_FILE, SWT.CHECK);
    alwaysRunPostBuildButton.setLayoutData(new TableWrapData(TableWrapData.FILL));
    // Boolean.parseBoolean returns false for null or any text other than "true" in any case, so an
    // unset value leaves the box unchecked.
    alwaysRunPostBuildButton.setSelection(Boolean.parseBoolean(buildProperty.getValue()));
    alwaysRunPostBuildButton.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        return;
      }
      @Override
      public void widgetSelected(SelectionEvent e) {
        validate();
        IBuildProperty buildProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.alwaysRunPostBuildFile"); //$NON-NLS-1$
        buildProperty.setValue(Boolean.toString(alwaysRunPostBuildButton.getSelection()));
        setDirty(true);
      }
    });
    // The initial enabled state is taken from the post-build text, because the modify listener
    // only reacts to later edits.
    if (postBuildFileText != null && ! postBuildFileText.isDisposed()) {
      // set enabled based on if postBuild text is not blank
      alwaysRunPostBuildButton.setEnabled(!postBuildFileText.getText().equalsIgnoreCase("")); //$NON-NLS-1$
    }
    
    // Set to false
    fBuildDefinitionWorkingCopy.setConfigurationProperty(getConfigurationId(), "team.enterprise.build.buildmaps.needMigrateComponent", "false");	 //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void createPlatformSpecificSections(Composite parent, FormToolkit toolkit) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getContextHelpId() {
    // Context help id that links this editor page to its help topic.
    return "com.ibm.team.build.ui.editor_builddefinitionzosdependency"; //$NON-NLS-1$
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getConfigurationId() {
    // This id selects the configuration element read and written by the conditional build, the
    // process count and the buildmaps migration flag.
    return "com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"; //$NON-NLS-1$
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected LanguageDefinitionSelectionDialog getLanguageDefintionSelectionDialog(Shell parentShell, ITeamRepository teamRepository,
      IProjectArea projectArea, ViewerFilter filter, boolean allowMultipleSelection) {
    // The dialog is restricted to z/OS language definitions through
    // IZosLanguageDefinition.ITEM_TYPE.
    return new LanguageDefinitionSelectionDialog(parentShell, teamRepository, projectArea, filter,
        allowMultipleSelection, IZosLanguageDefinition.ITEM_TYPE, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean platformSpecificValidation() {
    // Any earlier HFS error is removed first, so the message disappears once the user fixes the
    // input.
    removeMessage(hfsOutputsDirText, hfsOutputsDirText);
    
    // Example: HFS checked and the directory "   " trims to empty, which adds the error and
    // returns false; with HFS unchecked, any directory passes.
    if (enableHFSButton.getSelection() && hfsOutputsDirText.getText().trim().isEmpty()) {
      addErrorMessage(hfsOutputsDirText, Messages.EnterpriseConfigurationEditorDependency_ERROR_HFS_OUTPUTS, hfsOutputsDirText);
      return false;
    }
    
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Section createAdvancedOptions(Composite parent, FormToolkit toolkit) {
    // The inherited section is built first; the conditional build checkbox and process-count row
    // are appended to its client composite.
    Section advancedSection = super.createAdvancedOptions(parent, toolkit); 
    
    createSpacer((Composite) advancedSection.getClient(), 1, 1);
    // add Conditional build  button 
    this.conditionButton = fToolkit.createButton((Composite) advancedSection.getClient(),
        com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_CONDITIONAL_BUILD, SWT.CHECK);
    this.conditionButton.setLayoutData(new TableWrapData());
    this.conditionButton.setToolTipText(Messages.EnterpriseConfigurationEditorDependency_LABEL_CONDITIONAL);
    addControlDecorator(this.conditionButton, Messages.EnterpriseConfigurationEditorDependency_LABEL_CONDITIONAL, SWT.RIGHT);
    IBuildConfigurationElement element = fBuildDefinitionWorkingCopy.getConfigurationElement(getConfigurationId());
    IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.ant.conditionalBuild"); //$NON-NLS-1$
    // An absent or empty conditionalBuild property defaults the checkbox to checked; otherwise
    // "true" checks it and any other text unchecks it.
    if (property != null && !property.getValue().isEmpty())
      this.conditionButton.setSelection(Boolean.parseBoolean(property.getValue()));
    else
      this.conditionButton.setSelection(true);
    // Later changes are handled through this editor's own SelectionListener methods.
    this.conditionButton.addSelectionListener(this);
    
    // create the NB process configuration
    createNbProcessConfiguration((Composite) advancedSection.getClient(), 1);

    return advancedSection;
  }
  
  /**
   * @param parent Composite in the section to use 
   * @param colspan number of columns the configuration spans
   */
  protected void createNbProcessConfiguration(Composite parent, int colspan) {
    // A nested two-column composite keeps the spinner next to its label while spanning colspan
    // columns of the parent.
    Composite comp = new Composite(parent, SWT.NONE);
    TableWrapLayout layout = new TableWrapLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;
    layout.leftMargin = 0;
    comp.setLayout(layout);
    TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB);
    data.colspan = colspan;
    comp.setLayoutData(data);
    Label nameLabel = new Label(comp, SWT.NONE);
    nameLabel.setText(Messages.EnterpriseConfigurationEditor_LABEL_NB_SUBPROCESS);
    nameLabel.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE));    
    fnbProcessFreSpinner = new Spinner(comp, SWT.BORDER);
    // The spinner range is 1 to 50.
    fnbProcessFreSpinner.setMinimum(1);
    fnbProcessFreSpinner.setMaximum(50);	  
	IBuildConfigurationElement element = getWorkingCopy().getConfigurationElement(getConfigurationId());
	IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.dependency.ProcessCount"); //$NON-NLS-1$
	String valueStr = null;
    if (property != null) {
      valueStr = property.getValue();
    }
    // A missing or empty property gives 0 and negatives become 0; SWT's Spinner clamps
    // out-of-range selections, so 0 shows as 1 and "73" shows as 50. Non-numeric text makes
    // Integer.valueOf throw NumberFormatException.
    int value = 0;
    if (valueStr != null && valueStr.length() > 0) {
      value = Integer.valueOf(valueStr);
    }
	if (value < 0) {
      value = 0;
    }
    // Setting the selection before the modify listener is added keeps this initial load from
    // marking the editor dirty.
    fnbProcessFreSpinner.setSelection(value);
	fnbProcessFreSpinner.addModifyListener(new ModifyListener () {

      @Override
      public void modifyText(ModifyEvent e) {
        IBuildConfigurationElement element = getWorkingCopy().getConfigurationElement(getConfigurationId());
        IConfigurationProperty property = element.getConfigurationProperty("team.enterprise.build.dependency.ProcessCount"); //$NON-NLS-1$
        String spinValue = String.valueOf(fnbProcessFreSpinner.getSelection());
        // The ProcessCount property is created and added to the element on the first change if it
        // does not exist yet, so later edits update the same property.
        if (property == null) {
          property = BuildItemFactory.createConfigurationProperty();
          property.setName("team.enterprise.build.dependency.ProcessCount"); //$NON-NLS-1$
          element.getConfigurationProperties().add(property);
        }
        property.setValue(spinValue);
        setDirty(true);
      }});
	fnbProcessFreSpinner.setLayoutData(new TableWrapData());
    
}

  /**
   * {@inheritDoc}
   */
  @Override
  protected Class<? extends IPlatformObject> getPlatform() {
    // Identifies the z/OS platform for this editor.
    return IZosPlatformObject.class;
  }
}
