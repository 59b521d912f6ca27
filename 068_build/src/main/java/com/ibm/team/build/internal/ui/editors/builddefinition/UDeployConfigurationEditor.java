/*
 * Builds the form page that edits a build definition's uDeploy configuration element, and ties
 * each widget to a configuration property so that edits go straight into the working copy.
 * setWorkingCopy must run before createContent, because every field reads its starting value from
 * fWorkingCopy. createContent must finish before enableFields or validate run, because both touch
 * every widget field. Each text or radio change stores the value, marks the editor dirty and
 * reruns validate, which reports missing required values only while the enable checkbox is on.
 * Test Connection copies the form values on the UI thread, then a background Job calls
 * TestConnectionClient against the server's /rest/state path and appends each step to a read-only
 * text area.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.common.builddefinition.PasswordType;
import com.ibm.team.build.common.builddefinition.UDeployConfigurationElement;
import com.ibm.team.build.common.builddefinition.UDeployConfigurationElement.TriggerPolicy;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.PasswordHelper;
import com.torrotix.ud.client.TestConnectionClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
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

public class UDeployConfigurationEditor extends BasicConfigurationElementEditor {
	
	/**
	 * The version field's description includes this through NLS.bind, so the user sees the build
	 * label variable as the suggested value.
	 */
	public static final String DEFAULT_VERSION = "${buildLabel}";
	/**
	 * Takes the form label=url: a localized label, an equals sign, then a link to the build result
	 * built from the repository address and the build result UUID variables. The links field's
	 * description includes it through NLS.bind.
	 */
	public static final String DEFAULT_LINKS = BuildDefinitionEditorMessages.UDeployConfigurationEditor_LINKS_DEFAULT_VALUE_BUILD_RESULT_LABEL +
			"=${repositoryAddress}resource/itemOid/com.ibm.team.build.BuildResult/${buildResultUUID}";
	
	/**
	 * createContent and its helpers assign all these widgets. enableFields, validate and
	 * testConnection dereference them without null checks, so they may run only after the content
	 * exists.
	 */
	protected Button fEnabledButton;
	protected Button fTriggerPolicyAlwaysButton;
	protected Button fTriggerPolicyNoErrorsButton;
	protected Button fTriggerPolicyNoWarningsButton;
	protected Button fAbortOnIncompleteActivityEnabledButton;
	protected Button fPersonalBuildsEnabledButton;
	protected Text fServerURIText;
	protected Text fUserText;
	protected Button fPasswordButton;
	protected Text fPasswordText;
	protected Button fPasswordFileButton;
	protected Text fPasswordFileText;
	protected Text fTestConnectionText;
	protected Button fTestConnectionButton;
	protected Text fComponentText;
	protected Text fVersionText;
	protected Text fBaseDirectoryText;
	protected Text fIncludeFilesText;
	protected Text fExcludeFilesText;
	protected Text fPropertiesText;
	protected Text fLinksText;
	protected Button fProcessEnabledButton;
	protected Text fApplicationText;
	protected Text fEnvironmentText;
	protected Text fProcessText;
	/**
	 * Vertical gap between rows. Spacer calls pass it with a span of 3 in the server section and 2
	 * in the publish and deploy sections.
	 */
	private static final int SPACER_HEIGHT = 10;
	/**
	 * Inserted into the password file field's description, which tells the user which command
	 * creates the file.
	 */
	private static final String JBE_CREATE_PASSWORD_FILE = "jbe -createPasswordFile"; //$NON-NLS-1$
	
	public UDeployConfigurationEditor(String elementId, String title) {
		super(elementId, title);
	}
	
	@Override
	public void setWorkingCopy(IBuildDefinition buildDefinition) {
		// The base class is called first so that fWorkingCopy is set before the property reads and
		// writes below.
		super.setWorkingCopy(buildDefinition);
		
		String currentValue = getConfigProperty("team.udeploy.baseDirectory", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// An empty base directory gets a default. A new definition that has the Jazz SCM element
		// gets "${team.scm.fetchDestination}" from the format call, so it publishes from the SCM
		// fetch location. Every other case gets ".".
		if( currentValue.isEmpty() ) {
			String baseDirectory = "."; //$NON-NLS-1$
			
			if( fWorkingCopy.isNewItem() ) {
				IBuildConfigurationElement jazzScmConfigurationElement = fWorkingCopy.getConfigurationElement("com.ibm.team.build.jazzscm"); //$NON-NLS-1$
				if( jazzScmConfigurationElement != null ) {
					baseDirectory = String.format("${%s}", "team.scm.fetchDestination"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			setConfigProperty("team.udeploy.baseDirectory", baseDirectory); //$NON-NLS-1$
		}
		
		// On an existing definition, the personal builds property is marked as not editable
		// through the generic property editor, so only the checkbox in this page changes it. A
		// null check covers definitions that lack the property.
		if( !fWorkingCopy.isNewItem() ) {
			IBuildProperty property = fWorkingCopy.getProperty("team.udeploy.personalBuilds"); //$NON-NLS-1$
			if (property != null) {
				property.setGenericEditAllowed(false);
			}
		}
	}

	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
        // Two equal-width columns. The trigger, publish and deploy sections span both columns (the
        // last constructor argument is 2), and the server and test connection sections sit side by
        // side with span 1.
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
        layout.horizontalSpacing = 10;
        parent.setLayout(layout);
		
		// Trigger Options group
		Section triggerSection = createSection(parent, BuildDefinitionEditorMessages.UDeployConfigurationEditor_TRIGGER_SECTION_TITLE, BuildDefinitionEditorMessages.UDeployConfigurationEditor_TRIGGER_SECTION_DESC, false);
		Composite triggerComposite = (Composite) triggerSection.getClient();
		triggerSection.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL_GRAB, 1, 2));
		createTriggerWidgets(triggerComposite);
		
		// Server group
		Section serverSection = createSection(parent, BuildDefinitionEditorMessages.UDeployConfigurationEditor_SERVER_SECTION_TITLE, BuildDefinitionEditorMessages.UDeployConfigurationEditor_SERVER_SECTION_DESC, false, 3);
		Composite serverComposite = (Composite) serverSection.getClient();
		serverSection.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL_GRAB, 1, 1));
		createServerWidgets(serverComposite);
		
		// Test Connection group
		Section testConnectionSection = createSection(parent, BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_SECTION_TITLE, BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_SECTION_DESC, false);
		Composite testConnectionComposite = (Composite) testConnectionSection.getClient();
		testConnectionSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
		createTestConnectionWidgets(testConnectionComposite);
		
		// Publish group
		Section publishSection = createSection(parent, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PUBLISH_SECTION_TITLE, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PUBLISH_SECTION_DESC, false);
		Composite publishComposite = (Composite) publishSection.getClient();
		publishSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 2));
		createPublishWidgets(publishComposite);
		
		// Deploy group
		Section processSection = createSection(parent, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PROCESS_SECTION_TITLE, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PROCESS_SECTION_DESC, false);
		Composite processComposite = (Composite) processSection.getClient();
		processSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 2));
		createProcessWidgets(processComposite);
		
		// This must come after every create call, because enableFields touches every widget. The
		// initial enabled state follows the stored enable checkbox.
		enableFields(fEnabledButton.getSelection());
	}
	
	private void createTriggerWidgets(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		
		// The master switch. Its listener cascades the enabled state to every other control on the
		// page.
		fEnabledButton = createConfigPropertyCheckboxField(parent, "team.udeploy.enabled", true, BuildDefinitionEditorMessages.UDeployConfigurationEditor_ENABLED_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_ENABLED_TEXT, null, true); //$NON-NLS-1$
		fEnabledButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableFields(fEnabledButton.getSelection());
			}
		});

		toolkit.createLabel(parent, BuildDefinitionEditorMessages.UDeployConfigurationEditor_TIGGER_POLICY_LABEL);
		
		Composite triggerPolicyComposite = new Composite(parent, SWT.NONE);
		triggerPolicyComposite.setLayout( new TableWrapLayout() );
		// ALWAYS is the fallback for an empty stored value and for a name that
		// TriggerPolicy.valueOf rejects (it matches case-sensitively), so one radio starts
		// selected even if the stored text is bad.
		TriggerPolicy triggerPolicy = TriggerPolicy.ALWAYS;
		String triggerPolicyValue = getConfigProperty("team.udeploy.triggerPolicy", UDeployConfigurationElement.TriggerPolicy.ALWAYS.name()); //$NON-NLS-1$
		if( triggerPolicyValue.length() > 0 ) {
			try {
				triggerPolicy = TriggerPolicy.valueOf(triggerPolicyValue);
			} catch(IllegalArgumentException e) {
				// Do nothing, default value is set above
			}
		}

		fTriggerPolicyAlwaysButton = toolkit.createButton(triggerPolicyComposite, BuildDefinitionEditorMessages.UDeployConfigurationEditor_TRIGGER_POLICY_ALWAYS_LABEL, SWT.RADIO);
		// The enum is attached as widget data, and the listener writes its name(), so the stored
		// string always round-trips through valueOf above.
		fTriggerPolicyAlwaysButton.setData(TriggerPolicy.ALWAYS);
		fTriggerPolicyAlwaysButton.setSelection( triggerPolicy.equals(TriggerPolicy.ALWAYS) );
		fTriggerPolicyAlwaysButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT fires selection events on the radio being deselected as well as on the one
				// being selected. This check makes only the newly chosen button write the
				// property.
				if (fTriggerPolicyAlwaysButton.getSelection()) {
					setConfigProperty("team.udeploy.triggerPolicy", ((TriggerPolicy)fTriggerPolicyAlwaysButton.getData()).name()); //$NON-NLS-1$
					setDirty(true);
					validate();
				}
			}
		});
		
		fTriggerPolicyNoErrorsButton = toolkit.createButton(triggerPolicyComposite, BuildDefinitionEditorMessages.UDeployConfigurationEditor_TRIGGER_POLICY_NO_ERRORS_LABEL, SWT.RADIO);
		fTriggerPolicyNoErrorsButton.setData(TriggerPolicy.NO_ERRORS);
		fTriggerPolicyNoErrorsButton.setSelection( triggerPolicy.equals(TriggerPolicy.NO_ERRORS) );
		fTriggerPolicyNoErrorsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fTriggerPolicyNoErrorsButton.getSelection()) {
					setConfigProperty("team.udeploy.triggerPolicy", ((TriggerPolicy)fTriggerPolicyNoErrorsButton.getData()).name()); //$NON-NLS-1$
					setDirty(true);
					validate();
				}
			}
		});
		
		fTriggerPolicyNoWarningsButton = toolkit.createButton(triggerPolicyComposite, BuildDefinitionEditorMessages.UDeployConfigurationEditor_TRIGGER_POLICY_NO_WARNINGS_LABEL, SWT.RADIO);
		fTriggerPolicyNoWarningsButton.setData(TriggerPolicy.NO_WARNINGS);
		fTriggerPolicyNoWarningsButton.setSelection( triggerPolicy.equals(TriggerPolicy.NO_WARNINGS) );
		fTriggerPolicyNoWarningsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fTriggerPolicyNoWarningsButton.getSelection()) {
					setConfigProperty("team.udeploy.triggerPolicy", ((TriggerPolicy)fTriggerPolicyNoWarningsButton.getData()).name()); //$NON-NLS-1$
					setDirty(true);
					validate();
				}
			}
		});

		fAbortOnIncompleteActivityEnabledButton = createConfigPropertyCheckboxField(parent, "team.udeploy.abortOnIncompleteActivityEnabled", false, BuildDefinitionEditorMessages.UDeployConfigurationEditor_ABORT_ON_INCOMPLETE_ACTIVITY_ENABLED_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_ABORT_ON_INCOMPLETE_ACTIVITY_ENABLED_TEXT, null, true); //$NON-NLS-1$
		// Unlike the other checkboxes, this uses createPropertyCheckboxField. setWorkingCopy reads
		// the same name through getProperty rather than through configuration properties.
		fPersonalBuildsEnabledButton = createPropertyCheckboxField(parent, "team.udeploy.personalBuilds", false, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PERSONAL_BUILDS_ENABLED_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PERSONAL_BUILDS_ENABLED_TEXT, null, true); //$NON-NLS-1$
	}

	private void createServerWidgets(Composite serverComposite) {
		// Server URI
		fServerURIText = createConfigPropertyTextField(serverComposite, "team.udeploy.serverURI", BuildDefinitionEditorMessages.UDeployConfigurationEditor_SERVER_URI_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_SERVER_URI_DESC, true, 2); //$NON-NLS-1$
		createSpacer(serverComposite, SPACER_HEIGHT, 3);
		
		// User
		fUserText = createConfigPropertyTextField(serverComposite, "team.udeploy.userName", BuildDefinitionEditorMessages.UDeployConfigurationEditor_USER_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_USER_DESC, true, 2); //$NON-NLS-1$
		createSpacer(serverComposite, SPACER_HEIGHT, 3);
		
		// Password Type
		PasswordType passwordType = getPasswordType();
		
		// Password
		fPasswordText = createPasswordRadioTextField(serverComposite, "team.udeploy.password", PasswordType.PASSWORD, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PASSWORD_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PASSWORD_DESC, SWT.PASSWORD, passwordType); //$NON-NLS-1$
		createSpacer(serverComposite, SPACER_HEIGHT, 3);
		
		// Password File
		fPasswordFileText = createPasswordRadioTextField(serverComposite, "team.udeploy.passwordFile", PasswordType.PASSWORD_FILE, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PASSWORD_FILE_LABEL, NLS.bind(BuildDefinitionEditorMessages.UDeployConfigurationEditor_PASSWORD_FILE_DESC, JBE_CREATE_PASSWORD_FILE), SWT.SINGLE, passwordType); //$NON-NLS-1$
		createSpacer(serverComposite, SPACER_HEIGHT, 3);
		// The text fields are enabled here rather than in the helper, because the listeners and
		// this code need both fields to exist before either one is toggled.
		fPasswordText.setEnabled(passwordType == PasswordType.PASSWORD);
		fPasswordFileText.setEnabled(passwordType == PasswordType.PASSWORD_FILE);
	}
	
	/**
	 * Creates one row of a radio, a label and a text field, followed by a spacer and a
	 * description. It records the radio in fPasswordButton or fPasswordFileButton according to
	 * passwordType. A selected radio stores its type's name as team.udeploy.passwordType and
	 * enables only its own text field.
	 */
	private Text createPasswordRadioTextField(Composite parent, final String propertyName, PasswordType passwordType, String labelText, String description, int style, PasswordType init) {
		
		FormToolkit toolkit = getManagedForm().getToolkit();
		
		final Button button = toolkit.createButton(parent, null, SWT.RADIO);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same check as for the trigger radios: deselection events are ignored, so
				// only the chosen type is stored.
				if (button.getSelection()) {
					PasswordType data = (PasswordType)button.getData();
					setConfigProperty("team.udeploy.passwordType", data.name()); //$NON-NLS-1$

					// Enable/disable text fields
					fPasswordText.setEnabled(data == PasswordType.PASSWORD);
					fPasswordFileText.setEnabled(data == PasswordType.PASSWORD_FILE);
					
					setDirty(true);
					validate();
				}
			}

		});
		// Selection and data are set after the listener is added. Setting selection in code does
		// not fire SWT selection events, so nothing is stored or marked dirty here.
		button.setSelection(init.equals(passwordType));
		button.setData(passwordType);
		button.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP));
		if( passwordType == PasswordType.PASSWORD ) {
			fPasswordButton = button;
		} else {
			fPasswordFileButton = button;
		}
		

		// The starting text comes straight from the working copy under this element's id. A
		// missing property shows as an empty field.
		String password = fWorkingCopy.getConfigurationPropertyValue(getId(), propertyName, ""); //$NON-NLS-1$
		
		Label label = toolkit.createLabel(parent, labelText);
		label.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP));
		label.setVisible(true);
		
		final Text passwordText = toolkit.createText(parent, password, style);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB);
		passwordText.setLayoutData(layoutData);
		
		// A spacer of span 2 fills the radio and label cells, so the description lines up under
		// the text field in the third cell.
		createSpacer(parent, SWT.DEFAULT, 2);
		
		Label descripLabel = toolkit.createLabel(parent, description, SWT.WRAP);
		descripLabel.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		descripLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));

		passwordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// validate reads the widget text rather than the stored property, so calling it
				// before the property is written still sees the new text.
				validate();
				// The value is stored trimmed, so leading or trailing spaces typed in a password
				// or path are not saved.
				final String propertyValue = passwordText.getText().trim();
				fWorkingCopy.setConfigurationProperty(getId(), propertyName, propertyValue);
				setDirty(true);
			}
		});
		
		return passwordText;
	}
	
	/**
	 * Falls back to PASSWORD when valueOf rejects the stored string. The same method feeds both
	 * the initial radio state and testConnection.
	 */
	private PasswordType getPasswordType() {
		PasswordType passwordType = PasswordType.PASSWORD;
		String propertyValue = getConfigProperty("team.udeploy.passwordType", PasswordType.PASSWORD.name()); //$NON-NLS-1$
		try {
			passwordType = PasswordType.valueOf(propertyValue);
		} catch (IllegalArgumentException e) {
			// Do nothing. Default value remains.
		}
		return passwordType;
	}
	
	private void createTestConnectionWidgets(Composite testConnectionComposite) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		
		Composite childComposite = toolkit.createComposite(testConnectionComposite);
		childComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));

		childComposite.setLayout( new TableWrapLayout() );
		// Multi-line, wrapping, read-only output area
		fTestConnectionText = toolkit.createText(childComposite, null, 524874);
		fTestConnectionText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 40, 1));
		fTestConnectionButton = toolkit.createButton(childComposite, BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_BUTTON, SWT.PUSH );
		fTestConnectionButton.setLayoutData(new TableWrapData());
		fTestConnectionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The heavy work runs in a Job, so clicking returns at once. The button stays
				// disabled until the job ends.
				testConnection();
			}
		});
	}

	private void createPublishWidgets(Composite publishComposite) {
		
		// Component
		fComponentText = createConfigPropertyTextField(publishComposite, "team.udeploy.component", BuildDefinitionEditorMessages.UDeployConfigurationEditor_COMPONENT_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_COMPONENT_DESC, true); //$NON-NLS-1$
		createSpacer(publishComposite, SPACER_HEIGHT, 2);
		
		// Version
		fVersionText = createConfigPropertyTextField(publishComposite, "team.udeploy.version", BuildDefinitionEditorMessages.UDeployConfigurationEditor_VERSION_LABEL, NLS.bind(BuildDefinitionEditorMessages.UDeployConfigurationEditor_VERSION_DESC, DEFAULT_VERSION), true); //$NON-NLS-1$
		createSpacer(publishComposite, SPACER_HEIGHT, 2);
		
		// Base Directory
		fBaseDirectoryText = createConfigPropertyTextField(publishComposite, "team.udeploy.baseDirectory", BuildDefinitionEditorMessages.UDeployConfigurationEditor_BASE_DIRECTORY_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_BASE_DIRECTORY_DESC, true); //$NON-NLS-1$
		createSpacer(publishComposite, SPACER_HEIGHT, 2);
		
		// Include files
		fIncludeFilesText = createConfigPropertyTextField(publishComposite, "team.udeploy.includeFiles", BuildDefinitionEditorMessages.UDeployConfigurationEditor_INCLUDE_FILES_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_INCLUDE_FILES_DESC, true, 100, SWT.MULTI | SWT.V_SCROLL ); //$NON-NLS-1$
		// Multi-line texts would otherwise take Tab as input. This listener lets Tab move focus
		// out of the field.
		fIncludeFilesText.addTraverseListener(createTabOutTraverseListener());
		createSpacer(publishComposite, SPACER_HEIGHT, 2);
		
		// Exclude files
		fExcludeFilesText = createConfigPropertyTextField(publishComposite, "team.udeploy.excludeFiles", BuildDefinitionEditorMessages.UDeployConfigurationEditor_EXCLUDE_FILES_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_EXCLUDE_FILES_DESC, true, 100, SWT.MULTI | SWT.V_SCROLL ); //$NON-NLS-1$
		fExcludeFilesText.addTraverseListener(createTabOutTraverseListener());
		createSpacer(publishComposite, SPACER_HEIGHT, 2);
		
		// Properties
		fPropertiesText = createConfigPropertyTextField(publishComposite, "team.udeploy.properties", BuildDefinitionEditorMessages.UDeployConfigurationEditor_PROPERTIES_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PROPERTIES_DESC, true, 100, SWT.MULTI | SWT.V_SCROLL ); //$NON-NLS-1$
		fPropertiesText.addTraverseListener(createTabOutTraverseListener());
		createSpacer(publishComposite, SPACER_HEIGHT, 2);
		
		// Links
		fLinksText = createConfigPropertyTextField(publishComposite, "team.udeploy.links", BuildDefinitionEditorMessages.UDeployConfigurationEditor_LINKS_LABEL, NLS.bind(BuildDefinitionEditorMessages.UDeployConfigurationEditor_LINKS_DESC, DEFAULT_LINKS), true, 100, SWT.MULTI | SWT.V_SCROLL ); //$NON-NLS-1$
		fLinksText.addTraverseListener(createTabOutTraverseListener());
		createSpacer(publishComposite, SPACER_HEIGHT, 2);
	}
	
	private TraverseListener createTabOutTraverseListener() {
		// Only forward Tab traversal is changed. Other traversal keys keep SWT's default handling.
		return new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT)
					// without this, the tab key will simply insert tabs in to the text view
					e.doit = true;
			}
		};
	}
	
	private void createProcessWidgets(Composite deployComposite) {

		// Enable process
		fProcessEnabledButton = createConfigPropertyCheckboxField( deployComposite, "team.udeploy.deployEnabled", false, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PROCESS_ENABLED_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PROCESS_ENABLED_TEXT, null, true ); //$NON-NLS-1$
		fProcessEnabledButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final boolean processEnabled = fProcessEnabledButton.getSelection();
				// Stores the flag as the text "true" or "false", then enables or disables the
				// three process fields to match.
				setConfigProperty("team.udeploy.deployEnabled", Boolean.toString(processEnabled)); //$NON-NLS-1$
				enableProcessFields(processEnabled);
				setDirty(true);
			}
		});

		// Application
		fApplicationText = createConfigPropertyTextField(deployComposite, "team.udeploy.application", BuildDefinitionEditorMessages.UDeployConfigurationEditor_APPLICATION_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_APPLICATION_DESC, true); //$NON-NLS-1$
		createSpacer(deployComposite, SPACER_HEIGHT, 2);
		
		// Environment
		fEnvironmentText = createConfigPropertyTextField(deployComposite, "team.udeploy.environment", BuildDefinitionEditorMessages.UDeployConfigurationEditor_ENVIRONMENT_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_ENVIRONMENT_DESC, true); //$NON-NLS-1$
		createSpacer(deployComposite, SPACER_HEIGHT, 2);
		
		// Process
		fProcessText = createConfigPropertyTextField(deployComposite, "team.udeploy.process", BuildDefinitionEditorMessages.UDeployConfigurationEditor_PROCESS_LABEL, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PROCESS_DESC, true); //$NON-NLS-1$
	}

	protected void testConnection() {
		// Disabled first so that a second click cannot start a parallel test. The cancel path
		// below and the job's finally block turn it back on.
		fTestConnectionButton.setEnabled(false);
		
		// With a password file, the file is read from the machine that runs this editor, and the
		// user must confirm that before the test goes on.
		if( fPasswordFileButton.getSelection() ) {
			boolean ok = MessageDialog.openConfirm(fServerURIText.getShell(), BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_PASSWORD_FILE_DIALOG_TITLE, BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_PASSWORD_FILE_DIALOG_CONFIRM);
			if( !ok ) {
				fTestConnectionButton.setEnabled(true);
				return;
			}
		}
		
		// setText clears the output of any earlier run before the new one starts.
		this.fTestConnectionText.setText(BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_REQUESTED + '\n');
	
		// SWT widgets may be read only on the UI thread, so all inputs are copied into finals here
		// before the Job runs on a worker thread. passwordType comes from the stored property,
		// which the radio listener keeps in step with the selected radio.
		final String serverURI = fServerURIText.getText().trim();
		final String user = fUserText.getText().trim();
		final PasswordType passwordType = getPasswordType();
		final String pass = fPasswordText.getText().trim();
		final File passwordFile = new File(fPasswordFileText.getText().trim());
		final Job job = new Job(BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_JOB_NAME) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				try {
					// -1 means that no HTTP status was received, because the password was missing
					// or the request threw. The result checks below then report failure.
					int statusCode = -1;
					
					String password = null;
					if( passwordType == PasswordType.PASSWORD ) {
						password = pass;
					} else {
						// readPasswordFile returns null after writing its own message, and a null
						// password skips the request entirely.
						password = readPasswordFile();
					}
					
					if( password != null ) {
						try {
							final URI uri = new URI(serverURI);
							final String uriString = uri.resolve("/rest/state").toASCIIString(); //$NON-NLS-1$
	
							// The URL object is built only so that a malformed address fails with
							// MalformedURLException and gets reported by the catch below.
							@SuppressWarnings("unused")
							URL url = new URL(uriString);
							
							appendTestConnectionText(String.format("GET %s", uriString)); //$NON-NLS-1$
					
							TestConnectionClient testConnectionClient = new TestConnectionClient(uri, user, password);
							try {
								statusCode = testConnectionClient.getState();
								
							} catch (ClientProtocolException e) {
								appendTestConnectionText(BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_PROTOCOL_EXCEPTION);
							} catch (Exception e) {
								appendTestConnectionText(e.getLocalizedMessage());
							}
						} catch (URISyntaxException e) {
							appendTestConnectionText(e.getLocalizedMessage());
						} catch (MalformedURLException e) {
							appendTestConnectionText(e.getLocalizedMessage());
						} 
					}
					
					boolean ok = false;
					if( statusCode != -1 ) {
						// The reason phrase comes from HttpCore's English catalog, for example 401
						// gives "Unauthorized". A code with no phrase yields null, which is
						// skipped.
						appendTestConnectionText(EnglishReasonPhraseCatalog.INSTANCE.getReason(statusCode, Locale.getDefault()));
						// Integer division groups any 2xx as success: 204 / 100 = 2. For 401 an
						// extra unauthorized hint is shown. Any other code just ends in the failed
						// message.
						if( statusCode/100 == 2 ) {
							ok = true;
						} else if( statusCode == HttpURLConnection.HTTP_UNAUTHORIZED ) {
							appendTestConnectionText(BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_UNAUTHORIZED);
						}
					}
					
					if( ok ) {
						appendTestConnectionText(BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_SUCCEEDED);
					} else {
						appendTestConnectionText(BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_FAILED);
					}
				} finally {
					// This runs even when an unchecked exception escapes, so the button cannot
					// stay disabled. The disposed check covers an editor closed while the job was
					// running.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							if( !fTestConnectionButton.isDisposed() ) {
								fTestConnectionButton.setEnabled(true);
							}
						}
					});
				}
				
				// The job always reports OK. Success or failure is shown only in the output text,
				// never through the job's status.
				return Status.OK_STATUS;
			}

			// FileNotFoundException must be caught before IOException, which is its superclass.
			// Otherwise the more specific not-found message would never appear.
			private String readPasswordFile() {
				String readPassword = null;
				try {
					readPassword = PasswordHelper.getPassword(passwordFile);
				} catch (FileNotFoundException e) {
					appendTestConnectionText(NLS.bind(BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_PASSWORD_FILE_NOT_FOUND, passwordFile.getAbsolutePath()));
				} catch (IOException e) {
					appendTestConnectionText(NLS.bind(BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_PASSWORD_FILE_INVALID, passwordFile.getAbsolutePath()));
				} catch (IllegalArgumentException e) {
					appendTestConnectionText(NLS.bind(BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_PASSWORD_FILE_INVALID, passwordFile.getAbsolutePath()));
				} catch (Exception e) {
					appendTestConnectionText(NLS.bind(BuildDefinitionEditorMessages.UDeployConfigurationEditor_TEST_CONNECTION_PASSWORD_FILE_ERROR, passwordFile.getAbsolutePath()));
				}
				return readPassword;
			}
			
			// syncExec blocks the worker until the UI thread has appended the line, so messages
			// show in call order. Null text is ignored, and a disposed widget after the editor
			// closes is skipped.
			private void appendTestConnectionText(final String text) {
				if( text != null ) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							if( !fTestConnectionText.isDisposed() ) {
								fTestConnectionText.append(text + "\n");
							}
						}
					});
				}
			}
		};
		job.schedule();
	}

	/**
	 * Each text field tied to a password radio is enabled only when the page is enabled and its
	 * radio is selected. Likewise the process fields need both the page and the deploy checkbox,
	 * so turning the page back on restores the earlier sub-state.
	 */
	private void enableFields(boolean uDeployEnabled) {
		fTriggerPolicyAlwaysButton.setEnabled(uDeployEnabled);
		fTriggerPolicyNoErrorsButton.setEnabled(uDeployEnabled);
		fTriggerPolicyNoWarningsButton.setEnabled(uDeployEnabled);
		fAbortOnIncompleteActivityEnabledButton.setEnabled(uDeployEnabled);
		fPersonalBuildsEnabledButton.setEnabled(uDeployEnabled);
		fServerURIText.setEnabled(uDeployEnabled);
		fUserText.setEnabled(uDeployEnabled);
		fPasswordButton.setEnabled(uDeployEnabled);
		fPasswordText.setEnabled(uDeployEnabled && fPasswordButton.getSelection());
		fPasswordFileButton.setEnabled(uDeployEnabled);
		fPasswordFileText.setEnabled(uDeployEnabled && fPasswordFileButton.getSelection());
		fTestConnectionText.setEnabled(uDeployEnabled);
		fTestConnectionButton.setEnabled(uDeployEnabled);
		fComponentText.setEnabled(uDeployEnabled);
		fVersionText.setEnabled(uDeployEnabled);
		fBaseDirectoryText.setEnabled(uDeployEnabled);
		fIncludeFilesText.setEnabled(uDeployEnabled);
		fExcludeFilesText.setEnabled(uDeployEnabled);
		fPropertiesText.setEnabled(uDeployEnabled);
		fLinksText.setEnabled(uDeployEnabled);
		fProcessEnabledButton.setEnabled(uDeployEnabled);
		enableProcessFields( uDeployEnabled && fProcessEnabledButton.getSelection() );
	}
	
	private void enableProcessFields( boolean deployEnabled ) {
		fApplicationText.setEnabled(deployEnabled);
		fEnvironmentText.setEnabled(deployEnabled);
		fProcessText.setEnabled(deployEnabled);
	}

	@Override
	public boolean validate() {
		boolean isValid = true;
		if( fEnabledButton.getSelection() ) {
			if( fServerURIText.getText().trim().isEmpty() ) {
				addErrorMessageForRequiredField(fServerURIText, BuildDefinitionEditorMessages.UDeployConfigurationEditor_SERVER_URI_REQUIRED, fServerURIText);
				isValid = false;
			} else {
				removeMessage(fServerURIText, fServerURIText);
			}
			if( fUserText.getText().trim().isEmpty() ) {
				addErrorMessageForRequiredField(fUserText, BuildDefinitionEditorMessages.UDeployConfigurationEditor_USER_REQUIRED, fUserText);
				isValid = false;
			} else {
				removeMessage(fUserText, fUserText);
			}
			// The unselected password variant has its message removed too, so switching radios
			// clears the error left by the other field.
			if( fPasswordButton.getSelection() ) {
				if( fPasswordText.getText().trim().isEmpty() ) {
					addErrorMessageForRequiredField(fPasswordText, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PASSWORD_REQUIRED, fPasswordText);
					isValid = false;
				} else {
					removeMessage(fPasswordText, fPasswordText);
				}
			} else {
				removeMessage(fPasswordText, fPasswordText);
			}
			if( fPasswordFileButton.getSelection() ) {
				if( fPasswordFileText.getText().trim().isEmpty() ) {
					addErrorMessageForRequiredField(fPasswordFileText, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PASSWORD_FILE_REQUIRED, fPasswordFileText);
					isValid = false;
				} else {
					removeMessage(fPasswordFileText, fPasswordFileText);
				}
			} else {
				removeMessage(fPasswordFileText, fPasswordFileText);
			}
			if( fComponentText.getText().trim().isEmpty() ) {
				addErrorMessageForRequiredField(fComponentText, BuildDefinitionEditorMessages.UDeployConfigurationEditor_COMPONENT_REQUIRED, fComponentText);
				isValid = false;
			} else {
				removeMessage(fComponentText, fComponentText);
			}
			if( fVersionText.getText().trim().isEmpty() ) {
				addErrorMessageForRequiredField(fVersionText, BuildDefinitionEditorMessages.UDeployConfigurationEditor_VERSION_REQUIRED, fVersionText);
				isValid = false;
			} else {
				removeMessage(fVersionText, fVersionText);
			}
			// The application, environment and process fields are required only when deploy is
			// enabled. Otherwise any leftover errors on them are cleared.
			if( fProcessEnabledButton.getSelection() ) {
				if( fApplicationText.getText().trim().isEmpty() ) {
					addErrorMessageForRequiredField(fApplicationText, BuildDefinitionEditorMessages.UDeployConfigurationEditor_APPLICATION_REQUIRED, fApplicationText);
					isValid = false;
				} else {
					removeMessage(fApplicationText, fApplicationText);
				}
				if( fEnvironmentText.getText().trim().isEmpty() ) {
					addErrorMessageForRequiredField(fEnvironmentText, BuildDefinitionEditorMessages.UDeployConfigurationEditor_ENVIRONMENT_REQUIRED, fEnvironmentText);
					isValid = false;
				} else {
					removeMessage(fEnvironmentText, fEnvironmentText);
				}
				if( fProcessText.getText().trim().isEmpty() ) {
					addErrorMessageForRequiredField(fProcessText, BuildDefinitionEditorMessages.UDeployConfigurationEditor_PROCESS_REQUIRED, fProcessText);
					isValid = false;
				} else {
					removeMessage(fProcessText, fProcessText);
				}
			} else {
				removeMessage(fApplicationText, fApplicationText);
				removeMessage(fEnvironmentText, fEnvironmentText);
				removeMessage(fProcessText, fProcessText);
			}
		} else {
			removeMessage(fServerURIText, fServerURIText);
			removeMessage(fUserText, fUserText);
			removeMessage(fPasswordText, fPasswordText);
			removeMessage(fPasswordFileText, fPasswordFileText);
			removeMessage(fComponentText, fComponentText);
			removeMessage(fVersionText, fVersionText);
			removeMessage(fApplicationText, fApplicationText);
			removeMessage(fEnvironmentText, fEnvironmentText);
			removeMessage(fProcessText, fProcessText);
		}
		// The status indicator receives the inverse of the result, so it is set when any check
		// above failed.
		setPageStatusIndicator(!isValid, false);
		return isValid;
	}

	@Override
	public Control getFocusControl() {
		// Focus goes to the server URI field, the first required field.
		return fServerURIText;
	}

	@Override
	protected String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_builddefinitionudeploy"; //$NON-NLS-1$
	}
	
	/**
	 * Reads a property of this editor's configuration element (getId()). The default is returned
	 * when the property is absent.
	 */
	protected String getConfigProperty(String propertyName, String defaultValue) {
		return fWorkingCopy.getConfigurationPropertyValue(getId(), propertyName, defaultValue);
	}
	
	private void setConfigProperty(String propertyName, String propertyValue) {
		fWorkingCopy.setConfigurationProperty(getId(), propertyName, propertyValue);
	}
	
	/**
	 * Creates a labeled single-line text field preloaded from the property and stores each edit
	 * trimmed. When validateTheTextField is true, every keystroke also reruns the whole-page
	 * validate.
	 */
	protected Text createConfigPropertyTextField(Composite parent, final String propertyName, String label, String description, final boolean validateTheTextField, int labelColSpan) {
		final String elementId = getId();
		String str = fWorkingCopy.getConfigurationPropertyValue(elementId, propertyName, ""); //$NON-NLS-1$
		
		final Text text = createLabeledText(parent, label, description, str, labelColSpan);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (validateTheTextField) {
					validate();
				}
				// The stored value is trimmed, but the widget keeps whatever the user typed,
				// spaces included.
				final String propertyValue = text.getText().trim();
				fWorkingCopy.setConfigurationProperty(elementId, propertyName, propertyValue);
				setDirty(true);
			}
		});
		
		return text;
	}
	
	/**
	 * Puts the label in labelColSpan cells, then the text field in one cell. If there is a
	 * description, a spacer of the same span sits under the label so that the grey wrapped
	 * description lines up under the text field.
	 */
	protected Text createLabeledText(Composite parent, String labelText, String description, String textValue, int labelColSpan) {
		FormToolkit toolkit = getManagedForm().getToolkit();

		final Label label = toolkit.createLabel(parent, labelText);
		label.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, labelColSpan));

		Text text = toolkit.createText(parent, textValue, SWT.SINGLE);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB);
		layoutData.maxWidth = 200;	// Keeps the editor from growing too far to the right.
		layoutData.heightHint = SWT.DEFAULT;
		text.setLayoutData(layoutData);
		
		if(description != null){
			createSpacer(parent, SWT.DEFAULT, labelColSpan);	// Create spacer to help layout.
			Label descripLabel = toolkit.createLabel(parent, description, SWT.WRAP);
			descripLabel.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
			descripLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		}
		
		return text;
	}
	
}
