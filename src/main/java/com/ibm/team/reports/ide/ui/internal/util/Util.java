package com.ibm.team.reports.ide.ui.internal.util;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.emf.common.util.URI;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class Util {

    /**
     * Only the "name" property is loaded, so other attributes of the returned area should not be
     * read. The null monitor gives no progress reporting or cancellation.
     */
    public static IProjectArea fetchProjectArea(ITeamRepository repository, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
        return (IProjectArea) repository.itemManager().fetchPartialItem(projectAreaHandle, 1, Collections.singleton("name"), new NullProgressMonitor()); //$NON-NLS-1$
    }

    /**
     * @param control
     *            composite to register context sensitive help on
     * @param contextId
     *            context id to associate with <code>control</code>
     */
    public static void hookHelpListener(final Control control, final String contextId) {
        // The context is looked up only when help is requested, so an unknown id simply shows
        // nothing.
        control.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent e) {
                IContext context = HelpSystem.getContext(contextId);
                if (context != null) {
                    IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
                    helpSystem.displayHelp(context);
                }
            }
        });
    }

    public static boolean showArchived() {
        // Reads the shared navigator preference of the process plugin; an unset key reads as
        // false.
        Preferences preferences = ProcessRCPUIPlugin.getDefault().getPluginPreferences();
        return preferences.getBoolean("teamArtifactsNavigator.showArchived"); //$NON-NLS-1$
    }

    /**
     * Extracts the file extension from a file location string
     * 
     * @param path
     *            The file location string
     * @return the file extension or <code>null</code> if no extension can be extracted
     */
    public static String extractFileExtension(String path) {
        // Takes the text after the last dot of the last segment, e.g. "a.b.rptdesign" gives
        // "rptdesign".
        URI uri = URI.createFileURI(path);
        return uri.fileExtension();
    }

    /**
     * Extracts the name of a file from a given path omitting the suffix.
     * 
     * @param path
     *            The file path string
     * @return The decoded name of the file
     */
    public static String extractFileName(String path) {
        URI uri = URI.createFileURI(path);
        String[] segments = uri.segments();
        // Keeps the text before the first dot, e.g. "my report.v2.rptdesign" gives "my report" and
        // ".project" gives "". Decoding undoes the escaping that createFileURI applied.
        return URI.decode(segments[segments.length - 1].split("\\.")[0]); //$NON-NLS-1$
    }

}
