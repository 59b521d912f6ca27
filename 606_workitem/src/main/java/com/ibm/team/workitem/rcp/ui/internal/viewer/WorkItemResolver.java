/*
 * Loads full work items for a list of handles, fetching only the properties needed for a set of
 * attribute identifiers given at construction. The constructor works out once whether any
 * identifier is a link attribute, and builds an item profile of properties. resolve walks the
 * handles and groups consecutive handles with the same origin repository into batches. For each
 * batch it asks that repository's query client to fetch the items with the profile, then wraps
 * them as resolved work items. Repositories met along the way build up across calls and can be
 * read back, and matches tells whether a requested identifier set is covered.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.internal.QueryClient;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;
import com.ibm.team.workitem.common.model.AttributeIdentifiers;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class WorkItemResolver {
    /**
     * This set grows with every resolve call and is never cleared here; getTeamRepositories hands
     * back this same set object.
     */
    private final HashSet<ITeamRepository> fRepositories;
    private final Collection<String> fAttributeIdentifiers;
    private final ItemProfile<IWorkItem> fProfile;
    private final boolean fHasLinks;

    public WorkItemResolver(Collection<String> attributeIdentifiers) {
        fAttributeIdentifiers = attributeIdentifiers;
        fRepositories = new HashSet<ITeamRepository>();
        fHasLinks = computeLinks(attributeIdentifiers);
        fProfile = computeProfile(attributeIdentifiers);
    }

    public List<ResolvedWorkItem> resolve(List<IWorkItemHandle> elements, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository lastRepo = null;
        List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
        List<ResolvedWorkItem> resolvedWorkItems = new ArrayList<ResolvedWorkItem>();
        // Batches are runs of consecutive handles from one repository, not a grouping by
        // repository. For handles from repositories A, A, B, A, three fetches are made (A with two
        // handles, then B, then A), and the results keep the input order. Elements that are not
        // work item handles are skipped.
        for (Object object : elements) {
            if (object instanceof IWorkItemHandle) {
                IWorkItemHandle handle= (IWorkItemHandle) object;
                ITeamRepository repository = (ITeamRepository) handle.getOrigin();

                if (lastRepo == null || lastRepo == repository) {
                    handles.add(handle);
                } else {
                    // A change of repository flushes the batch gathered so far, fetching it
                    // against the previous repository. Only then does a new batch start with the
                    // current handle.
                    resolvedWorkItems.addAll(resolveWorkItems(lastRepo, handles, monitor));
                    handles.clear();
                    handles.add(handle);
                }

                if (lastRepo == null || lastRepo != repository) {
                    fRepositories.add(repository);
                }
                lastRepo = repository;
            }
        }
        // Flushes the last batch. With no work item handles at all, nothing is fetched and an
        // empty list is returned.
        if (!handles.isEmpty()) {
            resolvedWorkItems.addAll(resolveWorkItems(lastRepo, handles, monitor));
        }

        return resolvedWorkItems;
    }

    private List<ResolvedWorkItem> resolveWorkItems(ITeamRepository repository, List<IWorkItemHandle> handles, IProgressMonitor monitor)
            throws TeamRepositoryException {
        QueryClient queryClient = (QueryClient)repository.getClientLibrary(IQueryClient.class);
        // The profile limits which properties are loaded, and the link flag worked out from the
        // identifiers is passed on to ResolvedWorkItem.resolve.
        List<IWorkItem> workItems= queryClient.resolveAuditables(handles, getItemProfile(), monitor);
        return ResolvedWorkItem.resolve(workItems, monitor, hasLinks());
    }

    /**
     * Returns true as soon as one identifier is a link attribute identifier, and false for an
     * empty collection.
     */
    private boolean computeLinks(Collection<String> attributeIdentifiers) {
        for (String identifier : attributeIdentifiers) {
            if (QueryableLinkAttribute.isLinkAttributeIdentifier(identifier)) {
                return true;
            }
        }
        return false;
    }

    public Collection<ITeamRepository> getTeamRepositories() {
        return fRepositories;
    }

    public boolean hasLinks() {
        return fHasLinks;
    }

    public ItemProfile<IWorkItem> getItemProfile() {
        return fProfile;
    }

    /**
     * Starts from the small profile's properties and adds each identifier that is a built-in
     * attribute. Any identifier that is not built in pulls in the whole set of custom attribute
     * properties; the HashSet removes duplicates, so several such identifiers add them once. A
     * fixed list of core properties is then always added.
     */
    private ItemProfile<IWorkItem> computeProfile(Collection<String> attributeIdentifiers) {
        HashSet<String> attributes = new HashSet<String>();
        attributes.addAll(IWorkItem.SMALL_PROFILE.getProperties());

        for (String identifier : attributeIdentifiers) {
            if (AttributeIdentifiers.ATTRIBUTE_LIST.contains(identifier)) {
                attributes.add(identifier);
            } else {
                // not a built-in attribute: include all custom attribute properties
                attributes.addAll(IWorkItem.CUSTOM_ATTRIBUTE_PROPERTIES);
            }
        }
        attributes.add(IWorkItem.ID_PROPERTY);
        attributes.add(IWorkItem.DESCRIPTION_PROPERTY);
        attributes.add(IWorkItem.SUMMARY_PROPERTY);
        attributes.add(IItem.MODIFIED_PROPERTY);
        attributes.add(IWorkItem.DURATION_PROPERTY);
        attributes.add(IWorkItem.DUE_DATE_PROPERTY);
        attributes.add(IWorkItem.TAGS_PROPERTY);
        attributes.add(IWorkItem.OWNER_PROPERTY);
        attributes.add(IWorkItem.CREATOR_PROPERTY);
        attributes.add(IWorkItem.STATE_PROPERTY);
        attributes.add(IWorkItem.RESOLUTION_PROPERTY);

        // fetch the workflow surrogate together with state or resolution
        if (attributes.contains(IWorkItem.STATE_PROPERTY) || attributes.contains(IWorkItem.RESOLUTION_PROPERTY)) {
            attributes.add(IWorkItem.WORKFLOW_SURROGATE_PROPERTY);
        }

        return ItemProfile.createProfile(IWorkItem.ITEM_TYPE, attributes);
    }

    /**
     * Returns true when every requested identifier was among those given at construction; an empty
     * request always matches.
     */
    public boolean matches(Collection<String> identifiers) {
        return fAttributeIdentifiers.containsAll(identifiers);
    }
}
