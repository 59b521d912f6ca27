/*
 * Converts SCM client objects (shares, local paths, ancestor reports, configuration descriptors,
 * baselines, baseline sets and groups of problem or gap change sets) into REST DTOs built by the
 * EMF factory singletons. Each static method creates a fresh DTO, copies scalar values, turns
 * dates into epoch milliseconds and reduces every referenced item to its UUID string. The methods
 * share no state and need no call order. Most path overloads funnel into the String[] version, but
 * the ancestor-report one builds its segments itself.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.GapChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ProblemChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineSetDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConnectionDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcoreFactory;
import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CoreUtil {

    /**
     * Component, root folder and connection context are each reduced to their item UUID strings.
     * The workspace-context flag is true only when the connection handle is an IWorkspaceHandle,
     * and false for any other handle type.
     */
    public static ShareDTO translateShare(IShare share) {
        ShareDTO translation = FilesystemRestClientDTOcoreFactory.eINSTANCE.createShareDTO();
        ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
        translation.setComponentItemId(sharingDescriptor.getComponent().getItemId().getUuidValue());
        translation.setComponentName(sharingDescriptor.getComponentName());
        translation.setRootFolderItemId(sharingDescriptor.getRootFolder().getItemId().getUuidValue());
        // The path comes from the share itself, not from its sharing descriptor, and is converted
        // through the IPath overload.
        translation.setPath(translatePath(share.getPath()));
        translation.setContextItemId(sharingDescriptor.getConnectionHandle().getItemId().getUuidValue());
        translation.setIsWorkspaceContext(sharingDescriptor.getConnectionHandle() instanceof IWorkspaceHandle);
        translation.setContextName(sharingDescriptor.getConnectionName());
        translation.setRepositoryURL(sharingDescriptor.getRepositoryUri());
        return translation;
    }

    /**
     * Uses Eclipse path segmentation, so a leading separator adds no empty segment. For example,
     * "/proj/src/A.java" becomes the segments proj, src and A.java.
     */
    public static PathDTO translatePath(IPath path) {
        return translatePath(path.segments());
    }

    /**
     * Uses the shareable's local full path, so the result is relative to the workspace root, not
     * to the file system.
     */
    public static PathDTO translatePath(IShareable shareable) {
        return translatePath(shareable.getLocalFullPath());
    }

    /**
     * The string is parsed by Eclipse Path before it is split. For example, "/a/b" yields the
     * segments a and b.
     */
    public static PathDTO translatePath(String path) {
        return translatePath(new Path(path).segments());
    }

    /**
     * Segments are appended in array order to the new DTO's own list. An empty array gives a path
     * with no segments.
     */
    public static PathDTO translatePath(String[] pathSegments) {
        PathDTO path = FilesystemRestClientDTOcoreFactory.eINSTANCE.createPathDTO();
        path.getSegments().addAll(Arrays.asList(pathSegments));
        return path;
    }

    /**
     * Builds segments from the report's name/item pairs instead of delegating to the String[]
     * overload. For example, the pairs root, src and Foo.java give the segments src and Foo.java.
     */
    public static PathDTO translatePath(IAncestorReport report) {
        PathDTO path = FilesystemRestClientDTOcoreFactory.eINSTANCE.createPathDTO();
        Iterator<INameItemPair> iPairs = report.getNameItemPairs().iterator();
        // The first pair is the root, which must not become a segment. A report with no pairs
        // makes next() throw NoSuchElementException.
        iPairs.next(); // skip the root pair
        while (iPairs.hasNext()) {
            path.getSegments().add(iPairs.next().getName());
        }
        return path;
    }

    /**
     * Nests a new connection DTO, holding the repository URI, the context UUID and the workspace
     * flag, inside the configuration DTO. The component UUID sits on the outer DTO.
     */
    public static ConfigurationDescriptorDTO translateConfigurationDescriptor(ConfigurationDescriptor descriptor) {
        ConfigurationDescriptorDTO configurationDescriptor = FilesystemRestClientDTOcoreFactory.eINSTANCE
                        .createConfigurationDescriptorDTO();
        ConnectionDescriptorDTO connectionDescriptor = FilesystemRestClientDTOcoreFactory.eINSTANCE
                        .createConnectionDescriptorDTO();
        connectionDescriptor.setRepositoryURL(descriptor.uri);
        connectionDescriptor.setContextItemId(descriptor.connectionHandle.getItemId().getUuidValue());
        // True only for a workspace handle, matching the flag rule in translateShare.
        connectionDescriptor.setIsWorkspaceContext(descriptor.connectionHandle instanceof IWorkspaceHandle);
        configurationDescriptor.setConnection(connectionDescriptor);
        configurationDescriptor.setComponentItemId(descriptor.componentHandle.getItemId().getUuidValue());
        return configurationDescriptor;
    }

    /**
     * Identity, name, comment and repository come from the connection. The audit fields come from
     * the resolved baseline.
     */
    public static BaselineDTO translateBaseline(IBaselineConnection baselineConnection) {
        BaselineDTO baselineDTO = FilesystemRestClientDTOcoreFactory.eINSTANCE.createBaselineDTO();
        baselineDTO.setId(baselineConnection.getId());
        baselineDTO.setComponentItemId(baselineConnection.getComponent().getItemId().getUuidValue());
        baselineDTO.setName(baselineConnection.getName());
        baselineDTO.setComment(baselineConnection.getComment());
        baselineDTO.setRepositoryURL(baselineConnection.teamRepository().getRepositoryURI());
        // Creator, item id and modification data exist only on the resolved baseline, so the
        // connection must be able to supply it.
        IBaseline baseline = baselineConnection.getResolvedBaseline();
        // Dates are sent as epoch milliseconds via getTime.
        baselineDTO.setCreationDate(baseline.getCreationDate().getTime());
        baselineDTO.setCreatorContributorItemId(baseline.getCreator().getItemId().getUuidValue());
        baselineDTO.setItemId(baseline.getItemId().getUuidValue());
        baselineDTO.setModifiedDate(baseline.modified().getTime());
        baselineDTO.setModifierContributorItemId(baseline.getModifiedBy().getItemId().getUuidValue());
        return baselineDTO;
    }

    /**
     * The repository URL comes from the repository argument because the baseline set itself
     * supplies none here.
     */
    public static BaselineSetDTO translateBaselineSet(ITeamRepository repository, IBaselineSet baselineSet) {
        BaselineSetDTO baselineSetDTO = FilesystemRestClientDTOcoreFactory.eINSTANCE.createBaselineSetDTO();
        baselineSetDTO.setComment(baselineSet.getComment());
        baselineSetDTO.setCreationDate(baselineSet.getCreationDate().getTime());
        baselineSetDTO.setCreatorContributorItemId(baselineSet.getCreator().getItemId().getUuidValue());
        baselineSetDTO.setItemId(baselineSet.getItemId().getUuidValue());
        baselineSetDTO.setModifiedDate(baselineSet.modified().getTime());
        baselineSetDTO.setModifierContributorItemId(baselineSet.getModifiedBy().getItemId().getUuidValue());
        baselineSetDTO.setName(baselineSet.getName());
        baselineSetDTO.setOwnerWorkspaceItemId(baselineSet.getOwner().getItemId().getUuidValue());
        baselineSetDTO.setRepositoryURL(repository.getRepositoryURI());
        // Member baselines are listed as UUID strings in the set's iteration order.
        for (IBaselineHandle baselineHandle : baselineSet.getBaselines()) {
            baselineSetDTO.getBaselineItemIds().add(baselineHandle.getItemId().getUuidValue());
        }
        return baselineSetDTO;
    }

    /**
     * Accepts a collection of any IChangeSetHandle subtype. Repository and workspace are
     * identified by URI and context UUID, and each change set is added by UUID in iteration order,
     * so duplicates in the input stay duplicated.
     */
    public static ProblemChangeSetsDTO translateProblemChangeSetsDTO(IWorkspaceConnection workspace,
                    Collection<? extends IChangeSetHandle> changeSets) {
        ProblemChangeSetsDTO problemChangeSetsDTO = FilesystemRestClientDTOchangesetFactory.eINSTANCE
                        .createProblemChangeSetsDTO();
        problemChangeSetsDTO.setRepositoryURL(workspace.teamRepository().getRepositoryURI());
        problemChangeSetsDTO.setWorkspaceItemId(workspace.getContextHandle().getItemId().getUuidValue());
        for (IChangeSetHandle changeSet : changeSets) {
            problemChangeSetsDTO.getChangeSetItemIds().add(changeSet.getItemId().getUuidValue());
        }
        return problemChangeSetsDTO;
    }

    /**
     * Same shape as translateProblemChangeSetsDTO, but builds a GapChangeSetsDTO, takes exactly
     * IChangeSetHandle elements and records whether gap handling is suspended.
     */
    public static GapChangeSetsDTO translateGapProblemChangeSetsDTO(IWorkspaceConnection workspace,
                    Collection<IChangeSetHandle> changeSets, boolean handlingSuspended) {
        GapChangeSetsDTO gapChangeSetsDTO = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createGapChangeSetsDTO();
        gapChangeSetsDTO.setRepositoryURL(workspace.teamRepository().getRepositoryURI());
        gapChangeSetsDTO.setWorkspaceItemId(workspace.getContextHandle().getItemId().getUuidValue());
        for (IChangeSetHandle changeSet : changeSets) {
            gapChangeSetsDTO.getChangeSetItemIds().add(changeSet.getItemId().getUuidValue());
        }
        gapChangeSetsDTO.setHandlingSuspended(handlingSuspended);
        return gapChangeSetsDTO;
    }
}
