/*
 * Turns a share request into an operation that shares Eclipse workspace projects, runs that
 * operation and reports the outcome as a DTO. share validates the parameters and builds a dilemma
 * handler that writes overlapping shares into the result. prepareShareRequest then finds or
 * creates each named project and queues it on one operation per call. It can also replace existing
 * .jazzignore files with supplied ignore rules. The operation runs only after every request is
 * queued, and the ids of the change sets it commits are copied into the returned result.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShare;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShareRequest;
import com.ibm.team.filesystem.common.internal.rest.client.share.FilesystemRestClientDTOshareFactory;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareOverlapDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareResultDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.operations.share.ShareProjectsOperationWithIgnores;
import com.ibm.team.filesystem.rcp.core.operations.IShareOverlap;
import com.ibm.team.filesystem.rcp.core.operations.IShareProjectsOperation;
import com.ibm.team.filesystem.rcp.core.operations.ShareDilemmaHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ShareUtil {

    /**
     * Request name handed to parms.validate before any work is done.
     */
    private static final String REQUEST_NAME = "share"; //$NON-NLS-1$

    /**
     * Splits progress into 10 units for preparing and 90 for running. The result object is created
     * first because the handler's callbacks fill its overlap list during the run.
     */
    public static ShareResultDTO share(ParmsShare parms, IProgressMonitor progress) throws TeamRepositoryException {

        SubMonitor monitor = SubMonitor.convert(progress, 100);
        parms.validate(REQUEST_NAME);

        final ShareResultDTO result = FilesystemRestClientDTOshareFactory.eINSTANCE.createShareResultDTO();
        // outOfSync always returns 0 and willIgnoreAllSharesOutOfSync returns true, so out-of-sync
        // shares are not reported back in the result.
        ShareDilemmaHandler shareDilemmaHandler = new ShareDilemmaHandler() {

            @Override
            public int outOfSync(final Collection<IShareOutOfSync> sharesOutOfSync) {
                return 0;
            }

            @Override
            public boolean willIgnoreAllSharesOutOfSync() {
                return true;
            }

            @Override
            public int overlappingShareRequests(Collection<? extends IShareOverlap> projectShares) {
                // Each overlap becomes one ShareOverlapDTO in the result, and the method returns 0
                // whatever the count, including for an empty collection.
                for (IShareOverlap overlap : projectShares) {
                    result.getShareOverlaps().add(translateShareOverlap(overlap));
                }
                return 0;
            }

            // Copies the repository URI, the workspace and component UUIDs and the project name,
            // then adds the names of overlapping projects and the translated overlapping shares.
            private ShareOverlapDTO translateShareOverlap(IShareOverlap overlap) {

                ShareOverlapDTO shareOverlap = FilesystemRestClientDTOshareFactory.eINSTANCE.createShareOverlapDTO();
                shareOverlap.setRepositoryURL(overlap.getConnection().teamRepository().getRepositoryURI());
                shareOverlap.setWorkspaceItemId(overlap.getConnection().getContextHandle().getItemId().getUuidValue());
                shareOverlap.setComponentItemId(overlap.getComponent().getItemId().getUuidValue());
                shareOverlap.setFolderName(overlap.getProject().getName());
                for (IProject project : overlap.getOverlappingProjects()) {
                    shareOverlap.getOverlappingFolderNames().add(project.getName());
                }
                for (IShare share : overlap.getOverlappingShares()) {
                    shareOverlap.getOverlappingShares().add(CoreUtil.translateShare(share));
                }
                return shareOverlap;
            }
        };

        // Any missing project or bad ignore rule raises an exception here, so nothing is shared
        // unless every request prepares successfully.
        IShareProjectsOperation shareOperation = prepareShareRequest(parms, shareDilemmaHandler, monitor.newChild(10));
        try {
            shareOperation.run(monitor.newChild(90));
        } catch (FileSystemClientException e) {
            // Client failures are rethrown as TeamRepositoryException with a message taken from
            // CommonUtil, keeping the original as the cause.
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }

        // Read only after run returns, so the list holds the change sets committed by this share.
        for (IChangeSetHandle changeSetHandle : shareOperation.getCommittedChangeSets()) {
            result.getCommittedChangeSetItemIds().add(changeSetHandle.getItemId().getUuidValue());
        }

        return result;
    }

    /**
     * Queues every request on a single ShareProjectsOperationWithIgnores and returns it without
     * running it; the caller decides when to run.
     */
    private static IShareProjectsOperation prepareShareRequest(ParmsShare parms, ShareDilemmaHandler dilemmaHandler, IProgressMonitor progress) throws TeamRepositoryException {

        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        CopyFileAreaStore cfa = CopyFileAreaStore.getDefaultCopyFileArea();
        ShareProjectsOperationWithIgnores op = new ShareProjectsOperationWithIgnores(dilemmaHandler);

        // Each request gets one unit, which is split into 60: 10 for the workspace connection, 20
        // per project, and 10 each for purging ignores and adding rules.
        SubMonitor monitor = SubMonitor.convert(progress, parms.shareRequests.length);

        for (ParmsShareRequest request : parms.shareRequests) {

            SubMonitor loopMonitor = SubMonitor.convert(monitor.newChild(1), 60);
            IWorkspaceConnection workspace = request.workspace.getWorkspaceConnection(loopMonitor.newChild(10));

            //Find the projects
            List<IProject> projects = new ArrayList<IProject>(request.foldersToShare.length);
            for (String projectName : request.foldersToShare) {

                SubMonitor projectMonitor = SubMonitor.convert(loopMonitor.newChild(20), 30);

                //Find the project
                IProject project = root.getProject(projectName);
                // A project unknown to the workspace is accepted only if a folder with that name
                // exists under the copy file area root.
                if (!project.exists()) {
                    /*
                     * This is a check for a project that actually exists. The
                     * project doesn't exist in the workspace here but does it
                     * exist in the CFA?
                     */
                    File projectFile = new File(cfa.getRoot().toFile(), projectName);
                    try {
                        // The canonical file carries the on-disk spelling of the name, which the
                        // check below compares against.
                        projectFile = projectFile.getCanonicalFile();
                    } catch (IOException e) {
                        throw new IllegalArgumentException(NLS.bind(Messages.ShareUtil_8, projectName));
                    }

                    // Replaces the requested name with the name of the project handle.
                    projectName = project.getName(); // correct for case-insensitive
                    // FS

                    if (!projectFile.exists() || !projectName.equals(projectFile.getName())) {
                        // Rejects the share if the folder is absent or its on-disk name differs,
                        // for example "foo" requested while the disk holds "Foo": the canonical
                        // name "Foo" does not equal "foo", so the request fails.
                        throw new IllegalArgumentException(NLS.bind(Messages.ShareUtil_7, projectName));
                    }

                    try {
                        // Creates, opens and refreshes to full depth so the folder's existing
                        // files are visible as resources before sharing.
                        project.create(loopMonitor.newChild(10));
                        project.open(loopMonitor.newChild(10));
                        project.refreshLocal(IProject.DEPTH_INFINITE, loopMonitor.newChild(10));
                    } catch (CoreException e) {
                        throw new TeamRepositoryException(e);
                    }
                } else if (!project.isOpen()) {
                    // A closed project is opened and refreshed so its contents are current before
                    // sharing.
                    try {
                        project.open(monitor.newChild(10));
                        project.refreshLocal(IProject.DEPTH_INFINITE, loopMonitor.newChild(20));
                    } catch (CoreException e) {
                        throw new TeamRepositoryException(e);
                    }
                } else {
                    // An already open project needs no work, but 30 units are still marked done to
                    // keep the progress total.
                    monitor.worked(30);
                }

                projects.add(project);
                projectMonitor.done();
            }

            //Find the details of how we want to share the projects
            String[] newFolderNames;
            // A null or blank path means no new folders. Otherwise the path is split into
            // segments, so "a/b" gives ["a", "b"].
            if (request.newFolderPath == null || request.newFolderPath.trim().length() == 0) {
                newFolderNames = new String[0];
            } else {
                newFolderNames = new Path(request.newFolderPath).segments();
            }

            IComponentHandle component = request.getComponentHandle();
            // Without a component handle the projects are shared into a component named by the
            // request. With one, they go into the given change set and parent folder.
            if (component == null) {
                op.share(workspace, request.componentName, newFolderNames, projects, parms.overwrite.booleanValue());
            } else {
                IChangeSetHandle changeSet = request.getChangeSetHandle();
                IFolderHandle parentFolder = request.getParentFolderHandle();
                op.share(workspace, changeSet, component, parentFolder, newFolderNames, projects, parms.overwrite.booleanValue());
            }

            // Setup ignore rules.
            if(request.ignoreRules != null) {
                // Purging runs whenever ignoreRules is non-null, so an empty array deletes
                // existing .jazzignore files without adding any rules.
                try {
                    purgeIgnoresBeforeShare(request, loopMonitor.newChild(10));
                } catch (CoreException e) {
                    throw new TeamRepositoryException(Messages.ShareUtil_FAILED_TO_PURGE_IGNORES, e);
                }

                if(request.ignoreRules.length > 0) {
                    // Convert the ignore rule strings into ignore rule objects.
                    DefaultIgnoreProvider dip = op.getIgnoreProvider();
                    // The rule strings are validated against the workspace, component and
                    // provider, and only the resulting IgnoreRule objects are added.
                    IgnoresUtil.ValidatedIgnoreRuleList val = IgnoresUtil.validateIgnoreRuleList(workspace, component, dip, request.ignoreRules, loopMonitor.newChild(1));

                    SubMonitor ruleMonitor = SubMonitor.convert(loopMonitor.newChild(9), val.rules.size());
                    for(IgnoreRule rule : val.rules) {
                        // Add the rule to the ignore provider.
                        try {
                            // If any rule fails, the whole preparation fails, and the message
                            // names that rule's pattern.
                            dip.addIgnoreRule(rule, ruleMonitor.newChild(1));
                        } catch (FileSystemClientException e) {
                            throw new TeamRepositoryException(NLS.bind(Messages.ShareUtil_FAILURE_CREATING_IGNORE_RULE, rule.getMatcher().getPattern()), e);
                        }
                    }
                    ruleMonitor.done();

                    // Clears the provider's file cache once all rules have been added.
                    dip.clearFileCache();
                }
            }
            loopMonitor.done();
        }
        // The operation holds every request queued above and is run by share.
        return op;
    }

    /**
     * Deletes every .jazzignore resource under each project named in the request. Each project
     * gets two units, one for scanning and one shared by its deletions.
     */
    private static void purgeIgnoresBeforeShare(ParmsShareRequest request, SubMonitor monitor) throws CoreException {

        monitor = SubMonitor.convert(monitor, request.foldersToShare.length * 2);

        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        int shareNumber = 1;
        for (String shareRoot : request.foldersToShare) {

            // Looks up the project by the name as given in the request.
            IProject project = root.getProject(shareRoot);

            // The counter starts at 1, so the task reads as the first of N projects.
            monitor.setTaskName(NLS.bind(Messages.ShareUtil_PURGING_IGNORES_FROM_PROJECT, new Object[] { shareRoot, shareNumber++,
                    request.foldersToShare.length }));

            final LinkedList<IResource> toDelete = new LinkedList<IResource>();

            // Matches are collected first and deleted after the visit, so the resource tree is not
            // changed while it is being walked.
            project.accept(new IResourceVisitor() {

                @Override
                public boolean visit(IResource resource) throws CoreException {

                    if (resource.getName().equals(".jazzignore")) { //$NON-NLS-1$
                        toDelete.add(resource);
                        // Returning false stops the visitor from descending below a matched
                        // resource; all other resources are walked into.
                        return false;
                    }
                    return true;
                }
            });

            monitor.worked(1);
            SubMonitor victimMonitor = monitor.newChild(1);
            // The remaining work equals the number of files found, so each deletion takes one
            // unit, and none if there are no matches.
            victimMonitor.setWorkRemaining(toDelete.size());

            for (IResource staleIgnoreFile : toDelete) {
                victimMonitor.subTask(NLS.bind(Messages.ShareUtil_DELETING_IGNORE_FILE, staleIgnoreFile.getFullPath().toPortableString()));

                // The force flag is true, so a file that is out of sync with the local file system
                // is still deleted.
                staleIgnoreFile.delete(true, victimMonitor.newChild(1));
            }
        }
    }
}
