package com.ibm.team.filesystem.ccvs.operations;

import com.ibm.team.filesystem.ccvs.internal.CVSResourceMap;
import com.ibm.team.filesystem.ccvs.internal.CVSSyncFileReader;
import com.ibm.team.filesystem.ccvs.internal.CVSVersionState;
import com.ibm.team.filesystem.ccvs.internal.RemoteCVSFolder;
import com.ibm.team.filesystem.ccvs.internal.util.CVSUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.internal.ccvs.core.CVSException;
import org.eclipse.team.internal.ccvs.core.CVSMessages;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSFolder;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;
import org.eclipse.team.internal.ccvs.core.ICVSRepositoryLocation;
import org.eclipse.team.internal.ccvs.core.client.Command;
import org.eclipse.team.internal.ccvs.core.client.RTag;
import org.eclipse.team.internal.ccvs.core.client.Session;
import org.eclipse.team.internal.ccvs.core.client.listeners.ICommandOutputListener;
import org.eclipse.team.internal.ccvs.core.client.listeners.TagListener;
import org.eclipse.team.internal.ccvs.core.connection.CVSServerException;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFile;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFolder;

/**
 * This class tags the CVS resources associated with a component
 * of a workspace.
 *
 * <ul>
 * <li>
 * If the flag is to tag the latest contents, it tags the latest
 * remote resources with rtag.
 * <li>
 * If the flag is to tag the common revisions, it tags the common
 * ancestor revisions of the files.
 * </ul>
 * In both cases existing tags can optionally be moved.
 */
public class CVSTagOperation {

    /**
     * Passed to rtag only by deleteExistingTag, which removes the tag before it is applied again.
     */
    private static final Command.LocalOption DELETE_TAG = new Command.LocalOption("-d") {}; //$NON-NLS-1$

    // Untagging and "not removing" messages from the server are not reported as errors
    private final static ICommandOutputListener DEFAULT_RTAG_LISTENER = new TagListener() {
        @Override
        public IStatus errorLine(String line, ICVSRepositoryLocation root, ICVSFolder commandRoot, IProgressMonitor monitor) {
            // A message is read first in its plain server form and then in its rtag form, and an
            // "Untagging" notice in either form is accepted.
            String message = getServerMessage(line, root);
            if (message != null && message.startsWith("Untagging")) {//$NON-NLS-1$
                return OK;
            }
            message = getServerRTagMessage(line, root);
            if (message != null && message.startsWith("Untagging")) { //$NON-NLS-1$
                return OK;
            }
            // From here on the message holds only the rtag form, so the "Not removing" notices are
            // matched in that form alone.
            if (message != null && message.startsWith("Not removing non-branch tag")) //$NON-NLS-1$
                return OK;
            if (message != null && message.startsWith("Not removing branch tag")) //$NON-NLS-1$
    			return OK;
            // Every other line keeps TagListener's handling and can still fail the command.
            return super.errorLine(line, root, commandRoot, monitor);
        }
    };

    /**
     * Only deleteExistingTag uses this instance, so only tag removal tolerates the notices above;
     * tagLatestResources uses Command.RTAG with its usual listener.
     */
    private static final RTag RTAG = new RTag() {
        @Override
        protected ICommandOutputListener getDefaultCommandOutputListener() {
            return DEFAULT_RTAG_LISTENER;
        }
    };

    private IWorkspaceConnection userWorkspace;
    private IComponentHandle component;

    public CVSTagOperation(IWorkspaceConnection workspace, IComponentHandle component) {
        this.userWorkspace = workspace;
        this.component = component;
    }

    /**
     * Tag the resources associated with the component.
     *
     * @param tagName the tag to apply
     * @param isBranch specifies whether the tag is a branch
     * @param tagLatest true to tag the latest remote resources and
     *  false to tag the common ancestors on the repo
     * @param moveTag true to remove the existing tag before applying it
     * @param monitor measure progress and cancel if requested
     */
    public void doTag(String tagName, boolean isBranch, boolean tagLatest, boolean moveTag, IProgressMonitor monitor) throws IOException, CVSException, TeamRepositoryException {
        CVSSyncFileReader reader = new CVSSyncFileReader();

        SubMonitor progress = SubMonitor.convert(monitor, "Tagging resources", 100);
        // Progress is split 1 for fetching the component, 9 for reading the sync files and 90 for
        // tagging.
        IComponent comp = (IComponent) userWorkspace.teamRepository().itemManager().fetchCompleteItem(component, 0, progress.newChild(1));
        reader.read(userWorkspace, comp, progress.newChild(9));
        CVSTag tag = new CVSTag(tagName, isBranch ? CVSTag.BRANCH : CVSTag.VERSION);

        // Either tag the latest resources or the common ancestors
        if (tagLatest) {
            this.tagLatestResources(reader.getCVSResourceMap().getResources(), tag, moveTag, progress.newChild(90));
        }
        else {
            this.tagCommonAncestors(reader.getLatestRevisionsMap(), reader.getCVSResourceMap(), tag, moveTag, progress.newChild(90));
        }
        monitor.done();
    }

    /**
     * newTag carries the moveTag flag from doTag.
     */
    private void tagLatestResources(ICVSRemoteResource[] resources, CVSTag tag, boolean newTag, IProgressMonitor monitor) throws CVSException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Command.LocalOption[] moveTagCmd;

        // The tag is not moved
        if (!newTag) {
            moveTagCmd = Command.NO_LOCAL_OPTIONS;
        }
        // Move a version tag
        else if (tag.getType() != CVSTag.BRANCH) {
            moveTagCmd = new Command.LocalOption[] { RTag.FORCE_REASSIGNMENT, RTag.CLEAR_FROM_REMOVED };
        }
        // Move a branch tag
        else {
            moveTagCmd = new Command.LocalOption[] { RTag.FORCE_REASSIGNMENT, RTag.FORCE_BRANCH_REASSIGNMENT, RTag.CLEAR_FROM_REMOVED };
        }

        // One unit of progress per resource, so each repository gets a share equal to its resource
        // count.
        progress.setWorkRemaining(resources.length);
        Map resourcesMap = this.getResourcesByRepo(resources);
        Iterator i = resourcesMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            ICVSRepositoryLocation repo = (ICVSRepositoryLocation) entry.getKey();
            List resourcesList = (List) entry.getValue();
            Map tagMap = this.getResourcesByTag(resourcesList);

            SubMonitor repoProgress = progress.newChild(resourcesList.size());
            // The repository's share is rescaled to 100: 5 for the session and 45 for removing the
            // old tag, with the rest spread over the tag groups.
            repoProgress.beginTask("", 100);
            // The session root resolves server paths through this map, so it is refilled before
            // every command on the session.
            Map pathMap = new HashMap();
            Session session = getSessionFor(repo, pathMap, repoProgress.newChild(5));

            try {
                // 1) Delete the existing tag so that it can be moved
                if (newTag) {
                    ICVSRemoteResource[] resourcesToUpdate = new ICVSRemoteResource[resourcesList.size()];
                    resourcesList.toArray(resourcesToUpdate);

                    // For a branch tag the removal passes only the delete option, and for a
                    // version tag it also passes FORCE_BRANCH_REASSIGNMENT.
                    if (tag.getType() == CVSTag.BRANCH) {
                        this.deleteExistingTag(resourcesToUpdate, tag, false, session, pathMap, repoProgress.newChild(45));
                    }
                    else {
                        this.deleteExistingTag(resourcesToUpdate, tag, true, session, pathMap, repoProgress.newChild(45));
                    }
                }

                // Each tag group then uses units equal to its own size.
                repoProgress.setWorkRemaining(resourcesList.size());
                // 2) Apply the tag to the resources, grouped by their current tag
                Iterator j = tagMap.entrySet().iterator();
                while (j.hasNext()) {
                    // The outer entry's key and value were already read, so reusing these
                    // variables does not affect the repository loop.
                    entry = (Map.Entry) j.next();
                    // Each group holds the resources that share the same current tag, and rtag
                    // uses that tag as its source, so every group is tagged from its own branch or
                    // version.
                    CVSTag fromTag = (CVSTag) entry.getKey();

                    resourcesList = (List) entry.getValue();
                    ICVSRemoteResource[] resourcesToTag = new ICVSRemoteResource[resourcesList.size()];
                    resourcesList.toArray(resourcesToTag);

                    // The map now holds only the current group, keyed as "/" plus the repository
                    // relative path.
                    pathMap.clear();
                    for (int k = 0; k < resourcesToTag.length; k++) {
                        pathMap.put("/" + resourcesToTag[k].getRepositoryRelativePath(), resourcesToTag[k]); //$NON-NLS-1$
                    }

                    IStatus status = Command.RTAG.execute(session, Command.NO_GLOBAL_OPTIONS, moveTagCmd, fromTag, tag, resourcesToTag, repoProgress.newChild(resourcesToTag.length));
                    if (status.getSeverity() == IStatus.ERROR) {
                        throw new CVSServerException(status);
                    }
                }
            }
            finally {
                // The session is closed even when a command fails.
                session.close();
                repoProgress.done();
            }
        }
        monitor.done();
    }

    private Map getResourcesByTag(List resources) {
        Map tagMap = new HashMap();
        Iterator i = resources.iterator();
        while (i.hasNext()) {
            ICVSRemoteResource resource = (ICVSRemoteResource) i.next();
            CVSTag tag = CVSUtil.getTag(resource);
            List resourcesList = (List) tagMap.get(tag);
            if (resourcesList == null) {
                resourcesList = new ArrayList();
                tagMap.put(tag, resourcesList);
            }
            resourcesList.add(resource);
        }
        return tagMap;
    }

    /*
     * Tag the common ancestor revisions of the resources, one
     * repository at a time. Progress is sized by the number of
     * resources in resourceMap.
     */
    private void tagCommonAncestors(Map versionMap, CVSResourceMap resourceMap, CVSTag tag, boolean newTag, IProgressMonitor monitor) throws CVSException {
        // Repositories whose only changes are deletions get no entry here, but they still appear
        // in repoMap below.
        Map resourceMaps = this.getResourceMapsByRepo(versionMap, resourceMap);
        Map repoMap = this.getResourcesByRepo(resourceMap.getResources());
        // One unit per resource, matching the per-repository shares taken below.
        SubMonitor progress = SubMonitor.convert(monitor, resourceMap.getResources().length);

        Iterator i = repoMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();

            ICVSRepositoryLocation repo = (ICVSRepositoryLocation) entry.getKey();
            List parentResourceList = (List) entry.getValue();

            SubMonitor repoProgress = progress.newChild(parentResourceList.size());
            // Out of 100: 5 for the session, 30 and 30 for the two tag removals, and 35 for
            // tagging.
            repoProgress.beginTask("", 100);

            // Path map and resources to tag for this repository, if any
            Object[] maps = (Object[]) resourceMaps.get(repo);
            Map pathMap;
            List resources;
            if (maps == null) {
                if (!newTag) {
                    repoProgress.done();
                    continue;
                }
                // Only the session and the removal of the existing tag remain
                repoProgress.setWorkRemaining(65);
                pathMap = null;
                resources = null;
            }
            else {
                pathMap = (Map) maps[0];
                resources = (List) maps[1];
            }

            Map realPathMap;
            // Deleting the tag changes the map, so work on a new one
            if (newTag) {
                realPathMap = new HashMap();
            }
            // We can work directly on pathMap
            else {
                realPathMap = pathMap;
            }
            Session session = getSessionFor(repo, realPathMap, repoProgress.newChild(5));

            try {
                // 1) Delete the existing tag so that it can be moved
                if (newTag) {
                    ICVSRemoteResource[] parentResources = new ICVSRemoteResource[parentResourceList.size()];
                    parentResourceList.toArray(parentResources);
                    // The existing tag may be a version or a branch, so it is removed once in each
                    // mode.
                    this.deleteExistingTag(parentResources, tag, true, session, realPathMap, repoProgress.newChild(30));
                    this.deleteExistingTag(parentResources, tag, false, session, realPathMap, repoProgress.newChild(30));

                    // 2) Restore the path map since it was used to
                    // delete the tags and apply the tag to correct
                    // resources
                    if (pathMap == null) {
                        // The finally block still runs here, so the session is closed.
                        continue;
                    }
                    realPathMap.clear();
                    realPathMap.putAll(pathMap);
                }

                ICVSRemoteResource[] resourcesToTag = new ICVSRemoteResource[resources.size()];
                resources.toArray(resourcesToTag);
                // These are the RemoteFile objects built at the common ancestor revisions, so each
                // file is tagged at its own revision instead of the latest one.
                IStatus status = Command.TAG.execute(session, Command.NO_GLOBAL_OPTIONS, Command.NO_LOCAL_OPTIONS, tag, resourcesToTag, null, repoProgress.newChild(35));
                if (status.getSeverity() == IStatus.ERROR) {
                    throw new CVSServerException(status);
                }
            }
            finally {
                repoProgress.done();
                session.close();
            }
        }
        monitor.done();
    }

    private void deleteExistingTag(ICVSRemoteResource[] resources, CVSTag tag, boolean branch, Session session, Map pathMap, IProgressMonitor monitor) throws CVSException {
        // Delete by a version tag; deleting a branch tag is selected through the options
        if (tag.getType() == CVSTag.BRANCH) {
            // The tag is always named as a version, and the options choose branch removal.
            tag = new CVSTag(tag.getName(), CVSTag.VERSION);
        }

        Command.LocalOption[] removeTagCmd = null;
        if (!branch) {
            removeTagCmd = new Command.LocalOption[] { DELETE_TAG };
        }
        else {
            removeTagCmd = new Command.LocalOption[] { DELETE_TAG, RTag.FORCE_BRANCH_REASSIGNMENT };
        }

        pathMap.clear();
        for (int i = 0; i < resources.length; i++) {
            pathMap.put("/" + resources[i].getRepositoryRelativePath(), resources[i]); //$NON-NLS-1$
        }

        // CVSTag.DEFAULT is given as the source tag, so removal does not depend on the resources'
        // current tags.
        IStatus status = RTAG.execute(session, Command.NO_GLOBAL_OPTIONS, removeTagCmd, CVSTag.DEFAULT, tag, resources, monitor);
        if (status.getSeverity() == IStatus.ERROR) {
            // Only an error whose code is -10, with exactly one child also coded -10 and carrying
            // the no-more-info message, is tolerated; any other error is thrown.
            if (status.getCode() == -10 && (status.getChildren() != null && status.getChildren().length == 1 && status.getChildren()[0].getCode() == -10 && status.getChildren()[0].getMessage().equals(CVSMessages.Command_noMoreInfoAvailable))) {
                // An error without further information is ignored
            }
            else {
                throw new CVSServerException(status);
            }
        }
    }

    /**
     * Groups are keyed by getRepository(), so locations that compare equal share a single session,
     * and the order of repositories is not fixed.
     */
    private Map getResourcesByRepo(ICVSRemoteResource[] resources) {
        Map resourcesMap = new HashMap();
        for (int i = 0; i < resources.length; i++) {
            List resourcesList = (List) resourcesMap.get(resources[i].getRepository());
            if (resourcesList == null) {
                resourcesList = new ArrayList();
                resourcesMap.put(resources[i].getRepository(), resourcesList);
            }
            resourcesList.add(resources[i]);
        }
        return resourcesMap;
    }

    /**
     * Returns for each repository a two-element array holding a path map and a list of RemoteFile
     * objects at the ancestor revisions. Every path that is not a deletion must resolve in
     * cvsResourceMap.
     */
    private Map getResourceMapsByRepo(Map versionMap, CVSResourceMap cvsResourceMap) throws CVSException {
        Map resourceMaps = new HashMap();
        Iterator i = versionMap.entrySet().iterator();
        // Prepare the list of resources for each repository
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            CVSVersionState versionState = (CVSVersionState) entry.getValue();
            // Deletions are not tagged
            if (versionState.isDeletion()) {
                continue;
            }
            String path = (String) entry.getKey();
            ICVSRemoteResource resource = cvsResourceMap.getResourceFor(path);

            Object[] maps = (Object[]) resourceMaps.get(resource.getRepository());
            if (maps == null) {
                maps = new Object[] { new HashMap(), new ArrayList() };
                resourceMaps.put(resource.getRepository(), maps);
            }

            Map pathMap = (Map) maps[0];
            List resources = (List) maps[1];

            // Obtain the full path to the resource and its parent
            String fullResourcePath = "/" + resource.getRepositoryRelativePath(); //$NON-NLS-1$
            String parentPath = CVSUtil.getParentFolderPath(fullResourcePath);
            // A single parent folder is shared by all files in the same directory and is
            // registered in the map, so the session can resolve it.
            RemoteCVSFolder parent = (RemoteCVSFolder) pathMap.get(parentPath);
            if (parent == null) {
                parent = new RemoteCVSFolder(null, resource.getRepository(), parentPath, null, pathMap);
                pathMap.put(parentPath, parent);
            }

            // Create the remote file at the common ancestor revision
            String filename = CVSUtil.getBaseName(fullResourcePath);
            // The revision comes from the version state, and the tag is the resource's current
            // one.
            RemoteFile file = new RemoteFile(parent, 2, filename, versionState.getVersion(), null, CVSUtil.getTag(resource));
            // Keyed in the same "/"-prefixed form used by the session's path lookups.
            pathMap.put(fullResourcePath, file);
            resources.add(file);
        }

        return resourceMaps;
    }

    private static Session getSessionFor(ICVSRepositoryLocation location, Map pathMap, IProgressMonitor monitor) throws CVSException {
        // The root has an empty path and looks up everything below it in pathMap, so changes made
        // to the map later still take effect.
        RemoteFolder root = new RemoteCVSFolder(null, location, "", null, pathMap); //$NON-NLS-1$
        Session session = new Session(location, root);
        session.open(monitor);
        return session;
    }
}
