/*
 * Provides the build definition editor section that turns live logging on or off and picks its
 * message level, writing both straight into the working-copy definition. setWorkingCopy must run
 * before createContent, because createContent reads the stored enablement and level from it. Each
 * user change calls validate, which lazily creates a background job that asks the repository for
 * its MQTT broker settings. The job caches whether any broker URL is set and shows a warning while
 * live logging is checked but no broker exists. The cache is cleared on logout and the job is
 * cancelled on dispose.
 */
package com.ibm.team.build.logging.internal.ui.editors;

import com.ibm.team.build.common.logging.ILiveLogMessage;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.editors.builddefinition.BasicConfigurationElementEditor;
import com.ibm.team.build.logging.internal.ui.Messages;
import com.ibm.team.build.logging.ui.LiveLogUIPlugin;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.IMQTTInfoClientLibrary;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.model.MQTTBrokerConfigDTO;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Configuration Editor for enabling/disabling Live Logging Build Engine
 * Configuration Element.
 *
 */
@SuppressWarnings("restriction")
public class LiveLoggingConfigurationEditor extends BasicConfigurationElementEditor {

	/**
	 * Definition being edited; every checkbox and combo change is written into it, and
	 * setDirty(true) flags the editor.
	 */
	private IBuildDefinition fWorkingCopy;
	private Section fLiveLoggingSection;
	private Button fEnablementButton;
	private Combo fLoggingLevelCombo;
	/**
	 * Created on the first validate call that finds a team repository; until then validate does
	 * nothing.
	 */
	private LiveLoggingEnableValidator fConfigValidator;
	private FormToolkit fToolkit;

	public LiveLoggingConfigurationEditor(String elementId, String title) {
		super(elementId, title);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.team.build.internal.ui.editors.builddefinition.BasicConfigurationElementEditor
	 * #createContent(org.eclipse.swt.widgets.Composite,
	 * org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		fToolkit = toolkit;

		parent.setLayout(new TableWrapLayout());
		
		fLiveLoggingSection = createSection(parent, Messages.BuildDefinitionEditor_LIVE_LOGGING_TITLE, Messages.BuildDefinitionEditor_LIVE_LOGGING_DESCRIPTION, false, 1);
		fLiveLoggingSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
		Composite composite = fToolkit.createComposite(fLiveLoggingSection);
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		composite.setLayoutData(layoutData);
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		fEnablementButton = fToolkit.createButton(composite, Messages.BuildDefinitionEditor_LIVE_LOGGING_CHECKBOX_LABEL, SWT.CHECK);
		fEnablementButton.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 1));
		// Boolean.valueOf yields true only for "true" in any letter case, so a missing property,
		// which defaults to "false", or any other text leaves the box unchecked.
		boolean enableLifeLogging = Boolean.valueOf(fWorkingCopy.getConfigurationPropertyValue("com.ibm.team.build.logging.ILiveLogBuildConfigurationElement", "com.ibm.team.build.logging", "false")).booleanValue(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fEnablementButton.setSelection(enableLifeLogging);
		fEnablementButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validate();
				boolean selected = fEnablementButton.getSelection();
				fWorkingCopy.setConfigurationProperty("com.ibm.team.build.logging.ILiveLogBuildConfigurationElement", "com.ibm.team.build.logging", Boolean.toString(selected)); //$NON-NLS-1$ //$NON-NLS-2$
				// The level combo is usable only while live logging is checked, here and at
				// creation time.
				fLoggingLevelCombo.setEnabled(selected);
				setDirty(true);
			}
		});
		Label logLevelLabel = fToolkit.createLabel(composite,Messages.BuildDefinitionEditor_LIVE_LOGGING_COMBOLEVEL_LABEL);
		layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		layoutData.indent = 18;
		logLevelLabel.setLayoutData(layoutData);
		fLoggingLevelCombo = new Combo(composite, SWT.READ_ONLY);
		layoutData = new TableWrapData();
		layoutData.indent = 18;
		fLoggingLevelCombo.setLayoutData(layoutData);
		// The level is a plain definition property, separate from the configuration element
		// property; when it is absent it defaults to the VERBOSE constant's name.
		String selectedLevel = fWorkingCopy.getPropertyValue("com.ibm.team.build.logging.level", ILiveLogMessage.Level.VERBOSE.name()); //$NON-NLS-1$
		ILiveLogMessage.Level[] levels = ILiveLogMessage.Level.values();
		for(int i = 0; i < levels.length; i++) {
			if(levels[i].isUserSelectable()) {
				// Only user-selectable levels are listed, and the enum ordinal i serves as both
				// the insertion index and the index selected below.
				fLoggingLevelCombo.add(levels[i].getNameLiteral(), i);
				// The stored name is matched case-insensitively; if nothing matches, no item is
				// selected.
				if(levels[i].name().equalsIgnoreCase(selectedLevel)) {
					fLoggingLevelCombo.select(i);
				}
			}
		}
		fLoggingLevelCombo.setEnabled(enableLifeLogging);
		fLoggingLevelCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validate();
				int selectedIndex = fLoggingLevelCombo.getSelectionIndex();
				String selected = fLoggingLevelCombo.getItem(selectedIndex);
				// The displayed literal is mapped back to its enum constant, and the constant's
				// name(), not the literal, is what gets stored.
				ILiveLogMessage.Level selectedLevel = ILiveLogMessage.Level.fromString(selected);
				fWorkingCopy.setProperty("com.ibm.team.build.logging.level", selectedLevel.name()); //$NON-NLS-1$
				setDirty(true);
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);

		fLiveLoggingSection.setClient(composite);
		// Runs once at creation so the broker warning appears as soon as the page opens.
		validate();
	}

	@Override
	public void setWorkingCopy(IBuildDefinition definition) {
		fWorkingCopy = definition;
	}
	
	@Override
	public boolean validate() {
		// getTeamRepository() may be null early on; in that case no validator exists yet and this
		// call is a no-op.
		if(fConfigValidator == null && getTeamRepository() != null){
			fConfigValidator = new LiveLoggingEnableValidator(Messages.BuildDefinitionEditor_LIVE_LOGGING_CONFIGURATION_VALIDATOR_JOB, getTeamRepository());
		}
		if(fConfigValidator != null){
			fConfigValidator.validate();
		}
		// Always reports valid: a missing broker only produces a warning and never blocks saving.
		return true;
	}
	
	/**
	 * Validation job that detects whether a live logging broker configuration exists
	 */
	private class LiveLoggingEnableValidator extends UIUpdaterJob implements ITeamRepository.ILoginParticipant {
		
		private ITeamRepository fTeamRepo;
		/**
		 * Three states: null means not yet known and must be queried, while TRUE or FALSE is a
		 * cached answer reused by validate without another server call.
		 */
		private Boolean fIsBrokerConfigured;
		private IMQTTInfoClientLibrary fMqttInfoClient;
		
		public LiveLoggingEnableValidator(String name, ITeamRepository teamRepo) {
			super(name);
			fTeamRepo = teamRepo;
			fIsBrokerConfigured = null;
			// Registered so that handleLogout can drop the cached client and answer, forcing a
			// fresh query after the next login.
			fTeamRepo.addLoginParticipant(this);
		}

		@Override
		public void handleLogin(ITeamRepository repository) { }

		@Override
		public void handleLogout(ITeamRepository repository) {
			fMqttInfoClient = null;
			fIsBrokerConfigured = null;
		}

		@Override
		public IStatus runInBackground(IProgressMonitor monitor) {
			if(fIsBrokerConfigured == null){
				if(fMqttInfoClient == null){
					// Obtained from the outer editor's repository once and reused until logout.
					fMqttInfoClient = (IMQTTInfoClientLibrary) getTeamRepository().getClientLibrary(IMQTTInfoClientLibrary.class);
				}
				try {
					MQTTBrokerConfigDTO mqttBrokerInfo = fMqttInfoClient.getMQTTBrokerInfo();
					// Consider live logging enabled if either broker URL is set
					fIsBrokerConfigured = !StringUtils.isEmpty(mqttBrokerInfo.getBrokerURL()) || !StringUtils.isEmpty(mqttBrokerInfo.getBrokerURLSecure());
				} catch (TeamRepositoryException e) {
					// Failed to retrieve broker info
					LiveLogUIPlugin.log(e);
				}
			}
			return super.runInBackground(monitor);
		}

		@Override
		public IStatus runInUI(IProgressMonitor monitor) {
			if(fEnablementButton != null && !fEnablementButton.isDisposed()){
				// Boolean.FALSE.equals is false for null, so an unknown answer clears any warning
				// rather than raising one.
				if(fEnablementButton.getSelection() && Boolean.FALSE.equals(fIsBrokerConfigured)){
					// Live Logging is enabled, but broker isn't configured
					setPageStatusIndicator(false, true);
					addWarningMessage(fEnablementButton, Messages.BuildDefinitionEditor_LIVE_LOGGING_NOBROKER_WARNING_MSG, fEnablementButton);
				} else {
					// No problem
					setPageStatusIndicator(false, false);
					removeMessage(fEnablementButton, fEnablementButton);
				}
			}
			return super.runInUI(monitor);
		}
		
		public void validate(){
			if(fEnablementButton != null && !fEnablementButton.isDisposed()){
				if(fIsBrokerConfigured == null){
					// An unknown answer is fetched in the background, and runInUI applies the
					// result; a cached answer is applied at once on the calling thread.
					schedule();
				} else {
					// The flag is known to be non-null in this branch, so unboxing it cannot
					// throw.
					if(fEnablementButton.getSelection() && !fIsBrokerConfigured){
						// Live Logging is enabled, but broker isn't configured
						setPageStatusIndicator(false, true);
						addWarningMessage(fEnablementButton, Messages.BuildDefinitionEditor_LIVE_LOGGING_NOBROKER_WARNING_MSG, fEnablementButton);
					} else {
						// No problem
						setPageStatusIndicator(false, false);
						removeMessage(fEnablementButton, fEnablementButton);
					}
				}
			}
		}
	}

	@Override
	public void dispose() {
		if (fConfigValidator != null) {
			// Cancels the validator job if it is still scheduled or running when the editor
			// closes.
			fConfigValidator.cancel();
		}
		super.dispose();
	}
}
