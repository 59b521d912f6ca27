/*
 * Builds the update-time version of the backup notice, with the same layout and path logic as the
 * uninstall panel but the update warning and notification texts. createWidgets creates the
 * captions and two placeholder labels. updateWidgetsOnVisible then writes the profile id and the
 * computed backup folder into them whenever the panel appears. That method depends on the labels
 * already existing, so widget creation has to come first. No user input is gathered, so the update
 * and validate hooks stay empty.
 */
package com.ibm.team.install.jfs.app.backup.ui;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.custompanel.api.TemplateLabel;
import com.ibm.cic.agent.core.custompanel.api.TemplateWidgetContainer;
import com.ibm.team.install.jfs.app.backup.ui.internal.Messages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class UpdateBackupNotificationPage extends TemplateCustomPanel {

    /**
     * Key read from the profile's data to get the timestamp that names the saved configuration
     * folder.
     */
    private final static String USER_BACKUP_CONFIG_TIMESTAMP_PROPERTY = "user.com.ibm.team.install.prereq.timestamp";

    TemplateLabel ProfileNameLabel;

    TemplateLabel ProfileBackupLocationLabel;

    public UpdateBackupNotificationPage() {
        super(Messages.PanelName);
    }

    @Override
    public void createWidgets(TemplateWidgetContainer parentContainer) {
        parentContainer.createLabel(Messages.ServerStoppedWarningUpdateText).style(TemplateConstants.LabelStyle.BOLD);

        parentContainer.createLabel(Messages.FileBackupPageHeadingLabel).style(TemplateConstants.LabelStyle.BOLD);

        parentContainer.createLabel(Messages.NotificationUpdateText).style(TemplateConstants.LabelStyle.NONE);

        parentContainer.createLabel(Messages.FileBackupPageProfile).style(TemplateConstants.LabelStyle.BOLD);
        // A space keeps the value label present until the profile id is written into it on
        // display.
        ProfileNameLabel = parentContainer.createLabel(" ").style(TemplateConstants.LabelStyle.NONE); //$NON-NLS-1$

        parentContainer.createLabel(Messages.FileBackupPageLocation).style(TemplateConstants.LabelStyle.BOLD);
        ProfileBackupLocationLabel = parentContainer.createLabel(" ").style(TemplateConstants.LabelStyle.NONE); //$NON-NLS-1$
    }

    @Override
    public void updateWidgets(UserData userData) {

    }

    @Override
    public void validate(IProgressMonitor monitor) {

    }

    @Override
    public boolean updateWidgetsOnVisible() {
        String profileName = getCustomPanelData().getProfile().getProfileId();
        ProfileNameLabel.displayLabel(profileName);

        // The path is rebuilt from the profile on each display, starting at its install location.
        IPath path = new Path(getCustomPanelData().getProfile().getInstallLocation());
        String timestamp = getCustomPanelData().getProfile().getData(USER_BACKUP_CONFIG_TIMESTAMP_PROPERTY);
        // Appended as segments under the install location, e.g. C:\App with timestamp T becomes
        // C:\App\saved-configurations\T\server\conf once converted by toOSString below.
        path = path.append("/saved-configurations/" + timestamp + "/server/conf");

        ProfileBackupLocationLabel.displayLabel(path.toOSString());
        return true;
    }
}
