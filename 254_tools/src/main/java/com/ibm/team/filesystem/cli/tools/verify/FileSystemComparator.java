package com.ibm.team.filesystem.cli.tools.verify;

import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.cli.tools.CliFilesystemToolsException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IFileContentManager;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileOptions;
import com.ibm.team.filesystem.client.internal.FileSystemManager;
import com.ibm.team.filesystem.client.internal.FileSystemServiceProxy;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.IShareableVisitor;
import com.ibm.team.filesystem.client.internal.LinkInfo;
import com.ibm.team.filesystem.client.internal.LinkType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingDescriptor;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.dto.ISyncTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Generic file system compare
 */
public class FileSystemComparator {

    private final IShareable startingPoint;

    private final IFileStorage anchorRoot;

    /*
     * A handle to the copy file area (location)
     */
    private ILocation copyFileAreaRoot;

    /**
     * This method always throws and never returns. Callers rely on that after a caught exception:
     * a variable left null in the try, such as remote, is never used past the catch.
     */
    public static void fail(String message) throws CliFilesystemToolsException {
        throw new CliFilesystemToolsException(message);
    }

    public static void assertTrue(String message, boolean condition) throws CliFilesystemToolsException {
        if (!condition) {
            fail(message);
        }
    }

    public static void assertFalse(String message, boolean condition) throws CliFilesystemToolsException {
        assertTrue(message, !condition);
    }

    public static void assertNotNull(String message, Object obj) throws CliFilesystemToolsException {
        if (obj == null) {
            fail(message);
        }
    }

    /**
     * Two nulls count as equal. A null expected with a non-null actual fails. Otherwise
     * expected.equals decides, so values of different boxed types fail, e.g. Integer 1 against
     * Long 1. Arrays compare by identity here, which is why byte content has its own overload.
     */
    public static void assertEquals(String message, Object expected, Object actual) throws CliFilesystemToolsException {
        if (expected == null && actual == null) {
            return;
        }
        if (expected != null && expected.equals(actual)) {
            return;
        }
        fail(message);
    }

    /**
     * Construct for a given starting point
     * 
     * @param startingPoint
     */
    public FileSystemComparator(Shareable startingPoint) {
        this.startingPoint = startingPoint;
        this.anchorRoot = startingPoint.getFileStorage();
        // The file storage and the copy file area root are captured once here, and every later
        // comparison uses these values.
        this.copyFileAreaRoot = startingPoint.getCopyFileAreaRoot();
    }

    /**
     * Performs an comparison between a given remote workspace/snapshot and the
     * local file system.
     * 
     * @param connection
     * @param component
     * @param remoteHandle
     * @param excludedItems
     * @throws TeamRepositoryException
     * @throws FileNotFoundException
     * @throws IOException
     * @throws CoreException
     * @throws CliFilesystemToolsException
     */
    public void assertEquals(IConnection connection, IComponentHandle component, IVersionableHandle remoteHandle,
        Set excludedItems) throws TeamRepositoryException, FileNotFoundException, IOException, CoreException,
        CliFilesystemToolsException {
        IVersionable remote = null;
        try {
            remote = fetch(connection, component, remoteHandle);
        } catch (TeamRepositoryException e) {
            fail("Could not find remote file system item for " + startingPoint.getLocalPath());
        }

        IRelativeLocation remoteName = locate(connection, component, remoteHandle);

        // Validate the sharing documents
        validateSharingDescriptor(connection, component, remoteName);

        // Walk (entire) repo
        // Need to initiate a pending changes to really find the item.
        Shareable shareable = new Shareable(copyFileAreaRoot, startingPoint.getLocalPath().append(remoteName),
            ResourceType.getResourceType(remoteHandle));

        /* sync the tree, sort of for initial load */
        LocalChangeManager.getInstance().computeChanges(shareable, null);
        LocalChangeManager.getInstance().syncPendingChanges(connection.getContextHandle(), component,
            shareable.getSandbox(), null);

        // itemsSeen is filled only by the remote walk and read by the file system walk. The remote
        // walk must therefore finish first, or every local item would fail as "Not seen nor
        // excluded".
        HashSet itemsSeen = new HashSet();
        walkRemoteRepo(connection, component, remote, remoteName, excludedItems, itemsSeen, true);

        assertTrue("Local root resource does not exist", rootExists());

        // Walk (entire) file system
        walkFileSystem(new FileSystemValidator(excludedItems, itemsSeen));

        /* check excludes. every excluded item should exist in the local file system */
        for (Iterator iExcludes = excludedItems.iterator(); iExcludes.hasNext();) {
            // The exclude names are appended as they are to the starting point's full path. Every
            // excluded name must exist locally even though it was not walked remotely.
            String name = (String)iExcludes.next();
            ILocation path = startingPoint.getFullPath().append(name);
            assertTrue("Excluded item missing" + name, SubcommandUtil.exists(path, TempHelper.MONITOR));
        }

        // Walk (entire) shareable tree.
        Shareable localShareable = anchorRoot.getShareable();
        assertNotNull("Missing Shareable information", localShareable);

        // The depth Integer.MAX_VALUE lets the visitor reach every level of the shareable tree
        // below the anchor.
        localShareable.accept(new ShareableVisitor(itemsSeen), Integer.MAX_VALUE, true, false, null);

    }

    /**
     * Verifies the sharing documents created for the given run
     * 
     * @param connection
     *            - the workspace or baseline connection
     * @param component
     *            - the component being tested
     * @param remoteName
     * @throws TeamRepositoryException
     * @throws FileSystemException
     * @throws CliFilesystemToolsException
     */
    private void validateSharingDescriptor(IConnection connection, IComponentHandle component,
        IRelativeLocation remoteName) throws TeamRepositoryException, FileSystemException, CliFilesystemToolsException {

        // Verify the root descriptor file.
        Shareable shareable = new Shareable(copyFileAreaRoot, startingPoint.getLocalPath().append(remoteName),
            ResourceType.FOLDER);

        // The share is looked up at the starting point's local path plus the remote name, and is
        // always treated as a folder.
        assertTrue("Can't validate share", shareable.exists(null));

        IShare share = shareable.getShare(null);
        assertNotNull("Item is not shared with copy file area " + remoteName, share);

        SharingDescriptor sharingDescriptor = (SharingDescriptor)share.getSharingDescriptor();
        assertNotNull("Item is not shared with copy file area " + remoteName, sharingDescriptor);
        // Components are compared by item id, not by handle object, so two handle instances for
        // the same component match.
        assertEquals("mis-matched share component", component.getItemId(), sharingDescriptor.getComponent().getItemId());

        /* verify the configuration state of the component */
        ISyncTime expected = null;

        FileSystemServiceProxy fss = ((FileSystemManager)FileSystemCore.getFileSystemManager(connection
            .teamRepository())).getFileSystemService();
        List<IComponentStateSummary> summaries = fss.getComponentStateSummaries(connection, null);
        for (IComponentStateSummary summary : summaries) {
            if (summary.getComponent().sameItemId(component)) {
                expected = summary.getConfigurationTime();
                break;
            }
        }
        // expected stays null when the component has no state summary for this connection. The
        // check then passes only if the descriptor also holds no configuration state.
        assertEquals("Configuration state mismatch", expected, sharingDescriptor.getConfigurationState());

    }

    /**
     * Tells whether the local root resource exists.
     * 
     * @return true if the local root resource exists
     * @throws FileSystemException
     */
    protected boolean rootExists() throws FileSystemException {
        return startingPoint.exists(null);
    }

    /**
     * Performs an comparison between a given remote workspace/snapshot and the
     * local file system.
     * 
     * @param connection
     * @param component
     * @param remoteHandle
     * @throws TeamRepositoryException
     * @throws IOException
     * @throws CoreException
     * @throws CliFilesystemToolsException
     */
    public void assertEquals(IConnection connection, IComponentHandle component, IVersionableHandle remoteHandle)
        throws TeamRepositoryException, IOException, CoreException, CliFilesystemToolsException {
        // The excludes set is only ever read, through contains and iteration, never modified. An
        // immutable empty set is therefore enough here.
        assertEquals(connection, component, remoteHandle, Collections.EMPTY_SET);
    }

    public void assertEquals(ISharingDescriptor descriptor, Set<String> excludedItems, String repositoryUri)
        throws TeamRepositoryException, FileNotFoundException, IOException, CoreException, CliFilesystemToolsException {
        ITeamRepository repo = getRepo(repositoryUri);
        repo.login(new NullProgressMonitor());
        IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(
            (IWorkspaceHandle)descriptor.getConnectionHandle(), null);
        assertEquals(connection, descriptor.getComponent(), descriptor.getRootVersionable(), excludedItems);
        repo.logout(null);
    }

    public void assertEquals(ISharingDescriptor descriptor, String repositoryUri) throws TeamRepositoryException,
        IOException, CoreException, CliFilesystemToolsException {
        assertEquals(descriptor, Collections.EMPTY_SET, repositoryUri);
    }

    private ITeamRepository getRepo(String uri) {
        ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(uri);
        repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {
            public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repo) {
                return new ITeamRepository.ILoginHandler.ILoginInfo() {
                    public String getUserId() {
                        return "ADMIN";
                    }

                    public String getPassword() {
                        return "ADMIN";
                    }
                };
            }
        });
        return repo;
    }

    private void walkRemoteRepo(IConnection connection, IComponentHandle component, IVersionable remote,
        IRelativeLocation remoteName, Set excludedItems, Set itemsSeen, boolean verifyMetaData)
        throws FileNotFoundException, TeamRepositoryException, IOException, CoreException, CliFilesystemToolsException {
        // Each remote item is mapped to a shareable under the copy file area root at its relative
        // name, so the type passed must come from the remote item itself.
        Shareable shareable = new Shareable(copyFileAreaRoot, remoteName, ResourceType.getResourceType(remote));
        IFileStorage fileStorage = shareable.getFileStorage();

        assertNotNull("Remote resource missing in copy file area " + remoteName, fileStorage);

        // Verify meta data in the copy file area
        if (verifyMetaData) {
            verifyMetaData(remote, fileStorage);
        }

        // Verify contents between file system and repository.
        assertEquals(connection, remote, shareable);

        boolean isFolder = remote instanceof IFolder;
        String stdName = standardizePath(remoteName.toString(), isFolder);
        // Exclusion is a plain string match against this standardized form. Callers must therefore
        // pass excluded names with a leading slash, and a trailing slash for folders; otherwise
        // they never match.
        assertFalse("Excluded item in repo " + remoteName, excludedItems.contains(stdName));
        itemsSeen.add(stdName);

        // Children are listed from the same configuration that fetch uses, chosen by connection
        // type. Each child's path is its parent's name plus the child's entry name.
        if (isFolder) {
            Map<String, IVersionableHandle> children;
            if (connection instanceof IWorkspaceConnection) {
                children = ((IWorkspaceConnection)connection).configuration(component).childEntries(
                    (IFolderHandle)remote, null);
            } else {
                children = ((IBaselineConnection)connection).configuration().childEntries((IFolderHandle)remote, null);
            }

            for (Map.Entry<String, IVersionableHandle> entry : children.entrySet()) {
                IVersionable child = null;
                try {
                    child = fetch(connection, component, entry.getValue());
                } catch (TeamRepositoryException e) {
                    fail("Could not find remote file system item for " + remoteName);
                }
                walkRemoteRepo(connection, component, child, remoteName.append(entry.getKey()), excludedItems,
                    itemsSeen, verifyMetaData);
            }
        }
    }

    /**
     * Ensures a leading slash, and a trailing slash for folders.
     * 
     * @param path
     *            the starting path
     * @return standard path
     */
    private static String standardizePath(String path, boolean isFolder) {
        // Only the ends of the path are touched; inner separators are left as they are. Examples:
        // "" gives "/", "a/b" as a folder gives "/a/b/", and "/a" as a file stays "/a".
        if (path.equals("")) { // $NON-NLS-1$
            return "/"; // $NON-NLS-1$
        }
        if (path.charAt(0) != '/') { // $NON-NLS-1$
            path = "/" + path; // $NON-NLS-1$
        }
        if (isFolder && path.charAt(path.length() - 1) != '/') { // $NON-NLS-1$
            path += "/"; // $NON-NLS-1$
        }
        return path;
    }

    /**
     * Convenience method to get an IVersionable from either IWorkspaceConnection
     * or IBaselineConnection
     * 
     * @param connection
     *            The specific connection
     * @param component
     *            The component of the item
     * @param handle
     *            The item to fetch
     * @return the complete item
     * @throws TeamRepositoryException
     */
    private static IVersionable fetch(IConnection connection, IComponentHandle component, IVersionableHandle handle)
        throws TeamRepositoryException {
        IConfiguration config;
        if (connection instanceof IWorkspaceConnection) {
            config = ((IWorkspaceConnection)connection).configuration(component);
        } else {
            config = ((IBaselineConnection)connection).configuration();
        }
        IVersionable child = config.fetchCompleteItem(handle, null);
        return child;
    }

    private void verifyMetaData(IVersionable remote, IFileStorage fileStorage) throws FileSystemException,
        CliFilesystemToolsException {
        String name = fileStorage.getShareable().getLocalPath().toString();

        /* validate version item handle */
        FileItemInfo itemInfo = ICopyFileAreaManager.instance.createCopyFileArea(copyFileAreaRoot, null).getItemInfo(
            fileStorage.getShareable().getLocalPath());
        assertNotNull("Missing FileItemInfo for " + name, itemInfo);
        assertEquals("FileItemInfo " + name, remote.getItemId(), itemInfo.getVersionableHandle().getItemId());
        assertEquals("FileItemInfo " + name, remote instanceof IFolder, itemInfo.isFolder());
        // State ids are compared only for files and symbolic links; for folders, only the item id
        // and folder flag are checked.
        if (remote instanceof IFileItem || remote instanceof ISymbolicLink) {
            assertEquals("FileItemInfo " + name, remote.getStateId(), itemInfo.getVersionableHandle().getStateId());
        }

        /* validate ishareable */
        IShareable shareable = fileStorage.getShareable();
        assertNotNull("Missing ISharable for " + name, shareable);

        assertFalse("IShareable " + name + " is dirty", isDirty(shareable));

        /* validate we have the right type */
        ResourceType remoteType = ResourceType.getResourceType(remote);
        assertEquals("FileItemInfo " + name, remoteType, ResourceType.getResourceType(itemInfo.getVersionableHandle()));
    }

    /**
     * Convenience method to test if an ishareable is dirty
     * 
     * @param shareable
     *            the resource to check
     * @return true if dirty, false otherwise
     * @throws FileSystemException
     */
    private boolean isDirty(IShareable shareable) throws FileSystemException {
        return LocalChangeManager.getInstance().isContentDirty(shareable, null);
    }

    /**
     * Compares the contents of a remote and local location.
     * 
     * @param connection
     *            The connection
     * @param remote
     *            The remote file or folder
     * @param shareable
     *            The local location
     * @throws FileNotFoundException
     * @throws TeamRepositoryException
     * @throws IOException
     * @throws CoreException
     * @throws CliFilesystemToolsException
     */
    private static void assertEquals(IConnection connection, IVersionable remote, Shareable shareable)
        throws FileNotFoundException, TeamRepositoryException, IOException, CoreException, CliFilesystemToolsException {
        IFileStorage fileStorage = shareable.getFileStorage();
        String name = shareable.getLocalPath().toString();
        ResourceType remoteType = ResourceType.getResourceType(remote);
        ResourceType localType = shareable.getResourceType(null);

        assertEquals("Not same type " + name, remoteType, localType);

        if (remoteType == ResourceType.FILE) {
            // This is an IFileItem, compare in content.
            IFileContentManager contentManager = FileSystemCore.getContentManager(connection.teamRepository());

            IFileContent remoteContents = ((IFileItem)remote).getContent();

            // read remote file (into a byte array)
            final ByteArrayOutputStream remoteBytes = new ByteArrayOutputStream((int)remoteContents
                .getEstimatedConvertedLength());
            contentManager.retrieveContent((IFileItemHandle)remote, remoteContents, remoteBytes, null);

            // read local file (into a byte array)
            ByteArrayOutputStream localBytes = new ByteArrayOutputStream();
            InputStream fis = fileStorage.getContents(new FileOptions(false, (IFileItem)remote));
            // transferStreams closes localBytes. Closing a ByteArrayOutputStream has no effect, so
            // toByteArray still returns everything written.
            transferStreams(fis, localBytes);
            assertEquals(name, remoteBytes.toByteArray(), localBytes.toByteArray());
        } else if (remoteType == ResourceType.SYMBOLIC_LINK) {
            ISymbolicLink remoteLink = (ISymbolicLink)remote;
            String remoteTarget = remoteLink.getTarget();
            // The remote target is converted to local form first so that it compares equal to the
            // target read from disk.
            remoteTarget = shareable.getFileStorage().convertTargetIntoLocalForm(remoteTarget);
            boolean remoteIsDirectoryLink = remoteLink.isDirectoryLink();

            LinkInfo info = shareable.getFileStorage().getLinkInfo(null);
            String localTarget = info.getTarget();
            boolean localIsDirectoryLink;

            // With no real link on disk, whether the item is a directory link is taken from the
            // stored file item info. Both the target and the directory flag must match.
            if (info.getType() == LinkType.NONE) {
                // this is a mirror folder
                localIsDirectoryLink = shareable.getFileItemInfo(null).isDirectoryLink();
            } else {
                localIsDirectoryLink = (info.getType() == LinkType.DIRECTORY);
            }

            assertTrue("Symbolic link targets don't match", remoteTarget.equals(localTarget)
                && remoteIsDirectoryLink == localIsDirectoryLink);
        }
    }

    /**
     * Reads all bytes from the source stream and writes them to the destination
     * stream. Closes both streams regardless of if an exception occurs. Not
     * recommended to use this method for large content.
     * 
     * @param source
     *            The source content stream
     * @param destination
     *            The destination stream
     * @throws IOException
     */
    private static void transferStreams(InputStream source, OutputStream destination) throws IOException {
        // Bytes are copied until read returns -1. Each stream is closed in its own finally block,
        // so a failure closing the source still closes the destination. Close failures are ignored
        // and never replace an earlier exception.
        byte[] buffer = new byte[8192];
        int bytesRead = -1;
        try {
            while ((bytesRead = source.read(buffer)) != -1) {
                destination.write(buffer, 0, bytesRead);
            }
        } finally {
            try {
                source.close();
            } catch (IOException e) { // File close failed
            } finally {
                try {
                    destination.close();
                } catch (IOException e) { // File close failed
                }
            }
        }
    }

    /**
     * Simple convenience method, hopefully better failure messages than raw
     * assertTrue.
     * 
     * @param expected
     * @param actual
     * @param path
     * @throws CliFilesystemToolsException
     */
    public static void assertEquals(String path, byte expected[], byte actual[]) throws CliFilesystemToolsException {
        // Lengths are checked first. The loop can then index expected with actual's bound, and the
        // message names the first differing byte, e.g. "(5/12)" for offset 5 in a 12-byte file.
        assertEquals("content lengths do not match for " + path, Integer.valueOf(expected.length), Integer
            .valueOf(actual.length));
        for (int i = 0; i < actual.length; i++) {
            assertEquals("content does not match (" + i + "/" + actual.length + ") for " + path, Byte
                .valueOf(expected[i]), Byte.valueOf(actual[i]));
        }
    }

    /**
     * Compares the the given versionable handle with the given sharing descriptor.
     * 
     * @param descriptor
     *            to compare to.
     * @param remoteHandle
     *            the remote file handle.
     * @param repositoryUri
     *            the repository to connect to.
     * @throws TeamRepositoryException
     * @throws IOException
     * @throws CoreException
     * @throws CliFilesystemToolsException
     */
    public void assertEquals(ISharingDescriptor descriptor, IVersionableHandle remoteHandle, String repositoryUri)
        throws TeamRepositoryException, IOException, CoreException, CliFilesystemToolsException {
        ITeamRepository repo = getRepo(repositoryUri);
        repo.login(new NullProgressMonitor());
        IConnection connection;
        if (descriptor.associatedWithWorkspace()) {
            connection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(
                (IWorkspaceHandle)descriptor.getConnectionHandle(), null);
        } else {
            connection = SCMPlatform.getWorkspaceManager(repo).getBaselineConnection(
                (IBaselineHandle)descriptor.getConnectionHandle(), null);
        }
        assertEquals(connection, descriptor.getComponent(), remoteHandle, new HashSet());
        repo.logout(null);
    }

    /**
     * This call returns the copy file area root.
     * 
     * @return a handle to the {@link ILocation} that represents to copy file
     *         area.
     */
    protected final ILocation getCopyFileAreaRoot() {
        return copyFileAreaRoot;
    }

    /**
     * Validates a local file system resource during a walk
     */
    protected static class FileSystemValidator {
        /** The set of remote path names excluded */
        private Set excludedItems;

        /** The set of remote path names actually traversed */
        private Set itemsSeen;

        public FileSystemValidator(Set excludedItems, Set itemsSeen) {
            this.excludedItems = excludedItems;
            this.itemsSeen = itemsSeen;
        }

        public void validate(String relativePath, ResourceType type) throws CliFilesystemToolsException {
            String stdName = standardizePath(relativePath, type == ResourceType.FOLDER); // $NON-NLS-1$
            assertTrue("Not seen nor excluded " + stdName, excludedItems.contains(stdName)
                || itemsSeen.contains(stdName));
        }
    }

    /*
     * Visitor for the Shareable items traverse
     */
    private static class ShareableVisitor implements IShareableVisitor {

        private final Set itemsSeen;

        public ShareableVisitor(Set itemsSeen) {
            this.itemsSeen = itemsSeen;
        }

        public boolean visit(IShareable shareable, IProgressMonitor monitor) {
            try {
                // Progress is split evenly between the state query and the remote lookup. When the
                // first half already decides, the second half is simply never used.
                SubMonitor progress = SubMonitor.convert(monitor, 100);

                /* item without state bit 2 set: keep visiting */
                int stateId = shareable.getState(progress.newChild(50));
                // Returning false stops the traversal below this item; returning true lets it
                // continue into children.
                if ((stateId & 2) == 0) {
                    return true;
                }

                /* item with state bit 2 set: stop here */
                String localPath = shareable.getLocalPath().toString();
                boolean isFolder = shareable.getRemote(progress.newChild(50)) instanceof IFolderHandle;
                standardizePath(localPath, isFolder);
                return false;

            } catch (FileSystemException e) {
                // visit cannot throw checked exceptions, so file system errors are rethrown
                // unchecked and end the whole traversal.
                throw new RuntimeException(e);
            }
        }

        public IComponentHandle getComponent() {
            return null;
        }
    }

    /**
     * Performs an comparison between a given remote workspace and the local
     * file system to insure it has loaded correctly.
     * 
     * @param connection
     *            the workspace connection to pull down
     * @param component
     *            the 'current' component
     * @param remoteHandle
     * @param excludes
     *            the set of remote path names to NOT pull down
     * @throws TeamRepositoryException
     * @throws FileNotFoundException
     * @throws IOException
     * @throws CoreException
     * @throws CliFilesystemToolsException
     */
    public void assertLoaded(final IWorkspaceConnection connection, IComponentHandle component,
        IVersionableHandle remoteHandle, HashSet excludes) throws TeamRepositoryException, FileNotFoundException,
        IOException, CoreException, CliFilesystemToolsException {
        IVersionable remote = null;
        try {
            remote = fetch(connection, component, remoteHandle);
        } catch (TeamRepositoryException e) {
            fail("Could not find remote file system item for " + startingPoint.getLocalPath());
        }

        IRelativeLocation remoteName = locate(connection, component, remoteHandle);

        /*
         * Need to initiate a pending changes to really find the item. This
         * returns the root resource
         */
        Shareable shareable = new Shareable(copyFileAreaRoot, remoteName, ResourceType.getResourceType(remote));

        /* sync the tree */
        LocalChangeManager.getInstance().computeChanges(shareable, null);
        LocalChangeManager.getInstance().syncPendingChanges(connection.getContextHandle(), component,
            shareable.getSandbox(), null);

        HashSet itemsSeen = new HashSet();
        // Metadata verification is turned off here; only content, types and exclusions are
        // checked.
        walkRemoteRepo(connection, component, remote, remoteName, excludes, itemsSeen, false);

        assertTrue("Local root resource does not exist", rootExists());

        // Walk (entire) file system
        walkFileSystem(new FileSystemValidator(excludes, itemsSeen));

        /* check excludes. every excluded item should exist in the local file system */
        for (Iterator iExcludes = excludes.iterator(); iExcludes.hasNext();) {
            String name = (String)iExcludes.next();
            ILocation path = startingPoint.getFullPath().append(name);
            assertTrue("Excluded item missing" + name, SubcommandUtil.exists(path, TempHelper.MONITOR));
        }

        /* the starting point itself must not be a copy file area */
        assertFalse(null, ICopyFileAreaManager.instance.copyFileAreaExists(startingPoint.getFullPath(), 0));
    }

    /**
     * Gives the relative path of an item with respect to the workspace or
     * snapshot configuration
     * 
     * @param connection
     *            The connection to the workspace or snapshot
     * @param component
     *            The component of the item
     * @param handle
     *            The item we want its relative path
     * @return the relative path of the item
     * @throws TeamRepositoryException
     */
    private IRelativeLocation locate(IConnection connection, IComponentHandle component, IVersionableHandle handle)
        throws TeamRepositoryException {

        IConfiguration configuration;
        if (connection instanceof IWorkspaceConnection) {
            configuration = ((IWorkspaceConnection)connection).configuration(component);
        } else {
            configuration = ((IBaselineConnection)connection).configuration();
        }

        List ancestors = configuration.locateAncestors(Collections.singletonList(handle), null);

        IRelativeLocation o = RelativeLocation.EMPTY_LOCATION;
        // The first name-item pair in the report is the configuration root and adds no path
        // segment, so it is skipped. For the root item itself the result stays EMPTY_LOCATION.
        // get(0) relies on locateAncestors returning one report for the single handle passed in.
        // If that report had no pairs, the skipping next() would throw NoSuchElementException.
        Iterator iAncestors = ((IAncestorReport)ancestors.get(0)).getNameItemPairs().iterator();

        /* skip the root element */
        iAncestors.next();
        while (iAncestors.hasNext()) {
            INameItemPair pair = (INameItemPair)iAncestors.next();
            o = (IRelativeLocation)o.append(pair.getName());
        }

        return o;
    }

    /**
     * Walk the file system and validate the local resources
     * 
     * @param validator
     *            the validator used on each local resource
     * @throws IOException
     * @throws CoreException
     * @throws CliFilesystemToolsException
     */
    protected void walkFileSystem(FileSystemValidator validator) throws IOException, CoreException,
        CliFilesystemToolsException {
        // The walk starts at the starting point's full path, and every file found below it must
        // map to a name in the copy file area.
        traverse((File)startingPoint.getFullPath().getAdapter(File.class), validator);
    }

    /**
     * Traverses the local file system validating each resource found
     * 
     * @param localFile
     *            The root to the local file system
     * @param validator
     *            The callback when validating
     * @throws IOException
     * @throws CoreException
     * @throws CliFilesystemToolsException
     */
    private void traverse(File localFile, FileSystemValidator validator) throws IOException, CoreException,
        CliFilesystemToolsException {
        ResourceType type = null;
        IFileStore fileStore = EFS.getLocalFileSystem().getStore(new Path(localFile.getAbsolutePath()));
        IFileInfo info = fileStore.fetchInfo(EFS.NONE, null);
        // The symbolic-link test has to come before isDirectory, because isDirectory follows
        // links. A link to a folder would otherwise be typed FOLDER, and the walk would descend
        // into its target as if those files were held in the copy file area.
        if (info.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
            type = ResourceType.SYMBOLIC_LINK;
        } else if (localFile.isDirectory()) {
            type = ResourceType.FOLDER;
        } else if (info.exists()) {
            type = ResourceType.FILE;
        } else {
            fail("Unexpected resource " + localFile.getCanonicalPath());
        }

        // Verify all resources is held in the copy file area
        ILocation local = new PathLocation(localFile.getAbsolutePath());
        // Local paths are taken relative to the copy file area root, the same base walkRemoteRepo
        // builds remoteName on. After standardizing, both walks produce the same key for the same
        // item, e.g. "/src/" for a folder src and "/src/A.java" for a file in it.
        IRelativeLocation path = local.getLocationRelativeTo(copyFileAreaRoot);
        validator.validate(path.toString(), type);

        if (type == ResourceType.FOLDER) {
            // Each member is validated before its own children, so a failing folder stops the walk
            // before its contents are visited.
            File[] members = localFile.listFiles();
            for (int i = 0; i < members.length; i++) {
                traverse(members[i], validator);
            }
        }
    }
}
