/*
 * Produces proposals for work item handles. The list-only convert resolves the handles and groups
 * the items by project area. It calls the four-argument convert once per area and stores each
 * proposal under its work item's item id. It then walks the input handles again, so the result
 * keeps the requested order. The four-argument convert resolves handles with the small profile.
 * Each proposal gets the work item text, the "workItem" type and an icon URL from the type
 * property's label provider, using a per-call map of the area's types keyed by identifier.
 * ProposalConverterUtil then fills in the proposal text from the original handles.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ProposalConverterUtil;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IProposalConverter;
import com.ibm.team.qp.cql.workitem.services.IWorkItemProposalsConverter;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IValuesResolver;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IWorkItemValuesResolver;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.ResolverUtil;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.IQueryableValueSetService;
import com.ibm.team.qp.workitem.services.IServerLabelProviderService;
import com.ibm.team.qp.workitem.services.types.WorkItemTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkItemProposalsConverter extends WorkItemTypeService implements IProposalConverter<IWorkItemHandle>,
		IWorkItemProposalsConverter {

	@Override
	public List<IProposal> convert(List<IWorkItemHandle> values, ISessionContext sessionContext)
			throws TeamRepositoryException {
		List<IProposal> result = new ArrayList<IProposal>();
		// The project area of each item is read from the resolved work item, which is why
		// resolution comes before grouping.
		List<IWorkItem> resolved = ResolverUtil.resolve(values, IWorkItem.SMALL_PROFILE, sessionContext);

		ItemHandleAwareHashMap<IProjectAreaHandle, List<IWorkItemHandle>> workItemsByProjectArea = groupWorkItemsByProjectArea(
				resolved, sessionContext);

		// We need to sort first the Work Items by project area, generate their proposals per project area, and keep them
		// in a map, so we can order those proposals by the requested values again after this method.
		HashMap<UUID, IProposal> proposalsByWorkItems = new HashMap<UUID, IProposal>();
		// Each project area is converted separately because the four-argument convert and its type
		// map are bound to a single project area.
		for (IProjectAreaHandle projectArea : workItemsByProjectArea.keySet()) {
			List<IWorkItemHandle> workItems = workItemsByProjectArea.get(projectArea);
			// No attribute id is available here, so null is passed.
			Iterator<IProposal> proposals = convert(null, workItems, projectArea, sessionContext).iterator();
			Iterator<IWorkItemHandle> workItemsIterator = workItems.iterator();
			while (workItemsIterator.hasNext()) {
				// Keying by item id means that a later entry for the same work item overwrites an
				// earlier one.
				proposalsByWorkItems.put(workItemsIterator.next().getItemId(), proposals.next());
			}
		}

		// Finally, iterate again over the originally given values, to return the proposals in the requested order,
		// including duplicates.
		for (IWorkItemHandle handle : values) {
			// Every occurrence of a handle gets the same proposal object. For example, input [A,
			// B, A] with A in area P1 and B in P2 gives [pA, pB, pA]. A handle whose id never
			// reached the map gives a null entry.
			result.add(proposalsByWorkItems.get(handle.getItemId()));
		}

		return result;
	}

	@Override
	public List<IProposal> convert(String attributeId, List<IWorkItemHandle> values, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {
		List<IProposal> result = new ArrayList<IProposal>();
		// The types of the whole project area are fetched once, so each icon lookup below is a map
		// lookup by identifier.
		Map<String, IWorkItemType> workItemTypes = getWorkItemTypes(projectArea, sessionContext);
		List<IWorkItem> workItems = ResolverUtil.resolve(values, IWorkItem.SMALL_PROFILE, sessionContext);
		for (IWorkItem workItem : workItems) {
			Proposal proposal = DtosFactory.eINSTANCE.createProposal();
			proposal.setDisplayString(WorkItemTextUtilities.getWorkItemText(workItem));
			proposal.setType("workItem");
			// A null icon URL is stored when the label provider returns no image.
			proposal.setIconUrl(getIconUrl(workItem, workItemTypes, projectArea, sessionContext));
			result.add(proposal);
		}
		// The original handles are passed as the values, so the text is matched by position
		// against proposals built in the resolved order.
		ProposalConverterUtil.setProposalsText(result, values, attributeId, projectArea,
				(IValuesResolver) getService(IWorkItemValuesResolver.class), sessionContext);
		return result;
	}

	/**
	 * Groups the given Work Items per project area. It provides a more efficient way of generating proposals through
	 * the {@link #convert(String, List, IProjectAreaHandle, ISessionContext)} API.
	 * 
	 * @return a mapping between a Project Area and all Work Items for that same Project Area
	 */
	private ItemHandleAwareHashMap<IProjectAreaHandle, List<IWorkItemHandle>> groupWorkItemsByProjectArea(
			List<IWorkItem> workItems, ISessionContext sessionContext) throws TeamRepositoryException {
		ItemHandleAwareHashMap<IProjectAreaHandle, List<IWorkItemHandle>> workItemsByProjectArea = new ItemHandleAwareHashMap<IProjectAreaHandle, List<IWorkItemHandle>>();
		for (IWorkItem workItem : workItems) {
			IProjectAreaHandle projectArea = workItem.getProjectArea();
			List<IWorkItemHandle> list = workItemsByProjectArea.get(projectArea);
			// The first work item seen for an area creates that area's list. Within each list,
			// items keep their input order.
			if (list == null) {
				list = new ArrayList<IWorkItemHandle>();
				workItemsByProjectArea.put(projectArea, list);
			}
			// The resolved IWorkItem is stored as an IWorkItemHandle, so its item id can later
			// serve as the proposal map key.
			list.add(workItem);
		}
		return workItemsByProjectArea;
	}

	private String getIconUrl(IWorkItem workItem, Map<String, IWorkItemType> workItemTypes,
			IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		// The label provider is looked up again for every work item, always for the work item type
		// property.
		IServerLabelProvider labelProvider = (getService(IServerLabelProviderService.class)).getLabelProvider(
				IWorkItem.TYPE_PROPERTY, projectArea, sessionContext);
		// A type identifier that is missing from the map gives a null lookup, and that null is
		// passed to getImageUrl.
		URL imageUrl = labelProvider.getImageUrl(workItemTypes.get(workItem.getWorkItemType()));
		return imageUrl != null ? imageUrl.toString() : null;
	}

	private Map<String, IWorkItemType> getWorkItemTypes(IProjectAreaHandle projectArea, ISessionContext sessionContext)
			throws TeamRepositoryException {
		Map<String, IWorkItemType> allTypes = new HashMap<String, IWorkItemType>();
		// Default FilterOptions are used, and every returned value is cast to IWorkItemType; any
		// other value type throws ClassCastException.
		List<Object> values = (getService(IQueryableValueSetService.class)).getValues(IWorkItem.TYPE_PROPERTY,
				new FilterOptions(), projectArea, sessionContext);
		for (Object value : values) {
			IWorkItemType type = (IWorkItemType) value;
			// If two types share an identifier, the later one replaces the earlier one.
			allTypes.put(type.getIdentifier(), type);
		}
		return allTypes;
	}
}
