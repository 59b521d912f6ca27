/*
 * Translates work item type labels into type identifiers and back, for query attributes whose
 * values are work item types. Each direction builds a lookup map from the project area's work item
 * types through IWorkItemServer. It then stores the map in the ISessionContext under a key made of
 * the class name, the project area UUID, the attribute identifier and a ".NAME" or ".ID" suffix.
 * Later calls with the same context, project area and attribute reuse that map instead of querying
 * the server again. The two maps are cached separately, and neither depends on the other being
 * built first.
 */
package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IServerLabelProviderService;
import com.ibm.team.qp.workitem.services.types.WorkItemTypeTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WorkItemTypeValuesResolver extends WorkItemTypeTypeService<String> implements IWorkItemTypeValuesResolver {

    @Override
    public List<String> resolveLabelsToValues(String attributeIdentifier, List<String> labels, IProjectAreaHandle projectArea, ISessionContext context)
            throws TeamRepositoryException {

        // An empty label list is refused with an IllegalArgumentException before any server lookup
        // or cache access.
        if (labels.isEmpty()) {
            throw new IllegalArgumentException();
        }

        // Retrieve the map of all possible work item types in the given project area
        List<String> resolvedValues = new ArrayList<String>();
        Map<String, IWorkItemType> workItemTypes = resolveWorkItemTypesByLabel(attributeIdentifier, projectArea, context);
        for (String label : labels) {
            // Tries the label exactly as given, then its Locale.ROOT lower-case form, which the
            // label map also holds; for example a type shown as "Defect" is found for "Defect",
            // "defect" or "DEFECT", because "DEFECT" lowers to "defect".
            IWorkItemType workItemType = workItemTypes.get(label);
            if (workItemType == null) {
                workItemType = workItemTypes.get(label.toLowerCase(Locale.ROOT));
            }
            // The first label with no matching type aborts the whole call with a
            // TeamRepositoryException naming the attribute and the label, so no partial result is
            // returned.
            if (workItemType == null)
                throw new TeamRepositoryException(NLS.bind(Messages.getString("IValuesResolverService.MISSING_VALUE"), attributeIdentifier, label));
            resolvedValues.add(workItemType.getIdentifier());
        }
        // Identifiers come back in input order, one per label with duplicates kept, in a
        // modifiable list.
        return resolvedValues;
    }

    @Override
    public List<String> resolveValuesToLabels(String attributeIdentifier, List<String> values, IProjectAreaHandle projectArea, ISessionContext context)
            throws TeamRepositoryException {

        if (values.isEmpty()) {
            throw new IllegalArgumentException();
        }

        List<String> resolvedLabels = new ArrayList<String>();
        // The label provider obtained for this attribute and project area renders each type as
        // display text.
        IServerLabelProvider labelProvider = ((IServerLabelProviderService) getService(IServerLabelProviderService.class)).getLabelProvider(attributeIdentifier,
                projectArea, context);
        Map<String, IWorkItemType> workItemTypes = resolveWorkItemTypesById(attributeIdentifier, projectArea, context);
        for (String value : values) {
            // A value that matches no cached type identifier makes get return null, and that null
            // is what reaches getText.
            String label = labelProvider.getText(workItemTypes.get(value));
            resolvedLabels.add(ParserUtil.createProposalText(label));
        }
        // Unlike resolveLabelsToValues, the result is wrapped read-only, so callers cannot add or
        // remove labels.
        return Collections.unmodifiableList(resolvedLabels);
    }

    @SuppressWarnings("unchecked")
    private Map<String, IWorkItemType> resolveWorkItemTypesByLabel(String attributeIdentifier, IProjectAreaHandle projectArea, ISessionContext context)
            throws TeamRepositoryException {
        // The key parts are joined without separators and end in ".NAME", which keeps this map
        // apart from the identifier map cached by resolveWorkItemTypesById.
        ISessionContext.Key<Map<String, IWorkItemType>> key = new ISessionContext.Key<Map<String, IWorkItemType>>(getClass().getName() + projectArea.getItemId().getUuidValue() + attributeIdentifier
                + ".NAME"); //$NON-NLS-1$
        Map<String, IWorkItemType> workItemTypes = (Map<String, IWorkItemType>) context.get(key);
        if (workItemTypes == null) {
            workItemTypes = new HashMap<String, IWorkItemType>();
            IWorkItemServer server = (IWorkItemServer) context.getServiceProvider().getService(IWorkItemServer.class);
            List<IWorkItemType> types = server.findWorkItemTypes(projectArea, null);
            for (IWorkItemType type : types) {
                // Each type is stored under its display name and its Locale.ROOT lower-case
                // display name; if two types share either key, the one later in the server's list
                // overwrites the earlier one.
                workItemTypes.put(type.getDisplayName(), type);
                workItemTypes.put(type.getDisplayName().toLowerCase(Locale.ROOT), type);
            }
            context.set(key, workItemTypes);
        }
        return workItemTypes;
    }

    @SuppressWarnings("unchecked")
    private Map<String, IWorkItemType> resolveWorkItemTypesById(String attributeIdentifier, IProjectAreaHandle projectArea, ISessionContext context)
            throws TeamRepositoryException {
        ISessionContext.Key<Map<String, IWorkItemType>> key = new ISessionContext.Key<Map<String, IWorkItemType>>(getClass().getName() + projectArea.getItemId().getUuidValue() + attributeIdentifier
                + ".ID"); //$NON-NLS-1$
        Map<String, IWorkItemType> workItemTypes = (Map<String, IWorkItemType>) context.get(key);
        if (workItemTypes == null) {
            workItemTypes = new HashMap<String, IWorkItemType>();
            IWorkItemServer server = (IWorkItemServer) context.getServiceProvider().getService(IWorkItemServer.class);
            // The server's cached type list is tried first; a null or empty result falls back to a
            // full findWorkItemTypes query.
            List<IWorkItemType> types = server.findCachedWorkItemTypes(projectArea);
            if (types == null || types.isEmpty()) {
                types = server.findWorkItemTypes(projectArea, null);
            }
            for (IWorkItemType type : types) {
                // Keyed by type identifier only, so lookups in this map are case-sensitive.
                workItemTypes.put(type.getIdentifier(), type);
            }
            context.set(key, workItemTypes);
        }
        return workItemTypes;
    }

}
