/*
 * Builds and validates the editor page for a non-sequential deployment definition, binding SWT
 * form widgets to named properties of the build definition working copy. For z/OS and IBM i
 * definitions, createContent builds a three-tab folder with Load, Deploy and Publish pages. Each
 * page's section builders read the current property values into widgets and attach listeners that
 * write edits back, mark the editor dirty and re-run validation. The load method combo swaps
 * between a Copy and an FTP configuration composite through a shared StackLayout. Those composites
 * report edits back through configChange. Package definition lookup and build engine scanning run
 * in background jobs and hand their results to the UI thread before touching widgets.
 */
package com.ibm.team.enterprise.deployment.internal.ui.editors;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.enterprise.automation.internal.ui.editors.AbstractAutomationConfigurationEditor;
import com.ibm.team.enterprise.automation.ui.RestoreMappingComposite;
import com.ibm.team.enterprise.deployment.dialogs.DeploymentBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.deployment.internal.listeners.LoadConfigChangeListener;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;
import com.ibm.team.enterprise.deployment.ui.DeploymentUIPlugin;
import com.ibm.team.enterprise.zos.systemdefinition.common.mapping.api.MappingValidation;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.teami.filesystem.common.validators.IBMiLibraryValidator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.progress.UIJob;

/**
 * Page for creating or editing a Build definition for Deployment
 */
public class DeploymentNonSequentialConfigurationEditor extends AbstractAutomationConfigurationEditor implements LoadConfigChangeListener {

	/**
	 * Variable references shown in the command-field tooltips. They are only bound into tooltip
	 * markup and are never written to a property.
	 */
	private static final String DEPLOY_DIRECTORY_VARIABLE = "$\\{team.deploy.common.deployPackage.dir}"; //$NON-NLS-1$
	private static final String DEPLOY_HFS_DIRECTORY_VARIABLE = "$\\{team.enterprise.deployment.hfs.runtimeRoot.dir}"; //$NON-NLS-1$
	private static final String SAVEROLLBACKDIR_VARIABLE = "$\\{saveRollbackDir}"; //$NON-NLS-1$
	private static final String RESTOREROLLBACKDIR_VARIABLE = "$\\{restoreRollbackDir}"; //$NON-NLS-1$

	/**
	 * Widgets bound to build definition properties. Each is created by the section builders below
	 * and is null until its section has been built. Some exist only for one platform (z/OS, IBM i
	 * or LUW).
	 */
	private Text localPackageRootText;
	private Text remotePackageRootText;
	private Text zosDeployScriptText;
	private Text zosTemporaryPDSPrefixText;

	private Text deployPreCommandText;
	private Text deployPostCommandText;
	private Text rollbackPreCommandText;
	private Text rollbackPostCommandText;
	private Text hfsTargetDirText;
	private Text loadPreCommandText;
	private Text loadPostCommandtext;
	private Text ibmiSaveFileLibraryText;
	private Text luwRuntimeRootDirText;
	private Text ibmiRestorePfUsrCmdText;
	
	/**
	 * The multi-rollback check box and its maximum-count field are linked: the field is enabled
	 * only while the box is checked, both when first drawn and after each toggle.
	 */
	private Button multiRollbackButton;
	private Text maximumRollbackText;
	/**
	 * The three restore-method radio buttons store their property value ("REPLACE", "MIGRATE",
	 * "USRCMD") as widget data. Only the user-command radio enables ibmiRestorePfUsrCmdText.
	 */
	private Button ibmiRestorePfReplaceMethod;
	private Button ibmiRestorePfMigrateMethod;
	private Button ibmiRestorePfUsrCmdMethod;
	private Button ibmiSavePfForRollbackButton;

	private Button publishCumulativeDeploy;
	private Button publishDeltaDeploy;
	private Button publishRollbackManifest;

	/**
	 * Parent of the Copy and FTP load configuration composites. Its StackLayout shows one of them
	 * at a time, chosen by the load type combo.
	 */
	private Composite loadMethodConfigCompositeContainer;
	/**
	 * Three load kinds are listed here, but the combo built in createLoadPropertySection offers
	 * only the Copy and FTP entries.
	 */
	public enum DeployLoadType { COPY, FTP, CONNECTDIRECT };
	
	/**
	 * Shared by the container and both combo listeners. Changing topControl takes effect only
	 * after loadMethodConfigCompositeContainer.layout() runs.
	 */
	private final StackLayout loadMethodConfigLayout = new StackLayout();

	private CopyLoadConfigComposite copyLoadConfigComposite;
	private FTPLoadConfigComposite ftpLoadConfigComposite;

	/**
	 * Stays null for LUW definitions, because createRuntimeProperties builds the restore mapping
	 * table only when isLUWDeployDef() is false. setWorkingCopy checks for null for this reason.
	 */
	private RestoreMappingComposite restoreMappingComposite;
	
	/**
	 * Its visible text, not its index, is compared against message labels both in the selection
	 * listeners and in validateProperties.
	 */
	private Combo fDeployLoadTypeCombo;
	private Composite fDeploymentLoadOptionsComposite;

	/**
	 * Shows the selected package definition's id, a pending message or an error text.
	 * validateProperties treats blank text as a missing package definition.
	 */
	protected Text fPackageDefinitionNameText;
	protected Button fSelectPackageDefinitionButton;
	
	private CTabFolder		tabFolder;
	/**
	 * Index of the last tab the user picked, updated by the tab folder's selection listener. If
	 * createContent runs again on this instance, the folder reopens on that tab instead of the
	 * first.
	 */
	private int 		tabFolderIndex = 0;
	private CTabItem		loadTab;
	private CTabItem		deployTab;
	private CTabItem 		publishTab;
	
	
	/**
	 * @see com.ibm.team.enterprise.automation.internal.ui.editors.AbstractAutomationConfigurationEditor#AbstractAutomationConfigurationEditor(java.lang.String,
	 *      java.lang.String)
	 */
	public DeploymentNonSequentialConfigurationEditor(String elementId, String title) {
		// All widgets are built later in createContent and its section builders, not in the
		// constructor.
		super(elementId, title);
	}

	/**
	 * Empty override, so no widgets are created for this hook in a deployment definition.
	 */
	protected void createApplicationPropertySection(Composite parent, FormToolkit toolkit) {
		// we don't need application properties in deployment
	}

	protected void createApplicationProperties(Composite parent, FormToolkit toolkit) {
		// we don't need application properties in deployment
	}

	protected void createPackageProperties(Composite parent, FormToolkit toolkit) {
		// we don't need package properties in deployment
	}

	/**
	 * Fills the Deploy tab's two-column composite. It adds the restore mapping table unless this
	 * is an LUW definition, and the HFS runtime root field only for z/OS non-sequential
	 * definitions. It then adds the deploy and rollback pre/post command fields, the
	 * multi-rollback controls and the maximum count. IBM i definitions also get the physical-file
	 * restore section, and z/OS non-sequential definitions get the temporary PDS prefix field.
	 */
	protected void createRuntimeProperties(Composite parent, FormToolkit toolkit) {

		// build the mapping section
		if (!isLUWDeployDef()) {
			fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.restoreMappingList"); //$NON-NLS-1$
			
			//Create the parent composite 
			Composite mappingParentComposite = toolkit.createComposite(parent);
			// The parent spans one row and two columns, and inside it uses three columns with no
			// side margins to host the restore mapping table.
			TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB,
					   TableWrapData.FILL_GRAB, 1, 2);
			TableWrapLayout layout = new TableWrapLayout();
			layout.numColumns = 3;
			layout.leftMargin=0;
			layout.rightMargin=0;
			mappingParentComposite.setLayout(layout);
			mappingParentComposite.setLayoutData(data);

			//Put blank label
			TableWrapData tableWrapData = new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE, 1, 3);
			tableWrapData.heightHint = 0;
			Label hiddenLabel = toolkit.createLabel(mappingParentComposite, Messages.DeploymentConfigurationEditor_RESTORE_MAPPING_TABLE_HIDDEN_LABEL);
			hiddenLabel.setVisible(false);
			hiddenLabel.setLayoutData(tableWrapData);
			
			restoreMappingComposite = new RestoreMappingComposite(mappingParentComposite, "team.deploy.common.restoreMappingList", this, fBuildDefinitionWorkingCopy); //$NON-NLS-1$
		}

		if (isZosDeployDefNonSeq()) {
			IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.deployment.hfs.runtimeRoot.dir"); //$NON-NLS-1$
			// A missing HFS root property is shown as an empty field instead of reading a value
			// from null.
			hfsTargetDirText = createLabeledText(parent, Messages.DeploymentNonSequentialConfigurationEditor_TEXT_HFSROOT_DIR, property == null ? "" : property.getValue(), Messages.DeploymentNonSequentialConfigurationEditor_TEXT_HFSROOT_DIR_TOOLTIP); //$NON-NLS-1$
			hfsTargetDirText.addModifyListener(getTextModifyListener("team.enterprise.deployment.hfs.runtimeRoot.dir", hfsTargetDirText, true)); //$NON-NLS-1$
		}

		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.deploy.preCommand"); //$NON-NLS-1$
		String preDeployCommandTooltip = null;
		String postDeployCommandTooltip = null;
		String preRollbackCommandTooltip = null;
		String postRollbackCommandTooltip = null;

		// Variable-list tooltips are built only for z/OS non-sequential definitions. On other
		// platforms the four tooltip strings stay null when passed to createLabeledText.
		// Post-deploy lists three variables joined by "<br>": the package directory, the HFS root
		// and the save-rollback directory. Both rollback tooltips list only the restore-rollback
		// directory.
		if (isZosDeployDefNonSeq()) {
			preDeployCommandTooltip = NLS.bind(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.CommandPropertiesTooltip, DEPLOY_DIRECTORY_VARIABLE + "<br>" + DEPLOY_HFS_DIRECTORY_VARIABLE); //$NON-NLS-1$
			postDeployCommandTooltip = NLS.bind(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.CommandPropertiesTooltip, DEPLOY_DIRECTORY_VARIABLE + "<br>" + DEPLOY_HFS_DIRECTORY_VARIABLE + "<br>" + SAVEROLLBACKDIR_VARIABLE); //$NON-NLS-1$ //$NON-NLS-2$
			preRollbackCommandTooltip = NLS.bind(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.CommandPropertiesTooltip, RESTOREROLLBACKDIR_VARIABLE); 
			postRollbackCommandTooltip = NLS.bind(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.CommandPropertiesTooltip, RESTOREROLLBACKDIR_VARIABLE);
		}
		deployPreCommandText = createLabeledText(parent, Messages.DeploymentConfigurationEditor_TEXT_DEPLOY_PRECOMMAND, property.getValue(), preDeployCommandTooltip);
		deployPreCommandText.addModifyListener(getTextModifyListener("team.deploy.common.deploy.preCommand", deployPreCommandText)); //$NON-NLS-1$

		property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.deploy.postCommand"); //$NON-NLS-1$
		deployPostCommandText = createLabeledText(parent, Messages.DeploymentConfigurationEditor_TEXT_DEPLOY_POSTCOMMAND, property.getValue(), postDeployCommandTooltip);
		deployPostCommandText.addModifyListener(getTextModifyListener("team.deploy.common.deploy.postCommand", deployPostCommandText)); //$NON-NLS-1$

		property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.rollback.preCommand"); //$NON-NLS-1$
		rollbackPreCommandText = createLabeledText(parent, Messages.DeploymentConfigurationEditor_TEXT_ROLLBACK_PRECOMMAND, property.getValue(),  preRollbackCommandTooltip);
		rollbackPreCommandText.addModifyListener(getTextModifyListener("team.deploy.common.rollback.preCommand", rollbackPreCommandText)); //$NON-NLS-1$

		property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.rollback.postCommand"); //$NON-NLS-1$
		rollbackPostCommandText = createLabeledText(parent, Messages.DeploymentConfigurationEditor_TEXT_ROLLBACK_POSTCOMMAND, property.getValue(), postRollbackCommandTooltip);
		rollbackPostCommandText.addModifyListener(getTextModifyListener("team.deploy.common.rollback.postCommand", rollbackPostCommandText)); //$NON-NLS-1$
		
		// The check box is unchecked unless the property exists with a value that
		// Boolean.parseBoolean reads as true. For example, "TRUE" checks it, while "yes" or a
		// missing property leaves it unchecked.
		boolean multiRollback = false;
		property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.rollback.multipleAllowed"); //$NON-NLS-1$
		if ( (property != null) && (property.getValue() != null ) )
		{
			multiRollback = Boolean.parseBoolean(property.getValue());
		}
		else {
			multiRollback = false;
		}
		multiRollbackButton = toolkit.createButton(parent, Messages.DeploymentConfigurationEditor_BUTTON_MULTI_ROLLBACK, SWT.CHECK);
		multiRollbackButton.setSelection(multiRollback);
		// Validation runs before the new value is written to the working copy. The maximum field
		// is then enabled or disabled to match the box, and the editor is marked dirty.
		multiRollbackButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				validate();
				boolean isSelected = multiRollbackButton.getSelection();
				fBuildDefinitionWorkingCopy.setProperty("team.deploy.common.rollback.multipleAllowed", Boolean.toString(isSelected)); //$NON-NLS-1$
				maximumRollbackText.setEnabled(isSelected);
				setDirty(true);
			}
		});
		TableWrapData multiRollbackData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		multiRollbackData.colspan = 2;
		multiRollbackButton.setLayoutData(multiRollbackData);
		
		// A missing maximumKeep property defaults to 1. A stored value such as "3" is parsed and
		// shown back as "3".
		int rollbackMaxValue;
		property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.rollback.maximumKeep"); //$NON-NLS-1$
		if ( (property != null) && (property.getValue() != null ) )
		{
			rollbackMaxValue = Integer.parseInt(property.getValue());
		}
		else {
			rollbackMaxValue = 1;
		}
		maximumRollbackText = createLabeledText(parent, Messages.DeploymentConfigurationEditor_TEXT_ROLLBACK_MAXIMUM, String.valueOf(rollbackMaxValue));
		maximumRollbackText.setEnabled(multiRollback);
		// Only non-negative integer text is copied to the property, so "0" and "12" are stored.
		// "-2", "abc" or an empty field leave the last good value in the working copy. Validation
		// runs on every keystroke either way, so the error marker tracks the text.
		maximumRollbackText.addModifyListener( new ModifyListener () {
			public void modifyText(ModifyEvent e) {
				String textValue = maximumRollbackText.getText();
				if(isPositiveIntegerOrZero(textValue)) {
					fBuildDefinitionWorkingCopy.setProperty("team.deploy.common.rollback.maximumKeep", textValue); //$NON-NLS-1$
					setDirty(true);
				}
				validate();
		}});
		
		if (isIBMiDeployDefNonSeq()) {
			createIBMiRestorePfOptionSection(parent, toolkit);
		}
		
		// The prefix field shows the trimmed stored value. A missing property or one that is only
		// blanks shows an empty field.
		if (isZosDeployDefNonSeq()) {
			property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.deploy.tempPdsPrefix"); //$NON-NLS-1$
			String propertyValue = ""; //$NON-NLS-1$
			if (property != null)
			{
				if (property.getValue().trim().length() != 0)
				{
					propertyValue = property.getValue().trim();
				}
			}
			zosTemporaryPDSPrefixText  = createLabeledText(parent, Messages.DeploymentConfigurationEditor_TEXT_TEMPORARY_PDS_PREFIX, propertyValue, com.ibm.team.enterprise.automation.internal.ui.nls.Messages.ZosTempPDSPrefixTooltip);
			zosTemporaryPDSPrefixText.addModifyListener(getTextModifyListener("team.deploy.common.deploy.tempPdsPrefix", zosTemporaryPDSPrefixText)); //$NON-NLS-1$
		}
	}

	/**
	 * Builds a titled section holding the three restore-method radio buttons, the user-command
	 * text field and the save-for-rollback check box. Initial radio state comes from the
	 * pfRestoreMethod property. A null property or null value selects REPLACE.
	 */
	protected void createIBMiRestorePfOptionSection(Composite parent, FormToolkit toolkit) {

		// setup the restore option radios
		IBuildProperty restoreOptionProperty = fBuildDefinitionWorkingCopy.getProperty("team.deploy.ibmi.pfRestoreMethod"); //$NON-NLS-1$
		boolean restoreOptionNotSet = false;
		if (restoreOptionProperty == null || restoreOptionProperty.getValue() == null) {
			restoreOptionNotSet = true;
		}
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR|Section.DESCRIPTION);
		TableWrapData sectionData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		sectionData.colspan = 2;
		section.setLayoutData(sectionData);
	
		section.setLayout(new TableWrapLayout());
		section.setText(Messages.DeploymentConfigurationEditor_SECTION_DEPLOY_IBMI_PF);
		section.setDescription(Messages.DeploymentConfigurationEditor_SECTION_DEPLOY_IBMI_PF_DESCRIPTION);
		
		Composite composite = toolkit.createComposite(section);
		TableWrapData compositeData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);	
		compositeData.colspan = 2;
		composite.setLayoutData(compositeData);
		
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing=5;
		composite.setLayout(layout);
		
		section.setClient(composite);

		ibmiRestorePfReplaceMethod = toolkit.createButton(composite, Messages.DeploymentConfigurationEditor_BUTTON_DEPLOY_IBMI_RESTORE_PF_DEFAULT, SWT.RADIO);
		// Selection trace: with no stored method only REPLACE is on. With "MIGRATE" only the
		// migrate radio is on. With an unrecognised value such as "OTHER", none of the three is
		// selected.
		boolean selected = restoreOptionNotSet || "REPLACE".equals(restoreOptionProperty.getValue()); //$NON-NLS-1$
		ibmiRestorePfReplaceMethod.setSelection(selected);
		ibmiRestorePfReplaceMethod.setData("REPLACE"); // remember this for later //$NON-NLS-1$
		ibmiRestorePfReplaceMethod.setEnabled(true); 
		ibmiRestorePfReplaceMethod.addSelectionListener(getIbmiRstPfReplaceListener());
		TableWrapData buttonData = new TableWrapData();
		ibmiRestorePfReplaceMethod.setLayoutData(buttonData);;
		
		ibmiRestorePfMigrateMethod = toolkit.createButton(composite, Messages.DeploymentConfigurationEditor_BUTTON_DEPLOY_IBMI_RESTORE_PF_MIGRATE, SWT.RADIO);
		selected = !restoreOptionNotSet && "MIGRATE".equals(restoreOptionProperty.getValue()); //$NON-NLS-1$
		ibmiRestorePfMigrateMethod.setSelection(selected);
		ibmiRestorePfMigrateMethod.setData("MIGRATE"); // remember this for later //$NON-NLS-1$
		ibmiRestorePfMigrateMethod.setEnabled(true); 
		ibmiRestorePfMigrateMethod.addSelectionListener(getIbmiRstPfMigrateListener());
		buttonData = new TableWrapData();
		ibmiRestorePfMigrateMethod.setLayoutData(buttonData);;
		
		ibmiRestorePfUsrCmdMethod = toolkit.createButton(composite, Messages.DeploymentConfigurationEditor_BUTTON_DEPLOY_IBMI_RESTORE_PF_USRCMD, SWT.RADIO);
		selected = !restoreOptionNotSet && "USRCMD".equals(restoreOptionProperty.getValue()); //$NON-NLS-1$
		ibmiRestorePfUsrCmdMethod.setSelection(selected);
		ibmiRestorePfUsrCmdMethod.setData("USRCMD"); // remember this for later //$NON-NLS-1$
		ibmiRestorePfUsrCmdMethod.setEnabled(true); 
		ibmiRestorePfUsrCmdMethod.addSelectionListener(getIbmiRstPfUsrCmdListener());
		buttonData = new TableWrapData();
		ibmiRestorePfUsrCmdMethod.setLayoutData(buttonData);;
		
		//
		// Create the text field for usr cmd restore pf
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.ibmi.pfRestoreUsrCmd"); //$NON-NLS-1$
		// The user-command text starts empty when the property is missing. It is editable only
		// when the stored method is exactly "USRCMD".
		String propertyValue = "";
		if (property != null)
		{
			propertyValue = property.getValue();
		}
		ibmiRestorePfUsrCmdText  = toolkit.createText(composite, propertyValue, SWT.NONE);
		selected = !restoreOptionNotSet && "USRCMD".equals(restoreOptionProperty.getValue()); //$NON-NLS-1$
		ibmiRestorePfUsrCmdText.setEnabled(selected);
		ibmiRestorePfUsrCmdText.addModifyListener(getTextModifyListener("team.deploy.ibmi.pfRestoreUsrCmd", ibmiRestorePfUsrCmdText)); //$NON-NLS-1$
		TableWrapData textEntryData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		textEntryData.indent = 15;
		ibmiRestorePfUsrCmdText.setLayoutData(textEntryData);
		
		// Create the check button for saving a PF as PRERESTORE for rollback
		property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.ibmi.savePfForRollback"); //$NON-NLS-1$
		ibmiSavePfForRollbackButton = toolkit.createButton(composite, Messages.DeploymentConfigurationEditor_BUTTON_SAVE_PF_FOR_ROLLBACK, SWT.CHECK);
		// Save-PF-for-rollback defaults to checked when the property is absent. When present, only
		// a value parsed as true by Boolean.parseBoolean keeps it checked.
		if (property != null)
		{
			boolean boolPropertyValue = Boolean.parseBoolean(property.getValue());
			ibmiSavePfForRollbackButton.setSelection(boolPropertyValue);
		}
		else {
			ibmiSavePfForRollbackButton.setSelection(true);
		}
		ibmiSavePfForRollbackButton.addSelectionListener(getButtonSelectionListener("team.deploy.ibmi.savePfForRollback", ibmiSavePfForRollbackButton)); //$NON-NLS-1$

	}

	/**
	 * Radio buttons fire a selection event both when turned on and when turned off. The
	 * getSelection() guard makes only the newly chosen button write pfRestoreMethod, so the method
	 * is set once per change.
	 */
	protected SelectionListener getIbmiRstPfReplaceListener() {
		return new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {

				// when we are selected turn off the usrCmdOption
				if (ibmiRestorePfReplaceMethod.getSelection()) {
					fBuildDefinitionWorkingCopy.setProperty("team.deploy.ibmi.pfRestoreMethod", "REPLACE"); //$NON-NLS-1$ //$NON-NLS-2$
					// Replace and migrate do not use a command, so the user-command field is
					// disabled. Its text is kept in its own property.
					ibmiRestorePfUsrCmdText.setEnabled(false);
					validate();
					setDirty(true);
				}
			}
		};
	}

	protected SelectionListener getIbmiRstPfMigrateListener() {
		return new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {

				// when we are selected turn off the usrCmdOption
				if (ibmiRestorePfMigrateMethod.getSelection()) {
					fBuildDefinitionWorkingCopy.setProperty("team.deploy.ibmi.pfRestoreMethod", "MIGRATE"); //$NON-NLS-1$ //$NON-NLS-2$
					ibmiRestorePfUsrCmdText.setEnabled(false);					
					validate();
					setDirty(true);
				}
			}
		};
	}

	/**
	 * Writes "USRCMD" and enables the command field. validateProperties then requires that field
	 * to be non-blank.
	 */
	protected SelectionListener getIbmiRstPfUsrCmdListener() {
		return new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {

				// when we are selected turn on the usrCmdOption
				if (ibmiRestorePfUsrCmdMethod.getSelection()) {
					fBuildDefinitionWorkingCopy.setProperty("team.deploy.ibmi.pfRestoreMethod", "USRCMD"); //$NON-NLS-1$ //$NON-NLS-2$
					ibmiRestorePfUsrCmdText.setEnabled(true);					
					validate();
					setDirty(true);
				}
			}
		};
	}

	/**
	 * Builds the three publish check boxes, each spanning two columns and bound to its boolean
	 * property through getButtonSelectionListener. A missing property shows unchecked.
	 */
	protected void createPublishProperties(Composite parent, FormToolkit toolkit) {

		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.publishDeltaDeploy"); //$NON-NLS-1$
		publishDeltaDeploy = toolkit.createButton(parent, Messages.PUBLISH_DELTA_DEPLOY, SWT.CHECK );
		if (property != null)
		{
			boolean propertyValue = Boolean.parseBoolean(property.getValue());
			publishDeltaDeploy.setSelection(propertyValue);
		}
		else {
			publishDeltaDeploy.setSelection(false);
		}
		
		TableWrapData buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		buttonData.colspan = 2;
		publishDeltaDeploy.setLayoutData(buttonData);
		publishDeltaDeploy.addSelectionListener(getButtonSelectionListener("team.deploy.common.publishDeltaDeploy", publishDeltaDeploy)); //$NON-NLS-1$

		property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.publishCumulativeDeploy"); //$NON-NLS-1$
		publishCumulativeDeploy = toolkit.createButton(parent, Messages.PUBLISH_CUMULATIVE_DEPLOY, SWT.CHECK );
		if (property != null)
		{
			boolean propertyValue = Boolean.parseBoolean(property.getValue());
			publishCumulativeDeploy.setSelection(propertyValue);
		}
		else {
			publishCumulativeDeploy.setSelection(false);
		}
		
		buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		buttonData.colspan = 2;
		publishCumulativeDeploy.setLayoutData(buttonData);
		publishCumulativeDeploy.addSelectionListener(getButtonSelectionListener("team.deploy.common.publishCumulativeDeploy", publishCumulativeDeploy)); //$NON-NLS-1$

	    property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.publishRollbackManifest"); //$NON-NLS-1$
		publishRollbackManifest = toolkit.createButton(parent, Messages.PUBLISH_ROLLBACK_MANIFEST, SWT.CHECK );
		if (property != null)
		{
			boolean propertyValue = Boolean.parseBoolean(property.getValue());
			publishRollbackManifest.setSelection(propertyValue);
		}
		else {
			publishRollbackManifest.setSelection(false);
		}
		
		buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		buttonData.colspan = 2;
		publishRollbackManifest.setLayoutData(buttonData);;
		publishRollbackManifest.addSelectionListener(getButtonSelectionListener("team.deploy.common.publishRollbackManifest", publishRollbackManifest)); //$NON-NLS-1$

	}
	
	/**
	 * Only one platform branch applies, with IBM i checked first, then LUW. The IBM i branch shows
	 * the intermediate save-file library. The LUW branch shows the runtime root directory. Any
	 * other definition has no platform fields, so the parent composite is hidden, along with its
	 * enclosing Section when the grandparent is one.
	 */
	protected void createPlatformProperties(Composite parent, FormToolkit toolkit) {

		// we need to be careful here. Is this an IBMi package with intermediate
		// save file, an LUW packaging or an SMZ package?
		if (isIBMiDeployDef()) {
			IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.ibmi.intermediateSaveFileLibrary"); //$NON-NLS-1$
			ibmiSaveFileLibraryText = createLabeledText(parent, Messages.IBMI_PACKAGING_SAVEFILE_LIBRARY, property.getValue());
			ibmiSaveFileLibraryText.addModifyListener(getTextModifyListener("team.deploy.ibmi.intermediateSaveFileLibrary", ibmiSaveFileLibraryText)); //$NON-NLS-1$
		} else
			if (isLUWDeployDef()) {
				IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.luw.runtimeRoot.dir"); //$NON-NLS-1$
				luwRuntimeRootDirText = createLabeledText(parent, Messages.LUW_PACKAGING_RUNTIME_ROOT_DIR, property.getValue());
				luwRuntimeRootDirText.addModifyListener(getTextModifyListener("team.deploy.luw.runtimeRoot.dir", luwRuntimeRootDirText)); //$NON-NLS-1$
			} else {
				// NO Platform present for zOS Non-sequentail
				Composite grandParent = parent.getParent();
				if (grandParent instanceof Section)
				{
					grandParent.setVisible(false);	
				}
				parent.setVisible(false);
			}
	}

	/**
	 * Builds an expandable titled section containing the load properties. The deployment
	 * properties are added as a sibling section directly under parent.
	 */
	protected void createExtensibleContributionSection(Composite parent, FormToolkit toolkit) {

		// create the section and layout
		Section fdeploymentSection = toolkit.createSection(parent, ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED | Section.DESCRIPTION);

		fdeploymentSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		fdeploymentSection.setLayout(new TableWrapLayout());
		fdeploymentSection.setText(Messages.DeploymentConfigurationEditor_SECTION_DEPLOYMENT);

		// create a composite and layout
		Composite fDeploymentPropertyComposite = toolkit.createComposite(fdeploymentSection);
		fDeploymentPropertyComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 14;
		fDeploymentPropertyComposite.setLayout(layout);

		 
		createLoadPropertySection(fDeploymentPropertyComposite, toolkit);
		createDeploymentPropertiesSection(parent, toolkit);
	} 
   
	/**
	 * The package-definition select button gets initial focus. It is null until
	 * createBuildDefinitionSelectionSection has run.
	 */
	public Control getFocusControl() {
		return fSelectPackageDefinitionButton;
	}

	/**
	 * Wraps createRuntimeProperties in an untitled section with a white title bar. Its description
	 * is the IBM i text for IBM i definitions and the z/OS text for every other definition.
	 */
	private void createDeploymentPropertiesSection(Composite parent, FormToolkit toolkit) {
		// create the section and layout
		Section fdeploymentSection = toolkit.createSection(parent, ExpandableComposite.NO_TITLE | ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
		fdeploymentSection.setTitleBarBorderColor(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		fdeploymentSection.setTitleBarBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		fdeploymentSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		fdeploymentSection.setLayout(new TableWrapLayout());
		if (isIBMiDeployDef()) {
			fdeploymentSection.setDescription(Messages.DeploymentConfigurationEditor_SECTION_DEPLOY_DESCRIPTION_IBMi);
		} else {
			fdeploymentSection.setDescription(Messages.DeploymentConfigurationEditor_SECTION_DEPLOY_DESCRIPTION_zOS);
		}
		// create a composite and layout
		Composite fDeploymentPropertyComposite = toolkit.createComposite(fdeploymentSection);
		fDeploymentPropertyComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		fDeploymentPropertyComposite.setLayout(layout);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		fDeploymentPropertyComposite.setLayoutData(layoutData);
		createRuntimeProperties(fDeploymentPropertyComposite, toolkit);
		fdeploymentSection.setClient(fDeploymentPropertyComposite);
	}

	/**
	 * Builds the Load tab body in nested layers. An untitled section holds a two-column composite.
	 * That composite holds the load method area: the combo row plus a Group whose StackLayout
	 * container switches between the Copy and FTP composites. Below come the labelled text fields
	 * for the package roots, the optional z/OS script and the load pre/post commands.
	 */
	private void createLoadPropertySection(Composite parent, FormToolkit toolkit) {
		
	Section loadOptionsSection = toolkit.createSection(parent, ExpandableComposite.NO_TITLE | ExpandableComposite.TITLE_BAR);
	loadOptionsSection.setTitleBarBorderColor(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	loadOptionsSection.setTitleBarBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

	// create a composite and layout
	TableWrapLayout loadOptionsSectionLayout = new TableWrapLayout(); 
	loadOptionsSectionLayout.numColumns =  14;
	loadOptionsSectionLayout.topMargin = 0;
	loadOptionsSectionLayout.leftMargin= 0;
	loadOptionsSectionLayout.rightMargin=0;
	loadOptionsSection.setLayout(new TableWrapLayout());

	loadOptionsSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
	loadOptionsSection.setDescription(Messages.DeploymentConfigurationEditor_SECTION_LOAD_DESCRIPTION);

	Composite fLoadOptionsComposite = toolkit.createComposite(loadOptionsSection);
	TableWrapLayout fLoadOptionsLayout = new TableWrapLayout();
	fLoadOptionsLayout.numColumns = 2;
	fLoadOptionsLayout.topMargin = 0;
	fLoadOptionsLayout.leftMargin = 0;
	fLoadOptionsLayout.rightMargin = 0;
	fLoadOptionsComposite.setLayout(fLoadOptionsLayout);
	fLoadOptionsComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));


	Composite loadMethodsComposite = toolkit.createComposite(fLoadOptionsComposite, SWT.NONE);
	TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
	TableWrapLayout loadMethodsLayout = new TableWrapLayout();
	loadMethodsLayout.numColumns = 4;
	loadMethodsLayout.leftMargin=0;
	loadMethodsLayout.rightMargin=0;
	loadMethodsLayout.topMargin=0;

	loadMethodsComposite.setLayout(loadMethodsLayout);
	TableWrapData loadlayoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
	loadlayoutData.colspan = 2;
	loadlayoutData.grabHorizontal = true;
	loadMethodsComposite.setLayoutData(loadlayoutData);

	
	// The stored load method decides the initial combo entry and visible composite further down,
	// after both composites exist.
	IBuildProperty loadProperty = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.loadMethod"); //$NON-NLS-1$
	String loadMethod = loadProperty.getValue();
	
	//according to the selection of combo, different composite will be displayed
	Section fSection = 	new Section(loadMethodsComposite, ExpandableComposite.NO_TITLE | ExpandableComposite.EXPANDED);	

	TableWrapLayout sectionLayout = new TableWrapLayout();
	sectionLayout.leftMargin = 0;
	sectionLayout.rightMargin = 0;
	sectionLayout.topMargin = 0;
	fSection.setLayout(sectionLayout);

	TableWrapData sectionData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
	sectionData.colspan = 4;
	fSection.setLayoutData(sectionData);

	fDeploymentLoadOptionsComposite = toolkit.createComposite(fSection, SWT.NONE);
	TableWrapLayout layout = new TableWrapLayout();
    layout.numColumns = 4;

    layout.topMargin = 0;
    layout.leftMargin= 0;
    layout.rightMargin=0;
    layout.verticalSpacing=0;
    fDeploymentLoadOptionsComposite.setLayout(layout);
    TableWrapData deploymentLoadOptionsLayoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
    deploymentLoadOptionsLayoutData.grabHorizontal = true;
    fDeploymentLoadOptionsComposite.setLayoutData(deploymentLoadOptionsLayoutData);

	Label comboLabel = new Label(fDeploymentLoadOptionsComposite, SWT.NONE);
	comboLabel.setText(Messages.DeploymentLoadOptionSection_LOADTYPE_LABEL);
	fDeployLoadTypeCombo = new Combo(fDeploymentLoadOptionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
	TableWrapData comboData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
	comboData.colspan = 3;
	fDeployLoadTypeCombo.setLayoutData(comboData);
	fDeployLoadTypeCombo.add(Messages.DeploymentLoadOptionSection_COPY_OPTION);
	fDeployLoadTypeCombo.add(Messages.DeploymentLoadOptionSection_FTP_OPTION);

	// A provisional selection. The stored load method overrides it once both configuration
	// composites have been created.
	fDeployLoadTypeCombo.select(1);


	fSection.setClient(fDeploymentLoadOptionsComposite);


	Group aComposite = new Group(loadMethodsComposite, SWT.NONE);
	
	TableWrapLayout aCompositeLayout = new TableWrapLayout();
	aCompositeLayout.topMargin=0;
	aCompositeLayout.verticalSpacing=0;

	aComposite.setLayout(aCompositeLayout);
	layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
	layoutData.colspan = 4;
	layoutData.grabHorizontal = true;
	aComposite.setLayoutData(layoutData);

	loadMethodsLayout = new TableWrapLayout();
	loadMethodsLayout.numColumns = 4;
	aComposite.setLayout(loadMethodsLayout);

	

	// The first of two listeners on the combo. It renames the Group to the chosen label, validates
	// and raises the matching composite. Re-laying out the container makes the swap visible.
	fDeployLoadTypeCombo.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			String comboText = fDeployLoadTypeCombo.getText();
			aComposite.setText(comboText);
			validate();
			if (comboText.equals(Messages.DeploymentNonSequentialConfigurationEditor_COPY_LOAD_METHOD_LABEL)) {
				loadMethodConfigLayout.topControl = copyLoadConfigComposite;
			} else if (comboText.equals(Messages.DeploymentNonSequentialConfigurationEditor_FTP_LOAD_METHOD_LABEL)) {
				loadMethodConfigLayout.topControl = ftpLoadConfigComposite;
			}
			// Display the page together
			loadMethodConfigCompositeContainer.layout();
		}
	});

	loadMethodConfigCompositeContainer = new Composite(aComposite, SWT.NONE);
	loadMethodConfigCompositeContainer.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
	loadMethodConfigCompositeContainer.setLayout(loadMethodConfigLayout);
	// A placeholder top control. The Copy/FTP branch below always replaces it before the page is
	// shown.
	loadMethodConfigLayout.topControl = fDeploymentLoadOptionsComposite;

	// Both composites are created up front and register this editor as their change listener.
	// Their edits arrive through configChange instead of separate modify listeners. The FTP
	// composite is seeded from getLoadFTPProperties.
	copyLoadConfigComposite = new CopyLoadConfigComposite(loadMethodConfigCompositeContainer, this, toolkit);
	copyLoadConfigComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
	copyLoadConfigComposite.addLoadConfigChangeListener(this);
	
	ftpLoadConfigComposite = new FTPLoadConfigComposite(loadMethodConfigCompositeContainer, this, toolkit);
	ftpLoadConfigComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
	ftpLoadConfigComposite.setProperties(getLoadFTPProperties());
	ftpLoadConfigComposite.addLoadConfigChangeListener(this);
	
	// The comparison is exact and case-sensitive. Only "Copy" selects combo index 0 and the Copy
	// page. Any other value, including "ftp", null or an empty string, selects index 1 and the FTP
	// page.
	if ("Copy".equals(loadMethod)) { //$NON-NLS-1$
	loadMethodConfigLayout.topControl = copyLoadConfigComposite;
	fDeployLoadTypeCombo.select(0);
	aComposite.setText(Messages.DeploymentNonSequentialConfigurationEditor_COPY_LOAD_METHOD_LABEL);
	} else {
		loadMethodConfigLayout.topControl = ftpLoadConfigComposite;
		fDeployLoadTypeCombo.select(1);
		aComposite.setText(Messages.DeploymentNonSequentialConfigurationEditor_FTP_LOAD_METHOD_LABEL);
	}

	// The second combo listener stores the method: "Copy" for the Copy label, otherwise "ftp". The
	// default of "ftp" also covers text matching neither label. widgetDefaultSelected forwards to
	// the same logic.
	fDeployLoadTypeCombo.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			String selection = fDeployLoadTypeCombo.getText();
            String method = "ftp"; //$NON-NLS-1$
            if (selection.equals(Messages.DeploymentNonSequentialConfigurationEditor_FTP_LOAD_METHOD_LABEL)) {
			      method = "ftp"; //$NON-NLS-1$
			}
			else if (selection.equals(Messages.DeploymentNonSequentialConfigurationEditor_COPY_LOAD_METHOD_LABEL)) {
				method = "Copy"; //$NON-NLS-1$
			}
            fBuildDefinitionWorkingCopy.setProperty("team.deploy.common.loadMethod", method); //$NON-NLS-1$
			// mark this editor as dirty to enable the save button. Remember the properties are
			// tracked separately.
			validate();
			setDirty(true);
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

	});

	// create the text for the local package root directory
	IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.localPackageRoot.dir"); //$NON-NLS-1$
	localPackageRootText = createLabeledText(fLoadOptionsComposite, Messages.DeploymentConfigurationEditor_TEXT_DEPLOYEDPACKAGE_ROOTDIR, property.getValue());
	 
	localPackageRootText.addModifyListener(getTextModifyListener("team.deploy.common.localPackageRoot.dir", localPackageRootText)); //$NON-NLS-1$

	// create the text for the remote package root directory
	property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.remotePackageRoot.dir"); //$NON-NLS-1$
	remotePackageRootText = createLabeledText(fLoadOptionsComposite, Messages.ORIGINAL_PACKAGE_ROOT_DIR, property.getValue());
	remotePackageRootText.addModifyListener(getTextModifyListener("team.deploy.common.remotePackageRoot.dir", remotePackageRootText)); //$NON-NLS-1$

	// The z/OS deploy script field exists only for z/OS non-sequential definitions. A missing
	// property shows as an empty field.
	if (isZosDeployDefNonSeq())
	{
		property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.zos.script"); //$NON-NLS-1$
		String zosScriptProperty = ""; //$NON-NLS-1$
		if (property != null)
		{
			zosScriptProperty = property.getValue();
		}
		zosDeployScriptText = createLabeledText(fLoadOptionsComposite, Messages.ZOS_DEPLOY_SCRIPT_NONMANDATORY, zosScriptProperty);	
		zosDeployScriptText.addModifyListener(getTextModifyListener("team.deploy.zos.script", zosDeployScriptText)); //$NON-NLS-1$
	}

	property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.load.preCommand"); //$NON-NLS-1$
	loadPreCommandText = createLabeledText(fLoadOptionsComposite, Messages.DeploymentConfigurationEditor_TEXT_LOAD_PRECOMMAND, property.getValue());
	loadPreCommandText.addModifyListener(getTextModifyListener("team.deploy.common.load.preCommand", loadPreCommandText)); //$NON-NLS-1$

	property = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.load.postCommand"); //$NON-NLS-1$
	loadPostCommandtext = createLabeledText(fLoadOptionsComposite, Messages.DeploymentConfigurationEditor_TEXT_LOAD_POSTCOMMAND, property.getValue());
	loadPostCommandtext.addModifyListener(getTextModifyListener("team.deploy.common.load.postCommand", loadPostCommandtext)); //$NON-NLS-1$

	loadOptionsSection.setClient(fLoadOptionsComposite);
	
	// Hover tooltips are attached only for z/OS non-sequential definitions, where
	// zosDeployScriptText has been created. The load post-command tooltip lists only the deploy
	// package directory variable.
	if (isZosDeployDefNonSeq())
	{
		new TooltipSupport(loadPostCommandtext, true, false){
			protected String getMarkup(Object element, boolean isFocus) {
				return NLS.bind(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.CommandPropertiesTooltip, DEPLOY_DIRECTORY_VARIABLE);
			}
	
			public Object getElement(Control control, int x, int y) {
				return loadPostCommandtext;
			}
		};
	
		new TooltipSupport(zosDeployScriptText, true, false){
			protected String getMarkup(Object element, boolean isFocus) {
				return com.ibm.team.enterprise.automation.internal.ui.nls.Messages.ZosDeployScriptTooltip;
			}
	
			public Object getElement(Control control, int x, int y) {
				return zosDeployScriptText;
			}
		}; 
	}
	}  
	 
	/**
	 * Builds the row with the package definition hyperlink, a read-only name field and the Select
	 * button. When a package definition UUID is already stored, the row shows a pending message
	 * while a background job fetches the definition. The field stays disabled until that lookup
	 * succeeds.
	 */
	protected void createBuildDefinitionSelectionSection(Composite parent, FormToolkit toolkit) {
		Section fPackageDefinitionSection = toolkit.createSection(parent, SWT.NONE);
		fPackageDefinitionSection.setTitleBarBorderColor(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		fPackageDefinitionSection.setTitleBarBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	 
		TableWrapLayout pDefSeclayout = new TableWrapLayout();
		pDefSeclayout.numColumns = 4;
		pDefSeclayout.topMargin  = 0;
		pDefSeclayout.leftMargin = 0;
		pDefSeclayout.rightMargin = 0;
		TableWrapData pDefSeclayoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		fPackageDefinitionSection.setLayoutData(pDefSeclayoutData);
		fPackageDefinitionSection.setLayout(pDefSeclayout);

		Composite fPackageDefinitionComposite = toolkit.createComposite(fPackageDefinitionSection, SWT.NONE);
		fPackageDefinitionComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 4;
		layout.topMargin=0;
		layout.rightMargin=0;
		fPackageDefinitionComposite.setLayout(layout);
		fPackageDefinitionComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
	    
		fBuildDefinitionTitleHyperlink = toolkit.createHyperlink(fPackageDefinitionComposite, Messages.PACKAGE_DEFINITION_LABEL, SWT.NONE);
		fBuildDefinitionTitleHyperlink.addHyperlinkListener(getBuildDefinitionHyperlinkListener());
		fEnabledHyperlinkForegroundColor = fBuildDefinitionTitleHyperlink.getForeground();
		fBuildDefinitionTitleHyperlink.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE));

		fPackageDefinitionNameText = toolkit.createText(fPackageDefinitionComposite, "", SWT.NONE); //$NON-NLS-1$
		fDisabledHyperlinkForegroundColor = fPackageDefinitionNameText.getForeground();
		fPackageDefinitionNameText.setEnabled(false);
		fPackageDefinitionNameText.setEditable(false);

		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
		fPackageDefinitionNameText.setLayoutData(layoutData);

		fSelectPackageDefinitionButton = toolkit.createButton(fPackageDefinitionComposite, Messages.PACKAGE_DEFINITION_SELECT_BUTTON, SWT.NONE);
		fSelectPackageDefinitionButton.addSelectionListener(getSelectPackageDefinitionListener());
		fSelectPackageDefinitionButton.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE));

		// A missing UUID property comes back as "", so an empty length means no package definition
		// has been chosen yet.
		String packageDefUUID = fBuildDefinitionWorkingCopy.getPropertyValue("team.deploy.common.packagedefinitionUUID", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (packageDefUUID.length() == 0) {
			// there is no package build definition specified
			setPackageDefinitionNameText("", false); //$NON-NLS-1$
		} else {
			// make sure that we don't allow anyone to change things while we look up the package
			setPackageDefinitionNameText(Messages.PACKAGE_DEFINITION_PENDING_MESSAGE, false);

			// go look up the package definition that is used and fill in the name
			final IBuildDefinitionHandle buildHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(packageDefUUID), null);
			// Start fetching the complete build definition in the background
			String jobName = Messages.PACKAGE_DEFINITION_FETCHING_PACKAGES_JOB_NAME;
			// Runs off the UI thread. It stores the fetched definition in fBuildDefinition and
			// passes its id back through handleUpdatePackageDefinitionText. Any exception, such as
			// a definition deleted since the UUID was saved, shows the deleted-definition error,
			// leaves the field disabled and ends with CANCEL_STATUS.
			Job job = new Job(jobName) {
				protected IStatus run(IProgressMonitor monitor) {
					try { 
						 fBuildDefinition = fetchBuildDefinition(buildHandle, monitor);
						 handleUpdatePackageDefinitionText(fBuildDefinition.getId(), true);
					} catch (Exception e) {
						handleUpdatePackageDefinitionText(Messages.DeploymentNonSequentialConfigurationEditor_PACKAGE_DEFINITION_DELETED_ERROR, false);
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
	 * Re-checks every required or formatted field. For each field it either adds a message or
	 * removes the old one, so markers clear once the input is fixed. Error messages make the
	 * result false. Warnings, such as a missing z/OS deploy script under FTP or an empty copy
	 * restore mapping, are shown but do not affect the result.
	 */
	protected boolean validateProperties() {
		boolean isValid = true;
		if (fPackageDefinitionNameText.getText().trim().length() == 0) {
			addErrorMessageForRequiredField(fPackageDefinitionNameText, Messages.PACKAGE_DEFINITION_ERROR_MESSAGE, fPackageDefinitionNameText);
			isValid = false;
		} else {
			removeMessage(fPackageDefinitionNameText, fPackageDefinitionNameText);
		}
		String loadMethod = fDeployLoadTypeCombo.getText();
		// we need to be careful here, validate IBMi or zos fields only
		if (isIBMiDeployDef()) {
			// The old marker is removed first because the blank check and the name-format check
			// below share one field and may add different messages.
			removeMessage(ibmiSaveFileLibraryText, ibmiSaveFileLibraryText);
			if (ibmiSaveFileLibraryText.getText().trim().length() == 0) {
				addErrorMessageForRequiredField(ibmiSaveFileLibraryText, Messages.IBMI_SAVEFILE_ERROR_MESSAGE, ibmiSaveFileLibraryText);
				isValid = false;
			}
			else if (!ibmiSaveFileLibraryText.getText().trim().startsWith("${") && !IBMiLibraryValidator.isValidLibraryName(ibmiSaveFileLibraryText.getText().trim())) { //$NON-NLS-1$
				addErrorMessageForRequiredField(ibmiSaveFileLibraryText, Messages.DeploymentNonSequentialConfigurationEditor_SAVE_FILE_LIBRARY_NAME_NOT_VALID, ibmiSaveFileLibraryText);
				isValid = false;
			}
			boolean isUsrCmdSelected = false;
			// Check to see that the Usr cmd has not been pressed
			IBuildProperty pfDeploySetting = fBuildDefinitionWorkingCopy.getProperty("team.deploy.ibmi.pfRestoreMethod"); //$NON-NLS-1$
			if (pfDeploySetting != null) {
				if (pfDeploySetting.getValue().equals("USRCMD")) { //$NON-NLS-1$
					isUsrCmdSelected = true;
				}
			}
			if (isUsrCmdSelected && ibmiRestorePfUsrCmdText.getText().trim().length() == 0) {
				addErrorMessageForRequiredField(ibmiRestorePfUsrCmdText, Messages.DeploymentNonSequentialConfigurationEditor_DEPLOY_PF_USRCMD_NOT_VALID, ibmiRestorePfUsrCmdText);
				isValid = false;
			} else {
				removeMessage(ibmiRestorePfUsrCmdText, ibmiRestorePfUsrCmdText);
			}
		} else if (isLUWDeployDef()) {
			if (luwRuntimeRootDirText.getText().trim().length() == 0) {
				addErrorMessageForRequiredField(luwRuntimeRootDirText, Messages.LUW_RUNTIME_ROOT_ERROR_MESSAGE, luwRuntimeRootDirText);
				isValid = false;
			} else {
				removeMessage(luwRuntimeRootDirText, luwRuntimeRootDirText);
			}
		} else 
		if (isZosDeployDef()) {
			// With FTP chosen, a blank deploy script is only a warning. With Copy, any earlier
			// warning on that field is cleared.
			if (loadMethod.equals(Messages.DeploymentNonSequentialConfigurationEditor_FTP_LOAD_METHOD_LABEL)
					&& zosDeployScriptText.getText().trim().length() == 0)
				addWarningMessage(zosDeployScriptText, Messages.ZosDeployScriptMissing_WARNING_MESSAGE, zosDeployScriptText);
			else
				removeMessage(zosDeployScriptText, zosDeployScriptText);
			
			// An empty prefix is allowed. A non-empty one must pass
			// MappingValidation.isValidDSName, where any non-zero return counts as invalid.
			String tempPDSPrefix = zosTemporaryPDSPrefixText.getText().trim();	
			if (tempPDSPrefix.length() != 0) {
				MappingValidation validator = new MappingValidation();
				if (validator.isValidDSName(tempPDSPrefix) != 0) {
					addErrorMessageForRequiredField(zosTemporaryPDSPrefixText, Messages.InvalidDatasetFormat_ERROR, zosTemporaryPDSPrefixText);
					isValid = false;
				} else {
					removeMessage(zosTemporaryPDSPrefixText, zosTemporaryPDSPrefixText);
				}
			} else {
				removeMessage(zosTemporaryPDSPrefixText, zosTemporaryPDSPrefixText);
			}
		}
		if (localPackageRootText.getText().trim().length() == 0) {
			addErrorMessageForRequiredField(localPackageRootText, Messages.DeploymentConfigurationEditor_ERROR_NOPACKAGEROOT, localPackageRootText);
			isValid = false;
		} else {
			removeMessage(localPackageRootText, localPackageRootText);
		}
		if (remotePackageRootText.getText().trim().length() == 0) {
			addErrorMessageForRequiredField(remotePackageRootText, Messages.REMOTE_PACKAGE_ROOT_ERROR_MESSAGE, remotePackageRootText);
			isValid = false;
		} else {
			removeMessage(remotePackageRootText, remotePackageRootText);
		}
		
		// The restore-mapping warning appears only when the combo text equals the Copy option
		// label and the stored mapping list is exactly an empty string.
		IBuildProperty CopyLoadMapping = fBuildDefinitionWorkingCopy.getProperty("team.deploy.common.restoreMappingList"); //$NON-NLS-1$
		if (fDeployLoadTypeCombo.getText().equals(Messages.DeploymentLoadOptionSection_COPY_OPTION) && CopyLoadMapping.getValue().equals("")) { //$NON-NLS-1$
			addWarningMessage(restoreMappingComposite, Messages.CopyLoadConfigComposite_WARNING_MESSAGE, restoreMappingComposite);
		} else {
			removeMessage(restoreMappingComposite, restoreMappingComposite);
				}
 
		// Only the active load method's composite is validated. Messages from the hidden composite
		// are cleared so stale errors from the other method do not remain. Only the FTP
		// composite's validate() result feeds into isValid.
		if (loadMethod.equals(Messages.DeploymentNonSequentialConfigurationEditor_COPY_LOAD_METHOD_LABEL)) {
			ftpLoadConfigComposite.clearErrorMessages();
		}  else if (loadMethod.equals(Messages.DeploymentNonSequentialConfigurationEditor_FTP_LOAD_METHOD_LABEL)) {
			copyLoadConfigComposite.clearErrorMessages();
			if(!ftpLoadConfigComposite.validate())  
					isValid=false;
		} 

		// The maximum rollback count must parse as an integer of at least zero. "0" and "5" pass,
		// while "", "-1" and "2.5" add the error.
		if (isPositiveIntegerOrZero(maximumRollbackText.getText())) {
			removeMessage(maximumRollbackText, maximumRollbackText);
		} else {
			addErrorMessageForRequiredField(maximumRollbackText, Messages.ROLLBACK_MAXIMUM_INVALID, maximumRollbackText);
			isValid = false;
		}
		return isValid;		
	} 

	/**
	 * Configuration element id this editor is registered for. The property-name getters below give
	 * the inherited editor the keys it reads and writes for the common application fields.
	 */
	protected String getConfigurationId() {
		return "com.ibm.team.enterprise.deployment.nonseq"; //$NON-NLS-1$
	}

	protected String getApplicationDescriptionPropertyName() {
		return "team.deploy.common.applicationDescription"; //$NON-NLS-1$
	}

	protected String getApplicationNamePropertyName() {
		return "team.deploy.common.applicationName"; //$NON-NLS-1$
	}

	protected String getApplicationVersionPropertyName() {
		return "team.deploy.common.version"; //$NON-NLS-1$
	}

	protected String getIsCompletePackagePropertyName() {
		return "team.deploy.common.isCompletePackage"; //$NON-NLS-1$
	}

	/**
	 * Empty implementation. Default selection on widgets that use this object as a listener does
	 * nothing.
	 */
	public void widgetDefaultSelected(SelectionEvent event) {

	}

	// setPackageDefintionNameText
	private void setPackageDefinitionNameText(String text, boolean workspaceSet) {
		fPackageDefinitionNameText.setText(text); 
		fPackageDefinitionNameText.setEnabled(workspaceSet);
		setBuildDefinitionTitleHyperlinkEnablement(workspaceSet);
	}

	/**
	 * The Select button opens a selection dialog filtered by this definition's platform and
	 * process area. On OK it stores the chosen package definition and copies that definition's
	 * package root directory into the remote root field. It then starts a background search for
	 * the host name to preset in the FTP composite.
	 */
	protected SelectionListener getSelectPackageDefinitionListener() {

		final SelectionAdapter selectAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// throw up an appropriate selection dialog
				DeploymentBuildDefinitionSelectionDialog dialog = new DeploymentBuildDefinitionSelectionDialog(
						fBuildDefinitionTitleHyperlink.getShell(),
						true, 
						isZosDeployDef(),
						isIBMiDeployDef(), 
						isLUWDeployDef(),
						fBuildDefinitionWorkingCopy != null ? fBuildDefinitionWorkingCopy.getProcessArea() : null );
				if (dialog.open() == Window.OK) {
					final IBuildDefinition selectedBuildDef = dialog.getFirstSelectedBuildDefinition();
					setBuildDefinition(selectedBuildDef);
					// Reads fBuildDefinition, which setBuildDefinition has just replaced with the
					// selected definition.
					setRemotePackageRootDir(fBuildDefinition.getProperty("team.package.common.packageRoot.dir").getValue()); //$NON-NLS-1$
					
					// Looks for the first build engine whose supported definitions include the
					// selected one. From that engine it reads the hostname configuration property
					// and sends it to the FTP composite through a UIJob, because widgets may only
					// be touched on the UI thread.
					Job job = new Job("") { //$NON-NLS-1$
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							try {
								List<IBuildEngine> engines = getBuildEngines(new NullProgressMonitor());
								boolean foundEngine = false;
								for (IBuildEngine engine : engines) {
									for (Object def : engine.getSupportedBuildDefinitions()) {
										IBuildDefinitionHandle definition = (IBuildDefinitionHandle) def;
										if (definition.getItemId().equals(selectedBuildDef.getItemId())) {
											IBuildConfigurationElement element = engine.getConfigurationElement("com.ibm.rational.brinonix.buildagent"); //$NON-NLS-1$
											if (element != null) {
												final IConfigurationProperty hostNameProperty = element.getConfigurationProperty("com.ibm.rational.brinonix.buildagent.hostname"); //$NON-NLS-1$
												UIJob job = new UIJob("") { //$NON-NLS-1$
													@Override
													public IStatus runInUIThread(IProgressMonitor monitor) {
														ftpLoadConfigComposite.setHostName(hostNameProperty.getValue());
														return Status.OK_STATUS;
													}
												};
												job.schedule();
												foundEngine = true;
											}
											// The inner loop stops at the first matching
											// definition even when the engine lacks the
											// configuration element. In that case foundEngine
											// stays false and the search moves on to the next
											// engine. For example, if engine A supports the
											// definition without the element and engine B has it,
											// B's host name is used.
											break;
										}
									}
									if (foundEngine) {
										break;
									}
								}
							} catch (TeamRepositoryException e) {
							}
							return Status.OK_STATUS;
						}
					};
					job.schedule();
					
				}
			}
		};
		return selectAdapter;
	}

	/**
	 * Pages through every build engine handle with ItemQueryIterator, 512 handles per call, and
	 * fetches each page as complete items. For example, 1300 engines arrive as pages of 512, 512
	 * and 276. Null entries returned by fetchCompleteItems are then removed, so callers can use
	 * every element without a null check.
	 */
	protected List<IBuildEngine> getBuildEngines(IProgressMonitor monitor) throws TeamRepositoryException {
		
		IItemManager itemManager = getTeamRepository().itemManager();
		
		IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT);
		@SuppressWarnings("restriction")
		ItemQueryIterator<IBuildEngineHandle> iter = new ItemQueryIterator<IBuildEngineHandle>(getBuildClient(), itemQuery , IQueryService.EMPTY_PARAMETERS);
		List<IBuildEngine> buildEngines = new LinkedList<IBuildEngine>();
		while (iter.hasNext(monitor)) {
			List<IBuildEngineHandle> engineHandles = iter.next(512, monitor);
			buildEngines.addAll(itemManager.fetchCompleteItems(engineHandles, 1, monitor));
		}
		// Removal goes through the iterator so the list can shrink during the loop without a
		// ConcurrentModificationException.
		for (Iterator<IBuildEngine> enginesIter = buildEngines.iterator(); enginesIter.hasNext();) {
			Object next = enginesIter.next();
			if (next == null) {
				enginesIter.remove();
			}
		}
		return buildEngines;
	}
	
	private ITeamBuildClient getBuildClient() {
		return (ITeamBuildClient) ClientFactory.getTeamBuildClient(getTeamRepository());
	}

	/**
	 * Called from background jobs, so the widget update is posted to the display thread with
	 * asyncExec. The disposed check skips the update when the editor was closed before the job
	 * finished.
	 */
	protected void handleUpdatePackageDefinitionText(final String packageDefName, final boolean valid) {
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				if (!fPackageDefinitionNameText.isDisposed()) {
					setPackageDefinitionNameText(packageDefName, valid);
				}
			}
		});
	}

	protected void setRemotePackageRootDir(String remoteDir) {
		remotePackageRootText.setText(remoteDir);
	}

	/**
	 * Stores the chosen definition, writes its UUID to the working copy, marks the editor dirty
	 * and shows its id as the enabled name text. Validation runs last, so the required-field check
	 * sees the new name.
	 */
	protected void setBuildDefinition(IBuildDefinition buildDefinition) {
		this.fBuildDefinition = buildDefinition;
		fBuildDefinitionWorkingCopy.setProperty("team.deploy.common.packagedefinitionUUID", fBuildDefinition.getItemId().getUuidValue()); //$NON-NLS-1$
		setDirty(true);
		setPackageDefinitionNameText(fBuildDefinition.getId(), true);
		validate();
	}

	/**
	 * Returns three {propertyId, value} pairs in hostname, user id, password-file order.
	 * getPropertyValue turns a missing property into an empty string.
	 */
	protected String[][] getLoadFTPProperties() {
		return new String[][]{
				getPropertyValue("team.deploy.common.load.ftp.hostname"), //$NON-NLS-1$
				getPropertyValue("team.deploy.common.load.ftp.userid"), //$NON-NLS-1$
				getPropertyValue("team.deploy.common.load.ftp.passwordFile") //$NON-NLS-1$
		};
	}
	
	private String[] getPropertyValue(String id) { 
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty(id);
		String value = ""; //$NON-NLS-1$
		if (property != null) {
			value = property.getValue();
		}
		return new String[]{id, value};
	}

	/**
	 * Callback from the Copy and FTP composites. It validates, writes the new value under the
	 * given property id and marks the editor dirty. The old value is not used.
	 */
	public void configChange(String propertyId, String propertyOldValue, String propertyNewValue) { 
		validate();
		fBuildDefinitionWorkingCopy.setProperty(propertyId, propertyNewValue);
		setDirty(true);
	}
	
	/**
	 * Entry point for building the page. The tab folder and its three tabs are built only for z/OS
	 * or IBM i definitions. Every definition gets the help context and a final validate().
	 */
	public void createContent(Composite parent, FormToolkit kit) {

		toolkit = kit;
		parent.setLayout(new TableWrapLayout());
		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		parent.setLayoutData(data);
         
		// F1 help context
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());

		if (isZosDeployDef() || isIBMiDeployDef()) {
			tabFolder = new CTabFolder(parent, SWT.TOP | SWT.FLAT);
			toolkit.adapt(tabFolder, true, true);
			tabFolder.setLayout(new TableWrapLayout());
			tabFolder.setLayoutData(data);
			toolkit.paintBordersFor(tabFolder);
			toolkit.getColors().initializeSectionToolBarColors();
			// The selected tab first gets a gradient from the form toolbar background colour to
			// the toolkit background at 100 percent. After the tabs are built, a solid system
			// widget-background colour replaces it.
			Color selectedColor = toolkit.getColors().getColor("org.eclipse.ui.forms.TB_BG"); //$NON-NLS-1$
			tabFolder.setSelectionBackground(new Color[] { selectedColor, toolkit.getColors().getBackground() }, new int[] { 100 }, true);
			tabFolder.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					tabFolderIndex = tabFolder.getSelectionIndex();
				}
			});

			// Tab items are created before their controls. Each page's content is built with
			// tabFolder as its parent and then attached through setControl.
			createTabs(toolkit);
			
			tabFolder.setSelection(tabFolderIndex);
			tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			loadTab.setControl(createLoadTab(tabFolder, toolkit));
			deployTab.setControl(createDeployTab(tabFolder, toolkit));
			publishTab.setControl(createPublishTab(tabFolder, toolkit));
		}

		validate();
	}
	
	private void createTabs(FormToolkit toolkit) {
		loadTab = createTab(toolkit, Messages.EnterpriseConfigurationEditorDependency_TAB_LOAD);
		loadTab.setImage(DeploymentUIPlugin.getImage("icons/obj16/load.gif")); //$NON-NLS-1$
		deployTab = createTab(toolkit, Messages.EnterpriseConfigurationEditorDependency_TAB_DEPLOY);
		deployTab.setImage(DeploymentUIPlugin.getImage("icons/obj16/deploy_tab.gif")); //$NON-NLS-1$
		publishTab = createTab(toolkit, Messages.EnterpriseConfigurationEditorDependency_TAB_PUBLISH);
		publishTab.setImage(DeploymentUIPlugin.getImage("icons/obj16/publish.gif")); //$NON-NLS-1$
	}
	
	private CTabItem createTab(FormToolkit toolkit, String title) {
		CTabItem item = new CTabItem(tabFolder, 0);
		item.setText(title);
		return item;
	}
	
	/**
	 * The Load tab stacks the package definition selector, the load properties and the platform
	 * properties in that order. Each builder adds its section to the white composite in the order
	 * called.
	 */
	private Composite createLoadTab(	Composite folderParent, FormToolkit toolkit) {
		Composite parent = new Composite(folderParent, SWT.NONE);
		parent.setLayout(new TableWrapLayout());
		TableWrapData data = new TableWrapData();
		data.grabHorizontal = true;
		parent.setLayoutData(data);
		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.createBuildDefinitionSelectionSection(parent, toolkit);
		
		this.createLoadPropertySection(parent, toolkit);
		
		this.createCommonPlatformPropertySection(parent, toolkit);
		
		return parent;
	}

	private Composite createDeployTab(	Composite folderParent, FormToolkit toolkit) {
		Composite parent = new Composite(folderParent, SWT.NONE);
		parent.setLayout(new TableWrapLayout());
		TableWrapData data = new TableWrapData();
		data.grabHorizontal = true;
		parent.setLayoutData(data);
		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));  
		
		this.createDeploymentPropertiesSection(parent, toolkit);
		
		return parent;
	}
	
	private Composite createPublishTab(	Composite folderParent, FormToolkit toolkit) {
		Composite parent = new Composite(folderParent, SWT.NONE);
		parent.setLayout(new TableWrapLayout());
		TableWrapData data = new TableWrapData();
		data.grabHorizontal = true;
		parent.setLayoutData(data);
		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		this.createCommonPublishPropertySection(parent, toolkit);
		
		return parent;
	}
    
	/**
	 * The Publish tab's single section has a description but no title. Its composite uses the
	 * inherited layout without indent and is filled by createPublishProperties.
	 */
	protected void createCommonPublishPropertySection(Composite parent, FormToolkit toolkit) {

		Section fPublishSection = toolkit.createSection(parent, Section.DESCRIPTION);
		fPublishSection.setDescription(Messages.DeploymentConfigurationEditor_SECTION_PUBLISH_DESCRIPTION);
		fPublishSection.setTitleBarBorderColor(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		fPublishSection.setTitleBarBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		fPublishSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		fPublishSection.setLayout(new TableWrapLayout());
		 
		Composite fPublishPropertyComposite = toolkit.createComposite(fPublishSection);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		fPublishPropertyComposite.setLayoutData(layoutData);
		fPublishPropertyComposite.setLayout(getTableWrapLayoutWithoutIndent());   
		 
		this.createPublishProperties(fPublishPropertyComposite, toolkit);
		fPublishSection.setClient(fPublishPropertyComposite);
	}
	
	/**
	 * The same two-column layout object is given to both the section and its composite. For z/OS
	 * non-sequential definitions, createPlatformProperties later hides this composite and the
	 * enclosing section.
	 */
	protected void createCommonPlatformPropertySection(Composite parent, FormToolkit toolkit) {

		Section fPlatformSection = toolkit.createSection(parent, SWT.NONE);
		fPlatformSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.topMargin=0;
		fPlatformSection.setLayout(layout);
	 
		Composite fPlatformPropertyComposite = toolkit.createComposite(fPlatformSection);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		layoutData.colspan = 2;
		layoutData.grabHorizontal = true;
		fPlatformPropertyComposite.setLayoutData(layoutData);
		fPlatformPropertyComposite.setLayout(layout);

		this.createPlatformProperties(fPlatformPropertyComposite, toolkit); 

		fPlatformSection.setClient(fPlatformPropertyComposite);
	}

	/**
	 * Passes a replacement working copy to the restore mapping table as well, when the table
	 * exists, so it does not keep editing the old definition.
	 */
	@Override
	public void setWorkingCopy(IBuildDefinition definition) {
		super.setWorkingCopy(definition);
		if (restoreMappingComposite != null) {
			restoreMappingComposite.setBuildDefinitionWorkingCopy(definition);
		}
	}

	public CTabFolder getTabFolder() {
		return tabFolder;
	}

	/**
	 * Returns the Deploy tab, which holds the runtime options. It is null for definitions that
	 * have no tab folder.
	 */
	public CTabItem getOptionsTab() {
		return deployTab;
	}

	/**
	 * True only when the text parses as an int strictly greater than lowLimit. With lowLimit -1,
	 * "0" gives true and "-1" gives false. Text that Integer.parseInt rejects, such as "", " 3" or
	 * a value beyond the int range, gives false through the caught NumberFormatException.
	 */
	private boolean isIntStringAndHigherThan(String number, int lowLimit) {
	      try {
	         int i = Integer.parseInt(number); 
	         if ( i <= lowLimit ) {
	        	 return false;
	         }
	      } catch(NumberFormatException exception) {
	         return false;
	      }
	      return true;
	}
	
	/**
	 * A limit of -1 makes zero the smallest accepted value.
	 */
	private boolean isPositiveIntegerOrZero(String number) {
		return isIntStringAndHigherThan(number, -1);
	}

}
