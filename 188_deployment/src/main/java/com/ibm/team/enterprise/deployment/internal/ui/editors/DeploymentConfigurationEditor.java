/*
 * Builds the form page that edits a deployment build definition, tying each text field and button
 * to a named property on the shared working copy fBuildDefinitionWorkingCopy. Each creation hook
 * reads the current property value to seed its widget, then attaches a listener built for that
 * same key. The two load-method buttons are handled by this class as their SelectionListener: it
 * stores "copy" or "ftp" and enables the FTP fields only while FTP is chosen. The chosen package
 * definition is kept by UUID in the working copy. When the page is built, its name is fetched in a
 * background Job and posted back to the display thread; the selection dialog sets it directly. The
 * checks isIBMiDeployDef() and isLUWDeployDef() decide which platform fields exist, and
 * validateProperties follows the same choice, so the two must stay in step.
 */
package com.ibm.team.enterprise.deployment.internal.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.automation.internal.ui.editors.AbstractAutomationConfigurationEditor;
import com.ibm.team.enterprise.deployment.dialogs.DeploymentBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Listens for selections only on loadCopyButton and loadFTPButton. The publish buttons and all
 * text fields use listeners from getButtonSelectionListener and getTextModifyListener.
 */
public class DeploymentConfigurationEditor extends AbstractAutomationConfigurationEditor
  implements SelectionListener
{
  /**
   * Created in createRuntimeProperties, createLoadPropertySection or createPlatformProperties.
   * restoreMappingPathText exists only when isLUWDeployDef() is false. ibmiSaveFileLibraryText and
   * luwRuntimeRootDirText exist only for their own platform and stay null otherwise.
   */
  private Text restoreMappingPathText;
  private Text localPackageRootText;
  private Text remotePackageRootText;
  private Text deployPreCommandText;
  private Text deployPostCommandText;
  private Text rollbackPreCommandText;
  private Text rollbackPostCommandText;
  private Text loadPreCommandText;
  private Text loadPostCommandtext;
  private Text ibmiSaveFileLibraryText;
  private Text luwRuntimeRootDirText;

  /**
   * Exactly one of these is selected after createLoadPropertySection, since the FTP button is
   * always given the negation of the copy button's selection.
   */
  private Button loadCopyButton;
  private Button loadFTPButton;

  /**
   * Each reflects one boolean publish property. A missing property shows as unselected.
   */
  private Button publishCumulativeDeploy;
  private Button publishDeltaDeploy;
  private Button publishRollbackManifest;

  /**
   * All six FTP widgets are enabled or disabled together by updateFTPEnableStates.
   */
  private Label ftpHostNameLabel;
  private Label ftpUserIDLabel;
  private Label ftpPasswordLabel;
  private Text ftpHostNameText;
  private Text ftpUserIDText;
  private Text ftpPasswordText;

  /**
   * Shows the selected package definition's name. It is never editable, and validateProperties
   * treats empty (or whitespace-only) text as no package definition chosen.
   */
  protected Text fPackageDefinitionNameText;
  protected Button fSelectPackageDefinitionButton;

  public DeploymentConfigurationEditor(String elementId, String title) {
    super(elementId, title);
  }

  /**
   * Empty: this editor adds no widgets for this hook or the next two.
   */
  protected void createApplicationPropertySection(Composite parent, FormToolkit toolkit) {
  }

  protected void createApplicationProperties(Composite parent, FormToolkit toolkit) {
  }

  protected void createPackageProperties(Composite parent, FormToolkit toolkit) {
  }

  /**
   * Adds the deploy and rollback pre/post command fields, plus the restore mapping path unless the
   * definition is LUW. createDeploymentPropertiesSection calls it after the complete-package
   * button and a spacer, so these fields appear below them.
   */
  protected void createRuntimeProperties(Composite parent, FormToolkit toolkit) {
    // When isLUWDeployDef() is true the restore mapping field is skipped, and
    // restoreMappingPathText stays null.
    if (!isLUWDeployDef()) {
      IBuildProperty property = this.fBuildDefinitionWorkingCopy.getProperty(
        "team.deploy.common.restoreMappingPath");
      this.restoreMappingPathText = 
        createLabeledText(parent, 
        Messages.DeploymentConfigurationEditor_TEXT_OVERRIDEMAPPINGPATH, 
        property.getValue());
      this.restoreMappingPathText.addModifyListener(
        getTextModifyListener(
        "team.deploy.common.restoreMappingPath", 
        this.restoreMappingPathText));
    }

    // The command fields below are created for every platform. Each reads its property's value and
    // writes edits back to the same key.
    IBuildProperty property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.deploy.preCommand");
    this.deployPreCommandText = 
      createLabeledText(parent, 
      Messages.DeploymentConfigurationEditor_TEXT_DEPLOY_PRECOMMAND, 
      property.getValue());
    this.deployPreCommandText.addModifyListener(
      getTextModifyListener(
      "team.deploy.common.deploy.preCommand", 
      this.deployPreCommandText));

    property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.deploy.postCommand");
    this.deployPostCommandText = 
      createLabeledText(parent, 
      Messages.DeploymentConfigurationEditor_TEXT_DEPLOY_POSTCOMMAND, 
      property.getValue());
    this.deployPostCommandText.addModifyListener(
      getTextModifyListener(
      "team.deploy.common.deploy.postCommand", 
      this.deployPostCommandText));

    property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.rollback.preCommand");
    this.rollbackPreCommandText = 
      createLabeledText(parent, 
      Messages.DeploymentConfigurationEditor_TEXT_ROLLBACK_PRECOMMAND, 
      property.getValue());
    this.rollbackPreCommandText.addModifyListener(
      getTextModifyListener(
      "team.deploy.common.rollback.preCommand", 
      this.rollbackPreCommandText));

    property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.rollback.postCommand");
    this.rollbackPostCommandText = 
      createLabeledText(parent, 
      Messages.DeploymentConfigurationEditor_TEXT_ROLLBACK_POSTCOMMAND, 
      property.getValue());
    this.rollbackPostCommandText.addModifyListener(
      getTextModifyListener(
      "team.deploy.common.rollback.postCommand", 
      this.rollbackPostCommandText));
  }

  /**
   * Creates three buttons, one per publish flag, in this fixed order: delta, cumulative, rollback
   * manifest. Each spans two columns of the parent's layout and is seeded from its property.
   */
  protected void createPublishProperties(Composite parent, FormToolkit toolkit) {
    IBuildProperty property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.publishDeltaDeploy");

    this.publishDeltaDeploy = toolkit.createButton(parent, 
      Messages.PUBLISH_DELTA_DEPLOY, 
      32);

    // These properties may be absent, and null leaves the button unselected. Boolean.parseBoolean
    // ignores case, so "TRUE" selects the button while "yes" or "1" leave it unselected.
    if (property != null) {
      boolean displayProp = Boolean.parseBoolean(property.getValue());
      this.publishDeltaDeploy.setSelection(displayProp);
    } else {
      this.publishDeltaDeploy.setSelection(false);
    }

    // colspan 2 lets the button take a full row instead of sharing it with the next widget.
    TableWrapData data = new TableWrapData(256, 256);
    data.colspan = 2;
    this.publishDeltaDeploy.setLayoutData(data);

    // The listener is built for the same key that seeded the button, so toggling it targets that
    // property.
    SelectionListener buttonSelectionListener = getButtonSelectionListener(
      "team.deploy.common.publishDeltaDeploy", 
      this.publishDeltaDeploy);

    this.publishDeltaDeploy.addSelectionListener(buttonSelectionListener);

    property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.publishCumulativeDeploy");

    this.publishCumulativeDeploy = toolkit.createButton(parent, 
      Messages.PUBLISH_CUMULATIVE_DEPLOY, 
      32);

    if (property != null) {
      boolean displayProp = Boolean.parseBoolean(property.getValue());
      this.publishCumulativeDeploy.setSelection(displayProp);
    }

    else {
      this.publishCumulativeDeploy.setSelection(false);
    }

    data = new TableWrapData(256, 256);
    data.colspan = 2;
    this.publishCumulativeDeploy.setLayoutData(data);

    buttonSelectionListener = getButtonSelectionListener(
      "team.deploy.common.publishCumulativeDeploy", 
      this.publishCumulativeDeploy);

    this.publishCumulativeDeploy.addSelectionListener(buttonSelectionListener);

    property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.publishRollbackManifest");

    this.publishRollbackManifest = toolkit.createButton(parent, 
      Messages.PUBLISH_ROLLBACK_MANIFEST, 
      32);

    if (property != null) {
      boolean displayProp = Boolean.parseBoolean(property.getValue());
      this.publishRollbackManifest.setSelection(displayProp);
    }

    else {
      this.publishRollbackManifest.setSelection(false);
    }

    data = new TableWrapData(256, 256);
    data.colspan = 2;
    this.publishRollbackManifest.setLayoutData(data);

    buttonSelectionListener = getButtonSelectionListener(
      "team.deploy.common.publishRollbackManifest", 
      this.publishRollbackManifest);

    this.publishRollbackManifest.addSelectionListener(buttonSelectionListener);
  }

  /**
   * Adds the one required platform field: the save file library for IBMi or the runtime root
   * directory for LUW. IBMi is tested first, so if both checks held, only the save file library
   * would be shown; validateProperties uses the same order.
   */
  protected void createPlatformProperties(Composite parent, FormToolkit toolkit) {
    if (isIBMiDeployDef()) {
      IBuildProperty property = this.fBuildDefinitionWorkingCopy.getProperty(
        "team.deploy.ibmi.intermediateSaveFileLibrary");
      this.ibmiSaveFileLibraryText = 
        createLabeledText(parent, 
        Messages.IBMI_PACKAGING_SAVEFILE_LIBRARY, 
        property.getValue());
      this.ibmiSaveFileLibraryText.addModifyListener(
        getTextModifyListener(
        "team.deploy.ibmi.intermediateSaveFileLibrary", 
        this.ibmiSaveFileLibraryText));
    } else if (isLUWDeployDef()) {
      IBuildProperty property = this.fBuildDefinitionWorkingCopy.getProperty(
        "team.deploy.luw.runtimeRoot.dir");
      this.luwRuntimeRootDirText = 
        createLabeledText(parent, 
        Messages.LUW_PACKAGING_RUNTIME_ROOT_DIR, 
        property.getValue());
      this.luwRuntimeRootDirText.addModifyListener(
        getTextModifyListener(
        "team.deploy.luw.runtimeRoot.dir", 
        this.luwRuntimeRootDirText));
    } else {
      // no platform specific properties: hide the whole section
      Object parentOfParent = parent.getParent();
      // The parent is normally a Section's client composite, so hiding only the composite would
      // leave an empty titled section. The instanceof test just skips that step when the parent
      // sits elsewhere.
      if ((parentOfParent instanceof Section)) {
        ((Section)parentOfParent).setVisible(false);
      }
      parent.setVisible(false);
    }
  }

  /**
   * The deployment section is created first, so it sits above the load section in the parent.
   */
  protected void createExtensibleContributionSection(Composite parent, FormToolkit toolkit) {
    createDeploymentPropertiesSection(parent, toolkit);
    createLoadPropertySection(parent, toolkit);
  }

  /**
   * Returns null until createBuildDefinitionSelectionSection has created the select button.
   */
  public Control getFocusControl() {
    return this.fSelectPackageDefinitionButton;
  }

  /**
   * Groups the complete-package button, a five-unit spacer and the runtime fields in one section.
   * The composite is built with the section as its parent and then registered as the section's
   * client.
   */
  private void createDeploymentPropertiesSection(Composite parent, FormToolkit toolkit)
  {
    Section fdeploymentSection = toolkit.createSection(parent, 322);

    fdeploymentSection.setLayoutData(new TableWrapData(256, 256));
    fdeploymentSection.setLayout(new TableWrapLayout());
    fdeploymentSection.setText(
      Messages.DeploymentConfigurationEditor_SECTION_DEPLOYMENT);

    Composite fDeploymentPropertyComposite = toolkit.createComposite(
      fdeploymentSection);

    fDeploymentPropertyComposite.setLayoutData(new TableWrapData(256, 256));
    fDeploymentPropertyComposite.setLayout(getTableWrapLayout());

    createCompletePackageButton(fDeploymentPropertyComposite, toolkit, 
      Messages.DeploymentConfigurationEditor_BUTTON_DEPLOYPACKAGE);

    createSpacer(fDeploymentPropertyComposite, 5, 2, toolkit);
    createRuntimeProperties(fDeploymentPropertyComposite, toolkit);
    fdeploymentSection.setClient(fDeploymentPropertyComposite);
  }

  /**
   * Builds the load options: the two load-method buttons, the FTP group, then the local and remote
   * package root fields and the load pre/post command fields. The buttons are created before
   * createFTPGroup, whose final updateFTPEnableStates call reads the FTP selection set here.
   */
  private void createLoadPropertySection(Composite parent, FormToolkit toolkit) {
    Section loadOptionsSection = toolkit.createSection(parent, 450);
    loadOptionsSection.setLayoutData(new TableWrapData(256, 256));
    loadOptionsSection.setLayout(new TableWrapLayout());
    loadOptionsSection.setText(
      Messages.DeploymentConfigurationEditor_SECTION_LOAD);

    loadOptionsSection.setDescription(
      Messages.DeploymentConfigurationEditor_SECTION_LOAD_DESCRIPTION);

    Composite fLoadOptionsComposite = toolkit.createComposite(loadOptionsSection);

    fLoadOptionsComposite.setLayoutData(new TableWrapData(256, 256));
    fLoadOptionsComposite.setLayout(getTableWrapLayout());

    IBuildProperty property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.loadMethod");

    this.loadCopyButton = toolkit.createButton(fLoadOptionsComposite, 
      Messages.DeploymentConfigurationEditor_BUTTON_COPY, 
      16);
    TableWrapData data = new TableWrapData(256, 256);
    data.colspan = 2;
    this.loadCopyButton.setLayoutData(data);

    this.loadFTPButton = toolkit.createButton(fLoadOptionsComposite, 
      Messages.DeploymentConfigurationEditor_BUTTON_FTP, 
      16);
    data = new TableWrapData(256, 256);
    data.colspan = 2;
    this.loadFTPButton.setLayoutData(data);

    // copy is the default load method unless ftp is set explicitly
    boolean copyButtonSelected = (property == null) || 
      (property.getValue().equalsIgnoreCase("")) || 
      (property.getValue().equalsIgnoreCase("copy")) || 
      (property.getValue().equalsIgnoreCase("${team.deploy.default.common.loadMethod}"));

    // Worked case: a value of "FTP" matches none of the copy tests, so the FTP button is selected.
    // A value such as "sftp" also selects FTP, because any value not recognised as copy falls to
    // the FTP button. A missing property, a blank value or the default placeholder select copy.
    this.loadCopyButton.setSelection(copyButtonSelected);
    this.loadFTPButton.setSelection(!copyButtonSelected);

    // Listeners are attached after the initial selection is set. From then on widgetSelected
    // stores the choice and refreshes the FTP field states.
    this.loadCopyButton.addSelectionListener(this);
    this.loadFTPButton.addSelectionListener(this);

    createFTPGroup(fLoadOptionsComposite, toolkit);

    property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.localPackageRoot.dir");
    this.localPackageRootText = 
      createLabeledText(fLoadOptionsComposite, 
      Messages.DeploymentConfigurationEditor_TEXT_LOCALPACKAGE_ROOTDIR, 
      property.getValue());
    this.localPackageRootText.addModifyListener(
      getTextModifyListener(
      "team.deploy.common.localPackageRoot.dir", 
      this.localPackageRootText));

    property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.remotePackageRoot.dir");
    this.remotePackageRootText = 
      createLabeledText(fLoadOptionsComposite, 
      Messages.REMOTE_PACKAGE_ROOT_DIR, 
      property.getValue());
    this.remotePackageRootText.addModifyListener(
      getTextModifyListener(
      "team.deploy.common.remotePackageRoot.dir", 
      this.remotePackageRootText));

    property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.load.preCommand");
    this.loadPreCommandText = 
      createLabeledText(fLoadOptionsComposite, 
      Messages.DeploymentConfigurationEditor_TEXT_LOAD_PRECOMMAND, 
      property.getValue());
    this.loadPreCommandText.addModifyListener(
      getTextModifyListener(
      "team.deploy.common.load.preCommand", 
      this.loadPreCommandText));

    property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.load.postCommand");
    this.loadPostCommandtext = 
      createLabeledText(fLoadOptionsComposite, 
      Messages.DeploymentConfigurationEditor_TEXT_LOAD_POSTCOMMAND, 
      property.getValue());
    this.loadPostCommandtext.addModifyListener(
      getTextModifyListener(
      "team.deploy.common.load.postCommand", 
      this.loadPostCommandtext));

    loadOptionsSection.setClient(fLoadOptionsComposite);
  }

  /**
   * Lays out the title hyperlink, the read-only name text and the select button in one row. It
   * then fills the name from the stored UUID: blank when no UUID is stored, otherwise a pending
   * message until a background fetch supplies the real name.
   */
  protected void createBuildDefinitionSelectionSection(Composite parent, FormToolkit toolkit)
  {
    Section fPackageDefinitionSection = toolkit.createSection(parent, 256);
    fPackageDefinitionSection.setLayoutData(new TableWrapData(256, 256));
    fPackageDefinitionSection.setLayout(new TableWrapLayout());
    fPackageDefinitionSection.setText(
      Messages.PACKAGE_DEFINITION_SECTION_TEXT);

    Composite fPackageDefinitionComposite = toolkit.createComposite(
      fPackageDefinitionSection);

    fPackageDefinitionComposite.setLayoutData(new TableWrapData(256, 256));
    TableWrapLayout layout = new TableWrapLayout();
    // Three columns, one for each of the hyperlink, name text and select button.
    layout.numColumns = 3;
    layout.horizontalSpacing = 10;
    layout.leftMargin = 20;
    fPackageDefinitionComposite.setLayout(layout);

    this.fBuildDefinitionTitleHyperlink = toolkit.createHyperlink(
      fPackageDefinitionComposite, 
      Messages.PACKAGE_DEFINITION_LABEL, 
      0);
    this.fBuildDefinitionTitleHyperlink.addHyperlinkListener(
      getBuildDefinitionHyperlinkListener());
    // Saved before any enablement change, so the enabled colour is the hyperlink's starting
    // foreground and the disabled colour is the name text's starting foreground.
    this.fEnabledHyperlinkForegroundColor = 
      this.fBuildDefinitionTitleHyperlink.getForeground();
    this.fBuildDefinitionTitleHyperlink.setLayoutData(new TableWrapData(2, 32));

    this.fPackageDefinitionNameText = toolkit.createText(
      fPackageDefinitionComposite, 
      "", 
      0);
    this.fDisabledHyperlinkForegroundColor = 
      this.fPackageDefinitionNameText.getForeground();
    // Disabled and read-only: its text changes only through setPackageDefinitionNameText.
    this.fPackageDefinitionNameText.setEnabled(false);

    this.fPackageDefinitionNameText.setEditable(false);
    TableWrapData layoutData = new TableWrapData(256, 32);

    this.fPackageDefinitionNameText.setLayoutData(layoutData);
    this.fSelectPackageDefinitionButton = toolkit.createButton(
      fPackageDefinitionComposite, 
      Messages.PACKAGE_DEFINITION_SELECT_BUTTON, 
      0);
    this.fSelectPackageDefinitionButton.addSelectionListener(
      getSelectPackageDefinitionListener());
    this.fSelectPackageDefinitionButton.setLayoutData(new TableWrapData(8, 32));

    // The default is "" when the property is absent, so the length test below covers both the
    // unset and the blank case.
    String packageDefUUID = this.fBuildDefinitionWorkingCopy.getPropertyValue(
      "team.deploy.common.packagedefinitionUUID", "");

    if (packageDefUUID.length() == 0) {
      setPackageDefinitionNameText("", false);
    } else {
      // The pending text is shown with workspaceSet false, so the name text and hyperlink stay
      // disabled until the fetch finishes.
      setPackageDefinitionNameText(Messages.PACKAGE_DEFINITION_PENDING_MESSAGE, false);

      // Only a handle is built from the UUID here; the item itself is fetched off the UI thread in
      // the job below.
      final IBuildDefinitionHandle buildHandle = 
        (IBuildDefinitionHandle)IBuildDefinition.ITEM_TYPE.createItemHandle(
        UUID.valueOf(packageDefUUID), null);

      // fetch the package definition in the background and show its name when done
      String jobName = Messages.PACKAGE_DEFINITION_FETCHING_PACKAGES_JOB_NAME;
      // The job is created and scheduled on every call that finds a stored UUID.
      Job job = new Job(jobName)
      {
        // Runs on a worker thread. It stores the fetched definition in fBuildDefinition, then
        // passes its id to handleUpdatePackageDefinitionText, which queues the widget update on
        // the display thread. Any exception returns CANCEL_STATUS and leaves the pending text
        // shown. If fetchBuildDefinition itself throws, fBuildDefinition keeps its earlier value.
        protected IStatus run(IProgressMonitor progressMonitor) {
          try {
            DeploymentConfigurationEditor.this.fBuildDefinition = 
              DeploymentConfigurationEditor.this.fetchBuildDefinition(
              buildHandle, 
              progressMonitor);

            DeploymentConfigurationEditor.this.handleUpdatePackageDefinitionText(
              DeploymentConfigurationEditor.this.fBuildDefinition.getId());
          } catch (Exception e) {
            return Status.CANCEL_STATUS;
          }
          return Status.OK_STATUS;
        }
      };
      job.schedule();
    }

    fPackageDefinitionSection.setClient(fPackageDefinitionComposite);
  }

  /**
   * Builds a nested composite spanning two columns, holding label and text pairs for host name,
   * user id and password file. Each text is seeded from its property and writes edits back to it.
   */
  private void createFTPGroup(Composite parent, FormToolkit toolkit)
  {
    Composite ftpComposite = toolkit.createComposite(parent);
    TableWrapData compositeData = new TableWrapData(256, 256);
    compositeData.colspan = 2;
    ftpComposite.setLayoutData(compositeData);
    ftpComposite.setLayout(getTableWrapLayout());

    IBuildProperty property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.load.ftp.hostname");

    this.ftpHostNameLabel = toolkit.createLabel(ftpComposite, 
      Messages.DeploymentConfigurationEditor_TEXT_HOSTNAME);
    this.ftpHostNameText = toolkit.createText(ftpComposite, 
      property.getValue());
    this.ftpHostNameText.setLayoutData(new TableWrapData(256));
    this.ftpHostNameText.addModifyListener(
      getTextModifyListener(
      "team.deploy.common.load.ftp.hostname", 
      this.ftpHostNameText));

    property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.load.ftp.userid");

    this.ftpUserIDLabel = toolkit.createLabel(ftpComposite, 
      Messages.DeploymentConfigurationEditor_TEXT_USERID);
    this.ftpUserIDText = toolkit.createText(ftpComposite, 
      property.getValue());
    this.ftpUserIDText.setLayoutData(new TableWrapData(256));
    this.ftpUserIDText.addModifyListener(
      getTextModifyListener("team.deploy.common.load.ftp.userid", 
      this.ftpUserIDText));

    property = this.fBuildDefinitionWorkingCopy.getProperty(
      "team.deploy.common.load.ftp.passwordFile");

    this.ftpPasswordLabel = toolkit.createLabel(ftpComposite, 
      Messages.DeploymentConfigurationEditor_TEXT_PASSWORDFILE);
    this.ftpPasswordText = toolkit.createText(ftpComposite, 
      property.getValue());
    this.ftpPasswordText.setLayoutData(new TableWrapData(256));
    this.ftpPasswordText.addModifyListener(
      getTextModifyListener(
      "team.deploy.common.load.ftp.passwordFile", 
      this.ftpPasswordText));

    // Runs last, because updateFTPEnableStates touches all six FTP widgets and each must exist by
    // then.
    updateFTPEnableStates();
  }

  /**
   * Enables the six FTP widgets only when the FTP button exists, is not disposed and is selected;
   * in every other case all six are disabled. It is called when the group is built and after each
   * load-method change.
   */
  private void updateFTPEnableStates() {
    boolean isLoadFTP = (this.loadFTPButton != null) && (!this.loadFTPButton.isDisposed()) ? 
      this.loadFTPButton.getSelection() : false;

    this.ftpHostNameText.setEnabled(isLoadFTP);
    this.ftpHostNameLabel.setEnabled(isLoadFTP);
    this.ftpUserIDText.setEnabled(isLoadFTP);
    this.ftpUserIDLabel.setEnabled(isLoadFTP);
    this.ftpPasswordText.setEnabled(isLoadFTP);
    this.ftpPasswordLabel.setEnabled(isLoadFTP);
  }

  /**
   * Every required field is visited, even after one fails. Each empty field gets an error message
   * and each filled one has its message removed, so one pass flags all missing fields. Returns
   * false if any required field is empty.
   */
  protected boolean validateProperties()
  {
    boolean isValid = true;

    // trim() makes whitespace-only text count as empty.
    if (this.fPackageDefinitionNameText.getText().trim().length() == 0) {
      addErrorMessageForRequiredField(this.fPackageDefinitionNameText, 
        Messages.PACKAGE_DEFINITION_ERROR_MESSAGE, 
        this.fPackageDefinitionNameText);

      isValid = false;
    } else {
      removeMessage(this.fPackageDefinitionNameText, 
        this.fPackageDefinitionNameText);
    }

    // Mirrors createPlatformProperties: only the platform field that was actually created is
    // checked.
    if (isIBMiDeployDef()) {
      if (this.ibmiSaveFileLibraryText.getText().trim().length() == 0) {
        addErrorMessageForRequiredField(this.ibmiSaveFileLibraryText, 
          Messages.IBMI_SAVEFILE_ERROR_MESSAGE, 
          this.ibmiSaveFileLibraryText);
        isValid = false;
      } else {
        removeMessage(this.ibmiSaveFileLibraryText, 
          this.ibmiSaveFileLibraryText);
      } } else if (isLUWDeployDef()) {
      if (this.luwRuntimeRootDirText.getText().trim().length() == 0) {
        addErrorMessageForRequiredField(this.luwRuntimeRootDirText, 
          Messages.LUW_RUNTIME_ROOT_ERROR_MESSAGE, 
          this.luwRuntimeRootDirText);
        isValid = false;
      } else {
        removeMessage(this.luwRuntimeRootDirText, 
          this.luwRuntimeRootDirText);
      }
    }
    else if ((this.fBuildDefinitionWorkingCopy.getBuildSchedule().isScheduleEnabled()) && 
      (Boolean.parseBoolean(
      this.fBuildDefinition.getProperty("team.package.common.workitem.option").getValue())))
    {
      // Reached only for definitions that are neither IBMi nor LUW. When scheduling is enabled and
      // the package definition's workitem option parses as true, a warning status is attached to
      // the title hyperlink. This branch never sets isValid to false.
      addErrorMessage(this.fBuildDefinitionTitleHyperlink, 
        Messages.SCHEDULING_AND_WORKITEM_WARNING, 
        new Status(2, "com.ibm.team.enterprise.deployment.ui", 
        Messages.SCHEDULING_AND_WORKITEM_DIALOG_WARNING));
    }
    else {
      // In the same non-platform case, any earlier warning is removed from the hyperlink when the
      // condition no longer holds.
      removeMessage(this.fBuildDefinitionTitleHyperlink);
    }

    if (this.localPackageRootText.getText().trim().length() == 0) {
      addErrorMessageForRequiredField(this.localPackageRootText, 
        Messages.DeploymentConfigurationEditor_ERROR_NOPACKAGEROOT, 
        this.localPackageRootText);
      isValid = false;
    } else {
      removeMessage(this.localPackageRootText, 
        this.localPackageRootText);
    }

    if (this.remotePackageRootText.getText().trim().length() == 0) {
      addErrorMessageForRequiredField(this.remotePackageRootText, 
        Messages.REMOTE_PACKAGE_ROOT_ERROR_MESSAGE, 
        this.remotePackageRootText);
      isValid = false;
    } else {
      removeMessage(this.remotePackageRootText, 
        this.remotePackageRootText);
    }

    // The FTP fields are required only while the FTP button is selected.
    if (this.loadFTPButton.getSelection()) {
      if (this.ftpHostNameText.getText().trim().length() == 0) {
        addErrorMessageForRequiredField(this.ftpHostNameText, 
          Messages.FTP_HOSTNAME_MISSING_ERROR_MESSAGE, 
          this.ftpHostNameText);
        isValid = false;
      } else {
        removeMessage(this.ftpHostNameText, 
          this.ftpHostNameText);
      }

      if (this.ftpPasswordText.getText().trim().length() == 0) {
        addErrorMessageForRequiredField(this.ftpPasswordText, 
          Messages.FTP_PASSWORD_MISSING_ERROR_MESSAGE, 
          this.ftpPasswordText);
        isValid = false;
      } else {
        removeMessage(this.ftpPasswordText, 
          this.ftpPasswordText);
      }

      if (this.ftpUserIDText.getText().trim().length() == 0) {
        addErrorMessageForRequiredField(this.ftpUserIDText, 
          Messages.FTP_USERID_MISSING_ERROR_MESSAGE, 
          this.ftpUserIDText);
        isValid = false;
      } else {
        removeMessage(this.ftpUserIDText, 
          this.ftpUserIDText);
      }

    }

    // With copy selected, errors left on the FTP fields from an earlier FTP selection are removed,
    // so none remain on fields that are now disabled.
    if (this.loadCopyButton.getSelection()) {
      removeMessage(this.ftpHostNameText, 
        this.ftpHostNameText);
      removeMessage(this.ftpPasswordText, 
        this.ftpPasswordText);
      removeMessage(this.ftpUserIDText, 
        this.ftpUserIDText);
    }

    return isValid;
  }

  /**
   * These overrides return the fixed configuration id and property keys that the inherited editor
   * logic looks up for deployment definitions.
   */
  protected String getConfigurationId() {
    return "com.ibm.team.enterprise.deployment";
  }

  protected String getApplicationDescriptionPropertyName() {
    return "team.deploy.common.applicationDescription";
  }

  protected String getApplicationNamePropertyName() {
    return "team.deploy.common.applicationName";
  }

  protected String getApplicationVersionPropertyName() {
    return "team.deploy.common.version";
  }

  protected String getIsCompletePackagePropertyName() {
    return "team.deploy.common.isCompletePackage";
  }

  public void widgetDefaultSelected(SelectionEvent event)
  {
  }

  /**
   * Revalidates on every selection that reaches this listener, but only the two load-method
   * buttons write the property. The stored value follows the copy button: selecting FTP stores
   * "ftp" and selecting copy stores "copy". The editor is then marked dirty and the FTP enablement
   * refreshed.
   */
  public void widgetSelected(SelectionEvent event)
  {
    Object eventSource = event.getSource();

    // Validation reads the button selections directly, so its result does not depend on the
    // property write below.
    validate();

    if ((eventSource == this.loadCopyButton) || (eventSource == this.loadFTPButton)) {
      this.fBuildDefinitionWorkingCopy.setProperty(
        "team.deploy.common.loadMethod", 
        this.loadCopyButton.getSelection() ? "copy" : "ftp");

      setDirty(true);
      updateFTPEnableStates();
    }
  }

  /**
   * workspaceSet controls the enablement of both the name text and the title hyperlink: false for
   * the blank or pending state, true once a real definition name is shown.
   */
  private void setPackageDefinitionNameText(String text, boolean workspaceSet)
  {
    this.fPackageDefinitionNameText.setText(text);
    this.fPackageDefinitionNameText.setEnabled(workspaceSet);
    setBuildDefinitionTitleHyperlinkEnablement(workspaceSet);
  }

  /**
   * Opens the selection dialog, filtered by the current platform checks and the working copy's
   * process area (null when there is no working copy). On a 0 return it adopts the first selected
   * definition and copies that definition's package root directory into the remote package root
   * field.
   */
  protected SelectionListener getSelectPackageDefinitionListener()
  {
    return new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e) {
        DeploymentBuildDefinitionSelectionDialog dialog = 
          new DeploymentBuildDefinitionSelectionDialog(
          DeploymentConfigurationEditor.this.fBuildDefinitionTitleHyperlink.getShell(), 
          false, 
          DeploymentConfigurationEditor.this.isZosDeployDef(), 
          DeploymentConfigurationEditor.this.isIBMiDeployDef(), 
          DeploymentConfigurationEditor.this.isLUWDeployDef(), 
          (DeploymentConfigurationEditor.this.fBuildDefinitionWorkingCopy != null) ? 
          DeploymentConfigurationEditor.this.fBuildDefinitionWorkingCopy.getProcessArea() : null);

        if (dialog.open() == 0) {
          IBuildDefinition selectedBuildDef = dialog.getFirstSelectedBuildDefinition();
          DeploymentConfigurationEditor.this.setBuildDefinition(selectedBuildDef);
          // Reads fBuildDefinition, so it depends on setBuildDefinition having stored the
          // selection on the line above.
          DeploymentConfigurationEditor.this.setRemotePackageRootDir(DeploymentConfigurationEditor.this.fBuildDefinition.getProperty("team.package.common.packageRoot.dir").getValue());
        }
      }
    };
  }

  /**
   * May be called from a worker thread. The update is queued with asyncExec and skipped if the
   * name text has been disposed by the time it runs.
   */
  protected void handleUpdatePackageDefinitionText(final String packageDefName) {
    Display.getDefault().asyncExec(new Runnable()
    {
      public void run() {
        if (!DeploymentConfigurationEditor.this.fPackageDefinitionNameText.isDisposed())
          DeploymentConfigurationEditor.this.setPackageDefinitionNameText(packageDefName, true);
      }
    });
  }

  /**
   * Setting the text fires the field's modify listener, which was built for the remote package
   * root key, so that property receives the new value.
   */
  protected void setRemotePackageRootDir(String remoteDir)
  {
    this.remotePackageRootText.setText(remoteDir);
  }

  /**
   * Stores the definition and records its UUID string in the working copy, where
   * createBuildDefinitionSelectionSection reads it back. It then marks the editor dirty, shows the
   * definition's id with the widgets enabled, and revalidates so the missing-package error clears.
   */
  protected void setBuildDefinition(IBuildDefinition buildDefinition)
  {
    this.fBuildDefinition = buildDefinition;
    this.fBuildDefinitionWorkingCopy.setProperty(
      "team.deploy.common.packagedefinitionUUID", 
      this.fBuildDefinition.getItemId().getUuidValue());

    setDirty(true);
    setPackageDefinitionNameText(this.fBuildDefinition.getId(), true);
    validate();
  }
}
