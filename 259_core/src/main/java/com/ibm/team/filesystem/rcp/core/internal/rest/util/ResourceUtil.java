/*
 * Serves REST requests about files on local disk: reading the sharing, ignore, versioning and file
 * properties of paths, changing line delimiters and content types, turning full disk paths into
 * sandbox-relative paths, and summarizing one versionable's change within a change set. Each
 * public entry point validates its parameter object first. It then resolves disk paths into
 * shareables through the SharingManager singleton, splits the caller's progress with SubMonitor,
 * and fills DTOs made by the resource factory. Property changes run through an
 * IChangeFilePropertiesOperation whose dilemma callbacks are answered by a
 * LineDelimiterErrorHandler and an out-of-sync handler, which record what they saw into lists
 * owned by the result DTO. Filesystem client errors are rethrown as TeamRepositoryException
 * carrying a message from CommonUtil.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.magic.LocalContentExaminer;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangeFilePropertiesOperation;
import com.ibm.team.filesystem.client.operations.IChangePropertiesRequest;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IFailedUpload;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeSummary;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLineDelimiterDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLineDelimiterErrorInstructions;
import com.ibm.team.filesystem.client.rest.parameters.ParmsOutOfSyncInstructions;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourceProperties;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourcePropertyChange;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResourcePropertyUpdates;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxPaths;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IChangeSetSummary;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ChangeSummaryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.resource.IgnoreReasonDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertyChangeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Has no instance fields and every method is static; the per-request state for line delimiter
 * dilemmas lives in the nested LineDelimiterErrorHandler.
 */
public class ResourceUtil {

    /**
     * Operation name handed to parms.validate by getResourceProperties; the next two constants
     * fill the same role for their own calls.
     */
    private static final String GET_RESOURCE_PROPERTIES="getResourceProperties"; //$NON-NLS-1$

    private static final String POST_RESOURCE_PROPERTIES="postResourceProperties"; //$NON-NLS-1$

    private static final String GET_SANDBOX_PATHS="getSandboxPaths"; //$NON-NLS-1$

    /**
     * Gets properties for a file on local disk.
     * 
     * @param parms
     *            the parameters.
     * @param progress
     *            the progress tracker.
     * @throws TeamRepositoryException
     *             on error.
     * @return the resource's properties.
     */
    public static ResourcesDTO getResourceProperties(ParmsResourceProperties parms, IProgressMonitor progress)
            throws TeamRepositoryException {
        // Validation runs before fullResourcePaths is read, because the array's length sizes the
        // progress monitor.
        parms.validate(GET_RESOURCE_PROPERTIES);
        // One unit per path plus one for the ignore flush. In full mode the total becomes two per
        // path instead: with 3 paths that is 6 units, of which the flush takes 1 and the loop 3,
        // leaving 2 that are later rescaled for the ancestor lookups.
        SubMonitor monitor = SubMonitor.convert(progress, parms.fullResourcePaths.length + 1);
        // A null computeFully counts as false.
        boolean computeFully = parms.computeFully != null && parms.computeFully.booleanValue();
        if (computeFully) {
            monitor.setWorkRemaining(parms.fullResourcePaths.length * 2);
        }

        // Groups the DTOs of remote items by configuration so that ancestors are located with one
        // call per configuration. It is filled only in full mode, and keys merge only when
        // ConfigurationDescriptor equality treats them as the same.
        HashMap<ConfigurationDescriptor, List<ResourcePropertiesDTO>> sharePaths = new HashMap<ConfigurationDescriptor, List<ResourcePropertiesDTO>>();

        // Holds one entry per input path in input order, null entries included, so positions match
        // fullResourcePaths.
        ArrayList<IShareable> shareables = new ArrayList<IShareable>(parms.fullResourcePaths.length);
        for (String fullResourceStringPath : parms.fullResourcePaths) {
            File file = new File(fullResourceStringPath);
            IPath path;
            try {
                // The canonical form resolves relative segments and links before the lookup; if
                // canonicalization throws, the given string is used as is.
                path = new Path(file.getCanonicalPath());
            } catch (IOException e) {
                path = new Path(fullResourceStringPath);
            }
            // A null result is still added so that list positions stay aligned with the input
            // paths.
            shareables.add(SharingManager.getInstance().findShareable(path, file.isDirectory()));
        }
        // Called once for the whole batch, before any shouldBeIgnored query below, so the ignore
        // answers are taken after the flush.
        SharingManager.getInstance().getIgnoreManager().flushInAbsenceOfEvents(shareables, monitor.newChild(1));

        ResourcesDTO resources = FilesystemRestClientDTOresourceFactory.eINSTANCE.createResourcesDTO();
        // Track the index into the original paths, since shareables may be null
        // for paths that are not in a sandbox
        int pathIndex = 0;
        for (IShareable shareable : shareables) {
            // Each resource gets one parent unit split into 100. The children below take 15, 15,
            // 10, 15, 15, 15 and 15, which adds up to exactly 100 when every branch runs.
            SubMonitor resourceMonitor = monitor.newChild(1);
            resourceMonitor.setWorkRemaining(100);
            ResourcePropertiesDTO resourceProperties = FilesystemRestClientDTOresourceFactory.eINSTANCE
                    .createResourcePropertiesDTO();
            // The DTO is added before it is filled, so every input path yields one entry even when
            // nothing more than its path can be reported.
            resources.getResourceProperties().add(resourceProperties);

            // pathIndex advances for null shareables too, which keeps it equal to the loop
            // position.
            resourceProperties.setFullPath(parms.fullResourcePaths[pathIndex++]);

            if (shareable == null) { // Only the full path is reported; results keep the order of the given paths
                resourceMonitor.done();
                continue; 
            }

            resourceProperties.setPath(CoreUtil.translateShareable(shareable));
            resourceProperties.setLocal(shareable.exists());
            try {
                // A null share means the resource is not under a share; remote is then false and
                // the share, ignore and versioning fields stay unset.
                IShare share = shareable.getShare(resourceMonitor.newChild(15));

                resourceProperties.setShared(share != null);
                if (!resourceProperties.isShared()) {
                    resourceProperties.setRemote(false);
                } else {
                    // Mirrors the isShared check above and takes effect only when assertions are
                    // enabled.
                    assert (share != null);
                    // The descriptor is used only to build the grouping key in full mode.
                    ISharingDescriptor descriptor = share.getSharingDescriptor();
                    

                    resourceProperties.setShare(CoreUtil.translateShare(share));

                    // The ignore flag is always computed for shared resources, but the ignore
                    // reasons are gathered only in full mode and only for ignored resources.
                    resourceProperties.setIgnored(shareable.shouldBeIgnored(resourceMonitor.newChild(15)));
                    if (computeFully && resourceProperties.isIgnored()) {
                        getResourceIgnoreProperties(shareable, resourceProperties, resourceMonitor.newChild(10));
                    }

                    // A null versionable leaves remote false. When a versionable exists without a
                    // state ID, its item ID is still reported but remote stays false.
                    IVersionableHandle versionable = shareable.getVersionable(resourceMonitor.newChild(15));
                    if (versionable == null) {
                        resourceProperties.setRemote(false);
                    } else {
                        resourceProperties.setItemId(versionable.getItemId().getUuidValue());

                        if (!versionable.hasStateId()) {
                            resourceProperties.setRemote(false);
                        } else {
                            resourceProperties.setStateId(versionable.getStateId().getUuidValue());

                            resourceProperties.setRemote(true);

                            // Only remote items that have a state ID are queued for the remote
                            // path lookup.
                            if (computeFully) {
                                // Built from the repository ID, URI, connection handle and
                                // component, so resources in the same component over the same
                                // connection share one key.
                                ConfigurationDescriptor configDescriptor = new ConfigurationDescriptor(descriptor.getRepositoryId(),
                                        descriptor.getRepositoryUri(), descriptor.getConnectionHandle(), descriptor.getComponent());

                                List<ResourcePropertiesDTO> properties = sharePaths.get(configDescriptor);
                                if (properties == null) {
                                    properties = new ArrayList<ResourcePropertiesDTO>();
                                    sharePaths.put(configDescriptor, properties);
                                }
                                // The same DTO object that sits in the result is queued, so the
                                // remote path set later shows up in the returned list.
                                properties.add(resourceProperties);
                            }
                        }
                    }

                    // A pending change of any type other than 0 marks the resource dirty.
                    ILocalChange pendingChange = LocalChangeManager.getInstance().getPendingChange(shareable, resourceMonitor.newChild(15));
                    resourceProperties.setDirty(pendingChange.getType() != 0);

                    // For files, file properties come from the FileItemInfo. Folders get only
                    // folderVersionable true, and that flag later picks the folder or file handle
                    // type.
                    if (!shareable.isFolder()) {
                        resourceProperties.setFolderVersionable(false);
                        // A null info leaves fileProperties unset on the DTO.
                        FileItemInfo info = ((Shareable) shareable).getFileItemInfo(resourceMonitor.newChild(15));
                        if (info != null) {
                            FilePropertiesDTO fileProperties = FilesystemRestClientDTOresourceFactory.eINSTANCE.createFilePropertiesDTO();
                            fileProperties.setContentType(info.getContentType());
                            // Line delimiters are reported as their toString form; a null
                            // delimiter is left unset, and the same rule applies to the original
                            // delimiter below.
                            if (info.getLineDelimiter() != null) {
                                fileProperties.setLineDelimiter(info.getLineDelimiter().toString());
                            }

                            fileProperties.setOriginalContentType(info.getOriginalContentType());
                            if (info.getOriginalLineDelimiter() != null) {
                                fileProperties.setOriginalLineDelimiter(info.getOriginalLineDelimiter().toString());
                            }
                            // The current executable bit is read from the shareable while the
                            // original comes from the stored info, so a changed bit appears as two
                            // differing values.
                            fileProperties.setExecutable(shareable.isExecutable(resourceMonitor.newChild(15)));
                            fileProperties.setOriginalExecutable(info.isOriginalExecutable());
                            // The stored encoding is reported as the original encoding.
                            fileProperties.setOriginalEncoding(info.getStoredEncoding());

                            resourceProperties.setFileProperties(fileProperties);
                        }

                    } else {
                        resourceProperties.setFolderVersionable(true);
                    }
                }
            } catch (FileSystemClientException e) {
                // Any FileSystemClientException aborts the whole request; DTOs already built are
                // not returned.
                throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
            }
            // Consumes the subunits that were not used, for unshared resources, folders or missing
            // file info.
            resourceMonitor.done();
        }

        if (computeFully) {
            // Remaining work is reassigned at 30 units per configuration, 10 for resolving the
            // configuration and 20 for locating ancestors; two configurations give 60.
            monitor = monitor.setWorkRemaining(sharePaths.size() * 30);
            for (Map.Entry<ConfigurationDescriptor, List<ResourcePropertiesDTO>> entry : sharePaths.entrySet()) {
                IConfiguration configuration = entry.getKey().getConfiguration(monitor.newChild(10));
                List<ResourcePropertiesDTO> properties = entry.getValue();
                // Handles are built from the item ID alone with a null state, typed as folder or
                // file according to folderVersionable.
                List<IVersionableHandle> versionables = new ArrayList<IVersionableHandle>(properties.size());
                for (ResourcePropertiesDTO resourceProperties : properties) {
                    if (resourceProperties.isFolderVersionable()) {
                        versionables.add((IFolderHandle) IFolder.ITEM_TYPE.createItemHandle(UUID.valueOf(resourceProperties.getItemId()), null));
                    } else {
                        versionables.add((IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(resourceProperties.getItemId()), null));
                    }
                }
                // Reports are paired with DTOs by position: the iterator walks properties in the
                // order the handles were built from them.
                List<IAncestorReport> ancestors = configuration.locateAncestors(versionables, monitor.newChild(20));
                Iterator<ResourcePropertiesDTO> iterator = properties.iterator();
                for (IAncestorReport report : ancestors) {
                    ResourcePropertiesDTO resourceProperties = iterator.next();
                    // A report with no name-item pairs leaves remotePath unset.
                    if (!report.getNameItemPairs().isEmpty()) {
                        resourceProperties.setRemotePath(CoreUtil.translatePath(report));
                    }
                }
            }
        }

        return resources;
    }

    /**
     * Fills the ignore reason of an ignored resource. A FileSystemClientException or a null
     * reasons object returns quietly, leaving the reason unset. When the ignore is inherited, the
     * local path of the shareable it inherits from is recorded; the rules are translated in the
     * order they are given.
     */
    private static void getResourceIgnoreProperties(IShareable shareable, ResourcePropertiesDTO resourceProperties, SubMonitor monitor) {
        IIgnoreManager.IIgnoreReason reasons;
        try {
            reasons = IgnoreManager.getInstance().findIgnoreReasons(shareable, monitor);
        } catch (FileSystemClientException e) {
            return;
        }
        if (reasons == null)
            return;

        IgnoreReasonDTO reasonDTO = FilesystemRestClientDTOresourceFactory.eINSTANCE.createIgnoreReasonDTO();
        PathDTO inheritPath = null;
        if (reasons.inherited()) {
            inheritPath = CoreUtil.translatePath(reasons.inheritsFrom().getLocalPath());
        }
        reasonDTO.setInheritsFrom(inheritPath);

        for (IIgnoreProvider.IIgnoreRule rule : reasons.getRules()) {
            reasonDTO.getRules().add(IgnoresUtil.translateRule(rule));
        }
        resourceProperties.setIgnoreReason(reasonDTO);
    }

    /**
     * Turns REST instructions for line delimiter dilemmas into the int answers of the dilemma
     * callbacks. It looks up a per-file instruction keyed by the full path string and otherwise
     * falls back to a general direction. When a report list was supplied, it also records each
     * reported file there.
     */
    public static class LineDelimiterErrorHandler {
        /**
         * Key is the sandbox path joined with the file path as a string; value is that file's
         * forceConsistentDelimiters choice.
         */
        private final Map<String, Boolean> lineDelimiterInstructions;
        /**
         * 0 for "continue", 1 for "cancel", and 2 for anything else or when no handler parameters
         * were given.
         */
        private final int generalLineDelimiterDirection;
        /**
         * May be null, in which case nothing is recorded. In postResourceProperties this is the
         * result DTO's own list, so entries reach the response.
         */
        private final List<LineDelimiterErrorDTO> lineDelimiterErrorsReported;

        public LineDelimiterErrorHandler(ParmsLineDelimiterDilemmaHandler parmsLineDelimiterDilemmaHandler,
                List<LineDelimiterErrorDTO> lineDelimiterErrorsReported) {
            // With no handler parameters, the map is empty and the direction is 2, so every
            // dilemma is answered with 2.
            if (parmsLineDelimiterDilemmaHandler == null) {
                generalLineDelimiterDirection = 2;
                lineDelimiterInstructions = Collections.emptyMap();
            } else {
                generalLineDelimiterDirection = getDirection(parmsLineDelimiterDilemmaHandler.generalLineDelimiterErrorInstruction);
                lineDelimiterInstructions = initializeLineDelimiterInstructions(parmsLineDelimiterDilemmaHandler.lineDelimiterErrorInstructions);
            }

            this.lineDelimiterErrorsReported = lineDelimiterErrorsReported;
        }

        /**
         * Keys are built to match the getFullPath().toString() lookups done later. Sandbox "/ws"
         * with file "src/A.java" gives "/ws/src/A.java"; a later duplicate path overwrites an
         * earlier one. A null array gives an empty map.
         */
        private HashMap<String, Boolean> initializeLineDelimiterInstructions(ParmsLineDelimiterErrorInstructions[] lineDelimiterErrorInstructions) {
            HashMap<String, Boolean> instructions = new HashMap<String, Boolean>();
            if (lineDelimiterErrorInstructions != null) {
                for (int i = 0; i < lineDelimiterErrorInstructions.length; i++) {
                    ParmsLineDelimiterErrorInstructions instruction = lineDelimiterErrorInstructions[i];
                    IPath path = new Path(instruction.sandboxPath).append(instruction.filePath);
                    path.removeTrailingSeparator();
                    instructions.put(path.toString(), instruction.forceConsistentDelimiters);
                }
            }
            return instructions;
        }

        /**
         * Matching is case-sensitive, and null or unknown strings map to 2.
         */
        private int getDirection(String direction) {
            if ("cancel".equals(direction)) { //$NON-NLS-1$
                return 1;
            }
            if ("continue".equals(direction)) { //$NON-NLS-1$
                return 0;
            }
            return 2;
        }

        /**
         * Works in two passes. First, if a list was given, every request is recorded, with a 30/70
         * progress split between reading the delimiter and translating. Second, each request gets
         * its own instruction, or no forced conversion when the general direction is continue. It
         * returns 0 unless some file lacked an instruction while the general direction is not
         * continue. For example, with a general "cancel", a file that has its own instruction
         * still gets its flag set, and the method returns 1 because of the file that has none.
         */
        public int inconsistentLineDelimiters(List<IChangePropertiesRequest> inconsistentDelimiters, IProgressMonitor monitor) throws FileSystemClientException {
            if (lineDelimiterErrorsReported != null) {
                SubMonitor progress = SubMonitor.convert(monitor, inconsistentDelimiters.size());
                for (IChangePropertiesRequest request : inconsistentDelimiters) {
                    SubMonitor subProgress = progress.newChild(1).setWorkRemaining(100);
                    FileLineDelimiter d = request.getLineDelimiter(subProgress.newChild(30));
                    lineDelimiterErrorsReported.add(translateLineDelimiterError(request.getShareableToChange(), d, subProgress.newChild(70)));
                }
            }

            boolean followGeneralInstruction = false;
            for (IChangePropertiesRequest inconsistentDelimiter : inconsistentDelimiters) {
                IChangePropertiesRequest request = inconsistentDelimiter;

                IPath path = request.getShareableToChange().getFullPath();
                path.removeTrailingSeparator();
                Boolean instruction = lineDelimiterInstructions.get(path.toString());
                // No per-file instruction was given for this file.
                if (instruction == null) {
                    // use general instruction
                    if (generalLineDelimiterDirection == 0) {
                        request.setForceLineDelimiterConversion(false);
                    } else { // Either return (and let caller decide another outcome) or fail the operation
                        followGeneralInstruction = true;
                    }
                } else {
                    // The stored Boolean is unboxed into the request's force flag.
                    request.setForceLineDelimiterConversion(instruction);
                }
            }

            if (followGeneralInstruction) {
                return generalLineDelimiterDirection;
            }

            return 0;
        }

        /**
         * Handles one failed upload. It records the error, under the report list's own monitor,
         * when a list was given. A per-file instruction sets the force flag and returns 0;
         * otherwise the general direction is returned, and the force flag is cleared only when
         * that direction is continue.
         */
        public int lineDelimiterErrors(IFailedUpload failedFile, IProgressMonitor monitor) throws FileSystemClientException {
            if (lineDelimiterErrorsReported != null) {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                synchronized (lineDelimiterErrorsReported) {
                    FileLineDelimiter ld = failedFile.getShareable().getLineDelimiter(progress.newChild(50));
                    lineDelimiterErrorsReported.add(translateLineDelimiterError(failedFile.getShareable(), ld, progress.newChild(50)));
                }
            }

            IPath path = failedFile.getShareable().getFullPath();
            path.removeTrailingSeparator();
            Boolean instruction = lineDelimiterInstructions.get(path.toString());
            if (instruction == null) {
                // use general instruction
                if (generalLineDelimiterDirection == 0) {
                    failedFile.setForceConsistentDelimiters(false);
                }
                return generalLineDelimiterDirection;
            } else {
                failedFile.setForceConsistentDelimiters(instruction);
                return 0;
            }
        }
    }

    /**
     * Builds the handler that answers the change-properties operation. Inconsistent delimiters go
     * to a LineDelimiterErrorHandler; out-of-sync, collision and load callbacks go to the handler
     * from VerifyOutOfSyncUtil; the backup handler is returned exactly as given.
     */
    public static ChangePropertiesDilemmaHandler getChangePropertiesDilemmaHandler(ParmsLineDelimiterDilemmaHandler lineDelimiterDilemmaHandler,
            List<LineDelimiterErrorDTO> lineDelimiterErrorsReported,

            ParmsOutOfSyncInstructions outOfSyncDilemmaHandler, List<ShareDTO> sharesOutOfSync, BackupDilemmaHandler backupDilemmaHandler) {
        // Both delegates are created once per call and captured by the anonymous handler, so their
        // recorded lists and instruction maps last for the whole operation.
        final LineDelimiterErrorHandler lineDelimiterErrorHandler = new LineDelimiterErrorHandler(lineDelimiterDilemmaHandler, lineDelimiterErrorsReported);
        final OutOfSyncDilemmaHandler oosDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(outOfSyncDilemmaHandler, sharesOutOfSync,
                backupDilemmaHandler);

        // Each override only forwards to one of the two delegates; no answer is changed on the
        // way.
        ChangePropertiesDilemmaHandler dilemmaHandler = new ChangePropertiesDilemmaHandler() {

            public int inconsistentLineDelimiters(List<IChangePropertiesRequest> inconsistentDelimiters, IProgressMonitor monitor)
                    throws FileSystemClientException {
                return lineDelimiterErrorHandler.inconsistentLineDelimiters(inconsistentDelimiters, monitor);
            }

            public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
                return oosDilemmaHandler.outOfSync(sharesOutOfSync);
            }

            public boolean willIgnoreAllSharesOutOfSync() {
                return oosDilemmaHandler.willIgnoreAllSharesOutOfSync();
            }

            public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
                return oosDilemmaHandler.collision(collisions, removedShares, sharesOutOfSync);
            }

            public int invalidLoadRequest(Collection<IInvalidLoadRequest> requests) {
                return oosDilemmaHandler.invalidLoadRequest(requests);
            }

            public int newItemsToLoad(Collection<IShareableToLoad> sharesToLoad) {
                return oosDilemmaHandler.newItemsToLoad(sharesToLoad);
            }

            public int overlappingLoadRequests(Collection<ILoadOverlap> foldersOverlapping) {
                return oosDilemmaHandler.overlappingLoadRequests(foldersOverlapping);
            }

            // This is the same backup handler that was also passed to the out-of-sync handler
            // above.
            public BackupDilemmaHandler getBackupDilemmaHandler() {
                return backupDilemmaHandler;
            }
        };
        return dilemmaHandler;
    }

    /**
     * Builds the reported error from the shareable's local path and its share, found through the
     * given monitor; the line delimiter is set only when it is non-null.
     */
    public static LineDelimiterErrorDTO translateLineDelimiterError(IShareable shareable, FileLineDelimiter incompatibleLineDelimiterSetting,
            IProgressMonitor monitor) throws FileSystemClientException {
        LineDelimiterErrorDTO failedUpload = FilesystemRestClientDTOresourceFactory.eINSTANCE.createLineDelimiterErrorDTO();
        failedUpload.setFileName(CoreUtil.translatePath(shareable.getLocalPath()));
        failedUpload.setShare(CoreUtil.translateShare(shareable.getShare(monitor)));
        if (incompatibleLineDelimiterSetting != null)
            failedUpload.setLineDelimiter(getLineDelimiter(incompatibleLineDelimiterSetting));
        return failedUpload;
    }

    /**
     * Sets properties for a file on local disk.
     * 
     * @param parms
     *            the parameters.
     * @param progress
     *            the progress tracker.
     * @throws TeamRepositoryException
     *             on error.
     * @return the result of the property change.
     */
    public static ResourcePropertyChangeResultDTO postResourceProperties(ParmsResourcePropertyUpdates parms, IProgressMonitor progress)
            throws TeamRepositoryException {
        // 10 units go to preparing the operation and 90 to running it.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        parms.validate(POST_RESOURCE_PROPERTIES);

        ResourcePropertyChangeResultDTO result = FilesystemRestClientDTOresourceFactory.eINSTANCE.createResourcePropertyChangeResultDTO();

        // The backup handler, delimiter failures and out-of-sync shares all write into lists owned
        // by result, so the response reflects what happened even when the run is cancelled.
        BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, result.getBackedUpToShed());

        ChangePropertiesDilemmaHandler dilemmaHandler = getChangePropertiesDilemmaHandler(parms.lineDelimiterDilemmaHandler,
                result.getLineDelimiterFailures(), parms.outOfSyncInstructions, result.getOutOfSyncShares(), backupDilemmaHandler);

        // Resolves every target before anything runs; a missing sandbox or file throws here, so no
        // change has been applied at that point.
        IChangeFilePropertiesOperation op = prepareChangePropertyOperation(parms, dilemmaHandler, monitor.newChild(10));

        try {
            op.run(monitor.newChild(90));
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        } catch (OperationCanceledException e) {
            // Cancellation is reported through the cancelled flag instead of an exception, and
            // entries already recorded in the result lists are kept.
            result.setCancelled(true);
        }

        return result;
    }

    private static IChangeFilePropertiesOperation prepareChangePropertyOperation(ParmsResourcePropertyUpdates parms,
            ChangePropertiesDilemmaHandler dilemmaHandler, SubMonitor newChild) throws TeamRepositoryException {
        // For each request, the line delimiter and the content type are each applied only when
        // non-null and non-empty; one request may set both on the same shareable.
        IChangeFilePropertiesOperation op = IOperationFactory.instance.getChangeFilePropertiesOperation(dilemmaHandler);
        for (ParmsResourcePropertyChange propertyChangeRequest : parms.resourcePropertyChanges) {
            IShareable shareable = findShareableFor(propertyChangeRequest.sandboxPath, propertyChangeRequest.filePath);
            if (propertyChangeRequest.lineDelimiter != null && propertyChangeRequest.lineDelimiter.length() > 0) {
                FileLineDelimiter lineDelimiter = getLineDelimiter(propertyChangeRequest.lineDelimiter);
                op.setLineDelimiter(shareable, lineDelimiter);
            }
            if (propertyChangeRequest.mimeType != null && propertyChangeRequest.mimeType.length() > 0) {
                op.setContentType(shareable, propertyChangeRequest.mimeType);
            }
        }
        return op;
    }

    /**
     * Converts an incoming line delimiter setting to a FileLineDelimiter.
     * 
     * @param lineDelimiterSetting
     *            the external line delimiter value.
     * @return the line delimiter.
     */
    static private FileLineDelimiter getLineDelimiter(String lineDelimiterSetting) {
        // Converts from the external string form through LocalContentExaminer; the overload below
        // converts in the other direction.
        return LocalContentExaminer.getLineDelimiter(lineDelimiterSetting);
    }

    /**
     * Converts a FileLineDelimiter to its external setting.
     * 
     * @param lineDelimiterSetting
     *            the line delimiter.
     * @return the external line delimiter value.
     */
    static private String getLineDelimiter(FileLineDelimiter lineDelimiterSetting) {
        return LocalContentExaminer.getLineDelimiter(lineDelimiterSetting);
    }

    /**
     * Given a sandbox and path, return the specified IShareable.
     * 
     * @param sandboxPath
     *            the containing sandbox.
     * @param path
     *            the path to the resource, relative to the sandbox.
     * @return the resource.
     * @throws TeamRepositoryException
     *             if the sandbox or the resource does not exist.
     */
    public static IShareable findShareableFor(String sandboxPath, String path) throws TeamRepositoryException {
        // A null sandbox is rejected with the ResourceUtil_0 message bound to the given sandbox
        // path.
        ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(sandboxPath), true);
        if (sandbox == null)
            throw new TeamRepositoryException(NLS.bind(Messages.ResourceUtil_0, sandboxPath));

        IPath resourcePath = new Path(path);
        // Existence is checked on disk under the sandbox root, so a path the sandbox has no file
        // for fails with ResourceUtil_1.
        File file = sandbox.getRoot().append(resourcePath).toFile();
        if (!file.exists())
            throw new TeamRepositoryException(NLS.bind(Messages.ResourceUtil_1, path));

        // Anything that exists but is not a regular file is looked up as a folder.
        return sandbox.findShareable(resourcePath, !file.isFile());
    }

    /**
     * Get the full path information for a given complete local file system path, such as a path to the share and a sandbox-relative path in that share.
     * 
     * Users of this API should not make assumptions about the structure of the objects returned in the result list, but only utilize the paths returned.
     * 
     * @param parms
     * @param progress
     * @return the list of path information objects.
     */
    public static SandboxPathsResultDTO getSandboxPaths(ParmsSandboxPaths parms, IProgressMonitor progress) {
        // For each path, tries a registered sandbox first, then a copy file area rooted exactly at
        // the path, then, if includeNonRegisteredSandboxes is set, a search up the parents. One
        // entry is added per input path, in input order.
        parms.validate(GET_SANDBOX_PATHS);
        SubMonitor monitor = SubMonitor.convert(progress, parms.pathsToResolve.length);

        SandboxPathsResultDTO result = FilesystemRestClientDTOresourceFactory.eINSTANCE.createSandboxPathsResultDTO();

        ICopyFileAreaManager cfaMgr = ICopyFileAreaManager.instance;
        ISharingManager sm = SharingManager.getInstance();
        for (String completePath : parms.pathsToResolve) {
            IPath path = new Path(completePath);
            // The File is built from the given path, so isDirectory tests the given path. The path
            // is replaced with its canonical form only when canonicalization succeeds.
            File file = path.toFile();
            try {
                path = new Path(file.getCanonicalPath());
            } catch (IOException e) {
                // ignore
            }
            IShareable shareable = sm.findShareable(path, file.isDirectory());

            // A copy file area at the path itself becomes a folder shareable rooted there with an
            // empty relative path.
            if (shareable == null && cfaMgr.copyFileAreaExists(path, 0)) {
                // The path itself is the root of a copy file area
                shareable = new Shareable(path, Path.EMPTY, true);
            }

            // If we don't find the path directly and we want more iffy semantics,
            // search up the parents for one which has a sandbox
            if (shareable == null && parms.includeNonRegisteredSandboxes) {
                // Walks toward the root: for /a/b/c it tests /a/b/c, then /a/b, then /a, and stops
                // at zero segments or at the first match.
                IPath sandboxPath = path;
                IPath relativePath = Path.EMPTY;
                while (sandboxPath.segmentCount() > 0 && shareable == null) {
                    if (cfaMgr.copyFileAreaExists(sandboxPath, 2)) {
                        // The relative path is the segments below the match, with device and
                        // leading separator dropped; a match at /a for /a/b/c gives b/c.
                        relativePath = path.removeFirstSegments(sandboxPath.segmentCount()).setDevice(null).makeRelative();
                        shareable = new Shareable(sandboxPath, relativePath, file.isDirectory());
                    } else {
                        sandboxPath = sandboxPath.removeLastSegments(1);
                    }
                }
            }

            // Copy the data back to our results.
            // If we had a sandbox or a CFA, this will be filled in, otherwise it should be blank
            result.getPaths().add(CoreUtil.translateShareable(shareable));
            
            // Cancellation is checked after each path and throws, discarding the partial result.
            monitor.worked(1);
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
        }
        return result;
    }

    /**
     * Gets the summary of a versionable's change within a change set.
     * 
     * @param parms
     * @param progress
     * @return the before, after and last merge states and the path hints of the change.
     * @throws TeamRepositoryException
     *             if the versionable is not changed in the given change set.
     */
    @SuppressWarnings("nls")
    public static ChangeSummaryDTO getChangeSummary(ParmsChangeSummary parms, IProgressMonitor progress) throws TeamRepositoryException {
        // Progress split: 10 for the workspace connection, 10 for fetching the change set and 80
        // for interpreting it.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        parms.validate("getResourceChange");
        ChangeSummaryDTO result = FilesystemRestClientDTOresourceFactory.eINSTANCE.createChangeSummaryDTO();
        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
        ITeamRepository repo = wc.teamRepository();
        IChangeSetHandle handle = CommonUtil.createChangeSetHandle(repo, parms.changeSetItemId);
        // The complete change set is fetched because its changes and their merge states are read
        // below.
        IChangeSet changeSet = (IChangeSet) repo.itemManager().fetchCompleteItem(handle, 0, monitor.newChild(10));
        IFileSystemView fsv = FileSystemCore.getFileSystemManager(repo).getFileSystemView(wc);
        // Exactly one change set is passed in, so the first summary is the one for it.
        List<IChangeSetSummary> summaries = fsv.interpretChanges(Collections.singletonList(changeSet), monitor.newChild(80));
        IChangeSetSummary summary = summaries.get(0);
        IChangeSummary changeSummary = null;
        // The first change whose item UUID string equals versionableItemId is used.
        for (IChangeSummary cs : summary.changes()) {
            if (cs.item().getItemId().getUuidValue().equals(parms.versionableItemId)) {
                changeSummary = cs;
                break;
            }
        }
        if (changeSummary == null) {
            throw new TeamRepositoryException("Resource not found in given change set");
        }
        // Either state may be null; the matching state ID is then left unset in the result.
        if (changeSummary.afterState() != null) {
            result.setAfterStateId(changeSummary.afterState().getStateId().getUuidValue());
        }
        if (changeSummary.beforeState() != null) {
            result.setBeforeStateId(changeSummary.beforeState().getStateId().getUuidValue());
        }
        
        
        // Merge states are read from the change set's own IChange entries. Only the first change
        // for the item is examined, and its last merge state is reported when that state has a
        // state ID.
        for (IChange change : changeSet.changes()) {
            if (!change.item().getItemId().getUuidValue().equals(parms.versionableItemId)) {
                continue;
            }
            if (change.mergeStates().size() > 0) {
                IVersionableHandle lastMergeState = (IVersionableHandle) change.mergeStates().get(change.mergeStates().size() - 1);
                if (lastMergeState != null && lastMergeState.getStateId() != null) {
                    result.setLastMergeState(lastMergeState.getStateId().getUuidValue());
                }
            }
            break;
        }
        
        // The path hint is always rendered, with false passed to ComponentSyncUtil.toString; the
        // new path hint is set only when the summary has one.
        result.setPathHint(ComponentSyncUtil.toString(changeSummary.getPathHint(), false));
        String[] newPathHint = changeSummary.getNewPathHint();
        if (newPathHint != null) {
            result.setNewPathHint(ComponentSyncUtil.toString(newPathHint, false));
        }
        
        return result;
    }
}
