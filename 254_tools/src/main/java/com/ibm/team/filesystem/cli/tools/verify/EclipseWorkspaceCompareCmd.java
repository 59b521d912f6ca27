/*
 * Checks every project in the Eclipse workspace against the remote it is shared with. The exclude
 * options are collected into a set and the workspace is refreshed to full depth. Each project is
 * then adapted to a Shareable, and its sharing descriptor, the excludes and the repository URI go
 * to FileSystemComparator.assertEquals.
 */
package com.ibm.team.filesystem.cli.tools.verify;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.Shareable;

import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class EclipseWorkspaceCompareCmd extends AbstractSubcommand {

    @Override
    public void run() throws FileSystemException {
        HashSet<String> excludes = new HashSet<String>();
        List<String> toExclude = this.config.getSubcommandCommandLine().getOptions(EclipseWorkspaceCompareCmdOptions.OPT_EXCLUDES);
        // The HashSet drops excludes given more than once.
        excludes.addAll(toExclude);

        try {
            // Refreshing first makes the resource tree reflect what is on disk; without it the
            // compare could see stale state.
            ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e1) {
            throw StatusHelper.failure("Refresh failed", e1);
        }

        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            Shareable shareable = (Shareable)project.getAdapter(IShareable.class);
            ISharingDescriptor desc = shareable.getShare(null).getSharingDescriptor();
            try {
                FileSystemComparator comp = new FileSystemComparator(shareable);
                comp.assertEquals(desc, excludes, config.getRepositoryURI(desc.getRepositoryId(), null));
            } catch (Exception e) {
                // Any exception from building the comparator or from comparing ends the loop, so
                // projects after the first mismatch are not checked.
                throw StatusHelper.failure("Compare failed", e);
            }
        }
    }
}
