/*
 * Builds an installer panel where the user picks how the application server is set up, and stores
 * each choice as a "true"/"false" string in the panel's user data. createWidgets creates the
 * checkboxes, the link label and the war-directory field and keeps them in fields. updateWidgets
 * and updateWidgetsOnVisible read those fields, so createWidgets has to run before either of them.
 * updateWidgets watches only the no-app-server flag: it turns the directory field on or off and
 * fills in or clears its value. validate then reports an error when a required directory is empty
 * or when both disable flags are true.
 */
package com.ibm.team.install.jfs.app.appserver.panel;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateLabel;
import com.ibm.cic.agent.core.custompanel.api.TemplateProperty;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.team.install.jfs.app.appserver.panel.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;

public class AppServerSelectionPanel extends TemplateCustomPanel {

	/** Determine if liberty server is to be installed */
	private final UserData LibertyDisableData = createUserData(
			"user.com.ibm.team.install.jfs.appserver.liberty.disable", //$NON-NLS-1$
			"Disables Liberty Install").defaultValue("false"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Determine if tomcat server is to be installed */
	protected final UserData TomcatDisableData = createUserData(
			"user.com.ibm.team.install.jfs.appserver.tomcat.disable", //$NON-NLS-1$
			"Disables Tomcat Install").defaultValue("true");  //$NON-NLS-1$//$NON-NLS-2$
	
	/**
	 * This flag defaults to "true", so the war-directory option starts off. Both updateWidgets and
	 * validate read it with Boolean.valueOf, so any value other than a case-insensitive "true"
	 * counts as the option being chosen.
	 */
	private final UserData NoAPPServerDisableData = createUserData(
			"user.com.ibm.team.install.jfs.appserver.noappserver.disable", //$NON-NLS-1$
			"Disables No Application Server").defaultValue("true");  //$NON-NLS-1$//$NON-NLS-2$
	
	/**
	 * Holds the war directory and starts empty. updateWidgets fills it with a path under the
	 * install location when the option is turned on and clears it again when the option is turned
	 * off.
	 */
	private final UserData UserLocationData = createUserData(
			"user.JazzFoundationServer.NoAppServer.WebApps.InstallLocation", //$NON-NLS-1$
			"Location of War files").defaultValue(""); //$NON-NLS-1$//$NON-NLS-2$
	
	/** Overriding appserver defaults */
	private final UserData AppServerUserOverrideData = createUserData(
			"user.com.ibm.team.install.jfs.appserver.user-override", //$NON-NLS-1$
			"Overrides default appserver options with values provided here").defaultValue("true");  //$NON-NLS-1$ //$NON-NLS-2$
	/*
	 * Content
	 */
	private static final String DOC_LINK_WAS_DEPLOY =
			"http://www.ibm.com/support/knowledgecenter/SSYMRC_6.0.2/com.ibm.jazz.install.doc/topics/c_deploying_was.html"; //$NON-NLS-1$

	/**
	 * Passed as the second bind argument to InformationLinkText, after DOC_LINK_WAS_DEPLOY.
	 */
	private static final String DOC_LINK_WAS_SCRIPTS =
			"http://www.ibm.com/support/knowledgecenter/SSYMRC_6.0.2/com.ibm.jazz.install.doc/topics/c_admin_was_jython.html"; //$NON-NLS-1$
	
	/** custom panel containing questions for installing liberty */
	private TemplateWidgetContainer LibertyContainer;
	
	/**
	 * These widget fields stay null until createWidgets assigns them.
	 */
	private TemplateWidgetContainer NoAppServerContainer;
	private TemplateProperty NoAppTextWidget;
	private TemplateLabel InformationLabelWidget;

	/**
	 * Constructor.
	 */
	public AppServerSelectionPanel() {
		super(Messages.PanelName);
	}

	@Override
	public void createWidgets(TemplateWidgetContainer parentContainer) {

		/** enabled user override for appserver defaults */
		AppServerUserOverrideData.setValue("true");
		
		LibertyContainer = parentContainer
				.createContainer(Messages.InstallLibertyTitle);
		
		// When deselected, the checkbox writes "true" into the disable key. updateWidgets ignores
		// changes to this flag, and validate is the only code that reads it.
		LibertyContainer.createCheckBox(LibertyDisableData,
				Messages.InstallLibertyQuestion, "false") //$NON-NLS-1$
				.deselectedValue("true").triggerUpdate(true); //$NON-NLS-1$
		LibertyContainer.createLabel(Messages.InstallLibertyPrefixSentence);
		
		
		NoAppServerContainer = parentContainer
				.createContainer(Messages.NoAppServerTitle);
		NoAppServerContainer.createCheckBox(NoAPPServerDisableData,
				Messages.NoAppServerQuestion, "false") //$NON-NLS-1$
				.deselectedValue("true").triggerUpdate(true); //$NON-NLS-1$
		InformationLabelWidget = NoAppServerContainer.createLabel(Messages.InformationLinkText).style(TemplateConstants.LabelStyle.LINK);
		
		NoAppServerContainer.createLabel(Messages.LocationDescription);
		NoAppTextWidget = (TemplateProperty) NoAppServerContainer
				.createProperty(UserLocationData, Messages.LocationLabel)
				.style(TemplateConstants.TextStyle.DIRECTORY)
				.description(Messages.DirectorySelectionDialogMessage)
				.triggerUpdate(true);
		// The field starts disabled to match the flag's default of "true". updateWidgets enables
		// it once the flag becomes false.
		NoAppTextWidget.enabled(false);
	}

	@Override
	public void updateWidgets(UserData userData) {
		// The event is matched against this one UserData instance, so changes to any other data
		// are ignored here.
		if (userData.equals(NoAPPServerDisableData)) {
			if (Boolean.valueOf(userData.getValue())) {
				NoAppTextWidget.enabled(false);
				UserLocationData.setValue("");
			} else {
				NoAppTextWidget.enabled(true);
				// Example: with the install location /opt/app, the field gets
				// /opt/app/server/webapps, written with the platform's separators.
				UserLocationData.setValue(getDefaultNoAppLocation());
			}
		}
	}
	
	public boolean updateWidgetsOnVisible(){
		// The text is rebuilt each time the panel is shown because the scripts path depends on the
		// profile's current install location. It joins two bound messages: the first gets both
		// links and the second gets that path.
		InformationLabelWidget.displayLabel(
                Messages.bind(Messages.InformationLinkText, DOC_LINK_WAS_DEPLOY,
                        DOC_LINK_WAS_SCRIPTS) +
                        Messages.bind(Messages.InformationLinkText2, getWasScriptsLocation()));
		return true;
	}
	private String getWasScriptsLocation() {
		// Path.append followed by toOSString turns C:/inst into C:\inst\server\was on Windows.
		org.eclipse.core.runtime.Path location = new org.eclipse.core.runtime.Path(getCustomPanelData().getProfile().getInstallLocation());
		String endString = "/server/was"; //$NON-NLS-1$
		return location.append(endString).toOSString();
	}
	
	private String getDefaultNoAppLocation() {
		org.eclipse.core.runtime.Path location = new org.eclipse.core.runtime.Path(getCustomPanelData().getProfile().getInstallLocation());
		String endString = "/server/webapps"; //$NON-NLS-1$
		return location.append(endString).toOSString();
	}
	
	@Override
	public void validate(IProgressMonitor monitor) {
		// A directory is required only when the no-app-server option is chosen, which means its
		// disable flag is not "true".
		if(!Boolean.valueOf(NoAPPServerDisableData.getValue())){
			String textLocationValue = UserLocationData.getValue();
			if(textLocationValue == null || textLocationValue.length() == 0){
				UserLocationData.error(
						Messages.NoLocationSpecifiedErrorMessage, new Object[]{});
			}
		}
		// If both disable flags are true, the user has picked no server option at all, and the
		// error is attached to LibertyDisableData.
		if(Boolean.valueOf(LibertyDisableData.getValue()) && Boolean.valueOf(NoAPPServerDisableData.getValue())){
			LibertyDisableData.error(Messages.NoAppServerSelection, new Object[]{});
		}
	}
}
