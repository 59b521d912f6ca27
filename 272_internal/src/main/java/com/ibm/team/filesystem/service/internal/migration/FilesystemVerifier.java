/*
 * Checks stored file content by sampling at a level from 1 to 10, where a higher level samples
 * more. verify pages through workspaces oldest first, up to MAX_FETCH_SIZE per query.
 * getSampleOfWorkspaces picks part of each page, and verify picks part of the components not seen
 * before. For each chosen component, validateFiles reads the content of a quota of files in each
 * size range through a digest stream and compares the size and hash with the stored values. Every
 * problem becomes an IStatus in one shared list, which verify turns into an OK status or a
 * MultiStatus. componentsExamined is an instance field, so components checked by an earlier verify
 * call on the same instance are skipped.
 */
package com.ibm.team.filesystem.service.internal.migration;

import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.IFilesystemService;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.internal.repository.rcp.streams.DigestComputingOutputStream;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.WorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class FilesystemVerifier extends AbstractService implements IRepositoryVerifier {
    
    /* NOTE - the checks below can be imagined as a tree
     *  - with higher levels resting on the checks below them 
     * Verify workspace:
     *  - verify componentsInWS
     *    - no repository errors
     *  - verify components contents 
     *    - no repository errors  
     *  - verify file content within components
     *    - size and hash match the stored content
     *    - no repository errors  
     * 
     * NOTE: the level argument is used for several loops below as 
     * an easy way to increase the depth as verification levels change.      
     */
    private static final int MAX_FETCH_SIZE = 512;
    /**
     * Plugin id attached to every status this verifier creates.
     */
    private static final String PLUGIN_ID = "com.ibm.team.filesystem";
    private static final Object[] EMPTY_OBJ_ARRAY = new Object[0];
    private final ServiceHelper services;
    /**
     * Holds only components that were actually validated, and it is never cleared, so it carries
     * over across verify calls.
     */
    private HashSet<UUID> componentsExamined = new HashSet<UUID>();
    
    /**
     * Discards every byte; it lets a digest stream compute the hash and size of fetched content
     * without keeping the content.
     */
    protected static class NullOutputStream extends OutputStream {
        public void write(byte[] b, int o, int l) throws IOException {
        }
        
        public void write(int i) {
        }
    }
    
    /**
     * We will be potentially dealing with large numbers of workspaces.
     * Holds a list of workspaces.  When the internal list fills up, we can
     * save the time of the last one added and re-query for next results.
     */
    private static class SampleWorkspaces {
        /**
         * The initial capacity matches the page size that getSampleOfWorkspaces requests.
         */
        private List<IWorkspace> workspaces = new ArrayList<IWorkspace>(MAX_FETCH_SIZE);
        /**
         * Last modification time reported by the latest query; null tells verify that there are no
         * more pages.
         */
        private Timestamp lastTimestamp;

        public SampleWorkspaces() {
            
        }
        
        public List<IWorkspace> getWorkspaces() {
            return workspaces;
        }
        
        public void addWorkspace(IWorkspace workspace) {
            this.workspaces.add(workspace);
        }
        
        public Timestamp getLastTimestamp() {
            return lastTimestamp;
        }
        
        public void setLastTimestamp(Timestamp ts) {
            this.lastTimestamp = ts;
        }

        /**
         * Only the workspace list is cleared; getSampleOfWorkspaces resets the timestamp
         * separately.
         */
        public void clear() {
            this.workspaces.clear();
        }
        
    }
    
    public FilesystemVerifier() {
        
        this.services = new ServiceHelper(this);
    }

    /**
     * A level outside 1 to 10 is rejected before any query runs. Each loop pass fetches one page
     * of workspaces and validates the sampled components in them. A failure for one workspace adds
     * an error and moves on to the next workspace.
     */
    public IStatus verify(int level) {
        if (level < 1 || level > 10) throw new IllegalArgumentException();
        
        List<IStatus> errors = new ArrayList<IStatus>();
        
        // sample our workspaces
        SampleWorkspaces sampleWorkspaces = new SampleWorkspaces();
        IScmService scmService = services.getScmService();
        // get a count of components sampled
        int componentCount = 0;
        // The loop always makes at least one query, and it repeats while the page just read
        // reported a last timestamp. A failed query leaves that timestamp null and ends the loop.
        do {
            getSampleOfWorkspaces(level, sampleWorkspaces, errors);
            
            // now, examine each workspace's files
	        for (IWorkspace workspace : sampleWorkspaces.getWorkspaces()) {
	            try {
                    IComponentHandle[] components = scmService.getComponentsForWorkspace(workspace, null);
                    
                    for (IComponentHandle component : components) {
                        // only examine components, not seen before and only for a sample
                        if (!componentsExamined.contains(component.getItemId())) {
                            // Samples by position among unseen components. At level 3, counts 0, 1
                            // and 2 of every 10 are validated; at level 10, all are. A skipped
                            // component is not added to componentsExamined, so it can be counted
                            // and chosen again through another workspace.
                            if (componentCount % 10 < level) {
                                validateFiles(workspace, component, errors, level);
                                componentsExamined.add(component.getItemId());
                            }
                            componentCount++;
                        }
                    }
                } catch (TeamRepositoryException e) {
                    IStatus s = new Status(IStatus.ERROR,
                            PLUGIN_ID,
                            NLS.bind(Messages.getString("FilesystemVerifier.0"), workspace.getName()), 
                            e);
                    errors.add(s);
                }      
	        }
	        
        } while (sampleWorkspaces.getLastTimestamp() != null);
        
        // A WARNING from a failed workspace fetch is also in this list, so it too produces the
        // ERROR MultiStatus.
        if (errors.isEmpty()) {
            return new Status(IStatus.OK, PLUGIN_ID, Messages.getString("FilesystemVerifier.1")); 
        }

        return new MultiStatus(PLUGIN_ID, IStatus.ERROR,
            errors.toArray(new IStatus[errors.size()]), Messages.getString("FilesystemVerifier.2"),
            null);
    }

    /**
     * Groups files by raw length under the upper bounds in ranges, and each range has a quota that
     * scales with the level; at level 2 the quotas are 10, 20, 20, 20, 10 and 4. Ranges whose
     * bound is below a file's length are skipped. For a file of 4000 bytes, bounds 0 and 3500 are
     * skipped and checking starts at the 33000 range. Reaching a range whose quota is used up
     * stops work on that file.
     */
    private void validateFiles(IWorkspace workspace, IComponentHandle componentHandle, List<IStatus> errors, int level) {
        // verify a sample of the component's files in each size range,
        // sampling more files at higher levels
        
        // upper bounds of the file size ranges
        long[] ranges = new long[6];
        ranges[0] =  0;
        ranges[1] =  3500;
        ranges[2] =  33000;
        ranges[3] =  550000;
        ranges[4] =  Integer.MAX_VALUE;
        ranges[5] =  Long.MAX_VALUE;
        
        int[] filesVerifiedCount = new int[6];
        int[] maxCounts = new int[6];
        maxCounts[0] = 5 * level;
        maxCounts[1] = 10 * level;
        maxCounts[2] = 10 * level;
        maxCounts[3] = 10 * level;
        maxCounts[4] = 5 * level;
        maxCounts[5] = 2 * level;

        IRepositoryItemService itemService = services.getRepoItemService();
        IFilesystemService fsService = services.getFileSystemService();
        IServerSideVersionedContentService css = services.getContentService();

        try {
	        IComponent component = (IComponent) itemService.fetchItem(componentHandle, IRepositoryItemService.COMPLETE); 
	        IFolderHandle rootFolder = component.getRootFolder();
	        
	        // If the file tree for the component's root folder cannot be loaded, one error is
	        // recorded and the component is abandoned.
	        LoadTree loadTree = null;
		    try {
		        loadTree = fsService.getFileTreeByVersionable3(workspace, componentHandle,
		                new IVersionableHandle[] { rootFolder }, -1, true, null, null);
		    } catch (TeamRepositoryException e) {
		        IStatus s = new Status(IStatus.ERROR,
		                PLUGIN_ID,
		                NLS.bind(Messages.getString("FilesystemVerifier.4"), new Object[] { workspace.getName(), component.getName() }), //$NON-NLS-1$ 
		                e);
		        errors.add(s);
		        return;
		    }
	
		    // Set only after some range fills its quota, and it stays true only when every range's
		    // quota is full; the loop over files then stops early.
		    boolean doneVerifying = false;
		    for (FileAreaUpdate update : loadTree.getFileAreaUpdates()) {
		        // is this a file we should check
		        if (update.item() instanceof IFileItemHandle) {
		            IFileContent fc = update.getOptionalContent();
		            // check each content size
		            for (int i = 0; i < ranges.length; i++) {
		                if (fc.getRawLength() > ranges[i]) continue;
		                // in range
		                if (filesVerifiedCount[i] >= maxCounts[i]) break;
		                filesVerifiedCount[i]++;
		                // check this one
		                OutputStream out = new NullOutputStream();
		                DigestComputingOutputStream dout;
		                try {
		                    dout = ContentHash.getDigestComputingOutputStream(out);
		                    // Writes the stored bytes for the file's after state through the
		                    // digest stream into the null stream, so dout ends up holding the
		                    // recomputed hash and size.
		                    css.fetchContentTrusted(update.afterState(), fc.getHash(), dout);
		                } catch (TeamRepositoryException e) {
		                    IStatus s = new Status(IStatus.ERROR,
		                            PLUGIN_ID,
		                            NLS.bind(Messages.getString("FilesystemVerifier.5"), new Object[] { workspace.getName(),
		                                    component.getName(), update.getName() }), //$NON-NLS-1$
		                            e);
		                    errors.add(s);
		                    // A fetch failure records an error and ends the checks for this file,
		                    // but the component's other files are still examined.
		                    break;
		                }
		                ContentHash computedHash = ContentHash.valueOf(dout.getFinalDigest());
		                // Size is compared first, and the hash only when the sizes agree, so each
		                // check adds at most one error.
		                if (dout.getContentSize() != fc.getRawLength()) {
		                    IStatus s = new Status(IStatus.ERROR,
		                            PLUGIN_ID,
		                            NLS.bind(Messages.getString("FilesystemVerifier.6"), new Object[] { //$NON-NLS-1$
		                                    workspace.getName(), component.getName(), update.getName(),
		                                    fc.getRawLength(), dout.getContentSize() } ));
		                    errors.add(s);
		                } else if (!computedHash.equals(fc.getHash())) {
		                    IStatus s = new Status(IStatus.ERROR,
		                            PLUGIN_ID,
		                            NLS.bind(Messages.getString("FilesystemVerifier.7"), new Object[] { //$NON-NLS-1$
		                                    workspace.getName(), component.getName(), update.getName(), fc.getHash(),
		                                    computedHash } ));
		                    errors.add(s);
		                }
		                if (filesVerifiedCount[i] >= maxCounts[i]) {
		                    // see if we have done enough
		                    doneVerifying = true;
		                    for (int j = 0; j < ranges.length; j ++) {
		                        doneVerifying &= (filesVerifiedCount[j] >= maxCounts[j]);
		                    }
		                }
		            }
		        }
		        // see if we have done enough
		        if (doneVerifying) break;
		    }
        } catch (TeamRepositoryException e) {
            // Covers a failure to fetch the component itself; the message uses the handle's item
            // id because no component name is available.
            IStatus s = new Status(IStatus.ERROR,
                    PLUGIN_ID,
                    NLS.bind(Messages.getString("FilesystemVerifier.3"), 
                            new Object[] { workspace.getName(), componentHandle.getItemId() }), e);
            errors.add(s);
            return;
        }
    }

    /**
     * Queries one page, oldest first, starting after the previous page's last timestamp when there
     * is one. Both the list and the timestamp are reset before filling, so a failed query leaves
     * verify with no workspaces and a null timestamp. The chosen handles are fetched in one call.
     */
    private void getSampleOfWorkspaces(int level, SampleWorkspaces sampleWorkspaces, List<IStatus> errors) {
        IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance()
            .setKind(3);
        ItemQueryResult sample = null;
        criteria.setOldestFirst(true);
        
        if (sampleWorkspaces.getLastTimestamp() != null) {
            criteria.setModifiedAfterOptional(sampleWorkspaces.getLastTimestamp());
        }
        try {
            sample = services.getScmQueryService().findWorkspaces(criteria, MAX_FETCH_SIZE, null);
        } catch (TeamRepositoryException tre) {
            IStatus s = new Status(IStatus.ERROR,
                    PLUGIN_ID,
                    Messages.getString("FilesystemVerifier.8"),
                    tre);
            errors.add(s);
        }
        
        sampleWorkspaces.setLastTimestamp(null);
        sampleWorkspaces.clear();
        
        if (sample == null) return;
        
        int totalCount = 0;
        int resultSize = sample.getItemHandles().size();
        List<IWorkspaceHandle> toFetch = new ArrayList<IWorkspaceHandle>(resultSize);
        for (int i = 0; i < resultSize; i++) {
            // The count is 1-based and restarts with each page, and it feeds
            // shouldIncludeInSample.
            totalCount++;
            if (shouldIncludeInSample(totalCount, level)) {
                WorkspaceHandle handle = (WorkspaceHandle) sample.getItemHandles().get(i);
                toFetch.add(handle);
            }
        }
        IItem[] fetchedItems = null;
        try {
            fetchedItems = services.getRepoItemService().fetchItems(toFetch.toArray(new IWorkspaceHandle[toFetch.size()]), IRepositoryItemService.COMPLETE);
        } catch (TeamRepositoryException e) {
            // A failed fetch is recorded only as a WARNING. The list stays empty, but the
            // timestamp below is still set, so paging continues.
            IStatus s = new Status(IStatus.WARNING,
                    PLUGIN_ID,
                    Messages.getString("FilesystemVerifier.9"),
                    e);
            errors.add(s);
        }
        if (fetchedItems != null) {
            for (IItem item : fetchedItems) {
                sampleWorkspaces.addWorkspace((IWorkspace) item);    
            }
        }
        // The next query starts after this timestamp, and a null value ends verify's loop.
        sampleWorkspaces.setLastTimestamp(sample.getLastTimestamp());
    }

    /**
     * Includes a workspace when its 1-based count modulo 10 is at most the level. At level 1,
     * counts 1, 10, 11 and 20 qualify, two of every ten; at level 9 or 10, every workspace
     * qualifies.
     */
    private boolean shouldIncludeInSample(int totalCount, int level) {
        int mod = totalCount % 10;
        if (mod <=  level) return true;
        return false;
    }
}
