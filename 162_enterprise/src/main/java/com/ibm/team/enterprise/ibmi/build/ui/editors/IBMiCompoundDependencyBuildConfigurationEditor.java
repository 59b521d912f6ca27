/*
 * Builds the editor page for an IBM i dependency build configuration, adding search path, pre/post
 * command, fail-on-error and pre/post-build file controls to the inherited compound editor. Each
 * control reads its starting state from fBuildDefinitionWorkingCopy. Through a listener, it writes
 * its value back as a string property and calls setDirty(true) so the editor can be saved.
 * createPlatformSpecificSections stacks the sections in a fixed order, and the fail-on-error
 * widgets must exist before initializeFailOnErrorWidgets adjusts their selection and enablement.
 * Some widgets drive others: the post-build file text enables the always-run checkbox, each
 * fail-on-error checkbox enables its level combo, and the search path text decides whether Clear
 * is enabled.
 */
package com.ibm.team.enterprise.ibmi.build.ui.editors;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.build.ui.editors.AbstractCompoundDependencyBuildConfigurationEditor;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SearchPathSelectionDialog;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * IBM i Compound Configuration Editor UI
 */
public class IBMiCompoundDependencyBuildConfigurationEditor extends AbstractCompoundDependencyBuildConfigurationEditor implements SelectionListener, ModifyListener, ISelectionChangedListener {

	// Fail on error section widgets
	private Button fFailOnErrorButton;
	/**
	 * Checkboxes for the build-level and command-level fail-on-error switches; each one's listener
	 * enables or disables its matching level combo.
	 */
	private Button fFailOnErrorCommandButton;
	/**
	 * Read-only combos offering levels 00 to 50 in steps of ten; item index times ten equals the
	 * stored level, so index 4 holds "40".
	 */
	protected Combo fFailOnErrorCommandLevelCombo;
	protected Combo fFailOnErrorLevelCombo;
	
	// Command widgets
	private Text ibmiPreCommandText;
	/**
	 * Pre- and post-build command fields; each edit saves the trimmed text to its
	 * team.enterprise.build.ibmi property.
	 */
	private Text ibmiPostCommandText;
	
	// Search Path widgets
	private Button fSearchPathBrowseButton;
	private Button fSearchPathClearButton;
	/**
	 * Read-only display of the chosen search path's name; the build property itself holds the
	 * item's UUID, so the text and the property are set separately.
	 */
	private Text fSearchPathText;
	
	
	protected Text preBuildFileText;
	protected Text postBuildFileText;
	/**
	 * Created after postBuildFileText gets its modify listener, which is why that listener checks
	 * for null before touching it.
	 */
	protected Button alwaysRunPostBuildButton;
	

	public IBMiCompoundDependencyBuildConfigurationEditor(String elementId, String title) {
		super(elementId, title);
	}
	
	@Override
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_builddefinitionibmidependency"; //$NON-NLS-1$
	}

	@Override
	protected String getConfigurationId() {
		// Also used in initializeFailOnErrorWidgets as the configuration key under which the
		// migration flag is written.
		return "com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement";
	}

	@Override
	protected LanguageDefinitionSelectionDialog
		getLanguageDefintionSelectionDialog(Shell parentShell,
											ITeamRepository teamRepository,
											IProjectArea projectArea,
											ViewerFilter filter,
											boolean allowMultipleSelection) {

		// Limits the dialog to IBM i language definitions by passing
		// IIBMiLanguageDefinition.ITEM_TYPE, while the caller's filter and multi-select flag pass
		// through unchanged.
		return new LanguageDefinitionSelectionDialog(parentShell, teamRepository, projectArea, filter, allowMultipleSelection, IIBMiLanguageDefinition.ITEM_TYPE, true);
	}	
	
	@Override
	protected void createAdvancedWidgets(Composite parent) {
		// The inherited advanced widgets are created first, so everything below is appended after
		// them in parent.
		super.createAdvancedWidgets(parent);
		createUpdateFrequnceConfiguration(parent, 1 );
		
		// pre/post property options
		Composite composite = fToolkit.createComposite(parent);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB,TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		// Two columns: each label is followed by a field that grabs the remaining width.
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);

		// path to requisite pre-build file
		fToolkit.createLabel(composite, Messages.EnterpriseConfigurationEditor_LABEL_PRE_BUILD_FILE);
		// The empty default means an unset property shows as a blank field.
		String property = fBuildDefinitionWorkingCopy.getPropertyValue("team.enterprise.build.ant.preBuildFile", ""); //$NON-NLS-1$ //$NON-NLS-2$
		preBuildFileText = fToolkit.createText(composite, property, SWT.NONE);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
		preBuildFileText.setLayoutData(layoutData);
		preBuildFileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Saves on every keystroke with surrounding whitespace trimmed, so " a.xml " is
				// stored as "a.xml"; setDirty lets the editor be saved.
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.preBuildFile", preBuildFileText.getText().trim()); //$NON-NLS-1$
				setDirty(true);
			}
		});
		
		// path to requisite post-build file
		fToolkit.createLabel(composite, Messages.EnterpriseConfigurationEditor_LABEL_POST_BUILD_FILE);
		property = fBuildDefinitionWorkingCopy.getPropertyValue("team.enterprise.build.ant.postBuildFile", ""); //$NON-NLS-1$ //$NON-NLS-2$
		postBuildFileText = fToolkit.createText(composite, property, SWT.NONE);
		layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
		postBuildFileText.setLayoutData(layoutData);
		postBuildFileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.postBuildFile", postBuildFileText.getText().trim()); //$NON-NLS-1$
				setDirty(true);
				
				// Enable or disable the 'Always run post build' checkbox
				if (alwaysRunPostBuildButton != null && !alwaysRunPostBuildButton.isDisposed()) {
					boolean enableState = !postBuildFileText.getText().equalsIgnoreCase("");
					alwaysRunPostBuildButton.setEnabled(enableState);
					// If the post-build file is empty set the attribute to false,
					// otherwise keep it true while the checkbox is selected
					if(!enableState) {
						fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.alwaysRunPostBuildFile").setValue(Boolean.toString(false)); //$NON-NLS-1$
					}else if(enableState && alwaysRunPostBuildButton.getSelection()) {
						fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.ant.alwaysRunPostBuildFile").setValue(Boolean.toString(true)); //$NON-NLS-1$
					}
				   
				}
			}
		});
		
		//Always run post-build file
		property = fBuildDefinitionWorkingCopy.getPropertyValue("team.enterprise.build.ant.alwaysRunPostBuildFile", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Added to parent rather than the two-column composite, so the checkbox sits on its own
		// below the file fields.
		alwaysRunPostBuildButton = getToolkit().createButton(parent, Messages.EnterpriseConfigurationEditor_LABEL_ALWAYS_RUN_POST_BUILD_FILE, SWT.CHECK);
		alwaysRunPostBuildButton.setLayoutData(new TableWrapData(TableWrapData.FILL));
		// parseBoolean yields false for the empty default or any text other than a
		// case-insensitive "true", so an unset property starts unticked.
		alwaysRunPostBuildButton.setSelection(Boolean.parseBoolean(property));		
		alwaysRunPostBuildButton.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				// NOT USED
			}
			
			public void widgetSelected(SelectionEvent e) {
				validate();
				// Writes "true" or "false" from the current selection.
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ant.alwaysRunPostBuildFile", Boolean.toString(alwaysRunPostBuildButton.getSelection())); //$NON-NLS-1$
				setDirty(true);			
			}
		});
		
		// Initialize the 'Always run post build' checkbox
		if (postBuildFileText != null && !postBuildFileText.isDisposed()) {
			boolean enableState = !postBuildFileText.getText()
					.equalsIgnoreCase("");
			alwaysRunPostBuildButton.setEnabled(enableState);
		}
		
	}

	@Override
	protected void createPlatformSpecificSections(Composite parent, FormToolkit toolkit) {
		// add the required sections
		createSearchPathSection(parent);
		createCommandSection(parent);
		createFailOnErrorSection(parent);
	}
	
	private void createFailOnErrorSection(Composite parent) {
		
		// Empty space
		createSpacer(parent, 10, 1);

		// Set up section
		Section fConfigurationSection = fToolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		fConfigurationSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		fConfigurationSection.setLayout(new TableWrapLayout());
		fConfigurationSection.setText(Messages.IBMiCompoundDependencyBuildConfigurationEditor_SECTION_TEXT_FAIL_ON_ERROR);
		fConfigurationSection.setDescription(Messages.IBMiCompoundDependencyBuildConfigurationEditor_SECTION_DESC_FAIL_ON_ERROR);

		// Create client area
		Composite composite = fToolkit.createComposite(fConfigurationSection);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		// Three columns: the command checkbox, a spacer and its level combo on the first row; the
		// build checkbox spanning two columns and its level combo on the second.
		layout.numColumns = 3;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);

		// Fail on error options
		createFailOnErrorWidgets(composite);

		// Set the client
		fConfigurationSection.setClient(composite);

		// Initialize widgets
		initializeFailOnErrorWidgets();
		
		// Spacer
		createSpacer(parent, 10, 1);		
	}

	private void createFailOnErrorWidgets(Composite parent) {
		
		// Fail on ERROR option for pre-build (ICMD)
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.enterprise.ibmi.build.ant.icmd.failOnError"); //$NON-NLS-1$
		// Command fail-on-error counts as on when no property exists; otherwise Boolean.valueOf
		// treats null or anything but a case-insensitive "true" as false.
		boolean failOnErrorFromCommand = true;
		if (property != null) {
			failOnErrorFromCommand = Boolean.valueOf(property.getValue());
		}
		
		fFailOnErrorCommandButton = fToolkit.createButton(parent, Messages.IBMiCompoundDependencyBuildConfigurationEditor_ANT_PROPERTY_FAIL_ON_ERROR_COMMAND_LABEL, SWT.CHECK);
		TableWrapData layoutData = new TableWrapData();
		fFailOnErrorCommandButton.setLayoutData(layoutData);
		fFailOnErrorCommandButton.addSelectionListener(getFailOnErrorCommandSelectionListener());
		fFailOnErrorCommandButton.setSelection(failOnErrorFromCommand);
		
		// Empty space containing error level
		createSpacer(parent, 20, 1);
		
		property = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.enterprise.ibmi.build.ant.icmd.failOnError.level"); //$NON-NLS-1$
		int failOnErrorCommandLevel = 40;
		if (property != null) {
			// Stored levels are the combo's item strings, such as "40"; Integer.valueOf turns them
			// back into a number for the index division.
			failOnErrorCommandLevel = Integer.valueOf(property.getValue());
		}
		
		// Fail on ERROR level option for pre-build (ICMD)
		fFailOnErrorCommandLevelCombo = new Combo(parent, SWT.READ_ONLY);
		fFailOnErrorCommandLevelCombo.setItems(new String[]{"00", "10", "20", "30", "40", "50"});
		// The index is the level divided by ten: 40 selects index 4, "40", and a value such as 25
		// rounds down to index 2, "20".
		fFailOnErrorCommandLevelCombo.select(failOnErrorCommandLevel / 10);
		layoutData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE);
		fFailOnErrorCommandLevelCombo.setLayoutData(layoutData);
		fFailOnErrorCommandLevelCombo.addSelectionListener(getFailOnErrorCommandLevelSelectionListener());

		// Fail on ERROR option
		property = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.enterprise.ibmi.build.ant.failOnError"); //$NON-NLS-1$
		fFailOnErrorButton = fToolkit.createButton(parent, Messages.IBMiCompoundDependencyBuildConfigurationEditor_ANT_PROPERTY_FAIL_ON_ERROR_LABEL, SWT.CHECK);
		layoutData = new TableWrapData();
		// Spans two columns so this row, like the first, fills all three, and the build level
		// combo lines up under the command level combo.
		layoutData.colspan = 2;
		fFailOnErrorButton.setLayoutData(layoutData);
		fFailOnErrorButton.addSelectionListener(getFailOnErrorSelectionListener());
		// Without a stored value the checkbox keeps SWT's default unticked state.
		if (property != null) {
			fFailOnErrorButton.setSelection(Boolean.valueOf(property.getValue()));
		}

		property = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.enterprise.ibmi.build.ant.failOnError.level"); //$NON-NLS-1$

		// Fail on ERROR level option
		fFailOnErrorLevelCombo = new Combo(parent, SWT.READ_ONLY);
		fFailOnErrorLevelCombo.setItems(new String[]{"00", "10", "20", "30", "40", "50"});
		// With no stored level nothing is selected here; initializeFailOnErrorWidgets picks a
		// default right afterwards.
		if (property != null) {
			fFailOnErrorLevelCombo.select(Integer.valueOf(property.getValue()) / 10);
		}
		layoutData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE);
		fFailOnErrorLevelCombo.setLayoutData(layoutData);
		fFailOnErrorLevelCombo.addSelectionListener(getFailOnErrorLevelSelectionListener());
	}

	private void initializeFailOnErrorWidgets() {
		
		// Show the proper level for build
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.enterprise.ibmi.build.ant.failOnError.level"); //$NON-NLS-1$
		// Index 3, the item "30", is used when the level property is missing or has no value; this
		// selection replaces any made in createFailOnErrorWidgets.
		int level = 3;
		if (property != null && property.getValue() != null) {
			level = Integer.parseInt(property.getValue()) / 10;
		}
		fFailOnErrorLevelCombo.select(level);
		
		// Enable the level if fail on error is selected
		property = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.enterprise.ibmi.build.ant.failOnError"); //$NON-NLS-1$
		// The level combo is editable only when the stored flag reads true; a missing property
		// leaves it disabled.
		if (property != null && Boolean.valueOf(property.getValue())) {
			fFailOnErrorLevelCombo.setEnabled(true);
		} else {
			fFailOnErrorLevelCombo.setEnabled(false);
		}

		// Show the proper level for the commands
		property = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.enterprise.ibmi.build.ant.icmd.failOnError.level"); //$NON-NLS-1$
		// Same defaulting for the command level: no stored value selects index 3.
		level = 3;
		if (property != null && property.getValue() != null) {
			level = Integer.parseInt(property.getValue()) / 10;
		}
		fFailOnErrorCommandLevelCombo.select(level);
		
		// Enable the level if fail on error for commands is selected
		property = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.enterprise.ibmi.build.ant.icmd.failOnError"); //$NON-NLS-1$
		// Enablement here reads only the stored command flag, so a missing property leaves the
		// combo disabled.
		if (property != null && Boolean.valueOf(property.getValue())) {
			fFailOnErrorCommandLevelCombo.setEnabled(true);
		} else {
			fFailOnErrorCommandLevelCombo.setEnabled(false);
		}
		
		// Mark the component as not needing migration
		fBuildDefinitionWorkingCopy.setConfigurationProperty(getConfigurationId(), 
				"team.enterprise.build.buildmaps.needMigrateComponent", "false"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	protected SelectionListener getFailOnErrorLevelSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				validate();
				IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.enterprise.ibmi.build.ant.failOnError.level"); //$NON-NLS-1$
				// Stores the selected item text, such as "20", which the creation and
				// initialization methods divide by ten to recover index 2.
				property.setValue(fFailOnErrorLevelCombo.getItem(fFailOnErrorLevelCombo.getSelectionIndex()));
				setDirty(true);
			}
		};
	}
	
	protected SelectionListener getFailOnErrorCommandLevelSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				validate();
				// Same round trip as the build level, written with setProperty under the icmd key.
				fBuildDefinitionWorkingCopy.setProperty("com.ibm.team.enterprise.ibmi.build.ant.icmd.failOnError.level", fFailOnErrorCommandLevelCombo.getItem(fFailOnErrorCommandLevelCombo.getSelectionIndex())); //$NON-NLS-1$
				setDirty(true);
			}
		};
	}
	
	protected SelectionListener getFailOnErrorSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				validate();
				IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.enterprise.ibmi.build.ant.failOnError"); //$NON-NLS-1$
				// The flag is saved as "true" or "false" and the level combo is enabled to match,
				// so a level can only be picked while failing on error is on.
				property.setValue(Boolean.toString(fFailOnErrorButton.getSelection()));
				if(fFailOnErrorButton.getSelection()) {
					fFailOnErrorLevelCombo.setEnabled(true);
				}
				else {
					fFailOnErrorLevelCombo.setEnabled(false);
				}
				setDirty(true);
			}
		};
	}
	
	protected SelectionListener getFailOnErrorCommandSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				validate();
				// Mirrors the build-level listener for the command flag and its level combo.
				fBuildDefinitionWorkingCopy.setProperty("com.ibm.team.enterprise.ibmi.build.ant.icmd.failOnError", Boolean.toString(fFailOnErrorCommandButton.getSelection())); //$NON-NLS-1$
				if(fFailOnErrorCommandButton.getSelection()) {
					fFailOnErrorCommandLevelCombo.setEnabled(true);
				}
				else {
					fFailOnErrorCommandLevelCombo.setEnabled(false);
				}
				setDirty(true);
			}
		};
	}

	private void createCommandSection(Composite parent) {

		Section section = fToolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		section.setLayout(new TableWrapLayout());
		section.setText(Messages.IBMiCompoundDependencyBuildConfigurationEditor_COMMANDS_SECTION_TITLE);
		section.setDescription(Messages.IBMiCompoundDependencyBuildConfigurationEditor_SECTION_DESC_COMMAND);
		
		Composite composite = fToolkit.createComposite(section);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		// Two columns per command: a label and its field, followed by a wrapped grey description.
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		section.setClient(composite);
		
		// IBM i pre-build command
		int spacerSize = 5;	
		createSpacer(composite, spacerSize, 2);
		fToolkit.createLabel(composite, Messages.IBMiCompoundDependencyBuildConfigurationEditor_IBMI_PRE_COMMAND_LABEL);
		// An unset command property shows as an empty field.
		String property = fBuildDefinitionWorkingCopy.getPropertyValue("team.enterprise.build.ibmi.preCommand", ""); //$NON-NLS-1$ //$NON-NLS-2$
		ibmiPreCommandText = fToolkit.createText(composite, property, SWT.NONE);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
		ibmiPreCommandText.setLayoutData(layoutData);
		ibmiPreCommandText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Trimmed text is saved on every edit; emptying the field stores an empty string.
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ibmi.preCommand", ibmiPreCommandText.getText().trim()); //$NON-NLS-1$
				setDirty(true);
			}
		});
		
		//Human readable description
		int horizontalLeftIndent = -1;
		createSpacer(composite, horizontalLeftIndent, 1);
		// SWT.WRAP with FILL_GRAB lets long description text break across lines within its column.
		Label descriptionLabel = fToolkit.createLabel(composite, Messages.IBMiCompoundDependencyBuildConfigurationEditor_PRE_BUILD_COMMAND_DESC, SWT.WRAP);
		layoutData = new TableWrapData(TableWrapData.FILL_GRAB);
		layoutData.colspan = 1;
		descriptionLabel.setLayoutData(layoutData);
		Display display = Display.getDefault();
		// The system dark grey sets the description apart from the editable fields.
		descriptionLabel.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		
		spacerSize = 5;	
		createSpacer(composite, spacerSize, 2);
		fToolkit.createLabel(composite, Messages.IBMiCompoundDependencyBuildConfigurationEditor_IBMI_POST_COMMAND_LABEL);
		property = fBuildDefinitionWorkingCopy.getPropertyValue("team.enterprise.build.ibmi.postCommand", ""); //$NON-NLS-1$ //$NON-NLS-2$
		ibmiPostCommandText = fToolkit.createText(composite, property, SWT.NONE);
		layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
		ibmiPostCommandText.setLayoutData(layoutData);
		ibmiPostCommandText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.ibmi.postCommand", ibmiPostCommandText.getText().trim()); //$NON-NLS-1$
				setDirty(true);
			}
		});
		
		//Human readable description
		horizontalLeftIndent = -1;
		createSpacer(composite, horizontalLeftIndent, 1);
		descriptionLabel = fToolkit.createLabel(composite, Messages.IBMiCompoundDependencyBuildConfigurationEditor_POST_BUILD_COMMAND_DESC, SWT.WRAP);
		layoutData = new TableWrapData(TableWrapData.FILL_GRAB);
		layoutData.colspan = 1;
		descriptionLabel.setLayoutData(layoutData);
		display = Display.getDefault();
		descriptionLabel.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		
		//Empty space
		createSpacer(parent, 10, 1);
	}
	
	private void createSearchPathSection(Composite parent) {
		Section section = fToolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);

		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		section.setLayout(new TableWrapLayout());
		section.setText(Messages.IBMiCompoundDependencyBuildConfigurationEditor_SearchPathSectionTitle);
		section.setDescription(Messages.IBMiCompoundDependencyBuildConfigurationEditor_SearchPathSectionDescription);

		// Client area for the search path selection
		Composite composite = fToolkit.createComposite(section);
		composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 5;
		layout.horizontalSpacing = 10;
		// The label, name field, Browse button and Clear button share a single row.
		composite.setLayout(layout);
		section.setClient(composite);

		// Search path selection field
		fToolkit.createLabel(composite, Messages.IBMiCompoundDependencyBuildConfigurationEditor_SearchPathLabel);
		// The property holds a search path item UUID, or is empty when none is set.
		String searchPathProperty = fBuildDefinitionWorkingCopy.getPropertyValue("com.ibm.team.enterprise.ibmi.build.searchPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String textContents = ""; //$NON-NLS-1$
		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
		// An empty property skips the repository lookup and leaves the field blank.
		if (!searchPathProperty.isEmpty()) {
			try {
				
				// Build name information from the search path UUID
				ISearchPath searchPath = (ISearchPath)client.findSystemDefinition(searchPathProperty, null, ISearchPath.ITEM_TYPE, null);
				// A null result means the stored value no longer resolves, so a missing-path
				// message is shown instead; being non-empty, it still enables Clear.
				if (searchPath != null) {
					textContents = searchPath.getName();
					if (searchPath.isArchived()) {
						textContents +=  Messages.SystemDefinition_ARCHIVED_SUFFIX;
					}
				} else {
					
					// UUID for the path is invalid
					textContents = Messages.IBMiCompoundDependencyBuildConfigurationEditor_MissingSearchPath;
				}
			} catch (Exception e) {
				// A lookup failure is printed and the field stays empty, so Clear starts disabled.
				e.printStackTrace();
			}
		}
		
		fSearchPathText = fToolkit.createText(composite, textContents, SWT.NONE);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
		fSearchPathText.setLayoutData(layoutData);
		// Not editable, so Browse and Clear are the only ways to change the value, and each keeps
		// the text and the UUID property in step.
		fSearchPathText.setEditable(false);
		// The tooltip and the decorator both show the description message bound with the property
		// key.
		String searchPathHover = NLS.bind(Messages.FileAgentJazzScmConfigurationEditor_BUILD_PROPERTY_DESC, "com.ibm.team.enterprise.ibmi.build.searchPath"); //$NON-NLS-1$
		fSearchPathText.setToolTipText(searchPathHover);
		addControlDecorator(fSearchPathText, searchPathHover, SWT.RIGHT);
		
		fSearchPathBrowseButton = fToolkit.createButton(composite, Messages.EnterpriseBuildUI_BUTTON_BROWSE, SWT.PUSH);
		fSearchPathBrowseButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
				// NOT USED
			}
			
			public void widgetSelected(SelectionEvent event) {
				try {
					SearchPathSelectionDialog dialog = new SearchPathSelectionDialog(getSite().getShell(),
							getTeamRepository(), null);
					// Only OK changes anything: the name goes to the field and the item's UUID to
					// the property; a cancelled dialog leaves both untouched.
					if (dialog.open() == Window.OK) {
						ISystemDefinition searchPath = dialog.getSelectedSystemDefinition();
						String searchPathName = searchPath.getName();
						fSearchPathText.setText(searchPathName);
						fBuildDefinitionWorkingCopy.setProperty("com.ibm.team.enterprise.ibmi.build.searchPath", searchPath.getItemId().getUuidValue()); //$NON-NLS-1$
						setDirty(true);
					}
					// Runs after either outcome, recomputing Clear's enablement from the field
					// text.
					updateSearchPathButtonEnablement();
				} catch (TeamRepositoryException e) {
					// A TeamRepositoryException from this block is printed; if it occurs before
					// setProperty, the property keeps its old value.
					e.printStackTrace();
				}
			}
		});
		
		fSearchPathClearButton = fToolkit.createButton(composite, Messages.BUILD_CLEAR_BUTTON_LABEL, SWT.PUSH);
		fSearchPathClearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				fSearchPathText.setText("");
				// Clearing empties both the displayed name and the stored UUID.
				fBuildDefinitionWorkingCopy.setProperty("com.ibm.team.enterprise.ibmi.build.searchPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
				setDirty(true);
				updateSearchPathButtonEnablement();
			}
		});
		
		// Must follow creation of fSearchPathClearButton, which updateSearchPathButtonEnablement
		// dereferences; sets the starting state from the loaded name.
		updateSearchPathButtonEnablement();
	}

	private void updateSearchPathButtonEnablement() {
		// Clear is enabled whenever the field shows any text, including the missing-path message,
		// so a stale UUID can still be removed.
		fSearchPathClearButton.setEnabled(!fSearchPathText.getText().isEmpty());
	}
	
	@Override
	protected Section createPersonalBuildDefaultsSection(Composite parent, FormToolkit toolkit) {
		Section section = super.createPersonalBuildDefaultsSection(parent, toolkit);
		// The checkbox is placed inside the client composite of the section built by the
		// superclass, after its existing controls.
		final Button appendLibraries = fToolkit.createButton(
				(Composite) section.getClient(), 
				com.ibm.team.enterprise.build.common.Messages.EnterpriseRequestDialogOption_APPEND_LOAD_OBJECT_LIBRARIES,
				SWT.CHECK);
		appendLibraries.setLayoutData(new TableWrapData());
		// Defaults to true when the property is unset, so the box starts ticked.
		appendLibraries.setSelection(Boolean.parseBoolean(fBuildDefinitionWorkingCopy.getPropertyValue("com.ibm.team.enterprise.ibmi.build.AppendLoadObjLibraries", Boolean.TRUE.toString()))); //$NON-NLS-1$
		appendLibraries.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stores "true" or "false" from the current selection.
				fBuildDefinitionWorkingCopy.setProperty("com.ibm.team.enterprise.ibmi.build.AppendLoadObjLibraries", Boolean.toString(appendLibraries.getSelection())); //$NON-NLS-1$
				setDirty(true);
			}
		});
		return section;
	}

	
	@Override
	protected Class<? extends IPlatformObject> getPlatform() {
		// Reports IIBMiPlatformObject as this editor's platform type.
		return IIBMiPlatformObject.class;
	}	
	
}
