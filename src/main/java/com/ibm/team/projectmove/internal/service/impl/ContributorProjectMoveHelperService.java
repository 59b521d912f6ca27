/*
 * Rewrites contributor references inside an EMF object graph so that they point at contributors on
 * a target repository. fixContributorReferences walks every set reference: it recurses into
 * containment references, and for non-containment references it looks up any contributor handle in
 * replacementContributors, a source-to-target ID map kept on the instance across calls. On a miss,
 * the contributor is fetched locally and looked up by user ID on the target over HTTP. If it is
 * found there, its ID is mapped; otherwise its details and then the contributor are copied to the
 * target, and the ID of the copy is mapped. Each mapping is also registered with the project move
 * helper service before the handle is rewritten in place.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.internal.service.IContributorMoveHelperService;
import com.ibm.team.projectmove.internal.service.IInternalProjectMoveHelperService;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.projectmove.util.ItemGetResponseProcessor;
import com.ibm.team.serversplit.util.ServerResponse;
import com.ibm.team.projectmove.util.TargetServerClient;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorDetails;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public class ContributorProjectMoveHelperService extends AbstractService implements IContributorMoveHelperService {

    /**
     * Handle to the built-in admin contributor with a null state ID; fixCreator stamps it as
     * modifiedBy on every item copied to the target.
     */
    private static final IContributorHandle ADMIN_ITEM_HANDLE = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(Contributor.ADMIN_UUID,
            null);

    /**
     * Maps source contributor item UUID strings to target ones, keyed only by the source ID and
     * not by target URL, and lives as long as the service instance; an entry mapping an ID to
     * itself means the handle is kept unchanged.
     */
    private Map<String, String> replacementContributors = new HashMap<String, String>(100);

    /**
     * The object graph is modified in place; the returned list is the one created here and
     * threaded through the whole recursion.
     */
    @Override
    public List<IItemHandle> fixContributorReferences(EObject eObject, List<IItemHandle> projectAreasToMove, String targetRepositoryURL) throws TeamRepositoryException {
        List<IItemHandle> contributorsToCopyToTarget = new ArrayList<IItemHandle>(1);
        doFixContributorReferences(eObject, projectAreasToMove, targetRepositoryURL, contributorsToCopyToTarget);
        return contributorsToCopyToTarget;
    }

    private void doFixContributorReferences(EObject eObject, List<IItemHandle> projectAreasToMove, String targetRepositoryURL, List<IItemHandle> contributorsToCopyToTarget)
            throws TeamRepositoryException {
        // getEAllReferences includes inherited references; unset ones are skipped, so default
        // values are never inspected or rewritten.
        List<EReference> features = eObject.eClass().getEAllReferences();
        for (EReference reference : features) {
            boolean isSet = eObject.eIsSet(reference);
            if (!isSet) {
                continue;
            }

            // Containment children belong to the same object graph and are walked recursively,
            // while cross-references are only inspected for contributor handles and never
            // followed, so the walk stays inside this graph.
            if (reference.isContainment()) {
                // containment references
                handleContainmentReferences(eObject, reference, projectAreasToMove, targetRepositoryURL, contributorsToCopyToTarget);
            } else {
                // non containment references
                handleAssociatedReferences(eObject, reference, projectAreasToMove, targetRepositoryURL, contributorsToCopyToTarget);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleContainmentReferences(EObject eObject, EReference reference, List<IItemHandle> projectAreasToMove, String targetRepositoryURL,
            List<IItemHandle> contributorsToCopyToTarget) throws TeamRepositoryException {
        // For a many-valued reference eGet returns a list, and each element is cast to EObject and
        // walked with the same arguments.
        Object value = eObject.eGet(reference);

        if (value == null) {
            return;
        }
        if (reference.isMany()) {
            List<?> values = (List<?>) value;
            for (Object objectValue : values) {
                doFixContributorReferences((EObject) objectValue, projectAreasToMove, targetRepositoryURL, contributorsToCopyToTarget);
            }
        } else {
            doFixContributorReferences((EObject) value, projectAreasToMove, targetRepositoryURL, contributorsToCopyToTarget);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleAssociatedReferences(EObject eObject, EReference reference, List<IItemHandle> projectAreasToMove, String targetRepositoryURL,
            List<IItemHandle> contributorsToCopyToTarget) throws TeamRepositoryException {

        // Only values implementing IContributorHandle are touched; any other cross-reference is
        // left exactly as it was.
        Object value = eObject.eGet(reference);
        if (value == null) {
            return;
        }

        if (reference.isMany()) {
            List<?> values = (List<?>) value;
            for (Object objectValue : values) {
                if (objectValue instanceof IContributorHandle) {
                    // The cast selects the overload that rewrites a single contributor handle
                    // instead of the EObject walker.
                    doFixContributorReferences((IContributorHandle) objectValue, projectAreasToMove, targetRepositoryURL, contributorsToCopyToTarget);
                }
            }
        } else {
            if (value instanceof IContributorHandle) {
                doFixContributorReferences((IContributorHandle) value, projectAreasToMove, targetRepositoryURL, contributorsToCopyToTarget);
            }
        }
    }

    /**
     * Rewrites one handle from the map; for example, with "A" mapped to "B" the handle's item ID
     * becomes B, while with "A" mapped to "A" nothing changes.
     */
    private void doFixContributorReferences(IContributorHandle handle, List<IItemHandle> projectAreasToMove, String targetRepositoryURL, List<IItemHandle> contributorsToCopyToTarget)
            throws TeamRepositoryException {
        String itemId = handle.getItemId().getUuidValue();
        String replacementId = replacementContributors.get(itemId);
        // On a miss the lookup fills the map and this method calls itself once so the hit path
        // does the rewrite; if no entry was added, for instance because the copy returned a non-OK
        // status, it returns, so the recursion is at most one level deep.
        if (replacementId == null) {
            findReplacementContributor(handle, projectAreasToMove, targetRepositoryURL);
            // no replacement could be found or created, so leave the reference as it is
            if (replacementContributors.get(itemId) == null) {
                return;
            }
            doFixContributorReferences(handle, projectAreasToMove, targetRepositoryURL, contributorsToCopyToTarget);
            return;
        }
        // no need to replace ID if ID is considered unique
        if (itemId.equals(replacementId)) {
            return;
        }

        ((ContributorHandle) handle).setItemId(UUID.valueOf(replacementId));
    }

    private void findReplacementContributor(IContributorHandle handle, List<IItemHandle> projectAreasToMove, String targetRepositoryURL) throws TeamRepositoryException {
        // The complete contributor is fetched because the target is searched by user ID, not by
        // item ID.
        IContributor contributor = (IContributor) getItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);

        String userId = contributor.getUserId();
        IContributor contributorInTargetRepo = getContributorInTarget(userId, targetRepositoryURL);
        if (contributorInTargetRepo != null) {
            addContributorReplacement(handle, contributorInTargetRepo, targetRepositoryURL);
        } else {
            copyContributor(contributor, projectAreasToMove, targetRepositoryURL);
        }
    }

    /**
     * Recording the mapping in both places lets later calls here hit the local map and lets the
     * rest of the move use the same ID translation.
     */
    private void addContributorReplacement(IItemHandle sourceHandle, IItemHandle targetHandle, String targetRepositoryURL) throws TeamRepositoryException {
        String sourceItemId = sourceHandle.getItemId().getUuidValue();
        String targetItemId = targetHandle.getItemId().getUuidValue();
        replacementContributors.put(sourceItemId, targetItemId);
        getProjectMoveHelperService().addItemIdMapping(sourceHandle, targetHandle, targetRepositoryURL);
    }

    private IContributor getContributorInTarget(String userId, String targetRepositoryURL) throws TeamRepositoryException {
        String targetItemURI = constructIsContributorPresentTargetURI(userId, targetRepositoryURL);
        IContributor contributor = (IContributor) getItemInTargetRepo(targetItemURI);
        return contributor;
    }

    /**
     * For user ID "user1" this yields the target URL followed by
     * "/resource/itemName/com.ibm.team.repository.Contributor/user1"; the user ID is appended
     * without URL encoding.
     */
    private String constructIsContributorPresentTargetURI(String userId, String targetServerURL) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(targetServerURL);
        buffer.append("/resource/itemName/com.ibm.team.repository.Contributor/"); //$NON-NLS-1$
        buffer.append(userId);
        return buffer.toString();
    }

    private IItem getItemInTargetRepo(String targetItemURI) throws TeamRepositoryException {
        TargetServerClient accessor = getTargetServerClient();
        ServerResponse response = accessor.performGet(targetItemURI, HttpUtil.MediaType.XML.toString(), new ItemGetResponseProcessor());
        // Only a 404 means "not on target"; any other status is treated as a found item and its
        // body is demarshalled.
        if (response.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
            return null;
        }

        String content = response.getContent();
        IItem item = deserializeItem(content);
        return item;
    }

    protected IItem deserializeItem(String content) throws TeamRepositoryException {
        // getBytes() uses the platform default charset; a MarshallingException is rethrown as a
        // TeamRepositoryException without the original exception attached.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes());
        Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.EOBJECT_LITERAL);
        try {
            Object object = marshaller.demarshalInputStreamToObject(inputStream);
            return (IItem) object;
        } catch (MarshallingException e) {
            throw new TeamRepositoryException("Error demarshalling the item");
        }
    }

    /**
     * Details are copied before the contributor itself, and a failed or skipped details copy does
     * not stop the contributor copy.
     */
    private void copyContributor(IItemHandle itemHandle, List<IItemHandle> projectAreasToMove, String targetRepositoryURL) throws TeamRepositoryException {
        IContributor contributor = (IContributor) getItemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);

        IContributorDetailsHandle details = contributor.getDetails();
        copyContributorDetails(details, projectAreasToMove, targetRepositoryURL);

        doCopyContributor(contributor, projectAreasToMove, targetRepositoryURL);
    }

    private void doCopyContributor(IContributor contributor, List<IItemHandle> projectAreasToMove, String targetRepositoryURL) throws TeamRepositoryException {
        // The fetched contributor is cast and edited directly: clearing the immutable flag permits
        // the setters, the predecessor is dropped and modifiedBy becomes the admin before sending.
        Contributor workingCopy = (Contributor) contributor;
        unprotectItem(workingCopy);
        fixPredecessor(workingCopy);
        fixCreator(workingCopy);

        Map<String, String> additionalRequestHeaders = new HashMap<String, String>(2);
        // Sends X-Jazz-Current=true with the copy request, the same header used for contributor
        // details.
        additionalRequestHeaders.put("X-Jazz-Current", Boolean.TRUE.toString()); //$NON-NLS-1$

        ServerResponse response = getInternalProjectMoveHelperService().copyItemToTarget(workingCopy, true, null, projectAreasToMove, targetRepositoryURL, additionalRequestHeaders);
        // On a non-OK status no mapping is added, so the caller leaves the reference pointing at
        // the source ID.
        if (!isItemCopySuccessful(response)) {
            return;
        }

        String returnedContent = response.getContent();
        // The response body deserializes to an ItemCopyStatus whose copied item supplies the
        // target ID for the mapping.
        ItemCopyStatus itemCopyStatus = (ItemCopyStatus) getInternalProjectMoveHelperService().deserializeObject(returnedContent);
        addContributorReplacement(contributor, itemCopyStatus.getCopiedItem(), targetRepositoryURL);
    }

    private boolean isItemCopySuccessful(ServerResponse response) {
        // Only exactly 200 counts as success; any other status, including other 2xx codes, is a
        // failure.
        if (response.getStatusCode() == HttpStatus.SC_OK) {
            return true;
        }
        return false;
    }

    /**
     * Nothing is sent when the contributor has no details handle or the import service returns no
     * historied state; no ID mapping is ever recorded for details.
     */
    private void copyContributorDetails(IContributorDetailsHandle detailsHandle, List<IItemHandle> projectAreasToMove, String targetRepositoryURL) throws TeamRepositoryException {
        if (detailsHandle == null) {
            return;
        }
        ContributorDetails details = (ContributorDetails) getImportService().fetchHistoriedItemState(detailsHandle);
        if (details == null) {
            return;
        }

        unprotectItem(details);
        fixPredecessor(details);
        fixCreator(details);

        Map<String, String> additionalRequestHeaders = new HashMap<String, String>(2);
        additionalRequestHeaders.put("X-Jazz-Current", Boolean.TRUE.toString()); //$NON-NLS-1$

        ServerResponse response = getInternalProjectMoveHelperService().copyItemToTarget(details, true, null, projectAreasToMove, targetRepositoryURL, additionalRequestHeaders);
        if (!isItemCopySuccessful(response)) {
            return;
        }
    }

    private void unprotectItem(Item item) {
        item.setImmutable(false);
    }

    private void fixPredecessor(Auditable item) {
        item.setPredecessor(null);
    }

    /**
     * Every copied item shows the admin contributor as its last modifier.
     */
    private void fixCreator(Auditable item) {
        item.setModifiedBy(ADMIN_ITEM_HANDLE);
    }

    protected IDynamicItemHandle createDynamicItemHandle(IItemHandle itemHandle) {
        // Builds a blackboard handle from the "com.ibm.team.repository" namespace, the contributor
        // type name and the handle's item and state UUIDs, so the handle must carry a state ID.
        IDynamicItemHandle dynamicItemHandle = BlackboardFactory.eINSTANCE.createDynamicItemHandle("com.ibm.team.repository", IContributor.ITEM_TYPE.getName(), itemHandle.getItemId() //$NON-NLS-1$
                .getUuidValue(), itemHandle.getStateId().getUuidValue());
        return dynamicItemHandle;
    }

    private TargetServerClient getTargetServerClient() {
        // A new client is built on every call around the authenticating client service.
        return new TargetServerClient(getService(IAuthenticatingClientService.class));
    }

    private IProjectMoveHelperService getProjectMoveHelperService() {
        // Services are looked up on each call rather than cached in fields.
        return getService(IProjectMoveHelperService.class);
    }

    private IInternalProjectMoveHelperService getInternalProjectMoveHelperService() {
        return getService(IInternalProjectMoveHelperService.class);
    }

    private IRepositoryItemService getItemService() {
        return getService(IRepositoryItemService.class);
    }

    private IRepositoryImportService getImportService() {
        return getService(IRepositoryImportService.class);
    }
}
