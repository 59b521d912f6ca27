/*
 * Test helper that builds and inspects source-control fixtures. It creates remote workspaces,
 * streams and components and commits versioned folders, files and symbolic links into them. It
 * loads those into Eclipse or plain directories, creates matching local resources and files, and
 * asserts on pending local changes and committed change sets. The remote builders share a
 * caller-owned Map that takes the key constants and path strings to handles, and the later move,
 * modify, delete, swap and undo helpers look items up by those same strings and keep the map
 * current, so callers must use one path form throughout. Most remote mutators commit into the
 * change set they are given, or create one and close it after the commit when given null. cleanup,
 * cleanupCopyFileAreas and waitForCFAManager reset the Eclipse workspace and registered sandboxes
 * and let background jobs settle before pending-change assertions.
 */
package com.ibm.team.filesystem.client.tests.internal.utils;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IFileContentManager;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.ManagedFileStore;
import com.ibm.team.filesystem.client.internal.MetadataProperties;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.core.MetadataUpdateJob;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeTracker;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.filesystem.common.internal.FilesystemFactory;
import com.ibm.team.filesystem.common.internal.SymbolicLink;
import com.ibm.team.filesystem.common.util.LineDelimiterVerifier;
import com.ibm.team.filesystem.common.util.VerifyConvertToCRInputStream;
import com.ibm.team.filesystem.common.util.VerifyConvertToCRLFInputStream;
import com.ibm.team.filesystem.common.util.VerifyConvertToLFInputStream;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.resources.UnmapProjectJob;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayInputStream;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.content.util.VersionedContentManagerByteArrayInputStreamPovider;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.Versionable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;

/**
 * Helper class.
 */
public class ResourceTestUtils {

    public static final int WAIT_FACTOR = 2;

    /**
     * Size of generated random content, in bytes
     */
    public static final int RANDOM_CONTENT_SIZE = (80 * 46 + 20);

    /**
     * Use this value in a <code>VersionableData</code>'s content field to set a
     * random modification string
     */
    public final static String RANDOM_CONTENT = "Random Content";

    /**
     * Default name used when creating an SCM component
     */
    public static final String DEFAULT_COMPONENT_NAME = "Component";

    /**
     * Keys into the shared objects map. COMPONENT_KEY holds the single IComponent from
     * createComponent, and COMPONENTS_LIST_KEY the List from createComponents. CHANGE_SETS holds
     * an IChangeSetHandle array (createComponent) or a mutable List (createComponents), so readers
     * must know which builder filled the map.
     */
    public static final String COMPONENT_KEY = "component";
    public static final String COMPONENTS_LIST_KEY = "componentsList";
    public static final String CHANGE_SETS = "changeSets";
    /**
     * After createRemoteWorkspaces this entry is overwritten with the parent stream or copied
     * workspace, while CHILD_WORKSPACE keeps the workspace that received the file commit.
     */
    public static final String WORKSPACE = "workspaceConnection";
    public static final String CHILD_WORKSPACE = "childWorkspaceConnection";
    /**
     * Root folder handle of the component; the builders store it under "/" as well, so parent
     * lookups for top-level paths resolve to it.
     */
    public static final String ROOTFOLDER = "rootFolder";
    /**
     * Name of the metadata folder kept beside sandbox contents; cleanup and getMetadataRootFor use
     * the same literal.
     */
    public static final String SCM_PRIVATE = ".jazz5";
    /**
     * Set once by the static initializer below and fixed for the life of the JVM.
     */
    public static final boolean IS_SCM_TEST_RUN;

    static {
        // A missing property defaults to "false". Boolean.valueOf is true only for "true",
        // ignoring case, so any other value, such as "yes" or "1", leaves the flag false.
        String isTestRun = System.getProperty("jazz.scm.isSCMTestRun", Boolean.toString(false));
        IS_SCM_TEST_RUN = Boolean.valueOf(isTestRun);
    }

    /**
     * Describes one versionable to create or update remotely: a standardized path plus user
     * properties, with each subclass choosing the item kind. createItem builds a new item whose
     * parent comes from the caller's path map, and updateItem applies the description to a working
     * copy. The same object can therefore drive both the VersionableData-based buildRemoteFiles
     * and modifyRemoteFiles.
     */
    public abstract static class VersionableData {
        /**
         * This is the path <b>relative to the relevant component's root. </b>.
         * Standardized so that the first character is '/'. If it is a folder,
         * it ends with '/'.
         */
        public String path;
        /**
         * Keys and values aren't interpreted as any sort of identifiers - these
         * can be any character sequences.
         */
        public Map<String, String> properties = new HashMap<String, String>();

        /**
         * isFolder() is called here, from the superclass constructor, before subclass fields are
         * initialized, so an override must not read its own instance fields; FolderData returns a
         * constant.
         */
        public VersionableData(String path) {
            this.path = standardizePath(path, isFolder());
        }

        /**
         * Path drops the trailing separator, so "/a/b/" yields "b" and "/a/x.txt" yields "x.txt".
         */
        public String getName() {
            return new Path(path).lastSegment();
        }

        /**
         * Makes the working copy's user properties equal to properties. Keys absent from the map
         * are collected first and removed only after the new values are set, so the loop over the
         * existing map is not disturbed by the changes. Example: existing {a=1, b=2} with
         * properties {b=3, c=4} ends as {b=3, c=4}. The working copy is returned, and it is the
         * object callers must save.
         */
        public IVersionable updateItem(IWorkspaceConnection workspace, IVersionable item)
                throws TeamRepositoryException {
            IVersionable versionable = (IVersionable) item.getWorkingCopy();
            Map<String, String> existing = versionable.getUserProperties();
            List<String> toRemove = new ArrayList<String>();
            for (Entry<String, String> entry : existing.entrySet()) {
                if (!properties.containsKey(entry.getKey())) {
                    toRemove.add(entry.getKey());
                }
            }
            for (Entry<String, String> entry : properties.entrySet()) {
                versionable.setUserProperty(entry.getKey(), entry.getValue());
            }
            for (String key : toRemove) {
                versionable.removeUserProperty(key);
            }
            return versionable;
        }

        /**
         * The path was already standardized in the constructor; standardizing again is harmless.
         * The lookup works only if the map uses the same standardized key, and it returns null
         * when the path is not registered.
         */
        public IVersionableHandle getItem(Map pathToFileItems) {
            String sp = standardizePath(path, isFolder());
            return (IVersionableHandle) pathToFileItems.get(sp);
        }

        /**
         * Subclasses should override and return <code>true</code> if they are
         * folders.
         */
        protected boolean isFolder() {
            return false;
        }

        /**
         * Example: "/a/b.txt" loses its last segment to give "/a", which is standardized as a
         * folder key "/a/". A top-level item such as "/b.txt" gets the key "/", which the builders
         * register as the component root.
         */
        public IFolderHandle getParentFolder(Map pathToFileItems) {
            IPath path = new Path(this.path);
            String parentPath = standardizePath(path.removeLastSegments(1).toString(), true);
            IFolderHandle parentHandle = (IFolderHandle) pathToFileItems.get(parentPath);
            return parentHandle;
        }

        public abstract IVersionable createItem(IWorkspaceConnection workspace, Map pathToFileItems)
                throws TeamRepositoryException;

        /**
         * Throws IllegalStateException when the parent key is not in the map, so parents must be
         * built earlier in the same array or registered beforehand; the array-based
         * buildRemoteFiles creates items strictly in array order.
         */
        protected void initialize(IVersionable item, Map pathToFileItems) {
            item.setName(new Path(path).lastSegment());
            IFolderHandle parentFolder = getParentFolder(pathToFileItems);
            if (parentFolder == null)
                throw new IllegalStateException();
            item.setParent(parentFolder);
        }

        /**
         * True for "/x.txt" and "/x/", whose parent key is "/", and false for "/a/x.txt", whose
         * parent key is "/a/".
         */
        public boolean isTopLevel() {
            IPath path = new Path(this.path);
            String parentPath = standardizePath(path.removeLastSegments(1).toString(), true);
            return parentPath.equals("/");
        }
    }

    /**
     * Folder descriptor; isFolder() is true, so its standardized path always ends with '/'.
     */
    public static class FolderData extends VersionableData {
        public FolderData(String path) {
            super(path);
        }

        /**
         * The combined path is standardized again by the main constructor, so a missing leading or
         * trailing slash is added there.
         */
        public FolderData(FolderData parent, String name) {
            this(com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils.appendPath(parent.path, name));
        }

        /**
         * A new folder has no content; it only gets a name, a parent from the map and the user
         * properties from updateItem.
         */
        @Override
        public IVersionable createItem(IWorkspaceConnection workspace, Map pathToFileItems)
                throws TeamRepositoryException {
            IFolder folder = (IFolder) IFolder.ITEM_TYPE.createItem();
            initialize(folder, pathToFileItems);
            updateItem(workspace, folder);
            return folder;
        }

        @Override
        protected boolean isFolder() {
            return true;
        }
    }

    /**
     * File descriptor. The constructor derives contentType and delimiter from the name: ".txt" and
     * ".java" give text/plain with the platform delimiter, ".bat" gives application/unknown with
     * the platform delimiter, and anything else gives application/unknown with no delimiter.
     */
    public static class FileData extends VersionableData {
        /**
         * Stored as the character encoding of the uploaded content; content text is turned into
         * bytes with String.getBytes() and the platform default charset, independent of this
         * field.
         */
        public String encoding = "UTF-8";
        public FileLineDelimiter delimiter = FileLineDelimiter.LINE_DELIMITER_PLATFORM;
        public String contentType;
        /**
         * Null selects generated random content of RANDOM_CONTENT_SIZE bytes; the RANDOM_CONTENT
         * constant selects a timestamped message; any other string is uploaded as its bytes.
         */
        public String content;
        public boolean executable;

        public FileData(String path) {
            super(path);
            contentType = getContentTypeFor(path);
            // Replaces the field initializer's platform default with the value derived from the
            // name.
            delimiter = getLineDelimiterFor(path);
        }

        public FileData(String path, String content) {
            this(path);
            this.content = content;
        }

        /**
         * Every explicitly passed value overrides what the shorter constructors derived from the
         * path.
         */
        public FileData(String path, String content, String encoding, FileLineDelimiter lineDelimiter,
                String contentType, boolean executable) {
            this(path, content);
            this.encoding = encoding;
            this.delimiter = lineDelimiter;
            this.contentType = contentType;
            this.executable = executable;
        }

        public FileData(FolderData parent, String name, String content, String encoding,
                FileLineDelimiter lineDelimiter, String contentType, boolean executable) {
            this(com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils.appendPath(parent.path, name), content,
                    encoding, lineDelimiter, contentType, executable);
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * A new provider is built on each call, so random and timestamped content differ between
         * calls; an update therefore always uploads fresh bytes unless a fixed string is set.
         */
        public VersionedContentManagerByteArrayInputStreamPovider getInputStream(IWorkspaceConnection workspace) {
            if (content == null) {
                return getRandomStreamProvider(RANDOM_CONTENT_SIZE, delimiter);
            }
            if (content == RANDOM_CONTENT) {
                return new VersionedContentManagerByteArrayInputStreamPovider(new StringBuilder(
                        "Content for this file <").append(this.path).append("> was modified in workspace ").append(
                        workspace.getName()).append(" at ").append(new Date()).toString().getBytes());
            } else {
                return new VersionedContentManagerByteArrayInputStreamPovider(content.getBytes());
            }
        }

        /**
         * User properties are synchronized first through the superclass, then new content is
         * stored. The hash of the current content is passed as predecessor, and null is passed for
         * a freshly created item that has no content yet. Content type, executable flag and a
         * timestamp of now are then set on the same working copy.
         */
        @Override
        public IVersionable updateItem(IWorkspaceConnection workspace, IVersionable item)
                throws TeamRepositoryException {
            IFileItem file = (IFileItem) super.updateItem(workspace, item);
            VersionedContentManagerByteArrayInputStreamPovider inStream = getInputStream(workspace);
            ContentHash predecessor;
            if (file.getContent() != null)
                predecessor = file.getContent().getHash();
            else
                predecessor = null;
            // The content is uploaded here, before any save operation exists; the item only refers
            // to the stored content through the returned IFileContent.
            IFileContent content = FileSystemCore.getContentManager(workspace.teamRepository()).storeContent(encoding,
                    delimiter, inStream, predecessor, /* no monitor */null);
            file.setContentType(contentType);
            file.setContent(content);
            file.setExecutable(executable);
            file.setFileTimestamp(new Date());
            return file;
        }

        @Override
        public IVersionable createItem(IWorkspaceConnection workspace, Map pathToFileItems)
                throws TeamRepositoryException {
            // initialize must run before updateItem so the name and parent are set; both act on
            // the same new item, which is returned for saving.
            IFileItem file = (IFileItem) IFileItem.ITEM_TYPE.createItem();
            initialize(file, pathToFileItems);
            updateItem(workspace, file);
            return file;
        }
    }

    /**
     * Symbolic-link descriptor. A null target is replaced on first update by "/dead/link/<uuid>/",
     * and because that ends with '/', the link becomes a directory link.
     */
    public static class LinkData extends VersionableData {
        public String target;
        public boolean isDirectory = false;

        public LinkData(String path) {
            super(path);
        }

        public void setContent(String content) {
            this.target = content;
        }

        @Override
        public IVersionable updateItem(IWorkspaceConnection workspace, IVersionable item)
                throws TeamRepositoryException {
            ISymbolicLink link = (ISymbolicLink) super.updateItem(workspace, item);
            if (target == null) {
                target = new StringBuilder("/dead/link/").append(UUID.generate().getUuidValue()).append("/")
                        .toString();
            }
            // A trailing '/' sets isDirectory to true but never clears it, so a value set earlier,
            // for example by createVersionableData for a backslash target, survives.
            if (target.endsWith("/")) {
                isDirectory = true;
            }
            link.setTarget(target);
            link.setIsDirectoryLink(isDirectory);
            link.setLinkTimestamp(new Date());
            return link;
        }

        @Override
        public IVersionable createItem(IWorkspaceConnection workspace, Map pathToFileItems)
                throws TeamRepositoryException {
            ISymbolicLink link = (ISymbolicLink) ISymbolicLink.ITEM_TYPE.createItem();
            initialize(link, pathToFileItems);
            updateItem(workspace, link);
            return link;
        }
    }

    /**
     * Chooses the descriptor by the path string. A trailing '/' gives a folder. A last segment
     * ending in ".ln", ".lnk" or ".link", in any case, gives a link. Anything else gives a file.
     * Example: "/a/x.LNK" with content "..\\d\\" gives a LinkData with isDirectory true.
     */
    private static VersionableData createVersionableData(String fileName, String content) {
        VersionableData versionableData = null;
        if (fileName.charAt(fileName.length() - 1) == '/') {
            versionableData = new FolderData(fileName);
        } else {
            IPath path = new Path(fileName);
            String lowerName = path.lastSegment().toLowerCase();
            if (lowerName.endsWith(".ln") || lowerName.endsWith(".lnk") || lowerName.endsWith(".link")) {
                LinkData linkData = new LinkData(fileName);
                linkData.target = content;
                linkData.isDirectory = (content != null && (content.endsWith("/") || content.endsWith("\\")));
                versionableData = linkData;
            } else {
                FileData fileData = new FileData(fileName);
                fileData.content = content;
                versionableData = fileData;
            }
        }
        return versionableData;
    }

    /**
     * Appends a fresh UUID segment under java.io.tmpdir, so each call gives a distinct location;
     * the directory itself is not created.
     */
    public static ILocation getTemporaryLocation() {
        ILocation writableArea = new PathLocation(new Path(System.getProperty("java.io.tmpdir")));
        writableArea = writableArea.append(UUID.generate().getUuidValue());
        return writableArea;
    }

    private static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * Creates a stream owned by the team area with one default component whose read scope is
     * team-area private, and no files. The returned map holds WORKSPACE, COMPONENT_KEY,
     * ROOTFOLDER, "/" and an empty CHANGE_SETS array.
     */
    public static Map createRemoteStream(ITeamRepository repo, ITeamArea teamArea, String streamName)
            throws FileSystemException, TeamRepositoryException {
        HashMap objects = new HashMap();
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
        IWorkspaceConnection workspaceConnection = workspaceManager.createStream(teamArea, streamName, "", null);
        objects.put(WORKSPACE, workspaceConnection);
        createComponent(repo, workspaceConnection, DEFAULT_COMPONENT_NAME, IReadScope.FACTORY.createTeamAreaPrivateScope(), null,
                objects);
        return objects;
    }

    /**
     * Convenience overload that gives the new component public read scope.
     */
    public static IComponent createComponent(ITeamRepository repo, IWorkspaceConnection workspaceConnection,
            String componentName, String paths[], Map objects) throws TeamRepositoryException, FileSystemException {
        return createComponent(repo, workspaceConnection, componentName, IReadScope.FACTORY.createPublicScope(), paths, objects);
    }

    /**
     * The component is owned by the owner of the workspace behind the connection. It is created,
     * given owner and scope, and added to the workspace through one component operation; only
     * after that can the connection's configuration supply its root folder. When paths is
     * non-empty, the files are built under that root in one new, closed change set, so CHANGE_SETS
     * ends up with zero or one element.
     */
    public static IComponent createComponent(ITeamRepository repo, IWorkspaceConnection workspaceConnection, String componentName,
            IReadScope scope, String paths[], Map objects) throws TeamRepositoryException {
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);

        IAuditableHandle owner = workspaceConnection.getResolvedWorkspace().getOwner();
        IComponent component = workspaceManager.createComponent(componentName, owner, null);
        workspaceManager.setComponentOwnerAndVisibility(component, owner, scope, null);
        IFlowNodeConnection.IComponentAdditionOp op = workspaceConnection.componentOpFactory().addComponent(component, false);
        workspaceConnection.applyComponentOperations(Arrays.asList(new IFlowNodeConnection.IComponentAdditionOp[] {op}),
                new NullProgressMonitor());
        objects.put(COMPONENT_KEY, component);

        IConfiguration configuration = workspaceConnection.configuration(component);
        IFolderHandle rootFolder = configuration.rootFolderHandle(null);
        objects.put(ROOTFOLDER, rootFolder);
        // the root folder is also registered under "/"
        objects.put("/", rootFolder);

        List<IChangeSetHandle> changeSet = new ArrayList<IChangeSetHandle>();
        if (paths != null && paths.length != 0) {
            changeSet.add(buildRemoteFiles(workspaceConnection, component, null, objects, paths));
        }
        objects.put(CHANGE_SETS, changeSet.toArray(new IChangeSetHandle[changeSet.size()]));
        return component;
    }

    /**
     * Creates componentCount components named componentPrefix plus the index, such as "C0" and
     * "C1", and adds them all with a single applyComponentOperations call. Files from paths are
     * built only into the first component, and ROOTFOLDER and "/" are set only in that case, so
     * with null paths or a count of 0 the map has no root entries.
     */
    public static List<IComponent> createComponents(ITeamRepository repo, IWorkspaceConnection workspaceConnection,
            String componentPrefix, int componentCount, IReadScope scope, String paths[], Map objects) throws TeamRepositoryException {

        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);

        IAuditableHandle owner = workspaceConnection.getResolvedWorkspace().getOwner();
        List<IComponent> components = new ArrayList<IComponent>(componentCount);
        List<IFlowNodeConnection.IComponentAdditionOp> ops = new ArrayList<IFlowNodeConnection.IComponentAdditionOp>(componentCount);
        for (int i = 0; i < componentCount; i++) {
            IComponent component = workspaceManager.createComponent(componentPrefix + i, owner, null);
            workspaceManager.setComponentOwnerAndVisibility(component, owner, scope, null);
            components.add(component);
            IFlowNodeConnection.IComponentAdditionOp op = workspaceConnection.componentOpFactory().addComponent(component, false);
            ops.add(op);
        }
        workspaceConnection.applyComponentOperations(ops, new NullProgressMonitor());
        objects.put(COMPONENTS_LIST_KEY, components);
        List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
        // The list is stored before being filled, so the change set added below is visible through
        // the map.
        objects.put(CHANGE_SETS, changeSets);

        if (paths != null && paths.length != 0) {
            Iterator iterator = components.iterator();
            if (iterator.hasNext()) {
                IComponent component = (IComponent) iterator.next();
                IConfiguration configuration = workspaceConnection.configuration(component);
                IFolderHandle rootFolder = configuration.rootFolderHandle(null);
                objects.put(ROOTFOLDER, rootFolder);
                // "/" maps to the rootFolder of the first component
                objects.put("/", rootFolder);
                changeSets.add(buildRemoteFiles(workspaceConnection, component, null, objects, paths));
            }
        }
        return components;
    }

    /**
     * Creates a workspace owned by the logged-in contributor and named prefix + "Workspace", makes
     * it public, and adds one default component with the given files through createComponent.
     */
    public static Map createRemoteWorkspace(ITeamRepository repo, String prefix, String paths[])
            throws TeamRepositoryException, FileSystemException {
        Map objects = new HashMap();
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
        IWorkspaceConnection workspaceConnection = workspaceManager.createWorkspace(repo.loggedInContributor(), prefix + "Workspace",
                "", null);
        workspaceConnection.setOwnerAndVisibility(workspaceConnection.getOwner(), IReadScope.FACTORY.createPublicScope(), null);
        objects.put(WORKSPACE, workspaceConnection);
        createComponent(repo, workspaceConnection, DEFAULT_COMPONENT_NAME, paths, objects);
        return objects;
    }

    public static Map createRemoteWorkspaces(ITeamRepository repo, ITeamArea teamArea, String prefix, String paths[])
            throws TeamRepositoryException, FileSystemException {
        return createRemoteWorkspaces(repo, teamArea, prefix, paths, null);
    }

    public static Map createRemoteWorkspaces(ITeamRepository repo, ITeamArea teamArea, String prefix, String paths[],
            String fileContents[]) throws TeamRepositoryException, FileSystemException {
        return createRemoteWorkspaces(repo, teamArea, prefix, paths, fileContents, null);
    }
    /**
     * Builds the files in the child workspace, then creates its parent. With a team area the
     * parent is a stream named after the child; without one it is a copy named prefix + "_main",
     * with collaboration linked only while the Eclipse platform is running. Example: prefix "T"
     * without a team area gives child "TWorkspace" and parent "T_main". On return WORKSPACE is the
     * parent and CHILD_WORKSPACE the child, and paths must be non-null because its length is read.
     */
    public static Map createRemoteWorkspaces(ITeamRepository repo, ITeamArea teamArea, String prefix, String paths[],
            String fileContents[], Date fileModificationTime) throws TeamRepositoryException, FileSystemException {
        // Passing null paths here creates the component without files, so CHANGE_SETS stays an
        // empty array; the change set from the following buildRemoteFiles call is not stored in
        // the map.
        Map objects = createRemoteWorkspace(repo, prefix, null);
        IWorkspaceConnection childWorkspace = (IWorkspaceConnection) objects.get(WORKSPACE);
        objects.put(CHILD_WORKSPACE, childWorkspace);
        buildRemoteFiles(childWorkspace, (IComponentHandle) objects.get(COMPONENT_KEY), null, objects, paths, fileContents, fileModificationTime);

        IWorkspaceConnection parentWorkspace;
        if (teamArea != null) {
            parentWorkspace = createStream(teamArea, childWorkspace);
        } else {
            IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(childWorkspace.teamRepository());
            parentWorkspace = workspaceManager.copyWorkspace(repo.loggedInContributor(), childWorkspace, prefix + "_main", "",
                    null);
            if (Platform.isRunning()) {
                FlowTableUtil.addCollaboration(childWorkspace, parentWorkspace, null);
            }
        }
        objects.put(WORKSPACE, parentWorkspace);
        return objects;
    }

    /**
     * Creates a workspace for the logged-in contributor with the given name, passing
     * parentWorkspace to the manager, and links the two for collaboration only while the Eclipse
     * platform is running.
     */
    public static IWorkspaceConnection createChildWorkspace(IWorkspaceConnection parentWorkspace,
            String childWorkspaceName) throws TeamRepositoryException {
        ITeamRepository repo = parentWorkspace.teamRepository();
        IWorkspaceManager wsManager = SCMPlatform.getWorkspaceManager(repo);
        IWorkspaceConnection workspace = wsManager.createWorkspace(repo.loggedInContributor(), childWorkspaceName,
                "", parentWorkspace, parentWorkspace, null);
        if (Platform.isRunning()) {
            FlowTableUtil.addCollaboration(workspace, parentWorkspace, null);
        }
        return workspace;
    }

    public static void checkoutToEclipse(IWorkspaceConnection connection, IComponentHandle component)
            throws TeamRepositoryException, FileSystemException {
        checkoutToEclipse(connection, component, 1);
    }

    /**
     * Loads every top-level entry of the component's root into the default sandbox at the Eclipse
     * instance location using the default dilemma handler. The options value is handed to
     * setEclipseSpecificLoadOptions before the operation runs.
     */
    public static void checkoutToEclipse(IWorkspaceConnection connection, IComponentHandle component, int options)
            throws TeamRepositoryException, FileSystemException {
        Assert.assertNotNull(ResourcesPlugin.getWorkspace().getRoot());

        ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(LoadDilemmaHandler.getDefault());

        Map children = connection.configuration(component).childEntriesForRoot(null);
        loadOp.requestLoad(getSandbox(), null, connection, component, children.values());
        loadOp.setEclipseSpecificLoadOptions(options);
        loadOp.run(null);
    }

    /**
     * Same flow as checkoutToEclipse, but into the sandbox at fileAreaRoot and without
     * Eclipse-specific load options.
     */
    public static void checkoutToLocal(IWorkspaceConnection connection, IComponentHandle component,
            ILocation fileAreaRoot) throws TeamRepositoryException, FileSystemException {

        ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(fileAreaRoot, false);

        ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(LoadDilemmaHandler.getDefault());

        Map children = connection.configuration(component).childEntriesForRoot(null);
        loadOp.requestLoad(sandbox, null, connection, component, children.values());

        loadOp.run(null);
    }

    /**
     * Loads one versionable under parent with a new local name, with Eclipse-specific options set
     * to 0.
     */
    public static void loadAs(IWorkspaceConnection connection, IComponentHandle component, ILocation fileAreaRoot,
            RelativeLocation parent, String name, IVersionableHandle fileItem) throws TeamRepositoryException,
            FileSystemException {
        ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(fileAreaRoot, false);
        ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(LoadDilemmaHandler.getDefault());
        loadOp.setEclipseSpecificLoadOptions(0);
        loadOp.requestLoadAs(sandbox, parent, name, connection, component, fileItem);
        loadOp.run(null);
    }

    public static IChangeSetHandle buildRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, Map pathToFileItems, String[] hierarchy) throws TeamRepositoryException {
        return buildRemoteFiles(workspace, componentHandle, changeSet, pathToFileItems, hierarchy, null);
    }

    public static IChangeSetHandle buildRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, Map pathToFileItems, String[] hierarchy, String[] hierarchyContent)
            throws TeamRepositoryException {
        return buildRemoteFiles(workspace, componentHandle, changeSet, pathToFileItems, hierarchy, hierarchyContent, null);
    }
    /**
     * Creates each hierarchy entry remotely and commits them all in one change set. An entry's
     * parent must be "/", which is resolved to the component's root folder fetched from the
     * server, or must already be a key in pathToFileItems, so parents come earlier in the array. A
     * trailing '/' makes a folder, a ".ln", ".lnk" or ".link" name makes a link, and anything else
     * makes a file. When hierarchyContent is given it must cover every index, and folder entries
     * ignore their element.
     */
    public static IChangeSetHandle buildRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, Map pathToFileItems, String[] hierarchy, String[] hierarchyContent,
            Date fileModificationDate)
            throws TeamRepositoryException {
        IFileContentManager contentManager = FileSystemCore.getContentManager(workspace.teamRepository());

        // Keyed by item id, so each new item appears once in the save operations built below.
        HashMap modifications = new HashMap();
        for (int i = 0; i < hierarchy.length; i++) {
            String hier = hierarchy[i];
            IPath path = new Path(hier);
            // Example: "a/b.txt" and "/a/b.txt" both give the key "/a/". Items are stored under
            // the raw entry string, though, so a folder entered as "a/" is stored as "a/" and its
            // children will not find it; entries need a leading '/'.
            String parentPath = standardizePath(path.removeLastSegments(1).toString(), true);
            IFolderHandle parentHandle;
            if (parentPath.equals("/")) {
                parentHandle = ((IComponent) workspace.teamRepository().itemManager().fetchCompleteItem(componentHandle,
                        0, null)).getRootFolder();
            } else {
                parentHandle = (IFolderHandle) pathToFileItems.get(parentPath);
            }
            // The parent path is the assertion message, so a missing parent names the key that was
            // looked up.
            Assert.assertNotNull(parentPath, parentHandle);
            switch (path.segmentCount()) {
            // An entry with no segments, such as "/", creates nothing.
            case 0:
                /* ignore */
                break;
            default:
                boolean isFolder = (hier.charAt(hier.length() - 1) == '/');
                String name = path.lastSegment();
                String lowerName = name.toLowerCase();

                IVersionable item;
                if (isFolder) {
                    item = (IFolder) IFolder.ITEM_TYPE.createItem();
                } else if (lowerName.endsWith(".ln") || lowerName.endsWith(".lnk") || lowerName.endsWith(".link")) {
                    item = (ISymbolicLink) ISymbolicLink.ITEM_TYPE.createItem();
                    ((ISymbolicLink) item).setLinkTimestamp(new Date());
                    // Without content the target is "../lnk<uuid>" converted to platform
                    // separators. With content, the directory flag below is taken from the
                    // original string, because convertTargetToLocal strips trailing separators.
                    if (hierarchyContent == null) {
                        ((ISymbolicLink) item).setTarget(convertTargetToLocal(new StringBuilder("../lnk").append(
                                UUID.generate().getUuidValue()).toString()));
                    } else {
                        String target = hierarchyContent[i];
                        target = convertTargetToLocal(target);
                        ((ISymbolicLink) item).setTarget(target);
                    }
                    if (hierarchyContent != null
                            && (hierarchyContent[i].endsWith("/") || hierarchyContent[i].endsWith("\\"))) {
                        ((ISymbolicLink) item).setIsDirectoryLink(true);
                    }
                } else {
                    // must be a file
                    item = (IFileItem) IFileItem.ITEM_TYPE.createItem();
                    // These defaults remain only for generated content whose name has no line
                    // delimiter, which is stored with the empty encoding and application/unknown.
                    FileLineDelimiter lineDelimiter = FileLineDelimiter.LINE_DELIMITER_NONE;
                    String mimeType = "application/unknown";
                    String encoding = "";
                    VersionedContentManagerByteArrayInputStreamPovider inStream;
                    if (hierarchyContent == null) {
                        // random content
                        mimeType = getContentTypeFor(name);
                        lineDelimiter = getLineDelimiterFor(name);
                        // Text-like names get UTF-8 and random bytes generated with the concrete
                        // platform delimiter, while the item records LINE_DELIMITER_PLATFORM.
                        if (lineDelimiter == FileLineDelimiter.LINE_DELIMITER_PLATFORM) {
                            encoding = "UTF-8";
                            inStream = getRandomStreamProvider(RANDOM_CONTENT_SIZE, FileLineDelimiter
                                    .getPlatformDelimiter());
                        } else {
                            inStream = getRandomStreamProvider(RANDOM_CONTENT_SIZE, lineDelimiter);
                        }
                    } else {
                        String content = hierarchyContent[i];
                        // The timestamped message is always stored as text/plain with the platform
                        // delimiter, whatever the file name.
                        if (content == RANDOM_CONTENT) {
                            mimeType = "text/plain";
                            encoding = "UTF-8";
                            lineDelimiter = FileLineDelimiter.LINE_DELIMITER_PLATFORM;
                            inStream = new VersionedContentManagerByteArrayInputStreamPovider(new StringBuilder(
                                    "Content for this file <").append(hier)
                                    .append("> was modified in workspace ").append(workspace.getName())
                                    .append(" at ").append(new Date()).toString().getBytes());
                        } else {
                            byte[] bytes = content.getBytes();
                            mimeType = getContentTypeFor(name);
                            encoding = "UTF-8";
                            lineDelimiter = getLineDelimiterFor(name);
                            inStream = new VersionedContentManagerByteArrayInputStreamPovider(bytes);
                        }
                    }
                    // Passes no predecessor hash because each file here is new.
                    IFileContent content = contentManager.storeContent(encoding, lineDelimiter, inStream, null, null);
                    ((IFileItem) item).setContentType(mimeType);
                    ((IFileItem) item).setContent(content);
                    ((IFileItem) item).setFileTimestamp(fileModificationDate != null ? fileModificationDate : new Date());
                    ((IFileItem) item).setExecutable(lowerName.endsWith(".exe") || lowerName.endsWith(".bat"));
                }
                item.setParent(parentHandle);
                item.setName(path.lastSegment());
                modifications.put(item.getItemId(), item);
                // The raw entry string is the key, so later lookups must use exactly the string
                // given here.
                pathToFileItems.put(hier, item.getItemHandle());
            }
        }
        // The saves follow HashMap iteration order rather than array order; all of them go into
        // one commit, so the server sees parent and child together.
        List ops = new ArrayList(hierarchy.length + 1);
        Iterator iMods = modifications.values().iterator();
        while (iMods.hasNext()) {
            ops.add(workspace.configurationOpFactory().save((IVersionable) iMods.next()));
        }
        boolean closeChangeSet = false;
        // The change set is created only when the caller passes none, and only that case closes it
        // after the commit, so a caller's change set stays open for further commits.
        if (changeSet == null) {
            changeSet = workspace.createChangeSet(componentHandle, null);
            closeChangeSet = true;
        }
        workspace.commit(changeSet, ops, null);
        if (closeChangeSet) {
            workspace.closeChangeSets(Collections.singletonList(changeSet), null);
        }
        return changeSet;
    }

    /**
     * Builds a minimal Eclipse .project description with the given name and empty comment,
     * projects, buildSpec and natures sections, separated by the platform line separator.
     */
    public static String getDotProjectContents(String projectName) {
        String ld = System.getProperty("line.separator");
        String projectDesc = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(ld)
                .append("  <projectDescription>").append(ld).append("    <name>").append(projectName).append("</name>")
                .append(ld).append("    <comment></comment>").append(ld).append("    <projects>").append(ld).append(
                        "    </projects>").append(ld).append("    <buildSpec>").append(ld).append("    </buildSpec>")
                .append(ld).append("    <natures>").append(ld).append("    </natures>").append(ld).append(
                        "  </projectDescription>").toString();
        return projectDesc;
    }

    /**
     * Examples: "" gives "/", "a/b" as a folder gives "/a/b/", and "/x.txt" as a file is
     * unchanged. A file path with a trailing '/' keeps it, and repeated separators are not
     * collapsed.
     */
    public static String standardizePath(String path, boolean isFolder) {
        if (path.equals("")) {
            return "/";
        }
        if (path.charAt(0) != '/') {
            path = '/' + path;
        }
        if (isFolder && path.charAt(path.length() - 1) != '/') {
            path = path + "/";
        }
        return path;
    }

    /**
     * Builds a new item with the same item id instead of a working copy and copies the properties
     * over. For files it copies the content descriptor (hash, size, encoding, delimiter and
     * predecessor hint), so no bytes are uploaded; for links it copies the target and directory
     * flag. It then sets the new parent and name and saves, rewriting the map keys for the item
     * and, for folders, for everything beneath it.
     */
    public static IChangeSetHandle moveRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, Map pathToFileItems, String source, String destination)
            throws TeamRepositoryException {

        IConfiguration configuration = workspace.configuration(componentHandle);

        // The trailing '/' of the argument decides folder standardization, so folders must be
        // passed with it for their keys to match the map.
        source = standardizePath(source, (source.charAt(source.length() - 1) == '/'));
        destination = standardizePath(destination, (destination.charAt(destination.length() - 1) == '/'));

        IPath destinationPath = new Path(destination);
        IPath destinationParentPath = destinationPath.removeLastSegments(1);

        ArrayList ops = new ArrayList();
        IVersionableHandle move = (IVersionableHandle) pathToFileItems.get(source);
        Assert.assertNotNull("Missing move element" + source, move);
        // The current state is fetched from the workspace configuration; its properties and
        // content become the source of the copy.
        Versionable previousItem = (Versionable) configuration.fetchCompleteItem(move, null);
        Versionable moveItem;
        if (previousItem instanceof IFolder) {
            moveItem = (Versionable) ScmFactory.eINSTANCE.createFolder();
            moveItem.initNew();
            moveItem.setItemId(previousItem.getItemId());
            Map<String, String> prevProperties = previousItem.getProperties();
            Map<String, String> moveProperties = moveItem.getProperties();
            for (Entry<String, String> entry : prevProperties.entrySet()) {
                moveProperties.put(entry.getKey(), entry.getValue());
            }
        } else if (previousItem instanceof IFileItem) {
            moveItem = (Versionable) FilesystemFactory.eINSTANCE.createFileItem();
            moveItem.initNew();
            moveItem.setItemId(previousItem.getItemId());
            FileItem moveFile = (FileItem) moveItem;
            FileItem prevFile = (FileItem) previousItem;
            moveFile.setExecutable(prevFile.isExecutable());
            Map<String, String> prevProperties = prevFile.getProperties();
            Map<String, String> moveProperties = moveItem.getProperties();
            for (Entry<String, String> entry : prevProperties.entrySet()) {
                moveProperties.put(entry.getKey(), entry.getValue());
            }
            moveFile.setFileTimestamp(new Date());
            FileContent prevContent = (FileContent) prevFile.getContent();
            FileContent content = (FileContent) FilesystemFactory.eINSTANCE.createFileContent();
            prevProperties = prevContent.getProperties();
            moveProperties = content.getProperties();
            for (Entry<String, String> entry : prevProperties.entrySet()) {
                moveProperties.put(entry.getKey(), entry.getValue());
            }
            // Copying the hash rather than re-storing bytes means the moved file keeps the same
            // content, and the containing state records which previous state that content came
            // from.
            content.setPredecessorHint(prevContent.getPredecessorHintHash());
            content.setLineDelimiter(prevContent.getLineDelimiter());
            content.setSize(prevContent.getSize());
            content.setCharacterEncoding(prevContent.getCharacterEncoding());
            content.setHash(prevContent.getHash());
            content.setLineDelimiterCount(prevContent.getLineDelimiterCount());
            content.setOriginalContainingState((IVersionableHandle) previousItem.getStateHandle());
            moveFile.setContent(content);
            moveFile.setContentType(prevFile.getContentType());
        } else if (previousItem instanceof ISymbolicLink) {
            moveItem = (Versionable) FilesystemFactory.eINSTANCE.createSymbolicLink();
            moveItem.initNew();
            moveItem.setItemId(previousItem.getItemId());
            SymbolicLink moveLink = (SymbolicLink) moveItem;
            SymbolicLink prevLink = (SymbolicLink) previousItem;
            Map<String, String> prevProperties = prevLink.getProperties();
            Map<String, String> moveProperties = moveItem.getProperties();
            for (Entry<String, String> entry : prevProperties.entrySet()) {
                moveProperties.put(entry.getKey(), entry.getValue());
            }
            moveLink.setLinkTimestamp(new Date());
            moveLink.setTarget(((ISymbolicLink) previousItem).getTarget());
            moveLink.setIsDirectoryLink(((ISymbolicLink) previousItem).isDirectoryLink());
        } else {
            // assertTrue(false) throws AssertionFailedError, so the return never runs; it only
            // completes the branch for the compiler.
            Assert.assertTrue("Unknown item type", false);
            return null;
        }
        // The destination's parent must already be registered under its standardized folder key,
        // or the assertion fails.
        String destParent = standardizePath(destinationParentPath.toString(), true);
        IFolderHandle destinationParentHandle = (IFolderHandle) pathToFileItems.get(destParent);
        Assert.assertNotNull("Missing parent folder" + destParent, destinationParentHandle);
        moveItem.setParent(destinationParentHandle);
        moveItem.setName(destinationPath.lastSegment());
        // The flag is recomputed from the new name, overriding the one copied from the previous
        // item; moving "run.exe" to "run.txt" clears it.
        if (moveItem instanceof IFileItem) {
            String name = moveItem.getName().toLowerCase();
            ((IFileItem) moveItem).setExecutable(name.endsWith(".exe") || name.endsWith(".bat"));
        }
        ops.add(workspace.configurationOpFactory().save(moveItem));
        // Before the folder reparenting, there should only be the original
        // handle entry
        pathToFileItems.remove(source);
        // After the folder reparenting the original handle should be mapped to
        // the new destination
        pathToFileItems.put(destination, move);
        // Because folder keys end with '/', the prefix match covers only descendants. Example:
        // moving "/a/" to "/b/" rewrites "/a/x.txt" to "/b/x.txt" but leaves "/ab/y.txt" alone.
        if (move instanceof IFolderHandle) {
            /*
             * When a folder is moved, the paths of all its children recorded in
             * pathToFileItems are moved under the destination as well.
             */
            HashMap movedChildren = new HashMap();
            // Matching keys are removed through the iterator and the rewritten ones are added
            // after the loop, so the map is not changed while its key set is being iterated.
            Iterator iPaths = pathToFileItems.keySet().iterator();
            while (iPaths.hasNext()) {
                String path = (String) iPaths.next();
                if (path.startsWith(source)) {
                    Object element = pathToFileItems.get(path);
                    iPaths.remove();
                    path = destination + path.substring(source.length());
                    movedChildren.put(path, element);
                }
            }
            pathToFileItems.putAll(movedChildren);
        }
        // Same change-set rule as buildRemoteFiles: the set is created and closed here only when
        // none was passed in.
        boolean closeChangeSet = false;
        if (changeSet == null) {
            changeSet = workspace.createChangeSet(componentHandle, null);
            closeChangeSet = true;
        }
        workspace.commit(changeSet, ops, null);
        if (closeChangeSet) {
            workspace.closeChangeSets(Collections.singletonList(changeSet), null);
        }
        return changeSet;
    }

    public static IChangeSetHandle modifyRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, Map pathToFileItems, String fileNames[]) throws TeamRepositoryException {
        return modifyRemoteFiles(workspace, componentHandle, changeSet, pathToFileItems, fileNames, null);
    }

    public static IChangeSetHandle modifyRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, Map pathToFileItems, String fileNames[], String content[])
            throws TeamRepositoryException {
        // Each name is looked up by its exact key, and an unregistered name adds null to the list.
        ArrayList<IVersionableHandle> filesToRetrieve = new ArrayList<IVersionableHandle>(
                fileNames.length);
        for (int i = 0; i < fileNames.length; i++) {
            IVersionableHandle fileHandle = (IVersionableHandle) pathToFileItems.get(fileNames[i]);
            filesToRetrieve.add(fileHandle);
        }
        return modifyRemoteFiles(workspace, componentHandle, changeSet, filesToRetrieve, content);
    }

    public static IChangeSetHandle modifyRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, Map pathToFileItems, String fileNames[], String content[], String encodings[])
            throws TeamRepositoryException {
        // Same lookup as the overload above, adding per-file encodings that are passed through to
        // the list-based variant.
        ArrayList<IVersionableHandle> filesToRetrieve = new ArrayList<IVersionableHandle>(
                fileNames.length);
        for (int i = 0; i < fileNames.length; i++) {
            IVersionableHandle fileHandle = (IVersionableHandle) pathToFileItems.get(fileNames[i]);
            filesToRetrieve.add(fileHandle);
        }
        return modifyRemoteFiles(workspace, componentHandle, changeSet, filesToRetrieve, content, encodings);
    }

    public static IChangeSetHandle modifyRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, List<? extends IVersionableHandle> filesToRetrieve, String updatedContent[])
            throws TeamRepositoryException {
        return modifyRemoteFiles(workspace, componentHandle, changeSet, filesToRetrieve, updatedContent, null);

    }

    public static IChangeSetHandle modifyRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, List<? extends IVersionableHandle> filesToRetrieve, String updatedContent[],
            String encodings[]) throws TeamRepositoryException {
        return modifyRemoteFiles(workspace, componentHandle, changeSet, filesToRetrieve, updatedContent, encodings, null);
    }
    /**
     * Fetches the complete items and walks them with an index i that advances once per item,
     * pairing the i-th item with updatedContent[i] and encodings[i]. Files get new content that
     * keeps the previous line delimiter and, unless overridden, the previous encoding. Links get a
     * new target. Any other type, including folders, fails an assertion. Everything is saved in
     * one commit.
     */
    @SuppressWarnings("unchecked")
    public static IChangeSetHandle modifyRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, List<? extends IVersionableHandle> filesToRetrieve, String updatedContent[],
            String encodings[], Date modificationDate) throws TeamRepositoryException {
        IConfiguration configuration = workspace.configuration(componentHandle);
        List fileItems = configuration.fetchCompleteItems(filesToRetrieve, null);

        List ops = new ArrayList();
        int i = 0;
        for (Iterator iFile = fileItems.iterator(); iFile.hasNext(); i++) {
            IVersionable next = (IVersionable) iFile.next();
            if (next instanceof IFileItem) {
                IFileItem file = (IFileItem) next;
                file = (IFileItem) file.getWorkingCopy();
                IFileContent previousContent = file.getContent();
                String encoding = previousContent.getCharacterEncoding();
                VersionedContentManagerByteArrayInputStreamPovider inStream;
                if (updatedContent == null) {
                    // With no new content, random bytes are generated using the file's previous
                    // delimiter, so a binary file stays delimiter-free.
                    inStream = getRandomStreamProvider(RANDOM_CONTENT_SIZE, previousContent.getLineDelimiter());
                } else {
                    // An override both encodes the string and becomes the stored encoding; an
                    // unknown charset name becomes a TeamRepositoryException that names the index.
                    if (encodings != null && encodings[i] != null) {
                        encoding = encodings[i];
                        try {
                            inStream = new VersionedContentManagerByteArrayInputStreamPovider(updatedContent[i]
                                    .getBytes(encoding));
                        } catch (UnsupportedEncodingException e) {
                            throw new TeamRepositoryException(new StringBuilder(
                                    "Unknown encoding for [").append(i).append("]: ").append(encoding).toString());
                        }
                    } else {
                        // Without an override the bytes come from the platform default charset
                        // while the stored encoding stays the previous one.
                        inStream = new VersionedContentManagerByteArrayInputStreamPovider(updatedContent[i]
                                .getBytes());
                    }
                }
                ContentHash predecessor;
                if (file.getContent() != null)
                    predecessor = file.getContent().getHash();
                else
                    predecessor = null;
                IFileContent content = FileSystemCore.getContentManager(workspace.teamRepository()).storeContent(
                        encoding, previousContent.getLineDelimiter(), inStream, predecessor, /* no monitor */null);
                file.setContent(content);
                // A caller-supplied date lets tests fix the file timestamp; otherwise the
                // timestamp is now.
                file.setFileTimestamp(modificationDate != null ? modificationDate : new Date());
                ops.add(workspace.configurationOpFactory().save(file));
            } else if (next instanceof ISymbolicLink) {
                ISymbolicLink link = (ISymbolicLink) next;
                link = (ISymbolicLink) link.getWorkingCopy();
                String target;
                boolean isDirectory = false;
                // The generated target starts with "/a/bogus/dead/link/" plus a UUID and is always
                // a file link.
                if (updatedContent == null) {
                    target = new StringBuilder("/a/bogus/dead/link/").append(UUID.generate().getUuidValue())
                            .toString();
                    isDirectory = false;
                    target = convertTargetToLocal(target);
                } else {
                    target = updatedContent[i];
                    // The directory flag is read from the original string because the conversion
                    // below strips trailing separators.
                    isDirectory = updatedContent[i].endsWith("/") || updatedContent[i].endsWith("\\");
                    target = convertTargetToLocal(target);
                }
                link.setTarget(target);
                link.setLinkTimestamp(new Date());
                link.setIsDirectoryLink(isDirectory);
                ops.add(workspace.configurationOpFactory().save(link));
            } else {
                Assert.assertTrue(new StringBuilder("Unknown versionable type ").append(next.getName()).append(" ")
                        .append(next.getClass().getName()).toString(), false);
            }
        }
        boolean closeChangeSet = false;
        if (changeSet == null) {
            changeSet = workspace.createChangeSet(componentHandle, null);
            closeChangeSet = true;
        }
        workspace.commit(changeSet, ops, null);
        if (closeChangeSet) {
            workspace.closeChangeSets(Collections.singletonList(changeSet), null);
        }
        return changeSet;
    }

    public static IChangeSetHandle modifyRemoteProperties(IWorkspaceConnection workspace,
            IComponentHandle componentHandle, IChangeSetHandle changeSet, Map pathToFileItems,
            String[] versionablePaths, Map<String, String>[] properties) throws TeamRepositoryException {
        // Maps each path to its handle by exact key, then delegates; an unregistered path adds
        // null.
        ArrayList<IVersionableHandle> filesToRetrieve = new ArrayList<IVersionableHandle>(versionablePaths.length);
        for (int i = 0; i < versionablePaths.length; i++) {
            IVersionableHandle fileHandle = (IVersionableHandle) pathToFileItems.get(versionablePaths[i]);
            filesToRetrieve.add(fileHandle);
        }
        return modifyRemoteProperties(workspace, componentHandle, changeSet, filesToRetrieve, properties);
    }

    /**
     * Fetches the items, takes a working copy of each, and pairs it by index with properties[i].
     * With a desired map, MetadataProperties compares it against the current properties, and the
     * changed entries are set and the removed names removed. Without one, existing properties are
     * churned and three new ones added. File and link timestamps are bumped, and all saves go into
     * one commit.
     */
    @SuppressWarnings("unchecked")
    public static IChangeSetHandle modifyRemoteProperties(IWorkspaceConnection workspace,
            IComponentHandle componentHandle, IChangeSetHandle changeSet,
            List<? extends IVersionableHandle> versionablesToRetrieve, Map<String, String>[] properties)
            throws TeamRepositoryException {
        IConfiguration configuration = workspace.configuration(componentHandle);
        List versionables = configuration.fetchCompleteItems(versionablesToRetrieve, null);

        List<IWorkspaceConnection.IConfigurationOp> ops = new ArrayList<IWorkspaceConnection.IConfigurationOp>();
        int i = 0;
        for (Iterator iVersionable = versionables.iterator(); iVersionable.hasNext(); i++) {
            IVersionable next = (IVersionable) iVersionable.next();
            next = (IVersionable) next.getWorkingCopy();
            Map<String, String> currentProperties = next.getUserProperties();
            if (properties != null && properties[i] != null) {
                MetadataProperties propertyDelta = new MetadataProperties(currentProperties, properties[i]);
                for (Entry<String, String> entry : propertyDelta.getChangedProperties().entrySet()) {
                    next.setUserProperty(entry.getKey(), entry.getValue());
                }
                for (String propertyName : propertyDelta.getRemovedProperties()) {
                    next.removeUserProperty(propertyName);
                }
            } else {
                // generate new values.
                int j = 0;
                for (String propertyName : currentProperties.keySet()) {
                    ++j;
                    if (j == 1) {
                        next.setUserProperty(propertyName, UUID.generate().getUuidValue());
                    } else if (j == 2) {
                        next.removeUserProperty(propertyName);
                    } else {
                        // leave this property unchanged and start the cycle
                        // over
                        j = 0;
                    }
                }
                // Three new properties keyed by fresh UUIDs, so every generated-change call adds
                // new keys as well.
                next.setUserProperty(UUID.generate().getUuidValue(), "property1");
                next.setUserProperty(UUID.generate().getUuidValue(), "property2");
                next.setUserProperty(UUID.generate().getUuidValue(), "property3");
            }
            // Folders have no timestamp here; only files and links are touched.
            if (next instanceof IFileItem) {
                ((IFileItem) next).setFileTimestamp(new Date());
            } else if (next instanceof ISymbolicLink) {
                ((ISymbolicLink) next).setLinkTimestamp(new Date());
            }
            ops.add(workspace.configurationOpFactory().save(next));
        }
        boolean closeChangeSet = false;
        if (changeSet == null) {
            changeSet = workspace.createChangeSet(componentHandle, null);
            closeChangeSet = true;
        }
        workspace.commit(changeSet, ops, null);
        if (closeChangeSet) {
            workspace.closeChangeSets(Collections.singletonList(changeSet), null);
        }
        return changeSet;
    }

    /**
     * Deletes each named item and drops its key from the map in the same pass, so later lookups of
     * that path return null. All deletions share one commit. Keys for children of a deleted folder
     * stay in the map.
     */
    public static IChangeSetHandle deleteRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, Map pathToFileItems, String fileNames[]) throws TeamRepositoryException {
        ArrayList ops = new ArrayList(fileNames.length + 1);
        IWorkspaceConnection.IConfigurationOpFactory opFactory = workspace.configurationOpFactory();
        for (int i = 0; i < fileNames.length; i++) {
            IVersionableHandle itemHandle = (IVersionableHandle) pathToFileItems.get(fileNames[i]);
            ops.add(opFactory.delete(itemHandle));
            pathToFileItems.remove(fileNames[i]);
        }
        boolean closeChangeSet = false;
        if (changeSet == null) {
            changeSet = workspace.createChangeSet(componentHandle, null);
            closeChangeSet = true;
        }
        workspace.commit(changeSet, ops, null);
        if (closeChangeSet)
            workspace.closeChangeSets(Collections.singletonList(changeSet), null);
        return changeSet;
    }

    /**
     * Maps hierarchy strings to resource handles relative to root without creating anything. The
     * full path's segment count decides the kind: 0 gives the workspace root, 1 a project, and
     * more a folder or file by trailing '/'. Example: with root a project "P", "a/" gives folder
     * P/a; with root the workspace root, "Q" gives project Q.
     */
    private static IResource[] buildResources(IContainer root, String[] hierarchy) {
        IResource result[] = new IResource[hierarchy.length];
        for (int i = 0; i < hierarchy.length; i++) {
            IPath path = new Path(hierarchy[i]);
            IPath fullPath = root.getFullPath().append(path);
            switch (fullPath.segmentCount()) {
            case 0:
                result[i] = getWorkspace().getRoot();
                break;
            case 1:
                result[i] = getWorkspace().getRoot().getProject(fullPath.segment(0));
                break;
            default:
                if (hierarchy[i].charAt(hierarchy[i].length() - 1) == '/') {
                    result[i] = root.getFolder(path);
                } else {
                    result[i] = root.getFile(path);
                }
            }
        }
        return result;
    }

    /**
     * Creates the resources locally in one workspace operation, then fills every file with random
     * content whose delimiter is chosen from its name. ".exe" and ".bat" files are marked
     * executable through their Shareable file storage. includeContainer appends the container
     * itself last.
     */
    public static IResource[] buildResources(IContainer container, String[] hierarchy, boolean includeContainer)
            throws CoreException {
        List resources = new ArrayList(hierarchy.length + 1);
        resources.addAll(Arrays.asList(buildResources(container, hierarchy)));
        if (includeContainer)
            resources.add(container);
        IResource[] result = (IResource[]) resources.toArray(new IResource[resources.size()]);
        ensureExistsInWorkspace(result, true);
        for (int i = 0; i < result.length; i++) {
            if (result[i].getType() == IResource.FILE) {
                ((IFile) result[i]).setContents(getRandomContents(RANDOM_CONTENT_SIZE, getLineDelimiterFor(((IFile) result[i])
                        .getName())), true, false, null);
                String name = result[i].getName().toLowerCase();
                if (name.endsWith(".exe") || name.endsWith(".bat")) {
                    Shareable shareable = (Shareable) result[i].getAdapter(IShareable.class);
                    shareable.getFileStorage().setExecutable(true, null);
                }
            }
        }
        return result;
    }

    /**
     * Same as the overload above, except that every file gets the given delimiter regardless of
     * its name.
     */
    public static IResource[] buildResources(IContainer container, String[] hierarchy, boolean includeContainer,
            FileLineDelimiter delimeter) throws CoreException {
        List resources = new ArrayList(hierarchy.length + 1);
        resources.addAll(Arrays.asList(buildResources(container, hierarchy)));
        if (includeContainer)
            resources.add(container);
        IResource[] result = (IResource[]) resources.toArray(new IResource[resources.size()]);
        ensureExistsInWorkspace(result, true);
        for (int i = 0; i < result.length; i++) {
            if (result[i].getType() == IResource.FILE) {
                ((IFile) result[i]).setContents(getRandomContents(RANDOM_CONTENT_SIZE, delimeter), true, false, null);
                String name = result[i].getName().toLowerCase();
                if (name.endsWith(".exe") || name.endsWith(".bat")) {
                    Shareable shareable = (Shareable) result[i].getAdapter(IShareable.class);
                    shareable.getFileStorage().setExecutable(true, null);
                }
            }
        }
        return result;
    }

    public static File[] buildFiles(ILocation container, String[] hierarchy) throws IOException, CoreException {
        return buildFiles(container, hierarchy, null);
    }

    public static File[] buildFiles(ILocation containerLocation, String[] hierarchy, String[] content) throws IOException,
            CoreException {
        // The location must adapt to java.io.File.
        File container = (File) containerLocation.getAdapter(File.class);
        return buildFiles(container, hierarchy, content);
    }

    /**
     * Creates each entry on disk in array order. A trailing '/' uses mkdirs, whose assertion fails
     * if the folder already exists. Names ending in ".ln" or ".lnk", case-sensitive, become
     * symbolic links. Other entries become files whose parent must already exist and which must
     * not exist yet. Unlike the remote builders, ".link" names become plain files here.
     */
    public static File[] buildFiles(File container, String[] hierarchy, String[] content) throws IOException,
            CoreException {
        File result[] = new File[hierarchy.length];
        for (int i = 0; i < hierarchy.length; i++) {
            result[i] = new File(container, hierarchy[i]);
            if (hierarchy[i].endsWith("/")) {
                Assert.assertTrue(result[i].mkdirs());
            } else if (hierarchy[i].endsWith(".ln") || hierarchy[i].endsWith(".lnk")) {
                boolean isDirectory = false;
                String targetPath;
                if (content != null && content[i] != null) {
                    targetPath = content[i];
                    isDirectory = content[i].endsWith("/") || content[i].endsWith("\\");
                    targetPath = convertTargetToLocal(targetPath);
                } else {
                    // The default target is a directory link to "../ABC", with its trailing slash
                    // removed by the conversion.
                    targetPath = "../ABC/";
                    isDirectory = true;
                    targetPath = convertTargetToLocal(targetPath);
                }
                IPath path = new Path(container.getPath()).append(hierarchy[i]);
                ManagedFileStore fs = new ManagedFileStore(new PathLocation(new Path(container.getPath())),
                        new RelativeLocation(new Path(hierarchy[i]).segments()), EFS.getLocalFileSystem()
                                .getStore(path));
                // Change monitoring is turned off only for the symlink call and is always turned
                // back on in finally, even if the call fails.
                SharingManager.getInstance().disableChangeMonitoring();
                try {
                    fs.symlink(targetPath, isDirectory, null);
                } finally {
                    SharingManager.getInstance().enableChangeMonitoring();
                }
            } else {
                // must be a file
                byte[] fileContents;
                if (content != null && content[i] != null) {
                    // Given content is written as UTF-8; without it, random bytes with the
                    // platform delimiter are used.
                    fileContents = content[i].getBytes("UTF-8");
                } else {
                    fileContents = getRandomBytes(RANDOM_CONTENT_SIZE, FileLineDelimiter.LINE_DELIMITER_PLATFORM);
                }
                Assert.assertTrue(result[i].toString(), result[i].createNewFile());
                FileOutputStream stream = new FileOutputStream(result[i]);
                stream.write(fileContents);
                stream.close();
            }
        }
        return result;
    }

    /**
     * Runs every creation in one workspace runnable, so the resource changes are batched into one
     * operation. A CoreException prints its trace and fails the test.
     */
    public static void ensureExistsInWorkspace(final IResource[] resources, final boolean local) {
        IWorkspaceRunnable body = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                for (int i = 0; i < resources.length; i++)
                    create(resources[i], local);
            }
        };
        try {
            getWorkspace().run(body, null);
        } catch (CoreException e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }
    }

    /**
     * Creates missing parents recursively before the resource itself. With local true, files get
     * an empty body; with local false, a null stream is passed. Projects are created and then
     * opened. Resource types not listed, such as the workspace root, are left as they are.
     */
    protected static void create(IResource resource, boolean local) throws CoreException {
        if (resource == null || resource.exists())
            return;
        if (!resource.getParent().exists())
            create(resource.getParent(), local);
        switch (resource.getType()) {
        case IResource.FILE:
            ((IFile) resource).create(local ? (InputStream) new ByteArrayInputStream(new byte[0]) : null, true, null);
            break;
        case IResource.FOLDER:
            ((org.eclipse.core.resources.IFolder) resource).create(true, local, null);
            break;
        case IResource.PROJECT:
            ((IProject) resource).create(null);
            ((IProject) resource).open(null);
            break;
        }
    }

    /**
     * Writes a random snippet through the workspace API; a null snippet is replaced by the empty
     * string.
     */
    public static void setContents(IFile file) throws CoreException {
        String contents = getRandomSnippet();
        if (contents == null)
            contents = "";
        setContents(file, contents);
    }

    /**
     * Bytes come from the platform default charset. With force false, Eclipse rejects the write if
     * the file is out of sync with the file system, and no local history is kept.
     */
    public static void setContents(IFile file, String contents) throws CoreException {
        file.setContents(new ByteArrayInputStream(contents.getBytes()), false /*
                                                                               * not
                                                                               * forced
                                                                               */, false /*
                                                                                          * no
                                                                                          * history
                                                                                          */, null);
    }

    /**
     * Writes a random snippet through the workspace API, then passes the file's IShareable adapter
     * to ensureModified.
     */
    public static void setContentsAndEnsureModified(IFile file) throws CoreException {
        setContents(file);
        ensureModified((IShareable) file.getAdapter(IShareable.class));
    }

    public static void setContentsAndEnsureModified(IFile file, String contents) throws CoreException {
        setContents(file, contents);
        ensureModified((IShareable) file.getAdapter(IShareable.class));
    }

    /**
     * Appending System.nanoTime makes consecutive calls write different text even when the random
     * snippet repeats.
     */
    public static void setContents(File file) throws CoreException, IOException {
        // make sure the contents differ from any earlier call
        String contents = getRandomSnippet();
        contents += System.nanoTime();
        setContents(file, contents);
    }

    /**
     * FileWriter uses the platform default encoding, and the file is replaced rather than appended
     * to.
     */
    public static void setContents(File file, String contents) throws IOException {
        if (contents == null)
            contents = "";
        FileWriter stream = new FileWriter(file);
        stream.write(contents.toCharArray());
        stream.flush();
        stream.close();
    }

    private static void ensureModified(IShareable shareable) {
    }

    /**
     * An interruption prints its trace and fails the test instead of returning early.
     */
    public static void waitMsec(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Assert.fail(e.toString());
        }
    }

    /**
     * Returns the remote versionable the resource is shared as, through its IShareable adapter.
     */
    public static IVersionableHandle getHandle(IResource resource) throws FileSystemException {
        IShareable s = (IShareable) resource.getAdapter(IShareable.class);
        return s.getRemote(null);
    }

    public static IVersionableHandle getHandle(Map pathToFileItems, String path) {
        return (IVersionableHandle) pathToFileItems.get(path);
    }

    /**
     * Resets the Eclipse workspace between tests. It opens all projects, deletes the workspace
     * root with force and retries once after clearing read-only flags, then saves and waits for
     * auto-build. It then removes the remaining on-disk children except the .metadata folder and
     * the metadata folder, cleans every other registered sandbox, and clears the sync model and
     * ignore state.
     */
    public static void cleanup() throws CoreException, IOException, FileSystemException {
        openAllProjects();
        try {
            if (getWorkspace().getRoot().exists())
                getWorkspace().getRoot().delete(true /* force */, null);
        } catch (CoreException e) {
            try {
                // try again after making all resources writable
                makeWritable(getWorkspace().getRoot());
                getWorkspace().getRoot().delete(true /* force */, null);
            } catch (CoreException e2) {
                // give up
                e2.printStackTrace();
            }
        }
        // A full save so the workspace state on disk matches the emptied tree before files are
        // removed directly.
        getWorkspace().save(true, null);

        waitForBuild();
        IPath workspaceRoot = getWorkspace().getRoot().getLocation();

        String jazzMetadataDir = ".jazz5";

        File workspaceFile = workspaceRoot.toFile();
        File[] children = workspaceFile.listFiles();
        if (children != null) {
            for (File child : children) {
                // leave the Eclipse metadata directory
                if (child.getName().startsWith(".metadata")) {
                    continue;
                }
                if (child.getName().startsWith(jazzMetadataDir)) {
                    // leave the metadata directory.
                    continue;
                }
                // ignore IO errors in our big cleanup
                try {
                    deleteFiles(child);
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        // The workspace root's own sandbox is excluded because its children were handled above.
        ILocation excludedSandbox = new PathLocation(workspaceRoot);
        cleanupCopyFileAreas(excludedSandbox);
        ComponentSyncModel.clear();
        IgnoreManager.getInstance().flushInAbsenceOfEvents(null, null);
    }

    /**
     * Runs a second pass only when the first leaves sandbox roots on disk; there is no third pass,
     * and leftovers after two passes are left in place.
     */
    public static void cleanupCopyFileAreas(ILocation excludedSandbox) throws FileSystemException, IOException {
        Collection<ISandbox> sandboxes = internalCleanUpCopyFileAreas(excludedSandbox);
        // Run cleanup a 2nd time if some sandboxes could not be deleted.
        // If the first pass is successful sandboxes will be empty and the method
        // returns without any extra processing
        if (!sandboxes.isEmpty()) {
            sandboxes = internalCleanUpCopyFileAreas(excludedSandbox);
        }
    }

    /**
     * Clears the copy-file-area manager's state first, then clears each registered sandbox's
     * pending changes and deletes its root unless it is the excluded location, compared with the
     * sandbox's own case sensitivity. deleteFiles logs deletion failures instead of throwing them,
     * so the existence check afterwards is what reports a sandbox whose root survived.
     */
    private static Collection<ISandbox> internalCleanUpCopyFileAreas(ILocation excludedSandbox)
            throws FileSystemException, IOException {
        LocalChangeManager lcm = LocalChangeManager.getInstance();
        Collection<ISandbox> sandboxes = SharingManager.getInstance().getRegisteredSandboxes();
        ((CopyFileAreaManager) ICopyFileAreaManager.instance).internalClear();
        List<ISandbox> stillExist = new ArrayList<ISandbox>();
        for (ISandbox sandbox : sandboxes) {
            lcm.clearPendingChanges(sandbox.getRoot());
            if (!PathUtils.samePath(sandbox.getRoot(), sandbox.isCaseSensitive(), excludedSandbox, sandbox
                    .isCaseSensitive())) {
                deleteFiles(sandbox.getRoot());
                IPath path = (IPath) sandbox.getRoot().getAdapter(IPath.class);
                if (path.toFile().exists()) {
                    stillExist.add(sandbox);
                }
            }
        }
        return stillExist;
    }

    /**
     * Failures to open a project are printed and skipped so cleanup can continue.
     */
    private static void openAllProjects() {
        IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (int i = 0; i < allProjects.length; i++) {
            try {
                allProjects[i].open(null);
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the resource with force if it exists, retrying once after clearing read-only flags;
     * a second failure fails the test.
     */
    public static void ensureDoesNotExistInWorkspace(IResource resource) {
        try {
            if (resource.exists()) {
                resource.delete(true /* force */, null);
            }
        } catch (CoreException e) {
            try {
                // try again after making all resources writable
                makeWritable(resource);
                resource.delete(true /* force */, null);
            } catch (CoreException e2) {
                // give up
                e2.printStackTrace();
                Assert.fail(e2.toString());
            }
        }
    }

    /**
     * The visitor clears the read-only attribute wherever it is set. It returns true for
     * containers so their children are visited, and false for files, which have none.
     */
    private static void makeWritable(IResource resource) throws CoreException {
        IResourceVisitor visitor = new IResourceVisitor() {
            public boolean visit(IResource resource) throws CoreException {
                ResourceAttributes attributes = resource.getResourceAttributes();
                if (attributes != null && attributes.isReadOnly()) {
                    attributes.setReadOnly(false);
                    resource.setResourceAttributes(attributes);
                }
                return resource.getType() != IResource.FILE;
            }
        };
        resource.accept(visitor);
    }

    /**
     * Blocks until the auto-build job family finishes; cancellation and interruption are
     * swallowed, so the method may return before the build ends.
     */
    public static void waitForBuild() {
        try {
            Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
        } catch (OperationCanceledException e) {
            // ignore
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Copies in 8 KB chunks until end of stream, then closes both streams in finally. Close errors
     * are ignored, and the destination is closed even if closing the source fails.
     */
    public static void transferStreams(InputStream source, OutputStream destination) throws IOException {
        byte[] buffer = new byte[8192];
        int bytesRead = 0;
        try {
            while (bytesRead != -1) {
                bytesRead = -1;
                bytesRead = source.read(buffer);
                if (bytesRead == -1)
                    break;
                destination.write(buffer, 0, bytesRead);
            }
        } finally {
            try {
                source.close();
            } catch (IOException e) {
                // ignore
            } finally {
                try {
                    destination.close();
                } catch (IOException e2) {
                    // ignore
                }
            }
        }
    }

    /**
     * Swaps two items through a temporary name, using three moves in one change set. Example:
     * "/a/" and "/b/" use "/a##hold/"; "/x.txt" uses "/x.txt##hold". Each move commits into the
     * same set because a non-null set is passed, and the map ends with each path mapped to the
     * other item's handle.
     */
    public static IChangeSetHandle swapRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, Map pathToFileItems, String item1, String item2) throws TeamRepositoryException {
        String holdName;
        if (item1.endsWith("/")) {
            holdName = item1.substring(0, item1.length() - 1) + "##hold/";
        } else {
            holdName = item1 + "##hold";
        }
        boolean closeChangeSet = false;
        if (changeSet == null) {
            changeSet = workspace.createChangeSet(componentHandle, null);
            closeChangeSet = true;
        }
        // The order matters: item1 must be parked before item2 can take its name, and the hold
        // name is freed last.
        moveRemoteFiles(workspace, componentHandle, changeSet, pathToFileItems, item1, holdName);
        moveRemoteFiles(workspace, componentHandle, changeSet, pathToFileItems, item2, item1);
        moveRemoteFiles(workspace, componentHandle, changeSet, pathToFileItems, holdName, item2);
        if (closeChangeSet) {
            workspace.closeChangeSets(Collections.singletonList(changeSet), null);
        }
        return changeSet;
    }

    /**
     * The assertion rejects paths with at most one segment, such as "/" or "/tmp", before anything
     * is deleted. Deletion failures inside deleteSubtree surface as AssertionFailedError and are
     * logged instead of propagated.
     */
    public static void deleteFiles(ILocation toDelete) throws IOException {
        IPath pathToDelete = (IPath) toDelete.getAdapter(IPath.class);
        Assert.assertTrue(pathToDelete.segmentCount() > 1);
        try {
            deleteSubtree(pathToDelete.toFile());
        } catch (AssertionFailedError e) {
            LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
        }
    }

    public static void deleteFiles(File file) throws IOException {
        deleteFiles(new PathLocation(new Path(file.getAbsolutePath())));
    }

    /**
     * Deletes through the workspace with force, keeping local history; the two-segment minimum
     * rejects a project path such as "/P".
     */
    public static void deleteFilesAndEnsureModified(IFile file) throws IOException, CoreException {
        IPath pathToDelete = file.getFullPath();
        Assert.assertTrue(pathToDelete.segmentCount() > 1);
        file.delete(IResource.FORCE | IResource.KEEP_HISTORY, null);
    }

    /**
     * Tries a plain delete first, which succeeds for files and empty folders. If the entry
     * survives, it is made writable, its children are deleted recursively, and the delete is
     * retried. A final failure throws AssertionFailedError whose message lists every leftover
     * descendant.
     */
    private static void deleteSubtree(File file) throws IOException {
        file.delete();
        if (!file.exists())
            return;
        // file still exists -- maybe it is read-only
        ensureWritable(file);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (int i = 0; i < children.length; i++) {
                deleteSubtree(children[i]);
            }
        }
        if (!file.delete()) {
            // Have a set of reasons why we might not get the file deleted.
            // Create the message here.
            String message;
            // The message distinguishes a non-empty folder, with its remaining contents listed,
            // from an empty folder and from a plain file.
            if (file.isDirectory()) {
                String[] childPaths = getChildPaths(file);
                if (childPaths.length != 0) {
                    StringBuffer buffer = new StringBuffer();
                    boolean comma = false;
                    for (String path : childPaths) {
                        if (comma) {
                            buffer.append(", ");
                        }
                        buffer.append(path);
                        comma = true;
                    }
                    message = new StringBuilder("Could not delete folder ")
                            .append(file.getAbsolutePath()).append(" which contains ").append(
                                    buffer.toString()).toString();
                } else {
                    message = new StringBuilder("Could not delete empty folder ")
                            .append(file.getAbsolutePath()).toString();
                }
            } else {
                message = new StringBuilder("Could not delete file ")
                        .append(file.getAbsolutePath()).toString();
            }
            throw new AssertionFailedError(message);
        }
    }

    /**
     * Lists leaf paths relative to file, joined with '/'; an empty subfolder appears as its own
     * name. Example: a folder holding "a/b.txt" and an empty folder "c" gives ["a/b.txt", "c"].
     */
    private static String[] getChildPaths(File file) {
        if (!file.isDirectory()) {
            return new String[] {};
        }
        File[] children = file.listFiles();
        if (children == null) {
            return new String[] {};
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (File child : children) {
            String[] childPaths = getChildPaths(child);
            if (childPaths.length != 0) {
                for (String childPath : childPaths) {
                    paths.add(new StringBuilder(child.getName()).append("/").append(childPath).toString());
                }
            } else {
                paths.add(child.getName());
            }
        }
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * Clears the read-only attribute through the local EFS store only when the file is not
     * writable; a CoreException is rethrown as an IOException carrying its message.
     */
    private static void ensureWritable(File file) throws IOException {
        if (file.canWrite())
            return;
        IFileStore store = EFS.getLocalFileSystem().getStore(new Path(file.getAbsolutePath()));
        IFileInfo info = store.fetchInfo();
        info.setAttribute(EFS.ATTRIBUTE_READ_ONLY, false);
        try {
            store.putInfo(info, EFS.SET_ATTRIBUTES, null);
        } catch (CoreException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Deletes the file's disk copy with java.io inside a workspace runnable, bypassing the
     * resources API, so Eclipse's resource tree is not told of the delete. A failed delete throws
     * RuntimeException.
     */
    public static void deleteOutsideEFS(final IFile toDelete) throws CoreException {
        ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                File victim = toDelete.getLocation().toFile();
                if (!victim.delete()) {
                    throw new RuntimeException("Delete failed on: " + toDelete);
                }
                Assert.assertFalse(victim.exists());
            }
        }, null);
    }

    /**
     * Fills the whole array in place through ContentGenerator with the given delimiter and returns
     * it.
     */
    public static byte[] getRandomBytes(int size, FileLineDelimiter lineDelimiter) {
        byte[] randomStuff = new byte[size];
        ContentGenerator.getRandomContent(randomStuff, 80, true, lineDelimiter);
        return randomStuff;
    }

    public static InputStream getRandomContents(int size, FileLineDelimiter lineDelimiter) {
        byte[] randomStuff = getRandomBytes(size, lineDelimiter);
        return new UnsynchronizedByteArrayInputStream(randomStuff);
    }

    public static VersionedContentManagerByteArrayInputStreamPovider getRandomStreamProvider(int size,
            FileLineDelimiter lineDelimiter) {
        byte[] randomStuff = getRandomBytes(size, lineDelimiter);
        return new VersionedContentManagerByteArrayInputStreamPovider(randomStuff);
    }

    /**
     * Math.round over 0 to 10 gives 11 outcomes, with 10 landing in default, so cases 0 and 10
     * each occur about half as often as cases 1 to 9. Every result starts with a time and a random
     * number, so consecutive calls almost always differ.
     */
    public static String getRandomSnippet() {
        String time = (new SimpleDateFormat("h:mm:ss.SSS a")).format(System.currentTimeMillis()) + "Random number "
                + Math.random() + ": ";
        switch ((int) Math.round(Math.random() * 10)) {
        case 0:
            return time + "este e' o meu conteudo (portuguese)";
        case 1:
            return time + "Dann brauchen wir aber auch einen deutschen Satz!";
        case 2:
            return time + "I'll be back";
        case 3:
            return time + "don't worry, be happy";
        case 4:
            return time + "there is no imagination for more sentences";
        case 5:
            return time + "customize yours";
        case 6:
            return time + "foo";
        case 7:
            return time + "What's that thing on my back?";
        case 8:
            return time + "foobar";
        case 9:
            return time + "case 9";
        default:
            return time + "these are my contents";
        }
    }

    /**
     * Delegates to setContents(File), which appends System.nanoTime so each call writes different
     * text.
     */
    public static void setContentsAndEnsureModified(ILocation anchor, File file) throws FileSystemException,
            CoreException, IOException {
        setContents(file);
    }

    /**
     * returns a path relative to anchor
     * 
     * @param anchor
     * @param file
     * @return returns a path relative to anchor
     * @throws IOException
     */
    public static IRelativeLocation getRelativePath(ILocation anchor, File file) throws IOException {
        // The relative location is computed from the file's absolute path against the anchor.
        ILocation fileLocation = new PathLocation(file.getAbsolutePath());
        return fileLocation.getLocationRelativeTo(anchor);
    }

    /**
     * A blank suffix becomes "Test", giving "<tmpdir>/scmTest". The canonical path resolves
     * symbolic links, and the assertion requires more than one segment. With create true, an
     * existing folder is deleted and recreated empty, and mkdirs must succeed.
     */
    public static ILocation getAnchor(boolean create, String suffix) throws IOException {
        if (suffix.trim().length() == 0)
            suffix = "Test";
        String tempDir = System.getProperty("java.io.tmpdir");
        // Make sure anchor is absolute
        IPath anchor = new Path(new Path(tempDir).append("scm" + suffix).toFile().getCanonicalPath()).makeAbsolute();
        Assert.assertTrue(anchor.segmentCount() > 1);
        if (create) {
            File anchorFile = anchor.toFile();
            if (anchorFile.exists())
                deleteFiles(new PathLocation(anchor));
            Assert.assertTrue(anchor.toFile().mkdirs());
        }
        return new PathLocation(anchor);
    }

    /**
     * Writes the bytes with java.io directly to the file's location, bypassing the Eclipse
     * resources API.
     */
    public static void overwriteOutsideEFS(IFile file, byte[] newContent) throws IOException {
        OutputStream out = new FileOutputStream(file.getLocation().toFile());
        out.write(newContent);
        out.close();
    }

    /**
     * Reads the whole file into memory and writes the same bytes back through the workspace with
     * FORCE, so the content is unchanged but the write still happens even when the file is out of
     * sync.
     */
    public static void overwriteWithSelf(IFile victim) throws Exception {
        InputStream in = victim.getContents();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[4000];
        int read;
        while ((read = in.read(buffer)) != -1) {
            content.write(buffer, 0, read);
        }
        in.close();
        ByteArrayInputStream output = new ByteArrayInputStream(content.toByteArray());
        victim.setContents(output, IResource.FORCE /*
                                                    * even if outside synched
                                                    * state
                                                    */, null /* no monitor */);
    }

    /**
     * Same read as overwriteWithSelf, but the bytes are written back with java.io, outside the
     * resources API.
     */
    public static void overwriteWithSelfOutsideEFS(IFile file) throws Exception {
        InputStream in = file.getContents();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[4000];
        int read;
        while ((read = in.read(buffer)) != -1) {
            content.write(buffer, 0, read);
        }
        in.close();
        overwriteOutsideEFS(file, content.toByteArray());
    }

    /**
     * Waits for background jobs, synchronizes pending changes for the component in the resource's
     * sandbox, then requires the change reported for the resource to have type 0.
     */
    public static void assertNoPendingChanges(IResource file, IWorkspaceConnection ws, IComponentHandle component)
            throws FileSystemException, OperationCanceledException, InterruptedException {
        waitForCFAManager();
        IShareable file1Shareable = (IShareable) file.getAdapter(IShareable.class);
        LocalChangeManager.getInstance().syncPendingChanges(ws.getResolvedWorkspace(), component,
                file1Shareable.getSandbox(), null);
        ILocalChange c = LocalChangeManager.getInstance().getPendingChange(file1Shareable.getShare(null),
                file1Shareable.getVersionable(null));
        Assert.assertTrue("Unexpected change " + c, c.getType() == 0);
    }

    /**
     * Polls every 100 ms until no copy-file-area or change-computing job is active. Sleeping
     * MetadataUpdateJobs in the copy-file-area family are rescheduled so they run instead of
     * delaying the wait. For unmap-project jobs, waiting continues only while the first active one
     * reports shouldRun(). The 30 s limit is measured from the call and checked only while a
     * copy-file-area job is active; reaching it logs errors and returns without failing.
     */
    public static void waitForCFAManager() throws InterruptedException {
        // wait until all jobs belonging to ICopyFileAreaManager.instance are
        // finished; the code below makes sure we do not wait forever in case
        // of a suspended job
        boolean needWait = true;
        long start = System.currentTimeMillis();
        while (needWait) {
            needWait = false;
            Job[] jobs = Job.getJobManager().find(ICopyFileAreaManager.instance);
            for (Job job : jobs) {
                if (job.belongsTo(ICopyFileAreaManager.instance) && job.getState() != Job.NONE) {
                    if (job.getState() == Job.SLEEPING && job instanceof MetadataUpdateJob) {
                        // Scheduling a sleeping job wakes it to run now instead of waiting out its
                        // delay.
                        job.schedule();
                    }
                    if (System.currentTimeMillis() - start > 30000) {
                        // 30 sec wait is too long, avoid hanging test code.
                        if (job.getState() == Job.SLEEPING && job instanceof MetadataUpdateJob) {
                            MetadataUpdateJob muj = ((MetadataUpdateJob) job);
                            StatusUtil.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", NLS.bind(
                                    "MetadataUpdateJob is sleeping; workspace ready: {0}, updates remaining: {1}",
                                    muj.isWorkspaceReady(), muj.getUpdateCount()), null));
                        }
                        StatusUtil.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", NLS.bind(
                                "Job {0} has been in state {1} for too long", job.getName(), job.getState()), null));
                        // Returns after logging instead of throwing, so the caller's next
                        // assertion reports the failure.
                        return;
                    }
                    needWait = true;
                    break;
                }
            }

            jobs = Job.getJobManager().find(LocalChangeTracker.CHANGES_COMPUTER_JOB_FAMILY);
            for (Job job : jobs) {
                if (job.getState() != Job.NONE) {
                    needWait = true;
                    break;
                }
            }

            jobs = Job.getJobManager().find(UnmapProjectJob.UNMAP_PROJECTS);
            for (Job job : jobs) {
                if(job.getState() != Job.NONE) {
                    needWait = job.shouldRun();
                    break;
                }
            }
            if (needWait) {
                Thread.sleep(100);
            }
        }
    }

    /**
     * Joins the copy-file-area job family, with no timeout, instead of polling, then checks that
     * the shareable's change has type 0.
     */
    public static void assertNoPendingChanges(IShareable shareable, IWorkspaceConnection ws, IComponentHandle component)
            throws FileSystemException, OperationCanceledException, InterruptedException {
        Job.getJobManager().join(ICopyFileAreaManager.instance, null);
        LocalChangeManager.getInstance().syncPendingChanges(ws.getResolvedWorkspace(), component,
                shareable.getSandbox(), null);
        ILocalChange c = LocalChangeManager.getInstance().getPendingChange(shareable.getShare(null),
                shareable.getVersionable(null));
        Assert.assertTrue("Unexpected change " + c, c.getType() == 0);
    }

    /**
     * Expects no pending change at all for the component in the sandbox; the message lists the
     * changes found.
     */
    public static void assertNoPendingChanges(ISandbox sandbox, IWorkspaceConnection ws, IComponentHandle component)
            throws FileSystemException, OperationCanceledException, InterruptedException {
        Job.getJobManager().join(ICopyFileAreaManager.instance, null);
        LocalChangeManager.getInstance().syncPendingChanges(ws.getResolvedWorkspace(), component, sandbox, null);
        ILocalChange[] changes = LocalChangeManager.getInstance().getPendingChanges(
                ws.getContextHandle(), component, sandbox);
        Assert.assertEquals("Unexpected changes " + Arrays.asList(changes), 0, changes.length);
    }

    /**
     * Adds a remote check to assertNoPendingChanges: no active change set of this component may
     * contain a change to the resource's item id. An unshared resource, whose remote is null,
     * passes after the pending check. The failure message shows the change kind in binary.
     */
    public static void assertNoChanges(IResource file, IWorkspaceConnection ws, IComponentHandle component)
            throws TeamRepositoryException, FileSystemException, OperationCanceledException, InterruptedException {
        assertNoPendingChanges(file, ws, component);
        IVersionableHandle remote = ((IShareable) file.getAdapter(IShareable.class)).getRemote(null);
        if (remote == null)
            return;
        UUID uuid = remote.getItemId();
        List activeHandles = ws.activeChangeSets();
        List<IChangeSet> active = ws.teamRepository().itemManager().fetchCompleteItems(activeHandles,
                1, new NullProgressMonitor());
        for (IChangeSet changeset : active) {
            if (!changeset.getComponent().sameItemId(component))
                continue;
            for (IChange change : changeset.changes()) {
                Assert.assertFalse("Change on " + file.getFullPath().toString() + ": "
                        + Integer.toBinaryString(change.kind()), change.item().getItemId().equals(uuid));
            }
        }
    }

    /**
     * The first change whose item matches the resource's remote decides the result, and its kind
     * must equal kind exactly; no matching change fails the test.
     */
    public static void assertChangeFor(IWorkspaceConnection wsConn, IResource item, IChangeSetHandle csHandle, int kind)
            throws Exception {
        IShareable shareable = (IShareable) item.getAdapter(IShareable.class);
        IVersionableHandle versionable = shareable.getRemote(null);
        Assert.assertNotNull(versionable);
        IChangeSet cs = (IChangeSet) wsConn.teamRepository().itemManager().fetchCompleteItem(csHandle,
                1, null);
        List<IChange> changes = cs.changes();

        for (IChange change : changes) {
            if (change.item().sameItemId(versionable)) {
                Assert.assertEquals(kind, change.kind());
                return;
            }
        }
        Assert.fail("No changes for " + shareable + " in " + changes);
    }

    /**
     * Same flow as assertNoPendingChanges for a resource, but requires a non-zero change type.
     */
    public static void assertPendingChanges(IResource file, IWorkspaceConnection ws, IComponentHandle component)
            throws FileSystemException, OperationCanceledException, InterruptedException {
        waitForCFAManager();
        IShareable file1Shareable = (IShareable) file.getAdapter(IShareable.class);
        LocalChangeManager.getInstance().syncPendingChanges(ws.getResolvedWorkspace(), component,
                file1Shareable.getSandbox(), null);
        ILocalChange c = LocalChangeManager.getInstance().getPendingChange(file1Shareable.getShare(null),
                file1Shareable.getVersionable(null));
        Assert.assertTrue("Unexpected change " + c, c.getType() != 0);
    }

    /**
     * The connection, component and sandbox come from the share's sharing descriptor; the test
     * passes when isType(kind) holds for the change.
     */
    public static void assertPendingChange(IShare share, IVersionableHandle ver, int kind) throws Exception {
        waitForCFAManager();
        LocalChangeManager.getInstance().syncPendingChanges(share.getSharingDescriptor().getConnectionHandle(),
                share.getSharingDescriptor().getComponent(), share.getSandbox(), null);
        ILocalChange c = LocalChangeManager.getInstance().getPendingChange(share, ver);
        Assert.assertTrue("Kind: " + c.getType(), c.isType(kind));
    }

    /**
     * Polls with waitForCFAManager and then also joins the copy-file-area family, then returns the
     * non-zero change so callers can inspect it.
     */
    public static ILocalChange assertPendingChanges(IShareable shareable, IWorkspaceConnection ws,
            IComponentHandle component) throws FileSystemException, OperationCanceledException, InterruptedException {
        waitForCFAManager();
        Job.getJobManager().join(ICopyFileAreaManager.instance, null);
        LocalChangeManager.getInstance().syncPendingChanges(ws.getResolvedWorkspace(), component,
                shareable.getSandbox(), null);
        ILocalChange c = LocalChangeManager.getInstance().getPendingChange(shareable.getShare(null),
                shareable.getVersionable(null));
        Assert.assertTrue("Unexpected change " + c, c.getType() != 0);
        return c;
    }

    /**
     * Synchronizes the change tracker of the resource's share, then reads the pending change for
     * handle from the local change manager.
     */
    public static ILocalChange getPendingChange(IResource project, IVersionableHandle handle)
            throws FileSystemException {
        IShareable root = (IShareable) project.getAdapter(IShareable.class);
        // synchronous pending changes
        LocalChangeTracker tracker = ((Share) root.getShare(null)).getTracker();
        tracker.syncChanges(null);
        ILocalChange c = LocalChangeManager.getInstance().getPendingChange(root.getShare(null), handle);
        return c;
    }

    /*
     * Waits up to about 500 milliseconds for the versionable to become
     * available; it may still be missing afterwards.
     */
    public static void waitForVersionable(IAdaptable adaptable) throws Exception {
        IShareable shareable = (IShareable) adaptable.getAdapter(IShareable.class);
        Assert.assertNotNull(shareable);
        int wait = 25;
        while (wait-- > 0) {
            if (shareable.getVersionable(null) != null)
                break;
            Thread.sleep(20);
        }
    }

    public static void assertContainsChange(ILocalChange[] changes, IShareable shareable, int changeType) {
        boolean isCaseSensitive = shareable.getSandbox().isCaseSensitive();
        for (ILocalChange change : changes) {
            if (change.isType(changeType)) {
                // sameRelativePath takes into account case sensitive
                if (PathUtils.sameRelativePath(shareable.getLocalPath(), isCaseSensitive, change.getPath(),
                        isCaseSensitive)) {
                    return;
                }
            }
        }
        Assert.fail("Could not find change to " + shareable.getLocalPath() + " in " + Arrays.toString(changes));
    }

    /**
     * If the versionable is still missing after the wait, assertPendingChange throws
     * IllegalArgumentException instead of failing an assertion.
     */
    public static void assertPendingChange(IResource file, int changeType) throws Exception {
        waitForVersionable(file);
        IShareable shareable = (IShareable) file.getAdapter(IShareable.class);
        assertPendingChange(shareable.getVersionable(null), file, changeType);
    }

    /**
     * Compares the type with exact equality, unlike the isType test in the share-based
     * assertPendingChange.
     */
    public static void assertPendingChange(IVersionableHandle versionable, IResource root, int changeType)
            throws Exception {
        if (versionable == null) {
            throw new IllegalArgumentException("Versionable may not be null");
        }
        ILocalChange c = getPendingChange(root, versionable);
        Assert.assertEquals(changeType, c.getType());
    }

    /**
     * Throws IllegalArgumentException while the resource has no versionable yet.
     */
    public static ILocalChange getPendingChange(IResource resource) throws FileSystemException {
        IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
        if (shareable.getVersionable(null) == null) {
            throw new IllegalArgumentException();
        }
        return getPendingChange(resource, shareable.getVersionable(null));
    }

    public static IWorkspaceConnection createStream(ITeamArea teamArea, IWorkspaceConnection childWs)
            throws TeamRepositoryException {
        // The stream takes the child workspace's name, with an empty description.
        return createStream(teamArea, childWs.getName(), "", childWs);
    }

    /**
     * Creates a stream under the team area and adds each of the child's components with the child
     * as source, then links collaboration only while the platform is running.
     */
    public static IWorkspaceConnection createStream(ITeamArea teamArea, String streamName, String description,
            IWorkspaceConnection childWs) throws TeamRepositoryException {
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(childWs.teamRepository());
        IWorkspaceConnection stream = workspaceManager.createStream(teamArea, streamName, description, null);
        for (Iterator i = childWs.getComponents().iterator(); i.hasNext();) {
            IComponentHandle component = (IComponentHandle) i.next();
            stream.addComponent(component, childWs, false, null);
        }
        if (Platform.isRunning()) {
            FlowTableUtil.addCollaboration(childWs, stream, null);
        }
        return stream;
    }

    /**
     * Like the overload above, but uses the given repository's manager and adds components through
     * one applyComponentOperations call per component.
     */
    public static IWorkspaceConnection createStream(ITeamArea teamArea, String streamName, String description,
            IWorkspaceConnection childWs, ITeamRepository repo) throws TeamRepositoryException {
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
        IWorkspaceConnection stream = workspaceManager.createStream(teamArea, streamName, description, null);

        for (Iterator i = childWs.getComponents().iterator(); i.hasNext();) {
            IComponentHandle component = (IComponentHandle) i.next();
            stream.applyComponentOperations(Collections.singletonList(stream.componentOpFactory().addComponent(
                    component, childWs, false)), null);
        }
        if (Platform.isRunning()) {
            FlowTableUtil.addCollaboration(childWs, stream, null);
        }
        return stream;
    }

    /**
     * Reads the stream to its end in 4000-byte chunks; the stream is closed in finally even if a
     * read fails.
     */
    public static byte[] getContent(InputStream in) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4000];
            int read;
            while ((read = in.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
            return content.toByteArray();
        } finally {
            in.close();
        }
    }

    // returns the file's lines joined with the platform line separator
    public static StringBuffer getContentWithLocalTerminators(File f) throws IOException {
        // readLine accepts "\n", "\r" and "\r\n" and the platform default charset decodes the
        // bytes; a trailing terminator is dropped. Example: "a\r\nb\n" gives "a" + separator +
        // "b".
        StringBuffer lines = new StringBuffer();
        FileInputStream in = new FileInputStream(f);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                if (lines.length() > 0) {
                    lines.append(System.getProperty("line.separator"));
                }
                lines.append(line);
            }
        } finally {
            in.close();
        }
        return lines;
    }

    public static byte[] getContent(IFile file) throws CoreException, IOException {
        return getContent(file.getContents());
    }

    /**
     * A trailing '/' selects a folder handle; otherwise a file handle, both relative to the
     * project and possibly not existing.
     */
    public static IResource getResourceForPath(IProject project, String path) {
        if (path.endsWith("/")) {
            return project.getFolder(path);
        }
        return project.getFile(path);
    }

    /**
     * Creates paths inside the project in array order. Folders may already exist and must have
     * null content. Files must not exist yet and get the given text or random bytes with a
     * delimiter chosen by name. When contents is non-null its length must equal paths.length.
     */
    public static void createLocalFS(IProject project, String[] paths, String[] contents) throws CoreException {
        if (contents != null && paths.length != contents.length) {
            throw new IllegalArgumentException("Path and content length must be equal " + paths.length + " != "
                    + contents.length);
        }
        for (int i = 0; i < paths.length; i++) {
            if (paths[i].endsWith("/")) {
                org.eclipse.core.resources.IFolder folder = project.getFolder(paths[i]);
                if (!folder.exists()) {
                    folder.create(true, true, null);
                }
                if (contents != null && contents[i] != null) {
                    throw new IllegalArgumentException("content[" + i + "] must be null. It is: " + contents[i]);
                }
            } else {
                IFile file = project.getFile(paths[i]);
                if (file.exists()) {
                    throw new IllegalArgumentException("paths[" + i + "] (" + paths[i] + ") already exists");
                }
                byte[] in = null;
                if (contents != null && contents[i] != null) {
                    in = contents[i].getBytes();
                } else {
                    in = getRandomBytes(RANDOM_CONTENT_SIZE, getLineDelimiterFor(file.getName()));
                }
                file.create(new ByteArrayInputStream(in), true, null);
            }
        }
    }

    /**
     * Same rules as the project variant on the plain file system. mkdir creates only one level, so
     * parent folders must be listed earlier in paths.
     */
    public static void createLocalFS(File root, String[] paths, String[] contents) throws CoreException, IOException {
        if (contents != null && paths.length != contents.length) {
            throw new IllegalArgumentException("Path and content length must be equal " + paths.length + " != "
                    + contents.length);
        }
        for (int i = 0; i < paths.length; i++) {
            if (paths[i].endsWith("/")) {
                File folder = new File(root, paths[i]);
                if (!folder.exists() && !folder.mkdir()) {
                    throw new IllegalStateException("Could not create directory " + folder);
                }
                if (contents != null && contents[i] != null) {
                    throw new IllegalArgumentException("content[" + i + "] must be null. It is: " + contents[i]);
                }
            } else {
                File file = new File(root, paths[i]);
                if (file.exists()) {
                    throw new IllegalArgumentException("paths[" + i + "] (" + paths[i] + ") already exists");
                }
                byte[] in = null;
                if (contents != null && contents[i] != null) {
                    in = contents[i].getBytes();
                } else {
                    in = getRandomBytes(RANDOM_CONTENT_SIZE, getLineDelimiterFor(file.getName()));
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(in);
                } finally {
                    out.close();
                }
            }
        }
    }

    /**
     * Examples: "RUN.BAT" and "a.java" give the platform delimiter, while "image.png" and "A.TXT"
     * give none, because only the ".bat" test lowercases the name.
     */
    public static FileLineDelimiter getLineDelimiterFor(String name) {
        if (name.toLowerCase().endsWith(".bat")) {
            return FileLineDelimiter.LINE_DELIMITER_PLATFORM;
        }
        String contentType = getContentTypeFor(name);
        if (contentType.startsWith("text")) {
            return FileLineDelimiter.LINE_DELIMITER_PLATFORM;
        } else {
            return FileLineDelimiter.LINE_DELIMITER_NONE;
        }
    }

    /**
     * The suffix test is case-sensitive, so "a.txt" is text/plain while "a.TXT" is
     * application/unknown.
     */
    private static String getContentTypeFor(String name) {
        if (name.endsWith(".txt") || name.endsWith(".java")) {
            return "text/plain";
        } else {
            return "application/unknown";
        }
    }

    /**
     * Uses the path of the Eclipse instance location URL, canonicalized; if canonicalization
     * fails, the raw path is used instead.
     */
    public static ILocation getCopyFileAreaPath() {
        Location instanceLocation = Platform.getInstanceLocation();
        try {
            return new PathLocation(new Path(new File(instanceLocation.getURL().getPath())
                    .getCanonicalPath()));
        } catch (IOException e) {
            return new PathLocation(new Path(instanceLocation.getURL().getPath()));
        }
    }

    /**
     * Looks up the sandbox registered at the instance location, without creating one.
     */
    public static ISandbox getSandbox() {
        return SharingManager.getInstance().getSandbox(getCopyFileAreaPath(), false);
    }

    public static ICopyFileArea getCopyFileArea() throws FileSystemException {
        return ICopyFileAreaManager.instance.createCopyFileArea(getCopyFileAreaPath(), null);
    }

    /**
     * Cached on the first requestCheckin call that needs a default copy file area and reused for
     * the life of the JVM.
     */
    private static ILocation defaultRoot = null;

    /**
     * When changes is null, it synchronizes and collects every pending change for the component in
     * the sandbox of cfa, or of the existing copy file area at the instance location when cfa is
     * null. The changes are then requested for check-in into cs with the comment, and the same
     * operation is returned.
     */
    public static ICheckinOperation requestCheckin(ICheckinOperation op, ICopyFileArea cfa, IWorkspaceConnection wsConn,
            IComponentHandle comp, ILocalChange changes[], IChangeSetHandle cs, String comment) throws FileSystemException {
        if (changes == null) {
            if (cfa == null) {
                if (defaultRoot == null) {
                    Location instanceLocation = Platform.getInstanceLocation();
                    try {
                        defaultRoot = new PathLocation(new Path(new File(instanceLocation
                                .getURL().getPath()).getCanonicalPath()));
                    } catch (IOException e) {
                        throw new FileSystemException(e);
                    }
                }
                cfa = ICopyFileAreaManager.instance.getExistingCopyFileArea(defaultRoot);
            }
            LocalChangeManager lcm = (LocalChangeManager) FileSystemCore.getSharingManager()
                    .getLocalChangeManager();
            ISandbox sandbox = SharingManager.getInstance().getSandbox(cfa.getRoot(), false);
            lcm.syncPendingChanges(wsConn.getResolvedWorkspace(), comp, sandbox, null);
            changes = lcm.getPendingChanges(wsConn.getResolvedWorkspace(), comp, sandbox);
        }
        op.requestCheckin(changes, cs, comment, null);
        return op;
    }

    /**
     * Creates "/<name>/.project" holding the description from getDotProjectContents; the folder
     * "/<name>/" must already be registered in the map. The file is stored as application/unknown
     * with no line delimiter, because ".project" is not a text suffix.
     */
    public static void buildDotProject(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSet changeSet, Map pathToFileItems, String projectName) throws TeamRepositoryException {
        buildRemoteFiles(workspace, componentHandle, changeSet, pathToFileItems, new String[] { "/" + projectName
                + "/.project" }, new String[] { getDotProjectContents(projectName) });
    }

    /**
     * Each resource becomes its full portable workspace path, such as "/P/a.txt", and must match a
     * pending change path in the default sandbox.
     */
    public static void assertPendingChanges(IWorkspaceConnection wsConn, IComponentHandle component,
            IResource... resources) {
        String paths[] = new String[resources.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = resources[i].getFullPath().toPortableString();
        }
        assertPendingChanges(wsConn.getContextHandle(), component, getSandbox(), paths);
    }

    /**
     * Requires the set of pending change paths to equal paths exactly. Duplicate expected paths
     * collapse into one, and a change path reported twice fails on its second occurrence.
     */
    public static void assertPendingChanges(IContextHandle contextHandle, IComponentHandle component, ISandbox sandbox,
            String... paths) {
        Set<String> expected = new HashSet<String>();
        Collections.addAll(expected, paths);
        LocalChangeManager.getInstance().syncPendingChanges(contextHandle, component, sandbox, null);
        ILocalChange[] changes = LocalChangeManager.getInstance()
                .getPendingChanges(contextHandle, component, sandbox);
        for (ILocalChange change : changes) {
            String path = change.getPath().toString();
            if (!expected.remove(path)) {
                Assert.fail("Unexpected pending change: " + path);
            }
        }
        if (expected.size() != 0) {
            Assert.fail("Missing pending changes: " + expected);
        }
    }

    /**
     * The item ids changed in the change set must equal the remotes of the given shareables. A
     * missing remote or a missing change fails at once, and any leftover changes are reported with
     * the local paths where their items are loaded.
     */
    public static void assertRemoteChanges(ITeamRepository repo, IChangeSetHandle csHandle, IShareable... shareables)
            throws TeamRepositoryException, FileSystemException {
        IChangeSet cs = (IChangeSet) repo.itemManager().fetchCompleteItem(csHandle, 0,
                null);
        HashSet<UUID> changedVersionables = new HashSet<UUID>();
        for (IChange change : cs.changes()) {
            changedVersionables.add(change.item().getItemId());
        }
        for (IShareable shareable : shareables) {
            IVersionableHandle remote = shareable.getRemote(null);
            Assert.assertNotNull("Unexpected null remote for " + shareable.getLocalPath(), remote);
            Assert.assertTrue("Did not contain versionable for " + shareable.getLocalPath(), changedVersionables
                    .remove(remote.getItemId()));
        }
        if (changedVersionables.size() > 0) {
            StringBuffer buf = new StringBuffer();
            next_change: for (IChange change : cs.changes()) {
                if (!changedVersionables.contains(change.item().getItemId())) {
                    continue next_change;
                }
                Collection<IShareable> loaded = SharingManager.getInstance().findShareables(change.item(), null);
                buf.append("[");
                if (loaded.size() > 0) {
                    for (IShareable l : loaded) {
                        if (buf.length() > 0) {
                            buf.append(", ");
                        }
                        buf.append(l.getLocalPath());
                    }
                }
                buf.append("], ");
            }
            Assert.fail("Change set has extra changes: " + buf.toString());
        }
    }

    /**
     * Writes fresh random text to the file's disk location through java.io, bypassing the
     * workspace.
     */
    public static void setContentsOutsideEclipse(IFile file) throws CoreException, IOException {
        ResourceTestUtils.setContents(file.getLocation().toFile());
    }

    /**
     * Deletes whatever is at the shareable's path in the sandbox, then creates a symbolic link
     * there with the target converted to platform separators.
     */
    public static void modifyLocalTarget(ISandbox sandbox, IRelativeLocation shareablePath, String targetPath,
            boolean isDirectory) throws CoreException {
        ManagedFileStore fs = new ManagedFileStore(sandbox.getRoot(), shareablePath, EFS.getLocalFileSystem()
                .getStore((IPath) sandbox.getRoot().append(shareablePath)
                        .getAdapter(IPath.class)));
        fs.delete(EFS.NONE, null);
        targetPath = convertTargetToLocal(targetPath);
        fs.symlink(targetPath, isDirectory, null);
    }

    /**
     * With equal sizes, requiring every actual key to be in expected with the same value makes the
     * two maps equal. An expected value of null counts as missing.
     */
    public static void assertSameProperties(Map<String, String> expected, Map<String, String> actual) {
        Assert.assertEquals("Has different number of properties", expected.size(), actual.size());
        for (Entry<String, String> entry : actual.entrySet()) {
            String value = expected.get(entry.getKey());
            if (value == null) {
                Assert.fail("Missing property " + entry.getKey());
            }
            Assert.assertEquals("Property values differ " + entry.getKey(), entry.getValue(), value);
        }
    }

    public static void assertEquals(IPath path, IRelativeLocation relativeLocation) {
        // Converts the path's segments to a RelativeLocation before comparing.
        Assert.assertEquals(new RelativeLocation(path.segments()), relativeLocation);
    }

    public static void assertEquals(IPath path, ILocation location) {
        // Wraps the path in a PathLocation before comparing.
        Assert.assertEquals(new PathLocation(path), location);
    }

    public static ILocation getMetadataRootFor(ILocation cfaRoot) {
        // Returns the metadata folder under the copy-file-area root; the location is not created.
        return cfaRoot.append(".jazz5");
    }

    /**
     * Chooses a verifier for CR, CRLF or LF and reads the whole stream through it in 4096-char
     * chunks, then asserts that the delimiter it detected equals the expected one. Any other
     * delimiter value, such as the platform or none value, throws IllegalArgumentException.
     */
    public static void pumpVerify(String name, InputStream contents, String encoding, FileLineDelimiter lineDelimiter)
            throws UnsupportedEncodingException, IOException {
        LineDelimiterVerifier verifier;
        if (lineDelimiter == FileLineDelimiter.LINE_DELIMITER_CR) {
            verifier = new VerifyConvertToCRInputStream(contents, encoding);
        } else if (lineDelimiter == FileLineDelimiter.LINE_DELIMITER_CRLF) {
            verifier = new VerifyConvertToCRLFInputStream(contents, encoding);
        } else if (lineDelimiter == FileLineDelimiter.LINE_DELIMITER_LF) {
            verifier = new VerifyConvertToLFInputStream(contents, encoding);
        } else {
            throw new IllegalArgumentException();
        }
        char[] chars = new char[4096];
        // read until verify or fail.
        while (-1 != verifier.read(chars))
            ;
        Assert.assertEquals(name, lineDelimiter, verifier.getLineDelimiter());
        verifier.close();
    }

    /**
     * The project location is the folder location plus projectName; the description is only built
     * and not applied to any project.
     */
    public static IProjectDescription getProjectDescription(ILocation projectFolderLocation, String projectName) {
        IPath projectFolderFullPath = ((IPath) projectFolderLocation.getAdapter(IPath.class)).append(projectName);
        IProjectDescription projectDescription = ResourcesPlugin.getWorkspace().newProjectDescription(projectName);
        projectDescription.setLocation(projectFolderFullPath);
        return projectDescription;
    }

    /**
     * Convert the target location to work on the platform where the test case
     * is running. Both '/' and '\' are accepted as separators and converted to
     * the platform's file separator. Additionally, the target is trimmed of any
     * trailing file separators.
     * @param target The target path, using hard-coded delimeters
     * @return The target path converted to actual platform specific delimeters
     */
    public static String convertTargetToLocal(String target) {
        // The initial 0 is always replaced: '\\' becomes the alternate on a '/' platform, and '/'
        // otherwise. Example on a '/' platform: "..\\d\\" becomes "../d/" and then "../d".
        char pathSegmentSeparator = File.separatorChar;
        char alternateSeparator = (char) 0;
        if (pathSegmentSeparator == '/')
            alternateSeparator = '\\';
        else
            alternateSeparator = '/';
        // normalize file separators, we'll only accept the current platforms
        target = target.replace(alternateSeparator, pathSegmentSeparator);
        while (target.lastIndexOf(pathSegmentSeparator) == target.length()-1) {
            target = target.substring(0, target.length()-1);
        }
        return target;
    }
    
    /**
     * itemsToUndo maps each handle to its path. Each handle gets an undo operation and is put back
     * into pathToFileItems under that path, and all undos share one commit. Unlike the other
     * mutators, it neither creates nor closes a change set.
     */
    @SuppressWarnings("unchecked")
    public static void undoRemoteFiles(IWorkspaceConnection workspace, IComponentHandle component, IChangeSetHandle changeSet,
            Map pathToFileItems, Map itemsToUndo) throws TeamRepositoryException {
        Collection undoOps = new ArrayList();
        Set<Entry<IVersionableHandle, String>> entrySet = itemsToUndo.entrySet();
        for(Entry<IVersionableHandle, String> item : entrySet){
            IWorkspaceConnection.IUndoOp undo = workspace.configurationOpFactory().undo(item.getKey());
            undoOps.add(undo);
            pathToFileItems.put(item.getValue(), item.getKey());
        }
        workspace.commit(changeSet, undoOps, null);
    }
    /**
     * Calls each descriptor's createItem in array order and registers its path at once, so later
     * entries can find their parents. All saves go into one commit, and when no change set is
     * passed a new one is created with the comment "empty comment" and closed afterwards.
     */
    @SuppressWarnings("unchecked")
    public static IChangeSetHandle buildRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, Map pathToFileItems, VersionableData[] hierarchy) throws TeamRepositoryException {

        HashMap modifications = new HashMap();
        for (int i = 0; i < hierarchy.length; i++) {
            IVersionable item = hierarchy[i].createItem(workspace, pathToFileItems);
            modifications.put(item.getItemId(), item);
            pathToFileItems.put(hierarchy[i].path, item.getItemHandle());
        }
        List ops = new ArrayList(hierarchy.length + 1);
        Iterator iMods = modifications.values().iterator();
        while (iMods.hasNext()) {
            ops.add(workspace.configurationOpFactory().save((IVersionable) iMods.next()));
        }
        boolean closeChangeSet = false;
        if (changeSet == null) {
            changeSet = workspace.createChangeSet(componentHandle, "empty comment", false, null);
            closeChangeSet = true;
        }
        workspace.commit(changeSet, ops, null);
        if (closeChangeSet) {
            workspace.closeChangeSets(Collections.singletonList(changeSet), null);
        }
        return changeSet;
    }

    /**
     * Looks up each descriptor's path and fetches the items, then pairs the i-th fetched item with
     * data[i]. updateItem replaces its user properties and, for files, uploads new content, and
     * all saves go into one commit.
     */
    @SuppressWarnings("unchecked")
    public static IChangeSetHandle modifyRemoteFiles(IWorkspaceConnection workspace, IComponentHandle componentHandle,
            IChangeSetHandle changeSet, Map pathToFileItems, VersionableData[] data) throws TeamRepositoryException {
        IConfiguration configuration = workspace.configuration(componentHandle);
        ArrayList<IVersionableHandle> filesToRetrieve = new ArrayList<IVersionableHandle>(data.length);
        ArrayList ops = new ArrayList();

        for (int i = 0; i < data.length; i++) {
            filesToRetrieve.add((IVersionableHandle) pathToFileItems.get(data[i].path));
        }
        List fileItems = configuration.fetchCompleteItems(filesToRetrieve, null);
        int i = 0;
        for (Iterator iter = fileItems.iterator(); iter.hasNext(); i++) {
            IVersionable item = (IVersionable) iter.next();
            item = data[i].updateItem(workspace, item);
            ops.add(workspace.configurationOpFactory().save(item));
        }
        boolean closeChangeSet = false;
        if (changeSet == null) {
            changeSet = workspace.createChangeSet(componentHandle, "empty comment", false, null);
            closeChangeSet = true;
        }
        workspace.commit(changeSet, ops, null);
        if (closeChangeSet) {
            workspace.closeChangeSets(Collections.singletonList(changeSet), null);
        }
        return changeSet;
    }

}
