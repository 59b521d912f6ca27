/*
 * Base for file-system operations that classify incoming IBM i content and read its metadata. A
 * folder counts as an IBM i folder when its name has no leading period and its parent is a project
 * folder whose user property names a source library that resolves to an IIBMiResourceDefinition. A
 * file counts when its parent folder passes that test. Both answers are cached per component in
 * two maps that are consulted before any repository fetch, so they last until initCache runs
 * again. Side-file properties come from a .ibmi folder at the project root. Deleted content is
 * rewritten locally and reported through a subclass handler.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import com.ibm.team.enterprise.scmee.common.DeferredFileLoadInformation;
import com.ibm.team.enterprise.scmee.ibmi.internal.messages.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.content.DeletedContent;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("nls")
public abstract class IBMiMutator extends FileSystemOperation {

    private static final Log LOG = LogFactory.getLog(IBMiMutator.class);

    // Key = component item id, then item id of the project's root folder
    private Map<UUID, Map<UUID, IIBMiResourceDefinition>> projectsEncountered;
                 
    // Key = component item id, then item id of the versionable
    private Map<UUID, Map<UUID, FolderInfo>> foldersEncountered;
    /**
     * Passed to setContents when deleted content is rewritten; this class never assigns it, so a
     * subclass must set it before handleDeletedContent runs.
     */
    protected Shed shed;

    /**
     * The caches are built here, so every lookup method can assume both maps exist.
     */
    protected IBMiMutator(final DilemmaHandler dilemmaHandler) {
        super(dilemmaHandler);
        initCache();
    }
    
    /**
     * Replaces both maps, so calling it again discards every cached project and folder decision.
     */
    protected void initCache() {
        this.projectsEncountered = new HashMap<UUID, Map<UUID, IIBMiResourceDefinition>>();
        this.foldersEncountered = new HashMap<UUID, Map<UUID, FolderInfo>>();
    }

    /**
     * Uppercases the name and cuts it at the first period, e.g. "hello.rpgle" gives "HELLO"; a
     * name like ".x" keeps its leading period because the index must be above 0.
     */
    protected static String getFilename(final FileAreaUpdate update) {
        final String filename = update.getName().toUpperCase();
        final int indexOfPeriod = filename.indexOf('.');
        if (indexOfPeriod > 0) {
            return filename.substring(0, filename.indexOf('.'));
        }
        return filename;
    }
    
    /**
     * Wraps the side-file property map from fetchSideFileProperties; nothing is cached.
     */
    protected static IPhysicalFileInfo getPhysicalFileInfo(final IConfiguration config,
                                                            final IVersionableHandle vHandle,
                                                            final String vName,
                                                            final IFolderHandle parentFolderHandle,
                                                            final IProgressMonitor monitor) throws TeamRepositoryException {
    	return new SideFilePhysicalFileInfo( fetchSideFileProperties(config, vHandle, vName, parentFolderHandle, monitor) );
    }
    
    /**
     * Returns an empty map when the .ibmi folder or the properties file is absent; it never
     * returns null.
     */
    protected static Map<String, String> fetchSideFileProperties(final IConfiguration config,
                                                            final IVersionableHandle vHandle,
                                                            final String vName,
                                                            final IFolderHandle parentFolderHandle,
                                                            final IProgressMonitor monitor) throws TeamRepositoryException {
        final Map<String, String> props = new HashMap<String, String>();
        
        final boolean isFolder = vHandle instanceof IFolderHandle;
        
        final IFolderHandle projectFolder;
        final String[] nameSegments;
        // A folder's parent is taken as the project, giving .ibmi/NAME.properties. A file's
        // grandparent is the project, giving e.g. .ibmi/QRPGLESRC/HELLO.RPGLE.properties for
        // HELLO.RPGLE in QRPGLESRC.
        if (isFolder) {
            projectFolder = (IFolderHandle) parentFolderHandle;
            nameSegments = new String[] { vName, ".properties" };
        } else {
            final IFolder parentFolder = (IFolder) config.fetchCompleteItem(parentFolderHandle, monitor);
            projectFolder = parentFolder.getParent();
            nameSegments = new String[] { parentFolder.getName(), vName + ".properties" };
        }
        // Only a direct child named .ibmi of the project folder is searched.
        final IVersionableHandle rootMetadataFolder = config.childEntries(projectFolder, monitor).get(".ibmi");
            
        if (rootMetadataFolder instanceof IFolderHandle) {
        	final IVersionableHandle metadataFileHandle = config.resolvePath((IFolderHandle) rootMetadataFolder, nameSegments, monitor);
            if (metadataFileHandle instanceof IFileItemHandle) {
                final IFileItem metadataFile = (IFileItem) config.fetchCompleteItem(metadataFileHandle, monitor);
                final InputStream in = FileSystemCore.getContentManager(config.teamRepository()).retrieveContentStream(
                    		metadataFile, metadataFile.getContent(), monitor);
                final Properties metaProps = new Properties();
                // A read failure becomes a TeamRepositoryException, but a failure while closing
                // the stream is only logged.
                try {
                    metaProps.load(in);
                } catch (final IOException ex) {
                    throw new TeamRepositoryException(ex);
                } finally {
                    try {
                    	in.close();
                    } catch (final IOException ex) {
                        LOG.error("", ex);
                    }
                    
                }
                // Properties.load yields only string keys and values, so these casts hold.
                for(Iterator<Map.Entry<Object, Object>> iter = metaProps.entrySet().iterator(); iter.hasNext();) {
                	final Map.Entry<Object, Object> next = iter.next();
                	props.put((String)next.getKey(), (String)next.getValue());
                }
                return props;
            }
        }
    	return props;
    }

    /**
     * Resolves through the parent folder: a cache hit answers directly, otherwise the parent is
     * fetched and classified by the private isIFolder, which can register the grandparent as a
     * project.
     */
    protected boolean isIFile(final FileAreaUpdate update, final IConfiguration config, final IProgressMonitor monitor) throws TeamRepositoryException {
        final IVersionableHandle vHandle = (IVersionableHandle) update.afterState();
        
        if (!(vHandle instanceof IFileItemHandle)) {
            return false;
        }
        
        // Dot-prefixed files such as metadata are never IBM i files.
        if (update.getName().startsWith(".")) {
            return false;
        }
        
        final IFolderHandle parentHandle = update.getDestinationParent();
        if (parentHandle == null) {
            return false;
        }
        
        final Map<UUID, FolderInfo> folderUUIDToInfoMap = foldersEncountered.get(config.component().getItemId()); 
        final FolderInfo info  = (folderUUIDToInfoMap == null)
        							?
                                    null
                                    :
                                    folderUUIDToInfoMap.get(parentHandle.getItemId());
        if (info != null) {
            return info.isIFolder();
        }
        
        // Example: for A.RPGLE in QRPGLESRC under project P, a cache miss fetches QRPGLESRC and
        // checks P as a project; the result is then cached for QRPGLESRC.
        final IFolder parent = fetchCompleteFolder(config, (IFolderHandle) parentHandle, monitor);
        return isIFolder(parent, parent.getName(), parent.getParent(),
                            config, monitor);
    }
    
    /**
     * Returns true only for a folder already cached as a project or one whose source library
     * resolves to a resource definition, which is then cached.
     */
    protected boolean checkAndRegisterIProject(final IFolderHandle potentialIProjectFolderHandle,
                                                    final IConfiguration config,
                                                    final Map<String, String> userProperties,
                                                    final String name,
                                                    final IProgressMonitor monitor) throws TeamRepositoryException {
        
        if (potentialIProjectFolderHandle == null) {
            return false;
        }

        Map<UUID, IIBMiResourceDefinition> projUUIDToResourceDefnMap = projectsEncountered.get(config.component().getItemId());
        if (projUUIDToResourceDefnMap != null &&
                projUUIDToResourceDefnMap.get(potentialIProjectFolderHandle.getItemId()) != null) {
            return true;
        }
        
        // A folder already recorded as a child folder, IBM i or not, is not treated as a project.
        final Map<UUID, FolderInfo> folderUUIDToInfoMap = foldersEncountered.get(config.component().getItemId());
        if (folderUUIDToInfoMap != null && folderUUIDToInfoMap.get(potentialIProjectFolderHandle.getItemId()) != null) {
            return false;
        }
    
        final Map<String, String> tempUserProperties;
        // When the caller supplies no properties, they are read from the fetched folder.
        if (userProperties == null) {
            final IFolder potentialIProjectFolder = fetchCompleteFolder(config, (IFolderHandle) potentialIProjectFolderHandle, monitor);
            tempUserProperties = potentialIProjectFolder.getUserProperties();
        } else {
            tempUserProperties = userProperties;
        }
        
        final String sourceLibVal = tempUserProperties.get("team.enterprise.source.library");
        if (sourceLibVal == null) {
            return false;
        }
        
        IIBMiResourceDefinition resourceDefn = null;
		// An IllegalArgumentException from the lookup is handled as "not found".
		try {
			resourceDefn = (IIBMiResourceDefinition)ClientFactory.getSystemDefinitionModelClient(config.teamRepository()).findSystemDefinition(sourceLibVal,
			        null, 	// name type 
			        IIBMiResourceDefinition.ITEM_TYPE,	// item type to restrict to 
			        monitor);
		} catch (IllegalArgumentException e) {
			resourceDefn = null;
		}
        		
        // The error status names the library and folder; a failed lookup is not cached, so a later
        // call for the same folder queries again.
        if (resourceDefn == null) {
            collectStatus(new Status(IStatus.ERROR,
                    "com.ibm.team.enterprise.scmee.ibmi",
                    NLS.bind(Messages.IBMiLoadMutator_1, 
                    		sourceLibVal,
                            new Object[] {name}), null));
            return false;
        }

        // The per-component map is created lazily on the first registered project.
        if (projUUIDToResourceDefnMap == null) {
            projUUIDToResourceDefnMap = new HashMap<UUID, IIBMiResourceDefinition>();
            projectsEncountered.put(config.component().getItemId(), projUUIDToResourceDefnMap);
        }

        projUUIDToResourceDefnMap.put(potentialIProjectFolderHandle.getItemId(), resourceDefn);
        return true;
    }
    
    /**
     * Classifies an update by its after state, name and destination parent.
     */
    protected boolean isIFolder(final FileAreaUpdate update,
                                final IConfiguration config,
                                final IProgressMonitor monitor) throws TeamRepositoryException {
        return isIFolder((IVersionableHandle) update.afterState(), update.getName(), update.getDestinationParent(),
                            config, monitor);
    }
    
    /**
     * The cache key is the folder's own item id, while the project check uses its parent.
     */
    private boolean isIFolder(final IVersionableHandle vHandle,
                                final String name,
                                final IFolderHandle parentHandle,
                                final IConfiguration config,
                                final IProgressMonitor monitor) throws TeamRepositoryException {
        
        Map<UUID, FolderInfo> folderUUIDToInfoMap = foldersEncountered.get(config.component().getItemId());
        final FolderInfo info = (folderUUIDToInfoMap == null)
                                    ?
                                    null
                                    :
                                    folderUUIDToInfoMap.get(vHandle.getItemId());
        if (info != null) {
            return info.isIFolder();
        }
        
        final boolean isIFolder;
        if (!(vHandle instanceof IFolderHandle)) {
            isIFolder = false;
        } else {
            // Dot-prefixed folders such as .ibmi are never IBM i folders and never trigger a
            // project lookup.
            if (name.startsWith(".")) {
                isIFolder = false;
            } else {
                isIFolder = checkAndRegisterIProject(parentHandle, config, null, name, monitor);
            }
        }
        
        if (folderUUIDToInfoMap == null) {
            foldersEncountered.put(config.component().getItemId(), new HashMap<UUID, FolderInfo>());
            folderUUIDToInfoMap = foldersEncountered.get(config.component().getItemId());
        }

        // Both outcomes are cached; a negative result is stored as the shared NonIFolderInfo
        // sentinel, so a later lookup is not null yet reports false.
        if (isIFolder) {
            folderUUIDToInfoMap.put(vHandle.getItemId(), new FolderInfo(name, parentHandle));
        } else {
            folderUUIDToInfoMap.put(vHandle.getItemId(), NonIFolderInfo.INSTANCE);
        }
        
        return isIFolder;
    }
    
    protected IFolder fetchCompleteFolder(final IConfiguration config,
                                                final IFolderHandle handle,
                                                final IProgressMonitor monitor) throws TeamRepositoryException {
        return (IFolder) config.fetchCompleteItem(handle, monitor);
    }
    
    /**
     * A pure cache read: it returns null until isIFolder or isIFile has classified the folder, and
     * it never fetches.
     */
    protected FolderInfo getFolderInfo(final IConfiguration config, final IFolderHandle handle) {
        final Map<UUID, FolderInfo> map = foldersEncountered.get(config.component().getItemId());
        return (map == null) ? null : map.get(handle.getItemId());
    }
    
    /**
     * A pure cache read: it returns null unless checkAndRegisterIProject registered this folder in
     * the same component.
     */
    protected IIBMiResourceDefinition getResourceDefinition(final IConfiguration config,
                                                                final IVersionableHandle projHandle) {
        final Map<UUID, IIBMiResourceDefinition> map = projectsEncountered.get(config.component().getItemId());
        return (map == null) ? null : map.get(projHandle.getItemId());
    }    
    
    /**
     * The result controls handleDeletedContent: 1 cancels the operation, 0 adds nothing, and any
     * other value adds one warning per shareable.
     */
    protected abstract int notifyHandlerOfDeletedContent(List<IShareable> contentList);

    /**
     * The pattern is bound with each shareable's local path as its single argument.
     */
    protected abstract String getDeletedContentMessage();

    /**
     * Rewrites each entry flagged as deleted content, recomputes its local changes, then lets the
     * subclass decide whether to cancel or warn.
     */
    protected void handleDeletedContent(ArrayList<DeferredFileLoadInformation> pathsToUpdate,
            IProgressMonitor progress)
    {
        // Two units per entry: one for writing the content and one for change computation, or both
        // at once for skipped entries.
        SubMonitor monitor = SubMonitor.convert(progress, pathsToUpdate.size() * 2);

        LocalChangeManager lcm = LocalChangeManager.getInstance();
        List<IShareable> contentDeleted = new ArrayList<IShareable>();

        for (DeferredFileLoadInformation deferredUpdateInformation : pathsToUpdate)
        {
            // Null entries are skipped and only use up their progress.
            if (deferredUpdateInformation != null && deferredUpdateInformation.contentDeleted())
            {
                IShareable shareable = deferredUpdateInformation.getShareable();
                contentDeleted.add(shareable);

                try
                {
                    // Wait a second before rewriting the file
                    try{Thread.sleep(1000);}
                    catch (InterruptedException e){}

                    // The placeholder stream uses the entry's own encoding and file options; the
                    // shareable is recorded as deleted before the write, so it is reported even if
                    // the write fails.
                    deferredUpdateInformation.getShareable().getFileStorage()
                                             .setContents
                                                 (deferredUpdateInformation.getFileOptions(),
                                                     DeletedContent.getDeletedContentInputStream(deferredUpdateInformation.getEncoding()), shed, monitor.newChild(1));
                    lcm.computeChanges(shareable, monitor.newChild(1));
                }
                catch (FileSystemException x) {} // Failures are ignored here.
            }
            else
            {
                monitor.worked(2);
            }
        }

        // The handler is consulted only when at least one entry had deleted content.
        if (!contentDeleted.isEmpty())
        {
            int response = notifyHandlerOfDeletedContent(contentDeleted);
            // 1 = cancel, 0 = no status to report
            if (response == 1)
            {
                throw new OperationCanceledException();
            }
            else
            {
                if (response != 0)
                {
                    for (IShareable sharable : contentDeleted)
                    {
                        collectStatus
                            (FileSystemStatusUtil.getStatusFor
                                (IStatus.WARNING,
                                 NLS.bind
                                     (getDeletedContentMessage(),
                                       sharable.getLocalPath().toString()))
                            );
                    }
                }
            }
        }

    }
    
}
