/*
 * Builds an uninstall-time notice panel that warns the server is stopped and shows where the
 * profile's configuration was backed up. createWidgets lays out fixed bold and plain captions plus
 * two blank value labels, and updateWidgetsOnVisible fills those two labels from the current
 * profile each time the panel is shown. The value labels are set only in createWidgets, so it must
 * run before the panel becomes visible. The panel takes no input, and its update and validate
 * hooks do nothing.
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

public class UninstallBackupNotificationPage extends TemplateCustomPanel {

    /**
     * Profile data key whose value is the timestamp folder name placed inside the backup path.
     */
    private final static String USER_BACKUP_CONFIG_TIMESTAMP_PROPERTY = "user.com.ibm.team.install.prereq.timestamp";

    TemplateLabel ProfileNameLabel;

    TemplateLabel ProfileBackupLocationLabel;

    public UninstallBackupNotificationPage() {
        super(Messages.PanelName);
    }

    @Override
    public void createWidgets(TemplateWidgetContainer parentContainer) {
        parentContainer.createLabel(Messages.ServerStoppedWarningUninstallText).style(TemplateConstants.LabelStyle.BOLD);

        parentContainer.createLabel(Messages.FileBackupPageHeadingLabel).style(TemplateConstants.LabelStyle.BOLD);

        parentContainer.createLabel(Messages.NotificationUninstallText).style(TemplateConstants.LabelStyle.NONE);

        parentContainer.createLabel(Messages.FileBackupPageProfile).style(TemplateConstants.LabelStyle.BOLD);
        // Created with a single space so the label exists and takes its place in the layout;
        // updateWidgetsOnVisible replaces the text with the profile id.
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
        // Re-read on every showing rather than cached, so the labels follow whichever profile the
        // installer currently holds.
        String profileName = getCustomPanelData().getProfile().getProfileId();
        ProfileNameLabel.displayLabel(profileName);

        IPath path = new Path(getCustomPanelData().getProfile().getInstallLocation());
        String timestamp = getCustomPanelData().getProfile().getData(USER_BACKUP_CONFIG_TIMESTAMP_PROPERTY);
        // The leading slash does not reset the path; the segments go after the install location,
        // so /opt/app with timestamp T gives /opt/app/saved-configurations/T/server/conf.
        path = path.append("/saved-configurations/" + timestamp + "/server/conf");

        // toOSString turns the separators into the platform's own, so the same path shows with
        // backslashes on Windows.
        ProfileBackupLocationLabel.displayLabel(path.toOSString());
        return true;
    }
}
