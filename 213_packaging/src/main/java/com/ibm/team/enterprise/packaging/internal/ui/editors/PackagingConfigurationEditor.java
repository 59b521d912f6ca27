/*
 * Builds a form editor for a build definition's packaging settings and keeps each control in step
 * with a property of fBuildDefinitionWorkingCopy. Every control is seeded from a working-copy
 * property when it is created, and its listener writes the new value back and marks the editor
 * dirty. The layout depends on isZosPackageDef, isIBMiPackageDef and isLUWPackageDef. The
 * isZosPackageDef layout adds two radio options and a build definition picker; the picked
 * definition's name is loaded by a background Job and shown on the UI thread through
 * Display.asyncExec. Key listeners on the name and version fields record typed letters and digits,
 * which validateProperties prunes and checks for multi-byte UTF-8 characters. validateProperties
 * reads widgets built by the create methods, so those must run before any validation.
 */
package com.ibm.team.enterprise.packaging.internal.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.automation.internal.ui.editors.AbstractAutomationConfigurationEditor;
import com.ibm.team.enterprise.packaging.dialogs.zOSBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.repository.common.UUID;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class PackagingConfigurationEditor extends AbstractAutomationConfigurationEditor implements SelectionListener {

	/**
	 * Distinct letters or digits typed into applicationNameText, each kept once in the order first
	 * typed. getTextKeyListener adds to it, and validateProperties shrinks it through
	 * cleanSearchList before checking byte lengths.
	 */
	private final List<Character> applicationNameCharList = new ArrayList<Character>();
	/**
	 * Same as applicationNameCharList, but for applicationVersionText.
	 */
	private final List<Character> applicationVersionCharList = new ArrayList<Character>();
	private Text applicationNameText;
	private Text applicationDescriptionText;
	private Text applicationVersionText;
	private Text shipListFilePathText;
	private Text restoreMappingPathText;
	private Text excludeFilePathText;
	private Text optionalShiplistText;
	private Text packageRootDirText;
	private Text packagePreCommandText;
	private Text packagePostCommandText;
	private Text zosPackageScriptText;
	private Text ibmiSaveFileLibraryText;
	private Text ibmiSaveFileOptionsText;
	private Text luwBuildRootDirText;
	/**
	 * Shows the id of the chosen build definition and is never editable; it is set only through
	 * setBuildDefinitionNameText. It exists only when isZosPackageDef holds, as do the radio
	 * buttons, picker button and labels below.
	 */
	private Text fBuildDefinitionNameText;
	private Button publishManifest;
	private Button publishPackage;
	/**
	 * Radio whose state is stored as "team.package.common.workitem.option". When it is selected,
	 * initializeZOSPackagingOptions enables the build definition row, optional shiplist and
	 * exclude file, and disables the plain shiplist field.
	 */
	private Button BuildDefinitionOptionButton;
	private Button ShiplistOptionButton;
	private Button fSelectBuildDefinitionButton;
	/**
	 * The three labels are kept as fields only so initializeZOSPackagingOptions can enable or
	 * disable them together with their text fields.
	 */
	private Label shiplistLabel;
	private Label optionalShiplistLabel;
	private Label excludeFileLabel;

	
	/**
	 * The constructor.
	 */
	public PackagingConfigurationEditor(String elementId, String title) {
		super(elementId, title);
	}

	/**
	 * Called last by createApplicationPropertySection with the application composite, so a
	 * subclass can add rows after name, description and version; this version adds nothing.
	 */
	protected void createApplicationProperties(Composite parent, FormToolkit toolkit) {
		// to be overridden
	}
 
	/**
	 * Creates the build definition selection section.
	 */
	protected void createBuildDefinitionSelectionSection(final Composite parent, final FormToolkit toolkit) {
		// Top-level collapsible section; the nested package section and its properties are built
		// into its composite further down.
		Section fBuildDefinitionSection = toolkit.createSection(parent, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		fBuildDefinitionSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		fBuildDefinitionSection.setLayout(new TableWrapLayout());
		fBuildDefinitionSection.setText(Messages.PACKAGE_OPTIONS_SECTION);
 
		Composite fBuildDefinitionComposite = toolkit.createComposite(fBuildDefinitionSection);
		fBuildDefinitionComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapData data;
		// The isZosPackageDef layout uses a three-column grid: a radio spans all three, and label,
		// text and button rows fill one column each. The other layout uses getTableWrapLayout and
		// gives the nested section a span of two.
		if (isZosPackageDef()) {
			TableWrapLayout layout = new TableWrapLayout();
			layout.numColumns = 3;
			layout.horizontalSpacing = 10;
			layout.leftMargin = 20;
			fBuildDefinitionComposite.setLayout(layout);
			
			BuildDefinitionOptionButton = toolkit.createButton(fBuildDefinitionComposite, Messages.PACKAGING_WORKITEM_OPTION_LABEL, SWT.RADIO);
			// The saved property string sets the start state; Boolean.parseBoolean yields true
			// only for "true" in any case, so an empty value leaves the radio unselected.
			BuildDefinitionOptionButton.setSelection(Boolean.parseBoolean(fBuildDefinitionWorkingCopy.getProperty("team.package.common.workitem.option").getValue())); //$NON-NLS-1$
			data = new TableWrapData(TableWrapData.LEFT, 32);
			data.colspan = 3;
			BuildDefinitionOptionButton.setLayoutData(data);
			// Both radios get a listener from the same factory, and that listener stores both
			// selections whichever button fired.
			BuildDefinitionOptionButton.addSelectionListener(getZOSPackagingObjectsOptionsListener());
			
			// create a hyperlink for the build definition field
			fBuildDefinitionTitleHyperlink = toolkit.createHyperlink(fBuildDefinitionComposite, Messages.PACKAGING_SECTION_BUILDDEF_LABEL, SWT.NONE);
			fBuildDefinitionTitleHyperlink.addHyperlinkListener(getBuildDefinitionHyperlinkListener());
			// needed for when the hyperlink is disabled
			fEnabledHyperlinkForegroundColor = fBuildDefinitionTitleHyperlink.getForeground();
			data = new TableWrapData(TableWrapData.LEFT, 32);
			data.indent = 30;
			fBuildDefinitionTitleHyperlink.setLayoutData(data);
			// Starts empty; the stored build definition UUID below decides what it shows.
			fBuildDefinitionNameText = toolkit.createText(fBuildDefinitionComposite, "", SWT.NONE); //$NON-NLS-1$
			// needed for when the hyperlink is disabled
			fDisabledHyperlinkForegroundColor = fBuildDefinitionNameText.getForeground();
			fBuildDefinitionNameText.setEnabled(false);
			fBuildDefinitionNameText.setEditable(false);
			TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, 32);
			fBuildDefinitionNameText.setLayoutData(layoutData);
			
			fSelectBuildDefinitionButton = toolkit.createButton( fBuildDefinitionComposite, Messages.PACKACING_BUILDDEF_SELECTION_BUTTON_LABEL, SWT.NONE);
			fSelectBuildDefinitionButton.addSelectionListener(getSelectzOSBuildDefinitionListener());
			fSelectBuildDefinitionButton.setLayoutData(new TableWrapData(TableWrapData.CENTER, 32));
 
			// An empty UUID means no definition has been picked, so the name stays blank and
			// disabled. Otherwise a placeholder message is shown, still disabled, until the
			// background fetch replaces it.
			final String BuildDefUUID = fBuildDefinitionWorkingCopy.getPropertyValue("team.package.zos.buildDefinition.uuid", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (BuildDefUUID.length() == 0) {
				setBuildDefinitionNameText( "", false); //$NON-NLS-1$
			} else { 
				setBuildDefinitionNameText(Messages.PACKAGING_HYPERLINK_JOB, false);
				// Only a handle is built from the stored UUID here; the definition itself is read
				// by the job below.
				final IBuildDefinitionHandle buildHandle = (IBuildDefinitionHandle)
					IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(BuildDefUUID), null);
				String jobName = Messages.PACKAGING_HYPERLINK_JOB_FETCH;			
				// The fetch runs on a job thread, so the editor opens without waiting.
				// handleUpdateBuildDefinitionText moves the widget update back to the UI thread.
				// Any exception ends the job with CANCEL_STATUS and leaves the placeholder text
				// showing. fBuildDefinition is assigned from this job thread.
				Job job = new Job(jobName) {
					protected IStatus run(IProgressMonitor monitor) {
						try {
							fBuildDefinition = fetchBuildDefinition(buildHandle, monitor);
							handleUpdateBuildDefinitionText(fBuildDefinition.getId());
						} catch (Exception e) {
							return Status.CANCEL_STATUS;
						}
						return Status.OK_STATUS;
					}
				};
				// schedule returns at once, so the rest of the section is built while the fetch
				// may still be running.
				job.schedule();
			}
			
			// The optional shiplist and exclude rows sit under the work item option, indented to
			// match the hyperlink, and are enabled only with that option.
			optionalShiplistLabel = createIndentedLabel(Messages.PACKAGING_SECTION_OPTIONAL_SHIPLIST_LABEL, toolkit,fBuildDefinitionComposite);
			optionalShiplistText = createWideText("team.package.zos.optional.shiplistFilePath", toolkit, fBuildDefinitionComposite); //$NON-NLS-1$
			optionalShiplistText.addModifyListener(getTextModifyListener("team.package.zos.optional.shiplistFilePath", optionalShiplistText)); //$NON-NLS-1$
			
			excludeFileLabel = createIndentedLabel(Messages.PACKAGING_SECTION_EXCLUDE_LABEL, toolkit, fBuildDefinitionComposite);
			excludeFilePathText = createWideText("team.package.common.excludeFilePath", toolkit, fBuildDefinitionComposite); //$NON-NLS-1$
			excludeFilePathText.addModifyListener(getTextModifyListener("team.package.common.excludeFilePath", excludeFilePathText)); //$NON-NLS-1$

			// Second radio, stored as "team.package.common.shiplist.option"; the shiplist row
			// below belongs to it.
			ShiplistOptionButton = toolkit.createButton(fBuildDefinitionComposite, Messages.PACKAGING_SHIPLIST_OPTION_LABEL, SWT.RADIO);
			ShiplistOptionButton.setSelection(Boolean.parseBoolean(fBuildDefinitionWorkingCopy.getProperty("team.package.common.shiplist.option").getValue())); //$NON-NLS-1$
			data = new TableWrapData(TableWrapData.LEFT, 32);
			data.colspan = 3;
			ShiplistOptionButton.setLayoutData(data);
			ShiplistOptionButton.addSelectionListener(getZOSPackagingObjectsOptionsListener());
			
			shiplistLabel = createIndentedLabel(Messages.PACKAGING_SECTION_SHIPLIST_LABEL, toolkit, fBuildDefinitionComposite);		
			shipListFilePathText = createWideText("team.package.common.shiplistFilePath", toolkit, fBuildDefinitionComposite); //$NON-NLS-1$
			shipListFilePathText.addModifyListener(getTextModifyListener("team.package.common.shiplistFilePath", shipListFilePathText)); //$NON-NLS-1$
 
			// Must come after every widget it touches has been created, including the shiplist
			// label and text just above; otherwise it would dereference null fields.
			initializeZOSPackagingOptions();
			
			createSpacer(fBuildDefinitionComposite, 3, 3, toolkit);  
			// Layout data for the nested package section, spanning all three columns of this grid.
			data = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL_GRAB);
			data.colspan = 3;
		} else {
			// Without isZosPackageDef there are no radios or picker: the shiplist and exclude
			// fields are plain labeled rows that are always enabled.
			fBuildDefinitionComposite.setLayout(getTableWrapLayout());
			
			// file:path for shipList.
			IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.shiplistFilePath"); //$NON-NLS-1$
			shipListFilePathText = createLabeledText(fBuildDefinitionComposite, Messages.PACKAGING_SECTION_SHIPLIST_LABEL2, property.getValue());
			shipListFilePathText.addModifyListener(getTextModifyListener("team.package.common.shiplistFilePath", shipListFilePathText)); //$NON-NLS-1$
			// file path for exclusion list
			property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.excludeFilePath"); //$NON-NLS-1$
			excludeFilePathText = createLabeledText(
					fBuildDefinitionComposite, Messages.PACKAGING_SECTION_EXCLUDE_LABEL, property.getValue());
			excludeFilePathText.addModifyListener(getTextModifyListener("team.package.common.excludeFilePath", excludeFilePathText)); //$NON-NLS-1$

			createSpacer(fBuildDefinitionComposite, 3, 2, toolkit); 
			data = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL_GRAB);
			data.colspan = 2;
		}
		// The nested section takes the layout data chosen by whichever branch ran;
		// createPackageProperties fills its composite.
		Section packageSection = toolkit.createSection(fBuildDefinitionComposite, 4096); 
		packageSection.setLayoutData(data );
		packageSection.setLayout(new TableWrapLayout());
		
		Composite fpackageComposite = toolkit.createComposite(packageSection);
		fpackageComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		fpackageComposite.setLayout(getTableWrapLayoutWithoutIndent());

		createPackageProperties(fpackageComposite, toolkit);
		
		// setClient is called only after the composite's children exist, for the nested section
		// here and for the outer section at the end.
		packageSection.setClient(fpackageComposite);

		fBuildDefinitionSection.setClient(fBuildDefinitionComposite);

	}// createBuildDefinitionSelectionSection

 
 
	/**
	 * Left-aligned label indented by 30, the same indent given to the build definition hyperlink,
	 * so the dependent rows line up under their radio.
	 */
	private Label createIndentedLabel(String labelValue, FormToolkit toolkit, Composite composite) {
		TableWrapData data = new TableWrapData(TableWrapData.LEFT, 32);
		final Label label = toolkit.createLabel(composite, labelValue);
		data.indent = 30;
		label.setLayoutData(data);
		return label;
	}
	
	/**
	 * Text seeded from the named property and spanning two columns, so with an indented label in
	 * the first column it fills a three-column row.
	 */
	private Text createWideText(String property, FormToolkit toolkit, Composite composite) {
		IBuildProperty buildProperty = fBuildDefinitionWorkingCopy.getProperty(property);
		Text text = toolkit.createText(composite, buildProperty.getValue());
		TableWrapData data = new TableWrapData(TableWrapData.FILL, 32);
		data.colspan = 2;
		text.setLayoutData(data);
		return text;
	}

	
	/**
	 * Initial focus goes to the application name field, which stays null until
	 * createApplicationPropertySection has run.
	 */
	public Control getFocusControl() {
		return applicationNameText;
	}

	/**
	 * Builds the name, description and version rows, then calls createApplicationProperties. The
	 * property names come from the getters at the end of the class, so the same keys are used here
	 * and in validateProperties.
	 */
	protected void createApplicationPropertySection(Composite parent, FormToolkit toolkit) {
		Section fApplicationSection = toolkit.createSection(parent,Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		fApplicationSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		fApplicationSection.setLayout(new TableWrapLayout());
		fApplicationSection.setText(Messages.PackagingConfigurationEditor_SECTION_APPLICATION);
		
		Composite fApplicationPropertyComposite = toolkit.createComposite(fApplicationSection);
		fApplicationPropertyComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		fApplicationPropertyComposite.setLayout(getTableWrapLayout());
		
		// Application Name
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty(getApplicationNamePropertyName());
		applicationNameText = createLabeledText(fApplicationPropertyComposite, Messages.PackagingConfigurationEditor_TEXT_APPLICATION_NAME, property.getValue());
		applicationNameText.addModifyListener(getTextModifyListener(getApplicationNamePropertyName(), applicationNameText));
		// Only name and version get key listeners; the description is never checked for multi-byte
		// characters.
		applicationNameText.addKeyListener(getTextKeyListener(getApplicationNamePropertyName(), applicationNameText));


		// Description
		property = fBuildDefinitionWorkingCopy.getProperty(getApplicationDescriptionPropertyName());
		applicationDescriptionText = createLabeledText(fApplicationPropertyComposite, Messages.PackagingConfigurationEditor_TEXT_APPLICATION_DESCRIPTION, property.getValue());
		applicationDescriptionText.addModifyListener(getTextModifyListener(getApplicationDescriptionPropertyName(), applicationDescriptionText));

		// Version
		property = fBuildDefinitionWorkingCopy.getProperty(getApplicationVersionPropertyName());
		applicationVersionText = createLabeledText(fApplicationPropertyComposite, Messages.PackagingConfigurationEditor_TEXT_APPLICATION_VERSION, property.getValue());
		applicationVersionText.addModifyListener(getTextModifyListener(getApplicationVersionPropertyName(), applicationVersionText));
		applicationVersionText.addKeyListener(getTextKeyListener(getApplicationVersionPropertyName(), applicationVersionText));
		 
		createApplicationProperties(fApplicationPropertyComposite, toolkit);
		
		fApplicationSection.setClient(fApplicationPropertyComposite);
	}

	
	protected void createExtensibleContributionSection(Composite parent, FormToolkit toolkit) {
		// implemented by the contributors
	}
	
	/**
	 * Fills the nested package section in order: the complete-package button, a spacer, the
	 * package root directory, then the runtime properties.
	 */
	protected void createPackageProperties(Composite parent, FormToolkit toolkit) {
		// complete package button 
		createCompletePackageButton(parent, toolkit, Messages.PackagingConfigurationEditor_BUTTON_COMPLETEPACKAGE );
		
		createSpacer(parent, 10, 2, toolkit);
		
		// the root build directory
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.packageRoot.dir"); //$NON-NLS-1$
		packageRootDirText = createLabeledText(parent, Messages.PackagingConfigurationEditor_TEXT_PACKAGEROOT_DIR, property.getValue());
		packageRootDirText.addModifyListener(getTextModifyListener("team.package.common.packageRoot.dir", packageRootDirText)); //$NON-NLS-1$
 
		// runtime properties
		createRuntimeProperties(parent, toolkit);
	}

	/**
	 * The restore mapping row is skipped when isLUWPackageDef holds, leaving
	 * restoreMappingPathText null; validateProperties never reads that field.
	 */
	protected void createRuntimeProperties(Composite parent, FormToolkit toolkit) {
		IBuildProperty property;
		// restore mapping file
		if (!isLUWPackageDef()) {
			property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.restoreMappingPath"); //$NON-NLS-1$
			restoreMappingPathText = createLabeledText(parent, Messages.PackagingConfigurationEditor_TEXT_RESTOREMAPPINGFILE, property.getValue());
			restoreMappingPathText.addModifyListener(getTextModifyListener("team.package.common.restoreMappingPath", restoreMappingPathText)); //$NON-NLS-1$
		}
	
		// pre-package command
		property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.prePackageCommand"); //$NON-NLS-1$
		packagePreCommandText = createLabeledText(parent, Messages.PackagingConfigurationEditor_TEXT_PACKAGE_PRECOMMAND, property.getValue());
		packagePreCommandText.addModifyListener(getTextModifyListener("team.package.common.prePackageCommand", packagePreCommandText)); //$NON-NLS-1$
			
		// post-package command
		property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.postPackageCommand"); //$NON-NLS-1$
		packagePostCommandText = createLabeledText(parent, Messages.PackagingConfigurationEditor_TEXT_PACKAGE_POSTCOMMAND, property.getValue());
		packagePostCommandText.addModifyListener(getTextModifyListener("team.package.common.postPackageCommand", packagePostCommandText)); //$NON-NLS-1$
	}

	/**
	 * Two check boxes whose start state comes from their properties; a missing property leaves the
	 * box unchecked. getButtonSelectionListener is given the same property key used to seed each
	 * box.
	 */
	protected void createPublishProperties(Composite parent, FormToolkit toolkit) {
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.isManifestPublished"); //$NON-NLS-1$
		publishManifest = 
			toolkit.createButton(parent, Messages.PackagingConfigurationEditor_BUTTON_PUBLISHMANIFEST, SWT.CHECK);
		if (property != null) {
			boolean propertyValue = Boolean.parseBoolean(property.getValue());
			publishManifest.setSelection(propertyValue);
		} else {
			publishManifest.setSelection(false);
		}
		TableWrapData buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		buttonData.colspan = 2;		
		publishManifest.setLayoutData(buttonData);
		publishManifest.addSelectionListener(getButtonSelectionListener("team.package.common.isManifestPublished", publishManifest)); //$NON-NLS-1$

		property = fBuildDefinitionWorkingCopy.getProperty("team.package.common.isPackagePublished"); //$NON-NLS-1$
		publishPackage = 
			toolkit.createButton(parent, Messages.PackagingConfigurationEditor_BUTTON_PUBLISHPACKAGE, SWT.CHECK);
		if (property != null) {
			boolean propertyValue = Boolean.parseBoolean(property.getValue());
			publishPackage.setSelection(propertyValue);
		} else {
			publishPackage.setSelection(false);
		}
		buttonData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		buttonData.colspan = 2;
		publishPackage.setLayoutData(buttonData);
		publishPackage.addSelectionListener(getButtonSelectionListener("team.package.common.isPackagePublished", publishPackage)); //$NON-NLS-1$
	}
	
	/**
	 * Creates one platform-specific set of fields, tried in the order isZosPackageDef, then
	 * isIBMiPackageDef, else the LUW build root. These are the fields validateProperties checks in
	 * its platform branch.
	 */
	protected void createPlatformProperties(Composite parent, FormToolkit toolkit) {
		if (isZosPackageDef()) {
			//	z/OS package script 
			IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.zos.script"); //$NON-NLS-1$
			zosPackageScriptText = createLabeledText(parent, Messages.ZOS_PACKAGING_SCRIPT, property.getValue());
			zosPackageScriptText.addModifyListener(getTextModifyListener("team.package.zos.script", zosPackageScriptText)); //$NON-NLS-1$
		} else if (isIBMiPackageDef()) {
			//	IBMi temporary savefile library 
			IBuildProperty property =
				fBuildDefinitionWorkingCopy.getProperty("team.package.ibmi.intermediateSaveFileLibrary"); //$NON-NLS-1$
			ibmiSaveFileLibraryText = createLabeledText(parent, Messages.IBMI_PACKAGING_SAVEFILE_LIBRARY, property.getValue());
			ibmiSaveFileLibraryText.addModifyListener(getTextModifyListener("team.package.ibmi.intermediateSaveFileLibrary", ibmiSaveFileLibraryText)); //$NON-NLS-1$
			//	IBMi temporary savefile options string 
			property =
				fBuildDefinitionWorkingCopy.getProperty("team.package.ibmi.savefileOptions"); //$NON-NLS-1$
			ibmiSaveFileOptionsText = createLabeledText(parent, Messages.IBMI_PACKAGING_SAVEFILE_OPTIONS, property.getValue());
			ibmiSaveFileOptionsText.addModifyListener(getTextModifyListener("team.package.ibmi.savefileOptions", ibmiSaveFileOptionsText)); //$NON-NLS-1$
		} else {
			IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.package.luw.buildRoot.dir"); //$NON-NLS-1$
			luwBuildRootDirText = createLabeledText(parent, Messages.LUW_PACKAGING_BUILD_ROOT_DIR, property.getValue());
			luwBuildRootDirText.addModifyListener(getTextModifyListener("team.package.luw.buildRoot.dir", luwBuildRootDirText)); //$NON-NLS-1$
		}
	}

	/**
	 * Calls validate() before the working copy is updated. The value is stored trimmed while the
	 * widget keeps what was typed; for example "  app1 " is saved as "app1".
	 */
	@Override
	protected ModifyListener getTextModifyListener(final String propertyID, final Text propertyWidget){
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
				fBuildDefinitionWorkingCopy.setProperty(propertyID, propertyWidget.getText().trim());
				setDirty(true);
			}
		  };
	}
	/*
	 * KeyListener for Application Name and Version fields.
	 * This key listener will add typed letters and digits
	 * (single-byte or double-byte) to a list of such characters,
	 * to be used for validation.
	 */
	protected KeyListener getTextKeyListener(final String propertyID, final Text propertyWidget){
		// Only keyPressed does anything; keyReleased is empty.
		return new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Get the pressed character
				char newChar = e.character;
				if (propertyWidget == applicationNameText) {
					List<Character> charList = getApplicationNameCharList();
					// The contains check keeps entries unique: typing "aab" leaves the list as
					// ['a','b'].
					if (Character.isLetterOrDigit(newChar) && !charList.contains(new Character(newChar))) {
						charList.add(new Character(newChar));
					}
				} else if (propertyWidget == applicationVersionText) {
					List<Character> charList = getApplicationVersionCharList();
					if (Character.isLetterOrDigit(newChar) && !charList.contains(new Character(newChar))) {
						charList.add(new Character(newChar));
					}
				}
			}
		};
	}

	/**
	 * Returns false if any error-level check fails. Each check either adds a message to its widget
	 * or removes that widget's message, so the shown messages follow the current text. For the
	 * name, only the first failing rule is reported: blank, then space, then double quote, then
	 * multi-byte characters.
	 */
	protected boolean validateProperties() {
		boolean isValid = true;
		
		// application name 
		// may not be blank
		// may not have spaces
		// may not have quotes
		if (applicationNameText.getText().trim().length() == 0) {
			addErrorMessage(applicationNameText,Messages.PackagingConfigurationEditor_ERROR_APPLICATIONNAMEMISSING, applicationNameText);
			isValid = false;
		} else if ( applicationNameText.getText().indexOf(" ") != -1 ) {		 //$NON-NLS-1$	
			addErrorMessage(applicationNameText,Messages.PackagingConfigurationEditor_ERROR_APPLICATIONNAMESPACES, applicationNameText);
			isValid = false;
		} else if ( applicationNameText.getText().indexOf("\"") != -1 ) { //$NON-NLS-1$
			addErrorMessage(applicationNameText,Messages.PackagingConfigurationEditor_ERROR_APPLICATIONNAMEQUOTES, applicationNameText);
			isValid = false;
		} else if(!getApplicationNameCharList().isEmpty()){
			List<Character> charList = getApplicationNameCharList();
			// Pruning first drops characters that were typed and later deleted, so they cannot
			// cause an error for text no longer present.
			cleanSearchList(applicationNameText.getText(),charList);
			// Will validate for double byte characters. i.e. Japanese characters
			isValid = validateDBCSCharacters(charList, applicationNameText);
		} else
			removeMessage(applicationNameText, applicationNameText);
		
		// application version
		// may not be blank
		if (applicationVersionText.getText().trim().length() == 0) {			
			addErrorMessage(applicationVersionText,Messages.PackagingConfigurationEditor_ERROR_APPLICATIONVERSIONMISSING, applicationVersionText);
			isValid = false;
		}else if(!getApplicationVersionCharList().isEmpty()){
			List<Character> charList = getApplicationVersionCharList();
			cleanSearchList(applicationVersionText.getText(),charList);
			// Will validate for double byte characters. i.e. Japanese characters
			isValid = validateDBCSCharacters(charList,applicationVersionText) && isValid;
		} else
			removeMessage(applicationVersionText, applicationVersionText);

		// shipListFilePath
		// may not be blank for non-zOS platforms; zOS is checked below
		if ( !isZosPackageDef() && shipListFilePathText.getText().trim().length() == 0) {  			
			addErrorMessage(shipListFilePathText, Messages.MISSING_SHIPLIST_FILE_ERROR_MESSAGE, shipListFilePathText);
			isValid = false;
		} else
			removeMessage(shipListFilePathText, shipListFilePathText);

		// packageRootDirText
		// may not be blank
		if (packageRootDirText.getText().trim().length() == 0) {
			addErrorMessage(packageRootDirText, Messages.PackagingConfigurationEditor_ERROR_PACKAGEROOTDIRMISSING, packageRootDirText);
			isValid = false;
		} else 
			removeMessage(packageRootDirText, packageRootDirText);
				
		// platform specific properties
		if (isIBMiPackageDef()) {
			// ibmiSaveFileLibraryText text 
			if (ibmiSaveFileLibraryText.getText().trim().length() == 0) {
				addErrorMessage(ibmiSaveFileLibraryText, Messages.IBMI_SAVEFILE_ERROR_MESSAGE, ibmiSaveFileLibraryText);
				isValid = false;
			} else 
				removeMessage(ibmiSaveFileLibraryText, ibmiSaveFileLibraryText);
				
		} else if (isZosPackageDef()) {
			// zosPackageScriptText
			if (zosPackageScriptText.getText().trim().length() == 0) {
				addErrorMessage(zosPackageScriptText, Messages.ZOS_SCRIPT_ERROR_MESSAGE, zosPackageScriptText);
				isValid = false;
			} else 
				removeMessage(zosPackageScriptText, zosPackageScriptText);

			// for zOS package build definitions, must have a value if option is selected
			if (BuildDefinitionOptionButton.getSelection() && fBuildDefinitionNameText.getText().trim().length() == 0) {
				addErrorMessage(fBuildDefinitionNameText, Messages.ZOS_MISSING_BUILDDEF_ERROR_MESSAGE, fBuildDefinitionNameText);
				isValid = false;
			} else
				removeMessage(fBuildDefinitionNameText, fBuildDefinitionNameText);

			// for zOS package build definitions, must have a value if option is selected
			if (ShiplistOptionButton.getSelection() && shipListFilePathText.getText().trim().length() == 0) {
				addErrorMessage(shipListFilePathText, Messages.MISSING_SHIPLIST_FILE_ERROR_MESSAGE, shipListFilePathText);
				isValid = false;
			} else
				removeMessage(shipListFilePathText, shipListFilePathText);

			// A schedule together with the work item option adds a WARNING status but leaves
			// isValid unchanged, so it does not fail validation.
			if (fBuildDefinitionWorkingCopy.getBuildSchedule().isScheduleEnabled() && BuildDefinitionOptionButton.getSelection()) {
				addErrorMessage(BuildDefinitionOptionButton, Messages.SCHEDULING_AND_WORKITEM_WARNING, 
						new Status(IStatus.WARNING, "com.ibm.team.enterprise.packaging.ui", Messages.SCHEDULING_AND_WORKITEM_DIALOG_WARNING)); //$NON-NLS-1$
			} else
				removeMessage(BuildDefinitionOptionButton);

		} else {
			// buildRootDefDir (LUW only)
			if (luwBuildRootDirText.getText().trim().length() == 0) {
				addErrorMessage(luwBuildRootDirText, Messages.LUW_BUILD_ROOT_ERROR_MESSAGE, luwBuildRootDirText);
				isValid = false;
			} else 
				removeMessage(luwBuildRootDirText, luwBuildRootDirText);
		}

		
		return isValid;
	}
	
	/*
	 * Will remove characters from searchList that are not in the 
	 * text string.
	 */
	private void cleanSearchList(String currText, List<Character> searchList){

		// toCharArray returns a new array, so sorting it leaves currText unchanged.
		char[] currTextChars = currText.toCharArray();
		Arrays.sort(currTextChars);
		
		for(int i = searchList.size()-1; i >= 0; i--){ //Will go from the last index of the searchList
			Character c = searchList.get(i);
			// Found characters are kept; removal by value takes out the first equal entry, which
			// is the one at i because entries are unique.
			if(Arrays.binarySearch(currTextChars,c.charValue()) >= 0){}
			else
				searchList.remove(c);
		}
	}
	
	/*
	 * Will make sure the text string does not have any characters
	 * that are bigger than one byte. Will give messages if it finds one.
	 */
	private boolean validateDBCSCharacters(List<Character> searchList, Text textWidget){
		
		char lastCharacter;
		int byteLength = -1;
		for(Character c : searchList){
			lastCharacter = c.charValue(); 
			try {
				// An unsupported-encoding exception is reported with the same message as a
				// multi-byte character and also returns false.
				byteLength = String.valueOf(lastCharacter).getBytes("UTF8").length; //$NON-NLS-1$
			}
			catch(UnsupportedEncodingException e){
				addErrorMessage(textWidget,NLS.bind(Messages.PackagingConfigurationEditor_ERROR_DOUBLEBYTECHARACTERS, lastCharacter), textWidget);
				return false; 
			}			
			if(byteLength > 1){
				//If it is longer than one byte, give error message and stop checking for invalid characters
				addErrorMessage(textWidget,NLS.bind(Messages.PackagingConfigurationEditor_ERROR_DOUBLEBYTECHARACTERS, lastCharacter), textWidget);
				return false;
			}
		}
		removeMessage(textWidget, textWidget);
		return true;
	}

	// Intialize the zOS packaging Objects Options radio buttons
	protected void initializeZOSPackagingOptions() {
		if (BuildDefinitionOptionButton.getSelection()) {
			fSelectBuildDefinitionButton.setEnabled(true);
			fBuildDefinitionNameText.setEnabled(true);
			// The hyperlink is enabled only when a name is shown, so it stays off when no
			// definition is set; the loading placeholder still counts as a name here.
			setBuildDefinitionTitleHyperlinkEnablement(fBuildDefinitionNameText.getText().trim().length() != 0);
			
			optionalShiplistLabel.setEnabled(true);
			optionalShiplistText.setEnabled(true);
			excludeFileLabel.setEnabled(true);
			excludeFilePathText.setEnabled(true);
			
			shipListFilePathText.setEnabled(false);
			shiplistLabel.setEnabled(false);
		} else {
			shipListFilePathText.setEnabled(true);
			shiplistLabel.setEnabled(true);
 
			fSelectBuildDefinitionButton.setEnabled(false);
			fBuildDefinitionNameText.setEnabled(false);
			setBuildDefinitionTitleHyperlinkEnablement(false);
			
			optionalShiplistLabel.setEnabled(false);
			optionalShiplistText.setEnabled(false);
			excludeFileLabel.setEnabled(false);
			excludeFilePathText.setEnabled(false);
		}
	}

	
	// Returns the listener for the standard zOS packaging options radio buttons 
	protected SelectionListener getZOSPackagingObjectsOptionsListener() {
		// Stores both radio selections on every event, so the two properties stay in step
		// whichever button fired. It then refreshes enablement and marks the editor dirty.
		// validate() runs first, before either property changes.
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				validate();
				fBuildDefinitionWorkingCopy.setProperty("team.package.common.workitem.option", //$NON-NLS-1$
						Boolean.toString(BuildDefinitionOptionButton.getSelection()));
				fBuildDefinitionWorkingCopy.setProperty("team.package.common.shiplist.option", //$NON-NLS-1$
						Boolean.toString(ShiplistOptionButton.getSelection()));
				initializeZOSPackagingOptions();
				setDirty(true);
			}
		};
	}
 

	// Returns the listener for the command button to select a zOS build package definition
	protected SelectionListener getSelectzOSBuildDefinitionListener() {
		return new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent e) {
				// The dialog is parented on the hyperlink's shell; nothing changes unless the user
				// closes it with OK.
				zOSBuildDefinitionSelectionDialog dialog = new zOSBuildDefinitionSelectionDialog(
						fBuildDefinitionTitleHyperlink.getShell());
				if (dialog.open() == Window.OK) {
					IBuildDefinition selectedBuildDef = dialog.getFirstSelectedBuildDefinition();
					setBuildDefinition(selectedBuildDef);
				}
			}
		};
	}
	
	// updates the package definition name text to the final display
	protected void handleUpdateBuildDefinitionText(final String packageDefName) {
		// May be called from the fetch job's thread; asyncExec queues the update on the UI thread.
		// The dispose check covers the editor being closed before the fetch finished.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!fBuildDefinitionNameText.isDisposed())
					setBuildDefinitionNameText(packageDefName, true);
			}
		});
	}
	
	/**
	 * Set the build definition for this editor. Also updates the build definition text and the hyperlink.
	 * @param buildDefinition the new build definition to use for this editor
	 */
	protected void setBuildDefinition(IBuildDefinition buildDefinition) {
		// Saves the definition's UUID string under the same key
		// createBuildDefinitionSelectionSection reads when the editor is reopened. It then marks
		// the editor dirty, shows the id, and revalidates so a missing-definition error clears.
		fBuildDefinition = buildDefinition;
		fBuildDefinitionWorkingCopy.setProperty("team.package.zos.buildDefinition.uuid", //$NON-NLS-1$
				fBuildDefinition.getItemId().getUuidValue());
		setDirty(true);
		// set the package definition text
		setBuildDefinitionNameText(fBuildDefinition.getId(), true);
		validate();
	}

	// update the build definition name text and its enablement
	private void setBuildDefinitionNameText(String text, boolean workspaceSet) {
		fBuildDefinitionNameText.setText(text);
		fBuildDefinitionNameText.setEnabled(workspaceSet && BuildDefinitionOptionButton.getSelection());
		setBuildDefinitionTitleHyperlinkEnablement(workspaceSet && BuildDefinitionOptionButton.getSelection());
	}
	
	/**
	 * Fixed id returned to the inherited editor code.
	 */
	protected String getConfigurationId() {
		return "com.ibm.team.enterprise.packaging"; //$NON-NLS-1$
	}

	protected String getApplicationDescriptionPropertyName() {
		// Key shared by the description row and its modify listener.
		return "team.package.common.applicationDescription"; //$NON-NLS-1$
	}

	protected String getApplicationNamePropertyName() {
		// Key shared by the name row, its modify listener and its key listener.
		return "team.package.common.applicationName"; //$NON-NLS-1$
	}

	protected String getApplicationVersionPropertyName() {
		// Key shared by the version row, its modify listener and its key listener.
		return "team.package.common.version"; //$NON-NLS-1$
	}

	protected String getIsCompletePackagePropertyName() {
		// Property key for the complete-package setting.
		return "team.package.common.isCompletePackage"; //$NON-NLS-1$
	}
	
	// ----------------------------------------------------------------
	// SelectionListener interface
	// ----------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event) {
		Object eventSource = event.getSource();
		if (eventSource != publishManifest) {
		}
	}

	/*
	 * Returns the applicationNameCharList.
	 */
	public  List<Character> getApplicationNameCharList() {
		// Returns the live field, not a copy: the key listener adds to it and cleanSearchList
		// removes from it.
		return applicationNameCharList;
	}

	/*
	 * Returns the applicationVersionCharList.
	 */
	public  List<Character> getApplicationVersionCharList() {
		// Returns the live field; the version key listener and validateProperties both change it
		// through this getter.
		return applicationVersionCharList;
	}
	
}
