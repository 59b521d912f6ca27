package com.ibm.team.install.jfs.app.context.root.panel;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateProperty;
import com.ibm.cic.agent.core.custompanel.api.TemplateRadioGroup;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.team.install.jfs.app.context.root.panel.internal.JfsAppData;
import com.ibm.team.install.jfs.app.context.root.panel.internal.JfsAppDataManager;
import com.ibm.team.install.jfs.app.context.root.panel.internal.Messages;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Install panel that lets the user keep the default context roots, take the 2.x root of one app,
 * or type a custom root per app; each visible root is stored under its own profile key.
 */
public class ContextRootOptions extends TemplateCustomPanel {
	private boolean jfsAppDataInitialized = false;
	private boolean createWidgetsCalled = false;
	private boolean inDefaultState = true;
	/**
	 * Temporary, so the choice is not saved to the profile; its default equals
	 * CONTEXTROOT_OPTIONS_DEFAULT, so the panel opens with the fields disabled.
	 */
	final private WidgetOnlyUserData ContextRootOptionsUserData = createTemporaryUserData().defaultValue("default");

	private ArrayList<UserData> contextRootUserDataArray = new ArrayList<UserData>();
	private ArrayList<UserData> hiddenContextRootUserDataArray = new ArrayList<UserData>();
	private ArrayList<UserData> shortcutProfileKeys = new ArrayList<UserData>();

	private ArrayList<TemplateProperty> contextRootTemplatePropertyArray = new ArrayList<TemplateProperty>();

	final private String CONTEXTROOT_OPTIONS_DEFAULT = "default";
	final private String CONTEXTROOT_OPTIONS_ADVANCED = "advanced";

	// Text strings
	public static final String INFO_CENTER_URL_UPGRADE = "http://www.ibm.com/support/knowledgecenter/SSYMRC_6.0.2/com.ibm.jazz.install.doc/topics/c_upgrade_overview.html";
	public static final String INFO_CENTER_URL_SILENT_INSTALL = "http://www.ibm.com/support/knowledgecenter/SSYMRC_6.0.2/com.ibm.jazz.install.doc/topics/t_command-line_installation.html";

	// The default context root property that is used during migration
	public static final String OFFERING_APP_PROPERTY_CONTEXT_ROOT_DEFAULT_2X = "context-root.default.2x";
	// Prefix for product-specific properties, used by configuration values in
	// the offerings.
	public static final String OFFERING_APP_PROPERTY_PREFIX = "com.ibm.team.install.jfs.app.id";
	// Name of the property that identifies apps that affect the app server.
	public static final String OFFERING_AFFECTS_APPSERVER = "com.ibm.team.install.jfs.appserver-options";
	// A value of "true" for this property on an offering indicates that the
	// offering is a Foundation Server install
	public static final String OFFERING_IS_FOUNDATION_SERVER = "com.ibm.team.install.jfs.app.foundation.server.offering";
	// Profile key indicating that a Foundation Server install has been seen.
	public static final String PROFILE_KEY_FOUNDATION_SERVER_OFFERING = "user."+OFFERING_IS_FOUNDATION_SERVER;
	// Profile key used to determine which shortcuts to create
	public static final String PROFILE_KEY_SERVER_SHORTCUT_KEY_PREFIX = "user."
			+ "com.ibm.team.install.jfs.migration-options.server-shortcut-key-prefix";

	/**
	 * Empty until initializeDefaultContextRoots runs, so the loops over it do nothing before then.
	 */
	private JfsAppData[] jfsAppDataInstalling = new JfsAppData[0];

	private JfsAppDataManager appDataManager;

	public ContextRootOptions() {
		// Internal panel name
		super(Messages.PanelName);
	}

	/**
	 * Creates All the widgets
	 */
	@Override
	public void createWidgets(TemplateWidgetContainer widgetContainer) {
		createWidgetsCalled = true;
		if (!jfsAppDataInitialized) {
			initializeDefaultContextRoots();
		}

		// Text informing user about migrating from 2.x
		widgetContainer.createLabel(Messages.bind(
				Messages.MigrationPanel_InformationLinkText, INFO_CENTER_URL_UPGRADE)).style(TemplateConstants.LabelStyle.LINK);
		widgetContainer.createLabel(Messages.MigrationPanel_SelectOptions).style(TemplateConstants.LabelStyle.BOLD);

		// Radio buttons for migration options
		TemplateRadioGroup radioGroupHelpOptions = widgetContainer.createRadioGroup(ContextRootOptionsUserData);

		radioGroupHelpOptions.createRadioButton(Messages.MigrationPanel_NoMigration, CONTEXTROOT_OPTIONS_DEFAULT)
				.triggerUpdate(true);

		// Radio buttons for individual apps
		for (JfsAppData jfsAppData : jfsAppDataInstalling) {
			String defaultContextRoot2x = jfsAppData.getDefaultContextRoot2x();
			// Apps without a 2.x context root get no migration button.
			if (defaultContextRoot2x != null && !defaultContextRoot2x.equals("")) {
				String productName = jfsAppData.getProductName();
				radioGroupHelpOptions.createRadioButton(
						Messages.bind(Messages.MigrationPanel_MigrationFrom2xApp, productName),
						jfsAppData.getAppName()).triggerUpdate(true);
			}
		}
		radioGroupHelpOptions.createRadioButton(Messages.MigrationPanel_SelectCustomContextRoots,
				CONTEXTROOT_OPTIONS_ADVANCED).triggerUpdate(true);
		widgetContainer.createLabel(Messages.MigrationPanel_AppContextRootValuesDesc).style(TemplateConstants.LabelStyle.BOLD);
		widgetContainer.createLabel(Messages.MigrationPanel_AppContextRootValues);
		// createWidgets can run again. Clearing prevents duplicate properties and keeps the
		// console-key check limited to fields built in this pass.
		contextRootTemplatePropertyArray.clear();

		// A list of textboxes one for each application with installing apps
		for (UserData userData : contextRootUserDataArray) {
			// The description is the app name given in createUserData. It labels the field and is
			// the source of its console key.
			String appName = userData.getDescription();

			TemplateProperty templateProperty = widgetContainer.createProperty(userData, appName)
					.description(
							Messages.bind(Messages.MigrationPanel_AppContextRootValue_EditCustomValueDescription,
									appName)).style(TemplateConstants.TextStyle.NONE).triggerUpdate(true);
			// Called before the property is added, so the property does not block its own key.
			assignConsoleKeyToOption(appName, templateProperty);
			contextRootTemplatePropertyArray.add(templateProperty);
		}
		// Runs after createWidgetsCalled is set, so the initial radio value is applied at once and
		// the fields start disabled.
		updateWidgetsOnVisible();
	}

	/**
	 * Updates the context root fields according to the selected option:
	 * default, migration from a 2.x app, or advanced.
	 */
	@Override
	public void updateWidgets(UserData userData) {
		// updateWidgets can be triggered before createWidgets, when the property list is still
		// empty.
		if (!createWidgetsCalled) {
			// nothing more to do here - the radio buttons don't exist yet.
			return;
		}

		// Update radio buttong for default and advance options
		if(userData.equals(ContextRootOptionsUserData)) {
			String ContextRootOptionValue = userData.getValue();
			if (!CONTEXTROOT_OPTIONS_ADVANCED.equals(ContextRootOptionValue)) {
				if (CONTEXTROOT_OPTIONS_DEFAULT.equals(ContextRootOptionValue)) {
					inDefaultState = true;
					// Default option is selected than disable all the context
					// root for each application as default values will be used.
					for (int i = 0; i < contextRootTemplatePropertyArray.size(); i++) {
						TemplateProperty item = contextRootTemplatePropertyArray.get(i);
						item.enabled(false);
					}
					int arrayLoop = 0;
					for (int i = 0; i < jfsAppDataInstalling.length; i++) {
						JfsAppData jfsAppData = jfsAppDataInstalling[i];
						String contextRootHideInUI = jfsAppData.getContextRootHideInUI();
						// contextRootUserDataArray and contextRootTemplatePropertyArray hold only
						// non-hidden apps, in the order of jfsAppDataInstalling. arrayLoop
						// advances only for those apps, so index i and arrayLoop differ once a
						// hidden app is passed. For example, with apps A, hidden H and B, B is at
						// i=2 but arrayLoop=1.
						if (!"true".equals(contextRootHideInUI) && (contextRootUserDataArray.size() != arrayLoop)) {
							contextRootUserDataArray.get(arrayLoop).setValue(jfsAppData.getDefaultContextRoot());
							TemplateProperty item = contextRootTemplatePropertyArray.get(arrayLoop);
							setItemState(jfsAppData, item, false);
							arrayLoop++;
						}
					}
				} else {
					// One of the apps is selected so get the default context
					// root which may be 2X Context Root.
					int arrayLoop = 0;
					for (int i = 0; i < jfsAppDataInstalling.length; i++) {
						JfsAppData jfsAppData = jfsAppDataInstalling[i];
						String contextRootHideInUI = jfsAppData.getContextRootHideInUI();
						if (!"true".equals(contextRootHideInUI) && (contextRootUserDataArray.size() != arrayLoop)) {
							// The radio value for a migration button is the app name (see
							// createWidgets), so this matches the chosen app. Every other app
							// falls back to its normal default.
							if (ContextRootOptionValue.equals(jfsAppData.getAppName())) {
								String defaultContextRoot2x = jfsAppData.getDefaultContextRoot2x();
								if (defaultContextRoot2x != null && !defaultContextRoot2x.equals("")) {
									contextRootUserDataArray.get(arrayLoop)
											.setValue(jfsAppData.getDefaultContextRoot2x());
								} else {
									contextRootUserDataArray.get(arrayLoop).setValue(jfsAppData.getDefaultContextRoot());
								}
							} else {
								contextRootUserDataArray.get(arrayLoop).setValue(jfsAppData.getDefaultContextRoot());
							}
							TemplateProperty item = contextRootTemplatePropertyArray.get(arrayLoop);
							setItemState(jfsAppData, item, false);
							arrayLoop++;
						}
					}
				}
			} else {
				// Advance option has been selected so enable all the context
				// root for each application and if this option was not
				// previously selected then the value reverts back to default
				// context root.
				int arrayLoop = 0;
				// Values are reset to defaults and the fields enabled only on the first switch to
				// advanced after the default option (or at start). Later advanced updates keep the
				// user's typed values.
				if (inDefaultState) {
					for (int i = 0; i < jfsAppDataInstalling.length; i++) {
						JfsAppData jfsAppData = jfsAppDataInstalling[i];
						String contextRootHideInUI = jfsAppData.getContextRootHideInUI();
						if (!"true".equals(contextRootHideInUI) && (contextRootUserDataArray.size() != arrayLoop)) {
							contextRootUserDataArray.get(arrayLoop).setValue(jfsAppData.getDefaultContextRoot());
							TemplateProperty item = contextRootTemplatePropertyArray.get(arrayLoop);
							setItemState(jfsAppData, item, true);
							arrayLoop++;
						}
					}
					inDefaultState = false;
				}
			}
		}
	}

	/** When panel is shown, Migration Radio Buttons are updated */
	@Override
	public boolean updateWidgetsOnVisible() {
		updateWidgets(ContextRootOptionsUserData);
		return true;
	}

	@Override
	public void validate(IProgressMonitor monitor) {
		// Avoid NullPointerExceptions by first initializing data if necessary
		if (!jfsAppDataInitialized) {
			initializeDefaultContextRoots();
		}
		// Before the widgets exist, the fields hold only defaults or profile values, so nothing is
		// checked.
		if (!createWidgetsCalled) {
			return;
		}

		// Collect the context roots in use
		ArrayList<String> contextRootUsedArray = new ArrayList<String>();
		// All values are collected first so each field is compared against every visible field.
		// Hidden roots are not part of the check.
		for (int i = 0; i < contextRootUserDataArray.size(); i++) {
			contextRootUsedArray.add(contextRootUserDataArray.get(i).getValue());
		}
		// Check valid characters of each context root
		for (int i = 0; i < contextRootUserDataArray.size(); i++) {
			UserData userDataItem = contextRootUserDataArray.get(i);
			if (!isContextRootValid(userDataItem.getValue())) {
				// An invalid value still goes on to the duplicate check, so one field can get both
				// errors.
				userDataItem.error(Messages.bind(Messages.MigrationPanel_ContextRootInvalid,
						userDataItem.getDescription()));
			}
			// Check if context root is already used
			int count = 0;

			for (int j = 0; j < contextRootUsedArray.size(); j++) {
				if (contextRootUsedArray.get(j).equals(userDataItem.getValue())) {
					count++;
				}
				// The item's own value is in the list, so a count of 2 means one other field has
				// the same root. For "jts", "ccm", "jts", the first item reaches 2 at index 2. The
				// return means only the first conflicting field is flagged.
				if (count == 2) {
					userDataItem.error(Messages.bind(Messages.MigrationPanel_ContextRootConflict,
							contextRootUsedArray.get(j)));
					return;
				}
			}
		}
	}

	private void initializeDefaultContextRoots() {
		IProfile profile = getCustomPanelData().getProfile();
		IAgentJob[] agentJobs = getCustomPanelData().getAllJobs();
		appDataManager = new JfsAppDataManager();
		for (IAgentJob agentJob : agentJobs) {
			appDataManager.registerInstallingApps(agentJob, profile);
			// Adds one UserData per job, all under the same profile key.
			setShortcutProfileKeys(agentJob, profile);
			checkForFoundationServerInstall(agentJob, profile);
		}

		jfsAppDataInstalling = appDataManager.getAppData(false);
		// for each app create key-value profile data, and UI elements
		for (JfsAppData jfsAppData : jfsAppDataInstalling) {
			String appName = jfsAppData.getAppName();
			String profileKey = jfsAppData.getContextRootProfileKey();
			// A non-empty value already stored in the profile under this key overrides the
			// offering's default. Hidden apps still get user data, so their root is recorded
			// without a field.
			UserData userData = createUserData(profileKey, appName).defaultValue(jfsAppData.getDefaultContextRoot());
			String customProfileKey = getCustomPanelData().getProfile().getUserData(profileKey);
			if (customProfileKey != null && !"".equals(customProfileKey)) {
				userData.setValue(customProfileKey);
			}

			String contextRootHideInUI = jfsAppData.getContextRootHideInUI();

			if (!"true".equals(contextRootHideInUI)) {
				contextRootUserDataArray.add(userData);
			} else {
				hiddenContextRootUserDataArray.add(userData);
			}
		}
		jfsAppDataInitialized = true;
	}

	private void checkForFoundationServerInstall(IAgentJob agentJob, IProfile profile) {
		IOffering offering = agentJob.getOffering();
		if (offering == null) {
			return;
		}
		String isFoundationServerOffering = offering.getProperty(OFFERING_IS_FOUNDATION_SERVER);
		if ("true".equals(isFoundationServerOffering)) {
			// Only ever sets "true". A later non-Foundation job does not clear it.
			profile.setData(PROFILE_KEY_FOUNDATION_SERVER_OFFERING, "true");
		}
	}

	private boolean isFeatureSelected(IAgentJob agentJob, String featureId) {
		if (agentJob == null) {
			return false;
		}

		IFeature[] featuresArray = agentJob.getFeaturesArray();
		for (IFeature feature : featuresArray) {
			if (feature != null && feature.getIdentity() != null) {
				String foundFeatureId = feature.getIdentity().getId();
				if (featureId.equals(foundFeatureId)) {
					return true;
				}
			}
		}

		return false;
	}

	// Valid values are
	// JazzTeamServer
	// ClmApps
	// JazzTeamServerAndClmApps
	private void setShortcutProfileKeys(IAgentJob agentJob, IProfile profile) {
		boolean isJtsSelected = isFeatureSelected(agentJob, "jazz");
		boolean isAnyAppSelected = (isFeatureSelected(agentJob, "rtc")
				|| isFeatureSelected(agentJob, "rqm") || isFeatureSelected(agentJob, "rdm"));

		if (isJtsSelected && isAnyAppSelected) {
			setShortcutProfileKeys(profile, "JazzTeamServerAndClmApps");
		} else if (isJtsSelected) {
			setShortcutProfileKeys(profile, "JazzTeamServer");
		} else if (isAnyAppSelected) {
			setShortcutProfileKeys(profile, "ClmApps");
		} else {
			// Default to just create shortcuts for JTS
			setShortcutProfileKeys(profile, "JazzTeamServer");
		}
	}

	private void setShortcutProfileKeys(IProfile profile, String keyPrefix) {
		UserData userData = createUserData(PROFILE_KEY_SERVER_SHORTCUT_KEY_PREFIX, keyPrefix);
		shortcutProfileKeys.add(userData);
	}

	/**
	 * Sets enabled from the caller but visibility from feature selection, so a disabled field can
	 * still be visible.
	 */
	private void setItemState(JfsAppData jfsAppData, TemplateProperty item, boolean enabled) {
		item.enabled(enabled);
		// A field whose feature is selected in no job is hidden but remains in
		// contextRootUserDataArray, so validate still checks it.
		item.visible(isApplicableFeatureSelected(jfsAppData));
	}

	private boolean isApplicableFeatureSelected(JfsAppData jfsAppData) {
		String featureKey = jfsAppData.getFeatureKey();
		// Apps without a feature key are always shown.
		if (featureKey != null) {
			boolean isSelected = false;
			for (IAgentJob current : getCustomPanelData().getAllJobs()) {
				if (isFeatureSelected(current, featureKey)) {
					isSelected = true;
					break;
				}
			}
			return isSelected;
		}

		return true;
	}

	/**
	 * Assigns a console key for a supplied application name. We don't use a
	 * unique key, just the first unique char
	 * 
	 * @param appname
	 *            the application name
	 * @param templateProperty
	 *            the property that receives the first character of the name
	 *            that is valid and not already assigned
	 */

	private void assignConsoleKeyToOption(String appname, TemplateProperty templateProperty) {
		if (appname == null || templateProperty == null)
			return;

		for (int i = 0; i < appname.length(); i++) {
			// For "ccm" the candidates are 'C' (reserved), 'C', then 'M', so M is used. If no
			// letter qualifies, the field gets no console key.
			char key_candidate = appname.toUpperCase().charAt(i);
			if (isConsoleKeyValid(key_candidate)) {
				if (isConsoleKeyAvailable(key_candidate)) {
					templateProperty.consoleKey(key_candidate);
					return;
				}
			}
		}
	}

	/**
	 * Checks whether the console key for each option is unique
	 * 
	 * @param candidate
	 *            the proposed key
	 * @return availability of the option
	 */
	private boolean isConsoleKeyAvailable(char candidate) {
		for (TemplateProperty current : contextRootTemplatePropertyArray) {
			if (current.getConsoleKey().equalsIgnoreCase(candidate + ""))
				return false;
		}
		return true;
	}

	/**
	 * Reserved keys B, C, N and R are excluded
	 * 
	 * @param c
	 *            the character to check
	 * @return whether the character can be used for console mode sample values
	 */
	private boolean isConsoleKeyValid(char c) {
		if (c == 'B' || c == 'C' || c == 'N' || c == 'R') {
			return false;
		}
		// Digits and letters outside A-Z are never used as keys.
		return (c >= 'A' && c <= 'Z');
	}

	/**
	 * Checks if a character is valid for use in a context root
	 * 
	 * @param c
	 *            the character to check
	 * @return whether the character is valid
	 */
	private boolean isContextRootCharValid(char c) {
		if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '_')
				|| (c == '-')) {
			return true;
		}
		return false;
	}

	/**
	 * Check whether the whole context root is valid
	 * 
	 * @param contextRoot
	 * @return whether the whole context root is valid, according to
	 *         isContextRootCharValid
	 */
	private boolean isContextRootValid(String contextRoot) {
		// Null and empty roots are invalid. "jts-2_a" passes; "/jts" or "a.b" fail.
		if (contextRoot == null || "".equals(contextRoot)) {
			return false;
		}
		char[] contextRootChars = contextRoot.toCharArray();
		for (char c : contextRootChars) {
			if (!isContextRootCharValid(c)) {
				return false;
			}
		}
		return true;
	}
}
