/*
 * Builds an installer panel that asks whether to install Tomcat or to place war files in a
 * directory the user chooses. A change to the checkbox reaches updateWidgets, which rewrites the
 * shared Tomcat, Liberty, no-app-server and override flags and enables or disables the directory
 * field. validate asks for a directory only when the box is cleared. Both the information label
 * and the default directory are built from the profile's install location.
 */
package com.ibm.team.install.jfs.app.appserver.tomcat.panel;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.custompanel.api.TemplateCheckBox;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateLabel;
import com.ibm.cic.agent.core.custompanel.api.TemplateProperty;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.team.install.jfs.app.appserver.tomcat.panel.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Displays a control for specifying the location where war files will be placed
 */

public class WarInstallLocationPage extends TemplateCustomPanel {

	/**
	 * Empty by default. updateWidgets fills it with the profile-based webapps path when the box is
	 * cleared, and validate rejects it if it is still empty then.
	 */
	private final UserData UserLocationData = createUserData("user.JazzFoundationServer.NoAppServer.WebApps.InstallLocation", "Location of War files").defaultValue(""); //$NON-NLS-1$  //$NON-NLS-2$
    private final UserData TomcatDisableData = createUserData("user.com.ibm.team.install.jfs.appserver.tomcat.disable", "Disables Tomcat Install").defaultValue("false");  //$NON-NLS-1$//$NON-NLS-2$ 
    /**
     * The checkbox writes this value: "true" when checked, which means Tomcat is installed. Its
     * "true" default makes the box start checked.
     */
    private final UserData NoAPPServerDisableData = createUserData("user.com.ibm.team.install.jfs.appserver.noappserver.disable", "Disables No Application Server").defaultValue("true");  //$NON-NLS-1$//$NON-NLS-2$ 
    private final UserData LibertyDisableData = createUserData("user.com.ibm.team.install.jfs.appserver.liberty.disable", "Disables Liberty Install").defaultValue("true"); //$NON-NLS-1$ //$NON-NLS-2$ 
    private final UserData AppServerUserOverrideData = createUserData("user.com.ibm.team.install.jfs.appserver.user-override", "Overrides default appserver options with values provided here").defaultValue("true");  //$NON-NLS-1$//$NON-NLS-2$ 
    
	/*
	 * Places where we need to preserve NoLinks "constants" for Doc
	 */
	
	private static final String DOC_LINK_WAS_DEPLOY = "http://www.ibm.com/support/knowledgecenter/SSYMRC_6.0.0/com.ibm.jazz.install.doc/topics/c_deploying_was.html"; //$NON-NLS-1$
	/**
	 * getInformationLabelText substitutes both links into Messages.InformationLinkText.
	 */
	private static final String DOC_LINK_WAS_SCRIPTS = "http://www.ibm.com/support/knowledgecenter/SSYMRC_6.0.0/com.ibm.jazz.install.doc/topics/c_admin_was_jython.html"; //$NON-NLS-1$

	private TemplateProperty NoAppTextWidget;
	private TemplateLabel InformationLabelWidget;
 
	public WarInstallLocationPage() {
		super(Messages.PanelName);
	}

	@Override
	public void createWidgets(TemplateWidgetContainer parentContainer) {
		

		parentContainer.createLabel(Messages.InstallTomcatPrefixSentence); 
		
		// A checked box stores "true" and a cleared box stores "false" in NoAPPServerDisableData,
		// so updateWidgets and validate read the choice from there.
		TemplateCheckBox widget1 = (TemplateCheckBox) parentContainer.createCheckBox(NoAPPServerDisableData, Messages.InstallTomcatQuestion, "true"); //$NON-NLS-1$
		widget1.consoleKey('T');
		widget1.deselectedValue("false"); //$NON-NLS-1$
		widget1.triggerUpdate(true);
        
		// Kept in a field so updateWidgetsOnVisible can redraw it with the current scripts path.
		InformationLabelWidget = parentContainer.createLabel(getInformationLabelText()); 
		InformationLabelWidget.style(TemplateConstants.LabelStyle.LINK);
		
		/* Section for webapps directory */
		parentContainer.createLabel(Messages.DeploymentLocationSectionHeader).style(TemplateConstants.LabelStyle.BOLD);
		parentContainer.createLabel(Messages.LocationDescription);
		
		TemplateProperty widget = parentContainer.createProperty(UserLocationData, Messages.LocationLabel);
		widget.style(TemplateConstants.TextStyle.DIRECTORY).description(Messages.DirectorySelectionDialogMessage).consoleKey('L');
		widget.triggerUpdate(true);
		NoAppTextWidget = widget;
		// Starts disabled to match the default checked state; updateWidgets enables it only when
		// the box is cleared.
		NoAppTextWidget.enabled(false);
		

	}

	public void updateWidgets(UserData userData) {

		// Only changes to the checkbox value are handled, and other UserData updates are ignored.
		if (userData.equals(NoAPPServerDisableData)) {
			String checked = userData.getValue();
			// Boolean.valueOf gives false for any text other than a case-insensitive "true", and
			// also for null, so an unset value takes the else branch.
			if (Boolean.valueOf(checked)) {
				AppServerUserOverrideData.setValue("true"); //$NON-NLS-1$
				TomcatDisableData.setValue("false"); //$NON-NLS-1$
				LibertyDisableData.setValue("true"); //$NON-NLS-1$
				NoAppTextWidget.enabled(false);
			} else {
				AppServerUserOverrideData.setValue("true"); //$NON-NLS-1$
				TomcatDisableData.setValue("true"); //$NON-NLS-1$
				LibertyDisableData.setValue("true"); //$NON-NLS-1$
				// Each time the box is cleared this overwrites any directory typed earlier. For
				// example, install location /opt/jfs becomes /opt/jfs/server/webapps on Unix.
				UserLocationData.setValue(getDefaultNoAppLocation());			
				NoAppTextWidget.enabled(true);
			}
		} 
	}
	
	/**
	 * Rebuilds the label each time the panel is shown, so it reflects the profile install location
	 * at that moment. The null check covers a call made before createWidgets has run.
	 */
	public boolean updateWidgetsOnVisible() {
		if (InformationLabelWidget != null) {
			InformationLabelWidget.displayLabel(getInformationLabelText());
		}
		return true;
	}

	// Do not translate link
	private String getInformationLabelText() {

		StringBuilder sb = new StringBuilder();
        
		sb.append(Messages.bind(Messages.InformationLinkText, DOC_LINK_WAS_DEPLOY, DOC_LINK_WAS_SCRIPTS));
		sb.append(Messages.bind(Messages.InformationLinkText2, getWasScriptsLocation()));
		return sb.toString();
        
	}
	
	private String getWasScriptsLocation() {

		// If there is no install location this returns an empty string, and the label still
		// renders with a blank path.
		String installLocation = getProfileInstallLocation();
		if (installLocation == null) {
			return ""; //$NON-NLS-1$
		}
		// Path.append joins the segments and toOSString uses the platform separator. For example,
		// C:\jfs yields C:\jfs\server\was on Windows.
		Path location = new Path(installLocation);
		String endString = "/server/was"; //$NON-NLS-1$
		return location.append(endString).toOSString();
	}
	
	private String getDefaultNoAppLocation() {

		String installLocation = getProfileInstallLocation();
		if (installLocation == null) {
			return ""; //$NON-NLS-1$
		}
		Path location = new Path(installLocation);
		String endString = "/server/webapps"; //$NON-NLS-1$
		return location.append(endString).toOSString();
	}
	
	/**
	 * Returns null when the profile or its install location is missing, and both callers turn that
	 * into an empty string.
	 */
	private String getProfileInstallLocation() {
		
		IProfile profile = this.getCustomPanelData().getProfile();
		if (profile == null) {
			return null;
		}
		String installLocation = profile.getInstallLocation();
		if (installLocation == null) {
			return null;
		}
		return installLocation;
	}

	/**
	 * A directory is required only when the box is cleared. A null or empty location records an
	 * error on UserLocationData, but whether the path exists is not checked.
	 */
	public void validate(IProgressMonitor monitor) {
		if (!Boolean.valueOf(NoAPPServerDisableData.getValue())) {
				String textLocationValue = UserLocationData.getValue();
				if (textLocationValue == null || textLocationValue.length() == 0) {
					UserLocationData.error(Messages.NoLocationSpecifiedErrorMessage);
				}
		}
	}
}
